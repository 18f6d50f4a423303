/*
 * Shows the help popup by inflating its layout, with no state, arguments or listeners of its own.
 */
package com.jalnero.gallabex.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnero.gallabex.R;

public class HelpPopupFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_popup, container, false);
    }
}
