/*
 * Sends an authorized GET, hands the reply body to the caller as plain text and drives a loading
 * indicator through a LoadingListener. start() shows the indicator, logs the header names and
 * queues the request on the shared Volley queue. Volley then calls parseNetworkResponse and either
 * deliverResponse or deliverError, and cancel can also end the request. Each of these endings
 * calls hideLoading, and mShowLoadingCount keeps hides from outnumbering shows.
 */
package com.jalnero.gallabex.network.requests;

import android.support.v4.util.ArrayMap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.network.NetworkData;
import com.jalnero.gallabex.network.SharedRequestQueue;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.utils.AppLog;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

public class PaymentRequest extends Request<String> {

    private VolleyListener<String> mListener;
    private LoadingListener mLoadingListener;
    protected boolean mShowLoadingForced = false;
    /**
     * Counts the shows not yet matched by a hide; hideLoading does nothing at zero, so a second
     * ending, such as a cancel followed by an error, cannot hide more than was shown.
     */
    private int mShowLoadingCount = 0;

    public PaymentRequest(String url, VolleyListener<String> listener,
                          LoadingListener loadingListener) {
        super(Request.Method.GET, url, null);

        mListener = listener;
        mLoadingListener = loadingListener;

        // A sixty-second timeout with zero retries means Volley sends this request once and never
        // repeats it.
        setRetryPolicy(new DefaultRetryPolicy(60000,
                0, 1));
    }

    @Override
    public String getUrl() {
        return super.getUrl();
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley's default headers map is immutable and empty, so it is replaced with a fresh
        // ArrayMap before anything is put into it.
        Map<String, String> requestHeaders = super.getHeaders();
        if (requestHeaders == null || requestHeaders.equals(Collections.emptyMap()))
            requestHeaders = new ArrayMap<>();

        if (NetworkData.getOAuthData() != null) {
            requestHeaders.put("Authorization","Bearer "+NetworkData.getOAuthData().getToken());
        }
        return requestHeaders;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        Response parsedResponse;
        try {
            String htmlString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            parsedResponse = Response.success(htmlString,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            parsedResponse = Response.error(new ParseError(e));
        }

        return parsedResponse;
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
        hideLoading();
    }

    public void showLoading() {
        if (mLoadingListener != null) {
            mLoadingListener.showLoading(mShowLoadingForced, getLoadingMessageResource());
            mShowLoadingCount++;
        }
    }

    /**
     * For each show that is still outstanding, replays a forced show paired with an unforced hide,
     * then marks all later shows and hides as forced; the count is left unchanged, and the method
     * returns this so calls can be chained.
     */
    public PaymentRequest withLoadingForced() {
        if (!mShowLoadingForced) {
            if (mShowLoadingCount > 0) {
                for (int i = 0; i < mShowLoadingCount; i++) {
                    mLoadingListener.showLoading(true, getLoadingMessageResource());
                    mLoadingListener.hideLoading(false, getLoadingMessageResource());
                }
            }
            mShowLoadingForced = true;
        }
        return this;
    }

    protected int getLoadingMessageResource() {
        return -1;
    }

    public void hideLoading() {
        if (mLoadingListener != null && mShowLoadingCount > 0) {
            mShowLoadingCount--;
            mLoadingListener.hideLoading(mShowLoadingForced, getLoadingMessageResource());
        }
    }

    public void start() {
        showLoading();
        try {
            // only header names are logged, the values carry the access token
            AppLog.d("request", getHeaders().keySet().toString());
        } catch (AuthFailureError authFailureError) {

        }
        SharedRequestQueue.getRequestQueue().add(this);
    }


    @Override
    public void deliverError(VolleyError error) {
        if (mListener != null && error instanceof ServerError) {
            mListener.onErrorResponse((ServerError) error);
        }
        hideLoading();
    }

    @Override
    public void cancel() {
        // Cancelling releases one show, so a cancelled request does not leave the indicator up.
        super.cancel();
        hideLoading();
    }
}
