package com.tallano.clinic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Records camera video with audio to external storage, using the static encoding, container and
 * resolution choices. Preview starts only after the surface exists and stops when the surface is
 * destroyed.
 */
public class DrivingCameraActivity extends Activity implements SurfaceHolder.Callback {
	/**
	 * Encoding format constants
	 */
	public final static int cpuH263 = 0, cpuMP4_SP = 1, cpuH264 = 2;

	/**
	 * Encoding format chosen by user
	 */
	public static int puEncodingFormat = cpuH263;

	/**
	 * Container format constants
	 */
	public final static int cpu3GP = 0, cpuMP4 = 1;

	/**
	 * Container format chosen by user
	 */
	public static int puContainerFormat = cpu3GP;

	/**
	 * Resolution constants
	 */
	public final static int cpuRes176 = 0, cpuRes320 = 1, cpuRes720 = 2;

	/**
	 * Resolution chosen by user
	 */
	public static int puResolutionChoice = cpuRes176;

	/**
	 * Media Recorder
	 */
	private MediaRecorder prMediaRecorder;

	/**
	 * Surface view
	 */
	private SurfaceView prSurfaceView;

	/**
	 * Record in process
	 */
	private boolean prRecordInProcess;

	/**
	 * Start recording Button
	 */
	private ImageButton prStartBtn;

	/**
	 * Settings button
	 */
	private ImageButton prSettingsBtn;

	/**
	 * Camera
	 */
	private Camera prCamera;

	/**
	 * Surface holder
	 */
	private SurfaceHolder prSurfaceHolder;

	/**
	 * File that is recorded
	 */
	private File prRecordedFile;

	/**
	 * Context
	 */
	private Context prContext;

	/**
	 * Max record duration value, for now 30 seconds
	 */
	private final int cMaxRecordDurationInMs = 30000;

	/**
	 * Max file size, for now 5 MB
	 */
	private final long cMaxFileSizeInBytes = 5000000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView below, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prContext = getApplicationContext();
		setContentView(R.layout.capture);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		prSurfaceView = (SurfaceView) findViewById(R.id.preview_view);
		prStartBtn = (ImageButton) findViewById(R.id.btn_play_stop);
		prSettingsBtn = (ImageButton) findViewById(R.id.btn_setting);
		prRecordInProcess = false;
		prStartBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!prRecordInProcess) {
					prStartBtn
							.setBackgroundResource(android.R.drawable.ic_media_pause);
					startRecording();
				} else {
					prStartBtn
							.setBackgroundResource(android.R.drawable.ic_media_play);
					stopRecording();
				}
			}
		});

		prSettingsBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast
						.makeText(
								DrivingCameraActivity.this,
								String
										.format(
												getString(R.string.sorry_not_supported),
												getString(R.string.auto_cloud_suite)),
								Toast.LENGTH_LONG).show();
			}
		});

		prSurfaceHolder = prSurfaceView.getHolder();
		prSurfaceHolder.addCallback(this);
		// Older platforms need push buffers for a camera preview surface; without this line the
		// preview may not show.
		prSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// One recorder serves each surface: stopRecording resets it for reuse, surfaceDestroyed
		// releases it and sets the field to null, and surfaceCreated makes a new one.
		prMediaRecorder = new MediaRecorder();
	}

	/**
	 * Runs after surfaceCreated, so prCamera is set unless open returned null and finish was
	 * called. In that case prCamera is null here and nothing is done.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (null == prCamera) {
			return;
		}
		Parameters lParameters = prCamera.getParameters();
		prCamera.setParameters(lParameters);
		try {
			prCamera.setPreviewDisplay(holder);
			prCamera.startPreview();
		} catch (IOException lExc) {
			lExc.printStackTrace();
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the default camera. The camera must be released in surfaceDestroyed, or other apps
		// cannot open it.
		prCamera = Camera.open();
		if (null == prMediaRecorder) {
			prMediaRecorder = new MediaRecorder();
		}
		if (null == prCamera) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.camera_not_available),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// A running recorder holds the camera, so stopping it also restarts the preview.
		// stopPreview is only called when nothing is recording and a camera was opened.
		if (prRecordInProcess) {
			// MediaRecorder is already started, need to stop it.
			stopRecording();
		} else if (null != prCamera) {
			prCamera.stopPreview();
		}
		if (null != prMediaRecorder) {
			prMediaRecorder.release();
		}
		prMediaRecorder = null;
		if (null != prCamera) {
			prCamera.release();
		}
		prCamera = null;
	}

	/**
	 * Method to start recording
	 */
	@SuppressWarnings("unused")
	private boolean startRecording() {
		/**
		 * Boolean to check if recording session is started or not
		 */
		boolean lRecordingStarted = true;

		// The preview must stop and the camera must be unlocked before MediaRecorder.setCamera, or
		// the recorder cannot take the camera.
		prCamera.stopPreview();
		try {
			/**
			 * prCamera is already stopped.
			 */
			prCamera.unlock();
			prMediaRecorder.setCamera(prCamera);
			prMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			prMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			/**
			 * Output format and encoder formats are set according to container
			 * chosen by user
			 */
			String lVideoFileExtension;
			String lDisplayMsg = "";
			// Unknown container values fall back to 3GP. The extension chosen here also becomes
			// the file suffix.
			if (puContainerFormat == cpu3GP) {
				lVideoFileExtension = ".3gp";
				prMediaRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			} else if (puContainerFormat == cpuMP4) {
				lVideoFileExtension = ".mp4";
				prMediaRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			} else {
				/**
				 * Default is set to 3GP format
				 */
				lVideoFileExtension = ".3gp";
				prMediaRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			}
			// The recorder requires this order: sources, then output format, then encoders, then
			// output file, then prepare. Changing the order throws IllegalStateException.
			prMediaRecorder
					.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			/**
			 * Video encoding format
			 */
			if (puEncodingFormat == cpuH263) {
				prMediaRecorder
						.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
			} else if (puEncodingFormat == cpuMP4_SP) {
				prMediaRecorder
						.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
			} else if (puEncodingFormat == cpuH264) {
				prMediaRecorder
						.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			} else {
				prMediaRecorder
						.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
			}

			/**
			 * Get SD card
			 */
			String lVideoFileFullPath = Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/"
					+ DBProvider.DATE_FORMAT_TIGHT.format(new Date())
					+ lVideoFileExtension;

			// The file is named from the current time, so two recordings started within one time
			// unit of that format get the same path.
			lDisplayMsg = lDisplayMsg + lVideoFileFullPath;
			prRecordedFile = new File(lVideoFileFullPath);
			prMediaRecorder.setOutputFile(prRecordedFile.getPath());
			Toast.makeText(prContext, lDisplayMsg, Toast.LENGTH_LONG).show();
			prMediaRecorder.setPreviewDisplay(prSurfaceHolder.getSurface());

			/**
			 * Set a constant maximum duration specified in milliseconds
			 */
			prMediaRecorder.setMaxDuration(cMaxRecordDurationInMs);

			/**
			 * Max file size
			 */
			prMediaRecorder.setMaxFileSize(cMaxFileSizeInBytes);
			prMediaRecorder.prepare();
			prMediaRecorder.start();
			// Set only after start succeeds. The button handler and surfaceDestroyed use this flag
			// to decide whether to stop.
			prRecordInProcess = true;
		} catch (IllegalStateException lExc) {
			prMediaRecorder.reset();
			prCamera.lock();
			lRecordingStarted = false;
			lExc.printStackTrace();
		} catch (IOException lExc) {
			prMediaRecorder.reset();
			prCamera.lock();
			lRecordingStarted = false;
			lExc.printStackTrace();
		}
		// Returns false when configuration failed; the never-started recorder is then only reset
		// and the camera locked again. The click handler ignores this result, so the
		// button icon has already changed to pause.
		return lRecordingStarted;
	}

	/**
	 * Method to stop recording
	 */
	private void stopRecording() {
		// Order matters: the recorder is stopped and reset to release the camera, then the camera
		// is reconnected before the preview restarts.
		prMediaRecorder.stop();
		prMediaRecorder.reset();
		try {
			prCamera.reconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		prRecordInProcess = false;
		prCamera.startPreview();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// A settings screen started with this code closes this screen when it returns RESULT_OK.
		case Setting.req_setting: {
			if (Activity.RESULT_OK == resultCode) {
				finish();
			}
			break;
		}
		}
	}
}
