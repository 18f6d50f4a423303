/*
 * Shows a payment page inside a full-screen dialog and reports how the payment ended. The caller's
 * HTML, base URL and headers travel in the fragment arguments and are read back in onCreate.
 * onCreateView sets any cookies from the "Set-Cookie" header for that URL and renders the HTML
 * against it. The web client watches for a navigation to a payment result address and then reports
 * success to the listener, or shows the message and goes back. mShouldClose, set by that client,
 * makes the back key close the dialog instead of moving back through the page history.
 */
package com.jalnero.gallabex.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.PaymentViewListener;
import com.jalnero.gallabex.subclasses.BaseDialogFragment;
import com.jalnero.gallabex.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class PaymentWebViewDialogFragment extends BaseDialogFragment {
  private static final String BUNDLE_URL = "URL_BUNDLE";
  private static final String BUNDLE_HEADERS = "bundle_headers";
  private static final String BUNDLE_DATA = "data";
  private String mUrl;
  private String mData;
  private HashMap<String, String> mHeaders;
  private PaymentViewListener mListener;
  private WebView mWebView;
  /**
   * Set once a payment result is seen, so later back presses close the dialog instead of returning
   * to the payment pages.
   */
  private boolean mShouldClose = false;

  public static PaymentWebViewDialogFragment getInstance(String urlData, String data, Map<String, String> headers) {

    PaymentWebViewDialogFragment paymentWebView = new PaymentWebViewDialogFragment();
    Bundle args = new Bundle();
    args.putString(BUNDLE_URL, urlData);
    args.putString(BUNDLE_DATA, data);
    // Copied into a HashMap because a Bundle holds it as a Serializable; a null headers map makes
    // this constructor throw.
    HashMap<String, String> hashMap = new HashMap<>(headers);
    args.putSerializable(BUNDLE_HEADERS, hashMap);
    paymentWebView.setArguments(args);
    return paymentWebView;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The parent fragment is checked first, so it receives payment results even when the activity
    // also implements the listener.
    if (getParentFragment() instanceof PaymentViewListener) {
      mListener = (PaymentViewListener) getParentFragment();
    } else if (activity instanceof PaymentViewListener) {
      mListener = (PaymentViewListener) activity;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Cleared so a result arriving after detach reaches no listener and takes the toast-and-back
    // branch.
    mListener = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.WhiteBackgroundDialog);

    if (getArguments() != null) {
      mUrl = getArguments().getString(BUNDLE_URL);
      mData = getArguments().getString(BUNDLE_DATA);
      mHeaders = (HashMap<String, String>) getArguments().getSerializable(BUNDLE_HEADERS);
    }
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key release reaches handleBackLocally, so one press runs it once; returning
        // true consumes the event.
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
    // Closing falls to the base class when there is no page history to go back to or a result has
    // already been seen; otherwise the web view steps back one page and the press is consumed.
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

    CookieManager cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);

    // Each ";"-separated part of a "Set-Cookie" header, if there is one, is set as its own cookie
    // for mUrl before the page loads.
    String setCookie = mHeaders.get("Set-Cookie");
    String[] cookies = setCookie == null ? new String[0] : setCookie.split(";");

    for (String cookie : cookies) {
      cookieManager.setCookie(mUrl, cookie);
    }

    cookieManager.getCookie(mUrl);
    mWebView = (WebView) v.findViewById(R.id.web_wiew);
    mWebView.getSettings().setJavaScriptEnabled(true);
    // The mixed-content setting exists only from Lollipop on, so older versions keep their
    // default.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }
    mWebView.setWebViewClient(new CustomWebViewClient());
    // Loads the HTML under mUrl as its base, so relative links and the cookies set above apply to
    // that address; no history URL is given.
    mWebView.loadDataWithBaseURL(mUrl, mData, "text/html", "UTF-8", null);

    return v;
  }

  private class CustomWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      boolean overrideUrl = false;

      // Only navigations whose URL contains this marker are intercepted. Returning true keeps the
      // web view from loading them, and all other URLs load normally.
      if (url != null && getActivity() != null && url.contains("payment_response_messages")) {
        overrideUrl = true;
        mShouldClose = true;

        Uri uri = Uri.parse(url);
        // For a URL ending in payment_response_messages?error=Declined, "Declined" is shown and
        // the activity goes back.
        if (uri.getQueryParameterNames().contains("error")) {
          Utils.showLongToast(uri.getQueryParameter("error"));
          getActivity().onBackPressed();
        } else if (uri.getQueryParameterNames().contains("success") && mListener != null) {
          mListener.onPaymentSucceed();
        } else {
          // Reached when the URL has neither parameter, or has "success" while no listener is
          // attached. The toast shows the "success" value, which is null when that parameter is
          // absent.
          Utils.showLongToast(uri.getQueryParameter("success"));
          getActivity().onBackPressed();
        }
      }

      return overrideUrl;
    }
  }
}
