/*
 * Fills the same swipe-to-delete list screen with the user's cars, each identified by its plate.
 * Adding sends the typed text as a new plate and wraps the returned plate in a new Car for the
 * base screen. Setting a default sends the chosen car's plate and marks, in the adapter, a new Car
 * built from the server's reply. Each default request cancels any pending one by tag, and delete
 * requests also identify the car by plate.
 */
package com.jalnero.gallabex.fragments;

import android.content.Context;
import android.widget.TextView;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.adapters.MyCarsAdapter;
import com.jalnero.gallabex.adapters.SwipeToDeleteAdapter;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.SharedRequestQueue;
import com.jalnero.gallabex.network.models.Car;
import com.jalnero.gallabex.network.models.CarPlate;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.network.requests.DeleteCarRequest;
import com.jalnero.gallabex.network.requests.GetCarsRequest;
import com.jalnero.gallabex.network.requests.NewCarRequest;
import com.jalnero.gallabex.network.requests.SetDefaultCarRequest;
import com.jalnero.gallabex.subclasses.TextInputLayoutKey;

import java.util.ArrayList;

public class MyCarsFragment extends FragmentWithSwipeToDelete<Car> {

    private static final String DEFAULT_REQUEST = "set_default";

    public static MyCarsFragment getInstance(){
        return new MyCarsFragment();
    }

    @Override
    protected SwipeToDeleteAdapter<Car> getAdapter() {
        return new MyCarsAdapter(null, this);
    }

    @Override
    protected void downloadItemsList(VolleyListener<ArrayList<Car>> volleyListener) {
        // Loading is forced, and the base screen's listener receives the list.
        startLocalRequest(new GetCarsRequest(volleyListener, this).withLoadingForced());
    }

    @Override
    public String getTitle(Context context){
        return context.getString(R.string.drawer_my_cars);
    }

    @Override
    protected void formatDefaultItemView(TextView textView) {
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.default_car, 0, 0, 0);
        textView.setText(R.string.default_car_text);
    }

    @Override
    protected void formatNewItemTextInput(TextInputLayoutKey textInputLayoutKey) {
        textInputLayoutKey.setHint(getString(R.string.new_car_hint));
        // The input is keyed "plate_number", matching what addNewItem sends.
        textInputLayoutKey.setKey("plate_number");
    }

    @Override
    protected void addNewItem(String itemDescription) {
        VolleyListener<CarPlate> newCarPlate = new VolleyListener<CarPlate>() {
            @Override
            public void onErrorResponse(ServerError serverError) {
                // Failures are passed to onAddItemError.
                onAddItemError(serverError);
            }

            @Override
            public void onResponse(CarPlate item) {
                // The Car is built here from the returned plate; nothing but the plate is set on
                // it.
                Car newCar = new Car();
                newCar.setCarPlate(item);

                // The new car is passed to onItemAdded with the flag false; the default car is
                // left as it is.
                onItemAdded(newCar, false);
            }
        };

        CarPlate carPlate = new CarPlate();
        // The typed text is used unchanged as the plate number.
        carPlate.setPlateNumber(itemDescription);
        startLocalRequest(new NewCarRequest(carPlate, newCarPlate, this).withLoadingForced());
    }

    @Override
    protected void updateDefaultItem(Car item) {
        VolleyListener<CarPlate> volleyListener = new VolleyListener<CarPlate>() {
            @Override
            public void onErrorResponse(ServerError serverError) {}

            @Override
            public void onResponse(CarPlate item) {
                // The adapter gets a fresh Car from the server's reply rather than the tapped
                // item.
                final Car newDefaultCar = new Car();
                newDefaultCar.setCarPlate(item);
                newDefaultCar.setIsDefault(true);

                if(mRecyclerView == null){
                    ((MyCarsAdapter)mAdapter).setItemDefault(newDefaultCar);
                } else {
                    // Posted so the adapter change runs from the view's message queue.
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            ((MyCarsAdapter)mAdapter).setItemDefault(newDefaultCar);
                        }
                    });
                }

                // Reported to the base screen once the adapter change has been applied or posted.
                onDefaultItemUpdated();
            }
        };

        // Only one default change stays pending; a newer tap cancels the earlier request.
        SharedRequestQueue.cancelAllRequestsContainingTag(DEFAULT_REQUEST);

        // Only the chosen car's plate is sent to set it as default.
        SetDefaultCarRequest request = new SetDefaultCarRequest(item.getCarPlate(), volleyListener, this);
        request.withTag(DEFAULT_REQUEST).withLoadingForced();

        startLocalRequest(request);
    }

    @Override
    protected int getSameItemClickedAgainError() {
        return R.string.car_already_selected_default;
    }

    @Override
    protected JsonRequest<Void> getDeleteRequest(Car item, VolleyListener<Void> volleyListener, LoadingListener loadingListener) {
        // Deletion identifies the car by its plate, not by an id.
        return new DeleteCarRequest(item.getCarPlate(), volleyListener, loadingListener);
    }
}
