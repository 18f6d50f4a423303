/*
 * Records one command/response exchange with a box: the ids involved, the type, the command and
 * response in encrypted hex and plain-text forms, an offline flag, a creation time and a Point. It
 * implements Parcelable so it can be passed between Android components. writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order, and CREATOR is what Android
 * calls to rebuild instances.
 */
package ro.gallabex.accessbox.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class BoxLog implements Parcelable {

    /**
     * The int ids default to 0 when never set, and that 0 is parcelled like any other value.
     */
    private int securedParkingId;
    private int foUserId;
    private int smartKeyId;
    private int equipmentId;
    private String type;
    private String command; // HEX
    private String commandDecrypted; // Plain text
    private String response; // HEX
    private String responseDecrypted; // Plain text
    /**
     * Parcelled as a single byte, written as 1 or 0 and read back as true for any nonzero byte.
     */
    private boolean offline;
    /**
     * Parcelled through Java serialization, since Date is Serializable rather than Parcelable.
     */
    private Date createdAt;
    /**
     * Parcelled with writeParcelable, which requires Point to implement Parcelable.
     */
    private Point pointAttributes;

    /**
     * Leaves every field at its default: ids 0, offline false, and all references null.
     */
    public BoxLog() {
        // empty constructor
    }

    public int getSecuredParkingId() {
        return securedParkingId;
    }

    public void setSecuredParkingId(int securedParkingId) {
        this.securedParkingId = securedParkingId;
    }

    public int getFoUserId() {
        return foUserId;
    }

    public void setFoUserId(int foUserId) {
        this.foUserId = foUserId;
    }

    public int getSmartKeyId() {
        return smartKeyId;
    }

    public void setSmartKeyId(int smartKeyId) {
        this.smartKeyId = smartKeyId;
    }

    public int getEquipmentId() {
        return equipmentId;
    }

    public void setEquipmentId(int equipmentId) {
        this.equipmentId = equipmentId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCommandDecrypted() {
        return commandDecrypted;
    }

    public void setCommandDecrypted(String commandDecrypted) {
        this.commandDecrypted = commandDecrypted;
    }

    @SuppressWarnings("unused")
    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    @SuppressWarnings("unused")
    public String getResponseDecrypted() {
        return responseDecrypted;
    }

    @SuppressWarnings("unused")
    public void setResponseDecrypted(String responseDecrypted) {
        this.responseDecrypted = responseDecrypted;
    }

    public boolean isOffline() {
        return offline;
    }

    @SuppressWarnings("unused")
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    @SuppressWarnings("unused")
    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Point getPointAttributes() {
        return pointAttributes;
    }

    public void setPointAttributes(Point pointAttributes) {
        this.pointAttributes = pointAttributes;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.securedParkingId);
        dest.writeInt(this.foUserId);
        dest.writeInt(this.smartKeyId);
        dest.writeInt(this.equipmentId);
        dest.writeString(this.type);
        dest.writeString(this.command);
        dest.writeString(this.commandDecrypted);
        dest.writeString(this.response);
        dest.writeString(this.responseDecrypted);
        dest.writeByte(this.offline ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.createdAt);
        // writeParcelable records the Point's class name ahead of its data, and the reader uses
        // that name to find Point's creator.
        dest.writeParcelable(this.pointAttributes, 0);
    }

    /**
     * Rebuilds a BoxLog by reading fields in the order writeToParcel wrote them. Only CREATOR
     * calls this, which is why it is protected.
     */
    protected BoxLog(Parcel in) {
        this.securedParkingId = in.readInt();
        this.foUserId = in.readInt();
        this.smartKeyId = in.readInt();
        this.equipmentId = in.readInt();
        this.type = in.readString();
        this.command = in.readString();
        this.commandDecrypted = in.readString();
        this.response = in.readString();
        this.responseDecrypted = in.readString();
        this.offline = in.readByte() != 0;
        // readSerializable returns Object, so the value is cast back to the Date that was written.
        this.createdAt = (Date) in.readSerializable();
        // Point's class loader is passed so the class name stored by writeParcelable can be
        // resolved.
        this.pointAttributes = in.readParcelable(Point.class.getClassLoader());
    }

    /**
     * Android looks up this public static field by name to recreate BoxLog objects and arrays from
     * a Parcel.
     */
    public static final Creator<BoxLog> CREATOR = new Creator<BoxLog>() {
        @Override
        public BoxLog createFromParcel(Parcel source) {
            return new BoxLog(source);
        }

        @Override
        public BoxLog[] newArray(int size) {
            return new BoxLog[size];
        }
    };
}
