/*
 * Volley request for the SDK's JSON API. The body string goes out as UTF-8 with a bearer
 * Authorization header. On Volley's network thread, the reply is decoded using the response's
 * charset and parsed by the shared Gson into the class the caller names. The parsed object then
 * goes to the listener, or a ParseError goes to the error listener.
 */
package ro.gallabex.accessbox.sdk.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import ro.gallabex.accessbox.sdk.constants.NetworkConstants;
import ro.gallabex.accessbox.sdk.utils.SharedGsonParser;

/**
 * Volley request that sends the given JSON body with the SDK's bearer token and parses the reply
 * into clazz with the SDK's Gson.
 */
public class GsonRequest<T> extends Request<T> {

    private final String mJsonBody;
    private final Class<T> mClazz;
    private final Response.Listener<T> mListener;

    public GsonRequest(int method, String url, String jsonBody, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mJsonBody = jsonBody;
        mClazz = clazz;
        mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The token is read on every call, so a token set after the request was built is still
        // sent.
        headers.put("Authorization", "Bearer " + NetworkConstants.getAccessToken());
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body sends no body, as for a GET. UTF-8 is a charset every Java runtime must
            // support, so the catch only guards the checked exception.
            return mJsonBody == null ? null : mJsonBody.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and falls back to UTF-8; malformed
            // JSON becomes a ParseError rather than an exception thrown out of Volley.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(SharedGsonParser.getInstance().fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
