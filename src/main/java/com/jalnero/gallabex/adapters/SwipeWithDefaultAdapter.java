/*
 * Adds to the swipe-to-delete adapter a default flag rule: adding or updating an item flagged as
 * default clears the flag on every item not equal to it. setItemDefault walks the whole list,
 * fixes each flag and puts the given instance in place of its equal entry, then refreshes the list
 * if anything changed.
 */
package com.jalnero.gallabex.adapters;

import com.jalnero.gallabex.callbacks.DefaultItem;

import java.util.ArrayList;

public abstract class SwipeWithDefaultAdapter<T extends DefaultItem> extends SwipeToDeleteAdapter<T> {

    public SwipeWithDefaultAdapter(ArrayList<T> items, SwipeToDeleteViewHolder.SwipeAdapterListener<T> listener) {
        super(items, listener);
    }

    public void setItemDefault(T item) {

        if (getItemCount() > 0) {
            ArrayList<Integer> changed = new ArrayList<>();
            for (int i = 0; i < getItemCount(); i++) {
                T current = mItems.get(i);
                // Example: items A (default) and B, called with B2 equal to B. A is cleared, and
                // B2 replaces B with its flag set. Both indexes are recorded, so the whole list is
                // refreshed.
                boolean isDefault = current.equals(item);
                if (isDefault != current.isDefault()) {
                    current.setIsDefault(isDefault);
                    changed.add(i);
                }
                if (isDefault) {
                    item.setIsDefault(true);
                    mItems.set(i, item);
                    if (!changed.contains(i)) {
                        changed.add(i);
                    }
                }
            }
            if (changed.size() > 0) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void addItem(T item, int position) {
        super.addItem(item, position);
        if (item.isDefault()) {
            setItemDefault(item);
        }
    }

    @Override
    public void updateItem(T item) {
        // A default item goes through setItemDefault, which also stores it in place of its equal
        // entry, instead of through the plain update.
        if (item.isDefault()) {
            setItemDefault(item);
        } else {
            super.updateItem(item);
        }
    }
}
