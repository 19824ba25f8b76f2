package com.tortevan.logomaker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
}
