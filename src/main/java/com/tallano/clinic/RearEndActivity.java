/*
 * Runs the camera preview through a cascade classifier, outlines each detection in green, and
 * posts an alarm notification once detections last over enough consecutive frames. onCreate lays
 * out the view, copies the ocr and svm data files to external storage if they are absent, and
 * reads the alarm value from preferences. Each onResume starts OpenCV loading, whose callback
 * writes the cascade to private storage, builds the detector and only then enables the camera
 * view. onCameraFrame then runs per frame, using hitCount and alarmVal to decide when to alarm,
 * and the notification is cancelled on a frame with no detection or when the activity is
 * destroyed.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

public class RearEndActivity extends Activity implements CameraBridgeViewBase.CvCameraViewListener2 {
	private static final String TAG = "RearEndActivity";
	/**
	 * Opaque green in the channel order of the rgba() frames the rectangles are drawn on.
	 */
	private static final Scalar PLATE_RECT_COLOR = new Scalar(0, 255, 0,
			255);

	public static final int JAVA_DETECTOR = 0;
	/**
	 * Set in onCreate to the external storage root; createPath builds its folders under it.
	 */
	private static String path = null;
	public static final String AUTO_DATA = "/auto_data";
	public static final String AUTO_PICTURE = "/auto_pic";
	public static final String PICTURE_RAW = "/auto_raw";
	/**
	 * Used as the notification id, so every notify and cancel in this class targets the same
	 * single notification.
	 */
	private static int REAR_END = R.id.rear_end;

	private NotificationManager mNotificationManager = null;
	/**
	 * Scales both the minimum detection size and the hit threshold; with the default 10,
	 * detections must be at least 1% of the frame's width and height, and the threshold is 2.
	 */
	private int alarmVal = 10;
	/**
	 * Static, so shared by all instances; counts consecutive frames with at least one detection
	 * and drops to zero on the first frame with none.
	 */
	private static int hitCount = 0;

	private Mat mGray;
	private Mat mRgba;

	private CameraBridgeViewBase mOpenCvCameraView;
	private File mCascadeFile;
	private CascadeClassifier mJavaDetector;
	private ImageButton prSettingsBtn;

	private String[] mDetectorName;

	/**
	 * Only the JAVA_DETECTOR slot is filled; slot 1 stays null.
	 */
	public RearEndActivity() {
		mDetectorName = new String[2];
		mDetectorName[JAVA_DETECTOR] = "Java";
	}

	private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
		@Override
		public void onManagerConnected(int status) {
			switch (status) {
			case LoaderCallbackInterface.SUCCESS: {
				Log.i(TAG, "OpenCV loaded successfully");

				try {
					// load cascade file from application resources
					InputStream is = getResources().openRawResource(
							R.raw.us);
					File cascadeDir = getDir("cascade",
							Context.MODE_PRIVATE);
					// CascadeClassifier loads from a file path, so the raw resource is first
					// copied out to a file in the app's private "cascade" directory.
					mCascadeFile = new File(cascadeDir, "us.xml");
					FileOutputStream os = new FileOutputStream(mCascadeFile);

					byte[] buffer = new byte[4096];
					int bytesRead;
					while ((bytesRead = is.read(buffer)) != -1) {
						os.write(buffer, 0, bytesRead);
					}
					is.close();
					os.close();

					mJavaDetector = new CascadeClassifier(
							mCascadeFile.getAbsolutePath());
					// empty() reports a failed load; with the detector null, onCameraFrame skips
					// detection and treats every frame as a miss.
					if (mJavaDetector.empty()) {
						Log.e(TAG, "Failed to load cascade classifier");
						mJavaDetector = null;
					} else
						Log.i(TAG,
								"Loaded cascade classifier from "
										+ mCascadeFile.getAbsolutePath());

					cascadeDir.delete();

				} catch (IOException e) {
					e.printStackTrace();
					Log.e(TAG, "Failed to load cascade. Exception thrown: " + e);
				}

				// Reached even after an IOException, so the preview still starts, with whatever
				// detector the field already held.
				mOpenCvCameraView.enableView();
			}
				break;
			default: {
				super.onManagerConnected(status);
			}
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "called onCreate");
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.face_detect_surface_view);

		mOpenCvCameraView = (CameraBridgeViewBase) findViewById(R.id.fd_activity_surface_view);
		mOpenCvCameraView.setCvCameraViewListener(this);
		path = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Runs after path is set; with a null or empty root nothing is created.
		createPath(path);

		prSettingsBtn = (ImageButton) findViewById(R.id.btn_setting);
		prSettingsBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(
						RearEndActivity.this,
						String.format(
								getString(R.string.sorry_not_supported),
								getString(R.string.auto_cloud_suite)),
						Toast.LENGTH_LONG).show();
			}
		});

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The value is stored as text by the settings screen; an empty or non-numeric entry makes
		// parseInt throw, and the default 10 is used.
		String tmp = sp.getString(Setting.KEY_REAR_END, "10");
		try {
			alarmVal = Integer.parseInt(tmp);
		} catch (Exception e) {
			alarmVal = 10;
		}
	}

	/**
	 * Creates the data and raw-picture folders, then copies ocr.xml and svm.xml into the data
	 * folder only when they are absent, so existing files are kept. An IOException stops the
	 * remaining steps and is only printed.
	 */
	private void createPath(String path) {
		if (path != null) {
			int n = path.length();
			try {
				if (n > 0) {
					String ocr = AUTO_DATA + "/" + "ocr.xml";
					String svm = AUTO_DATA + "/" + "svm.xml";
					File f = new File(path + AUTO_DATA);
					if (!f.exists()) {
						f.mkdirs();
					}
					f = new File(path + PICTURE_RAW);
					if (!f.exists()) {
						f.mkdirs();
					}
					f = new File(path + ocr);
					if (!f.exists()) {
						InputStream is = getResources().openRawResource(R.raw.ocr);
						OutputStream os = new FileOutputStream(path + ocr);
						byte[] buffer = new byte[4096];
						int bytesRead;
						while ((bytesRead = is.read(buffer)) != -1) {
							os.write(buffer, 0, bytesRead);
						}
						is.close();
						os.close();
					}
					f = new File(path + svm);
					if (!f.exists()) {
						InputStream is = getResources().openRawResource(R.raw.svm);
						OutputStream os = new FileOutputStream(path + svm);
						byte[] buffer = new byte[4096];
						int bytesRead;
						while ((bytesRead = is.read(buffer)) != -1) {
							os.write(buffer, 0, bytesRead);
						}
						is.close();
						os.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The view is re-enabled by the loader callback started in onResume.
		if (mOpenCvCameraView != null)
			mOpenCvCameraView.disableView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the cascade file is rewritten and the detector rebuilt each
		// time.
		OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_2_4_3, this,
				mLoaderCallback);
	}

	public void onDestroy() {
		super.onDestroy();
		if (mOpenCvCameraView != null)
			mOpenCvCameraView.disableView();

		if (mNotificationManager != null) {
			// Clearing the field makes the null checks in onCameraFrame and showNotification skip
			// any later cancel or notify.
			mNotificationManager.cancel(REAR_END);
			mNotificationManager = null;
		}
	}

	@Override
	public void onCameraViewStarted(int width, int height) {
		// Placeholders only; onCameraFrame replaces both with the frame's own matrices.
		mGray = new Mat();
		mRgba = new Mat();
	}

	public void onCameraViewStopped() {
		mGray.release();
		mRgba.release();
	}

	@Override
	public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
		mRgba = inputFrame.rgba();
		mGray = inputFrame.gray();
		MatOfRect plates = null;
		try {
			double w = mGray.size().width;
			double h = mGray.size().height;
			plates = new MatOfRect();
			// Uses a scale step of 1.1, at least 3 neighbouring hits and no flags, with sizes
			// between alarmVal/1000 of the frame and the whole frame; a 640x480 frame with
			// alarmVal 10 gives a minimum of 6.4 by 4.8 pixels.
			if (mJavaDetector != null)
				mJavaDetector.detectMultiScale(mGray, plates, 1.1, 3, 0,
						new Size(alarmVal * 0.001 * w, alarmVal * 0.001 * h),
						new Size(w, h));

			// Without a detector plates stays empty, so the else branch resets the count.
			Rect[] platesArr = plates.toArray();
			if (platesArr != null && platesArr.length > 0) {
				hitCount++;
				for (int i = 0; i < platesArr.length; i++) {
					// The submatrix is never used afterwards and is released; only the rectangle
					// drawn on mRgba shows up.
					Mat plate = new Mat(mRgba, platesArr[i]);
					Imgproc.rectangle(mRgba, platesArr[i].tl(),
							platesArr[i].br(), PLATE_RECT_COLOR, 1);
					plate.release();
				}
				// For alarmVal above 5 this is alarmVal/5 rounded up: 10 gives 2, and 12 gives
				// 16/5 = 3. The alarm fires from frame threshold+1 of a run, and only while
				// Command.RUNNING is set.
				int hitThreshold = 1;
				if (alarmVal > 5) {
					hitThreshold = (alarmVal + 4) / 5;
				}
				if (hitCount > hitThreshold && Command.RUNNING) {
					// Sent on every qualifying frame with the same id, so the one notification is
					// reposted rather than stacked.
					showNotification(
							REAR_END,
							android.R.drawable.ic_popup_reminder,
							R.string.rearend_alarm_title,
							R.string.rearend_alarm_content, false);
				}
			} else {
				hitCount = 0;
				if (mNotificationManager != null)
					mNotificationManager.cancel(REAR_END);
			}
		} catch (Exception e) {
			// The frame is still returned below, so the preview keeps running after a failure.
			Log.e(TAG, "Frame not processed. Exception thrown: " + e);
		}
		return mRgba;
	}
	/**
	 * Builds a notification with the given icon and texts, adds a ticker only if asked, and turns
	 * on the default sound, vibration and lights; tapping it opens AutoCloud in a new task with
	 * the icon id as "moodimg".
	 */
	protected void showNotification(int notifyId, int moodId,
			int titleId, int textId, boolean showTicker) {

		CharSequence text = getText(textId);

		String tickerText = null;
		if (showTicker)
			tickerText = getString(textId);

		Notification notification = new Notification(moodId, tickerText,
				System.currentTimeMillis());

		// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces
		// its extras.
		PendingIntent contentIntent = PendingIntent.getActivity(
				RearEndActivity.this, 0, new Intent(
						RearEndActivity.this, AutoCloud.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("moodimg", moodId), PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(RearEndActivity.this,
				getString(titleId), text, contentIntent);

		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.defaults |= Notification.DEFAULT_LIGHTS;

		if (mNotificationManager != null)
			mNotificationManager.notify(notifyId, notification);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK for req_setting closes this activity; since alarmVal is read only in
		// onCreate, a new instance is needed to pick up a changed value.
		switch (requestCode) {
		case Setting.req_setting:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		}
	}
}
