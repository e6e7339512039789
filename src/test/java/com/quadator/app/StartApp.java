/*
 * Starts the app once and prints a walkthrough of it. A server is started and seeded with the
 * programs and app data from a JSON file. The manifest's launcher activity is built from the
 * package's launch intent, and the main looper is idled until the launcher starts its next screen.
 * That screen is set up and its visible texts are printed by print, which walks the view tree and
 * lists each adapter row. The server is stopped in finally whether or not the start succeeds.
 */
package com.quadator.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.backend.ReplacementServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app for the README (not a test, so the normal run leaves it out by its name):
 * <pre>mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false</pre>
 * The replacement server is seeded from stubs/start-data.json, the launcher activity of the
 * manifest starts under Robolectric as Android starts it, and the screen it leads to is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		try {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/start-data.json")), "UTF-8"));
			JSONArray programs = data.getJSONArray("programs");
			for (int i = 0; i < programs.length(); i++) {
				server.addProgram(programs.getJSONObject(i));
			}
			server.setStoreData("app", data.getJSONArray("app"));

			Application app = RuntimeEnvironment.getApplication();
			// The launcher is taken from the manifest through the package manager, so the
			// walkthrough follows whichever activity is declared as launcher.
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
					.setup().get();
			System.out.println("Launcher: " + screen.getClass().getSimpleName());
			Intent next = null;
			// Polls up to 500 times, 20 ms apart: about 10 seconds plus idling. The launcher may
			// start its next screen only after work on other threads ends.
			for (int i = 0; i < 500 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(screen).getNextStartedActivity();
				Thread.sleep(20);
			}
			// If no screen was started in that time, the run fails with the launcher's name.
			if (next == null) {
				throw new AssertionError(screen.getClass().getSimpleName() + " opened no screen");
			}
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			// Idled once more so that work posted during setup fills the views before printing.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
			// Printing starts at the content view, leaving out the window decor.
			print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		} finally {
			server.stop();
		}
	}

	/** The visible texts of the view tree; a list shows each of its rows. */
	private static void print(View view, String indent) {
		// Hidden views and everything under them are skipped; both GONE and INVISIBLE count as
		// hidden.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			// Rows are built from the adapter with no recycled view, so every adapter row is
			// printed, numbered from 1, whether or not the list lays it out.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + "- row " + (i + 1) + ":");
				print(list.getAdapter().getView(i, null, list), indent + "    ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
	}
}
