/*
 * Posts a support ticket without needing a login: the ticket's own JSON is wrapped under a
 * support_entry key and sent as the body, and the empty reply is typed as Void.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.models.SupportTicket;
import com.jalnero.gallabex.network.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PostSupportProblemRequest extends JsonRequest<Void>{
	public PostSupportProblemRequest(SupportTicket problem, VolleyListener<Void> listener, LoadingListener loadingListener) {
		super(Request.Method.POST, "https://www.citylot.example/api/support", getParams(problem), listener,
				loadingListener, new TypeToken<Void>() {}.getType());
	}

	@Override
	protected boolean hasToBeLoggedIn() {
		return false;
	}

	/**
	 * If put throws, the exception is swallowed and the body goes out as an empty object.
	 */
	private static String getParams(SupportTicket problem){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("support_entry", problem.toJson());
		} catch (JSONException e) {
		}
        return jsonObject.toString();
	}
}
