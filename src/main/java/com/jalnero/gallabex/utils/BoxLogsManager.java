package com.jalnero.gallabex.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.GregorianCalendar;

import ro.gallabex.accessbox.sdk.models.BoxLog;
import ro.gallabex.accessbox.sdk.models.BoxLogRoot;
import ro.gallabex.accessbox.sdk.models.BoxLogsRoot;
import ro.gallabex.accessbox.sdk.models.Point;
import ro.gallabex.accessbox.sdk.models.SmartKey;
import ro.gallabex.accessbox.sdk.utils.GpsLocationTracker;

/**
 * Manager responsible with BoxLogs actions.
 */
public class BoxLogsManager implements LocationListener {

    //<editor-fold desc="Fields">
    private BoxLogsRoot boxLogsRoot;

    private GpsLocationTracker mGpsLocationTracker;
    //</editor-fold>

    public BoxLogsManager(GpsLocationTracker gpsLocationTracker) {
        // The tracker supplies the location stamped on each added log.
        mGpsLocationTracker = gpsLocationTracker;
        // Logs kept from an earlier persist are reloaded, so new logs are appended after them.
        boxLogsRoot = fetchOrCreateBoxLogsRoot();
    }

    public void clear() {
        // Removes only the stored copy; the in-memory root keeps its logs until this manager is
        // rebuilt.
        SharedPreferencesHelper.putGson("boxLogsArray", null);
    }

    /**
     * Marks all the logs as offline and puts them in shared preferences.
     */
    public void persist() {
        // Every held log, including ones added online in this session, is stored flagged as
        // offline.
        setAllOffline();
        SharedPreferencesHelper.putGson("boxLogsArray", boxLogsRoot);
    }

    /**
     * Stamps the log with the current location and creation time, then keeps it in memory only;
     * persist stores it.
     */
    public void addBoxLog(BoxLog boxLog) {
        Point boxLogPoint = new Point();
        Location location = mGpsLocationTracker.getCurrentLocation();
        // With no known location the log gets no point attributes at all rather than an empty
        // point.
        if (location != null) {
            boxLogPoint.setLatitude(location.getLatitude());
            boxLogPoint.setLongitude(location.getLongitude());
            boxLog.setPointAttributes(boxLogPoint);
        }
        boxLog.setCreatedAt(new GregorianCalendar().getTime());

        // Adding the current log to memory.
        BoxLogRoot boxLogRoot = new BoxLogRoot();
        boxLogRoot.setBoxLog(boxLog);
        boxLogsRoot.addBoxLogRoot(boxLogRoot);
    }

    public BoxLogsRoot getBoxLogsRoot() {

        return boxLogsRoot;
    }

    /* Factories */

    public static BoxLog buildBoxLog(SmartKey smartKey, String type) {
        // New logs start online; persist marks them offline when they are stored.
        BoxLog boxLog = new BoxLog();
        boxLog.setOffline(false);
        boxLog.setSecuredParkingId(smartKey.getSecuredParkingId());
        boxLog.setType(type);
        boxLog.setSmartKeyId(smartKey.getId());
        boxLog.setEquipmentId(smartKey.getCurrentEquipmentId());

        return boxLog;
    }

    /**
     * Private utility that either retrieves the list of BoxLogs from SharedPreferences or creates a new one
     * @return the BoxLogsRoot that is retrieved or created
     */
    private BoxLogsRoot fetchOrCreateBoxLogsRoot() {
        // Absent or unreadable stored data gives null here, which falls back to an empty root.
        BoxLogsRoot boxLogsRoot = SharedPreferencesHelper.getGson("boxLogsArray", BoxLogsRoot.class);
        if (boxLogsRoot == null) {
            boxLogsRoot = new BoxLogsRoot();
        }

        return boxLogsRoot;
    }

    /**
     * Utility method that marks all BoxLogs held in memory as offline.
     */
    private void setAllOffline() {
        for (BoxLogRoot boxLogRoot : boxLogsRoot.getBoxLogs()) {
            boxLogRoot.getBoxLog().setOffline(true);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // this method is not needed
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // this method is not needed
    }

    @Override
    public void onProviderEnabled(String provider) {
        // this method is not needed
    }

    @Override
    public void onProviderDisabled(String provider) {
        // this method is not needed
    }
}
