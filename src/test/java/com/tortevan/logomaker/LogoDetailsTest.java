package com.tortevan.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Spinner;

import com.caverock.androidsvg.SVGImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogoDetailsTest extends ServerTest {

	/**
	 * The fonts folder that the first visit must fill; the expected ttf paths in later checks are
	 * built from it.
	 */
	static File fonts() {
		return new File(Environment.getExternalStorageDirectory(), "fonts");
	}

	/** Opens the details screen and waits for its font spinners and its logo. */
	static ACT_LogoDetails open(Intent intent) throws Exception {
		// The font list and the logo may still be loading after setup, so both are polled through
		// waitUntil, which fails the test after 20 s.
		final ACT_LogoDetails act = Robolectric.buildActivity(ACT_LogoDetails.class, intent).setup().get();
		final Spinner spinner = act.findViewById(R.id.spn_font_slogan);
		final SVGImageView logo = act.findViewById(R.id.centerlogo);
		waitUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3
				&& logo.getDrawable() instanceof PictureDrawable);
		return act;
	}

	Intent fromCatalogue() {
		return new Intent().putExtra("selectedLogoURL", server.host() + "uploads/symbols/Shapes/triangle.svg");
	}

	static String fontOf(EditText text) {
		// Robolectric's typeface shadow reports a family name; the tests expect it to equal the
		// spinner's font file name.
		return shadowOf(text.getTypeface()).getFontDescription().getFamilyName();
	}

	@Test
	public void firstVisitDownloadsFontsLaterVisitReadsTheFolder() throws Exception {
		ACT_LogoDetails first = open(fromCatalogue());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("FontsStatus", 0)
				.getBoolean("isdownloaded", false));
		// Three files, and a byte length equal to the data folder's copy, show that the fonts were
		// saved whole and not only listed.
		assertEquals(3, fonts().list().length);
		assertEquals(new File(fonts(), "DejaVuSerif.ttf").length(),
				new File("stubs/logo-server-data/uploads/fonts/DejaVuSerif.ttf").length());
		Spinner nameFonts = first.findViewById(R.id.spn_font_companyName);
		assertEquals(3, nameFonts.getCount());
		assertTrue(((String) nameFonts.getItemAtPosition(0)).endsWith(".ttf"));

		// With the server stopped and the isdownloaded flag set, the second screen can fill its
		// spinners only from the folder, and the test reads them right after setup.
		server.stop();
		ACT_LogoDetails later = Robolectric.buildActivity(ACT_LogoDetails.class, new Intent()).setup().get();
		Spinner sloganFonts = later.findViewById(R.id.spn_font_slogan);
		assertEquals(3, sloganFonts.getCount());
		assertEquals(nameFonts.getItemAtPosition(2), sloganFonts.getItemAtPosition(2));
	}

	@Test
	public void inputsAndPreviewsMirrorAndFontsApply() throws Exception {
		ACT_LogoDetails act = open(fromCatalogue());
		EditText name = act.findViewById(R.id.et_companyName), previewName = act.findViewById(R.id.companyname);
		EditText slogan = act.findViewById(R.id.et_slogan), previewSlogan = act.findViewById(R.id.slogan);

		name.setText("Acme");
		assertEquals("Acme", previewName.getText().toString());
		previewSlogan.setText("Fast and fair");
		assertEquals("Fast and fair", slogan.getText().toString());
		// an edit that keeps the length is mirrored too
		slogan.getText().replace(0, 1, "L");
		assertEquals("Last and fair", previewSlogan.getText().toString());
		previewName.getText().replace(0, 1, "I");
		assertEquals("Icme", name.getText().toString());

		// Clicking a preview moves focus to the input behind it.
		previewSlogan.performClick();
		assertTrue(slogan.hasFocus());
		previewName.performClick();
		assertTrue(name.hasFocus());

		Spinner sloganFonts = act.findViewById(R.id.spn_font_slogan);
		sloganFonts.setSelection(2);
		// A font change applies only after the looper runs, hence the wait; the name preview keeps
		// the font of item 1, its default.
		waitUntil(() -> fontOf(previewSlogan).equals(sloganFonts.getItemAtPosition(2)));
		assertEquals(sloganFonts.getItemAtPosition(1), fontOf(previewName));

		act.findViewById(R.id.centerlogo).performClick();
		assertEquals("Work in progress", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * NATIVE graphics rasterises the canvas, so pixelsShown counts the SVG's real colours.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void designButtonNeedsANameThenOpensTheStudio() throws Exception {
		ACT_LogoDetails act = open(fromCatalogue());
		// the triangle's purple shows within centerlogo as drawn on screen
		SVGImageView logo = act.findViewById(R.id.centerlogo);
		// More than a tenth of the view must be that purple: a 400×400 view needs over 16,000 such
		// pixels.
		assertTrue(pixelsShown(logo, 0xFF6A1B9A) > logo.getWidth() * logo.getHeight() / 10);
		act.findViewById(R.id.img_showMyDesign).performClick();
		assertEquals("Please provide company name", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());

		EditText name = act.findViewById(R.id.et_companyName);
		name.setText("Acme");
		// Typed text must be drawn dark: luminance below 0.2 on the 0 to 1 scale.
		assertTrue(Color.luminance(name.getCurrentTextColor()) < 0.2);
		((EditText) act.findViewById(R.id.et_slogan)).setText("Fast and fair");
		act.findViewById(R.id.img_showMyDesign).performClick();
		Intent studio = shadowOf(act).getNextStartedActivity();
		assertEquals(Test_DesignStudio.class.getName(), studio.getComponent().getClassName());
		assertEquals("Acme", studio.getStringExtra("companyName"));
		assertEquals("Fast and fair", studio.getStringExtra("companySlogon"));
		Spinner fonts = act.findViewById(R.id.spn_font_companyName);
		// The ttf extras are absolute paths in the fonts folder; with both spinners left on item
		// 1, the two paths are equal.
		assertEquals(new File(fonts(), (String) fonts.getItemAtPosition(1)).getAbsolutePath(),
				studio.getStringExtra("companyName_ttf"));
		assertEquals(studio.getStringExtra("companyName_ttf"), studio.getStringExtra("companySlogon_ttf"));
		assertEquals(fromCatalogue().getStringExtra("selectedLogoURL"), studio.getStringExtra("selectedLogoURL"));
		assertFalse(act.isFinishing());
	}

	@Test
	public void calledForResultShowsTheGivenValuesAndReturnsTheEdits() throws Exception {
		// This first open fills the fonts folder, so the paths built next name downloaded files.
		open(fromCatalogue());
		String serif = new File(fonts(), "DejaVuSerif.ttf").getAbsolutePath();
		String mono = new File(fonts(), "DejaVuSansMono.ttf").getAbsolutePath();
		// calledForResult is the string "true"; the ttf extras are full paths, which the screen
		// shows as the matching spinner file names.
		Intent studio = fromCatalogue().putExtra("calledForResult", "true")
				.putExtra("companyName", "Acme").putExtra("companySlogon", "Best")
				.putExtra("companyName_ttf", serif).putExtra("companySlogon_ttf", mono);
		ACT_LogoDetails act = open(studio);

		// name and slogan of equal length: each preview shows its own text
		assertEquals("Acme", ((EditText) act.findViewById(R.id.companyname)).getText().toString());
		assertEquals("Best", ((EditText) act.findViewById(R.id.slogan)).getText().toString());
		assertEquals("DejaVuSerif.ttf", ((Spinner) act.findViewById(R.id.spn_font_companyName)).getSelectedItem());
		assertEquals("DejaVuSansMono.ttf", ((Spinner) act.findViewById(R.id.spn_font_slogan)).getSelectedItem());

		// Back does not finish the screen while it is called for a result.
		act.onBackPressed();
		assertFalse(act.isFinishing());
		((EditText) act.findViewById(R.id.et_slogan)).setText("Better");
		// Here the design button sets RESULT_OK with the edits and finishes; fonts left untouched
		// return as the paths passed in.
		act.findViewById(R.id.img_showMyDesign).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		Intent result = shadowOf(act).getResultIntent();
		assertEquals("Acme", result.getStringExtra("companyName"));
		assertEquals("Better", result.getStringExtra("companySlogon"));
		assertEquals(serif, result.getStringExtra("companyName_ttf"));
		assertEquals(mono, result.getStringExtra("companySlogon_ttf"));
		assertTrue(act.isFinishing());
	}
}
