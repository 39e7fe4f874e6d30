/*
 * Stand-in for the Play services map fragment (inflated from a layout's fragment tag): an empty FrameLayout as its
 * view and one GoogleMap, handed to each getMapAsync callback on the main thread once the view exists.
 */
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
	private final GoogleMap map = new GoogleMap();
	private final List<OnMapReadyCallback> pending = new ArrayList<OnMapReadyCallback>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		postPending();
	}

	public void getMapAsync(OnMapReadyCallback callback) {
		pending.add(callback);
		if (getView() != null) postPending();
	}

	private void postPending() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (getView() == null) return;
				List<OnMapReadyCallback> ready = new ArrayList<OnMapReadyCallback>(pending);
				pending.clear();
				for (OnMapReadyCallback callback : ready) callback.onMapReady(map);
			}
		});
	}
}
