// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory: makes marker icons from resources.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
	/**
	 * Needs no maps initialization here, unlike the library, which throws without it.
	 */
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
