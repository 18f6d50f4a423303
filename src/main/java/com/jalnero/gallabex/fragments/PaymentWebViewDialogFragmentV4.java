/*
 * Opens a payment page in a full-screen dialog by loading a URL with the user's bearer token, then
 * reports the outcome. The URL arrives through the fragment arguments and is read in onCreate.
 * onCreateView loads it with an Authorization header. The web client catches the navigation to a
 * payment result address and either tells the listener of success or shows the message and goes
 * back. After that, mShouldClose makes the back key close the dialog rather than step back through
 * the web history.
 */
package com.jalnero.gallabex.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.PaymentViewListener;
import com.jalnero.gallabex.network.NetworkData;
import com.jalnero.gallabex.subclasses.BaseDialogFragment;
import com.jalnero.gallabex.utils.Utils;

import java.util.Map;

public class PaymentWebViewDialogFragmentV4 extends BaseDialogFragment {
  private static final String BUNDLE_URL = "URL_BUNDLE";
  private String mUrl;
  private PaymentViewListener mListener;
  private WebView mWebView;
  /**
   * Becomes true when a result address is intercepted and is never reset, so every later back
   * press closes the dialog.
   */
  private boolean mShouldClose = false;

  public static PaymentWebViewDialogFragmentV4 getInstance(String urlData) {

    PaymentWebViewDialogFragmentV4 paymentWebView = new PaymentWebViewDialogFragmentV4();
    Bundle args = new Bundle();
    args.putString(BUNDLE_URL, urlData);
    paymentWebView.setArguments(args);
    return paymentWebView;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A parent fragment that implements the listener takes precedence over the activity.
    if (getParentFragment() instanceof PaymentViewListener) {
      mListener = (PaymentViewListener) getParentFragment();
    } else if (activity instanceof PaymentViewListener) {
      mListener = (PaymentViewListener) activity;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared on detach, so a late result shows a toast and goes back instead of calling a
    // detached listener.
    mListener = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.WhiteBackgroundDialog);

    if (getArguments() != null) {
      mUrl = getArguments().getString(BUNDLE_URL);
    }
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
        // Key presses are ignored and releases are checked, so each back press is handled once; a
        // true result consumes it.
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK
            && event.getAction() == KeyEvent.ACTION_UP
            && handleBackLocally();
      }
    });

    return dialog;
  }

  @Override
  public boolean handleBackLocally() {
    boolean backHandled = true;
    // The web view goes back through its history while it can, until a result has been seen; after
    // that, or with no history, the base class decides.
    if (mWebView == null || !mWebView.canGoBack() || mShouldClose) {
      backHandled = super.handleBackLocally();
    } else {
      mWebView.goBack();
    }
    return backHandled;
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.webview_layout, container, false);

    mWebView = (WebView) v.findViewById(R.id.web_wiew);
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.setWebViewClient(new CustomWebViewClient());

    Map<String, String> headers = new ArrayMap<>();
    // Builds the header from the current OAuth token at view creation, so a token refreshed later
    // is not picked up by this load.
    String authorization = "Bearer " + NetworkData.getOAuthData().getToken();
    headers.put("Authorization", authorization);

    // The extra header is passed with this load call only.
    mWebView.loadUrl(mUrl, headers);
    return v;
  }

  private class CustomWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      boolean overrideUrl = false;

      // Any navigation to a URL containing this marker is cancelled by returning true and handled
      // here instead.
      if (url != null && getActivity() != null && url.contains("payment_response_messages")) {
        overrideUrl = true;
        mShouldClose = true;

        Uri uri = Uri.parse(url);
        // An "error" parameter wins over "success". Its value is shown and the activity goes back.
        if (uri.getQueryParameterNames().contains("error")) {
          Utils.showLongToast(uri.getQueryParameter("error"));
          getActivity().onBackPressed();
        } else if (uri.getQueryParameterNames().contains("success") && mListener != null) {
          mListener.onPaymentSucceed();
        } else {
          // Covers a URL with no "error" or "success" parameter, and success with no listener
          // attached. In the first case the toast gets a null text.
          Utils.showLongToast(uri.getQueryParameter("success"));
          getActivity().onBackPressed();
        }
      }

      return overrideUrl;
    }
  }
}
