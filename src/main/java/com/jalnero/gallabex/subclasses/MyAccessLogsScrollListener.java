/*
 * Endless-scroll pager for the access log list: each scroll compares the item count with the last
 * one seen, and once the remaining rows fall within the threshold it asks the fragment for the
 * next page.
 */
package com.jalnero.gallabex.subclasses;

import android.widget.AbsListView;

import com.jalnero.gallabex.fragments.MyAccessLogsFragment;

public class MyAccessLogsScrollListener implements AbsListView.OnScrollListener {

    private int mVisibleThreshold = 5;
    private int mCurrentPage = 0;
    private int mPreviousTotal = 0;
    private boolean mLoading = true;
    private final MyAccessLogsFragment mFragment;

    public MyAccessLogsScrollListener(int visibleThreshold, MyAccessLogsFragment fragment) {
        this.mVisibleThreshold = visibleThreshold;
        this.mFragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // With threshold 5 and 30 rows, loading ends and the page becomes 1; at first=20,
        // visible=6 the test 30-6=24 <= 25 requests page 2. An empty list or a fetch that adds no
        // rows never passes this check, so no page follows.
        if (mLoading && (totalItemCount > mPreviousTotal)) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
            mCurrentPage++;
        }

        if (!mLoading && ((totalItemCount - visibleItemCount) <= (mVisibleThreshold +
                firstVisibleItem))) {
            // End has been reached
            mFragment.fetchMyAccessLogs(mCurrentPage + 1);
            mLoading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
