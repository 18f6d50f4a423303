/*
 * Wraps fragment operations (replace, add to a child container, show a dialog, pop the back stack)
 * in PendingTransaction objects and routes each through execute(), which runs it now or appends it
 * to mQueue while stopped. The owner brackets its stopped period with stop() and resume(). Held
 * transactions keep their fragment and tag, so findFragmentByTag can find a fragment that is
 * queued but not yet added, and removeFragmentFromQueues can drop one. Built from an activity it
 * uses that activity's support manager; built from a fragment it uses the manager holding that
 * fragment.
 */
package com.jalnero.gallabex.utils;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.jalnero.gallabex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Commits fragment transactions at once while its owner runs; from stop() until resume() it holds
 * them in order, and resume() commits what was held.
 */
public class SafeTransactionsHandler {
    private final FragmentActivity mActivity;
    private final Fragment mFragment;
    private final List<PendingTransaction> mQueue = new ArrayList<>();
    private boolean mStopped;

    /**
     * A deferred operation plus the fragment and tag it concerns, kept so queued work can be
     * looked up or removed.
     */
    private abstract static class PendingTransaction {
        final Fragment fragment;
        final String tag;

        PendingTransaction(Fragment fragment, String tag) {
            this.fragment = fragment;
            this.tag = tag;
        }

        abstract void run();
    }

    public SafeTransactionsHandler(FragmentActivity activity) {
        mActivity = activity;
        mFragment = null;
    }

    public SafeTransactionsHandler(Fragment fragment) {
        mActivity = null;
        mFragment = fragment;
    }

    public void stop() {
        mStopped = true;
    }

    public void resume() {
        mStopped = false;
        // The queue is copied and emptied before running, so each held transaction runs once and
        // the loop does not iterate mQueue itself.
        List<PendingTransaction> pending = new ArrayList<>(mQueue);
        mQueue.clear();
        for (PendingTransaction transaction : pending) {
            transaction.run();
        }
    }

    public boolean isStopped() {
        return mStopped;
    }

    private void execute(PendingTransaction transaction) {
        if (mStopped) {
            mQueue.add(transaction);
        } else {
            transaction.run();
        }
    }

    private FragmentManager getFragmentManager() {
        return mActivity != null ? mActivity.getSupportFragmentManager() : mFragment.getFragmentManager();
    }

    public void onBackPressed() {
        // Has no fragment or tag, so the lookups below never match it.
        execute(new PendingTransaction(null, null) {
            @Override
            void run() {
                getFragmentManager().popBackStack();
            }
        });
    }

    public Fragment findFragmentByTag(String tag) {
        // Searches only held transactions and returns the first match; a null or empty tag finds
        // nothing.
        for (PendingTransaction transaction : mQueue) {
            if (!TextUtils.isEmpty(tag) && tag.equals(transaction.tag)) {
                return transaction.fragment;
            }
        }
        return null;
    }

    public void removeFragmentFromQueues(Fragment fragment) {
        // Walks backwards so removing an index doesn't skip the next entry; a null fragment
        // removes nothing.
        for (int i = mQueue.size() - 1; i >= 0; i--) {
            if (fragment != null && mQueue.get(i).fragment == fragment) {
                mQueue.remove(i);
            }
        }
    }

    public void showDialogFragment(final DialogFragment dialogFragment, final String tag, final FragmentManager fragmentManager) {
        execute(new PendingTransaction(dialogFragment, tag) {
            @Override
            void run() {
                // Uses the manager passed in, not getFragmentManager().
                dialogFragment.show(fragmentManager, tag);
            }
        });
    }

    public void replaceFragment(int containerId, Fragment fragment, String tag, boolean addToBackStack) {
        replace(containerId, fragment, tag, addToBackStack, false);
    }

    public void replaceFragmentAnimated(int containerId, Fragment fragment, String tag, boolean addToBackStack) {
        replace(containerId, fragment, tag, addToBackStack, true);
    }

    private void replace(final int containerId, final Fragment fragment, final String tag, final boolean addToBackStack, final boolean animated) {
        execute(new PendingTransaction(fragment, tag) {
            @Override
            void run() {
                FragmentManager manager = getFragmentManager();
                // A fragment owner that is not attached has no manager, and the replace is then
                // dropped.
                if (manager == null) {
                    return;
                }
                FragmentTransaction transaction = manager.beginTransaction();
                if (animated) {
                    // Enter, exit, pop-enter and pop-exit: going forward slides in from the right,
                    // going back slides in from the left.
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                }
                transaction.replace(containerId, fragment, tag);
                if (addToBackStack) {
                    // The tag also names the back stack entry.
                    transaction.addToBackStack(tag);
                }
                transaction.commit();
            }
        });
    }

    public void addInnerFragment(final int containerId, final Fragment fragment, final boolean addToBackStack, final String tag) {
        execute(new PendingTransaction(fragment, tag) {
            @Override
            void run() {
                // Needs the handler built from a Fragment, since it adds to that fragment's child
                // manager.
                FragmentTransaction transaction = mFragment.getChildFragmentManager().beginTransaction();
                transaction.add(containerId, fragment, tag);
                if (addToBackStack) {
                    transaction.addToBackStack(tag);
                }
                transaction.commit();
            }
        });
    }
}
