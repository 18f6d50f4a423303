/*
 * Previews a PDF inside a web view with an action bar titled from the arguments. getInstance
 * stores the PDF URL and title in the arguments. onCreateView loads the document through an online
 * viewer and takes the activity as the loading listener. The web client shows the loading
 * indicator when it is created and hides it when a page finishes.
 */
package com.jalnero.gallabex.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.LoadingListener;

public class PdfPreviewWebViewFragment extends ActionBarFragment {

  /**
   * Public key for the PDF address in the arguments.
   */
  public static String BUNDLE_INVOICE_PDF = "invoice_pdf_url";
  private static String BUNDLE_TITLE = "title";
  private WebView mPdfPreviewWebView;

  public static PdfPreviewWebViewFragment getInstance(String url, String title) {
    final PdfPreviewWebViewFragment pdfPreviewWebViewFragment = new PdfPreviewWebViewFragment();
    Bundle args = new Bundle();
    args.putString(BUNDLE_INVOICE_PDF, url);
    args.putString(BUNDLE_TITLE, title);
    pdfPreviewWebViewFragment.setArguments(args);
    return pdfPreviewWebViewFragment;
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.webview_layout, container, false);

    mPdfPreviewWebView = (WebView) view.findViewById(R.id.web_wiew);
    mPdfPreviewWebView.getSettings().setJavaScriptEnabled(true);
    mPdfPreviewWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

    // The activity must implement LoadingListener, or this cast throws.
    mLoadingListener = (LoadingListener) getActivity();
    mPdfPreviewWebView.setWebViewClient(new CustomWebViewClient(mLoadingListener));
    // The PDF address is URL-encoded so its own "?" and "&" stay inside the viewer's url
    // parameter. This requires arguments set through getInstance.
    mPdfPreviewWebView.loadUrl("https://docs.google.com/viewer?url=" + Uri.encode(getArguments().getString(BUNDLE_INVOICE_PDF)));

    return view;
  }

  @Override
  public String getTitle(Context context) {
    // No arguments gives no title.
    return (getArguments() == null) ? null : getArguments().getString(BUNDLE_TITLE);
  }

  @Override
  protected boolean hasActionBar() {
    return true;
  }

  private class CustomWebViewClient extends WebViewClient {

    private LoadingListener loadingListener;

    public CustomWebViewClient(LoadingListener loadingListener) {
      this.loadingListener = loadingListener;
      // Shown as soon as the client is built, before the first load starts.
      loadingListener.showLoading(false, -1);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Runs after each finished page, so every load started here ends with the indicator hidden.
      loadingListener.hideLoading(false, -1);
    }
  }
}
