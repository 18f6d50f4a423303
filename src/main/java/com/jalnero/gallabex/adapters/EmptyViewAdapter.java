/*
 * Base RecyclerView adapter that shows a single placeholder row when its item list is empty and
 * the subclass supplies a positive string resource. getItemCount reports one row in that case, and
 * getItemViewType marks it TYPE_EMPTY. onCreateViewHolder and onBindViewHolder then send that row
 * to the placeholder holder and every other row to the subclass's normal methods. An observer
 * registered in the constructor forces a full refresh when the list stops or starts being empty,
 * because the placeholder row does not fit ranged insert and remove notices.
 */
package com.jalnero.gallabex.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnero.gallabex.R;

import java.util.List;

/**
 * Adapter for a {@link RecyclerView} which display an empty view when the dataset is empty
 * {@code Y} defines your custom dataset
 */
public abstract class EmptyViewAdapter<T extends RecyclerView.ViewHolder, Y>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of every real item row.
     */
    protected static final int TYPE_NORMAL = 0;
    /**
     * View type of the single placeholder row shown for an empty list.
     */
    protected static final int TYPE_EMPTY = 1;
    private RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // An insert count equal to the list size means the list was empty before, so the
            // placeholder must go. For example, 3 items added to an empty list give itemCount 3
            // and size 3, and the whole list is refreshed.
            if (itemCount > 0 && mItems != null && mItems.size() == itemCount) {
                notifyDataSetChanged();
            }
            super.onItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // After a removal that empties the list, a full refresh is needed so the count goes
            // back to 1 and the placeholder appears.
            if (mItems == null || mItems.size() == 0) {
                notifyDataSetChanged();
            }
            super.onItemRangeRemoved(positionStart, itemCount);
        }
    };
    /**
     * Custom dataset
     */
    protected List<Y> mItems;

    public EmptyViewAdapter(List<Y> items) {
        // The list is kept by reference, so later changes by the caller are seen here once the
        // adapter is notified.
        mItems = items;
        registerAdapterDataObserver(mAdapterDataObserver);
    }

    /**
     * The inflated layout must contain a TextView with id android.R.id.text1, which the holder
     * looks up.
     */
    protected EmptyViewHolder onCreateEmptyViewHolder(ViewGroup parent, int viewType) {
        return new EmptyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.empty_list_row, parent, false), getEmptyViewText());
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType != TYPE_EMPTY ?
                onCreateNormalViewHolder(parent, viewType) :
                onCreateEmptyViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // This holds only while the list is empty and a text resource is given, and in that case
        // the count is 1, so only position 0 gets TYPE_EMPTY.
        return mItems != null && mItems.size() == 0 && getEmptyViewText() > 0 ?
                TYPE_EMPTY : TYPE_NORMAL;
    }

    /**
     * Returns a string resource id for the placeholder; a value of zero or less turns the
     * placeholder off.
     */
    protected abstract int getEmptyViewText();

    protected abstract T onCreateNormalViewHolder(ViewGroup parent, int viewType);

    protected void onBindEmptyViewHolder(EmptyViewHolder viewHolder, int position) {
        viewHolder.bind(getEmptyViewText());
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_EMPTY) {
            onBindEmptyViewHolder((EmptyViewHolder) holder, position);
        } else {
            onBindNormalViewHolder((T) holder, position);
        }
    }

    protected abstract void onBindNormalViewHolder(final T holder, int position);

    /**
     * The cases are: a null list gives 0 rows, a list with no placeholder text gives its own size,
     * and otherwise the size with a minimum of 1, so 0 items give 1 placeholder row and 4 items
     * give 4 rows.
     */
    @Override
    public final int getItemCount() {
        int count;
        if (mItems == null) {
            count = 0;
        } else if (getEmptyViewText() <= 0) {
            // no empty view, show the list even if empty
            count = mItems.size();
        } else {
            count = mItems.size();
            if (count == 0) {
                count = 1;
            }
        }
        return count;
    }

    /**
     * Holder of the placeholder row, whose text comes from the resource id passed in.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        private final TextView mTextView;

        public EmptyViewHolder(View itemView, int textResource) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(android.R.id.text1);
            mTextView.setText(textResource);
        }

        /**
         * Sets the text again on bind, so a reused placeholder row shows the current resource.
         */
        public void bind(int textResource) {
            mTextView.setText(textResource);
        }
    }
}
