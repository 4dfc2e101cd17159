// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor: the drawable resource a marker is drawn with.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
	public final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
