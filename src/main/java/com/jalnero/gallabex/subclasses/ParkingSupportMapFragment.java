package com.jalnero.gallabex.subclasses;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The main screen's map. Its view is wrapped in a TouchableView, so the parent fragment, which must
 * be a MapTouchListener, hears each touch down and up on the map.
 */
public class ParkingSupportMapFragment extends SupportMapFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);

        // The parent fragment is cast here, so a parent that is not a MapTouchListener throws when
        // the view is made.
        TouchableView touchableView = new TouchableView(getActivity(), (MapTouchListener) getParentFragment());
        touchableView.addView(mapView);

        // Callers of getView() get this wrapper, with the map view as its only child.
        return touchableView;
    }
}
