/*
 * Base dialog fragment that forwards loading calls to its host activity, which must implement
 * LoadingListener, while keeping its own loading counts. When its dialog is created and dismissed
 * it notifies a DialogInterface listener, preferring the parent fragment over the activity. A
 * dialog supplied via setDialog replaces the default one. Dialog shows go through a
 * SafeTransactionsHandler resumed in onResume and stopped in onSaveInstanceState and onStop, and
 * requests started with startLocalRequest are tagged with the class name and cancelled on detach.
 */
package com.jalnero.gallabex.subclasses;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.jalnero.gallabex.callbacks.BackHandlingListener;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.SharedRequestQueue;
import com.jalnero.gallabex.utils.LoadingHandler;
import com.jalnero.gallabex.utils.SafeTransactionsHandler;

public class BaseDialogFragment extends DialogFragment implements LoadingListener, BackHandlingListener {
    protected LoadingListener mLoadingListener;
    private DialogInterface mListener;
    protected LoadingHandler mLoadingHandler = new LoadingHandler();
    private SafeTransactionsHandler mSafeTransactionsHandler = new SafeTransactionsHandler(this);
    private Dialog mDialog = null;

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the host activity doesn't implement
        // LoadingListener.
        mLoadingListener = ((LoadingListener) activity);

        // The parent fragment wins over the activity; if neither implements DialogInterface, no
        // create or dismiss callbacks are sent.
        if (getParentFragment() instanceof DialogInterface) {
            mListener = ((DialogInterface) getParentFragment());
        }
        else if (activity instanceof DialogInterface) {
            mListener = (DialogInterface) activity;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener is told before the dialog object is built or chosen.
        if (mListener != null) {
            mListener.onDialogCreated(this);
        }

        Dialog dialog;
        // A dialog must be set via setDialog before this runs to be used; either way it is
        // cancelable by a touch outside.
        if (mDialog == null) {
            dialog = super.onCreateDialog(savedInstanceState);
        } else {
            dialog = mDialog;
        }
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDialogDismissed(this);
        }
    }

    public interface DialogInterface {
        void onDialogCreated(BaseDialogFragment dialog);

        void onDialogDismissed(BaseDialogFragment dialog);
    }

    protected void addInnerFragment(int viewID, Fragment fragment, boolean backstack){
        addInnerFragment(viewID, fragment, backstack, null);
    }

    /**
     * Uses replace, so whatever sits in the container is removed; the back stack entry has no
     * name, and commitAllowingStateLoss lets this run even after state is saved, at the cost of
     * the change being lost on restore.
     */
    protected void addInnerFragment(int viewID, Fragment fragment, boolean backstack, String tag){
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (tag != null){
            transaction.replace(viewID, fragment, tag);
        } else {
            transaction.replace(viewID, fragment);
        }
        if (backstack){
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    protected String getScreenName(){
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mSafeTransactionsHandler.stop();
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Stopped before super so no dialog show is committed once the fragment stops.
        mSafeTransactionsHandler.stop();
        super.onStop();
    }

    protected boolean isStopped() {
        return mSafeTransactionsHandler.isStopped();
    }

    @Override
    public void onResume() {
        super.onResume();
        mSafeTransactionsHandler.resume();
    }

    protected String getLocalTag(String tag) {
        if (tag == null) {
            tag = "";
        }

        if (!tag.contains(getClass().getName())) {
            tag = tag + "_" + getClass().getName();
        }

        return tag;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cancels every shared request whose tag contains this class name, i.e. those started via
        // startLocalRequest by any instance of this class.
        cancelLocalRequests();

        // Host references are cleared, so later loading calls only update the local counts.
        mListener = null;
        mLoadingListener = null;
    }

    protected void startLocalRequest(JsonRequest<?> request) {
        if (request != null) {
            request.setTag(getLocalTag((String) request.getTag()));
            request.start();
        }
    }

    public void showDialogFragment(DialogFragment dialogFragment, String tag, FragmentManager fragmentManager) {
        mSafeTransactionsHandler.showDialogFragment(dialogFragment, tag, fragmentManager);
    }

    protected void cancelLocalRequests() {

        SharedRequestQueue.cancelAllRequestsContainingTag(getClass().getName());
    }

    @Override
    public void showLoading(boolean blockScreen, int message) {
        // Showing forwards to the host first and then counts locally; hiding below does the
        // reverse order.
        if (mLoadingListener != null) {
            mLoadingListener.showLoading(blockScreen, message);
        }
        mLoadingHandler.showLoading(blockScreen, message);
    }

    @Override
    public void hideLoading(boolean blockScreen, int message) {
        mLoadingHandler.hideLoading(blockScreen, message);
        if (mLoadingListener != null) {
            mLoadingListener.hideLoading(blockScreen, message);
        }
    }

    @Override
    public boolean handleHomeLocally() {
        return false;
    }

    @Override
    public boolean handleBackLocally() {
        return false;
    }
}
