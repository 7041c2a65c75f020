/*
 * Runs the app's main screen against an Elm327 adapter object seeded with speed 50, rpm 2100 and
 * one trouble code. Once the ECU link is up it waits three seconds, then prints the link state,
 * six command values and every visible text. It also saves a 480x800 picture of the screen under
 * target. The LinkHost calls come in this order: plugIn, open, awaitEcu, and close at the end.
 */
package com.tallano.clinic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import elm327.Elm327;

/**
 * Starts the app under Robolectric with the OBD adapter stand-in, as README.md tells:
 * mvn -q test -Dtest=Start [-Dentry=N]. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The values go into the adapter's map by mode-01 request code before the screen opens, so
		// the first polls already get answers.
		Elm327 car = LinkHost.plugIn(true);
		car.values.put("010D", 50.0);
		car.values.put("010C", 2100.0);
		car.troubleCodes.add("P0133");
		ActivityController<AutoCloud> ac = LinkHost.open();
		LinkHost.awaitEcu();
		// The condition turns true three seconds after this line, leaving time for the screen to
		// poll.
		long end = System.currentTimeMillis() + 3000;
		LinkHost.until(() -> System.currentTimeMillis() > end, 5000);
		show(ac.get(), "autocloud");
		// The link state is compared against view ids that serve as state codes.
		int state = CommandRunnable.singleton().getState();
		System.out.println("link: " + (state == R.id.bluetooth_ecu_connected ? "ECU connected"
				: state == R.id.bluetooth_connected ? "adapter connected" : "none"));
		for (String code : new String[] { "010D", "010C", "0105", "0110", "TOTALDISTANCE", "TOTALFUEL" }) {
			Command c = CommandManager.COMMANDS.get(code);
			System.out.println("  " + c.name + " = " + c.f);
		}
		// With -Dentry=N, the Nth grid cell is clicked, and the screen it starts is built, left
		// for three seconds and shown as entry-N.
		String entry = System.getProperty("entry");
		if (entry != null && entry.length() > 0) {
			GridView grid = (GridView) ac.get().findViewById(R.id.grid_view);
			int position = Integer.parseInt(entry);
			grid.performItemClick(grid.getChildAt(position), position, position);
			// Robolectric only records the started intent, so the screen is built by hand from its
			// component's class name.
			Intent next = shadowOf(ac.get()).getNextStartedActivity();
			Activity screen = Robolectric.buildActivity(
					(Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
					.setup().get();
			long until = System.currentTimeMillis() + 3000;
			LinkHost.until(() -> System.currentTimeMillis() > until, 5000);
			show(screen, "entry-" + position);
		}
		LinkHost.close(ac);
	}

	/** Prints the screen's texts and writes its picture to target/start-<name>.png. */
	private static void show(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		System.out.println("== " + a.getClass().getSimpleName());
		texts(root);
		// Exact measure specs fix the size, so the picture does not depend on the window's size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File f = new File("target/start-" + name + ".png");
		FileOutputStream out = new FileOutputStream(f);
		// PNG is lossless, so the quality argument has no effect.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("picture: " + f.getPath());
	}

	/**
	 * Depth-first walk that prints each shown TextView with non-empty text; buttons and edit
	 * fields count too, being TextView subclasses.
	 */
	private static void texts(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i));
	}
}
