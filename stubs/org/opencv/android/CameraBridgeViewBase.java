package org.opencv.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.util.Arrays;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Stand-in for OpenCV's Android camera view, which stands in for the camera itself here.
 * enableView starts a worker that reads the image files in {@code <external storage>/auto_camera}
 * in name order, over and over, and hands each one to the listener's onCameraFrame as RGBA and
 * grey Mats; while the folder holds no image it hands over plain grey 640x480 frames. The Mat the
 * listener returns is shown on the view. disableView stops the worker.
 */
public abstract class CameraBridgeViewBase extends View {

	public interface CvCameraViewListener2 {
		void onCameraViewStarted(int width, int height);

		void onCameraViewStopped();

		Mat onCameraFrame(CvCameraViewFrame inputFrame);
	}

	public interface CvCameraViewFrame {
		Mat rgba();

		Mat gray();
	}

	private static final String FRAME_FOLDER = "auto_camera";
	private static final long FRAME_PAUSE_MS = 100;

	private CvCameraViewListener2 listener;
	private Thread worker;
	private volatile boolean running;
	private Bitmap shown;

	public CameraBridgeViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCvCameraViewListener(CvCameraViewListener2 listener) {
		this.listener = listener;
	}

	public synchronized void enableView() {
		if (worker != null)
			return;
		running = true;
		worker = new Thread(new Runnable() {
			public void run() {
				deliverFrames();
			}
		}, "camera stand-in");
		worker.start();
	}

	public void disableView() {
		Thread stopping;
		synchronized (this) {
			stopping = worker;
			worker = null;
			running = false;
		}
		if (stopping != null) {
			try {
				stopping.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void deliverFrames() {
		File folder = new File(Environment.getExternalStorageDirectory(), FRAME_FOLDER);
		final Mat rgba = new Mat();
		final Mat gray = new Mat();
		CvCameraViewFrame frame = new CvCameraViewFrame() {
			public Mat rgba() {
				return rgba;
			}

			public Mat gray() {
				return gray;
			}
		};
		boolean started = false;
		int next = 0;
		while (running) {
			Mat bgr = new Mat();
			File[] images = folder.listFiles();
			if (images != null && images.length > 0) {
				Arrays.sort(images);
				bgr = Imgcodecs.imread(images[next++ % images.length].getPath());
			}
			if (bgr.empty())
				bgr = new Mat(480, 640, CvType.CV_8UC3, new Scalar(128, 128, 128));
			Imgproc.cvtColor(bgr, rgba, Imgproc.COLOR_BGR2RGBA);
			Imgproc.cvtColor(bgr, gray, Imgproc.COLOR_BGR2GRAY);
			bgr.release();
			if (listener != null) {
				if (!started) {
					listener.onCameraViewStarted(rgba.cols(), rgba.rows());
					started = true;
				}
				show(listener.onCameraFrame(frame));
			}
			try {
				Thread.sleep(FRAME_PAUSE_MS);
			} catch (InterruptedException e) {
				break;
			}
		}
		if (started)
			listener.onCameraViewStopped();
		rgba.release();
		gray.release();
	}

	/** Turns the RGBA Mat the listener returned into the bitmap the view draws. */
	private void show(Mat out) {
		if (out == null || out.empty() || out.channels() != 4)
			return;
		Mat whole = out.isContinuous() ? out : out.clone();
		int w = whole.cols(), h = whole.rows();
		byte[] bytes = new byte[w * h * 4];
		whole.get(0, 0, bytes);
		int[] colors = new int[w * h];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = Color.argb(bytes[4 * i + 3] & 0xff, bytes[4 * i] & 0xff,
					bytes[4 * i + 1] & 0xff, bytes[4 * i + 2] & 0xff);
		}
		synchronized (this) {
			shown = Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		Bitmap bitmap;
		synchronized (this) {
			bitmap = shown;
		}
		// The frame is stretched over the whole view, unlike OpenCV's view, which centres the
		// bitmap.
		if (bitmap != null)
			canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
	}
}
