package com.tortevan.logomaker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import logoserver.LogoServer;

import org.junit.After;
import org.junit.Before;

import utils.Data;

/** Runs each test against the logo-server stand-in, with Data.host pointed at it. */
public abstract class ServerTest {
	protected LogoServer server;

	@Before
	public void startServer() throws Exception {
		server = LogoServer.start();
		Data.host = server.host();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the main looper run until done holds; background work (AsyncTask, Volley) runs for real. */
	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Draws view's window as on screen and counts the pixels of colour that show within view's bounds. */
	static int pixelsShown(View view, int colour) {
		shadowOf(Looper.getMainLooper()).idle();
		View window = view.getRootView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		int count = 0;
		for (int x = Math.max(0, at[0]); x < Math.min(screen.getWidth(), at[0] + view.getWidth()); x++) {
			for (int y = Math.max(0, at[1]); y < Math.min(screen.getHeight(), at[1] + view.getHeight()); y++) {
				if (screen.getPixel(x, y) == colour) {
					count++;
				}
			}
		}
		return count;
	}
}
