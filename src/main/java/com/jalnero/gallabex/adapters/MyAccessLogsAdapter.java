/*
 * Shows AccessLog entries in a ListView, one row per item of the public data list. getView
 * inflates a row only when no recycled view is given, caches its five text views in a ViewHolder
 * set as the tag, and then binds the log at the requested position. Each field goes through one
 * helper that writes "-" for a missing value, and the creation time is formatted with a fixed
 * date-time pattern by Utils.getTimeWithFormat. getCount follows data rather than the
 * ArrayAdapter's own items.
 */
package com.jalnero.gallabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.network.models.AccessLog;
import com.jalnero.gallabex.utils.Utils;

import java.util.ArrayList;

public class MyAccessLogsAdapter extends ArrayAdapter<AccessLog> {

    /**
     * The reference is final but the contents are not; getCount and getView read only this list.
     */
    public final ArrayList<AccessLog> data;
    private final Context mContext;
    private final LayoutInflater mInflater;

    public MyAccessLogsAdapter(final Context context) {
        super(context, R.layout.my_access_logs_list_row_item);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = new ArrayList<>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is given; its views are found once and
        // the holder is stored as the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.my_access_logs_list_row_item, null);
            viewHolder = new ViewHolder(
                    (TextView) convertView.findViewById(R.id.parking_name),
                    (TextView) convertView.findViewById(R.id.module_name),
                    (TextView) convertView.findViewById(R.id.access_point_type),
                    (TextView) convertView.findViewById(R.id.created_at),
                    (TextView) convertView.findViewById(R.id.command_message)
            );
            convertView.setTag(viewHolder);
        } else {
            // get view holder back...much faster than inflate
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // set data
        AccessLog accessLog = data.get(position);
        // Every field is written on each bind, so a recycled row never keeps text from the log it
        // showed before.
        viewHolder.setAccessLogData(accessLog);

        return convertView;
    }

    @Override
    public int getCount() {
        // The row count follows data, so an empty list shows no rows.
        return data.size();
    }

    private class ViewHolder {

        private final TextView mParkingName;
        private final TextView mModuleName;
        private final TextView mType;
        private final TextView mCreatedAt;
        private final TextView mCommandMessage;

        public ViewHolder(TextView parkingName,
                          TextView moduleName, TextView type, TextView createdAt, TextView commandMessage) {
            mParkingName = parkingName;
            mModuleName = moduleName;
            mType = type;
            mCreatedAt = createdAt;
            mCommandMessage = commandMessage;
        }

        public void setAccessLogData(final AccessLog accessLog) {
            setText(mParkingName, accessLog.getParkingName());
            setText(mModuleName, accessLog.getModuleName());
            setText(mType, accessLog.getAccessPointType());
            // The creation time is shown in year-month-day hour:minute:second form, for example 2
            // minutes past 9 AM on a given day becomes "yyyy-MM-dd 09:02:00".
            setText(mCreatedAt, Utils.getTimeWithFormat(accessLog.getCreatedAt(), "yyyy-MM-dd HH:mm:ss"));
            setText(mCommandMessage, accessLog.getCommandMessage());
        }

        /**
         * A null or empty value shows "-", so a log with no module name still shows a placeholder
         * instead of blank text.
         */
        private void setText(TextView view, String value) {
            if (value != null && value.length() > 0) {
                view.setText(value);
            } else {
                view.setText("-");
            }
        }
    }
}
