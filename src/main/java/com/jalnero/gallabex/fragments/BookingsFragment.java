/*
 * Shows a list of bookings for the filter given to newInstance, filling a ListView adapter from
 * paged server responses. Page 1 is requested once the activity exists, and the fragment is passed
 * to a scroll listener, with later pages going through the public fetchBookings. Each response
 * appends its bookings, hides the empty message once the adapter holds anything, and stores the
 * server's page total. That total decides whether a later page request is sent at all.
 */
package com.jalnero.gallabex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.adapters.BookingsAdapter;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.models.Booking;
import com.jalnero.gallabex.models.BookingsRoot;
import com.jalnero.gallabex.network.SharedRequestQueue;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.network.requests.BookingsRequest;
import com.jalnero.gallabex.subclasses.BaseFragment;
import com.jalnero.gallabex.subclasses.BookingsScrollListener;

public class BookingsFragment extends BaseFragment {
    private static final String GET_BOOKINGS_REQUEST = "get_bookings";
    private static final String FILTER_ARG = "filter";
    private View mView;
    private BookingsAdapter mListAdapter;
    /**
     * Starts at 1 so the first fetch of page 1 passes the page check before any response has
     * reported the real total.
     */
    private int mTotalPages = 1;

    /**
     * Stores the filter in the arguments Bundle, which getFilterFromArguments reads back for every
     * request.
     */
    public static BookingsFragment newInstance(String argFilter) {
        BookingsFragment fragment = new BookingsFragment();
        Bundle args = new Bundle();
        args.putString(FILTER_ARG, argFilter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mView = getView();
        mListAdapter = new BookingsAdapter(getActivity());
        ListView listView = (ListView) mView.findViewById(R.id.listView);
        listView.setAdapter(mListAdapter);
        listView.setOnScrollListener(new BookingsScrollListener(4, this));

        // The empty message shows until a response brings the first booking; a failed fetch
        // leaves it visible.
        showEmptyListMsg();
        fetchBookings(1);
    }

    public void fetchBookings(int page) {
        VolleyListener<BookingsRoot> listener = new VolleyListener<BookingsRoot>() {

            @Override
            public void onErrorResponse(ServerError error) {
            }

            @Override
            public void onResponse(BookingsRoot bookingsRoot) {
                // Overwritten by each response, so the limit in fetchBookings follows the latest
                // count the server sent.
                mTotalPages = bookingsRoot.getTotalPages();
                // Appends rather than replaces, so pages pile up in arrival order, and a page
                // delivered twice adds its bookings twice.
                for(Booking booking : bookingsRoot.getBookings()) {
                    mListAdapter.data.add(booking);
                }
                // Checks the whole adapter, not this page, so an empty later page does not bring
                // the message back.
                if (!mListAdapter.isEmpty()) {
                    hideEmptyListMsg();
                }
                mListAdapter.notifyDataSetChanged();
            }
        };
        // Example: after a response reporting 3 pages, fetchBookings(3) sends a request while
        // fetchBookings(4) does nothing.
        if (mTotalPages >= page) {
            // Cancels requests under the same tag the new request is given below, before that
            // request starts.
            SharedRequestQueue.cancelAllRequests(GET_BOOKINGS_REQUEST);
            BookingsRequest request = new BookingsRequest(getFilterFromArguments(), page, listener, this);
            request.withTag(GET_BOOKINGS_REQUEST)
                    .withLoadingForced()
                    .withDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            startLocalRequest(request);
        }
    }

    private void showEmptyListMsg() {
        TextView emptyTextView = (TextView) mView.findViewById(R.id.empty_list);
        emptyTextView.setText(R.string.bookings_list_empty);
        emptyTextView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyListMsg() {
        TextView emptyTextView = (TextView) mView.findViewById(R.id.empty_list);
        emptyTextView.setVisibility(View.GONE);
    }

    /**
     * Falls back to an empty string when the fragment has no arguments or no filter entry.
     */
    private String getFilterFromArguments() {
        Bundle args = getArguments();
        return args != null ? args.getString(FILTER_ARG, "") : "";
    }
}
