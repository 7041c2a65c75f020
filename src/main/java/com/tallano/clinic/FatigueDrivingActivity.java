package com.tallano.clinic;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

/**
 * Camera screen that looks for the driver's face turned to the road on each gray frame, boxes
 * each face on the color frame, and raises a notification while the car moves once no face has
 * been seen for more consecutive frames than the fatigue setting.
 */
public class FatigueDrivingActivity extends Activity implements CameraBridgeViewBase.CvCameraViewListener2 {
	private static final String TAG = "FatigueDrivingActivity";
	private static final Scalar FACE_RECT_COLOR = new Scalar(0, 255, 0, 255);
	private static int FATIGUE_DRIVING = R.id.fatigue_driving;

	private NotificationManager mNotificationManager = null;
	private int alarmVal = 20;
	/**
	 * Counts consecutive frames without a face; a frame with one resets it to 0.
	 */
	private int sleepCount = 0;

	private CameraBridgeViewBase mOpenCvCameraView;
	private CascadeClassifier mJavaDetector;

	private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
		@Override
		public void onManagerConnected(int status) {
			if (status != LoaderCallbackInterface.SUCCESS) {
				super.onManagerConnected(status);
				return;
			}
			try {
				// The classifier reads a file, so the cascade is copied out of the resources.
				InputStream is = getResources().openRawResource(R.raw.lbpcascade_frontalface);
				File cascadeFile = new File(getDir("cascade", Context.MODE_PRIVATE),
						"lbpcascade_frontalface.xml");
				FileOutputStream os = new FileOutputStream(cascadeFile);
				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = is.read(buffer)) != -1) {
					os.write(buffer, 0, bytesRead);
				}
				is.close();
				os.close();
				mJavaDetector = new CascadeClassifier(cascadeFile.getAbsolutePath());
				if (mJavaDetector.empty())
					mJavaDetector = null;
			} catch (IOException e) {
				Log.e(TAG, "Failed to load cascade. Exception thrown: " + e);
			}
			mOpenCvCameraView.enableView();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.face_detect_surface_view);

		mOpenCvCameraView = (CameraBridgeViewBase) findViewById(R.id.fd_activity_surface_view);
		mOpenCvCameraView.setCvCameraViewListener(this);
		findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(FatigueDrivingActivity.this,
						String.format(getString(R.string.sorry_not_supported),
								getString(R.string.auto_cloud_suite)), Toast.LENGTH_LONG).show();
			}
		});

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Saved as typed by FatigueCameraCommands; anything that does not parse falls back to 20.
		try {
			alarmVal = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this)
					.getString(Setting.KEY_FATIGUE_DRIVING, "20"));
		} catch (Exception e) {
			alarmVal = 20;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mOpenCvCameraView.disableView();
	}

	@Override
	public void onResume() {
		super.onResume();
		OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_2_4_3, this, mLoaderCallback);
	}

	public void onDestroy() {
		super.onDestroy();
		mOpenCvCameraView.disableView();
		mNotificationManager.cancel(FATIGUE_DRIVING);
	}

	@Override
	public void onCameraViewStarted(int width, int height) {
	}

	public void onCameraViewStopped() {
	}

	@Override
	public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
		Mat rgba = inputFrame.rgba();
		// With no classifier nothing is counted, so no warning is raised.
		if (mJavaDetector == null)
			return rgba;
		MatOfRect faces = new MatOfRect();
		mJavaDetector.detectMultiScale(inputFrame.gray(), faces);
		Rect[] facesArr = faces.toArray();
		faces.release();
		for (Rect face : facesArr)
			Imgproc.rectangle(rgba, face.tl(), face.br(), FACE_RECT_COLOR, 1);
		if (facesArr.length > 0) {
			sleepCount = 0;
			mNotificationManager.cancel(FATIGUE_DRIVING);
		} else if (++sleepCount > alarmVal && Command.RUNNING) {
			showNotification(FATIGUE_DRIVING, android.R.drawable.ic_popup_reminder,
					R.string.fatigue_alarm_title, R.string.fatigue_alarm_content);
		}
		return rgba;
	}

	protected void showNotification(int notifyId, int moodId, int titleId, int textId) {
		Notification notification = new Notification(moodId, null, System.currentTimeMillis());
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, AutoCloud.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("moodimg", moodId), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, getString(titleId), getText(textId), contentIntent);
		notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
				| Notification.DEFAULT_LIGHTS;
		mNotificationManager.notify(notifyId, notification);
	}
}
