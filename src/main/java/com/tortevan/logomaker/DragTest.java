/*
 * Runs a logo editing screen in which a company name, a slogan and a logo image sit in a
 * RelativeLayout and a row of tool icons acts on them. Tapping a text toggles its selection flag
 * and dotted border. The flip, rotate, colour, font and delete tools read those flags, and flip
 * and rotate act on the logo when no text is selected. Texts and fonts come from the launching
 * intent, and the logo is fetched as an SVG string through a shared Volley queue and rasterised.
 * The font, symbol, text and upload tools start other screens for a result, and onActivityResult
 * passes the returned intent back through the same loaders. The company name can be dragged within
 * the container, and download renders the container to a PNG on external storage.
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
import android.view.ViewGroup;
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

import utils.RotationGestureDetector;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The activity is its own click, touch and drag listener, so onClick and onDrag each switch on the
 * view id or event type to route the work.
 */
public class DragTest extends Activity implements View.OnClickListener, View.OnTouchListener, View.OnDragListener {

    private TextView tv_companyName,tv_slogan;
    private ImageView iv_logo;
    private ImageView iv_font,iv_symbol, iv_text,iv_upload,iv_flip,iv_zoomin, iv_zoomout, iv_color, iv_delete, iv_rotate;
    private ImageView iv_save, iv_download;

    /**
     * Selection flags are 1 while the item is selected and 0 otherwise. A tap toggles them, and
     * the colour and delete dialogs reset them to 0.
     */
    private int companyname_State=0;
    private int slogan_State=0;
    private int logo_State=0;

    /**
     * These are opaque ARGB colours. They seed the colour picker, are updated when a colour is
     * confirmed, and are re-applied to the texts by saveWork.
     */
    int mSelectedcolor_companyName = 0xFF9E1717;
    int mSelectedcolor_companySlogan = 0xFF9E1717;

    // Move, Delete, color, rotate, flip
    int _moveObjectSelected=-1, _deleteObjectSelected=-1, _colorObjectSelected=-1, _rotateObjectSelected=-1, _flipObjectSelected=-1;


    /**
     * These tags go into _moveObjectSelected and _flipObjectSelected to say which of the three
     * objects a move or flip concerns.
     */
    final int _logoSelected=1, _companyNameSelected=2, _sloganSelected=3;


    float finalX_logo=-1;
    float finalY_logo=-1;
    float finalX_companyName=-1;
    float finalY_companyName=-1;
    float finalX_companySlogan=-1;
    float finalY_companySlogan=-1;


    /**
     * saveWork applies these rotations to the three views. They start at 0 and nothing in this
     * class assigns them again.
     */
    float angle_companyName=0;
    float angle_companySlogan=0;
    float angle_logo=0;

    private String str_companyName, str_companySlogon;

    /**
     * This is the URL the logo was fetched from. It is passed on to the details screen and set to
     * empty when a gallery image replaces the logo.
     */
    private String str_selectedLogoURL;

    private String str_companyName_ttf, str_companySlogon_ttf;
    private Bitmap bitmap_logo;
    RelativeLayout containerDrawer;
    Intent dataContainer;
    private float aspectRatio;
    private String path=null;
    float scaleFactor;
    /**
     * This is the fixed height in pixels of the rasterised SVG logo. The width is derived from the
     * SVG aspect ratio.
     */
    private final int maxFactor=200;

    int optionSelected=-1;
    final int optn_flip=7;

    /**
     * These are request codes for startActivityForResult. Only 101 and 102 are used, and they are
     * matched again in onActivityResult.
     */
    final int optn_edit_logo=101, optn_edit_companyName=102, optn_edit_companySlogan=103;
    private RotationGestureDetector mRotationDetector;

    String imageData;
    /**
     * This is the upload limit in bytes for a gallery image. Files of this size or larger are
     * rejected.
     */
    long maxCapacity=2600000L;

    Matrix matrix=new Matrix();
    private static RequestQueue queue;   // one queue, started once, for every logo load

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_design_studio);
        // The layout must be set before initialize looks up views, and listeners runs after
        // initialize because it dereferences every view found there.
        initialize();
        listeners();
    }

    private void listeners() {

        // Both texts get a click listener for selection. Only the company name also gets the touch
        // listener that starts a drag.
        tv_companyName.setOnClickListener(this);
        tv_slogan.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        iv_rotate.setOnClickListener(this);
        iv_font.setOnClickListener(this);
        iv_symbol.setOnClickListener(this);
        iv_text.setOnClickListener(this);
        iv_flip.setOnClickListener(this);
        iv_color.setOnClickListener(this);
        iv_upload.setOnClickListener(this);
        iv_save.setOnClickListener(this);
        iv_download.setOnClickListener(this);

        // The container is the only view given the drag listener, so onDrag receives events only
        // for it and every drop lands in it.
        containerDrawer.setOnDragListener(this);

        tv_companyName.setOnTouchListener(this);


    }

    private void initialize() {


        iv_delete=(ImageView) findViewById(R.id.b7_designStudio);

        iv_logo=(ImageView) findViewById(R.id.logo_designStudio);

        tv_companyName=(TextView) findViewById(R.id.companyName_designStudio);

        tv_slogan=(TextView) findViewById(R.id.slogan_designStudio);

        iv_font=(ImageView) findViewById(R.id.b1_designStudio);
        iv_symbol=(ImageView) findViewById(R.id.b2_designStudio);
        iv_text=(ImageView) findViewById(R.id.b3_designStudio);
        iv_upload=(ImageView) findViewById(R.id.b4_designStudio);
        iv_flip=(ImageView) findViewById(R.id.b5_designStudio);
        iv_rotate=(ImageView) findViewById(R.id.b9_designStudio);
        iv_color=(ImageView) findViewById(R.id.b6_designStudio);
        iv_save=(ImageView) findViewById(R.id.save_designStudio);
        iv_download=(ImageView) findViewById(R.id.download_designStudio);

        containerDrawer= (RelativeLayout) findViewById(R.id.containerDrawer);


        // Both loaders read the launching intent. Its extras must include the company name and
        // slogan font paths, and the logo URL.
        initiateLogoText(getIntent());
        initiateLogoImage(getIntent());

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.logo_designStudio:
               if(logo_State==0){
                    logo_State=1;
                }else {
                   logo_State=0;
               }
                break;

            case R.id.companyName_designStudio:

                // Selecting adds a dotted background and deselecting removes it. Both texts can be
                // selected at once, and the tools below then act on each of them.
                if (companyname_State == 0) {
                    companyname_State = 1;
                    tv_companyName.setBackground(getResources().getDrawable(R.drawable.bg_tv_dotted));

                } else {
                    companyname_State = 0;
                    tv_companyName.setBackground(null);


                }

                break;


            case R.id.slogan_designStudio:
                if(slogan_State==0){
                    slogan_State=1;

                    tv_slogan.setBackground(getResources().getDrawable(R.drawable.bg_tv_dotted));


                }else {
                    slogan_State=0;
                    tv_slogan.setBackground(null);

                }

                break;

            case R.id.b1_designStudio:
                // The font tool does nothing unless a text is selected. It opens the details
                // screen with the current texts, fonts, logo URL and uploaded image path so that
                // they can be edited there.
                if (companyname_State == 1 || slogan_State == 1) {
                    iv_font.setBackground(getResources().getDrawable(R.drawable.b_1_w));
                    Intent mIntent = new Intent(getApplicationContext(), ACT_LogoDetails.class).putExtra("calledForResult", "true")
                            .putExtra("selectedLogoURL",str_selectedLogoURL)
                            .putExtra("companyName",str_companyName)
                            .putExtra("companyName_ttf",str_companyName_ttf)
                            .putExtra("imageData",imageData)
                            .putExtra("companySlogon",str_companySlogon)
                            .putExtra("companySlogon_ttf",str_companySlogon_ttf);
                    // The font tool shares request code 102 with the text tool, so both results
                    // come back through initiateLogoText.
                    startActivityForResult(mIntent, optn_edit_companyName);
                    markAllUnselected();
                }
                break;

            case R.id.b2_designStudio:
                iv_symbol.setBackground(getResources().getDrawable(R.drawable.b_2_w));
                // The symbol tool opens the category screen with request code 101. An OK result
                // reloads the logo from the URL in the returned intent.
                startActivityForResult(new Intent(getApplicationContext(), ACT_Categories.class).putExtra("calledForResult", "true"), optn_edit_logo);
                markAllUnselected();

                break;

            case R.id.b3_designStudio:
                iv_text.setBackground(getResources().getDrawable(R.drawable.b_3_w));

                // The text tool opens the same screen as the font tool but has no selection check.
                Intent mIntent = new Intent(getApplicationContext(), ACT_LogoDetails.class).putExtra("calledForResult", "true")
                        .putExtra("selectedLogoURL",str_selectedLogoURL)
                        .putExtra("companyName",str_companyName)
                        .putExtra("companyName_ttf",str_companyName_ttf)
                        .putExtra("imageData",imageData)
                        .putExtra("companySlogon",str_companySlogon)
                        .putExtra("companySlogon_ttf",str_companySlogon_ttf);
                startActivityForResult(mIntent, optn_edit_companyName);


                markAllUnselected();

                break;

            case R.id.b4_designStudio:

                markAllUnselected();
                iv_upload.setBackground(getResources().getDrawable(R.drawable.b_4_w));

                // The upload tool opens the system picker for images. The chosen item comes back
                // under RESULT_LOAD_IMG.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Start the Intent
                startActivityForResult(galleryIntent, RESULT_LOAD_IMG);

                break;

            case R.id.b5_designStudio:

                markAllUnselected();
                iv_flip.setBackground(getResources().getDrawable(R.drawable.b_5_w));

            // A selected text is "flipped" by turning it 180 degrees rather than mirroring it. The
            // logo is mirrored only when neither text is selected.
            if(companyname_State==1)
                flipText("company");

                if(slogan_State==1)
                flipText("slogan");
                if(companyname_State==0 && slogan_State==0){
                    flipLogo();
                }


                break;

            case R.id.b6_designStudio:
                markAllUnselected();
                iv_color.setBackground(getResources().getDrawable(R.drawable.b_6_w));

                // The picker always opens with the company name colour, even when only the slogan
                // is selected. The colour chosen in onOk goes to whichever texts are selected.
                showColorPickerDialog(mSelectedcolor_companyName);

                break;

            case R.id.b7_designStudio:

                // The delete dialog appears only when a text is selected. With no selection this
                // case just resets the icons.
                if (companyname_State == 1) {

                    markAllUnselected();
                    iv_delete.setBackground(getResources().getDrawable(R.drawable.b_7_w));
                    showDeleteDialog();

                } else if (slogan_State == 1) {

                    markAllUnselected();
                    iv_delete.setBackground(getResources().getDrawable(R.drawable.b_7_w));
                    showDeleteDialog();

                }

                // This runs on every path, so every tool icon ends in its unselected image.
                markAllUnselected();

            break;

            case R.id.b9_designStudio:

                // here company selection
                if (companyname_State == 1) {

                    markAllUnselected();
                    iv_rotate.setBackground(getResources().getDrawable(R.drawable.b_9_w));


                    // Each press adds to the current rotation, so eight presses bring the text
                    // back to its starting angle (8 × 45 = 360).
                    tv_companyName.setRotation(tv_companyName.getRotation()+45);
                }

                // here slogan selection
                if (slogan_State == 1) {

                    markAllUnselected();
                    iv_rotate.setBackground(getResources().getDrawable(R.drawable.b_9_w));

                    tv_slogan.setRotation(tv_slogan.getRotation()+45);
                }



                // nothing selected: rotate the logo
                if (companyname_State == 0 && slogan_State == 0) {

                    markAllUnselected();
                    iv_rotate.setBackground(getResources().getDrawable(R.drawable.b_9_w));

                    iv_logo.setRotation(iv_logo.getRotation()+45);
                }

                break;

            case R.id.download_designStudio:
                // Download only asks for confirmation here. The capture and the file write happen
                // in the dialog's OK handler.
                showDownloadedPath();
                break;

            case R.id.save_designStudio:
                // Save re-applies the stored angles, flip state and colours to the views. It
                // writes nothing to storage.
                saveWork();
                break;


            default:
                break;
        }
    }

    private void flipText(String string) {
        // The match ignores case, and any string other than "company" or "slogan" changes nothing.
        if(string.equalsIgnoreCase("company")){
        tv_companyName.setRotation(tv_companyName.getRotation()+180);
        }
        if(string.equalsIgnoreCase("slogan")){
            tv_slogan.setRotation(tv_slogan.getRotation()+180);
        }
    }


    private void showColorPickerDialog(int color) {

        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, color, false,
                new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        Log.i("showColorPickerDialog", "" + color);
                        // The chosen colour is stored for each selected text and applied to it,
                        // and the text is then deselected.
                        if (companyname_State == 1) {
                            mSelectedcolor_companyName = color;
                            tv_companyName.setTextColor(color);
                            companyname_State=0;
                            tv_companyName.setBackground(null);
                        }

                        if (slogan_State == 1) {
                            mSelectedcolor_companySlogan = color;
                            tv_slogan.setTextColor(color);
                            slogan_State=0;
                            tv_slogan.setBackground(null);
                        }
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                        // Cancelling leaves the selection flags and borders as they were, so the
                        // text stays selected.
                        Toast.makeText(getApplicationContext(), "cancel",
                                Toast.LENGTH_SHORT).show();
                    }
                });
        dialog.show();
    }


    void showDeleteDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Delete Confirmation")
                .setMessage("Are you sure you want to delete? ")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Because of else-if, when both texts are selected only the company name
                        // is cleared. The stored string is emptied as well, so later extras carry
                        // an empty name.
                        if (companyname_State==1) {
                            tv_companyName.setText("");
                            tv_companyName.setBackground(null);
                            str_companyName="";
                        }else if(slogan_State==1) {
                            tv_slogan.setText("");
                            tv_slogan.setBackground(null);
                            str_companySlogon="";

                        }


                        // Both flags are cleared on every path, so a later flip or rotate acts on
                        // the logo again.
                        companyname_State=0;
                        slogan_State=0;

                        dialog.dismiss();

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // No also deselects both texts, even though nothing is deleted.
                        companyname_State=0;
                        slogan_State=0;
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    private void initiateLogoText(Intent mIntent) {
        // All four values are replaced, including with null when an extra is absent. The same
        // method handles the returned intent from the details screen.
        str_companyName= mIntent.getStringExtra("companyName");
        str_companySlogon= mIntent.getStringExtra("companySlogon");
        str_companyName_ttf = mIntent.getStringExtra("companyName_ttf");
        str_companySlogon_ttf = mIntent.getStringExtra("companySlogon_ttf");

        tv_companyName.setText(str_companyName);
        tv_slogan.setText(str_companySlogon);

        // Each font path must be present, since new File throws NullPointerException for a null
        // path. The file must also be a font that Typeface can load.
        Typeface myTypeface = Typeface.createFromFile(new File(str_companyName_ttf));
        tv_companyName.setTypeface(myTypeface);


        myTypeface = Typeface.createFromFile(new File(str_companySlogon_ttf));
        tv_slogan.setTypeface(myTypeface);

        Log.i("testTag-2", ""+str_companyName_ttf);
        Log.i("testTag-2", ""+str_companySlogon_ttf);
    }

    private void initiateLogoImage(Intent mIntent) {
        iv_logo.setVisibility(View.VISIBLE);
        // The stored URL is replaced before fetching, so it names the new logo even while the
        // request is still in flight.
        str_selectedLogoURL= mIntent.getStringExtra("selectedLogoURL");

        fetchImages_Async(iv_logo, str_selectedLogoURL);

    }


    private void fetchImages_Async(final ImageView target, final String Path) {
        Log.i("SVG_Path", "" + Path);

        // The response arrives on the main thread as SVG text. It is parsed, rendered to a
        // Picture, rasterised and scaled, and then shown in the target view.
        StringRequest stringRequest = new StringRequest(Path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        SVG svg_logo;
                        try {
                        // Any parse or render failure is caught here and clears the previous logo,
                        // which no longer matches the stored URL.
                        svg_logo = SVG.getFromString(response);// convert String to SVG image
                        Log.i("SVG_HEIGHT", "" + svg_logo.getDocumentHeight());
                        Log.i("SVG_WIDTH", "" + svg_logo.getDocumentWidth());
                        aspectRatio = svg_logo.getDocumentAspectRatio();
                        // For example, an aspect ratio of 1.5 gives ceil(1.5 × 200) = 300, so the
                        // logo becomes 300 × 200 pixels.
                        int corrospondingWidth = (int) Math.ceil(aspectRatio * maxFactor);

                        // The scaled copy is stored in bitmap_logo, which is the source that
                        // flipLogo mirrors. Filtering is off, so the scaling uses
                        // nearest-neighbour sampling.
                        bitmap_logo = Bitmap.createScaledBitmap(pictureDrawable2Bitmap(svg_logo.renderToPicture()), corrospondingWidth, maxFactor, false);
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
                // A network error is only logged. The view and bitmap_logo keep the previous logo.
                Log.d("hhhh", "Fehler " + error);
            }
        });


        // Instantiate the RequestQueue once
        if (queue == null) {
            // The application context lets this static queue outlive any single activity instance
            // without holding a reference to it.
            queue = Volley.newRequestQueue(getApplicationContext());
        }
        // With caching on, a later load of the same URL can be served from Volley's cache.
        stringRequest.setShouldCache(true);

        // Add the request to the RequestQueue
        queue.add(stringRequest);

    }

    private static Bitmap pictureDrawable2Bitmap(Picture picture) {
        // Convert Picture to Bitmap
        PictureDrawable pd = new PictureDrawable(picture);
        // The bitmap takes the Picture's own size. A zero width or height makes createBitmap
        // throw, and the caller's catch handles that.
        Bitmap bitmap = Bitmap.createBitmap(pd.getIntrinsicWidth(), pd.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPicture(pd.getPicture());
        return bitmap;
    }

    /**
     * This code is kept apart from 101 to 103 so that the three result kinds can be told apart in
     * onActivityResult.
     */
    private static final int RESULT_LOAD_IMG = 104;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code is checked separately, and each result is either applied or reported
        // with a "Canceled" toast.
        if (requestCode == optn_edit_logo ) {
            if (resultCode == RESULT_OK) {
                initiateLogoImage(data);

            }

            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "Canceled", Toast.LENGTH_SHORT).show();
            }
        }

        if (requestCode == optn_edit_companyName) {
            if (resultCode == RESULT_OK) {
                    initiateLogoText(data);

                }

                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(getApplicationContext(), "Canceled", Toast.LENGTH_SHORT).show();
                }
            }

        if (requestCode == RESULT_LOAD_IMG) {
            // A picker result with no data intent is ignored without any message.
            if (resultCode == RESULT_OK && null != data) {

                Cursor cursor = null;
                try {
                    // When an Image is picked
                    // Get the Image from data
                    Uri selectedImage = data.getData();
                    // The DATA column gives the file system path of the picked image. That path is
                    // used both for the size check and for decoding.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Get the cursor
                    cursor = getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    // Move to first row
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String imgDecodableString = cursor.getString(columnIndex);

                    File f = new File(imgDecodableString);
                    long fileSizeInBytes = f.length();



                    // For example, a 3,000,000-byte file fails because it is not below 2,600,000,
                    // and the logo stays unchanged.
                    if(fileSizeInBytes<maxCapacity) {
                        cursor.close();

                        imageData = imgDecodableString;
                        // The decoded image becomes bitmap_logo, so later flips work on the
                        // uploaded picture. Clearing the URL leaves imageData as the only
                        // reference to the logo's source.
                        bitmap_logo = BitmapFactory.decodeFile(
                                imgDecodableString);
                        // Set the Image in ImageView after decoding the String
                        iv_logo.setImageBitmap(bitmap_logo);
                        str_selectedLogoURL = "";
                    } else {
                        cursor.close();
                        Toast.makeText(this, "U can't upload image of more than 2.5 MB",Toast.LENGTH_LONG).show();
                    }


                } catch (Exception e) {

                    // A failure, such as a null cursor or path, says that the image could not be read.
                    if (cursor != null) {
                        cursor.close();
                    }
                    Toast.makeText(this, "Could not read the picked image",Toast.LENGTH_LONG).show();

                }
            }
        }
    }



    /**
     * This counts flips. It starts at -1, so the first call to flipLogo makes it 0, an even value
     * that mirrors the logo.
     */
    private int flipCounter=-1;

    public void flipLogo() {
        // Nothing to flip until a logo has loaded
        if (bitmap_logo == null) {
            return;
        }
        // Each flip starts from bitmap_logo and not from the image on screen, so the logo
        // alternates between mirrored and original instead of accumulating flips.
        Matrix _matrix = new Matrix();
        flipCounter++;
        // The parity picks the result. Counts 0, 2 and 4 mirror horizontally with a scale of -1 on
        // x, while counts 1, 3 and 5 use the identity scale and show the original.
        if(flipCounter%2==0) {
            _matrix.preScale(-1.0f, 1.0f);
        }else {
            _matrix.preScale(1.0f, 1.0f);

        }

        // Creating a flipped Bitmap
        Bitmap _bmp = Bitmap.createBitmap(bitmap_logo, 0, 0, bitmap_logo.getWidth(), bitmap_logo.getHeight(), _matrix, true);

        // Setting a flipped Bitmap
        iv_logo.setImageBitmap(_bmp);

    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation. Yes finishes the activity and No keeps the screen.
        new AlertDialog.Builder(this)
                .setTitle("Exit Logo Maker")
                .setMessage("Are you sure you want to exit?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();

                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }
    /**
     * Resets the eight tool icons to their unselected images. Save and download are not included.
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
     * The view must already be laid out, because a zero width or height makes createBitmap throw.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        view.setBackgroundResource(R.drawable.transparent);
        // The background was just set to the transparent drawable, so that drawable is drawn under
        // the view's own drawing.
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        view.setBackgroundResource(R.drawable.bg_form_rounded);
        // Afterwards the view's background is always bg_form_rounded, whatever it was before the
        // capture.
        return returnedBitmap;

    }

    private void saveBitmapToExternalDir(Bitmap bmp) {
        // The PNG goes to a LogoMaker folder under the external storage root.
        File filepath = Environment.getExternalStorageDirectory();
        File dir = new File(filepath.getAbsolutePath() + "/LogoMaker/");
        // The path field is set before the write, so it holds the folder even when saving fails.
        path=filepath.getAbsolutePath() + "/LogoMaker/";
        Log.i("PATH",path);
        // If mkdirs fails, the FileOutputStream call throws below and the failure toast is shown.
        dir.mkdirs();

        Calendar cal = Calendar.getInstance();
        long time = cal.getTimeInMillis();

        // The name is "Logo_+" followed by the current time in milliseconds and ".png", so saves
        // made at different milliseconds do not overwrite each other.
        File file = new File(dir, "Logo_+" +time + ".png");
        OutputStream output;
        try {

            output = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
                output.flush();
            } finally {
                // The stream is closed in finally, so it is released even when compressing or
                // flushing throws.
                output.close();
            }
            Toast.makeText(getApplicationContext(), "Downloading logo...", Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Logo could not be saved", Toast.LENGTH_LONG).show();
        }

    }

    private void showDownloadedPath() {
        // The dialog content comes from download_dialog. Because the dialog is not cancellable, it
        // can only be left through OK or No.
        LayoutInflater li = LayoutInflater.from(this);
        View promptView = li.inflate(R.layout.download_dialog, null);
        android.app.AlertDialog.Builder alertDialogBuilder;
        alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // The dialog is dismissed first, and then the whole container,
                                // with every text and logo it holds, is captured and written.
                                saveBitmapToExternalDir(getBitmapFromView(containerDrawer));
                            }
                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });

        android.app.AlertDialog alert = alertDialogBuilder.create();
        alert.show();


    }

    private void saveWork() {
        iv_logo.setRotation(angle_logo);
        tv_companyName.setRotation(angle_companyName);
        tv_slogan.setRotation(angle_companySlogan);
        // Lowering the count before flipLogo raises it again keeps the same parity, so the current
        // flip is redrawn. For example, a count of 0 becomes -1 and then 0 again, and the logo
        // stays mirrored.
        if(flipCounter!=-1) {
            flipCounter--;
            _flipObjectSelected = _logoSelected;
            flipLogo();
        }
        tv_companyName.setTextColor(mSelectedcolor_companyName);
        tv_slogan.setTextColor(mSelectedcolor_companySlogan);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // A drag starts on the first move event. The view itself is passed as local state, so
        // onDrag knows which view to move.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // The builder is created without a view, so the drag shadow has no image.
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder();
            v.startDrag(null, shadowBuilder, v, 0);
            // The original is hidden while dragging. ACTION_DROP or the end of the drag makes it
            // visible again.
            v.setVisibility(View.INVISIBLE);
            // Returning true consumes the move event.
            return true;
        } else {
            // A move starts the drag. Down and up are left to the view, so a tap selects the text.
            return false;
        }
    }


    @Override
    public boolean onDrag(View layoutview, DragEvent dragevent) {
        // Returning true for ACTION_DRAG_STARTED is what lets the container receive the later
        // entered, drop and ended events.
        int action = dragevent.getAction();
        String LOGCAT = "DRAGGING STYLE";
        switch (action) {

            case DragEvent.ACTION_DRAG_STARTED:
                Log.d(LOGCAT, "Drag event started");
                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                Log.d(LOGCAT, "Drag event entered into " + layoutview.toString());
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                Log.d(LOGCAT, "Drag event exited from " + layoutview.toString());
                break;

            case DragEvent.ACTION_DROP:
                Log.d(LOGCAT, "Dropped");
                // The local state is the view that onTouch passed to startDrag.
                View view = (View) dragevent.getLocalState();
                ViewGroup owner = (ViewGroup) view.getParent();
                // The view is removed from its current parent first, because addView throws if the
                // child still has a parent.
                owner.removeView(view);
                RelativeLayout container = (RelativeLayout) layoutview;
                // addView appends the view as the container's last child, so it is drawn above the
                // other children.
                container.addView(view);
                // centred on the drop point, in the container's coordinates
                view.setX(dragevent.getX() - view.getWidth() / 2);
                // For example, a drop at (300, 200) with a 120 × 40 view gives x = 300 − 60 = 240
                // and y = 200 − 20 = 180. The halves use int division, so a width of 121 also
                // subtracts 60.
                view.setY(dragevent.getY() - view.getHeight() / 2);
                view.setVisibility(View.VISIBLE);
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                Log.d(LOGCAT, "Drag ended");
                // A drop outside the container, or a cancelled drag, brings no ACTION_DROP.
                ((View) dragevent.getLocalState()).setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
        // Every event is reported as handled, whatever its type.
        return true;
    }


    /**
     * Records which text was touched for moving and passes the touch to mRotationDetector. It
     * returns false, so the touch is not consumed here.
     */
    public class mTouchListener_Move implements View.OnTouchListener {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (view.getId()) {

                    case R.id.companyName_designStudio:
                        _moveObjectSelected=_companyNameSelected;
                        break;

                    case R.id.slogan_designStudio:
                        _moveObjectSelected=_sloganSelected;
                        break;

                    default:
                        break;

                }

                // mRotationDetector must be assigned before this listener receives a touch.
                mRotationDetector.onTouchEvent(motionEvent);


                return false;
            }
        }




}
