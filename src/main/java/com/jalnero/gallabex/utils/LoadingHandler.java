package com.jalnero.gallabex.utils;

import com.jalnero.gallabex.callbacks.LoadingListener;

import java.util.ArrayList;

/**
 * Handler for managing the progress bar visibility.
 */
public class LoadingHandler implements LoadingListener {

    /**
     * Message queue; forced messages sit at the front, others at the back.
     */
    private ArrayList<Integer> mLoadingMessages = new ArrayList<>();
    private int mCurrentLoadingMessage = -1;
    /**
     * Number of show calls not yet matched by a hide; never goes below zero.
     */
    private int mCurrentLoadingCount;
    private int mForcedLoadingCount;

    @Override
    public void showLoading(boolean forceLoading, int loadingMessage) {
        // Every show is counted, forced or not, so the view stays up until the same number of
        // hides.
        ++mCurrentLoadingCount;
        if (forceLoading) {
            // add the loading message to the beginning of the list in order to force
            // displaying it in case the list already has other messages added
            ++mForcedLoadingCount;
            mLoadingMessages.add(0, loadingMessage);
        } else {
            mLoadingMessages.add(loadingMessage);
        }
        // Only the first of several overlapping forced messages takes over the display; later
        // forced ones wait at the front of the queue.
        if (mCurrentLoadingMessage < 0 || (forceLoading && mForcedLoadingCount == 1)) {
            // no message has been selected yet or this call is the only forced one
            mCurrentLoadingMessage = loadingMessage;
        }
    }

    @Override
    public void hideLoading(boolean forceLoading, int loadingMessage) {
        if (mCurrentLoadingCount > 0) {
            --mCurrentLoadingCount;
        }
        if (forceLoading) {
            // Cast to Integer so the first equal value is removed, not the element at that index.
            mLoadingMessages.remove((Integer) loadingMessage);
            if (mForcedLoadingCount > 0) {
                --mForcedLoadingCount;
            }
        } else {
            // Non-forced hides take the last matching entry, leaving front forced copies of the
            // same message in place.
            int pos = mLoadingMessages.lastIndexOf(loadingMessage);
            if (pos >= 0) {
                mLoadingMessages.remove(pos);
            }
        }
        // When the last pending show is hidden, all state resets, dropping any unmatched messages.
        if (mCurrentLoadingCount <= 0) {
            // we hide the loading view
            mCurrentLoadingMessage = -1;
            mLoadingMessages.clear();
            mForcedLoadingCount = 0;
        } else if (mCurrentLoadingMessage == loadingMessage && mLoadingMessages.size() > 0) {
            // the loading message for which we hide the loading view is the one that the
            // loading view is displaying at this moment;
            // we check the list of loading messages and select the first one to be displayed
            mCurrentLoadingMessage = mLoadingMessages.get(0);
        }
    }

    public int getLoadingMessageForPosition(int pos) {
        // Returns -1 for an index past the end, the same value used for no current message.
        return (pos < mLoadingMessages.size()) ? mLoadingMessages.get(pos) : -1;
    }

    public int getCurrentLoadingMessage() {
        return mCurrentLoadingMessage;
    }

    public int getCurrentLoadingCount() {
        return mCurrentLoadingCount;
    }

    public int getForcedLoadingCount() {
        return mForcedLoadingCount;
    }
}
