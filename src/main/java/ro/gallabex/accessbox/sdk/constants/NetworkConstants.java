/*
 * Builds every server endpoint URL from a host and access token that the app stores in static
 * fields before use. Each URL getter goes through getBaseUrl, which calls getApiHostUrl and
 * appends "api/", so any URL request made before apiHostUrl is set throws
 * UndefinedConfigException. getAccessToken applies the same null check to accessToken. Path ids
 * are formatted with String.valueOf, and query values such as time, time zone, response and MAC
 * address are inserted exactly as passed.
 */
package ro.gallabex.accessbox.sdk.constants;

import ro.gallabex.accessbox.sdk.UndefinedConfigException;

public class NetworkConstants {

    /**
     * Set by the app before any URL is built. It should end with "/", because getBaseUrl appends
     * "api/" directly: a host value "h/" gives "h/api/".
     */
    public static String apiHostUrl;

    /**
     * Throws UndefinedConfigException rather than returning null, so a missing host fails at the
     * first URL request instead of producing a broken URL.
     */
    @SuppressWarnings("unused")
    public static synchronized String getApiHostUrl() {
        if (apiHostUrl == null) {
            throw new UndefinedConfigException("You need to set the NetworkConstants.apiHostUrl variable.");
        }
        return apiHostUrl;
    }

    /**
     * Set by the app; getAccessToken throws UndefinedConfigException while this is still null.
     */
    public static String accessToken;

    @SuppressWarnings("unused")
    public static synchronized String getAccessToken() {
        if (accessToken == null) {
            throw new UndefinedConfigException("You need to set the NetworkConstants.accessToken variable.");
        }
        return accessToken;
    }

    /**
     * Adds the query is_active=true to the smart keys path, so this URL only asks for active keys.
     */
    public static String getSmartKeysUrl() {
        return getBaseUrl() + SMART_KEYS + "?is_active=true";
    }

    public static String getOwnedParkingsUrl() {
        return getBaseUrl() + OWNED_PARKINGS;
    }

    public static String getInvitationsUrl() {
        return getBaseUrl() + "car_driver/invitations";
    }

    /**
     * Shared prefix for every endpoint, so the null-host check in getApiHostUrl guards all URL
     * getters.
     */
    private static String getBaseUrl() {
        return getApiHostUrl() + "api/";
    }

    // Constants for the URLs

    public static final String SMART_KEYS = "car_driver/smart_keys";
    public static final String OWNED_PARKINGS = "car_driver/secured_parkings";

    // Methods for the URLs

    public static String getBatteryCommandUrl(int securedParkingId) {
        // The id fills the %1$s slot; id 7 gives
        // "<host>api/car_driver/secured_parkings/7/battery_command".
        return getBaseUrl() + String.format("car_driver/secured_parkings/%1$s/battery_command", String.valueOf(securedParkingId));
    }

    public static String getTimeCommandUrl(int securedParkingId) {
        return getBaseUrl() + String.format("car_driver/secured_parkings/%1$s/time_command", String.valueOf(securedParkingId));
    }

    public static String getSetTimeCommandUrl(int securedParkingId, String time, String timeZone) {
        // Fills three positional slots in order: parking id, then time, then timeZone as
        // time_zone_name, each inserted as passed.
        return getBaseUrl() + String.format("car_driver/secured_parkings/%1$s/set_time_command?time=%2$s&time_zone_name=%3$s", String.valueOf(securedParkingId), time, timeZone);
    }

    public static String getBatteryResponseUrl(int securedParkingId, String response) {
        // The response string becomes the value of the response query parameter as passed.
        return getBaseUrl() + String.format("car_driver/secured_parkings/%1$s/battery_response?response=%2$s", String.valueOf(securedParkingId), response);
    }

    public static String getTimeResponseUrl(int securedParkingId, String response) {
        return getBaseUrl() + String.format("car_driver/secured_parkings/%1$s/time_response?response=%2$s", String.valueOf(securedParkingId), response);
    }

    public static String getSetTimeResponseUrl(int securedParkingId, String response) {
        return getBaseUrl() + String.format("car_driver/secured_parkings/%1$s/set_time_response?response=%2$s", String.valueOf(securedParkingId), response);
    }

    public static String getBoxLogsUrl() {
        return getBaseUrl() + "box_logs";
    }

    public static String getAccessCommandUrl(int smartKeyId) {
        return getBaseUrl() + String.format("car_driver/smart_keys/%1$s/access_command", String.valueOf(smartKeyId));
    }

    /**
     * The MAC address becomes the value of the mac_address query on ble_detail. This path has no
     * car_driver prefix, unlike the parking and key endpoints.
     */
    public static String getModuleInfoUrl(String macAddress) {
        return getBaseUrl() + String.format("ble_detail?mac_address=%1$s", macAddress);
    }

    public static String getSetFKeyCommandUrl(int securedParkingId) {
        return getBaseUrl() + String.format("car_driver/secured_parkings/%1$s/set_f_key_command", String.valueOf(securedParkingId));
    }

    public static String getSetFKeyResponseUrl(int securedParkingId, String response) {
        return getBaseUrl() + String.format("car_driver/secured_parkings/%1$s/set_f_key_response?response=%2$s", String.valueOf(securedParkingId), response);
    }

    public static String getSetModuleInfoCommandUrl(int securedParkingId) {
        return getBaseUrl() + String.format("car_driver/secured_parkings/%1$s/set_module_info_command", String.valueOf(securedParkingId));
    }

    /**
     * Unlike the other response URLs, this one takes no response argument and adds no query.
     */
    public static String getSetModuleInfoResponseUrl(int securedParkingId) {
        return getBaseUrl() + String.format("car_driver/secured_parkings/%1$s/set_module_info_response", String.valueOf(securedParkingId));
    }
}
