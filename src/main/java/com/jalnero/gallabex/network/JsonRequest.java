/*
 * Wraps Volley's JSON request so that every call goes through one path: the constructor picks a
 * retry policy by HTTP method, getHeaders, getBody and getUrl add auth, versioning and client
 * credentials as Volley builds the call, and parseResponse turns the body into T with Gson using
 * mType. Loading state is reference-counted: showLoading and hideLoading move mShowLoadingCount,
 * and start, deliverResponse, deliverError and cancel call them. Errors are routed through
 * handleNetworkError, which shows toasts and, on 401, starts one token refresh instead of
 * reporting the failure. Subclasses tune the behaviour by overriding hasToBeLoggedIn,
 * getApiVersion, getLoadingMessageResource and showServerErrorAsToast.
 */
package com.jalnero.gallabex.network;

import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.jalnero.gallabex.CustomApplication;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.ErrorListener;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.network.requests.RefreshTokenRequest;
import com.jalnero.gallabex.utils.AppLog;
import com.jalnero.gallabex.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest<T> extends com.android.volley.toolbox.JsonRequest<T> {
    public static final String TAG = "request";

    private static final String CLIENT_ID_KEY = "client_app_id";
    private static final String CLIENT_SECRET_KEY = "client_secret";

    /**
     * mDeserializer is registered with Gson for mDeserializerClass in getData; setDeserializer
     * sets both together.
     */
    protected JsonDeserializer<?> mDeserializer;
    protected Class<?> mDeserializerClass;
    protected VolleyListener<T> mListener;
    protected final LoadingListener mLoadingListener;

    protected boolean mShowLoadingForced = false;
    /**
     * Allows at most one token refresh per request; setAllParams carries it into clones, so a
     * retried copy cannot refresh again.
     */
    private boolean mCanRetryOnAuthFail = true;

    private Request.Priority mPriority = Request.Priority.NORMAL;

    protected String mDateFormat;
    private String mRequestBody;
    private int mTokenRetryCount = 0;
    private int mShowLoadingCount = 0;

    protected Type mType;

    public JsonRequest(final int method, String url, String requestBody,
                       final VolleyListener<T> listener, LoadingListener loadingListener, Type type) {
        // Volley gets a null error listener because errors are sent through the deliverError
        // override instead.
        super(method, url, requestBody, listener, null);

        this.mLoadingListener = loadingListener;
        this.mListener = listener;
        this.mRequestBody = requestBody;

        // GET waits 12 s with 3 retries; POST, PUT and DELETE wait 60 s with no retries, so a
        // write is not sent twice. Any other method keeps Volley's default policy.
        if(method == Method.GET) {
            setRetryPolicy(new DefaultRetryPolicy(((int) DateUtils.SECOND_IN_MILLIS) * 12, 3, 1f));
        }

        if (method == Request.Method.POST) {
            setRetryPolicy(new DefaultRetryPolicy(((int) DateUtils.SECOND_IN_MILLIS) * 60, 0, 1f));
        }

        if (method == Request.Method.PUT) {
            setRetryPolicy(new DefaultRetryPolicy(((int) DateUtils.SECOND_IN_MILLIS) * 60, 0, 1f));
        }

        if (method == Request.Method.DELETE) {
            setRetryPolicy(new DefaultRetryPolicy(((int) DateUtils.SECOND_IN_MILLIS) * 60, 0, 1f));
        }

        mType = type;
    }

    /**
     * The name check skips a parameter the URL already has, so a URL that was already extended (as
     * copy() passes via getUrl) is not extended twice. Example: "a/b" becomes
     * "a/b?client_app_id=X", and a later call adds with "&".
     */
    private static String addParam(String url, String paramName, String paramValue) {
        if (url != null && !url.contains(paramName)) {
            if (url.contains("?")) {
                url += "&" + paramName + "=" + paramValue;
            } else {
                url += "?" + paramName + "=" + paramValue;
            }
        }
        return url;
    }

    /**
     * Only non-GET calls with a body that parses as a JSON object get the two client keys; on a
     * JSONException the body is returned unchanged.
     */
    protected String addDefaultParams(int method, String jsonString) {
        if (jsonString != null && method != Request.Method.GET) {
            try {
                JSONObject jsonBody;
                jsonBody = new JSONObject(jsonString);

                jsonBody.put(CLIENT_ID_KEY, "YOUR_CLIENT_APP_ID");
                jsonBody.put(CLIENT_SECRET_KEY, "YOUR_CLIENT_SECRET");

                jsonString = jsonBody.toString();
            } catch (JSONException e) {

            }
        }

        return jsonString;
    }

    @Override
    public byte[] getBody() {
        byte[] body = null;

        try {
            // The client keys are merged into the body each time Volley asks for it, not when the
            // request is built, so mRequestBody stays unmodified for copies.
            String jsonBodyString = addDefaultParams(getMethod(), mRequestBody);
            if (jsonBodyString != null) {
                body = jsonBodyString.getBytes("utf-8");
            }
        } catch (UnsupportedEncodingException uee) {
            body = super.getBody();
        }

        return body;
    }

    @Override
    public String getUrl() {
        String finalUrl = super.getUrl();
        return getRealUrl(getMethod(), finalUrl);
    }

    private String getRealUrl(int httpMethod, String url) {
        // Credentials go in the query string only for GET calls that do not need login; since
        // hasToBeLoggedIn returns true here, only overriding subclasses get them.
        if (url != null && httpMethod == Request.Method.GET && !hasToBeLoggedIn()) {
            url = addParam(url, CLIENT_ID_KEY, "YOUR_CLIENT_APP_ID");
            url = addParam(url, CLIENT_SECRET_KEY, "YOUR_CLIENT_SECRET");
        }
        return url;
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }

    public void setPriority(Priority priority) {
        this.mPriority = priority;
    }


    /**
     * The loading indicator is shown before queueing so that the hideLoading in deliverResponse,
     * deliverError or cancel has a matching show.
     */
    public void start() {
        showLoading();
        try {
            AppLog.d(TAG, getHeaders().keySet().toString());
        } catch (AuthFailureError ignored) {
        }

        SharedRequestQueue.getRequestQueue().add(this);
    }

    /**
     * If loading was already shown unforced, each of those shows is swapped for a forced one: for
     * a count of 2 this makes two forced shows and two unforced hides, and the count stays 2.
     */
    public JsonRequest<T> withLoadingForced() {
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

    public JsonRequest<T> withDateFormat(String format) {
        this.mDateFormat = format;
        return this;
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // A null or empty map from Volley is swapped for a new ArrayMap so the puts below have a
        // map they can write to.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new ArrayMap<>();
        }


        // The bearer token is added only when the request needs login and OAuth data is stored.
        if (hasToBeLoggedIn() && NetworkData.getOAuthData() != null) {
            headers.put("Authorization", "Bearer " + NetworkData.getOAuthData().getToken());
        }

        // With the default "v1" this sends "application/vnd.gallabex.v1+json"; a subclass
        // returning null sends no Accept header.
        if (getApiVersion() != null) {
            headers.put("Accept", String.format("application/vnd.gallabex.%s+json", getApiVersion()));
        }

        return headers;
    }

    protected String getApiVersion() {
        return "v1";
    }

    public JsonRequest<T> withTag(Object tag) {
        this.setTag(tag);
        return this;
    }

    public void showLoading() {
        if (mLoadingListener != null) {
            mLoadingListener.showLoading(mShowLoadingForced, getLoadingMessageResource());
            mShowLoadingCount++;
        }
    }

    public void hideLoading() {
        // The count check stops repeated hides (for example cancel after delivery) from calling
        // the listener more often than showLoading did.
        if (mLoadingListener != null && mShowLoadingCount > 0) {
            mShowLoadingCount--;
            mLoadingListener.hideLoading(mShowLoadingForced, getLoadingMessageResource());
        }
    }

    @Override
    protected VolleyError parseNetworkError(final VolleyError volleyError) {
        // Any error with an HTTP response becomes a ServerError, so deliverError passes listeners
        // a ServerError for server failures and null for failures with no response.
        if (volleyError != null && volleyError.networkResponse != null) {
            return new ServerError(volleyError.networkResponse);
        }

        return volleyError;
    }

    protected void deliverError(VolleyError error, @Nullable ErrorListener errorListener) {
        // The listener is told only when handleNetworkError returns true, which it does not when a
        // 401 starts a token refresh; loading is hidden in both cases.
        if (handleNetworkError(error) && errorListener != null) {
            if (error instanceof ServerError) {
                errorListener.onErrorResponse((ServerError) error);
            } else {
                errorListener.onErrorResponse(null);
            }
        }
        hideLoading();
    }


    @Override
    public void deliverError(VolleyError error) {
        deliverError(error, mListener);
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
        hideLoading();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        return parseResponse(response);
    }

    protected Response<T> parseResponse(NetworkResponse response) {
        Response<T> parsedResponse;
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            T data = null;
            // Bodies of zero or one character give a successful response with null data instead of
            // a parse error.
            if (json != null && json.length() > 1) {
                data = getData(json);
            }

            parsedResponse = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            parsedResponse = Response.error(new ParseError(e));
        }
        return parsedResponse;
    }

    protected T getData(String json) {
        T result = null;
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Without an explicit format the date pattern is "HH:mm", so dates in any other shape fail
        // to parse and give a null result.
        if (mDeserializer != null) {
            gsonBuilder.registerTypeAdapter(mDeserializerClass, mDeserializer);
        }

        Gson gson;
        if (mDateFormat == null) {
            gson = gsonBuilder.setDateFormat("HH:mm").create();
        } else {
            gson = gsonBuilder.setDateFormat(mDateFormat).create();
        }

        // Any Gson failure, including running out of memory, gives null, which parseResponse still
        // reports as a success.
        try {
            result = gson.fromJson(json, mType);
        } catch (OutOfMemoryError oom) {
        } catch (Exception ignored) {
        }

        return result;
    }

    protected boolean retryTokenCall() {
        boolean showError = true;

        // A refresh starts only with a stored, non-empty refresh token and if this request has not
        // refreshed before; RefreshTokenRequest is given this request.
        if (NetworkData.getOAuthData() != null && !TextUtils.isEmpty(NetworkData.getOAuthData().getRefreshToken()) && mCanRetryOnAuthFail) {
            showError = false; //The token is refreshed and the call retried, so no error is shown

            mCanRetryOnAuthFail = false;

            RefreshTokenRequest.refreshToken(this);
        } else {
            // Without a usable refresh token the stored OAuth data is cleared, so later requests
            // go out without an Authorization header.
            NetworkData.setCustomerOauth(null);
        }
        return showError;
    }

    protected boolean handleNetworkError(VolleyError volleyError) {
        boolean showError = true;
        if (CustomApplication.getContext() != null && volleyError != null) {
            // No response means the request never reached the server, so a connectivity toast is
            // shown; the status checks below apply only when a response exists.
            if (volleyError.networkResponse == null) {
                Utils.showShortToast(R.string.no_internet_connection);
            } else if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                Utils.showShortToast(R.string.timeout_request_message);
            } else if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR
                    || volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_GATEWAY) {
                Utils.showShortToast(R.string.unknown_error_occurred);
            }
            //Unauthorized: try to refresh the token and retry the call
            else if (volleyError.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                showError = retryTokenCall();

                if (showError) {
                    Utils.showShortToast(R.string.unknown_error_occurred);
                }
            } else {
                String errorString = null;
                if (volleyError instanceof ServerError) {
                    errorString = ((ServerError) volleyError).getErrorListString();
                    // When a subclass shows server errors itself and the server sent an error
                    // list, no toast is shown and true is returned so the listener gets the
                    // ServerError.
                    if (!showServerErrorAsToast() && !TextUtils.isEmpty(errorString)) {
                        return true;
                    }
                }

                if (TextUtils.isEmpty(errorString)) {
                    Utils.showShortToast(R.string.unknown_error_occurred);
                } else {
                    Utils.showShortToast(errorString);
                }
            }
        }

        return showError;
    }

    @Override
    public JsonRequest<T> clone() {
        // The new request starts with a loading count of zero and gets this request's retry policy
        // and flags through setAllParams.
        return setAllParams(copy());
    }

    protected JsonRequest<T> setAllParams(JsonRequest<T> newRequest) {
        newRequest.setRetryPolicy(getRetryPolicy());
        newRequest.mTokenRetryCount = mTokenRetryCount;
        newRequest.mDateFormat = mDateFormat;
        newRequest.mShowLoadingForced = mShowLoadingForced;
        newRequest.mCanRetryOnAuthFail = mCanRetryOnAuthFail;
        newRequest.mPriority = mPriority;

        return newRequest;
    }

    public JsonDeserializer<?> getDeserializer() {
        return mDeserializer;
    }

    public void setDeserializer(JsonDeserializer<?> deserializer, Class<?> deserializerClass) {
        this.mDeserializer = deserializer;
        this.mDeserializerClass = deserializerClass;
    }

    protected JsonRequest<T> copy() {
        // getUrl() may already include the added client parameters; addParam's name check keeps
        // them from being added again.
        return new JsonRequest<>(getMethod(), getUrl(), mRequestBody, mListener, mLoadingListener, mType);
    }

    @Override
    public void cancel() {
        super.cancel();
        // Cancelling also hides the loading this request showed, since no response or error will
        // be delivered for it.
        hideLoading();
    }

    /**
     * Decides both the Authorization header and whether client credentials go in a GET URL.
     */
    protected boolean hasToBeLoggedIn() {
        return true;
    }

    protected int getLoadingMessageResource() {
        return -1;
    }

    protected boolean showServerErrorAsToast() {
        return true;
    }
}
