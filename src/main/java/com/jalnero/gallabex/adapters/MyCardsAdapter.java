/*
 * Card list built on SwipeWithDefaultAdapter. It creates MyCardsViewHolder rows, supplies the text
 * shown when there are no cards, and narrows the listener type to CardsAdapterListener. Each row
 * shows the card's description (hidden when empty) and its masked number, and it is marked
 * selected when the card is the default. A tap on the row's edit icon sends the bound card to the
 * listener's edit callback.
 */
package com.jalnero.gallabex.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.network.models.Card;

import java.util.ArrayList;

public class MyCardsAdapter extends SwipeWithDefaultAdapter<Card> {

    public MyCardsAdapter(final ArrayList<Card> items, MyCardsViewHolder.CardsAdapterListener listener) {
        super(items, listener);
    }

    @Override
    protected SwipeToDeleteAdapter.SwipeToDeleteViewHolder<Card> onCreateNormalViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with its parent but not attached, which RecyclerView requires, and
        // gets the narrowed listener.
        return new MyCardsViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_list_item, parent, false),
                getListener());
    }

    @Override
    protected int getEmptyViewText() {
        // A positive resource id here is what makes the base show its empty placeholder row.
        return R.string.no_cards_available;
    }

    @Override
    protected MyCardsViewHolder.CardsAdapterListener getListener() {
        // The constructor accepts only a CardsAdapterListener, which is what this cast expects.
        return (MyCardsViewHolder.CardsAdapterListener) super.getListener();
    }

    public static class MyCardsViewHolder extends SwipeToDeleteAdapter.SwipeToDeleteViewHolder<Card> implements View.OnClickListener {

        public final TextView cardDescription;
        public final TextView cardNumber;

        public MyCardsViewHolder(View itemView, CardsAdapterListener listener) {
            super(itemView, listener);

            cardDescription = (TextView) itemView.findViewById(R.id.card_description);
            cardNumber = (TextView) itemView.findViewById(R.id.card_number);
            // Only the edit icon gets this listener; onClick sends its taps to the edit callback.
            itemView.findViewById(R.id.edit_icon).setOnClickListener(this);
        }

        @Override
        protected void updateViewStatus(Card item) {
            // TextUtils.isEmpty treats both null and "" as empty, and the VISIBLE branch restores
            // rows that were hidden for an earlier card.
            if (TextUtils.isEmpty(item.getDescription())) {
                cardDescription.setVisibility(View.GONE);
            } else {
                cardDescription.setVisibility(View.VISIBLE);
                cardDescription.setText(item.getDescription());
            }
            cardNumber.setText(item.getCardMask());

            // The selected state marks the default card, and it is set on every bind so recycled
            // rows do not keep an old mark.
            itemView.setSelected(item.isDefault());
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.edit_icon:
                    ((CardsAdapterListener)mListener).onEditClicked(getCurrentItem());
                    break;
            }
        }

        /**
         * Adds an edit callback on top of the swipe listener, which is why onClick casts mListener
         * to this type.
         */
        public interface CardsAdapterListener extends SwipeToDeleteViewHolder.SwipeAdapterListener<Card> {
            void onEditClicked(Card card);
        }
    }
}
