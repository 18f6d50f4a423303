/*
 * Wraps a list of DeviceKey entries; the getter returns the field itself, so callers edit the held
 * list in place.
 */
package com.jalnero.gallabex.models;

import java.util.ArrayList;

public class DeviceKeys {
    private ArrayList<DeviceKey> deviceKeys = new ArrayList<>();

    public ArrayList<DeviceKey> getDeviceKeys() {
        return deviceKeys;
    }

    public void setDeviceKeys(ArrayList<DeviceKey> deviceKeys) {
        this.deviceKeys = deviceKeys;
    }

}
