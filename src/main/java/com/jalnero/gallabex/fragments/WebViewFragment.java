/*
 * Shows a web page inside the screen, with the action bar title taken from the fragment arguments,
 * and loads the terms page when no URL is supplied. The WebViewClient drives the shared loading
 * indicator from page start and finish. It also sends links to the new-support path to
 * SupportActivity instead of loading them. Back steps through the page history before leaving, and
 * home clears that history first.
 */
package com.jalnero.gallabex.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.activities.SupportActivity;

public class WebViewFragment extends ActionBarFragment {
    private static final String REDIRECT_SUPPORT = "/supports/new";

    private WebView mTermsWebView;

    /**
     * These keys are written by getParams and read back by onCreateView and getTitle.
     */
    private static String BUNDLE_URL = "url";
    private static String BUNDLE_TITLE = "title";

    public static Bundle getParams(String url, String title) {
        Bundle params = new Bundle();
        params.putString(BUNDLE_URL, url);
        params.putString(BUNDLE_TITLE, title);
        return params;
    }

    public static WebViewFragment getInstance(String url, String title) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(getParams(url, title));
        return fragment;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_terms, container, false);
        mTermsWebView = (WebView) view.findViewById(R.id.terms_and_conditions_webview);

        mTermsWebView.getSettings().setJavaScriptEnabled(true);
        mTermsWebView.setWebViewClient(new WebViewClient(){
            @Override public void onPageFinished(WebView view, String url) {
                hideLoading(false, -1);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The indicator is raised only when none is counted, so several page starts before
                // a finish, as with redirects, do not raise it twice.
                if (getLoadingCount() == 0) {
                    showLoading(false, -1);
                }
            }

            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any URL containing the support path, such as one ending in "/supports/new?x=1",
                // opens SupportActivity. That activity is brought forward if it already exists,
                // and returning true stops the WebView from loading the URL.
                if (url != null && url.contains(REDIRECT_SUPPORT)) {
                    startActivity(new Intent(getActivity(), SupportActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });

        String url = "https://www.gate-access.example/terms_and_conditions_mobile";
        if (getArguments() != null) {
            // The default URL is kept when the arguments lack a URL.
            url = getArguments().getString(BUNDLE_URL, url);
        }
        mTermsWebView.loadUrl(url);

        return view;
    }

    @Override protected boolean hasActionBar() {
        return true;
    }

    @Override public String getTitle(Context context) {
        return getArguments() == null ? null : getArguments().getString(BUNDLE_TITLE);
    }

    @Override public boolean handleBackLocally() {
        boolean handled = false;
        // This returns true only after stepping back in the page history. With no history, or
        // before the view exists, it returns false and leaves back handling to the caller.
        if (mTermsWebView != null && mTermsWebView.canGoBack()) {
            mTermsWebView.goBack();
            handled = true;
        }
        return handled;
    }

    @Override public boolean handleHomeLocally() {
        if (mTermsWebView != null) {
            // The history is cleared before the parent's home handling, so a later back cannot
            // return to earlier pages.
            mTermsWebView.clearHistory();
        }
        return super.handleHomeLocally();
    }
}
