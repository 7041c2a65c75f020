package com.tallano.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LicensePlateActivityTest {

	private final File ext = Environment.getExternalStorageDirectory();
	private final File raw = new File(ext, "auto_raw");

	/** Puts one camera frame (w x h, reddish) holding a drawn plate of width pw at (x, y). */
	private void frame(int w, int h, int x, int y, int pw) {
		nu.pattern.OpenCV.loadLocally();
		Mat m = new Mat(h, w, CvType.CV_8UC3, new Scalar(60, 60, 180));
		Point tl = new Point(x, y), br = new Point(x + pw, y + pw * 112 / 520);
		Imgproc.rectangle(m, tl, br, new Scalar(255, 255, 255), -1);
		Imgproc.rectangle(m, tl, br, new Scalar(0, 0, 0), 2);
		Imgproc.putText(m, "A123BC", new Point(x + pw * 0.05, y + pw * 0.17), 0, pw / 190.0, new Scalar(0, 0, 0), pw / 60);
		new File(ext, "auto_camera").mkdirs();
		Imgcodecs.imwrite(new File(ext, "auto_camera/frame.png").getPath(), m);
	}

	private File[] crops(boolean wanted) {
		for (int i = 0; i < 100; i++) {
			File[] files = raw.listFiles();
			if ((files != null && files.length > 0) == wanted)
				return files;
			SystemClock.sleep(100);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { System.err.println("T " + e.getKey()); for (StackTraceElement el : e.getValue()) System.err.println("   " + el); }
		throw new AssertionError("auto_raw never became " + (wanted ? "full" : "empty"));
	}

	private String probe() {
		try { java.io.FileInputStream is = new java.io.FileInputStream(raw.listFiles()[0]); Bitmap b = android.graphics.BitmapFactory.decodeStream(is);
		int[] px = new int[b.getWidth()*b.getHeight()]; b.getPixels(px,0,b.getWidth(),0,0,b.getWidth(),b.getHeight()); is.close(); return b.getWidth()+"x"+b.getHeight(); } catch (Throwable e) { e.printStackTrace(); return e.toString(); }
	}
	@Test
	public void plateIsBoxedCroppedAndHandedToTheReader() {
		frame(640, 480, 200, 200, 200);
		ActivityController<LicensePlateActivity> screen = Robolectric.buildActivity(LicensePlateActivity.class).setup();
		Mat crop = Imgcodecs.imread(crops(true)[0].getPath());
		assertTrue(crop.cols() > 200 && crop.rows() > 43);
		double[] corner = crop.get(0, 0);
		assertTrue("crop keeps its colours", corner[2] > 150 && corner[0] < 100);

		View decor = screen.get().getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		int green = 0;
		for (int y = 0; y < shot.getHeight(); y++)
			for (int x = 0; x < shot.getWidth(); x++)
				if (shot.getPixel(x, y) == 0xFF00FF00)
					green++;
		assertTrue("plate is boxed", green > 100);

		System.err.println("BMP=" + probe() + " files=" + java.util.Arrays.toString(raw.list()));
		screen.pause();
		crops(false);
		assertEquals(0, new File(ext, "auto_pic").list().length);
		screen.stop().destroy();
	}
}
