package com.jalnero.gallabex.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of on-street parking payment transactions and the number of pages there are.
 */
public class OrderPscsTransactionsRoot {

    @SerializedName("order_pscs_transactions")
    private ArrayList<OrderPscsTransaction> orderPscsTransactions = new ArrayList<>();
    @SerializedName("total_pages")
    private int totalPages;

    public ArrayList<OrderPscsTransaction> getOrderPscsTransactions() {
        return orderPscsTransactions;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
