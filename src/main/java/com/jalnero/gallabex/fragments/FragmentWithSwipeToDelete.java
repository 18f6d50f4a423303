/*
 * Abstract list screen: shows items from a subclass adapter in a RecyclerView, adds items through
 * an inline text input shown in an edit mode, deletes swiped items after a delay that allows undo,
 * and lets a click choose the default item. Edit mode is a single flag. Each change to it
 * invalidates the options menu, and onPrepareOptionsMenu then swaps the add and done items and
 * shows or hides the overlay and input. Deletes wait on a Handler, keyed by item.toString(), and
 * send a request only when the delay expires. Subclasses supply the adapter, the list download,
 * the add, update and delete requests, and the text formatting.
 */
package com.jalnero.gallabex.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jalnero.gallabex.R;
import com.jalnero.gallabex.adapters.SwipeToDeleteAdapter;
import com.jalnero.gallabex.callbacks.DefaultItem;
import com.jalnero.gallabex.callbacks.LoadingListener;
import com.jalnero.gallabex.callbacks.VolleyListener;
import com.jalnero.gallabex.network.JsonRequest;
import com.jalnero.gallabex.network.models.ServerError;
import com.jalnero.gallabex.subclasses.DividerItemDecoration;
import com.jalnero.gallabex.subclasses.TextInputLayoutKey;
import com.jalnero.gallabex.utils.Utils;

import java.util.ArrayList;

public abstract class FragmentWithSwipeToDelete<T extends DefaultItem> extends ActionBarFragment
        implements VolleyListener<ArrayList<T>>, SwipeToDeleteAdapter.SwipeToDeleteViewHolder.SwipeAdapterListener<T>,
        View.OnClickListener {

    protected RecyclerView mRecyclerView;
    protected SwipeToDeleteAdapter<T> mAdapter;

    /**
     * Milliseconds a swiped item waits before its delete request is built and sent.
     */
    private static final long DELETE_DELAY = 2000;
    /**
     * Milliseconds the default-item notice stays visible after the most recent update.
     */
    private static final long DEFAULT_MESSAGE_DISPLAYED = 4000;

    private final Handler mDeleteHandler = new Handler();
    /**
     * Two items with equal toString values share a key, so the later put replaces the earlier
     * entry and undo can cancel only the later runnable. Entries stay here after their runnable
     * has run.
     */
    private final ArrayMap<String, DeleteRunnable> mDeleteRunnableWaiting = new ArrayMap<>();

    private TextInputLayoutKey mNewItemEditText;
    private View mDefaultItemSetView;
    private View mOverlay;
    /**
     * Views and menu items follow this flag only once the menu is invalidated and
     * onPrepareOptionsMenu runs.
     */
    private boolean mIsActionModeEdit;

    /**
     * Called once, in onCreate; the same instance is attached to the RecyclerView and filled by
     * onResponse.
     */
    protected abstract SwipeToDeleteAdapter<T> getAdapter();

    protected abstract void formatNewItemTextInput(TextInputLayoutKey inputText);
    protected abstract void formatDefaultItemView(TextView defaultItemSetText);

    /**
     * Called with this fragment as the listener, so the loaded list arrives in onResponse.
     */
    protected abstract void downloadItemsList(VolleyListener<ArrayList<T>> listener);

    /**
     * Receives the raw input text from either the keyboard Done action or the done menu item.
     */
    protected abstract void addNewItem(String itemName);
    protected abstract void updateDefaultItem(T newDefaultItem);

    protected abstract int getSameItemClickedAgainError();

    /**
     * Built only when DELETE_DELAY expires; the listener passed in removes the item on success and
     * sets its status back on error.
     */
    protected abstract JsonRequest<Void> getDeleteRequest(T item, VolleyListener<Void> responseListener, LoadingListener loadingListener);

    @Override
    protected boolean hasActionBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before downloadItemsList, because onResponse writes into mAdapter.
        mAdapter = getAdapter();

        downloadItemsList(this);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.items_list_fragment, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        Drawable divider = getActivity().getResources().getDrawable(R.drawable.grey_color_separator);
        DividerItemDecoration dividerDecoration = new DividerItemDecoration(divider);
        mRecyclerView.addItemDecoration(dividerDecoration);
        mRecyclerView.setAdapter(mAdapter);

        mOverlay = view.findViewById(R.id.black_overlay);
        mOverlay.setOnClickListener(this);
        mNewItemEditText = (TextInputLayoutKey) view.findViewById(R.id.new_item_text_input);
        mNewItemEditText.setShowKeyboardOnFocus(true);
        mNewItemEditText.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Only the Done action is consumed; returning false for any other action leaves it
                // to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addNewItem(mNewItemEditText.getEditText().getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        formatNewItemTextInput(mNewItemEditText);
        // The input and the notice start hidden; updateActionModeViews then shows the input again
        // if mIsActionModeEdit is already true.
        mNewItemEditText.setVisibility(View.GONE);

        mDefaultItemSetView = view.findViewById(R.id.default_item_notification);
        mDefaultItemSetView.setVisibility(View.GONE);

        updateActionModeViews();
        formatDefaultItemView((TextView) mDefaultItemSetView);

        return view;
    }

    private void updateActionModeViews() {
        // mOverlay is set only in onCreateView, so before then no view is touched.
        if (mOverlay != null) {
            if (mIsActionModeEdit) {
                mOverlay.setVisibility(View.VISIBLE);
                boolean newEditTextWasVisible = mNewItemEditText.getVisibility() == View.VISIBLE;
                mNewItemEditText.setVisibility(View.VISIBLE);
                // Every menu preparation calls this, so focus is requested only when the input
                // goes from hidden to visible, not on each refresh.
                if (!newEditTextWasVisible) {
                    mNewItemEditText.requestFocus();
                }
            } else {
                mOverlay.setVisibility(View.GONE);
                mNewItemEditText.setVisibility(View.GONE);
                // Leaving edit mode discards typed text and any error, so the next entry starts
                // blank.
                mNewItemEditText.getEditText().setText("");
                mNewItemEditText.setErrorEnabled(false);
            }
        }
    }

    /**
     * While editing, leaves edit mode and returns true to consume the back or home event.
     * Otherwise returns false so the event goes on.
     */
    private boolean handleBack() {
        if (mIsActionModeEdit) {
            mIsActionModeEdit = false;
            getActivity().supportInvalidateOptionsMenu();
            return true;
        }
        return false;
    }

    @Override
    public boolean handleHomeLocally() {
        return handleBack();
    }

    @Override
    public boolean handleBackLocally() {
        return handleBack();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.items_list_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem addItem = menu.findItem(R.id.action_add_item);
        if (addItem != null) {
            addItem.setVisible(!mIsActionModeEdit);
        }
        MenuItem doneItem = menu.findItem(R.id.action_done);
        if (doneItem != null) {
            doneItem.setVisible(mIsActionModeEdit);
        }
        // The overlay and input are updated here, so any change to the flag must invalidate the
        // menu to reach the views.
        updateActionModeViews();
    }

    protected void hideActionMode() {
        // Hides the keyboard before the invalidation that hides the input.
        Utils.hideKeyboard(getActivity(), mNewItemEditText.getEditText());
        mIsActionModeEdit = false;
        getActivity().supportInvalidateOptionsMenu();
    }

    protected void onAddItemError(ServerError error) {
        // Acts only when the error has a server response and the input exists; the field errors
        // are mapped onto the input.
        if (error != null && error.getServerErrorResponse() != null && mNewItemEditText != null) {
            TextInputLayoutKey.updateErrors(mNewItemEditText, error.getServerErrorResponse().getErrorsAsMap());
        }
    }

    protected void onItemAdded(final T item, boolean isUpdate) {
        TextInputLayoutKey.updateErrors(mNewItemEditText, null);
        // An update replaces the existing entry. A new item is posted to the RecyclerView, so the
        // insert at 0 and the scroll to the top run together on a later UI pass.
        if (isUpdate) {
            mAdapter.updateItem(item);
        } else {
            if (mRecyclerView == null) {
                mAdapter.addItem(item, 0);
            } else {
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.addItem(item, 0);
                        mRecyclerView.scrollToPosition(0);
                    }
                });
            }
        }
        // Both the update and the insert path end edit mode.
        hideActionMode();
    }

    protected void startActionMode(String initialText) {
        mIsActionModeEdit = true;
        getActivity().supportInvalidateOptionsMenu();
        // A null value keeps the current text; onAddNewItemClicked passes null.
        if (initialText != null) {
            mNewItemEditText.getEditText().setText(initialText);
        }
        mNewItemEditText.requestFocus();
    }

    protected void onAddNewItemClicked() {
        startActionMode(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_item) {
            onAddNewItemClicked();
        } else if (item.getItemId() == R.id.action_done) {
            // Same path as the keyboard Done action.
            addNewItem(mNewItemEditText.getEditText().getText().toString());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onErrorResponse(ServerError error) {
    }

    @Override
    public void onResponse(ArrayList<T> items) {
        mAdapter.setItems(items);
    }

    @Override
    public void deleteItem(T item) {
        // Each swipe schedules its own runnable, so nothing reaches the server for 2000 ms.
        DeleteRunnable deleteRunnable = new DeleteRunnable(item);
        mDeleteRunnableWaiting.put(item.toString(), deleteRunnable);
        mDeleteHandler.postDelayed(deleteRunnable, DELETE_DELAY);
    }

    @Override
    public void undoDeleteItem(T item) {
        // Removes the entry and cancels its runnable, so an undo within DELETE_DELAY sends no
        // request.
        DeleteRunnable deleteRunnable = mDeleteRunnableWaiting.remove(item.toString());
        mDeleteHandler.removeCallbacks(deleteRunnable);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.black_overlay) {
            hideActionMode();
        }
    }

    protected void onDefaultItemUpdated() {
        mDefaultItemSetView.setVisibility(View.VISIBLE);
        // Removing before posting restarts the timer: with updates at 0 and 3000 ms, the notice
        // hides at 7000 ms, not 4000.
        mHandler.removeCallbacks(mHideMessageRunnable);
        mHandler.postDelayed(mHideMessageRunnable, DEFAULT_MESSAGE_DISPLAYED);
    }

    @Override
    public final void onItemClicked(T item) {
        // Clicking the current default only shows the subclass's error toast, so no update is
        // requested.
        if (item.isDefault()) {
            Utils.showShortToast(getSameItemClickedAgainError());
        } else {
            updateDefaultItem(item);
        }
    }

    /*****************************************
     * Runnables and handlers
     *****************************************/
    private final Handler mHandler = new Handler();

    private Runnable mHideMessageRunnable = new Runnable() {

        @Override
        public void run() {
            mDefaultItemSetView.setVisibility(View.GONE);
        }
    };

    /**
     * Captures one swiped item; running it sends that item's delete request.
     */
    private class DeleteRunnable implements Runnable {
        public final T item;

        private DeleteRunnable(T item) {
            this.item = item;
        }

        @Override
        public void run() {
            VolleyListener<Void> deleteListener = new VolleyListener<Void>() {
                @Override
                public void onErrorResponse(ServerError error) {
                    // On failure the item stays in the list and its status is set to 0.
                    mAdapter.setStatus(item, 0);
                }

                @Override
                public void onResponse(Void response) {
                    // As in onItemAdded, removal is posted to the RecyclerView when it exists and
                    // done directly otherwise.
                    if (mRecyclerView == null) {
                        mAdapter.removeItem(item);
                    } else {
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.removeItem(item);
                            }
                        });
                    }
                }
            };

            // The fragment itself serves as the request's LoadingListener.
            startLocalRequest(getDeleteRequest(item, deleteListener, FragmentWithSwipeToDelete.this));
        }
    };
}
