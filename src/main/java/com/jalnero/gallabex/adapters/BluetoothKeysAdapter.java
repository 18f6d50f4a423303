/*
 * Shows SmartKey entries in a ListView, one row per item of the public data list. getView inflates
 * a row only when no recycled view is given, wraps its views in a ViewHolder and stores the holder
 * as the view tag, so reused rows are only rebound. The ViewHolder is also the click listener of
 * its row's button, and it reports the key last bound to that row. The button label and the action
 * listener given to the constructor are shared by every row. getCount reads data rather than the
 * ArrayAdapter's own storage, so items must be put in data, and the list refreshes after
 * notifyDataSetChanged.
 */
package com.jalnero.gallabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.subclasses.SButton;
import com.jalnero.gallabex.utils.BluetoothKeyActionListener;

import java.util.ArrayList;

import ro.gallabex.accessbox.sdk.models.SmartKey;

public class BluetoothKeysAdapter extends ArrayAdapter<SmartKey> {

    /**
     * getCount and getView both read this list and not the ArrayAdapter's internal items, so this
     * is the list that has to be filled.
     */
    public ArrayList<SmartKey> data;
    Context mContext;
    private LayoutInflater mInflater;
    private String mActionButtonText;
    private BluetoothKeyActionListener mActionListener;

    public BluetoothKeysAdapter(final Context context, String actionButtonText, BluetoothKeyActionListener actionListener) {
        super(context, R.layout.list_view_row_item);

        mContext = context;

        // The inflater is fetched once here and reused for every row that has to be created.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = new ArrayList<>();

        // The label is set only on newly inflated buttons, which is enough because every row shows
        // the same text.
        mActionButtonText = actionButtonText;
        mActionListener = actionListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // views are looked up once and cached in a holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_view_row_item, null);
            SButton actionButton = (SButton) convertView.findViewById(R.id.actionButton);
            actionButton.setText(mActionButtonText);
            viewHolder = new ViewHolder(
                    (TextView) convertView.findViewById(R.id.deviceName),
                    (TextView) convertView.findViewById(R.id.parkingName),
                    actionButton, mActionListener
            );
            // The tag is what the else branch reads back, so a recycled row never repeats
            // findViewById.
            convertView.setTag(viewHolder);
        } else {
            // get view holder back...much faster than inflate
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // set the parking access details
        viewHolder.setParkingAccessData(data.get(position));

        return convertView;
    }

    @Override
    public int getCount() {
        // The row count follows data, so an empty list shows no rows.
        return data.size();
    }

    /**
     * Static holder that caches one row's views and the key currently bound to it, and also acts
     * as the button's click listener.
     */
    private static class ViewHolder implements View.OnClickListener {

        /**
         * Input data
         */
        private SmartKey smartKey;

        /**
         * View components
         */
        private final TextView mDeviceName;
        private final TextView mParkingName;
        private final SButton mOpenButton;

        /**
         * Custom action listener
         */
        private BluetoothKeyActionListener mActionListener;

        public ViewHolder(TextView deviceName, TextView parkingName, SButton openButton, BluetoothKeyActionListener actionListener) {
            mDeviceName = deviceName;
            mParkingName = parkingName;
            mOpenButton = openButton;
            mOpenButton.setOnClickListener(this);
            mActionListener = actionListener;
        }

        public void setParkingAccessData(final SmartKey smartKey) {
            // onClick reads this field, so rebinding a recycled row also changes which key its
            // button reports.
            this.smartKey = smartKey;

            // get the data and write it on the views
            if (smartKey.getName() != null) {
                // A key with a name shows its button and its name; a key with a null name hides
                // the button and shows the default parking text, and VISIBLE is set again because
                // a recycled row may have been hidden.
                mOpenButton.setVisibility(View.VISIBLE);
                mParkingName.setText(smartKey.getName());
            } else {
                mOpenButton.setVisibility(View.GONE);
                mParkingName.setText(R.string.default_parking_name);
            }
            // When the key has no Bluetooth device, the default device text is shown so that no
            // stale name stays from a recycled row.
            if (smartKey.getBluetoothDevice() != null) {
                mDeviceName.setText(smartKey.getBluetoothDevice().getName());
            } else {
                mDeviceName.setText(R.string.default_device_name);
            }
        }

        @Override
        public void onClick(View v) {
            // The name check follows the visibility rule above: a key without a name has no
            // visible button and is never passed to the listener.
            if (v.getId() == mOpenButton.getId() && smartKey.getName() != null) {
                // call custom listener method
                mActionListener.onClickBluetoothKeyAction(smartKey);
            }
        }
    }

}
