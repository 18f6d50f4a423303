package ro.gallabex.accessbox.sdk;

import android.bluetooth.BluetoothDevice;

/**
 * Callbacks of AccessBoxManager; they may arrive on a thread other than the UI thread.
 */
public interface AccessBoxesListener {

    void onAccessBoxFound(BluetoothDevice accessBox);

    void onScanStopped();

    /**
     * @param response the box's reply as hex text
     */
    void onCommandResponse(String command, String response);

    /**
     * Sent on every disconnect, also after a reply or when the service was missing.
     */
    void onCommandDisconnect(String command);

    /**
     * The connection is closed right after this call.
     */
    void onCommandTimedOut();
}
