/*
 * Runs the studio's flows against the second editor, DragTest, by reusing DesignStudioTest's
 * helpers. In this editor a tap on a text toggles its selection instead of the b41 dialog, and
 * with nothing selected the tool buttons act on the logo. Items are moved by a touch drag that
 * hides the text until it is dropped into containerDrawer or the drag ends. The details, catalogue
 * and gallery results are taken back as in the studio, and the export and exit prompts behave
 * alike. touch sends one pointer at (5, 5) and drains the main looper.
 */
package com.tortevan.logomaker;

import static com.tortevan.logomaker.DesignStudioTest.answer;
import static com.tortevan.logomaker.DesignStudioTest.click;
import static com.tortevan.logomaker.DesignStudioTest.logoBitmap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;

/** The second editor, DragTest, started with the studio's extras. */
@RunWith(RobolectricTestRunner.class)
public class DragEditorTest extends ServerTest {

	/**
	 * Opens DragTest with the intent a visit to ACT_LogoDetails produces, waiting for the logo
	 * bitmap.
	 */
	DragTest open() throws Exception {
		return DesignStudioTest.open(DragTest.class, DesignStudioTest.fromDetails(server.host()));
	}

	/**
	 * Returns whether the view handled the event. Idling afterwards runs work the handler posted,
	 * such as a tap being read as a click.
	 */
	static boolean touch(View view, int action) {
		boolean handled = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return handled;
	}

	@Test
	public void flipWithNoLogoAndAFailedExport() throws Exception {
		// The intent is taken before the server stops, because building it needs the server.
		Intent intent = DesignStudioTest.fromDetails(server.host());
		server.stop();
		// nothing selected: b5 flips the logo, which could not be loaded
		DesignStudioTest.flipWithNoLogoAndAFailedExport(Robolectric.buildActivity(DragTest.class, intent).setup().get());
	}

	@Test
	public void tapsSelectTextsAndToolsActOnThemOrElseOnTheLogo() throws Exception {
		DragTest act = open();
		TextView name = act.findViewById(R.id.companyName_designStudio);
		TextView slogan = act.findViewById(R.id.slogan_designStudio);
		ImageView logo = act.findViewById(R.id.logo_designStudio);
		Bitmap original = logoBitmap(act);

		// With nothing selected, b5 mirrors the logo and b9 turns it 45 degrees, while the name
		// stays at 0.
		click(act, R.id.b5_designStudio);
		click(act, R.id.b9_designStudio);
		assertEquals(-1f, DesignStudioTest.scaleX(logoBitmap(act)), 0f);
		assertEquals(45f, logo.getRotation(), 0f);
		assertEquals(0f, name.getRotation(), 0f);

		// a tap on the name selects it, a second one deselects it
		touch(name, MotionEvent.ACTION_DOWN);
		touch(name, MotionEvent.ACTION_UP);
		assertNotNull(name.getBackground());
		touch(name, MotionEvent.ACTION_DOWN);
		touch(name, MotionEvent.ACTION_UP);
		assertNull(name.getBackground());
		// Once the slogan is selected, the logo no longer gets the tools: the slogan goes to 180 +
		// 45 = 225, and the logo stays at 45 and mirrored.
		slogan.performClick();
		assertNotNull(slogan.getBackground());
		click(act, R.id.b5_designStudio);
		click(act, R.id.b9_designStudio);
		assertEquals(225f, slogan.getRotation(), 0f);
		assertEquals(45f, logo.getRotation(), 0f);
		assertEquals(0f, name.getRotation(), 0f);
		assertEquals(-1f, DesignStudioTest.scaleX(logoBitmap(act)), 0f);

		click(act, R.id.b6_designStudio);
		DesignStudioTest.pickColour(0, 0, 0xFF);
		assertEquals(0xFF0000FF, slogan.getCurrentTextColor());
		// Applying a colour also drops the slogan's selection.
		assertNull(slogan.getBackground());

		// save puts back the stored angles and the last flip, and keeps each text's colour
		click(act, R.id.save_designStudio);
		assertEquals(0xFF0000FF, slogan.getCurrentTextColor());
		assertEquals(0xFF9E1717, name.getCurrentTextColor());
		assertEquals(0f, slogan.getRotation(), 0f);
		assertEquals(0f, logo.getRotation(), 0f);
		// Save resets the angles but keeps the logo as a mirrored copy of the original, because
		// the last flip is kept.
		assertSame(original, shadowOf(logoBitmap(act)).getCreatedFromBitmap());
		assertEquals(-1f, DesignStudioTest.scaleX(logoBitmap(act)), 0f);

		name.performClick();
		click(act, R.id.b7_designStudio);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("", name.getText().toString());
	}

	@Test
	public void editButtonsTakeBackDetailsCatalogueAndGalleryResults() throws Exception {
		DragTest act = open();
		// With nothing selected, b1 starts nothing, while b3 opens details for the texts.
		click(act, R.id.b1_designStudio);
		assertNull(shadowOf(act).getNextStartedActivity());
		click(act, R.id.b3_designStudio);
		Intent edit = shadowOf(act).getNextStartedActivity();
		ACT_LogoDetails details = LogoDetailsTest.open(edit);
		((EditText) details.findViewById(R.id.et_companyName)).setText("Zenith");
		click(details, R.id.img_showMyDesign);
		shadowOf(act).receiveResult(edit, Activity.RESULT_OK, shadowOf(details).getResultIntent());
		assertEquals("Zenith", ((TextView) act.findViewById(R.id.companyName_designStudio)).getText().toString());

		click(act, R.id.b2_designStudio);
		Intent pick = shadowOf(act).getNextStartedActivity();
		// b2 asks the catalogue for a result. Here that result is supplied directly with the
		// triangle URL instead of a real catalogue visit.
		assertEquals("true", pick.getStringExtra("calledForResult"));
		Bitmap sun = logoBitmap(act);
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("selectedLogoURL", server.host() + "uploads/symbols/Shapes/triangle.svg"));
		waitUntil(() -> logoBitmap(act) != sun);
		assertEquals(200, logoBitmap(act).getWidth());

		// A 1000-byte image is under the size limit, so it becomes the logo.
		DesignStudioTest.pickImage(act, 1000);
		assertEquals(DesignStudioTest.Gallery.path, shadowOf(logoBitmap(act)).getCreatedFromPath());
	}

	@Test
	public void companyNameDragsIntoTheContainerAndDownloadSavesPng() throws Exception {
		DragTest act = open();
		TextView name = act.findViewById(R.id.companyName_designStudio);
		ViewGroup container = act.findViewById(R.id.containerDrawer);
		touch(name, MotionEvent.ACTION_DOWN);
		// Down then move starts a drag. The move is reported as handled, and the name is hidden
		// while it is dragged.
		assertTrue(touch(name, MotionEvent.ACTION_MOVE));
		assertEquals(View.INVISIBLE, name.getVisibility());
		DesignStudioTest.dropInContainer(act, name, 100, 100);
		// The drop moves the name into the container as its last child, shows it again and centres
		// it on (100, 100).
		assertSame(container, name.getParent());
		assertSame(name, container.getChildAt(container.getChildCount() - 1));
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals(100 - name.getWidth() / 2, name.getX(), 0f);
		assertEquals(100 - name.getHeight() / 2, name.getY(), 0f);

		// a drag that ends without a drop in the container shows the name again
		touch(name, MotionEvent.ACTION_DOWN);
		touch(name, MotionEvent.ACTION_MOVE);
		// A drag that ends with DRAG_ENDED and no drop shows the name again where it was.
		View window = act.getWindow().getDecorView();
		window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
				.setLocalState(name).build());
		window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED)
				.setLocalState(name).build());
		assertEquals(View.VISIBLE, name.getVisibility());

		click(act, R.id.download_designStudio);
		answer(AlertDialog.BUTTON_POSITIVE);
		// The export writes one PNG, and the exit prompt then behaves as in the studio.
		DesignStudioTest.savedPng();
		DesignStudioTest.backAsksBeforeExit(act);
	}
}
