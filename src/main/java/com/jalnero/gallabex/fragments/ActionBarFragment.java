/*
 * Base for screens that set their host's toolbar: subclasses override hasActionBar and getTitle,
 * and onResume pushes both to the activity each time the fragment returns to the front.
 */
package com.jalnero.gallabex.fragments;

import android.content.Context;

import com.jalnero.gallabex.subclasses.BaseFragment;

/**
 * A screen that tells its activity whether the toolbar shows and which title it carries.
 */
public abstract class ActionBarFragment extends BaseFragment {

    public interface ActionBarFragmentListener {
        void setToolbarVisibility(boolean visible);
    }

    protected boolean hasActionBar() {
        return false;
    }

    public String getTitle(Context context) {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An activity without the listener keeps its toolbar as it is, and a null title leaves the
        // current title in place.
        if (getActivity() instanceof ActionBarFragmentListener) {
            ((ActionBarFragmentListener) getActivity()).setToolbarVisibility(hasActionBar());
        }
        String title = getTitle(getActivity());
        if (title != null && getActivity() != null) {
            getActivity().setTitle(title);
        }
    }
}
