/*
 * Fills the shared swipe-to-delete list screen with the user's payment cards, supplying the card
 * adapter, the list, update and delete requests, and the texts and icon the base screen shows.
 * Adding a card sends no typed name: it asks the server for a payment URL and opens it in a web
 * view dialog. The text input is used for renaming: onEditClicked remembers the card and opens
 * action mode, addNewItem sends the new description, and hideActionMode forgets the card. Renames
 * and default changes both go through updateCard.
 */
package com.jalnero.gallabex.fragments;

import android.content.Context;
import android.widget.TextView;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.adapters.MyCardsAdapter;
import com.jalnero.gallabex.adapters.SwipeToDeleteAdapter;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.SharedRequestQueue;
import com.jalnero.gallabex.network.models.Card;
import com.jalnero.gallabex.network.models.PayUrlResponse;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.network.requests.AddCardRequest;
import com.jalnero.gallabex.network.requests.DeleteCardRequest;
import com.jalnero.gallabex.network.requests.GetCardsRequest;
import com.jalnero.gallabex.network.requests.UpdateCardRequest;
import com.jalnero.gallabex.subclasses.TextInputLayoutKey;

import java.util.ArrayList;

public class MyCardsFragment extends FragmentWithSwipeToDelete<Card> implements MyCardsAdapter.MyCardsViewHolder.CardsAdapterListener {

    private static final String DEFAULT_REQUEST = "set_default";
    /**
     * Set only by onEditClicked and cleared by hideActionMode; addNewItem does nothing while it is
     * null.
     */
    private Card mEditingCard;


    public static MyCardsFragment getInstance(){
        return new MyCardsFragment();
    }

    @Override
    protected SwipeToDeleteAdapter<Card> getAdapter()  {
        return new MyCardsAdapter(null, this);
    }

    @Override
    protected void downloadItemsList(VolleyListener<ArrayList<Card>> volleyListener) {
        startLocalRequest(new GetCardsRequest(volleyListener, this).withLoadingForced());
    }

    @Override
    public String getTitle(Context context){
        return context.getString(R.string.drawer_credit_card);
    }

    @Override
    protected void formatNewItemTextInput(TextInputLayoutKey textInputLayoutKey) {
        // The input is keyed "description", the card field that addNewItem changes.
        textInputLayoutKey.setKey("description");
        textInputLayoutKey.setHint(getString(R.string.new_card_name));
    }

    @Override
    protected void formatDefaultItemView(TextView textView) {
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.default_card, 0, 0, 0);
        textView.setText(R.string.default_card_text);
    }

    @Override
    protected void hideActionMode() {
        super.hideActionMode();

        // Closing action mode always forgets the card being renamed, so later input cannot change
        // it.
        mEditingCard = null;
    }

    @Override
    protected void onAddNewItemClicked() {
        VolleyListener<PayUrlResponse> volleyListener = new VolleyListener<PayUrlResponse>() {
            @Override
            public void onErrorResponse(ServerError serverError) {
            }

            @Override
            public void onResponse(PayUrlResponse item) {
                // The payment page is opened from the URL in the server's reply.
                replaceFragment(PaymentWebViewDialogFragmentV4.getInstance(item.getPayUrl()), true, true);
            }
        };

        AddCardRequest request = new AddCardRequest(volleyListener,this);
        request.withLoadingForced();

        startLocalRequest(request);
    }

    @Override
    protected void addNewItem(String itemDescription) {
        if(mEditingCard != null) {
            mEditingCard.setDescription(itemDescription);
            updateCard(mEditingCard, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The list is fetched only when no request is counted as loading, so returning mid-request
        // does not start a second fetch.
        if (getLoadingCount() == 0) {
            downloadItemsList(this);
        }
    }

    /**
     * Sends the whole card, then replaces it in the adapter with the server's copy and closes
     * action mode; a default change also reports onDefaultItemUpdated.
     */
    private void updateCard(final Card item, final boolean setAsDefault) {
        VolleyListener<Card> volleyListener = new VolleyListener<Card>() {
            @Override
            public void onErrorResponse(ServerError serverError) {}

            @Override
            public void onResponse(final Card item) {
                // With no RecyclerView the adapter is updated at once; otherwise the update is
                // posted to the view's message queue.
                if(mRecyclerView == null){
                    mAdapter.updateItem(item);
                } else {
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.updateItem(item);
                        }
                    });
                }

                // Also clears mEditingCard, which ends a rename.
                hideActionMode();
                if(setAsDefault) onDefaultItemUpdated();
            }
        };

        // Renames share the DEFAULT_REQUEST tag, so starting one cancels a pending default change,
        // and the reverse.
        SharedRequestQueue.cancelAllRequestsContainingTag(DEFAULT_REQUEST);

        UpdateCardRequest request = new UpdateCardRequest(item, volleyListener,this);
        request.withTag(DEFAULT_REQUEST).withLoadingForced();

        startLocalRequest(request);
    }

    @Override
    protected void updateDefaultItem(Card item) {
        // The flag is set on the card before it is sent, so the request carries it.
        item.setIsDefault(true);
        updateCard(item, true);
    }

    @Override
    protected int getSameItemClickedAgainError() {
        return R.string.card_already_selected_default;
    }

    @Override
    protected JsonRequest<Void> getDeleteRequest(Card item, VolleyListener<Void> volleyListener, LoadingListener loadingListener) {
        // Deletion identifies the card by its id.
        return new DeleteCardRequest(item.getId(), volleyListener, loadingListener);
    }

    @Override
    public void onEditClicked(Card item) {
        // Remembered before action mode opens, so addNewItem knows which card the typed text
        // renames.
        mEditingCard = item;
        startActionMode(item.getDescription());
    }
}
