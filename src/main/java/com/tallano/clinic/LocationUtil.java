/*
 * Gets one GPS position for a RequestCommand through static state. updateLocation stores the
 * context, clears the determined flag and registers a listener. The listener passes fixes to
 * checkLoc until one passes its accuracy and time checks, then writes the next fix into the
 * command and unregisters. Because every field is static, a new call replaces the context and
 * manager used by any earlier listener, and the last fix time carries over between calls.
 */
package com.tallano.clinic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class LocationUtil {
	private static long previousGPSFixTime = 0;
	private static Boolean locationDetermined = false;
	private static LocationManager mlocManager = null;
	private static Context mContext = null;
	
	/**
	 * mContext must be set before this runs, and it is only called from updateLocation after that
	 * assignment. The dialog can't be dismissed with back: Yes opens the system location settings
	 * and No just closes it.
	 */
	private static void buildAlertMessageNoGps() {
	    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    builder.setMessage(mContext.getString(R.string.gps_enable))
	           .setCancelable(false)
	           .setPositiveButton(mContext.getString(R.string.gps_yes), new DialogInterface.OnClickListener() {
	               public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
	            	   Intent i = new Intent();
	    	           i.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    	           mContext.startActivity(i);
	               }
	           })
	           .setNegativeButton(mContext.getString(R.string.gps_no), new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
	                    dialog.cancel();
	               }
	           });
	    final AlertDialog alert = builder.create();
	    alert.show();
	}
	
	public static Boolean getLocationDetermined() {
		return locationDetermined;
	}
	
	private static void checkLoc(Location location) {
		long latestGPSFixTime = location.getTime();
		// if this is the first fix, record the time
		if (previousGPSFixTime == 0) {
			previousGPSFixTime = latestGPSFixTime;
		}

		// Integer division drops the milliseconds, so fixes less than a second apart give 0. The
		// very first fix also gives 0, because the previous time was just set to it.
		long timeDiffSecs = (latestGPSFixTime - previousGPSFixTime) / 1000;

		previousGPSFixTime = latestGPSFixTime;

		// the location counts as determined once a new fix is accurate to
		// within 100 meters
		if (location.getAccuracy() > 100) {
			setLocationDetermined(false);
		} else {
			// For example, fixes at 10000 ms and 12000 ms with 30 m accuracy give a difference of
			// 2 and mark the location as determined, while a 150 m fix never does.
			if(timeDiffSecs != 0) { 
				setLocationDetermined(true);
			} else {
				setLocationDetermined(false);
			}
		}

	}

	public static void setLocationDetermined(Boolean determined) {
		locationDetermined = determined;
	}

	/**
	 * Writes "::Lo::<longitude>::La::<latitude>" into rc's format data once a determined fix
	 * arrives, then stops updates; a fix while key_isgps is off stops them too. Returns early
	 * without listening if GPS is disabled.
	 */
	public static void updateLocation(Context context, final RequestCommand rc) {
		if(context == null || rc == null) return;
		
		mContext = context;
		setLocationDetermined(false);
		mlocManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		if(mlocManager != null) {
			// Only the GPS provider is checked here; when it is off, the user gets the settings
			// prompt and no listener is registered.
			if (!mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				buildAlertMessageNoGps();
				return;
			}

			LocationListener lListener = new LocationListener() {

				@Override
				public void onLocationChanged(Location location) {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(mContext);
					// key_isgps defaults to true; when it is off, the next fix unregisters the
					// listener without writing anything.
					boolean isGps = prefs.getBoolean("key_isgps", true);
					if (isGps) {
						// Each call starts undetermined, so a fix is reported only after checkLoc.
						if (getLocationDetermined().booleanValue()) {
							// the location is accurate enough, so report it
							if (location != null) {
								String lo = String.valueOf(location.getLongitude());
								String la = String.valueOf(location.getLatitude());
								
								rc.setFormatData(new StringBuilder().append("::Lo::").append(lo).append("::La::").append(la).toString());
								
								mlocManager.removeUpdates(this);	
							}
						} else {
							checkLoc(location);
						}
					} else {
						mlocManager.removeUpdates(this);
					}
				}

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};

			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setSpeedRequired(false);
			criteria.setCostAllowed(true);
			// Only enabled providers are considered, and with none available no updates are
			// requested and rc keeps its format data. The listener is registered with a 2000 ms
			// minimum interval and a 10 m minimum distance.
			String locationProvider = mlocManager.getBestProvider(criteria, true);
			if (locationProvider != null) {
				mlocManager.requestLocationUpdates(locationProvider, 2000, 10,
						lListener);
			}
		}
	}
}
