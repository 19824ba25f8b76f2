/*
 * Robolectric tests for the Test_DesignStudio editor, reached the way the app reaches it.
 * fromDetails fills in ACT_LogoDetails, taps img_showMyDesign and takes the intent that tap
 * started. open then waits for the logo bitmap. Items are selected through b41's checkbox dialog,
 * and the tool buttons (flip, rotate, colour, delete, text edit, symbol, gallery image) act on
 * that selection. answer taps a dialog button and drains the main looper, so effects can be
 * asserted immediately. The static helpers are reused by DragEditorTest against the DragTest
 * editor.
 */
package com.tortevan.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DesignStudioTest extends ServerTest {

	/** The intent ACT_LogoDetails opens the studio with, after a real visit to it. */
	Intent fromDetails() throws Exception {
		// Uses this test's own server as the host.
		return fromDetails(server.host());
	}

	/**
	 * Static and given the host, so DragEditorTest can build the same intent; the sun symbol
	 * becomes the studio's starting logo.
	 */
	static Intent fromDetails(String host) throws Exception {
		ACT_LogoDetails details = LogoDetailsTest.open(new Intent()
				.putExtra("selectedLogoURL", host + "uploads/symbols/Nature%20Leaves/sun.svg"));
		((EditText) details.findViewById(R.id.et_companyName)).setText("Acme");
		((EditText) details.findViewById(R.id.et_slogan)).setText("Fast and fair");
		details.findViewById(R.id.img_showMyDesign).performClick();
		// The tap on img_showMyDesign starts the studio, and the intent it started carries the
		// name, slogan and logo extras.
		return shadowOf(details).getNextStartedActivity();
	}

	/**
	 * Returns null while the ImageView has no drawable or a drawable that is not a BitmapDrawable;
	 * callers treat null as "logo not loaded".
	 */
	static Bitmap logoBitmap(Activity act) {
		ImageView logo = act.findViewById(R.id.logo_designStudio);
		return logo.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) logo.getDrawable()).getBitmap() : null;
	}

	static <T extends Activity> T open(Class<T> editor, Intent intent) throws Exception {
		T act = Robolectric.buildActivity(editor, intent).setup().get();
		// Waits until a bitmap is shown, so tests can compare later bitmaps against this first
		// one.
		waitUntil(() -> logoBitmap(act) != null);
		return act;
	}

	static void click(Activity act, int id) {
		act.findViewById(id).performClick();
	}

	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs the click listener's posted work, so the dialog's effect is visible to the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** b41's dialog: checks the given boxes, then OK. */
	static void choose(Activity act, int... boxes) {
		// b41 opens a dialog of checkboxes such as cb_logo, cb_name and cb_slogan. Each box passed
		// is clicked once, and OK applies the choice.
		click(act, R.id.b41_designStudio);
		for (int box : boxes) {
			ShadowAlertDialog.getLatestAlertDialog().findViewById(box).performClick();
		}
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Robolectric records the matrix a bitmap was created with. MSCALE_X of -1 means the bitmap
	 * was mirrored horizontally.
	 */
	static float scaleX(Bitmap flipped) {
		float[] values = new float[9];
		shadowOf(flipped).getCreatedFromMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Sets the colour picker's sliders, then OK. */
	static void pickColour(int red, int green, int blue) {
		// The sliders are taken in depth-first layout order and read as red, green and blue.
		List<SeekBar> bars = new ArrayList<>();
		collect(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), bars);
		bars.get(0).setProgress(red);
		bars.get(1).setProgress(green);
		bars.get(2).setProgress(blue);
		answer(AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Depth-first walk that appends every SeekBar below view, in layout order.
	 */
	private static void collect(View view, List<SeekBar> bars) {
		if (view instanceof SeekBar) {
			bars.add((SeekBar) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), bars);
			}
		}
	}

	static File savedPng() throws Exception {
		// Expects exactly one file in LogoMaker, so it suits only tests that export once.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "LogoMaker").listFiles();
		assertEquals(1, saved.length);
		// The file name is "Logo_+", then digits, then ".png", with a literal plus sign.
		assertTrue(saved[0].getName().matches("Logo_\\+\\d+\\.png"));
		byte[] png = Files.readAllBytes(saved[0].toPath());
		// Bytes 1 to 3 of a PNG signature read "PNG", so the check covers the content and not only
		// the name.
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
		return saved[0];
	}

	@Test
	public void logoRenders200PxHighAndTextsShowInTheirFonts() throws Exception {
		Test_DesignStudio act = open(Test_DesignStudio.class, fromDetails());
		// The logo bitmap is drawn 200 px high, and for the sun symbol that gives 300 px of width.
		assertEquals(200, logoBitmap(act).getHeight());
		assertEquals(300, logoBitmap(act).getWidth());
		TextView name = act.findViewById(R.id.companyName_designStudio);
		TextView slogan = act.findViewById(R.id.slogan_designStudio);
		assertEquals("Acme", name.getText().toString());
		assertEquals("Fast and fair", slogan.getText().toString());
		// A family name ending in ".ttf" shows that the typeface was built from a font file.
		assertTrue(shadowOf(name.getTypeface()).getFontDescription().getFamilyName().endsWith(".ttf"));
		assertTrue(shadowOf(slogan.getTypeface()).getFontDescription().getFamilyName().endsWith(".ttf"));
	}

	@Test
	public void chosenItemsFlipAlternatelyAndRotate() throws Exception {
		Test_DesignStudio act = open(Test_DesignStudio.class, fromDetails());
		TextView name = act.findViewById(R.id.companyName_designStudio);
		TextView slogan = act.findViewById(R.id.slogan_designStudio);
		ImageView logo = act.findViewById(R.id.logo_designStudio);
		Bitmap original = logoBitmap(act);
		// A selected item gets a background as its marker, while the unselected slogan has none.
		choose(act, R.id.cb_logo, R.id.cb_name);
		assertNotNull(name.getBackground());
		assertNull(slogan.getBackground());

		// For the name, b5 adds 180 degrees. For the logo, it shows a copy of the original bitmap
		// made with x scale -1.
		click(act, R.id.b5_designStudio);
		assertEquals(180f, name.getRotation(), 0f);
		assertSame(original, shadowOf(logoBitmap(act)).getCreatedFromBitmap());
		assertEquals(-1f, scaleX(logoBitmap(act)), 0f);
		// A second flip brings the name to 360 and puts back the very same original bitmap object
		// instead of mirroring again.
		click(act, R.id.b5_designStudio);
		assertEquals(360f, name.getRotation(), 0f);
		assertSame(original, logoBitmap(act));

		// b9 adds 45 degrees to each selected item: the name goes from 360 to 405 and the logo
		// from 0 to 45, while the unselected slogan stays at 0.
		click(act, R.id.b9_designStudio);
		assertEquals(405f, name.getRotation(), 0f);
		assertEquals(45f, logo.getRotation(), 0f);
		assertEquals(0f, slogan.getRotation(), 0f);

		// save puts back the stored angles
		click(act, R.id.save_designStudio);
		assertEquals(0f, name.getRotation(), 0f);
		assertEquals(0f, logo.getRotation(), 0f);
	}

	@Test
	public void colourPickerColoursTheSelectedTexts() throws Exception {
		Test_DesignStudio act = open(Test_DesignStudio.class, fromDetails());
		TextView name = act.findViewById(R.id.companyName_designStudio);
		TextView slogan = act.findViewById(R.id.slogan_designStudio);
		// With nothing selected, b6 opens no dialog, so the latest dialog is still the same
		// object.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(act, R.id.b6_designStudio);
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		choose(act, R.id.cb_slogan);
		click(act, R.id.b6_designStudio);
		// Slider values 0x20, 0x80 and 0x40 give the opaque colour 0xFF208040. The unselected name
		// keeps its starting 0xFF9E1717.
		pickColour(0x20, 0x80, 0x40);
		assertEquals(0xFF208040, slogan.getCurrentTextColor());
		assertEquals(0xFF9E1717, name.getCurrentTextColor());
		// save keeps each text's own colour
		click(act, R.id.save_designStudio);
		assertEquals(0xFF208040, slogan.getCurrentTextColor());
		assertEquals(0xFF9E1717, name.getCurrentTextColor());

		click(act, R.id.b6_designStudio);
		// Cancelling the picker shows "cancel" and leaves the colour as it was.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("cancel", ShadowToast.getTextOfLatestToast());
		assertEquals(0xFF208040, slogan.getCurrentTextColor());
	}

	@Test
	public void deleteAsksThenClearsTheSelectedText() throws Exception {
		Test_DesignStudio act = open(Test_DesignStudio.class, fromDetails());
		TextView name = act.findViewById(R.id.companyName_designStudio);
		choose(act, R.id.cb_name);
		click(act, R.id.b7_designStudio);
		// Declining the delete prompt leaves the text.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Acme", name.getText().toString());

		choose(act, R.id.cb_name);
		click(act, R.id.b7_designStudio);
		answer(AlertDialog.BUTTON_POSITIVE);
		// Confirming clears only the selected name; the slogan is untouched.
		assertEquals("", name.getText().toString());
		assertEquals("Fast and fair", ((TextView) act.findViewById(R.id.slogan_designStudio)).getText().toString());
	}

	@Test
	public void textButtonsEditInDetailsAndTakeBackTheResult() throws Exception {
		Test_DesignStudio act = open(Test_DesignStudio.class, fromDetails());
		// With nothing selected, b1 starts nothing.
		click(act, R.id.b1_designStudio);
		assertNull(shadowOf(act).getNextStartedActivity());

		choose(act, R.id.cb_slogan);
		click(act, R.id.b1_designStudio);
		Intent edit = shadowOf(act).getNextStartedActivity();
		assertEquals(ACT_LogoDetails.class.getName(), edit.getComponent().getClassName());
		// Details opens with the studio's current slogan.
		ACT_LogoDetails details = LogoDetailsTest.open(edit);
		assertEquals("Fast and fair", ((EditText) details.findViewById(R.id.et_slogan)).getText().toString());
		((EditText) details.findViewById(R.id.et_slogan)).setText("Always open");
		Spinner sloganFonts = details.findViewById(R.id.spn_font_slogan);
		sloganFonts.setSelection(2);
		// Waits until details has taken the third font as its slogan font file.
		waitUntil(() -> details.str_companySlogon_ttf.endsWith((String) sloganFonts.getItemAtPosition(2)));
		click(details, R.id.img_showMyDesign);
		// The details result is handed back to the studio as its onActivityResult.
		shadowOf(act).receiveResult(edit, Activity.RESULT_OK, shadowOf(details).getResultIntent());

		TextView slogan = act.findViewById(R.id.slogan_designStudio);
		assertEquals("Always open", slogan.getText().toString());
		// The slogan's typeface now comes from the font chosen in details.
		assertEquals(sloganFonts.getItemAtPosition(2), shadowOf(slogan.getTypeface()).getFontDescription().getFamilyName());

		click(act, R.id.b3_designStudio);
		Intent text = shadowOf(act).getNextStartedActivity();
		assertEquals("Always open", text.getStringExtra("companySlogon"));
		// A cancelled edit shows "Canceled" and keeps the slogan text.
		shadowOf(act).receiveResult(text, Activity.RESULT_CANCELED, new Intent());
		assertEquals("Canceled", ShadowToast.getTextOfLatestToast());
		assertEquals("Always open", slogan.getText().toString());
	}

	@Test
	public void symbolButtonLoadsTheLogoPickedInTheCatalogue() throws Exception {
		Test_DesignStudio act = open(Test_DesignStudio.class, fromDetails());
		Bitmap sun = logoBitmap(act);
		click(act, R.id.b2_designStudio);
		Intent pick = shadowOf(act).getNextStartedActivity();
		// b2 starts the catalogue, which is driven like a real visit, and its result code and
		// intent are passed back to the studio.
		ACT_Categories catalogue = CatalogueTest.open(pick);
		((Spinner) catalogue.findViewById(R.id.spn_categories)).setSelection(2);
		waitUntil(() -> catalogue.gridValues.get(0).path.endsWith("/Shapes/triangle.svg"));
		GridView grid = catalogue.findViewById(R.id.grd_images);
		// A null view is enough, since the tap is read by position, and position 0 of Shapes is
		// the triangle.
		grid.performItemClick(null, 0, 0);
		shadowOf(act).receiveResult(pick, shadowOf(catalogue).getResultCode(), shadowOf(catalogue).getResultIntent());
		// Waits for a different bitmap, because the new symbol is downloaded before it is shown.
		waitUntil(() -> logoBitmap(act) != sun);
		assertEquals(200, logoBitmap(act).getWidth());
	}

	/** Android's MediaStore, as far as the gallery pick reads it: the DATA column of a picked image. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider itself, so the test sets the path
		 * beforehand.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** b4 with a picked image of the given size; returns the intent it started. */
	static Intent pickImage(Activity act, long size) throws Exception {
		// Only the file's length is set, because the studio's size check reads the length.
		File image = new File(Environment.getExternalStorageDirectory(), "picked" + size + ".png");
		try (RandomAccessFile file = new RandomAccessFile(image, "rw")) {
			file.setLength(size);
		}
		Gallery.path = image.getAbsolutePath();
		// Registers the provider under MediaStore's authority, so the studio's query for the
		// picked URI reaches Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		click(act, R.id.b4_designStudio);
		Intent pick = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// The id 7 in the result URI is arbitrary, since Gallery gives the same path for any URI.
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		return pick;
	}

	@Test
	public void galleryImageBecomesTheLogoOnlyUnderTheSizeLimit() throws Exception {
		Test_DesignStudio act = open(Test_DesignStudio.class, fromDetails());
		Bitmap sun = logoBitmap(act);
		// 2,600,000 bytes are refused, while 2,599,999 bytes below are taken, so the cut lies
		// between those two sizes.
		pickImage(act, 2600000);
		assertEquals("U can't upload image of more than 2.5 MB", ShadowToast.getTextOfLatestToast());
		assertSame(sun, logoBitmap(act));

		pickImage(act, 2599999);
		assertEquals(Gallery.path, shadowOf(logoBitmap(act)).getCreatedFromPath());
		click(act, R.id.b3_designStudio);
		Intent text = shadowOf(act).getNextStartedActivity();
		// After a gallery pick, b3 sends an empty logo URL and passes the image's file path as
		// imageData.
		assertEquals("", text.getStringExtra("selectedLogoURL"));
		assertEquals(Gallery.path, text.getStringExtra("imageData"));
		// details, called with no logo URL, shows the picked image and the texts
		ACT_LogoDetails details = Robolectric.buildActivity(ACT_LogoDetails.class, text).setup().get();
		ImageView logo = details.findViewById(R.id.centerlogo);
		assertEquals(Gallery.path, shadowOf(((BitmapDrawable) logo.getDrawable()).getBitmap()).getCreatedFromPath());
		assertEquals("Acme", ((EditText) details.findViewById(R.id.companyname)).getText().toString());
		assertEquals("Fast and fair", ((EditText) details.findViewById(R.id.slogan)).getText().toString());
	}

	/** What Android sends the window after a drag starts: DRAG_STARTED, then DROP at (x, y) in containerDrawer. */
	static void dropInContainer(Activity act, View item, float x, float y) {
		// Android delivers ACTION_DROP only to views that accepted ACTION_DRAG_STARTED, so the
		// start event is sent first. Both events go through the window's decor view.
		View window = act.getWindow().getDecorView();
		int[] at = new int[2];
		// The drop point is given inside containerDrawer and moved to window coordinates by adding
		// the container's offset.
		act.findViewById(R.id.containerDrawer).getLocationInWindow(at);
		window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
				.setLocalState(item).build());
		window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
				.setX(at[0] + x).setY(at[1] + y).setLocalState(item).build());
	}

	@Test
	public void draggedItemsDropCentredOnTheDropPoint() throws Exception {
		Test_DesignStudio act = open(Test_DesignStudio.class, fromDetails());
		for (int id : new int[] { R.id.logo_designStudio, R.id.companyName_designStudio, R.id.slogan_designStudio }) {
			View item = act.findViewById(id);
			// A touch down on an item starts its drag in this editor.
			item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
			dropInContainer(act, item, 150, 120);
			// Each item is centred on the drop point: x = 150 − width / 2, using integer division.
			assertEquals(150 - item.getWidth() / 2, item.getX(), 0f);
			assertEquals(120 - item.getHeight() / 2, item.getY(), 0f);
		}
	}

	@Test
	public void downloadAsksThenSavesTheContainerAsPng() throws Exception {
		Test_DesignStudio act = open(Test_DesignStudio.class, fromDetails());
		click(act, R.id.download_designStudio);
		// Declining the download prompt creates no LogoMaker folder.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(new File(Environment.getExternalStorageDirectory(), "LogoMaker").exists());
		click(act, R.id.download_designStudio);
		answer(AlertDialog.BUTTON_POSITIVE);
		// Confirming writes exactly one PNG file.
		savedPng();
		assertEquals("Downloading logo...", ShadowToast.getTextOfLatestToast());
	}

	/** b5 while the logo has not loaded changes nothing; a download that can't be written says so. */
	static void flipWithNoLogoAndAFailedExport(Activity act) throws Exception {
		// With no logo loaded, b5 has no bitmap to mirror, and the logo stays empty.
		click(act, R.id.b5_designStudio);
		assertNull(logoBitmap(act));
		// A plain file named LogoMaker is created so that the export folder can't be made, which
		// makes saving fail.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "LogoMaker").createNewFile());
		click(act, R.id.download_designStudio);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Logo could not be saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void flipWithNoLogoAndAFailedExport() throws Exception {
		// The intent is built while the server is up, then the server is stopped, so the studio's
		// logo never loads.
		Intent intent = fromDetails();
		server.stop();
		Test_DesignStudio act = Robolectric.buildActivity(Test_DesignStudio.class, intent).setup().get();
		choose(act, R.id.cb_logo);
		flipWithNoLogoAndAFailedExport(act);
	}

	@Test
	public void backAsksBeforeExit() throws Exception {
		backAsksBeforeExit(open(Test_DesignStudio.class, fromDetails()));
	}

	static void backAsksBeforeExit(Activity act) {
		// Declining the exit prompt keeps the activity; confirming finishes it.
		act.onBackPressed();
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(act.isFinishing());
		act.onBackPressed();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(act.isFinishing());
	}
}
