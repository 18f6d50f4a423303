/*
 * Base for the app's fragments that ties the fragment lifecycle to three helpers: a
 * safe-transactions handler for fragment swaps and dialogs, a loading counter mirrored to the host
 * activity, and a shared request queue for tagged network requests. The host activity must act as
 * both LoadingListener and FragmentListener, since onAttach casts it to each. Fragment
 * replacements target the parent container of this fragment's view, and a request made before that
 * container is known is held and replayed in onViewCreated. The transaction handler is stopped in
 * onStop and before state is saved, and resumed in onResume; onDetach balances outstanding
 * loadings and cancels this class's requests.
 */
package com.jalnero.gallabex.subclasses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.BackHandlingListener;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.SharedRequestQueue;
import com.jalnero.gallabex.utils.LoadingHandler;
import com.jalnero.gallabex.utils.SafeTransactionsHandler;

@SuppressWarnings("ALL")
public abstract class BaseFragment extends Fragment implements LoadingListener, BackHandlingListener {
    /**
     * Id of the ViewGroup holding this fragment's view, 0 until known; it is the container for
     * replaceFragment calls made without an explicit id.
     */
    protected int mHolderViewId;
    protected LoadingListener mLoadingListener;
    protected LoadingHandler mLoadingHandler = new LoadingHandler();

    private SafeTransactionsHandler mSafeTransactionsHandler = new SafeTransactionsHandler(this);
    /**
     * Together with the three fields below, holds one replacement requested before a container id
     * was known; a later deferred request overwrites an earlier one.
     */
    private Fragment mFragment;
    private String mTag;
    private boolean mAddToBackStack;
    private boolean mAnimated;
    private FragmentListener mFragmentListener;

    public interface FragmentListener {
        void innerFragmentReplaced(Fragment baseFragment, Fragment fragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts throw ClassCastException if the activity lacks the interface, so every host
        // activity must implement both.
        mLoadingListener = (LoadingListener) activity;
        mFragmentListener = (FragmentListener) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent's id is only available once the view sits in its container, so a deferred
        // replacement is replayed here and its fields are cleared so that it runs once.
        mHolderViewId = getContainerId(view);
        if (mFragment != null){
            replaceFragment(mFragment, mTag, mAddToBackStack, mAnimated);
            mFragment = null;
            mTag = null;
            mAddToBackStack = false;
            mAnimated = false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mSafeTransactionsHandler.stop();
        // Each loading still counted is hidden one at a time, on the activity first and then in
        // the local handler, so the activity is not left showing a loading for a fragment that is
        // gone; the loop runs until the handler's count reaches zero.
        if (mLoadingHandler.getCurrentLoadingCount() > 0) {
            while (mLoadingHandler.getCurrentLoadingCount() > 0) {
                boolean forced = mLoadingHandler.getForcedLoadingCount() > 0;
                int message = mLoadingHandler.getCurrentLoadingMessage();
                mLoadingListener.hideLoading(forced, mLoadingHandler.getCurrentLoadingMessage());
                mLoadingHandler.hideLoading(forced, message);
            }
        }
        // Cancels by class name, which matches the suffix that startLocalRequest adds to each tag.
        cancelLocalRequests();
        // Cleared so that showLoading and hideLoading after detach only update the local handler.
        mLoadingListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stopped before super saves state; isSaveInstanceCalled reports this stopped state until
        // onResume resumes the handler.
        mSafeTransactionsHandler.stop();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSafeTransactionsHandler.resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        mSafeTransactionsHandler.stop();
        // Hides the soft keyboard for this view's window, skipped when there is no activity or
        // view.
        if (getActivity() != null && getView() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    @Override
    public void showLoading(boolean isBlocking, int message) {
        // The activity is told first and the local count is updated after; with no listener
        // attached, only the local count changes.
        if (mLoadingListener != null) {
            mLoadingListener.showLoading(isBlocking, message);
        }

        mLoadingHandler.showLoading(isBlocking, message);
    }

    @Override
    public void hideLoading(boolean isBlocking, int message) {
        mLoadingHandler.hideLoading(isBlocking, message);
        if (mLoadingListener != null) {
            mLoadingListener.hideLoading(isBlocking, message);
        }
    }

    protected int getContainerId(View view) {
        int id = 0;
        // Returns 0 for a null view or a view not yet in a parent; callers treat 0 as unknown.
        if (view != null && view.getParent() != null) {
            id = ((ViewGroup) view.getParent()).getId();
        }
        return id;
    }

    protected void replaceFragment(Fragment fragment, boolean addToBackStack, boolean animate) {
        replaceFragment(fragment, null, addToBackStack, animate);
    }

    protected void replaceFragment(int containerId, Fragment fragment, boolean addToBackstack, boolean animate) {
        replaceFragment(containerId, fragment, null, addToBackstack, animate);
    }

    protected void replaceFragment(int containerId, Fragment fragment, String tag, boolean addToBackstack, boolean animate) {
        if (getFragmentManager() != null) {
            if (animate) {
                mSafeTransactionsHandler.replaceFragmentAnimated(containerId, fragment, tag, addToBackstack);
            } else {
                mSafeTransactionsHandler.replaceFragment(containerId, fragment, tag, addToBackstack);
            }

            // The listener hears of the swap after it is handed to the handler; with no fragment
            // manager, neither happens.
            if (mFragmentListener != null) {
                mFragmentListener.innerFragmentReplaced(this, fragment);
            }
        }
    }

    protected void replaceFragment(Fragment fragment, String tag, boolean addToBackstack, boolean animate) {
        // Resolves the container lazily from the current view; a result that is not positive
        // stores the request for onViewCreated instead of running it.
        if (mHolderViewId == 0) {
            mHolderViewId = getContainerId(getView());
        }
        if (mHolderViewId > 0) {
            replaceFragment(mHolderViewId, fragment, tag, addToBackstack, animate);
        } else {
            mFragment = fragment;
            mTag = tag;
            mAddToBackStack = addToBackstack;
            mAnimated = animate;
        }
    }

    protected void addInnerFragment(int id, Fragment fragment, boolean addToBackStack) {
        addInnerFragment(id, fragment, addToBackStack, null);
    }

    protected void addInnerFragment(int id, Fragment fragment, boolean addToBackStack, String tag){
        mSafeTransactionsHandler.addInnerFragment(id, fragment, addToBackStack, tag);
    }

    public void showDialogFragment(DialogFragment fragment, String tag, FragmentManager fragmentManager) {
        mSafeTransactionsHandler.showDialogFragment(fragment, tag, fragmentManager);
    }


    protected boolean isSaveInstanceCalled() {
        return mSafeTransactionsHandler.isStopped();
    }

    /**
     * Appends the class name once: null becomes "_" plus the class name, and "list" becomes
     * "list_" plus it, while a tag that already contains the class name is returned unchanged, so
     * tagging twice adds no second suffix.
     */
    protected String getLocalTag(String tag) {
        if (tag == null) {
            tag = "";
        }

        if (!tag.contains(getClass().getName())) {
            tag = tag + "_" + getClass().getName();
        }

        return tag;
    }

    protected void startLocalRequest(JsonRequest<?> request) {
        if (request != null) {
            // The existing tag must be a String or null, or this cast fails.
            request.setTag(getLocalTag((String) request.getTag()));
            request.start();
        }
    }

    protected void cancelLocalRequests() {
        SharedRequestQueue.cancelAllRequestsContainingTag(this.getClass().getName());
    }

    @Override
    public void startActivity(Intent intent) {
        // Skipped entirely when detached; when the activity is started, the slide transition is
        // applied right after the launch.
        if (getActivity() != null) {
            super.startActivity(intent);
            setStartActivityAnimation();
        }
    }

    protected void setStartActivityAnimation() {
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Lets this fragment handle the home action itself.
     *
     * @return true if the home action was handled here
     */
    @Override
    public boolean handleHomeLocally() {
        // The base always declines, so the caller handles home unless a subclass overrides this.
        return false;
    }

    /**
     * Lets this fragment handle the back action itself.
     *
     * @return true if the back action was handled here
     */
    @Override
    public boolean handleBackLocally() {
        return false;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (getActivity() != null) {
            super.startActivityForResult(intent, requestCode);
        }
    }

    protected int getLoadingCount() {
        return mLoadingHandler.getCurrentLoadingCount();
    }
}
