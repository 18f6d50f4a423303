/*
 * Deletes a saved card by id with a DELETE to that card's details URL, sending no body and
 * expecting no parsed result.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.network.JsonRequest;

public class DeleteCardRequest extends JsonRequest<Void> {

    public DeleteCardRequest(int cardId,
                             VolleyListener<Void> responseListener,
                             LoadingListener loadingListener)
    {
       // The card details URL builder is reused here; only the HTTP method makes this a delete.
       super(Request.Method.DELETE, NetworkConstants.getDetailsCardUrl(cardId), null, responseListener,
                loadingListener, new TypeToken<Void>() {}.getType());
    }
}
