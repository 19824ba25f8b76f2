/*
 * Runs a logo editing screen where a logo image and two text views inside containerDrawer can be
 * dragged, rotated, flipped, recoloured, cleared or replaced, and the container can be written out
 * as a PNG. Start-up reads the texts, font file paths and logo URL from the launching intent. The
 * logo SVG is downloaded through one shared Volley queue and rasterised to a fixed height. The
 * three *_State fields are set only by the checkbox dialog in options(), and they decide which
 * elements the toolbar actions change. Replacements come back through onActivityResult under
 * request codes 101, 102 and 104.
 */
package com.tortevan.logomaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.caverock.androidsvg.SVG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Acts as its own click listener for the toolbar buttons, and onClick dispatches on the clicked
 * view's id.
 */
public class Test_DesignStudio extends Activity implements View.OnClickListener {
	private ImageView iv_delete, iv_logo, iv_font, iv_symbol, iv_text, iv_flip, iv_rotate, iv_color, iv_upload, iv_choose, iv_save, iv_download, iv_zoomin, iv_zoomout;
	private TextView tv_companyName, tv_slogan;
	/**
	 * Texts and font file paths for the two text views. initiateLogoText fills them from intent
	 * extras, and they are passed back out to ACT_LogoDetails when the texts are edited.
	 */
	private String str_companyName, str_companySlogon, str_companyName_ttf, str_companySlogon_ttf;
	Intent dataContainer;
	RelativeLayout containerDrawer;

	private final int rotate_State = 1, flip_State = 1, color_State = 1, delete_State = 1;
	/**
	 * 1 means the element is ticked in the options() dialog and 0 means it is not. Rotate, flip,
	 * colour, delete and font act only on ticked elements.
	 */
	private int companyname_State = 0, slogan_State = 0, logo_State = 0;
	/**
	 * Opaque ARGB colours kept for each text. saveWork re-applies them to the views.
	 */
	int mSelectedcolor_companyName = 0xFF9E1717, mSelectedcolor_companySlogan = 0xFF9E1717;
	/**
	 * _moveObjectSelected holds one of the codes 1 to 3 below, or -1 when no drag is pending. The
	 * touch listener sets it and a drop resets it.
	 */
	int _moveObjectSelected = -1, _deleteObjectSelected = -1, _colorObjectSelected = -1, _rotateObjectSelected = -1, _flipObjectSelected = -1;
	final int _logoSelected = 1, _companyNameSelected = 2, _sloganSelected = 3;
	/**
	 * Top-left position of each view after its last drop, or -1 until it has been dropped once.
	 */
	float finalX_logo = -1, finalY_logo = -1;
	float finalX_companyName = -1, finalY_companyName = -1;
	float finalX_companySlogan = -1, finalY_companySlogan = -1;
	/**
	 * Rotations that saveWork applies. Nothing in this class changes them from 0.
	 */
	float angle_companyName = 0, angle_companySlogan = 0, angle_logo = 0;

	private String str_selectedLogoURL;
	/**
	 * Width divided by height of the last parsed SVG.
	 */
	private float aspectRatio;
	private static final int RESULT_LOAD_IMG = 104;
	private Bitmap bitmap_logo;
	private String path = null;
	/**
	 * Logo height in pixels after an SVG is rasterised. The width follows from aspectRatio.
	 */
	private final int maxFactor = 200;
	int optionSelected = -1;
	/**
	 * Request codes for startActivityForResult. onActivityResult routes replies by them, together
	 * with RESULT_LOAD_IMG.
	 */
	final int optn_flip = 7, optn_edit_logo = 101, optn_edit_companyName = 102, optn_edit_companySlogan = 103;

	/**
	 * Counts logo flips, with -1 meaning never flipped. Its parity picks the look: an even count
	 * is mirrored and an odd count is plain.
	 */
	private int flipCounter = -1;
	/**
	 * File path of the last gallery picture accepted in onActivityResult, forwarded to
	 * ACT_LogoDetails.
	 */
	String imageData = null;
	/**
	 * Largest gallery file accepted, in bytes. Files of this size or larger are refused.
	 */
	long maxCapacity = 2600000;
	private static RequestQueue queue;	// one queue, started once, for every logo load

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_design_studio);

		// Must follow setContentView, because initialize looks up views in that layout.
		initialize();
		listeners();

	}

	/**
	 * Routes the toolbar buttons to onClick. The logo and text views get touch listeners in
	 * initialize instead.
	 */
	private void listeners() {
		iv_delete.setOnClickListener(this);
		iv_choose.setOnClickListener(this);
		iv_logo.setOnClickListener(this);
		iv_rotate.setOnClickListener(this);
		iv_font.setOnClickListener(this);
		iv_symbol.setOnClickListener(this);
		iv_text.setOnClickListener(this);
		iv_flip.setOnClickListener(this);
		iv_color.setOnClickListener(this);
		iv_upload.setOnClickListener(this);
		iv_save.setOnClickListener(this);
		iv_download.setOnClickListener(this);
	}

	private void initialize() {
		iv_delete = (ImageView) findViewById(R.id.b7_designStudio);
		iv_logo = (ImageView) findViewById(R.id.logo_designStudio);
		tv_companyName = (TextView) findViewById(R.id.companyName_designStudio);
		tv_slogan = (TextView) findViewById(R.id.slogan_designStudio);
		iv_font = (ImageView) findViewById(R.id.b1_designStudio);
		iv_choose = (ImageView) findViewById(R.id.b41_designStudio);
		iv_symbol = (ImageView) findViewById(R.id.b2_designStudio);
		iv_text = (ImageView) findViewById(R.id.b3_designStudio);
		iv_upload = (ImageView) findViewById(R.id.b4_designStudio);
		iv_flip = (ImageView) findViewById(R.id.b5_designStudio);
		iv_rotate = (ImageView) findViewById(R.id.b9_designStudio);
		iv_color = (ImageView) findViewById(R.id.b6_designStudio);
		iv_save = (ImageView) findViewById(R.id.save_designStudio);
		iv_download = (ImageView) findViewById(R.id.download_designStudio);
		containerDrawer = (RelativeLayout) findViewById(R.id.containerDrawer);

		// Both calls read extras from the launching intent. The texts show at once, while the logo
		// appears only when its download response arrives.
		initiateLogoText(getIntent());
		initiateLogoImage(getIntent());

		// Touching any of the three elements starts a drag, and the container's drag listener
		// performs the drop.
		iv_logo.setOnTouchListener(new mTouchListener_Move());
		tv_companyName.setOnTouchListener(new mTouchListener_Move());
		tv_slogan.setOnTouchListener(new mTouchListener_Move());

		containerDrawer.setOnDragListener(new mDragListener());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b1_designStudio:

			// The font button does nothing unless a text is ticked. It opens the same details
			// screen as the text button, passes every current value, and the reply arrives as
			// request 102.
			if (companyname_State == 1 || slogan_State == 1) {
				iv_font.setBackground(getResources().getDrawable(
						R.drawable.b_1_w));

				startActivityForResult(new Intent(getApplicationContext(),
						ACT_LogoDetails.class)
						.putExtra("calledForResult", "true").putExtra(
								"selectedLogoURL", str_selectedLogoURL)
								.putExtra("companyName", str_companyName)
								.putExtra("companyName_ttf", str_companyName_ttf)
								.putExtra("imageData", imageData)
								.putExtra("companySlogon", str_companySlogon)
								.putExtra("companySlogon_ttf", str_companySlogon_ttf),
				optn_edit_companyName);
				// This runs after the highlight was set, so the button gets its _r background back
				// straight away.
				markAllUnselected();
			}

			break;
		case R.id.b2_designStudio:
			iv_symbol.setBackground(getResources().getDrawable(
					R.drawable.b_2_w));
			// Asks for a new logo. A RESULT_OK reply goes to initiateLogoImage, which reads
			// selectedLogoURL from it.
			startActivityForResult(new Intent(getApplicationContext(),
					ACT_Categories.class)
					.putExtra("calledForResult", "true"), optn_edit_logo);
			markAllUnselected();


			break;
		case R.id.b3_designStudio:
			iv_text.setBackground(getResources().getDrawable(R.drawable.b_3_w));
			startActivityForResult(new Intent(getApplicationContext(),
					ACT_LogoDetails.class)
					.putExtra("calledForResult", "true").putExtra(
							"selectedLogoURL", str_selectedLogoURL)
							.putExtra("companyName", str_companyName)
							.putExtra("companyName_ttf", str_companyName_ttf)
							.putExtra("imageData", imageData)
							.putExtra("companySlogon", str_companySlogon)
							.putExtra("companySlogon_ttf", str_companySlogon_ttf),
			optn_edit_companyName);
			markAllUnselected();
			break;
		case R.id.b4_designStudio:
			markAllUnselected();
			iv_upload.setBackground(getResources().getDrawable(
					R.drawable.b_4_w));
			// Opens the system image picker, whose reply arrives as RESULT_LOAD_IMG.
			Intent galleryIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(galleryIntent, RESULT_LOAD_IMG);

			break;
		case R.id.b41_designStudio:
			// Opens the checkbox dialog that decides which elements later actions change.
			options();
			break;
		case R.id.b5_designStudio:
			markAllUnselected();
			iv_flip.setBackground(getResources().getDrawable(R.drawable.b_5_w));
			// These are independent ifs, so every ticked element flips. With all three ticked,
			// both texts turn 180 degrees and the logo toggles its mirror.
			if (companyname_State == 1) {
				flipText("company");
			}
			if (slogan_State == 1) {
				flipText("slogan");
			}
			if (logo_State == 1) {
				flipLogo();
			}

			break;
		case R.id.b6_designStudio:
			markAllUnselected();
			if (companyname_State == 1 || slogan_State == 1) {
				iv_color.setBackground(getResources().getDrawable(
						R.drawable.b_6_w));
				showColorPickerDialog(mSelectedcolor_companyName);
			}
			break;
		case R.id.b7_designStudio:
			markAllUnselected();
			// Only texts can be cleared, and the logo state is not checked here.
			if (companyname_State == 1 || slogan_State == 1) {
				iv_delete.setBackground(getResources().getDrawable(
						R.drawable.b_7_w));
				showDeleteDialog();
			}
			break;
		case R.id.b9_designStudio:
			markAllUnselected();
			iv_rotate
			.setBackground(getResources().getDrawable(R.drawable.b_9_w));

			// Each ticked element turns a further 45 degrees, so eight presses bring a view from 0
			// back round to 360.
			if (companyname_State == 1) {
				tv_companyName.setRotation(tv_companyName.getRotation() + 45);
			}
			if (slogan_State == 1) {
				tv_slogan.setRotation(tv_slogan.getRotation() + 45);
			}
			if (logo_State == 1) {
				iv_logo.setRotation(iv_logo.getRotation() + 45);
			}

			break;

		case R.id.download_designStudio:
			// Downloading asks for confirmation first, and the file is written only from that
			// dialog's OK button.
			showDownloadedPath();
			break;
		case R.id.save_designStudio:
			// Re-applies stored rotations, flip and colours on screen. It writes nothing to
			// storage.
			saveWork();
			break;
		}
	}

	/**
	 * A text flip is a half turn, so a view at 45 degrees ends at 225. The target strings are
	 * matched ignoring case.
	 */
	private void flipText(String target) {
		if(target.equalsIgnoreCase("company")){
			tv_companyName.setRotation(tv_companyName.getRotation() + 180.0f);
		}
		if(target.equalsIgnoreCase("slogan")){
			tv_slogan.setRotation(tv_slogan.getRotation() + 180.0f);

		}

	}

	private void showColorPickerDialog(int color) {
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(Test_DesignStudio.this,
				color, false, new AmbilWarnaDialog.OnAmbilWarnaListener() {

			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {

				String TAG = "showColorPickerDialog";
				Log.i(TAG, "" + color);

				// The picker starts at the company name's colour. The chosen colour goes to every
				// selected text view and is kept as that text's colour.
				if(companyname_State == 1) {
					mSelectedcolor_companyName = color;
					tv_companyName.setTextColor(color);
				}
				if(slogan_State == 1) {
					mSelectedcolor_companySlogan = color;
					tv_slogan.setTextColor(color);
				}
			}

			@Override
			public void onCancel(AmbilWarnaDialog dialog) {

				Toast.makeText(getApplicationContext(), "cancel",
						Toast.LENGTH_SHORT).show();
			}
		});
		dialog.show();
	}

	/**
	 * Clears at most one text per confirmation, and the company name wins when both are ticked.
	 * Either answer drops both text selections and leaves logo_State as it was. After No, the
	 * dotted frames stay on screen.
	 */
	void showDeleteDialog() {
		new AlertDialog.Builder(this)
		.setTitle("Delete Confirmation")
		.setMessage("Are you sure you want to delete? ")
		.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {

				if (companyname_State == 1) {
					tv_companyName.setText("");
					tv_companyName.setBackground(null);

					str_companyName = "";

				} else if (slogan_State == 1) {
					tv_slogan.setText("");
					tv_slogan.setBackground(null);

					str_companySlogon = "";
				}
				companyname_State = 0;
				slogan_State = 0;
				dialog.dismiss();
				
			}
		})

		.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				companyname_State = 0;
				slogan_State = 0;
				dialog.dismiss();
			}
		})
		.setIcon(android.R.drawable.ic_dialog_alert)
		.show();

	}

	/**
	 * Reads all four extras even when given a result intent, so a reply must carry every one of
	 * them. A missing _ttf path makes new File(null) throw NullPointerException.
	 */
	private void initiateLogoText(Intent mIntent) {
		str_companyName = mIntent.getStringExtra("companyName");
		str_companySlogon = mIntent.getStringExtra("companySlogon");
		str_companyName_ttf = mIntent.getStringExtra("companyName_ttf");
		str_companySlogon_ttf = mIntent.getStringExtra("companySlogon_ttf");

		tv_companyName.setText(str_companyName);
		tv_slogan.setText(str_companySlogon);

		Typeface typeface = Typeface.createFromFile(new File(
				str_companyName_ttf));
		tv_companyName.setTypeface(typeface);

		typeface = Typeface.createFromFile(new File(str_companySlogon_ttf));
		tv_slogan.setTypeface(typeface);

		Log.i("testTag-2", "" + str_companyName_ttf);
		Log.i("testTag-2", "" + str_companySlogon_ttf);
	}

	/**
	 * The URL is kept in str_selectedLogoURL so that later text edits can pass it back to
	 * ACT_LogoDetails.
	 */
	private void initiateLogoImage(Intent mIntent) {
		iv_logo.setVisibility(View.VISIBLE);
		str_selectedLogoURL = mIntent.getStringExtra("selectedLogoURL");

		fetchImages_Async(iv_logo, str_selectedLogoURL);
	}

	/**
	 * GETs Path as text, parses it as SVG and shows it on target at maxFactor pixels high. On a
	 * network error only a log line is written, and target and bitmap_logo keep what they had
	 * before.
	 */
	private void fetchImages_Async(final ImageView target, String Path) {

		Log.i("SVG_Path", "" + Path);
		StringRequest stringRequest = new StringRequest(Path,
				new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				try {
					SVG svg_logo = SVG.getFromString(response);

					Log.i("SVG_HEIGHT", "" + svg_logo.getDocumentHeight());
					Log.i("SVG_WIDTH", "" + svg_logo.getDocumentWidth());

					// For example, a 300 by 100 document gives 3, so the bitmap below becomes
					// ceil(3 × 200) = 600 by 200. A ratio of 0.333 gives a width of ceil(66.6) =
					// 67.
					aspectRatio = svg_logo.getDocumentAspectRatio();

					// keep the height at maxFactor and scale the width by the aspect ratio
					int corrospondingWidth = (int) Math
							.ceil(aspectRatio * maxFactor);
					// Any failure in parsing or scaling is caught below and clears the previous
					// bitmap_logo and image, which no longer match the stored URL. That includes a
					// picture with zero width or height, for which createBitmap throws.
					bitmap_logo = Bitmap.createScaledBitmap(
							pictureDrawable2Bitmap(svg_logo.renderToPicture()),
							corrospondingWidth, maxFactor, false);
					target.setImageBitmap(bitmap_logo);
				} catch (Exception e) {
					e.printStackTrace();
					bitmap_logo = null;
					target.setImageBitmap(null);
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("hhhh", "Fehler " + error);
			}
		});
		// One request queue serves every call. Volley delivers the response on the main
		// thread, so target can be changed directly.
		if (queue == null) {
			queue = Volley.newRequestQueue(getApplicationContext());
		}
		// Lets Volley answer a repeated URL from its cache when the response allows it.
		stringRequest.setShouldCache(true);
		queue.add(stringRequest);
	}

	/**
	 * Draws the picture at its own recorded width and height into a new ARGB_8888 bitmap, which
	 * the caller then scales.
	 */
	private static Bitmap pictureDrawable2Bitmap(Picture picture) {
		PictureDrawable pictureDrawable = new PictureDrawable(picture);
		Bitmap bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(),
				pictureDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawPicture(pictureDrawable.getPicture());
		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The three request codes are checked in separate ifs, and each reply matches at most one
		// of them.
		if (requestCode == optn_edit_logo) {
			if (resultCode == RESULT_OK) {
				initiateLogoImage(data);
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), "Canceled",
						Toast.LENGTH_SHORT).show();
			}
		}
		if (requestCode == optn_edit_companyName) {
			if (resultCode == RESULT_OK) {
				initiateLogoText(data);

			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(getApplicationContext(), "Canceled",
						Toast.LENGTH_SHORT).show();
			}
		}
		if (requestCode == RESULT_LOAD_IMG) {

			if (resultCode == RESULT_OK && data != null) {
				Cursor cursor = null;
				try {
					// When an Image is picked
					Uri selectedImage = data.getData();

					// Asks the media provider for the file path column of the picked item.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					// Get the cursor
					cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					// Move to first row
					cursor.moveToFirst();

					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String imgDecodableString = cursor.getString(columnIndex);

					File f = new File(imgDecodableString);

					// The size is checked before decoding: a 3,000,000-byte file is refused and a
					// 1,000,000-byte one is accepted. A path that does not exist has length 0 and
					// passes, and decodeFile then yields null, which blanks the logo.
					if (f.length() < maxCapacity) {
						cursor.close();

					
						imageData = imgDecodableString;
						// Set the Image in ImageView after decoding the String
						bitmap_logo = BitmapFactory
								.decodeFile(imgDecodableString);

						iv_logo.setImageBitmap(bitmap_logo);

						// Empties the URL, so the details screen no longer gets the earlier
						// download's address.
						str_selectedLogoURL = "";

					} else {
						cursor.close();
						Toast.makeText(this,
								"U can't upload image of more than 2.5 MB",
								Toast.LENGTH_LONG).show();

					}

				} catch (Exception e) {
					// A failure here, such as a missing cursor or a null column value, says that
					// the image could not be read.
					if (cursor != null) {
						cursor.close();
					}
					Toast.makeText(this,
							"Could not read the picked image",
							Toast.LENGTH_LONG).show();
				}
			}
		}

	}

	/**
	 * Always builds from bitmap_logo, the unflipped original, so flips alternate instead of
	 * compounding. The counter goes -1 → 0 (mirrored), then 0 → 1 (plain), then 1 → 2 (mirrored
	 * again).
	 */
	public void flipLogo() {
		// bitmap_logo is null while no downloaded or picked logo is shown: nothing to flip yet.
		if (bitmap_logo == null) {
			return;
		}
		Matrix matrix = new Matrix();
		flipCounter++;
		if (flipCounter % 2 == 0) {
			matrix.preScale(-1.0f, 1.0f);
		} else {
			matrix.preScale(1.0f, 1.0f);
		}

		iv_logo.setImageBitmap(Bitmap.createBitmap(bitmap_logo, 0, 0,
				bitmap_logo.getWidth(), bitmap_logo.getHeight(), matrix, true));
	}

	/**
	 * Asks before leaving, and only Yes finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this)
		.setTitle("Exit Logo Maker")
		.setMessage("Are you sure you want to exit?")
		.setPositiveButton(android.R.string.yes,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				finish();
			}
		})

		.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();

			}
		})
		.setIcon(android.R.drawable.ic_dialog_alert)
		.show();

	}
	public class mTouchListener_Move implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent me) {
			// Gives the event to the view's own handling first. Then, on every touch event that
			// reaches here, it starts a drag with the view as local state and a shadow builder not
			// tied to any view.
			v.onTouchEvent(me);
			switch (v.getId()) {
			case R.id.logo_designStudio:

				View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder();
				v.startDrag(null, shadowBuilder, v, 0);

				// Records which element is moving, so the container's drop handler knows which
				// view to place.
				_moveObjectSelected = _logoSelected;

				break;
			case R.id.companyName_designStudio:

				View.DragShadowBuilder shadowBuilder2 = new View.DragShadowBuilder();
				v.startDrag(null, shadowBuilder2, v, 0);

				_moveObjectSelected = _companyNameSelected;

				break;
			case R.id.slogan_designStudio:

				View.DragShadowBuilder shadowBuilder3 = new View.DragShadowBuilder();
				v.startDrag(null, shadowBuilder3, v, 0);

				_moveObjectSelected = _sloganSelected;

				break;

			default:
				break;
			}

			return true;
		}

	}


	/**
	 * Attached to containerDrawer. Returning true for every event keeps it receiving the rest of
	 * the drag, including the drop.
	 */
	public class mDragListener implements View.OnDragListener {

		@Override
		public boolean onDrag(View v, DragEvent dragevent) {

			String LOGCAT = "onDrag";
			int action = dragevent.getAction();
			switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:
				Log.d(LOGCAT,
						"Drag event started: " + dragevent.getX() + ","
								+ dragevent.getY());

				break;

			case DragEvent.ACTION_DRAG_ENTERED:
				Log.d(LOGCAT,
						"DRAG_ENTERED: " + dragevent.getX() + ","
								+ dragevent.getY());

				break;

			case DragEvent.ACTION_DRAG_EXITED:
				Log.d(LOGCAT,
						"DRAG_EXITED: " + dragevent.getX() + ","
								+ dragevent.getY());
				// Leaving the container makes the moving view visible again.
				if (_moveObjectSelected == _logoSelected) {
					iv_logo.setVisibility(View.VISIBLE);
				}
				if (_moveObjectSelected == _companyNameSelected) {
					tv_companyName.setVisibility(View.VISIBLE);
				}
				if (_moveObjectSelected == _sloganSelected) {
					tv_slogan.setVisibility(View.VISIBLE);
				}

				break;

			case DragEvent.ACTION_DRAG_LOCATION:

				break;

			case DragEvent.ACTION_DRAG_ENDED:
				Log.d(LOGCAT,
						"Drag ended: " + dragevent.getX() + ","
								+ dragevent.getY());

				break;

			case DragEvent.ACTION_DROP:

				// center the dragged view on the drop point
				if (_moveObjectSelected == _logoSelected) {
					// A drop at (300, 400) with a 200 by 120 logo gives a top-left of (200, 340).
					// width / 2 is integer division, so a 151-pixel width subtracts 75.
					finalX_logo = dragevent.getX() - iv_logo.getWidth() / 2;
					finalY_logo = dragevent.getY() - iv_logo.getHeight() / 2;
					iv_logo.setX(finalX_logo);
					iv_logo.setY(finalY_logo);
					iv_logo.setVisibility(View.VISIBLE);
				} else if (_moveObjectSelected == _companyNameSelected) {
					finalX_companyName = dragevent.getX()
							- tv_companyName.getWidth() / 2;
					finalY_companyName = dragevent.getY()
							- tv_companyName.getHeight() / 2;
					tv_companyName.setX(finalX_companyName);
					tv_companyName.setY(finalY_companyName);
					tv_companyName.setVisibility(View.VISIBLE);
				} else if (_moveObjectSelected == _sloganSelected) {
					finalX_companySlogan = dragevent.getX()
							- tv_slogan.getWidth() / 2;
					finalY_companySlogan = dragevent.getY()
							- tv_slogan.getHeight() / 2;
					tv_slogan.setX(finalX_companySlogan);
					tv_slogan.setY(finalY_companySlogan);
					tv_slogan.setVisibility(View.VISIBLE);
				}

				// Clearing the code means a later drop with no touch-started drag moves nothing.
				_moveObjectSelected = -1;
				containerDrawer.invalidate();

				break;
			default:

				break;
			}
			return true;

		}
	}

	
	/**
	 * Resets eight toolbar buttons to their _r backgrounds, and callers then set the _w one for
	 * the pressed button. The save, download and choose buttons are not touched.
	 */
	private void markAllUnselected() {
		
		iv_font.setBackground(getResources().getDrawable(R.drawable.b_1_r));

		iv_symbol.setBackground(getResources().getDrawable(R.drawable.b_2_r));

		iv_text.setBackground(getResources().getDrawable(R.drawable.b_3_r));

		iv_flip.setBackground(getResources().getDrawable(R.drawable.b_5_r));
		iv_color.setBackground(getResources().getDrawable(R.drawable.b_6_r));

		iv_delete.setBackground(getResources().getDrawable(R.drawable.b_7_r));

		iv_upload.setBackground(getResources().getDrawable(R.drawable.b_4_r));
		iv_rotate.setBackground(getResources().getDrawable(R.drawable.b_9_r));

	}

	/**
	 * Renders view into a bitmap of its current size, drawn against the transparent drawable
	 * instead of its normal background. Afterwards it sets bg_form_rounded on the view, whatever
	 * it had before. The view must be laid out, because a zero width or height makes createBitmap
	 * throw IllegalArgumentException.
	 */
	public static Bitmap getBitmapFromView(View view) {
		// Define a bitmap with the same size as the view
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);
		// Bind a canvas to it
		Canvas canvas = new Canvas(returnedBitmap);
		// Get the view's background

		view.setBackgroundResource(R.drawable.transparent);
		// After setBackgroundResource this is the transparent drawable, so the white fill is used
		// only if that resource yields no drawable.
		Drawable bgDrwable = view.getBackground();
		if (bgDrwable != null) {
			// has background drawable, then draw it on the canvas
			bgDrwable.draw(canvas);
		} else {
			// does not have background drawable, then draw white background on
			// the canvas
			canvas.drawColor(Color.WHITE);
		}
		// draw the view on the canvas
		view.draw(canvas);
		view.setBackgroundResource(R.drawable.bg_form_rounded);
		// return the bitmap
		return returnedBitmap;
	}

	/**
	 * Writes bmp as PNG into a LogoMaker folder under external storage, named Logo_+ followed by
	 * the current milliseconds and .png. It creates the folder when needed and keeps its path in
	 * path. The quality 100 has no effect on lossless PNG. The success toast appears only after
	 * the stream is flushed and closed.
	 */
	private void saveBitmapToExternalDir(Bitmap bmp) {

		String fileName = "Logo_+";
		File filepath = Environment.getExternalStorageDirectory();
		File dir = new File(filepath.getAbsolutePath() + "/LogoMaker/");

		path = (filepath.getAbsolutePath() + "/LogoMaker/");
		Log.i("PATH", path);
		dir.mkdirs();

		Calendar cal = Calendar.getInstance();
		long time = cal.getTimeInMillis();

		File file = new File(dir, fileName + time + ".png");

		try {

			OutputStream output = new FileOutputStream(file);
			try {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
				output.flush();
			} finally {
				output.close();
			}
			Toast.makeText(getApplicationContext(), "Downloading logo...",
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {

			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Logo could not be saved",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Resets all three selections and removes the dotted frames before showing, so each opening
	 * starts with nothing ticked. The checkbox listeners change the states as boxes are ticked. OK
	 * and No both only dismiss, so those changes are kept either way.
	 */
	private void options() {

		LayoutInflater li = LayoutInflater.from(this);
		View promptView = li.inflate(R.layout.choose_dialog, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set the dialog layout to alertdialog builder
		alertDialogBuilder.setView(promptView);

		// initialising checkboxes
		final CheckBox logo = (CheckBox) promptView.findViewById(R.id.cb_logo);
		final CheckBox name = (CheckBox) promptView
				.findViewById(R.id.cb_name);
		final CheckBox slogan = (CheckBox) promptView
				.findViewById(R.id.cb_slogan);

		// The freshly inflated checkboxes start from the layout's own checked state, not from
		// these fields.
		companyname_State = 0;
		slogan_State = 0;
		logo_State = 0;

		tv_slogan.setBackground(null);
		tv_companyName.setBackground(null);

		logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (logo.isChecked()) {

					logo_State = 1;
				} else {
					logo_State = 0;
				}

			}
		});
		name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (name.isChecked()) {

					companyname_State = 1;

					tv_companyName.setBackground(getResources().getDrawable(
							R.drawable.bg_tv_dotted));

				} else {

					companyname_State = 0;
					tv_companyName.setBackground(null);
				}

			}
		});
		slogan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (slogan.isChecked()) {

					slogan_State = 1;
					tv_slogan.setBackground(getResources().getDrawable(
							R.drawable.bg_tv_dotted));
				} else {

					slogan_State = 0;
					tv_slogan.setBackground(null);
				}

			}
		});

		alertDialogBuilder
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.dismiss();

			}
		})

		.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
			}
		});

		// create alert dialog
		AlertDialog alert = alertDialogBuilder.create();

		// show it
		alert.show();

	}

	/**
	 * Nothing is captured unless the user presses OK.
	 */
	private void showDownloadedPath() {
		LayoutInflater li = LayoutInflater.from(this);
		View promptView = li.inflate(R.layout.download_dialog, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set the dialog layout to alertdialog builder
		alertDialogBuilder.setView(promptView);

		alertDialogBuilder
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				dialog.dismiss();
				// Captures the whole container, so the logo and both texts are saved where they
				// sit on screen.
				saveBitmapToExternalDir(getBitmapFromView(containerDrawer));

			}
		})

		.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
			}
		});

		// create alert dialog
		AlertDialog alert = alertDialogBuilder.create();

		// show it
		alert.show();

	}

	/**
	 * Sets all three rotations to the angle fields, which stay 0 in this class, so every element
	 * ends upright.
	 */
	private void saveWork() {
		iv_logo.setRotation(angle_logo);
		tv_companyName.setRotation(angle_companyName);
		tv_slogan.setRotation(angle_companySlogan);

		// flipLogo() increments the counter again, so the flip state is re-applied
		if (flipCounter != -1) {
			// Stepping back before flipLogo steps forward keeps the parity, so 2 → 1 → 2 stays
			// mirrored. If bitmap_logo is null, flipLogo returns before incrementing and the
			// counter ends one lower.
			flipCounter--;
			_flipObjectSelected = _logoSelected;
			flipLogo();
		}

		// Re-applies each text's stored colour from the picker.
		tv_companyName.setTextColor(mSelectedcolor_companyName);
		tv_slogan.setTextColor(mSelectedcolor_companySlogan);
	}

}
