/*
 * Saves edited account data with a PUT and merges the server's answer into the locally stored
 * account. Gson serializes the AccountModel with yyyy-MM-dd dates, and the result is wrapped under
 * api_car_driver_fo_user. The reply is unwrapped from the same key when present, parsed, copied
 * into the current user (or a new AccountModel) and stored through NetworkData before the base
 * delivery runs.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.NetworkData;
import com.jalnero.gallabex.network.models.AccountModel;
import com.jalnero.gallabex.network.models.UpdateAccountResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserDataRequest extends JsonRequest<UpdateAccountResponse> {

	public UpdateUserDataRequest(AccountModel user, VolleyListener<UpdateAccountResponse> listener,
			LoadingListener loadingListener) {
		super(Request.Method.PUT, "https://www.citylot.example/api/car_driver", getParams(user), listener, loadingListener,
				new TypeToken<UpdateAccountResponse>() {
				}.getType());

		withDateFormat("yyyy-MM-dd");
	}

	private static String getParams(AccountModel user) {

		JSONObject jsonObject = new JSONObject();
		try {
			final GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.setDateFormat("yyyy-MM-dd");
			Gson gson = gsonBuilder.create();
			JSONObject params = new JSONObject(gson.toJson(user));
			jsonObject.put("api_car_driver_fo_user", params);
		} catch (JSONException ignored) {
		}
		return jsonObject.toString();
	}

	@Override
	protected boolean showServerErrorAsToast() {
		return false;
	}

	/**
	 * If the reply is not an object holding that key, the JSONException falls back to parsing the
	 * raw text as it is, so both wrapped and bare replies are accepted.
	 */
	@Override
	protected UpdateAccountResponse getData(String rawData) {
		UpdateAccountResponse data;
		try {
			data = super.getData(new JSONObject(rawData).getJSONObject("api_car_driver_fo_user").toString());

		} catch (JSONException e) {
			data = super.getData(rawData);
		}
		return data;
	}


	@Override
	protected void deliverResponse(UpdateAccountResponse response) {
		// A null reply leaves stored data untouched but is still passed on to the base delivery.
		if (response != null) {
			AccountModel userData = NetworkData.getCurrentUser();
			if (userData == null) {
				userData = new AccountModel();
			}
			userData.set(response);
			NetworkData.setAccountModel(userData);
		}
		super.deliverResponse(response);
	}
}
