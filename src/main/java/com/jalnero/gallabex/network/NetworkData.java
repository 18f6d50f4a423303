/*
 * Keeps the signed-in user's OAuth data and account in static fields, mirrored into shared
 * preferences as Gson JSON so they survive restarts. Each getter fills its cache from preferences
 * on first use, and each setter writes both places, so passing null clears the login.
 */
package com.jalnero.gallabex.network;

import android.text.TextUtils;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.jalnero.gallabex.network.models.AccountModel;
import com.jalnero.gallabex.network.models.OAuthData;
import com.jalnero.gallabex.utils.SharedPreferencesHelper;

public class NetworkData {
    private static OAuthData sOAuthData;
    private static AccountModel sAccountModel;

    private static String CUSTOMER_AUTH_DATA = "authData";
    private static String CUSTOMER_DATA = "userData";

    public static void setCustomerOauth(OAuthData oauthData) {
        sOAuthData = oauthData;
        String dataAsString = null;
        if (oauthData != null) {
            Gson gson = new Gson();
            dataAsString = gson.toJson(oauthData);
        }

        // A null value is written when clearing, so getOAuthData finds an empty entry and returns
        // null.
        SharedPreferencesHelper.setStringValue(CUSTOMER_AUTH_DATA, dataAsString);
    }

    public static OAuthData getOAuthData() {
        // Only an empty cache reads preferences, so after setCustomerOauth the in-memory value is
        // used even if preferences change elsewhere.
        if (sOAuthData == null) {
            String dataAsString = SharedPreferencesHelper.getStringForKey(CUSTOMER_AUTH_DATA);
            if (!TextUtils.isEmpty(dataAsString)) {
                Gson gson = new Gson();
                sOAuthData = gson.fromJson(dataAsString, OAuthData.class);
            }
        }
        return sOAuthData;
    }



    public static void setAccountModel(AccountModel accountModel) {
        sAccountModel = accountModel;
        String dataAsString = null;
        if (accountModel != null) {
            Gson gson = new Gson();
            dataAsString = gson.toJson(accountModel);
        }

        SharedPreferencesHelper.setStringValue(CUSTOMER_DATA, dataAsString);
    }

    public static AccountModel getCurrentUser() {
        if (sAccountModel == null) {
            String dataAsString = SharedPreferencesHelper.getStringForKey(CUSTOMER_DATA);
            if (!TextUtils.isEmpty(dataAsString)) {
                Gson gson = new Gson();
                sAccountModel = gson.fromJson(dataAsString, AccountModel.class);
            }
        }
        return sAccountModel;
    }

    /**
     * Clears both cached values and their stored copies, signs out of the Facebook login manager,
     * then wipes all shared preferences.
     */
    public static void logout() {
        setCustomerOauth(null);
        setAccountModel(null);
        LoginManager.getInstance().logOut();
        SharedPreferencesHelper.clear();
    }
}
