/*
 * Collects a support request (category, contact items, problem text and device diagnostics) and
 * turns it into a JSON object, or into a Parcel for passing between components. toJson writes each
 * contact item under its own key. It appends every device item to the problem text as
 * space-separated key=value pairs and adds the category id under support_entry_type_id. Null items
 * and a null category are skipped.
 */
package com.jalnero.gallabex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalnero.gallabex.network.models.SupportProblemCategory;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportTicket implements Parcelable {

    /**
     * The problem category
     */
    public final SupportProblemCategory category;

    /**
     * Email address
     */
    public final SupportItem emailItem;

    /**
     * Phone number
     */
    public final SupportItem phoneItem;

    /**
     * The user's problem description
     */
    public final SupportItem problemItem;

    /**
     * Technical items used for troubleshooting
     */
    public final ArrayList<SupportItem> deviceDataItems;

    public SupportTicket(SupportProblemCategory category, SupportItem emailItem, SupportItem phoneItem, SupportItem problemItem, ArrayList<SupportItem> deviceDataItems) {
        this.category = category;
        this.emailItem = emailItem;
        this.phoneItem = phoneItem;
        this.problemItem = problemItem;
        this.deviceDataItems = deviceDataItems;
    }

    /**
     * Reads in the same order writeToParcel writes: category, email, phone, problem, then the
     * typed list.
     */
    protected SupportTicket(Parcel in) {
        category = in.readParcelable(SupportProblemCategory.class.getClassLoader());
        emailItem = in.readParcelable(SupportItem.class.getClassLoader());
        phoneItem = in.readParcelable(SupportItem.class.getClassLoader());
        problemItem = in.readParcelable(SupportItem.class.getClassLoader());
        deviceDataItems = in.createTypedArrayList(SupportItem.CREATOR);
    }

    /**
     * Writes item.value under item.key and returns the same object, so a null item adds nothing; a
     * put that throws is ignored.
     */
    private JSONObject addItemToJson(JSONObject json, SupportItem item) {
        if (item != null) {
            try {
                json.put(item.key, item.value);
            } catch (JSONException e) {
                // Should not happen
            }
        }
        return json;
    }

    /**
     * Example: items os=14 and model=X give " os=14 model=X". The leading space separates this
     * text from the problem description, and an empty list gives an empty string. The list must be
     * non-null.
     */
    private String getDeviceData() {
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < deviceDataItems.size(); i++) {
            SupportItem item = deviceDataItems.get(i);
            data.append(" ").append(item.key).append("=").append(item.value);
        }
        return data.toString();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        addItemToJson(json, emailItem);
        addItemToJson(json, phoneItem);
        // Device data goes out only when a problem item exists, because it rides inside the
        // problem description rather than under keys of its own.
        if (problemItem != null) {
            String problemDescription = problemItem.value;
            // A null description becomes empty, so the concatenation does not produce the text
            // "null".
            if (problemDescription == null) {
                problemDescription = "";
            }
            problemDescription += getDeviceData();
            try {
                json.put(problemItem.key, problemDescription);
            } catch (JSONException e) {
                // Should not happen
            }
        }
        if (category != null) {
            try {
                json.put("support_entry_type_id", category.getId());
            } catch (JSONException e) {
                // Should not happen
            }
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each nested item is written with flags zero; this order fixes the order the Parcel
        // constructor reads.
        dest.writeParcelable(category, 0);
        dest.writeParcelable(emailItem, 0);
        dest.writeParcelable(phoneItem, 0);
        dest.writeParcelable(problemItem, 0);
        dest.writeTypedList(deviceDataItems);
    }

    public static final Parcelable.Creator<SupportTicket> CREATOR = new Parcelable.Creator<SupportTicket>() {
        public SupportTicket createFromParcel(Parcel in) {
            return new SupportTicket(in);
        }

        public SupportTicket[] newArray(int size) {
            return new SupportTicket[size];
        }
    };
}
