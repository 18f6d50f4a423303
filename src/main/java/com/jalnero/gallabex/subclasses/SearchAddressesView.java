package com.jalnero.gallabex.subclasses;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.SearchAddressesViewListener;
import com.jalnero.gallabex.utils.Utils;

import java.io.IOException;
import java.util.List;

/**
 * The search bar over the map: the side menu button, the address field and the payment button.
 * Focusing the field starts a search; the address is looked up with Android's Geocoder off the UI
 * thread, and the listener gets the found position, or null when nothing was found.
 */
public class SearchAddressesView extends LinearLayout implements View.OnClickListener,
        View.OnFocusChangeListener, TextView.OnEditorActionListener {

    private SearchAddressesViewListener mListener;
    private EditText mAddressEditText;

    public SearchAddressesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this view, so the layout's buttons and field become its children and
        // findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.search_addresses_view, this, true);

        findViewById(R.id.search_menu_button).setOnClickListener(this);
        findViewById(R.id.search_payment_button).setOnClickListener(this);
        mAddressEditText = (EditText) findViewById(R.id.search_address_edit_text);
        mAddressEditText.setOnFocusChangeListener(this);
        mAddressEditText.setOnEditorActionListener(this);
    }

    /**
     * Must be set before any click, focus or search reaches this view; none of the calls below
     * check for null.
     */
    public void setSearchAddressesViewListener(SearchAddressesViewListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_menu_button:
                mListener.openSideMenu();
                break;
            case R.id.search_payment_button:
                mListener.goToPayment();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            mListener.searchStarted();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other editor actions return false so their default handling still runs.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }

        // Read on the UI thread, before the lookup thread starts.
        final String address = v.getText().toString();
        mListener.showLoading();
        // The Geocoder lookup blocks, so it runs on a new thread for each search.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final LatLng position = findAddress(address);
                // Back to the UI thread through this view's handler before the listener is called.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Null when nothing was found or the lookup failed.
                        mListener.hideLoading(position);
                    }
                });
            }
        }).start();
        return true;
    }

    private LatLng findAddress(String address) {
        try {
            // Asks for at most one result; the first is used.
            List<Address> addresses = new Geocoder(getContext()).getFromLocationName(address, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
            }
        } catch (IOException ignored) {
        }
        return null;
    }

    /**
     * Ends the editing. With clear the text goes too and the search is finished; without it the
     * found address stays in the field.
     */
    public void close(boolean clear) {
        Utils.hideKeyboard(getContext(), mAddressEditText);
        // Clearing focus means a later tap on the field calls searchStarted again.
        mAddressEditText.clearFocus();

        if (clear) {
            mAddressEditText.setText("");
            mListener.searchFinished();
        }
    }
}
