/*
 * Coordinates token refresh for requests waiting on a new token. refreshToken adds the request to
 * a static waiting list and queues one refresh POST only when sInstance is null; later callers
 * just join the list. A complete reply stores the token and account and re-queues a clone of every
 * waiting request, while a failure passes the error to each of them. Both paths empty the list and
 * clear sInstance.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.NetworkData;
import com.jalnero.gallabex.network.SharedRequestQueue;
import com.jalnero.gallabex.network.models.LoginResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshTokenRequest extends JsonRequest<LoginResponse> {

	private static RefreshTokenRequest sInstance;

	private static final ArrayList<JsonRequest<?>> sWaitingRequests = new ArrayList<JsonRequest<?>>();

	public static void refreshToken(JsonRequest<?> request) {
		synchronized (sWaitingRequests) {
			sWaitingRequests.add(request);

		}
		if (sInstance == null) {
			sInstance = (RefreshTokenRequest) new RefreshTokenRequest().withDateFormat("yyyy-MM-dd HH:mm:ss");
			SharedRequestQueue.getRequestQueue().add(sInstance);
		}

	}

	/**
	 * Reads the stored refresh token when the request is built; with no OAuth data the value is
	 * null, and JSONObject.put with null removes the key, so only grant_type is sent.
	 */
	private static JSONObject getRefreshParams() {
		String refreshToken = null;
		if (NetworkData.getOAuthData() != null) {
			refreshToken = NetworkData.getOAuthData().getRefreshToken();
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("refresh_token", refreshToken);
			jsonObject.put("grant_type","refresh_token");
		} catch (JSONException e) {
		}
		return jsonObject;
	}

	private RefreshTokenRequest() {
		super(Request.Method.POST, "https://www.citylot.example/api/car_driver/token", getRefreshParams().toString(), null, null,
				new TypeToken<LoginResponse>() {
				}.getType());
	}

	@Override
	protected void deliverResponse(LoginResponse responseModel) {
		// A reply missing the token or the account counts as a failure: deliverError(null) fails
		// every waiting request without logging out.
		if (responseModel != null && responseModel.tokenInfo != null && responseModel.account != null) {
			responseModel.tokenInfo.setRequestTime(System.currentTimeMillis());
			NetworkData.setCustomerOauth(responseModel.tokenInfo);
			NetworkData.setAccountModel(responseModel.account);
			notifyListeners();
		} else {
			deliverError(null);
		}
	}

	@Override
	protected boolean hasToBeLoggedIn() {
		return false;
	}

	private void notifyListeners() {
		synchronized (sWaitingRequests) {
			for (JsonRequest<?> request : sWaitingRequests) {
				SharedRequestQueue.getRequestQueue().add(request.clone());
			}
			sWaitingRequests.clear();
		}
		sInstance = null;
	}

	@Override
	public void deliverError(VolleyError error) {
		deliverError(error, false);
	}

	private void deliverError(VolleyError error, boolean isGetTokenRequestTried) {
		// A 401 on the refresh call logs the user out; the public override always passes false, so
		// any 401 reply to the refresh reaches this logout.
		if (error != null && error.networkResponse != null
				&& HttpURLConnection.HTTP_UNAUTHORIZED == error.networkResponse.statusCode && !isGetTokenRequestTried) {
			NetworkData.logout();

		}
		ArrayList<JsonRequest<?>> waitingRequests = (ArrayList<JsonRequest<?>>) sWaitingRequests.clone();
		sWaitingRequests.clear();
		sInstance = null;
		for (JsonRequest<?> request : waitingRequests) {
			request.deliverError(error);
		}
	}


}
