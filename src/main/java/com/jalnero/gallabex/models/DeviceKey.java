/*
 * Holds one Bluetooth access key: the device it lives on, a display name, the key's numeric id,
 * the command string used to open it and a count of openings. Instances come either from the
 * no-argument constructor plus setters, or from fromSmartKey, which copies an SDK SmartKey through
 * the four-argument constructor.
 */
package com.jalnero.gallabex.models;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.io.Serializable;

import ro.gallabex.accessbox.sdk.models.SmartKey;

public class DeviceKey implements Serializable {
    private BluetoothDevice bluetoothDevice;
    private String name;
    private String deviceName;
    private String accessCommand;
    /**
     * Starts at zero and changes only through setOpenedCounter, because nothing in this class
     * increments it.
     */
    private int openedCounter = 0;
    private int smartKeyId;

    public DeviceKey() {

    }

    public DeviceKey(BluetoothDevice bluetoothDevice, int smartKeyId, String name, String accessCommand) {
        this.bluetoothDevice = bluetoothDevice;
        this.smartKeyId = smartKeyId;
        this.name = name;
        // The device name is copied once here, so the device must be non-null, and a later
        // setBluetoothDevice leaves deviceName unchanged.
        deviceName = bluetoothDevice.getName();
        this.accessCommand = accessCommand;
    }

    public static DeviceKey fromSmartKey(SmartKey smartKey) {
        Log.w("from Smart Key: ", smartKey.getName());
        return new DeviceKey(smartKey.getBluetoothDevice(), smartKey.getId(), smartKey.getName(), smartKey.getAccessCommand());
    }

    public int getSmartKeyId() {
        return smartKeyId;
    }

    public void setSmartKeyId(int smartKeyId) {
        this.smartKeyId = smartKeyId;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public String getAccessCommand() {
        return accessCommand;
    }

    public void setAccessCommand(String accessCommand) {
        this.accessCommand = accessCommand;
    }

    public int getOpenedCounter() {
        return openedCounter;
    }

    public void setOpenedCounter(int openedCounter) {
        this.openedCounter = openedCounter;
    }

    public String getName(){
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
