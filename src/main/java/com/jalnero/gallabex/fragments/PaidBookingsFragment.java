/*
 * Lists paid bookings and loads further pages from the server as the user scrolls towards the end
 * of the list. newInstance stores a filter string in the arguments, which getFilterFromArguments
 * reads back, giving "" when there are no arguments or no filter. onActivityCreated wires the
 * adapter and the scroll listener, shows the empty-list message and asks for page 1. Responses
 * append bookings to the adapter and record the total page count. onScroll uses mLoading,
 * mPreviousTotal and mCurrentPage to request each next page only once.
 */
package com.jalnero.gallabex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.adapters.BookingsAdapter;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.models.Booking;
import com.jalnero.gallabex.models.BookingsRoot;
import com.jalnero.gallabex.network.PaidBookingsRequest;
import com.jalnero.gallabex.network.SharedRequestQueue;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.subclasses.BaseFragment;

public class PaidBookingsFragment extends BaseFragment implements AbsListView.OnScrollListener {

  private static final String GET_PAID_BOOKINGS_REQUEST = "get_paid_bookings";
  private static final String FILTER_ARG = "filter";
  private BookingsAdapter mListAdapter;
  /**
   * Last reported page count; starting at 1 lets the first request through.
   */
  private int mTotalPages = 1;
  /**
   * Unseen rows below the visible window at which the next page is fetched.
   */
  private int mVisibleThreshold = 4;
  private int mCurrentPage = 0;
  private int mPreviousTotal = 0;
  /**
   * True while a page is awaited; it starts true because page 1 is requested from
   * onActivityCreated, not from onScroll.
   */
  private boolean mLoading = true;
  private View mView;

  public static PaidBookingsFragment newInstance(String filter) {
    PaidBookingsFragment f = new PaidBookingsFragment();

    Bundle args = new Bundle();
    args.putString(FILTER_ARG, filter);
    f.setArguments(args);

    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_bookings, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    mView = getView();
    mListAdapter = new BookingsAdapter(getActivity());
    final ListView listView = (ListView) mView.findViewById(R.id.listView);
    listView.setAdapter(mListAdapter);
    listView.setOnScrollListener(this);

    showEmptyListMsg();

    // Runs after the adapter and scroll listener are set, so the response has an adapter to fill.
    fetchObjects(1);
  }

  public void fetchObjects(int page) {

    VolleyListener<BookingsRoot> listener = new VolleyListener<BookingsRoot>() {

      @Override
      public void onErrorResponse(ServerError serverError) {
      }

      @Override
      public void onResponse(BookingsRoot bookingsRoot) {
        // Updated on every page, so a changed server count moves the limit checked in
        // fetchObjects.
        mTotalPages = bookingsRoot.getTotalPages();

        for (Booking booking : bookingsRoot.getBookings()) {
          mListAdapter.data.add(booking);
        }

        // Hidden once at least one booking is listed, so an empty result keeps the message.
        if (!mListAdapter.isEmpty()) {
          hideEmptyListMsg();
        }
        mListAdapter.notifyDataSetChanged();
      }
    };

    // Requests for pages beyond mTotalPages are skipped. Since onScroll still sets mLoading, later
    // scrolling stops requesting once the last page is loaded.
    if (mTotalPages >= page) {
      // Only one request with this tag is kept in flight, so an older pending page cannot arrive
      // after a newer one.
      SharedRequestQueue.cancelAllRequests(GET_PAID_BOOKINGS_REQUEST);
      startLocalRequest(new PaidBookingsRequest(page, listener, this)
          .withTag(GET_PAID_BOOKINGS_REQUEST)
          .withLoadingForced()
          .withDateFormat("yyyy-MM-dd'T'HH:mm:ss")
      );
    }
  }

  private void showEmptyListMsg() {
    TextView emptyListTextView = (TextView) mView.findViewById(R.id.empty_list);
    emptyListTextView.setText(R.string.bookings_list_empty);
    emptyListTextView.setVisibility(View.VISIBLE);
  }

  private void hideEmptyListMsg() {
    TextView emptyListTextView = (TextView) mView.findViewById(R.id.empty_list);
    emptyListTextView.setVisibility(View.GONE);
  }

  private String getFilterFromArguments() {
    Bundle args = getArguments();
    return (args != null) ? args.getString(FILTER_ARG, "") : "";
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    //No needed
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (mLoading) {
      // A grown list ends the wait. For example, 20 rows after 0 gives mPreviousTotal 20 and
      // mCurrentPage 1, so the next request asks for page 2.
      if (totalItemCount > mPreviousTotal) {
        mLoading = false;
        mPreviousTotal = totalItemCount;
        mCurrentPage++;
      }
    }
    // With 40 rows and 10 visible, 40 - 10 = 30 <= firstVisibleItem + 4 first holds when
    // firstVisibleItem is 26.
    if (!mLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + mVisibleThreshold)) {
      fetchObjects(mCurrentPage + 1);
      mLoading = true;
    }
  }
}
