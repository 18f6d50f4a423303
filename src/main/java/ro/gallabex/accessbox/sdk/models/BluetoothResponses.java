/*
 * Groups the battery and time BluetoothResponse objects. The fields have no access modifier, so
 * code in this package can read and set them without the accessors.
 */
package ro.gallabex.accessbox.sdk.models;

public class BluetoothResponses {

    BluetoothResponse batteryResponse;
    BluetoothResponse timeResponse;

    @SuppressWarnings("unused")
    public BluetoothResponse getBatteryResponse() {
        return batteryResponse;
    }

    public void setBatteryResponse(BluetoothResponse batteryResponse) {
        this.batteryResponse = batteryResponse;
    }

    @SuppressWarnings("unused")
    public BluetoothResponse getTimeResponse() {
        return timeResponse;
    }

    public void setTimeResponse(BluetoothResponse timeResponse) {
        this.timeResponse = timeResponse;
    }
}
