/*
 * Logs a user in and, on success, stores the session. The token is stamped with a local request
 * time and saved with the account in NetworkData. Any last payment in the reply is rebuilt into a
 * PaymentModel and saved to shared preferences. A reply missing the token or the account becomes
 * an error. The second constructor lets FBLoginRequest reuse this handling with its own URL and
 * body.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.NetworkData;
import com.jalnero.gallabex.network.models.LoginResponse;
import com.jalnero.gallabex.network.models.payment.PaymentModel;
import com.jalnero.gallabex.network.models.payment.PscsCreateResponse;
import com.jalnero.gallabex.utils.SharedPreferencesHelper;
import com.jalnero.gallabex.utils.Utils;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends JsonRequest<LoginResponse> {

    public LoginRequest(String username,
                        String password,
                        VolleyListener<LoginResponse> responseListener,
                        LoadingListener loadingListener) {
        // Posts username, password and grant_type "password" as JSON to the token endpoint.
        this(Method.POST, "https://www.carpark-service.example/api/car_driver/token",
                getParams(username, password).toString(),
                responseListener, loadingListener,
                new TypeToken<LoginResponse>() {}.getType());
    }

    /**
     * Both constructors end here, so every login variant gets the second-precision date pattern.
     */
    public LoginRequest(int method,
                           String url,
                           String requestBody,
                           VolleyListener<LoginResponse> responseListener,
                           LoadingListener loadingListener,
                           Type type)
   {
       super(method, url, requestBody, responseListener, loadingListener, type);

        withDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    private static JSONObject getParams(String username, String password) {
        final JSONObject object = new JSONObject();
        try {
            object.put("username", username);
            object.put("password", password);
            object.put("grant_type", "password");
        } catch (JSONException ignored) { }
        return object;
    }

    @Override
    protected void deliverResponse(LoginResponse response) {
        // The response, tokenInfo and account must all be present. Otherwise deliverError(null)
        // reports a failure and nothing is stored.
        if (response != null && response.tokenInfo != null && response.account != null) {
            // Stamped with the device time at which the reply arrived.
            response.tokenInfo.setRequestTime(System.currentTimeMillis());
            NetworkData.setCustomerOauth(response.tokenInfo);
            NetworkData.setAccountModel(response.account);
            if(response.lastPaymentInfo != null) {
                PaymentModel paymentModel = new PaymentModel();
                // Only the fields the login reply carries are filled in; the remaining arguments
                // are null or false.
                final PscsCreateResponse pscsCreateResponse = new PscsCreateResponse(
                        response.lastPaymentInfo.id,
                        response.lastPaymentInfo.durationMinutes,
                        response.lastPaymentInfo.startTime,
                        response.lastPaymentInfo.endTime,
                        response.lastPaymentInfo.payAmount,
                        null,
                        false,
                        null,
                        null);
                final long currentTimestamp = System.currentTimeMillis();
                // The server time is taken as endTime minus durationUntilEndSeconds. For example,
                // an endTime of 12:30:00 with 600 seconds left gives 12:20:00, which
                // Utils.getServerTimeOffset compares with the device time. endTime must be
                // non-null here.
                pscsCreateResponse.setServerTimeOffset(
                        Utils.getServerTimeOffset(currentTimestamp,
                                response.lastPaymentInfo.endTime.getTime()-
                                        response.lastPaymentInfo.durationUntilEndSeconds*1000));
                paymentModel.setCar(response.lastPaymentInfo.car);
                paymentModel.setCurrentZone(response.lastPaymentInfo.zone);
                paymentModel.setEndTime(pscsCreateResponse);
                // Saved before super.deliverResponse, so the listener can already read the
                // restored payment.
                SharedPreferencesHelper.savePaymentModel(paymentModel);
            }
            super.deliverResponse(response);
        } else {
            deliverError(null);
        }
    }

    @Override
    protected boolean hasToBeLoggedIn() {
        return false;
    }

    @Override
    protected boolean handleNetworkError(final VolleyError error) {
        // Returns true for every error, whereas FindMyCarRequest returns true only for a 404.
        return true;
    }

    @Override
    public void deliverError(VolleyError error) {
        // Passes the inherited mListener to the two-argument deliverError. The deliverError(null)
        // call above also takes this path.
        deliverError(error, mListener);
    }


}
