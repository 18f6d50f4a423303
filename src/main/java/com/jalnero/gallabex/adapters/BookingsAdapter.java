/*
 * Shows Booking entries in a ListView, one row per item of the public data list. getView inflates
 * a row only when no recycled view is given, keeps its three text views in a ViewHolder stored as
 * the view tag, and then rebinds that holder to the booking at the requested position. The row
 * shows the parking name, the booked date and time text, and the price, which becomes the free
 * text when the price is zero. getCount follows data rather than the ArrayAdapter's own items.
 */
package com.jalnero.gallabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.models.Booking;
import com.jalnero.gallabex.utils.Utils;

import java.util.ArrayList;

public class BookingsAdapter extends ArrayAdapter<Booking> {

    /**
     * The reference is final but the contents are not; callers fill this list, and getCount and
     * getView read only this list.
     */
    public final ArrayList<Booking> data;
    Context mContext;
    private final LayoutInflater mInflater;

    public BookingsAdapter(Context context) {
        super(context, R.layout.bookings_list_row_item);

        mContext = context;

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        data = new ArrayList<>();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Without a recycled view, a row is inflated and its views are cached in a holder that is
        // set as the tag for later reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.bookings_list_row_item, null);
            viewHolder = new ViewHolder(
                    (TextView) convertView.findViewById(R.id.parkingName),
                    (TextView) convertView.findViewById(R.id.humanDate),
                    (TextView) convertView.findViewById(R.id.paymentCost)
            );
            convertView.setTag(viewHolder);
        } else {
            // get view holder back...much faster than inflate
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // set the booking data
        viewHolder.setBookingAccessData(data.get(position));

        return convertView;
    }

    @Override
    public int getCount() {
        // The row count follows data, so an empty list shows no rows.
        return data.size();
    }

    private class ViewHolder {

        /**
         * View components
         */
        private final TextView mParkingName;
        private final TextView mHumanDate;
        private final TextView mPaymentCost;


        public ViewHolder(TextView parkingName, TextView humanDate, TextView paymentCost) {
            mParkingName = parkingName;
            mHumanDate = humanDate;
            mPaymentCost = paymentCost;
        }

        /**
         * Each field is set on every bind, because a recycled row still shows the previous
         * booking's values.
         */
        public void setBookingAccessData(final Booking booking) {
            // parking name
            if (booking.getName() != null) {
                // VISIBLE is restored here because this row may last have shown a booking without
                // a name and been hidden.
                mParkingName.setVisibility(View.VISIBLE);
                mParkingName.setText(booking.getName());
            } else {
                mParkingName.setVisibility(View.GONE);
            }

            // booking human date and time
            mHumanDate.setText(booking.getBookedHumanDateTime());

            // parking price
            if (booking.getPrice() == 0) {
                mPaymentCost.setText(R.string.free_text);
            } else {
                mPaymentCost.setText(Utils.getFormattedPrice(booking.getPrice(), booking.getCurrency()));
            }
        }
    }
}
