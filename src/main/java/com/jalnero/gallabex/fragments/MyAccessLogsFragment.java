/*
 * Lists the user's access log entries page by page. Page 1 is requested once the activity is
 * created, and a scroll listener calls fetchMyAccessLogs with later page numbers. Each response
 * appends its logs to the adapter and records the server's total page count, which
 * fetchMyAccessLogs checks before requesting. A pending log request is cancelled by its tag before
 * a new one starts, and the empty-list message shows until a non-empty page arrives.
 */
package com.jalnero.gallabex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.adapters.MyAccessLogsAdapter;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.network.SharedRequestQueue;
import com.jalnero.gallabex.network.models.AccessLog;
import com.jalnero.gallabex.network.models.MyAccessLogsRoot;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.network.requests.MyAccessLogsRequest;
import com.jalnero.gallabex.subclasses.MyAccessLogsScrollListener;

public class MyAccessLogsFragment extends ActionBarFragment {

    private MyAccessLogsAdapter mListAdapter;
    private View mView;

    /**
     * Shared by every page request, so starting one cancels any earlier one still pending.
     */
    private static final String GET_MY_ACCESS_LOGS_REQUEST = "get_my_access_logs";
    /**
     * Starts at 1 so page 1 is allowed before any response; each response overwrites it.
     */
    private int mTotalPages = 1;

    public static MyAccessLogsFragment getInstance() {
        return new MyAccessLogsFragment();
    }

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.drawer_my_access_logs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_access_logs, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView returns the layout inflated in onCreateView, which has run by this point.
        mView = getView();
        mListAdapter = new MyAccessLogsAdapter(getActivity());

        ListView listView = (ListView) mView.findViewById(R.id.listView);

        listView.setAdapter(mListAdapter);
        // The scroll listener holds this fragment and requests later pages through
        // fetchMyAccessLogs.
        listView.setOnScrollListener(new MyAccessLogsScrollListener(4, this));

        showEmptyListMsg();
        fetchMyAccessLogs(1);
    }

    /**
     * Requests the page only while it does not exceed the last known total. Example: after a
     * response with 3 total pages, page 3 is sent and page 4 is ignored.
     */
    public void fetchMyAccessLogs(int nextPage) {
        VolleyListener<MyAccessLogsRoot> listener = new VolleyListener<MyAccessLogsRoot>() {
            // On failure the list is left as it is and no retry is made.
            @Override
            public void onErrorResponse(ServerError serverError) {

            }

            @Override
            public void onResponse(MyAccessLogsRoot item) {
                mTotalPages = item.getTotalPages();
                for (AccessLog accessLog : item.getAccessLogs()) {
                    mListAdapter.data.add(accessLog);
                }

                // An empty first page leaves the empty-list message showing.
                if (!mListAdapter.data.isEmpty()) {
                    hideEmptyListMsg();
                }
                mListAdapter.notifyDataSetChanged();
            }
        };

        if (mTotalPages >= nextPage) {
            // A newer page request drops an earlier pending one, so only the newest response is
            // appended.
            SharedRequestQueue.cancelAllRequestsContainingTag(GET_MY_ACCESS_LOGS_REQUEST);

            MyAccessLogsRequest request = new MyAccessLogsRequest(nextPage, listener, this);
            request.withTag(GET_MY_ACCESS_LOGS_REQUEST).withLoadingForced().withDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            startLocalRequest(request);
        }
    }

    private void showEmptyListMsg() {
        TextView emptyListTextView = (TextView) mView.findViewById(R.id.empty_list);
        emptyListTextView.setText(R.string.my_access_logs_list_empty);
        emptyListTextView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyListMsg() {
        mView.findViewById(R.id.empty_list).setVisibility(View.GONE);
    }
}
