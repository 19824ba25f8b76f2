package com.tortevan.logomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the launcher under Robolectric against the logo-server stand-in,
 * from the splash on to the catalogue, printing what each screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp extends ServerTest {

	@Test
	public void start() throws Exception {
		System.out.println("Logo server stand-in at " + server.host());
		Activity splash = SplashTest.launch();
		TextView status = splash.findViewById(R.id.progressStatus);
		for (int second = 1; second <= 3; second++) {
			// Each step moves the main looper's clock 1010 ms, so the three prints show the status
			// just after seconds one, two and three.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1010));
			System.out.println("Splash: " + status.getText());
		}
		// The intent the splash started is passed on as is to build the catalogue.
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("Splash finishing: " + splash.isFinishing() + ", next: " + next.getComponent().getClassName());

		ACT_Categories catalogue = CatalogueTest.open(next);
		Spinner spinner = catalogue.findViewById(R.id.spn_categories);
		GridView grid = catalogue.findViewById(R.id.grd_images);
		for (int i = 0; i < spinner.getCount(); i++) {
			System.out.println("Category " + i + ": " + spinner.getItemAtPosition(i)
					+ (i == spinner.getSelectedItemPosition() ? "  (selected)" : ""));
		}
		for (int i = 0; i < grid.getCount(); i++) {
			System.out.println("Logo " + i + ": " + catalogue.gridValues.get(i).path);
		}
	}
}
