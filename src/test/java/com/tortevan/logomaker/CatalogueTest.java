/*
 * Robolectric tests for the category browser ACT_Categories, run against the server that
 * ServerTest provides. The spinner fills with categories and the grid fills with SVG cells. A tap
 * on a cell either starts ACT_LogoDetails or, when the "calledForResult" extra is "true", returns
 * the logo URL as the result. A stopped server ends in a retry toast. open is shared with
 * DesignStudioTest, and volleyThreads checks that the cells share one request queue.
 */
package com.tortevan.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import com.android.volley.NetworkDispatcher;
import com.caverock.androidsvg.SVGImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends ServerTest {

	/**
	 * Builds the activity and takes it through setup. It then waits until the grid has one
	 * laid-out child per adapter item, so callers can use getChildAt straight away.
	 */
	static ACT_Categories open(Intent intent) throws Exception {
		final ACT_Categories act = Robolectric.buildActivity(ACT_Categories.class, intent).setup().get();
		final GridView grid = act.findViewById(R.id.grd_images);
		waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
		return act;
	}

	/**
	 * Counts every live NetworkDispatcher thread in the JVM, including threads left by earlier
	 * tests. For that reason callers compare counts taken before and after.
	 */
	static long volleyThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void categoriesFillSpinnerAndSecondCategoryFillsGridWithSvgs() throws Exception {
		// Baseline count, so threads that are already running are not charged to this activity.
		long threads = volleyThreads();
		ACT_Categories act = open(new Intent());
		// the cells share one request queue: at most one queue's four network threads are started
		assertTrue(volleyThreads() - threads <= 4);
		Spinner spinner = act.findViewById(R.id.spn_categories);
		GridView grid = act.findViewById(R.id.grd_images);

		// Three categories are served, and the activity starts on the second one, at position 1.
		assertEquals(3, spinner.getAdapter().getCount());
		assertEquals(1, spinner.getSelectedItemPosition());
		assertEquals("Nature Leaves", spinner.getSelectedItem());
		assertEquals(2, grid.getAdapter().getCount());
		// The space in the category name reaches the cell's path percent-encoded as %20.
		assertEquals(server.host() + "uploads/symbols/Nature%20Leaves/leaf.svg", act.gridValues.get(0).path);
		final SVGImageView cell = grid.getChildAt(0).findViewById(R.id.logo_GridItem);
		// The cell holds a PictureDrawable only once its SVG has been downloaded and parsed, so
		// pixels are read only after that.
		waitUntil(() -> cell.getDrawable() instanceof PictureDrawable);
		// the leaf's green shows within the cell as drawn on screen
		assertTrue(pixelsShown(cell, 0xFF2E7D32) > cell.getWidth() * cell.getHeight() / 10);

		// Changing the category reloads the grid, so the test waits for the first path to change
		// before it reads the count.
		spinner.setSelection(0);
		waitUntil(() -> act.gridValues.get(0).path.endsWith("/Abstract/rings.svg"));
		assertEquals(2, grid.getAdapter().getCount());

		// a cell reused for another logo before its download is answered shows no late logo
		waitUntil(() -> ((SVGImageView) grid.getChildAt(1).findViewById(R.id.logo_GridItem)).getDrawable() != null);
		// The pause and idle let the outstanding responses arrive and be delivered, so no earlier
		// download interferes below.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// A fresh view for position 0 starts its own download.
		View reused = grid.getAdapter().getView(0, null, grid);
		// Polls for up to 2000 × 10 ms, stopping once something is queued on the main looper. The
		// message is left unprocessed, so the position 0 answer is waiting when the view is
		// rebound.
		for (int wait = 0; wait < 2000 && shadowOf(Looper.getMainLooper()).isIdle(); wait++) {
			Thread.sleep(10);
		}
		// With the server stopped, position 1's own download can't succeed, so any drawable that
		// appears can only be position 0's late answer.
		server.stop();
		grid.getAdapter().getView(1, reused, grid);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((SVGImageView) reused.findViewById(R.id.logo_GridItem)).getDrawable());
	}

	@Test
	public void serverDownShowsRetryToastAndBackLeavesEvenForResult() throws Exception {
		// The server is stopped before the activity starts, so its first category request fails.
		server.stop();
		ACT_Categories act = Robolectric.buildActivity(ACT_Categories.class,
				new Intent().putExtra("calledForResult", "true")).setup().get();
		waitUntil(() -> "Network error. Please retry".equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog is no longer shown once the error has arrived.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		act.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
		assertTrue(act.isFinishing());
	}

	@Test
	public void gridTapOpensDetailsOrReturnsTheLogo() throws Exception {
		ACT_Categories act = open(new Intent());
		GridView grid = act.findViewById(R.id.grd_images);
		// Position 1 of Nature Leaves is the sun symbol, whose URL goes to details as
		// selectedLogoURL.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent details = shadowOf(act).getNextStartedActivity();
		assertEquals(ACT_LogoDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(server.host() + "uploads/symbols/Nature%20Leaves/sun.svg", details.getStringExtra("selectedLogoURL"));

		act.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
		assertTrue(act.isFinishing());

		// With calledForResult set to "true", the same kind of tap sets RESULT_OK with the URL and
		// finishes, instead of starting details.
		ACT_Categories forResult = open(new Intent().putExtra("calledForResult", "true"));
		grid = forResult.findViewById(R.id.grd_images);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(forResult).getResultCode());
		assertEquals(server.host() + "uploads/symbols/Nature%20Leaves/leaf.svg",
				shadowOf(forResult).getResultIntent().getStringExtra("selectedLogoURL"));
		assertTrue(forResult.isFinishing());
	}
}
