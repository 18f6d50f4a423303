/*
 * Registers a new user with a POST that needs no login; the user's fields are nested as JSON under
 * one wrapper key, the empty reply is typed as Void, and server errors are not shown as a toast.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.models.RegisterUser;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends JsonRequest<Void> {
	/**
	 * UpdateUserDataRequest uses the same wrapper key for the account fields.
	 */
	private static final String USER_PARAMS_KEY = "api_car_driver_fo_user";

	private static final String PARAMETER_EMAIL = "email";
	private static final String PARAMETER_PASSWORD = "password";
	private static final String PARAMETER_PASSWORD_CONFIRMATION = "password_confirmation";
	private static final String PARAMETER_FIRST_NAME = "first_name";
	private static final String PARAMETER_LAST_NAME = "last_name";
	private static final String PARAMETER_PHONE = "phone";


	public RegisterRequest(RegisterUser user, VolleyListener<Void> listener, LoadingListener loadingListener) {
		super(Request.Method.POST, "https://www.citylot.example/api/car_driver", getParams(user).toString(), listener,
				loadingListener, new TypeToken<Void>() {
		}.getType());

	}

	@Override
	protected boolean hasToBeLoggedIn() {
		return false;
	}

	/**
	 * Builds {"api_car_driver_fo_user": {first_name, last_name, password, password_confirmation,
	 * email, phone}}, with the confirmation copied as given; a null field is left out, because
	 * JSONObject.put with null removes the key.
	 */
	private static JSONObject getParams(RegisterUser user){
		JSONObject jsonObject = new JSONObject();
		JSONObject parameters = new JSONObject();
		try {
			jsonObject.put(PARAMETER_FIRST_NAME, user.firstName);
			jsonObject.put(PARAMETER_LAST_NAME, user.lastName);
			jsonObject.put(PARAMETER_PASSWORD,user.password);
			jsonObject.put(PARAMETER_PASSWORD_CONFIRMATION, user.confirmPassword);
			jsonObject.put(PARAMETER_EMAIL, user.email);
			jsonObject.put(PARAMETER_PHONE, user.phone);
			parameters.put(USER_PARAMS_KEY, jsonObject);
		} catch (JSONException e) {
		}
		return parameters;
	}
	@Override
	protected boolean showServerErrorAsToast() {
		return false;
	}
}
