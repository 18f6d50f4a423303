/*
 * Loads the account details with a GET to a fixed endpoint, reading date-only values. The
 * resulting AccountModel is stored in NetworkData before the listener receives it.
 */
package com.jalnero.gallabex.network.requests;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.NetworkData;
import com.jalnero.gallabex.network.models.AccountModel;

public class GetUserDataRequest extends JsonRequest<AccountModel> {

    public GetUserDataRequest(VolleyListener<AccountModel> responseListener,
                              LoadingListener loadingListener)
   {
       super(Request.Method.GET, "https://www.carpark-service.example/api/car_driver/edit", null, responseListener,
                loadingListener, new TypeToken<AccountModel>() {}.getType());

        withDateFormat("yyyy-MM-dd");
    }

    @Override
    protected void deliverResponse(AccountModel response) {
        // Storing first means the listener already finds the new account in NetworkData.
        NetworkData.setAccountModel(response);
        super.deliverResponse(response);
    }

}
