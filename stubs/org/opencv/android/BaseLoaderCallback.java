package org.opencv.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for OpenCV's Android base callback. Screens override onManagerConnected for SUCCESS
 * and hand other codes here: the library could not be loaded, so the screen is closed.
 */
public class BaseLoaderCallback implements LoaderCallbackInterface {
	protected Context mAppContext;

	public BaseLoaderCallback(Context context) {
		mAppContext = context;
	}

	/**
	 * Finishes at once, where OpenCV shows an error dialog first.
	 */
	public void onManagerConnected(int status) {
		if (status != SUCCESS) {
			Log.e("OpenCVLoader", "OpenCV could not be loaded, status " + status);
			if (mAppContext instanceof Activity)
				((Activity) mAppContext).finish();
		}
	}
}
