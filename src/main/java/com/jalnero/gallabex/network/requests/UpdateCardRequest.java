/*
 * Updates a stored card's description and default flag with a PUT to the card's own URL, built
 * from its id; the reply is parsed into the updated Card.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.constants.NetworkConstants;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.models.Card;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCardRequest extends JsonRequest<Card>{


    public UpdateCardRequest(Card card, VolleyListener<Card> listener, LoadingListener loadingListener) {
        super(Request.Method.PUT, NetworkConstants.getDetailsCardUrl(card.getId()), getParams(card.getDescription(), card.isDefault()), listener, loadingListener,
                new TypeToken<Card>() {
                }.getType());
    }


    /**
     * Wraps only these two fields as {"card": {"description": ..., "is_default": ...}}; a null
     * description drops that key, because JSONObject.put removes it on null.
     */
    private static String getParams(String description, boolean isDefault) {
        JSONObject jsonObject = new JSONObject();
        JSONObject cardJson = new JSONObject();


        try {
                cardJson.put("description", description);
                cardJson.put("is_default", isDefault);
            jsonObject.put("card", cardJson);
        } catch (JSONException e) {

        }

        return jsonObject.toString();
    }
}
