/*
 * Tests the launcher activity: launch resolves the manifest's MAIN/LAUNCHER activity and builds it
 * through Robolectric. The test then advances the main looper's clock to check the splash progress
 * and its hand-off to the catalogue.
 */
package com.tortevan.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/** Starts the manifest's launcher activity as Android does. */
	static Activity launch() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Resolving through the package manager reads the manifest, so the instanceof check below
		// fails if the launcher entry stops naming ACT_Splash.
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		launcher.setClassName(app, info.activityInfo.name);
		return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
				.setup().get();
	}

	@Test
	public void progressRisesForThreeSecondsThenCataloguOpens() throws Exception {
		Activity splash = launch();
		assertTrue(splash instanceof ACT_Splash);
		ProgressBar bar = splash.findViewById(R.id.progressBar);
		TextView status = splash.findViewById(R.id.progressStatus);

		// At 1525 ms the progress is about half, with 45 to 55 allowed for timer steps; the label
		// shows the bar's own value followed by " %".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1525));
		assertTrue(bar.getProgress() >= 45 && bar.getProgress() <= 55);
		assertEquals(bar.getProgress() + " %", status.getText().toString());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());

		// 1600 ms more brings the clock to 3125 ms, past three seconds, so the progress is 100 and
		// the catalogue has been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals("100 %", status.getText().toString());
		assertEquals(100, bar.getProgress());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ACT_Categories.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
