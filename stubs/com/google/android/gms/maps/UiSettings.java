// Stand-in for com.google.android.gms.maps.UiSettings: the map's control switches.
package com.google.android.gms.maps;

public class UiSettings {
	boolean zoomControls;

	public void setZoomControlsEnabled(boolean enabled) {
		// Only stores the flag; no controls appear or disappear, unlike the library.
		zoomControls = enabled;
	}
}
