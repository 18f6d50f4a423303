/*
 * Car list built on SwipeWithDefaultAdapter. It creates MyCarsViewHolder rows and supplies the
 * text shown when there are no cars. Each row shows the plate number and is marked selected when
 * the car is the default one.
 */
package com.jalnero.gallabex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.network.models.Car;

import java.util.ArrayList;

public class MyCarsAdapter extends SwipeWithDefaultAdapter<Car> {

    public MyCarsAdapter(
            ArrayList<Car> items,
            SwipeToDeleteAdapter.SwipeToDeleteViewHolder.SwipeAdapterListener<Car> listener) {
        super(items, listener);
    }

    @Override
    public MyCarsViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with its parent but not attached, as RecyclerView requires.
        return new MyCarsViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.my_cars_list_item, parent, false),
                getListener());
    }

    @Override
    protected int getEmptyViewText() {
        // A positive resource id here makes the base show its empty placeholder row.
        return R.string.no_cars_available;
    }

    public static class MyCarsViewHolder extends SwipeToDeleteAdapter.SwipeToDeleteViewHolder<Car> {

        public final TextView carPlate;

        public MyCarsViewHolder(View itemView,
                                SwipeAdapterListener<Car> listener) {
            super(itemView, listener);

            carPlate = (TextView) itemView.findViewById(R.id.base_view);
        }

        @Override
        protected void updateViewStatus(Car item) {
            // Every car is expected to have a plate object, because its number is read without a
            // null check.
            carPlate.setText(item.getCarPlate().getPlateNumber());
            // The selected state is set on every bind, so a recycled row never keeps the default
            // mark of an earlier car.
            carPlate.setSelected(item.isDefault());
        }
    }
}
