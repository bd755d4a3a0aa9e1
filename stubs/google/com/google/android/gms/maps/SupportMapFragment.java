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

/**
 * Stand-in for Google Maps' SupportMapFragment: a support-library fragment that shows an empty
 * frame where the map would be drawn and keeps one GoogleMap, so the app's map screens run
 * without the map renderer. Callbacks asked for before the fragment's view exists (the screens
 * ask right after committing the transaction) get the map in a message posted to the main
 * thread once the view is created, so, as on a device, the map is ready only after the
 * activity's first onResume; callbacks asked for later get the map at once.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waitingCallbacks = new ArrayList<OnMapReadyCallback>();

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>(waitingCallbacks);
                waitingCallbacks.clear();
                for (OnMapReadyCallback callback : callbacks) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    /**
     * No main-thread check here; the maps library throws IllegalStateException when getMapAsync is
     * called off the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null && waitingCallbacks.isEmpty()) {
            callback.onMapReady(map);
        } else {
            waitingCallbacks.add(callback);
        }
    }
}
