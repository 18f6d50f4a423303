// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment (Maps can't run here,
// see the README's stubs/ section): a support-library Fragment whose view is a plain, empty
// FrameLayout, and whose getMapAsync hands the callbacks the stand-in GoogleMap on that view, later
// on the main thread, once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(getActivity());
        mMap = new GoogleMap(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliverMap();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMap != null) {
            mMap.onDestroy();
            mMap = null;
        }
    }

    /**
     * No thread check here; Google Maps throws IllegalStateException when this is called off the
     * main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        mPendingCallbacks.add(callback);
        deliverMap();
    }

    private void deliverMap() {
        if (mMap == null) {
            return;
        }
        final GoogleMap map = mMap;
        for (final OnMapReadyCallback callback : mPendingCallbacks) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        }
        mPendingCallbacks.clear();
    }
}
