// Stand-in for com.google.android.gms.maps.GoogleMap: keeps markers and camera, and draws the markers' icons on the fragment's view where the camera puts them.
package com.google.android.gms.maps;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	private final FrameLayout view;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraUpdate camera;
	private boolean myLocation;

	GoogleMap(FrameLayout view) {
		this.view = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocation = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		markers.add(m);
		draw();
		return m;
	}

	/**
	 * Moves the camera at once with no animation, unlike the real map.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update;
		draw();
	}

	private void draw() {
		view.removeAllViews();
		// Web Mercator: the world is 256 dp wide at zoom 0 and doubles with each zoom step.
		double world = camera == null ? 0 : 256 * Math.pow(2, camera.zoom) * view.getResources().getDisplayMetrics().density;
		for (Marker m : markers) {
			LatLng p = m.options.getPosition();
			ImageView pin = new ImageView(view.getContext());
			pin.setContentDescription(m.options.getTitle());
			if (m.options.getIcon() != null) pin.setImageResource(m.options.getIcon().resId);
			if (camera != null) {
				pin.setTranslationX((float) ((p.longitude - camera.target.longitude) / 360 * world));
				pin.setTranslationY((float) ((mercator(camera.target.latitude) - mercator(p.latitude)) / (2 * Math.PI) * world));
			}
			// Centres the icon on its point, where the real map anchors markers at their bottom
			// centre.
			view.addView(pin, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	private static double mercator(double latitude) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
	}
}
