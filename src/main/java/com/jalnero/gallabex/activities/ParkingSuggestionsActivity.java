/*
 * Fetches parking suggestions for the position passed in the launching intent and lists them;
 * tapping a row sets RESULT_OK with that parking's id and finishes, for a caller that started this
 * screen for a result. The request's answer fills SuggestionsAdapter, whose rows show each
 * suggestion's name, distance, spaces and price.
 */
package com.jalnero.gallabex.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.fragments.MainMapFragment;
import com.jalnero.gallabex.network.models.ParkingSuggestion;
import com.jalnero.gallabex.network.models.ParkingSuggestionArray;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.network.requests.ParkingSuggestionsRequest;
import com.jalnero.gallabex.subclasses.BaseActivity;
import com.jalnero.gallabex.utils.Utils;

/**
 * Lists the parkings suggested for the user's position (extra "user_position_key"); picking one
 * returns its id under MainMapFragment.PARKING_ID_KEY.
 */
public class ParkingSuggestionsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String USER_POSITION_KEY = "user_position_key";

    private SuggestionsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_suggestions);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.parking_suggestions_title);

        ListView listView = (ListView) findViewById(R.id.listView);
        // Until the answer arrives, or when it holds no items, the list shows R.id.empty_list
        // instead of rows.
        listView.setEmptyView(findViewById(R.id.empty_list));
        mAdapter = new SuggestionsAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        // A missing extra gives a null position, which is passed to the request as it is.
        Location userPosition = getIntent().getParcelableExtra(USER_POSITION_KEY);
        startLocalRequest(new ParkingSuggestionsRequest(userPosition, new VolleyListener<ParkingSuggestionArray>() {
            @Override
            public void onResponse(ParkingSuggestionArray suggestions) {
                mAdapter.addAll(suggestions.getItems());
            }

            // A failed request adds nothing, so the list stays empty and only the empty view
            // shows.
            @Override
            public void onErrorResponse(ServerError serverError) {
            }
        }, this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header rows, so position indexes the adapter directly.
        setResult(RESULT_OK, new Intent().putExtra(MainMapFragment.PARKING_ID_KEY, mAdapter.getItem(position).parkingId));
        finish();
    }

    /**
     * One row per suggestion: name, distance, free spaces and price (blank when there is none).
     */
    private static class SuggestionsAdapter extends ArrayAdapter<ParkingSuggestion> {

        /**
         * The layout given to super is only a default; getView inflates and fills its own rows, so
         * ArrayAdapter's built-in TextView binding is not used.
         */
        SuggestionsAdapter(Context context) {
            super(context, R.layout.parking_suggestion_list_row_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row is inflated only when there is none to reuse, and every
            // field is set again so no values from an earlier suggestion remain.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.parking_suggestion_list_row_item, parent, false);
            }
            ParkingSuggestion suggestion = getItem(position);
            // The price is read first so that a null, meaning no general price, blanks the price
            // field instead of being formatted.
            Float price = suggestion.generalPrice();

            ((TextView) convertView.findViewById(R.id.parkingName)).setText(suggestion.parkingName);
            ((TextView) convertView.findViewById(R.id.distance)).setText(suggestion.distance);
            ((TextView) convertView.findViewById(R.id.freeSpaces)).setText(
                    suggestion.freeSpaces + suggestion.unknownSpaces + "/" + suggestion.allSpaces);
            ((TextView) convertView.findViewById(R.id.price)).setText(price == null ? ""
                    : Utils.getFormattedPriceLong(price, suggestion.generalCurrency(), suggestion.generalPriceUnit()));
            return convertView;
        }
    }
}
