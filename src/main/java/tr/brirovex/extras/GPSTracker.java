package tr.brirovex.extras;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last known location of any enabled provider, read once when created. Without the location
 * permission, or with no fix yet, canGetLocation() is false.
 */
public class GPSTracker {
	private Location location;

	public GPSTracker(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				// Among all enabled providers, the fix with the newest timestamp wins.
				if (l != null && (location == null || l.getTime() > location.getTime())) {
					location = l;
				}
			}
		} catch (SecurityException e) {
			// A missing permission drops any fix already found, so canGetLocation() is false.
			location = null;
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	/**
	 * Call this only after canGetLocation() is true; otherwise location is null and this throws.
	 */
	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

}
