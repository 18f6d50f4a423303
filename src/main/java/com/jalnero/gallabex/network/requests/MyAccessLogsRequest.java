/*
 * Fetches one page of the user's access logs with a GET and no body, reading the reply as a
 * MyAccessLogsRoot.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.models.MyAccessLogsRoot;

public class MyAccessLogsRequest extends JsonRequest<MyAccessLogsRoot> {

    public MyAccessLogsRequest(int page,
                               VolleyListener<MyAccessLogsRoot> responseListener,
                               LoadingListener loadingListener) {

        // The page number goes straight into the URL builder, with no range check here.
        super(Request.Method.GET, NetworkConstants.getMyAccessLogsUrl(page),
                null, responseListener, loadingListener,
                new TypeToken<MyAccessLogsRoot>() {}.getType());
    }

}
