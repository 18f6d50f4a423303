package ro.gallabex.accessbox.sdk.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

import ro.gallabex.accessbox.R;

public class GpsLocationTracker {

	private LocationManager mLocationManager;
	private LocationListener mLocationListener;
	private Context mContext;
	private AlertDialog mAlertDialog;
	private Location mCurrentLocation;

	/**
	 * Updates come at most once per 60000 ms and only after a move of 10 metres.
	 */
	private static final long MIN_TIME_FOR_UPDATE = 1000 * 60;
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATE = 10;

	private static final int TWO_MINUTES = 1000 * 60 * 2;

	public GpsLocationTracker(Context context, LocationListener listener) {
		mContext = context;
		mLocationListener = listener;
		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		mAlertDialog = createSettingsAlert();
		// This stays null when neither provider has a cached fix.
		mCurrentLocation = getLastKnownLocation();
	}

	public void startLocationUpdates() {
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 
				MIN_TIME_FOR_UPDATE,
				MIN_DISTANCE_CHANGE_FOR_UPDATE, 
				mLocationListener);
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 
				MIN_TIME_FOR_UPDATE,
				MIN_DISTANCE_CHANGE_FOR_UPDATE, 
				mLocationListener);
	}

	public void stopLocationUpdates() {
		mLocationManager.removeUpdates(mLocationListener);
	}

	public Location getCurrentLocation() {
		return mCurrentLocation;
	}

	/**
	 * A non-null current fix requires newLocation to be non-null, since its time and accuracy are
	 * read.
	 */
	public void tryUpdatingLocation(Location newLocation) {
		if (isBetterLocation(newLocation, mCurrentLocation)) {
			mCurrentLocation = newLocation;
		}
	}

	public void showSettingsAlert() {
		if (!mAlertDialog.isShowing()) {
			mAlertDialog.show();
		}
	}

	public boolean isLocationEnabled() {
		boolean gps_enabled = mLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network_enabled = mLocationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// Both providers must be on, so turning off either one counts as location disabled.
		return gps_enabled && network_enabled;
	}

	private AlertDialog createSettingsAlert() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				mContext);
		alertDialogBuilder.setTitle(mContext
				.getString(R.string.high_accuracy_location_disabled_title));
		alertDialogBuilder.setMessage(mContext
				.getString(R.string.high_accuracy_location_disabled_info));
		alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling while location is still off shows the dialog again, so it only stays
				// closed once both providers are on.
				if (!isLocationEnabled()) {
					showSettingsAlert();
				}
			}
		});

		alertDialogBuilder.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						mContext.startActivity(intent);
					}
				});
		return alertDialogBuilder.create();
	}

	private Location getLastKnownLocation() {
		Location gpsLocation = mLocationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location networkLocation = mLocationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location currentBestLocation = null;
		if (gpsLocation != null && networkLocation != null) {
			// Zero accuracy counts as unknown, so such a GPS fix loses to the network fix, and
			// ties also go to the network fix.
			if (gpsLocation.getAccuracy() != 0.0f && gpsLocation.getAccuracy() < networkLocation.getAccuracy()) {
				currentBestLocation = gpsLocation;
			} else {
				currentBestLocation = networkLocation;
			}
		} else if (gpsLocation == null) {
			currentBestLocation = networkLocation;
		} else {
			currentBestLocation = gpsLocation;
		}
		return currentBestLocation;
	}

	/** Determines whether one Location reading is better than the current Location fix
	 * @param location  The new Location that you want to evaluate
	 * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	 */
	private boolean isBetterLocation(Location location, Location currentBestLocation) {
		boolean result = false;
	    if (currentBestLocation == null) {
	        // A new location is always better than no location
	    	result = true;
	    } else {
		    // Check whether the new location fix is newer or older
		    long timeDelta = location.getTime() - currentBestLocation.getTime();
		    // Times are in milliseconds, so TWO_MINUTES is 120000; a fix exactly 120000 ms apart
		    // falls through to the accuracy checks.
		    boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		    boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		    boolean isNewer = timeDelta > 0;
	
		    // If it's been more than two minutes since the current location, use the new location
		    if (isSignificantlyNewer) {
		    	result = true;
		    // If the new location is more than two minutes older, it must be worse
		    } else if (isSignificantlyOlder) {
		    	result = false;
		    } else {
			    // Check whether the new location fix is more or less accurate
			    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
			    boolean isLessAccurate = accuracyDelta > 0;
			    boolean isMoreAccurate = accuracyDelta < 0;
			    // Accuracy is in metres, so a newer fix from the same provider is still accepted
			    // if it is at most 200 m worse.
			    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
			    // Check if the old and new location are from the same provider
			    boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
					    // Determine location quality using a combination of timeliness and accuracy
			    if (isMoreAccurate) {
			    	result = true;
			    } else if (isNewer && !isLessAccurate) {
			    	result = true;
			    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			    	result = true;
			    }
		    }
	    }
	    return result;
	}
	
	
	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same.
		return provider1 == null ? provider2 == null : provider1.equals(provider2);
	}

}
