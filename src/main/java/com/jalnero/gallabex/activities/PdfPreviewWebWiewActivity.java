/*
 * Hosts PdfPreviewWebViewFragment for the invoice URL read from the launching intent, with the
 * invoice title as its heading.
 */
package com.jalnero.gallabex.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.fragments.PdfPreviewWebViewFragment;
import com.jalnero.gallabex.subclasses.BaseActivity;

/**
 * Shows the invoice whose URL comes in the intent's PdfPreviewWebViewFragment.BUNDLE_INVOICE_PDF extra.
 */
public class PdfPreviewWebWiewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_fragment);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Only on a first creation; after recreation the fragment manager has already restored the
        // preview, so it is not created again.
        if (savedInstanceState == null) {
            // A missing extra gives a null URL, which is passed on unchanged.
            String url = getIntent().getStringExtra(PdfPreviewWebViewFragment.BUNDLE_INVOICE_PDF);
            showFragment(PdfPreviewWebViewFragment.getInstance(url, getString(R.string.invoice_title)), null, false, R.id.content);
        }
    }
}
