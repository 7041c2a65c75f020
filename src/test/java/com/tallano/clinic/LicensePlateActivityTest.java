/*
 * Runs the plate scanning screen on a drawn camera frame and watches what it leaves on external
 * storage. frame paints a reddish image with a white, black-edged plate and writes it to
 * auto_camera for the screen to use. crops polls auto_raw, where cropped plates appear for the
 * reader and from which they must vanish once the screen pauses. scanThreads looks through every
 * live stack for frames of the screen's nested classes, to check how long the reader runs.
 */
package com.tallano.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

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

/**
 * Native graphics mode gives views real pixels, which the green-box count reads from the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LicensePlateActivityTest {

	private final File ext = Environment.getExternalStorageDirectory();
	private final File raw = new File(ext, "auto_raw");

	/** Gives the camera stand-in one w x h frame, reddish, with a drawn plate pw wide at (x, y). */
	private void frame(int w, int h, int x, int y, int pw) {
		nu.pattern.OpenCV.loadLocally();
		// OpenCV keeps the Scalar as blue, green, red, so 60, 60, 180 is mostly red. The plate has
		// a 520 by 112 shape, so a 200 wide plate is 22400 / 520 = 43 high after integer division.
		Mat m = new Mat(h, w, CvType.CV_8UC3, new Scalar(60, 60, 180));
		Point tl = new Point(x, y), br = new Point(x + pw, y + pw * 112 / 520);
		Imgproc.rectangle(m, tl, br, new Scalar(255, 255, 255), -1);
		Imgproc.rectangle(m, tl, br, new Scalar(0, 0, 0), 2);
		// Font scale and stroke grow with the plate width: a 160 wide plate gets scale 160 / 190,
		// about 0.84, and a stroke of 160 / 60 = 2.
		Imgproc.putText(m, "A123BC", new Point(x + pw * 0.05, y + pw * 0.17), 0, pw / 190.0, new Scalar(0, 0, 0), pw / 60);
		new File(ext, "auto_camera").mkdirs();
		Imgcodecs.imwrite(new File(ext, "auto_camera/frame.png").getPath(), m);
	}

	/** Waits (in real time: the camera and the reader are threads) until auto_raw has crops, or none. */
	private File[] crops(boolean wanted) throws InterruptedException {
		// 150 tries of 100 ms give the threads about 15 seconds. A failed listing returns null and
		// counts as empty.
		for (int i = 0; i < 150; i++) {
			File[] files = raw.listFiles();
			if ((files != null && files.length > 0) == wanted)
				return files;
			Thread.sleep(100);
		}
		throw new AssertionError("auto_raw never became " + (wanted ? "full" : "empty"));
	}

	private int scanThreads() {
		// Counts stack frames, not threads: each frame from a nested class of LicensePlateActivity
		// on any live thread adds one.
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement e : stack)
				if (e.getClassName().startsWith(LicensePlateActivity.class.getName() + "$"))
					n++;
		return n;
	}

	@Test
	public void plateIsBoxedCroppedAndHandedToTheReader() throws Exception {
		frame(640, 480, 200, 200, 200);
		ActivityController<LicensePlateActivity> screen = Robolectric.buildActivity(LicensePlateActivity.class).setup();
		Mat crop = Imgcodecs.imread(crops(true)[0].getPath());
		// The crop must be larger than the 200 by 43 plate, so it takes in some background around
		// the plate.
		assertTrue(crop.cols() > 200 && crop.rows() > 43);
		double[] corner = crop.get(0, 0);
		// imread returns blue, green, red, so a corner above 150 in red and under 100 in blue is
		// the reddish background.
		assertTrue("the crop keeps its colours", corner[2] > 150 && corner[0] < 100);

		assertTrue("the plate is boxed", CameraWarningsTest.greenPixels(screen.get()) > 100);

		// Pausing must empty auto_raw. auto_pic then holds nothing, because the reader gave no
		// text for this frame.
		screen.pause();
		crops(false);
		assertEquals("the reader read no text", 0, new File(ext, "auto_pic").list().length);
		screen.stop().destroy();
	}

	@Test
	public void plateAtTheFrameCornerIsCroppedAndOneReaderThreadLivesWithTheScreen() throws Exception {
		// A 160 wide plate at (150, 180) is 34 high and reaches (310, 214) in a 320 by 240 frame,
		// close to the right and bottom edges.
		frame(320, 240, 150, 180, 160);
		ActivityController<LicensePlateActivity> screen = Robolectric.buildActivity(LicensePlateActivity.class).setup();
		// A pause and resume before the crop appears must still leave a single reader frame alive,
		// and none after destroy.
		screen.pause().resume();
		assertFalse(Imgcodecs.imread(crops(true)[0].getPath()).empty());
		assertEquals(1, scanThreads());
		screen.pause().stop().destroy();
		assertEquals(0, scanThreads());
	}
}
