/*
 * Draws synthetic camera frames with OpenCV and writes them to the file the camera screens read.
 * It then opens the rear-end and fatigue screens and polls in real time for green detection boxes
 * on screen and for notifications. Command.RUNNING is a shared static flag that each test raises
 * part-way through to mark the car as moving. carStops lowers it after every test, so no test
 * starts with the car already moving.
 */
package com.tallano.clinic;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

/** The camera stand-in hands the screens the picture in <external>/auto_camera, or grey frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraWarningsTest {

	/**
	 * Each call to show overwrites this one file, so the screen picks up the most recently written
	 * frame.
	 */
	private final File frame = new File(Environment.getExternalStorageDirectory(), "auto_camera/frame.png");

	@After
	public void carStops() {
		// The flag is static and outlives the test, so a test that left it true would make the
		// next screen warn before that test moves the car.
		Command.RUNNING = false;
	}

	private void show(Mat m) {
		// imwrite does not create missing directories, so the auto_camera folder is made first.
		frame.getParentFile().mkdirs();
		Imgcodecs.imwrite(frame.getPath(), m);
	}

	/** Waits in real time, as the camera is a thread. */
	private static void until(String what, BooleanSupplier done) throws InterruptedException {
		// 150 tries of 100 ms give about 15 seconds. The assert after the loop checks once more,
		// so a condition met during the last sleep still passes.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(what, done.getAsBoolean());
	}

	/** Green box pixels on the screen: the colour the camera screens box their detections in. */
	static int greenPixels(Activity a) {
		View decor = a.getWindow().getDecorView();
		// The decor view must already be laid out: a zero width or height makes createBitmap
		// throw.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		int green = 0;
		for (int y = 0; y < shot.getHeight(); y++)
			for (int x = 0; x < shot.getWidth(); x++)
				if (shot.getPixel(x, y) == 0xFF00FF00)
					green++;
		return green;
	}

	private static ShadowNotificationManager notifications(Activity a) {
		// The shadow keeps posted notifications, so a test can look one up by its id and gets null
		// when none is shown.
		return shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void rearEndBoxesTheCarAheadAndWarnsOnlyWhileTheCarMoves() throws Exception {
		// The native OpenCV library has to be loaded before the first Mat is built.
		nu.pattern.OpenCV.loadLocally();
		// OpenCV scalars are in blue, green, red order, so this 640 by 480 background is mostly
		// red.
		Mat m = new Mat(480, 640, CvType.CV_8UC3, new Scalar(60, 60, 180));
		Point tl = new Point(200, 200), br = new Point(400, 243);
		// Thickness -1 fills the 200 by 43 rectangle white; the next call draws a 2-pixel black
		// border around it.
		Imgproc.rectangle(m, tl, br, new Scalar(255, 255, 255), -1);
		Imgproc.rectangle(m, tl, br, new Scalar(0, 0, 0), 2);
		Imgproc.putText(m, "A123BC", new Point(210, 234), 0, 1.05, new Scalar(0, 0, 0), 3);
		show(m);
		ActivityController<RearEndActivity> screen = Robolectric.buildActivity(RearEndActivity.class).setup();
		ShadowNotificationManager shown = notifications(screen.get());
		// The box must appear before the warning is checked, so the missing warning below cannot
		// be put down to nothing having been detected yet.
		until("the car ahead is boxed", () -> greenPixels(screen.get()) > 100);
		// A further second of frames with the car stopped makes the null check mean something.
		Thread.sleep(1000);
		assertNull("no warning with the car stopped", shown.getNotification(R.id.rear_end));
		// The car is set moving only after detection is proven, so the warning can come only from
		// the moving state.
		Command.RUNNING = true;
		until("a warning while the car moves", () -> shown.getNotification(R.id.rear_end) != null);
		// Tears the screen down through its full lifecycle before the next test.
		screen.pause().stop().destroy();
	}

	@Test
	public void fatigueWarnsWhenNoFaceWatchesTheRoadForTheSetFramesWhileTheCarMoves() throws Exception {
		// commit writes at once, so the screen built next reads 3 when it sets up.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(Setting.KEY_FATIGUE_DRIVING, "3").commit();
		ActivityController<FatigueDrivingActivity> screen = Robolectric.buildActivity(FatigueDrivingActivity.class)
				.setup();
		ShadowNotificationManager shown = notifications(screen.get());
		// Lets frames pass with the car stopped before the first check.
		Thread.sleep(1500);
		assertNull("no warning with the car stopped", shown.getNotification(R.id.fatigue_driving));
		Command.RUNNING = true;
		// The car now moves and no face has been drawn, so the warning is expected.
		until("a warning with no face in sight", () -> shown.getNotification(R.id.fatigue_driving) != null);

		// a face turned to the road: boxed, and the warning goes
		Mat m = new Mat(240, 320, CvType.CV_8UC3, new Scalar(90, 110, 120));
		Imgproc.ellipse(m, new Point(160, 120), new Size(40, 52), 0, 0, 360, new Scalar(150, 175, 215), -1);
		Imgproc.ellipse(m, new Point(145, 110), new Size(8, 4), 0, 0, 360, new Scalar(40, 40, 50), -1);
		Imgproc.ellipse(m, new Point(175, 110), new Size(8, 4), 0, 0, 360, new Scalar(40, 40, 50), -1);
		Imgproc.ellipse(m, new Point(160, 144), new Size(14, 5), 0, 0, 360, new Scalar(60, 60, 140), -1);
		show(m);
		until("the face is boxed", () -> greenPixels(screen.get()) > 100);
		// Seeing the face must also remove the warning that was already posted.
		until("the warning goes", () -> shown.getNotification(R.id.fatigue_driving) == null);
		screen.pause().stop().destroy();
	}
}
