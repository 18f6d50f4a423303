/*
 * Endless-scroll pager for the bookings list: on each scroll it compares the item count with the
 * last one seen, and asks the fragment for the next page once the last visible row is near the
 * end.
 */
package com.jalnero.gallabex.subclasses;

import android.widget.AbsListView;

import com.jalnero.gallabex.fragments.BookingsFragment;

public class BookingsScrollListener implements AbsListView.OnScrollListener {

    private int mVisibleThreshold = 5;
    private int mCurrentPage = 0;
    private int mPreviousTotal = 0;
    private boolean mLoading = true;
    private final BookingsFragment mFragment;

    public BookingsScrollListener(int visibleThreshold, BookingsFragment fragment) {
        this.mVisibleThreshold = visibleThreshold;
        this.mFragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // For example, with threshold 5 and 20 rows the page becomes 1, and at first=10, visible=6
        // the test 20-6=14 <= 15 requests page 2. A fetch that adds no rows never ends the loading
        // state, so no further page is asked for.
        if (mLoading && (totalItemCount > mPreviousTotal)) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
            mCurrentPage++;
        }

        if (!mLoading && ((totalItemCount - visibleItemCount) <= (mVisibleThreshold +
                firstVisibleItem))) {
            // End has been reached
            mFragment.fetchBookings(mCurrentPage + 1);
            mLoading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
