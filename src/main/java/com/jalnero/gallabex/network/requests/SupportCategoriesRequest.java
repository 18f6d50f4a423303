/*
 * Fetches the support problem categories with a GET that works without a login; the type token
 * carries the full generic type ArrayList<SupportProblemCategory>, so Gson can build the list's
 * elements.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.models.SupportProblemCategory;

import java.util.ArrayList;

public class SupportCategoriesRequest extends JsonRequest<ArrayList<SupportProblemCategory>>{
	public SupportCategoriesRequest(VolleyListener<ArrayList<SupportProblemCategory>> listener, LoadingListener loadingListener) {
		super(Request.Method.GET, "https://www.citylot.example/api/support/new", null, listener,
				loadingListener, new TypeToken<ArrayList<SupportProblemCategory>>() {}.getType());
	}

	@Override
	protected boolean hasToBeLoggedIn() {
		return false;
	}
}
