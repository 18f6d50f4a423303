/*
 * Keeps a RecyclerView list of items that can be swiped to delete, and tracks each item's swipe
 * state so it survives view recycling and rebinding. States live in a map keyed by the item's
 * toString value. onViewRecycled saves the state a view had when it was recycled, setStatus sets
 * it directly, and onBindNormalViewHolder passes the stored state (0 if none) to bindItem. The
 * view holder stores its bound item in the row view's tag. It forwards click, delete and undo
 * events from the SwipeableView to the listener with that item.
 */
package com.jalnero.gallabex.adapters;

import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnero.gallabex.subclasses.SwipeableView;

import java.util.ArrayList;

public abstract class SwipeToDeleteAdapter<T> extends EmptyViewAdapter<SwipeToDeleteAdapter.SwipeToDeleteViewHolder<T>, T> {

    private final SwipeToDeleteViewHolder.SwipeAdapterListener<T> mListener;
    /**
     * Keys are item toString values, so two items with the same string share one state. Entries
     * are dropped by removeItem and cleared by setItems.
     */
    private ArrayMap<String, Integer> mStatuses;

    public SwipeToDeleteAdapter(ArrayList<T> items, SwipeToDeleteViewHolder.SwipeAdapterListener<T> listener) {
        super(items);

        this.mListener = listener;
        this.mStatuses = new ArrayMap<>();
    }

    public int getItemPosition(T item) {

        return this.mItems.indexOf(item);
    }

    public void setItems(ArrayList<T> items) {

        this.mItems = items;

        this.mStatuses.clear();

        notifyDataSetChanged();
    }

    public void addItem(T item, int position) {

        if (this.mItems == null) {

            this.mItems = new ArrayList<>();
        }

        // Out-of-range positions are clamped instead of throwing: with 3 items, -2 inserts at
        // index 0 and 7 appends at index 3.
        if (position < 0) {

            position = 0;

        } else if (position > this.mItems.size()) {

            position = this.mItems.size();
        }

        this.mItems.add(position, item);

        notifyItemInserted(position);
    }

    public void updateItem(T item) {

        if (this.mItems != null && item != null) {

            // indexOf matches by equals, so an updated copy that equals the stored item replaces
            // it at the same position.
            int position = this.mItems.indexOf(item);

            if (position >= 0) {

                this.mItems.set(position, item);

                notifyItemChanged(position);
            }
        }
    }

    public void removeItem(T item) {

        if (this.mItems != null && item != null) {

            int position = this.mItems.indexOf(item);

            if (position >= 0) {

                this.mItems.remove(item);
                this.mStatuses.remove(item.toString());

                notifyItemRemoved(position);
            }
        }
    }

    public T getItem(int position) {

        // Returns null instead of throwing when the list is null or the position is at or past its
        // end.
        return this.mItems != null && this.mItems.size() > position ? this.mItems.get(position) : null;
    }

    @Override
    protected void onBindNormalViewHolder(SwipeToDeleteViewHolder<T> holder, int position) {

        T item = getItem(position);
        Integer status = this.mStatuses.get(item.toString());

        holder.bindItem(getItem(position), status == null ? 0 : status);
    }

    public void setStatus(T item, int state) {
        this.mStatuses.put(item.toString(), state);

        int position = this.mItems.indexOf(item);
        if (position >= 0) {

            notifyItemChanged(position);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        if (holder instanceof SwipeToDeleteViewHolder) {
            // The state is read from the view before the view is reused, so the next bind of the
            // same item restores it.
            int currentState = ((SwipeableView) holder.itemView).getCurrentState();

            T item = (T) holder.itemView.getTag();
            if (item != null) {
                this.mStatuses.put(item.toString(), currentState);
            }

        }
    }

    protected SwipeToDeleteViewHolder.SwipeAdapterListener<T> getListener() {

        return this.mListener;
    }

    public static abstract class SwipeToDeleteViewHolder<T> extends RecyclerView.ViewHolder implements SwipeableView.SwipeListenerInterface {

        protected final SwipeAdapterListener<T> mListener;

        /**
         * itemView must be a SwipeableView, since it is cast to register this holder for its swipe
         * events.
         */
        public SwipeToDeleteViewHolder(View itemView, SwipeAdapterListener<T> listener) {
            super(itemView);
            ((SwipeableView) itemView).setSwipeListener(this);
            mListener = listener;
        }

        public final void bindItem(T item, int state) {

            // getCurrentItem and onViewRecycled find the item in this tag, so it is set before the
            // state and the subclass update are applied.
            this.itemView.setTag(item);
            ((SwipeableView) itemView).setState(state, false);

            updateViewStatus(item);
        }

        protected T getCurrentItem() {
            return (T) this.itemView.getTag();
        }

        protected abstract void updateViewStatus(T item);

        @Override
        public void performClick(SwipeableView view) {
            mListener.onItemClicked(getCurrentItem());
        }

        @Override
        public void itemDeleted(SwipeableView view) {
            mListener.deleteItem(getCurrentItem());
        }

        @Override
        public void itemDeleteUndo(SwipeableView view) {
            mListener.undoDeleteItem(getCurrentItem());
        }

        public interface SwipeAdapterListener<T> {
            void onItemClicked(T item);

            void deleteItem(T item);

            void undoDeleteItem(T item);
        }

    }
}
