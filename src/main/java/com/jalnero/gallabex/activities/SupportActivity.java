package com.jalnero.gallabex.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.fragments.supportFragments.SupportFragment;
import com.jalnero.gallabex.fragments.supportFragments.SupportPreviewFragment;
import com.jalnero.gallabex.models.SupportTicket;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.subclasses.BaseActivity;

/**
 * Report a problem: the support form, then its preview on the back stack; the server's field
 * errors of a failed send go back to the form.
 */
public class SupportActivity extends BaseActivity implements SupportFragment.SupportFragmentListener, SupportPreviewFragment.SupportPreviewListener {
    /**
     * A plain field, not saved with the instance state, so a recreated activity forgets the error.
     */
    private ServerError mCurrentError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (savedInstanceState == null) {
            showFragment(SupportFragment.getInstance(), null, false, R.id.content);
        }
    }

    @Override
    public void showPreview(SupportTicket ticket) {
        // A new preview starts with no error, so the form does not show the failure of an earlier
        // send.
        mCurrentError = null;
        showFragmentAnimated(SupportPreviewFragment.getInstance(ticket), null, true, R.id.content);
    }

    @Override
    public ServerError getCurrentError() {
        // Null unless the last send failed.
        return mCurrentError;
    }

    @Override
    public void onPostError(ServerError serverError) {
        // The form is created again from the back stack and reads the error in onCreateView.
        mCurrentError = serverError;
        onBackPressed();
    }

    @Override
    public void onTicketSubmitted() {
        // A sent ticket closes support altogether, form and preview together.
        finish();
    }
}
