package org.opencv.android;

/**
 * Stand-in for OpenCV's Android loader callback: the status codes OpenCVLoader reports.
 */
public interface LoaderCallbackInterface {
	int SUCCESS = 0;
	int INIT_FAILED = 0xff;

	/**
	 * No onPackageInstall, unlike OpenCV.
	 */
	void onManagerConnected(int status);
}
