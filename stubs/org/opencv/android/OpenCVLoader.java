package org.opencv.android;

import android.content.Context;

/**
 * Stand-in for OpenCV's Android loader, which no registry serves in a form that runs here. It
 * loads the OpenCV native library shipped in the org.openpnp:opencv jar and then tells the
 * callback the outcome; no OpenCV Manager service is asked.
 */
public class OpenCVLoader {
	public static final String OPENCV_VERSION_2_4_3 = "2.4.3";

	/**
	 * Callback runs before return, unlike OpenCV.
	 */
	public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
		try {
			nu.pattern.OpenCV.loadLocally();
		} catch (Throwable e) {
			callback.onManagerConnected(LoaderCallbackInterface.INIT_FAILED);
			return false;
		}
		callback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
		return true;
	}
}
