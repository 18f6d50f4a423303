/*
 * Models an access key for a secured parking: ids, name and description, online and active flags,
 * a start and end time, an access command, the Bluetooth device it is bound to, a type and its
 * access points. canBeOpened, isAvailableAt and getCurrentEquipmentId combine these fields to
 * decide whether and where the key can be used. equals and hashCode depend only on id and
 * bluetoothDevice. The class implements Parcelable, and writeToParcel and SmartKey(Parcel) must
 * keep the same field order.
 */
package ro.gallabex.accessbox.sdk.models;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ro.gallabex.accessbox.sdk.constants.Constants;

public class SmartKey implements Parcelable {

    public static final String SHORT_ACCESS = "short_access";

    private int id;
    private int securedParkingId;
    private String name;
    private String description;
    private boolean isOnline;
    private boolean isActive;
    private Date startTime;
    private Date endTime;
    private String email;
    private String accessCommand;
    /**
     * Used by canBeOpened and getCurrentEquipmentId, and part of equality, so changing it changes
     * how a key is matched in lists and hash-based collections.
     */
    private BluetoothDevice bluetoothDevice;
    private String type;
    /**
     * getCurrentEquipmentId searches these entries, comparing each entry's MAC address with
     * bluetoothDevice's address.
     */
    private ArrayList<AccessPointRoot> accessPoints;
    private String deviceName;


    public SmartKey() {
        // empty constructor
    }

    /**
     * Copies the listed fields by reference, so the access point list, the Dates and the device
     * object are shared with the original key. Changing the list through one key is visible in the
     * other.
     */
    public SmartKey(SmartKey anotherSmartKey) {
        this.id = anotherSmartKey.getId();
        this.securedParkingId = anotherSmartKey.getSecuredParkingId();
        this.name = anotherSmartKey.getName();
        this.description = anotherSmartKey.getDescription();
        this.isActive = anotherSmartKey.isActive();
        this.isOnline = anotherSmartKey.isOnline();
        this.startTime = anotherSmartKey.getStartTime();
        this.endTime = anotherSmartKey.getEndTime();
        this.accessCommand = anotherSmartKey.getAccessCommand();
        this.accessPoints = anotherSmartKey.getAccessPoints();
        this.bluetoothDevice = anotherSmartKey.getBluetoothDevice();
        this.type = anotherSmartKey.getType();
        this.deviceName = anotherSmartKey.getDeviceName();
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Only checks that a device and an access command are present. It does not consider the time
     * window or the active flag.
     */
    public boolean canBeOpened() {
        return getBluetoothDevice() != null && accessCommand != null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSecuredParkingId() {
        return securedParkingId;
    }

    public void setSecuredParkingId(int securedParkingId) {
        this.securedParkingId = securedParkingId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @SuppressWarnings(value = "unused")
    public String getDescription() {
        return description;
    }

    @SuppressWarnings(value = "unused")
    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    @SuppressWarnings(value = "unused")
    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @SuppressWarnings(value = "unused")
    public Date getEndTime() {
        return endTime;
    }

    @SuppressWarnings(value = "unused")
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getAccessCommand() {
        return accessCommand;
    }

    public void setAccessCommand(String accessCommand) {
        this.accessCommand = accessCommand;
    }

    public ArrayList<AccessPointRoot> getAccessPoints() {
        return accessPoints;
    }

    @SuppressWarnings(value = "unused")
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAccessPoints(ArrayList<AccessPointRoot> accessPoints) {
        this.accessPoints = accessPoints;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    /**
     * Checks if the item has or can be made available at the given time;
     *
     * Keys are made available before their start time and after their end time by an offset
     * (specified in Constants).
     *
     * @param calendar the time the key should be available at.
     * @return true if available, or can be made available, false otherwise
     */
    public boolean isAvailableAt(Calendar calendar) {
        // Both bounds are strict and widened by 5 minutes: with a start time of 10:00 and an end
        // time of 12:00, times from 09:55:00.001 to 12:04:59.999 pass, while exactly 09:55 or
        // 12:05 fail. startTime and endTime must both be non-null here, because timeWithOffset
        // calls getTime on them.
        if (calendar != null) {
            Date currentTime = calendar.getTime();
            return currentTime.after(timeWithOffset(startTime, -Constants.AVAILABILITY_OFFSET)) && currentTime.before(timeWithOffset(endTime, Constants.AVAILABILITY_OFFSET));
        } else {
            // if there's no time, the key is not available
            return false;
        }
    }

    /**
     * Offset is in minutes and is scaled by AVAILABILITY_UNIT: -5 × 60000 gives -300000 ms.
     * Because offset is a long, the product is computed in long arithmetic.
     */
    private Date timeWithOffset(Date time, long offset) {
        return new Date(time.getTime() + (offset * Constants.AVAILABILITY_UNIT));
    }

    /**
     * Returns the moduleId of the access point whose MAC address equals the bound device's
     * address. If nothing matches, or no device is set, the result is 0. If several entries match,
     * the last one wins because the loop does not stop. accessPoints must be non-null for the loop
     * to run.
     */
    public int getCurrentEquipmentId() {
        int equipmentId = 0;
        for (AccessPointRoot root: accessPoints) {
            if (bluetoothDevice != null) {
                if (root.getAccessPoint().getMacAddress().equals(bluetoothDevice.getAddress())) {
                    equipmentId = root.getAccessPoint().getModuleId();
                }
            }
        }
        return equipmentId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    /**
     * The same key on the same box (a box with no key is a key with id 0), so a list holds each
     * only once.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SmartKey)) {
            return false;
        }
        SmartKey smartKey = (SmartKey) other;
        return id == smartKey.id && (bluetoothDevice == null ? smartKey.bluetoothDevice == null : bluetoothDevice.equals(smartKey.bluetoothDevice));
    }

    @Override
    public int hashCode() {
        // Combines the same two fields equals compares, so equal keys always hash alike. For
        // example, id 3 with no device gives 31 × 3 + 0 = 93.
        return 31 * id + (bluetoothDevice == null ? 0 : bluetoothDevice.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.securedParkingId);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeByte(this.isActive ? (byte) 1 : (byte) 0);
        dest.writeByte(isOnline() ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.startTime);
        dest.writeSerializable(this.endTime);
        dest.writeString(this.email);
        dest.writeString(this.accessCommand);
        dest.writeParcelable(this.bluetoothDevice, 0);
        dest.writeString(this.type);
        // writeTypedList stores the elements without class names, which is why the reader must
        // supply AccessPointRoot.CREATOR to rebuild them.
        dest.writeTypedList(this.accessPoints);
        dest.writeString(this.deviceName);
    }

    protected SmartKey(Parcel in) {
        this.id = in.readInt();
        this.securedParkingId = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        // same order as written in writeToParcel
        this.isActive = in.readByte() != 0;
        this.isOnline = in.readByte() != 0;
        this.startTime = (Date) in.readSerializable();
        this.endTime = (Date) in.readSerializable();
        this.email = in.readString();
        this.accessCommand = in.readString();
        // BluetoothDevice is a platform Parcelable, and its class loader resolves the class name
        // stored by writeParcelable.
        this.bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        this.type = in.readString();
        this.accessPoints = in.createTypedArrayList(AccessPointRoot.CREATOR);
        this.deviceName = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild SmartKey objects and arrays
     * from a Parcel.
     */
    public static final Creator<SmartKey> CREATOR = new Creator<SmartKey>() {
        @Override
        public SmartKey createFromParcel(Parcel source) {
            return new SmartKey(source);
        }

        @Override
        public SmartKey[] newArray(int size) {
            return new SmartKey[size];
        }
    };
}
