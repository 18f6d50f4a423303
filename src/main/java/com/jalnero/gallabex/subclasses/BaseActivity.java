/*
 * Base screen that wraps the AppCompatActivity lifecycle to drive a custom toolbar title, a
 * no-internet banner, a loading overlay and a blocking progress dialog. Fragment shows and
 * replaces go through a SafeTransactionsHandler, which is resumed in onResume and stopped in
 * onSaveInstanceState, finish and onDestroy. A LoadingHandler counts pending loads: while its
 * forced count is above zero a progress dialog is shown, otherwise the overlay view added to the
 * window between onResume and onPause may be shown. A local broadcast receiver, live only while
 * resumed, shows or removes the banner on connectivity changes. A static count of created
 * activities stops pending shared requests when the last one is destroyed.
 */
package com.jalnero.gallabex.subclasses;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnero.gallabex.CustomApplication;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.BackHandlingListener;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.fragments.ActionBarFragment;
import com.jalnero.gallabex.fragments.dialogs.ProgressDialogFragment;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.SharedRequestQueue;
import com.jalnero.gallabex.utils.LoadingHandler;
import com.jalnero.gallabex.utils.NetworkChangeReceiver;
import com.jalnero.gallabex.utils.SafeTransactionsHandler;
import com.jalnero.gallabex.utils.Utils;

public abstract class BaseActivity extends AppCompatActivity implements LoadingListener, BaseFragment.FragmentListener, ActionBarFragment.ActionBarFragmentListener {
    /**
     * Tag under which the progress dialog is shown, so a dialog restored after recreation can be
     * found again in onCreate.
     */
    private static final String LOADING_DIALOG_TAG = "loading...";
    protected STextView mTitleTextView;
    protected STextView mSubTitleTextView;
    /**
     * Every fragment transaction in this class goes through this handler, so it must be resumed
     * before transactions run and stopped before state is saved.
     */
    protected final SafeTransactionsHandler mSafeTransactionsHandler = new SafeTransactionsHandler(this);
    private ProgressDialogFragment mProgressDialog;
    protected LoadingHandler mLoadingHandler = new LoadingHandler();
    private View mLoadingView;
    private BroadcastReceiver mBroadcastReceiver;
    protected LinearLayout mAlertView;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * Shared by all subclasses: incremented in onStart and decremented in onStop.
     */
    private static volatile int mActivitiesRunning = 0;
    /**
     * Incremented in onCreate and decremented in onDestroy; onDestroy uses it to detect the last
     * activity.
     */
    private static volatile int mActivitiesCreated = 0;

    public static int getActivitiesCreated() {
        return mActivitiesCreated;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the framework may restore the old progress dialog; it is looked up by
        // tag in the fragment manager and then in the handler's queues.
        if (savedInstanceState != null) {
            ProgressDialogFragment progress = (ProgressDialogFragment) findFragmentByTag(LOADING_DIALOG_TAG);
            if (progress != null) {
                if (mProgressDialog != null && !mProgressDialog.isRemoving() && !isFinishing() && mProgressDialog.isAdded()) {
                    getSupportFragmentManager().beginTransaction().remove(mProgressDialog).commitAllowingStateLoss();
                }
                mSafeTransactionsHandler.removeFragmentFromQueues(mProgressDialog);
                // The restored dialog is adopted so a later hideProgressDialog can dismiss it
                // instead of leaving it on screen.
                mProgressDialog = progress;
            }
        }
        // updateTitle ignores the call while no toolbar title view exists, so this only takes
        // effect if the view was set up earlier.
        updateTitle(getTitle());
        // Inflated once with no parent; it is attached to the content view only while offline.
        mAlertView = (LinearLayout) getLayoutInflater().inflate(R.layout.alert_popup_view, null);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // An intent without the status extra defaults to not available, so it shows the
                // banner.
                int connectionStatus = intent.getIntExtra(NetworkChangeReceiver.CONNECTION_STATUS_KEY, NetworkChangeReceiver.INTERNET_CONNECTION_NOT_AVAILABLE);
                if (connectionStatus == NetworkChangeReceiver.INTERNET_CONNECTION_AVAILABLE) {
                    removeAlertView();
                } else {
                    showNoInternetAlert();
                }
            }
        };
        Utils.disableViewTouches(mAlertView);
        mActivitiesCreated++;
        CustomApplication application = (CustomApplication) getApplication();
    }

    private void showNoInternetAlert() {
        // A view that already has a parent can't be added again, so the banner is added only when
        // detached.
        if (mAlertView.getParent() == null) {
            ((TextView) mAlertView.findViewById(R.id.alert_error_text_view)).setText(R.string.alert_no_internet_connection);
            ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
            contentView.addView(mAlertView);
        }
    }

    protected void removeAlertView(){
        TextView viewText = (TextView) mAlertView.findViewById(R.id.alert_error_text_view);
        // Only a banner showing the no-internet text is removed; an alert carrying any other text
        // stays up.
        if (viewText.getText().equals(getString(R.string.alert_no_internet_connection))) {
            ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
            contentView.removeView(mAlertView);
        }
    }

    /**
     * Inflates the title layout into the toolbar and keeps its title and subtitle views; until
     * this runs, the updateTitle and updateSubTitle calls do nothing.
     */
    protected void setupCustomViewInToolbar(Toolbar toolbar) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.activity_layout_title, toolbar, false);
        mTitleTextView = (STextView) customView.findViewById(R.id.activity_title);
        mSubTitleTextView = (STextView) customView.findViewById(R.id.activity_sub_title);
        mTitleTextView.setText(getTitle());
        toolbar.addView(customView);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        updateTitle(title);
    }

    @Override
    public void setTitle(int title) {
        super.setTitle(title);
        updateTitle(title);
    }

    /**
     * Resource ids of zero or below are ignored, leaving the current title.
     */
    public void updateTitle(int title) {
        if (title > 0 && mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    public void updateTitle(CharSequence title) {
        if (title != null && mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    /**
     * Requires setupCustomViewInToolbar to have run; mTitleTextView is null before that.
     */
    public String getCustomTitle(){
        return mTitleTextView.getText().toString();
    }

    public void updateSubTitle(int subTitle) {
        if (mSubTitleTextView != null) {
            // A zero or negative id hides the subtitle instead of setting text.
            if (subTitle <= 0) {
                mSubTitleTextView.setVisibility(View.GONE);
            } else {
                mSubTitleTextView.setText(subTitle);
                mSubTitleTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void updateSubTitle(CharSequence subTitle) {
        if (mSubTitleTextView != null) {
            // Null or empty text hides the subtitle; any other text shows it.
            if (TextUtils.isEmpty(subTitle)) {
                mSubTitleTextView.setVisibility(View.GONE);
            } else {
                mSubTitleTextView.setText(subTitle);
                mSubTitleTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    public String getCustomSubTitle(){
        return mSubTitleTextView.getText().toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSafeTransactionsHandler.stop();
        mActivitiesCreated--;
        // Only when the last activity is destroyed, and not recreated for a configuration change,
        // are pending shared requests stopped; clamping to 0 keeps the counter from going negative.
        if (mActivitiesCreated <= 0 && !isChangingConfigurations()) {
            mActivitiesCreated= 0;
            SharedRequestQueue.stopPendingRequests();
        }
    }

    /**
     * The overlay view is kept after removal so addLoadingView can add the same instance again on
     * the next resume.
     */
    private void removeLoadingView() {
        if (mLoadingView != null) {
            getWindowManager().removeView(mLoadingView);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // On start, a progress dialog left over from before is dismissed if no forced loading
        // remains.
        if (mLoadingHandler.getForcedLoadingCount() <= 0) {
            hideProgressDialog();
        }
        if (!NetworkChangeReceiver.isNetworkAvailable(this)) {
            if (mAlertView.getParent() == null) {
                showNoInternetAlert();
            }
        }
        mActivitiesRunning++;
    }

    @Override
    protected void onResume() {
        super.onResume();

        mSafeTransactionsHandler.resume();
        // The overlay is added here and removed in onPause, so these two calls must stay paired;
        // adding the same view twice would fail.
        addLoadingView();
        // Unregistered in onPause, so connectivity changes are handled only while the activity is
        // resumed.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, new IntentFilter(NetworkChangeReceiver.CONNECTIVITY_CHANGED));
    }

    @SuppressLint("InflateParams")
    private void addLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = LayoutInflater.from(this).inflate(R.layout.loading_view, null);
        }
        WindowManager windowManager = getWindowManager();
        // A wrap-content, centered, translucent view that takes no focus, so input keeps going to
        // the activity window.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
        params.gravity = Gravity.CENTER;
        windowManager.addView(mLoadingView, params);

        // The overlay keeps its inflated visibility unless loads are pending, none are forced and
        // the subclass opts in via hasLoadingView.
        if (mLoadingHandler.getCurrentLoadingCount() > 0 && (mLoadingHandler.getForcedLoadingCount() <= 0) && hasLoadingView()) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Utils.hideKeyboard(this, getCurrentFocus());
        removeLoadingView();
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets the first chance; if it doesn't consume the press, the
        // handler's state decides the route.
        boolean handled = false;
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BackHandlingListener) {
            handled = ((BackHandlingListener) fragment).handleBackLocally();
        }
        if (!handled) {
            // While the handler is stopped, a back-stack pop is passed to it rather than to the
            // framework; with an empty back stack the activity just finishes.
            if (mSafeTransactionsHandler.isStopped()) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    mSafeTransactionsHandler.onBackPressed();
                } else {
                    finish();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        // The up arrow enabled in setSupportActionBar: the fragment may consume it via
        // handleHomeLocally, otherwise it acts as back; true is returned either way.
        if (item.getItemId() == android.R.id.home) {
            boolean handled = false;
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof BackHandlingListener) {
                handled = ((BackHandlingListener) fragment).handleHomeLocally();
            }
            if (!handled) {
                onBackPressed();
            }
        } else {
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        this.setIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stopped before super so no transaction is committed after state has been saved.
        mSafeTransactionsHandler.stop();
        super.onSaveInstanceState(outState);
    }

    protected void setStopAnimation() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    protected void setStartActivityAnimation() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        setStartActivityAnimation();
    }

    @Override
    public void finish() {
        // The handler is stopped first so queued transactions don't run on a finishing activity;
        // the reverse slide then applies to the exit.
        mSafeTransactionsHandler.stop();
        super.finish();
        setStopAnimation();
    }

    private void showProgressDialog(int message) {
        // An existing dialog that is neither detached nor being removed is reused and only gets
        // the new message; while finishing, no new dialog is created.
        if ((mProgressDialog != null && !mProgressDialog.isDetached() && !mProgressDialog.isRemoving()) || isFinishing()) {
            if (mProgressDialog != null) {
                mProgressDialog.setMessage(message);
            }
        } else {
            mProgressDialog = new ProgressDialogFragment();
            mProgressDialog.setMessage(message);
            showDialogFragment(mProgressDialog, LOADING_DIALOG_TAG);
        }
        // The blocking dialog takes the overlay's place, so the overlay is hidden.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    private void hideProgressDialog() {
        // While finishing the dialog is left alone; otherwise it is also dropped from the
        // handler's queues so a pending show can't bring it back after dismissal.
        if (mProgressDialog != null && !mProgressDialog.isRemoving() && !isFinishing()) {
            mSafeTransactionsHandler.removeFragmentFromQueues(mProgressDialog);
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
        // Once the dialog is gone, the overlay returns if non-forced loads remain and the subclass
        // opts in.
        if (mLoadingView != null && mLoadingHandler.getCurrentLoadingCount() > 0 && hasLoadingView()) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading(boolean blockScreen, int message) {

        // Counts are updated first so the checks below see the state after this hide.
        mLoadingHandler.hideLoading(blockScreen, message);

        if (!isFinishing()) {

            if (mLoadingHandler.getCurrentLoadingCount() <= 0 && mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }

            try {
                // For example, if the forced count drops from 1 to 0 the dialog is dismissed; if
                // it stays above 0 the dialog shows the handler's current message; exceptions here
                // are swallowed.
                if (mLoadingHandler.getForcedLoadingCount() > 0) {
                    showProgressDialog(mLoadingHandler.getCurrentLoadingMessage());
                } else {
                    hideProgressDialog();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void showLoading(boolean blockScreen, int message) {

        mLoadingHandler.showLoading(blockScreen, message);

        try {
            if (!isFinishing()){
                if (mLoadingView != null) {
                    if (hasLoadingView()){
                        mLoadingView.setVisibility(View.VISIBLE);
                    }
                }

                // Forced loads show the blocking dialog; otherwise a non-zero message id is shown
                // as a short toast.
                if (mLoadingHandler.getForcedLoadingCount()>0) {
                    showProgressDialog(mLoadingHandler.getCurrentLoadingMessage());
                } else if (message > 0){
                    Utils.showShortToast(message);
                }
            }
        } catch (Exception e){}
    }


    /**
     * Appends the class name once: "list" becomes "list_a.B" for class a.B, null becomes "_a.B",
     * and a tag already containing "a.B" is returned unchanged.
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
            // The existing tag is cast to String, so a request tagged with another type throws
            // ClassCastException here.
            request.setTag(getLocalTag((String) request.getTag()));
            request.start();
        }
    }

    /**
     * Cancels every shared-queue request whose tag contains this class name, including those
     * started by other instances of the same class.
     */
    protected void cancelLocalRequests() {

        SharedRequestQueue.cancelAllRequestsContainingTag(getClass().getName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        mActivitiesRunning--;
    }

    /**
     * A null or empty tag returns null without searching either place.
     */
    protected Fragment findFragmentByTag(String tag) {
        Fragment res;

        if (TextUtils.isEmpty(tag)) {
            res = null;
        } else {
            // first we search in the FragmentManager
            res = getSupportFragmentManager().findFragmentByTag(tag);

            if (res == null) {
                // if not found there, look in the SafeTransactionsHandler
                res = mSafeTransactionsHandler.findFragmentByTag(tag);
            }
        }

        return res;
    }

    public void showDialogFragment(DialogFragment dialogFragment, String tag) {
        mSafeTransactionsHandler.showDialogFragment(dialogFragment, tag, getSupportFragmentManager());
    }

    protected void showFragmentAnimated(Fragment fragment, String tag, boolean addToBackStack, int containerId) {
        mSafeTransactionsHandler.replaceFragmentAnimated(containerId, fragment, tag, addToBackStack);
    }

    protected void showFragment(Fragment fragment, String tag, boolean addToBackStack, int containerId) {
        mSafeTransactionsHandler.replaceFragment(containerId, fragment, tag, addToBackStack);
    }

    @Override
    public void innerFragmentReplaced(Fragment prevFragment, Fragment currentFragment) {
    }

    /**
     * The fragment in the R.id.content container; back and home handling ask it first.
     */
    protected Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content);
    }

    protected boolean isStopped() {
        return mSafeTransactionsHandler.isStopped();
    }

    /**
     * Subclasses return true to let the overlay become visible while non-forced loads are pending.
     */
    protected boolean hasLoadingView() {
        return false;
    }

    /**
     * With a non-null toolbar, the default title is hidden, the up arrow is shown and the custom
     * title view is installed; a null toolbar leaves the title views unset.
     */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        if (toolbar != null) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            setupCustomViewInToolbar(toolbar);
        }
    }

    @Override
    public void setToolbarVisibility(boolean visible) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            if (visible) {
                bar.show();
            } else {
                bar.hide();
            }
        }
    }
}
