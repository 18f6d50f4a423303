package com.jalnero.gallabex.utils;

import ro.gallabex.accessbox.sdk.models.SmartKey;

/**
 * Interface that defines the bluetooth key action listener callback.
 */
public interface BluetoothKeyActionListener {

    /**
     * Called with the smart key whose action was clicked.
     */
    void onClickBluetoothKeyAction(SmartKey smartKey);
}
