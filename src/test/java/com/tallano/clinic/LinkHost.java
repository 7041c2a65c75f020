package com.tallano.clinic;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import elm327.Elm327;

/**
 * The host's part for the launcher under Robolectric: Bluetooth on, the adapter stand-in bonded
 * and joined to the one socket Robolectric hands every caller, discovery answered, the
 * permissions an install grants. Used by the start and by the link tests.
 */
public class LinkHost {

	public static final String NAME = "OBDII";

	/** Bonds the stand-in under NAME and starts it on the socket; presets key_obds if asked. */
	public static Elm327 plugIn(boolean presetObds) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Grants these up front, so no permission prompt stops the launcher.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
				Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.SEND_SMS,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName(NAME);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		// Robolectric gives every caller the same socket, so the UUID does not matter. The Elm327
		// reads what the app writes and feeds its replies back on that socket.
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		Elm327 car = new Elm327(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
		car.values.put("010D", 0.0);
		car.values.put("010C", 800.0);
		car.values.put("0105", 90.0);
		car.values.put("0110", 5.0);
		car.values.put("010E", 10.0);
		car.values.put("015E", 1.5);
		car.start();
		if (presetObds)
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_obds", NAME).commit();
		return car;
	}

	/** Opens the launcher and answers its discovery, as the system does once discovery starts. */
	public static ActivityController<AutoCloud> open() {
		ActivityController<AutoCloud> ac = Robolectric.buildActivity(AutoCloud.class).setup();
		// Nothing else ends discovery here, so the finished broadcast is sent by hand.
		if (BluetoothAdapter.getDefaultAdapter().isDiscovering())
			ac.get().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		return ac;
	}

	/** Runs the main looper, its clock in step, until the condition holds; the link runs on its own thread. */
	public static void until(Callable<Boolean> condition, long timeoutMs) throws Exception {
		// The deadline is in real time, because the link thread runs on the real clock, not the
		// looper's.
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Moves the looper's clock forward by the same 20 ms that the sleep gives the link
			// thread.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// Runs whatever was posted as the condition became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the link has the ECU answering. */
	public static void awaitEcu() throws Exception {
		until(() -> CommandRunnable.singleton() != null
				&& CommandRunnable.singleton().getState() == R.id.bluetooth_ecu_connected, 10000);
	}

	/** Ends the launcher and waits for the link to stop, so the next run starts clean. */
	public static void close(ActivityController<AutoCloud> ac) throws Exception {
		ac.pause().stop().destroy();
		// Read after destroy. The wait ends only once this link reports no connection.
		final CommandRunnable link = CommandRunnable.singleton();
		if (link != null)
			until(new Callable<Boolean>() {
				public Boolean call() {
					return link.getState() == R.id.bluetooth_none;
				}
			}, 5000);
		// These flags are static, so they are cleared here or the next test would start with them
		// set.
		Command.RUNNING = Command.RUNNING_ENGINE = Command.POWERON = Command.BEYOND100 = false;
	}
}
