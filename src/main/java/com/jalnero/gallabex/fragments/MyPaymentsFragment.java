/*
 * Shows the user's order transactions in a list that pulls more pages from the server as the user
 * scrolls towards its end. Once the activity exists, onActivityCreated binds the adapter, shows
 * the empty-list message and asks for page 1. Each response appends its items to the adapter,
 * stores the server's page count and hides the message once any row is listed. onScroll tracks the
 * loaded page count and a loading flag, and calls fetchObjects for the next page when few unseen
 * rows remain.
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
import com.jalnero.gallabex.adapters.OrderPscsTransactionsAdapter;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.models.OrderPscsTransaction;
import com.jalnero.gallabex.models.OrderPscsTransactionsRoot;
import com.jalnero.gallabex.network.SharedRequestQueue;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.network.requests.OrderPscsTransactionsRequest;
import com.jalnero.gallabex.subclasses.BaseFragment;

public class MyPaymentsFragment extends BaseFragment implements AbsListView.OnScrollListener {

  private static final String GET_ORDER_PSCS_TRANSACTIONS_REQUEST = "get_order_pscs_transactions";
  /**
   * Page count from the last response; it starts at 1 so page 1 can be requested before any reply
   * arrives.
   */
  private int mTotalPages = 1;
  /**
   * Rows left below the visible ones at which the next page is requested.
   */
  private int mVisibleThreshold = 4;
  /**
   * Pages received so far, as counted by onScroll each time the list grows.
   */
  private int mCurrentPage = 0;
  private int mPreviousTotal = 0;
  /**
   * Starts true so onScroll requests nothing until the rows of page 1 arrive.
   */
  private boolean mLoading = true;
  private OrderPscsTransactionsAdapter mOrderPscsTransactionAdapter;
  private View mView;

  public static MyPaymentsFragment newInstance() {
    return new MyPaymentsFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_my_payments, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    mView = getView();
    mOrderPscsTransactionAdapter = new OrderPscsTransactionsAdapter(getActivity());
    final ListView listView = (ListView) mView.findViewById(R.id.listView);
    listView.setAdapter(mOrderPscsTransactionAdapter);
    listView.setOnScrollListener(this);

    // Shown before the first request, so the message stays up until a response adds at least one
    // row.
    showEmptyListMsg();

    fetchObjects(1);
  }

  public void fetchObjects(int page) {

    VolleyListener<OrderPscsTransactionsRoot> listener = new VolleyListener<OrderPscsTransactionsRoot>() {

      @Override
      public void onErrorResponse(ServerError serverError) {
      }

      @Override
      public void onResponse(OrderPscsTransactionsRoot pscsTransactionsRoot) {
        mTotalPages = pscsTransactionsRoot.getTotalPages();

        for (OrderPscsTransaction orderPscsTransaction : pscsTransactionsRoot.getOrderPscsTransactions()) {
          mOrderPscsTransactionAdapter.data.add(orderPscsTransaction);
        }

        if (!mOrderPscsTransactionAdapter.isEmpty()) {
          hideEmptyListMsg();
        }
        mOrderPscsTransactionAdapter.notifyDataSetChanged();
      }
    };

    // A page past the last known page is not requested; onScroll sets mLoading anyway, so the list
    // never grows again and scrolling requests nothing more.
    if (mTotalPages >= page) {
      // Cancels any pending request with this tag, so only the newest page request can add rows.
      SharedRequestQueue.cancelAllRequests(GET_ORDER_PSCS_TRANSACTIONS_REQUEST);
      startLocalRequest(
          new OrderPscsTransactionsRequest(page, listener, this)
              .withTag(GET_ORDER_PSCS_TRANSACTIONS_REQUEST)
              .withLoadingForced()
              .withDateFormat("yyyy-MM-dd HH:mm:ss")
      );
    }
  }

  private void showEmptyListMsg() {
    TextView emptyListTextView = (TextView) mView.findViewById(R.id.empty_list);
    emptyListTextView.setText(R.string.order_pscs_transactions_list_empty);
    emptyListTextView.setVisibility(View.VISIBLE);
  }

  private void hideEmptyListMsg() {
    TextView emptyListTextView = (TextView) mView.findViewById(R.id.empty_list);
    emptyListTextView.setVisibility(View.GONE);
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    //No needed
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (mLoading) {
      // While loading, a longer list means the page arrived. For example, going from 0 rows to 20
      // rows sets mPreviousTotal to 20 and mCurrentPage to 1.
      if (totalItemCount > mPreviousTotal) {
        mLoading = false;
        mPreviousTotal = totalItemCount;
        mCurrentPage++;
      }
    }
    // With 20 rows, 8 visible and a threshold of 4, page 2 is requested once firstVisibleItem
    // reaches 8, since 20 - 8 = 12 <= 8 + 4.
    if (!mLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + mVisibleThreshold)) {
      fetchObjects(mCurrentPage + 1);
      // Set after the call so no other page is requested until onScroll sees the list grow.
      mLoading = true;
    }
  }
}
