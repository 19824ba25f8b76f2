/*
 * Lets the user enter a company name and slogan, pick a font for each, and see them beside an SVG
 * logo loaded from a URL passed in the intent. onCreate links each input field to a preview field
 * so that text typed in one is copied to the other, then loads the font list. On the first run, a
 * background task downloads every .ttf named by a server list into the external fonts folder and
 * sets a preference flag; later runs read that folder straight away. Both paths end in
 * readDataFromFolder, which fills the two spinners. Without the calledForResult extra, the design
 * button opens Test_DesignStudio with the text, font paths and logo URL; with that extra, the
 * screen first restores earlier values from the intent and later returns them through setResult.
 */
package com.tortevan.logomaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

import utils.Adapter_Spinner;
import utils.Data;

public class ACT_LogoDetails extends Activity
{

    /**
     * Parsed font URL list from the server, written by the background download task.
     */
    JSONArray JSON_Fonts;
    EditText et_companyName, et_slogan, et_p_companyName, et_p_slogan;
    ImageView img_showMyDesign;
    // Font sheet
    Spinner spn_fontCompanyName, spn_fontSlogan;
    /**
     * fontData holds the names shown in both spinners and fontFiles holds the matching files;
     * readDataFromFolder fills them together, so position i in one matches position i in the
     * other.
     */
    ArrayList<String> fontData;
    ArrayList<File> fontFiles;

    // Fonts

    int selectedCompanyNameFont = 1;
    int selectedCompanySlogonFont = 1;

    // Data variables
    int selectedCategoryIndex, selectedLogoIndex;
    boolean allFontsSaved = true;   // false once a font of the list could not be saved
    private static RequestQueue queue;   // one queue, started once, for every logo fetch

    // SVG
    SVGImageView img_logo;

    // Data for design Studio
    String str_companyName = "", str_companySlogon = "", str_companyName_ttf = "", str_companySlogon_ttf = "", selectedLogoURL;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_logodetails);

        img_logo = (SVGImageView) findViewById(R.id.centerlogo);
        et_p_companyName = (EditText) findViewById(R.id.companyname);
        et_p_slogan = (EditText) findViewById(R.id.slogan);
        et_companyName = (EditText) findViewById(R.id.et_companyName);
        et_slogan = (EditText) findViewById(R.id.et_slogan);

        spn_fontCompanyName = (Spinner) findViewById(R.id.spn_font_companyName);
        spn_fontSlogan = (Spinner) findViewById(R.id.spn_font_slogan);
        img_showMyDesign = (ImageView) findViewById(R.id.img_showMyDesign);

        // Tapping a preview field moves focus to its input field and opens the keyboard there, so
        // typing goes into the input field.
        et_p_companyName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                et_companyName.requestFocus();
                showKeyboard(et_companyName);
            }
        });

        et_p_slogan.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                et_slogan.requestFocus();
                showKeyboard(et_slogan);
            }
        });

        spn_fontCompanyName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Fires for programmatic setSelection calls as well as user picks, so
                // str_companyName_ttf follows the font on screen. It reads fontFiles, which
                // readDataFromFolder fills before it sets the adapter. The path is rebuilt from
                // the fonts folder and the file name, e.g. position 0 holding A.ttf gives
                // <external storage>/fonts/A.ttf.
                File file = new File(Environment.getExternalStorageDirectory(), "fonts");
                Typeface typeFace = Typeface.createFromFile(new File(file, fontFiles.get(position).getName()));
                et_p_companyName.setTypeface(typeFace);
                str_companyName_ttf = new File(file, fontFiles.get(position).getName()).getAbsolutePath();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        spn_fontSlogan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Same as the company name listener, for the slogan preview and
                // str_companySlogon_ttf.
                File file = new File(Environment.getExternalStorageDirectory(), "fonts");
                Typeface typeFace = Typeface.createFromFile(new File(file, fontFiles.get(position).getName()));
                et_p_slogan.setTypeface(typeFace);
                str_companySlogon_ttf = new File(file, fontFiles.get(position).getName()).getAbsolutePath();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        et_companyName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

                // Comparing the texts stops the two watchers from feeding each other. After setText,
                // the other watcher sees equal texts and writes nothing back.
                if (!et_p_companyName.getText().toString().equals(et_companyName.getText().toString()))
                {
                    et_p_companyName.setText(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });

        et_p_companyName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

                // Same guard as the input-to-preview watcher, in the other direction.
                if (!et_p_companyName.getText().toString().equals(et_companyName.getText().toString()))
                {
                    et_companyName.setText(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });

        et_slogan.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                if (!et_p_slogan.getText().toString().equals(et_slogan.getText().toString()))
                {
                    et_p_slogan.setText(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });

        et_p_slogan.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                if (!et_p_slogan.getText().toString().equals(et_slogan.getText().toString()))
                {
                    et_slogan.setText(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });

        img_showMyDesign.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // validate also copies the current field texts into str_companyName and
                // str_companySlogon, so it must run before the extras are built.
                if (validate())
                {

                    // The activity is called as normal

                    if (getIntent().getStringExtra("calledForResult") == null)
                    {
                        Log.i("testTag-1", "" + str_companyName_ttf);
                        Log.i("testTag-1", "" + str_companySlogon_ttf);
                        // NEW_TASK together with CLEAR_TASK clears the current task before the
                        // design studio starts, so pressing back there does not return to this
                        // screen.
                        startActivity(new Intent(getApplicationContext(), Test_DesignStudio.class)
                                .putExtra("companyName", str_companyName)
                                .putExtra("companyName_ttf", str_companyName_ttf)
                                .putExtra("companySlogon", str_companySlogon)
                                .putExtra("companySlogon_ttf", str_companySlogon_ttf)
                                .putExtra("selectedLogoURL", selectedLogoURL)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }

                    // The Activity is called for result. Will return the company name, slogan and fonts
                    else
                    {
                        // Only the text and font paths go back to the caller; the logo URL is not
                        // part of the result.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("companyName", str_companyName)
                                .putExtra("companyName_ttf", str_companyName_ttf)
                                .putExtra("companySlogon", str_companySlogon)
                                .putExtra("companySlogon_ttf", str_companySlogon_ttf);
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }
            }
        });

        img_logo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Toast.makeText(getApplicationContext(), "Work in progress", 10).show();
            }
        });

        // Set Logo
        selectedLogoURL = getIntent().getStringExtra("selectedLogoURL");
        // The request is queued asynchronously and the SVG is set only when a response parses, so
        // the intent handling below runs first.
        fetchImages_Async(img_logo, selectedLogoURL);

        // Set CompanyName, slogon, Font on screen
        if (getIntent().getStringExtra("calledForResult") != null)
        {
            selectedLogoURL = getIntent().getStringExtra("selectedLogoURL");

            // No logo URL given, the logo is loaded from the image file
            if (selectedLogoURL.isEmpty())
            {
                // The ttf paths must be stored before readDataFromFolder runs, because it looks
                // them up to preselect the spinners.
                str_companyName = getIntent().getStringExtra("companyName");
                str_companyName_ttf = getIntent().getStringExtra("companyName_ttf");
                str_companySlogon = getIntent().getStringExtra("companySlogon");
                String img = getIntent().getStringExtra("imageData");
                str_companySlogon_ttf = getIntent().getStringExtra("companySlogon_ttf");
                // imageData holds a file path, which is decoded into a bitmap here instead of
                // fetching an SVG.
                img_logo.setImageBitmap(BitmapFactory.decodeFile(img));
                // Setting the preview first already copies the text into the input field through
                // its watcher. The later setText on the input field finds equal texts, so nothing
                // is written back.
                et_p_companyName.setText(str_companyName);
                et_p_slogan.setText(str_companySlogon);
                et_companyName.setText(str_companyName);
                et_slogan.setText(str_companySlogon);
                Log.i("testTag-3", "" + str_companyName_ttf);
                Log.i("testTag-3", "" + str_companySlogon_ttf);
            }

            // The intent is called with user sent data
            else
            {
                // Fetch Fonts Path from intent and set fonts
                str_companyName = getIntent().getStringExtra("companyName");
                str_companyName_ttf = getIntent().getStringExtra("companyName_ttf");
                str_companySlogon = getIntent().getStringExtra("companySlogon");
                str_companySlogon_ttf = getIntent().getStringExtra("companySlogon_ttf");
                fetchImages_Async(img_logo, selectedLogoURL);
                et_p_companyName.setText(str_companyName);
                et_p_slogan.setText(str_companySlogon);
                et_companyName.setText(str_companyName);
                et_slogan.setText(str_companySlogon);
                Log.i("testTag-3", "" + str_companyName_ttf);
                Log.i("testTag-3", "" + str_companySlogon_ttf);
            }
        }


        // Download the fonts once, afterwards read them from storage
        if (!getFontsStatus())
            new fetchFonts_Async().execute();
        else
            readDataFromFolder();
    }

    @Override
    public void onBackPressed()
    {
        // Only a normal start finishes here, with RESULT_CANCELED. With the calledForResult extra
        // the press does nothing, since super.onBackPressed is not called.
        if (getIntent().getStringExtra("calledForResult") == null)
        {
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    /**
     * Validate text fields
     **/

    private boolean validate()
    {
        boolean isValid = true;

        str_companyName = et_companyName.getText().toString();
        // The slogan is read from the preview field, which the watchers keep equal to et_slogan.
        // Only the company name is required; an empty slogan passes.
        str_companySlogon = et_p_slogan.getText().toString();

        if (str_companyName.length() == 0)
        {
            et_companyName.requestFocus();
            Toast.makeText(getApplicationContext(), "Please provide company name", 10).show();
            isValid = false;
        }

        return isValid;
    }

    /**
     * Fetches SVG text from Path and renders it into target. Parse errors are only logged, and
     * target keeps its previous content. All calls share one request queue.
     */
    private void fetchImages_Async(final SVGImageView target, String Path)
    {
        StringRequest sr;
        // Volley delivers both listeners on the main thread, so target can be updated directly in
        // onResponse.
        sr = new StringRequest(Path, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    SVG svg;
                    svg = SVG.getFromString(response);
                    Log.i("SVG_HEIGHT", "" + svg.getDocumentHeight());
                    Log.i("SVG_WIDTH", "" + svg.getDocumentWidth());
                    svg.setDocumentHeight(1500);
                    svg.setDocumentHeight(1500);
                    Log.i("SVG_HEIGHT", "" + svg.getDocumentHeight());
                    Log.i("SVG_WIDTH", "" + svg.getDocumentWidth());
                    target.setSVG(svg);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Network and HTTP errors are only logged, and target keeps what it already shows.
                Log.d("hhhh", "Fehler " + error);
            }
        });

        // Created lazily from the application context on first use. Being static, the queue
        // outlives this activity and is reused by later instances.
        if (queue == null)
        {
            queue = Volley.newRequestQueue(getApplicationContext());
        }
        sr.setShouldCache(true);
        queue.add(sr);
    }

    /**
     * Downloads the fonts off the main thread while a non-cancelable dialog blocks the screen,
     * then fills the spinners in onPostExecute. Failures in doInBackground are caught, so
     * onPostExecute still runs and lists whatever files exist.
     */
    private class fetchFonts_Async extends AsyncTask<String, Void, String>
    {
        ArrayList<String> font_URLS;
        private ProgressDialog mProgressDialog;
        String TAG = "FontsJSON";

        @Override
        protected void onPreExecute()
        {
            // Create a progressbar
            mProgressDialog = new ProgressDialog(ACT_LogoDetails.this);
            // Set progressbar title
            mProgressDialog.setTitle("Downloading fonts");
            // Set progressbar message
            mProgressDialog.setMessage("please wait...");
            mProgressDialog.setIndeterminate(false);
            // Show progressbar
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                // Build the URL of the fonts list
                String url = Data.host + Data.fetchFonts;
                // Spaces in the configured address are percent-encoded, e.g. "font list" becomes
                // "font%20list".
                url = url.replace(" ", "%20");
                Log.i(TAG, url);

                // Fetch data using HTTP POST request
                HttpClient httpclient = new DefaultHttpClient();
                // A POST with no body. The whole response is read as UTF-8 and must parse as a
                // JSON array of URL strings.
                HttpPost httppost = new HttpPost(url);
                HttpResponse response;
                response = httpclient.execute(httppost);
                String result = EntityUtils.toString(response.getEntity(), "UTF-8");

                Log.i(TAG, result);
                JSON_Fonts = new JSONArray(result);

                // Extract individual font url
                font_URLS = new ArrayList<>();
                for (int i = 0; i < JSON_Fonts.length(); i++)
                {
                    font_URLS.add(JSON_Fonts.getString(i));
                }

                // Create a dir on external storage and store all the fonts
                File dir = new File(Environment.getExternalStorageDirectory(), "fonts");
                // mkdir creates only the last directory level. If it fails, each file write throws
                // and is caught inside startDownload.
                if (dir.exists())
                {
                    startDownload(font_URLS, dir);
                }
                else
                {
                    dir.mkdir();
                    Log.i("Starting", "Directory Setting");
                    startDownload(font_URLS, dir);
                }

                // This is reached even when single fonts failed, because startDownload catches per
                // file. The download is marked done only when every font was saved.
                if (allFontsSaved)
                    setFontsStatus();
            }
            catch (Exception e)
            {
                // A network or JSON failure lands here without setting the flag, so the next
                // onCreate tries the download again.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled()
        {
            // onPostExecute is not called after a cancel, so the dialog is dismissed here.
            mProgressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(String data)
        {
            mProgressDialog.dismiss();
            // Runs on the main thread, which the spinner updates in readDataFromFolder require.
            readDataFromFolder();

        }
    }

    /**
     * Download every ttf file of the list into a directory
     **/
    private void startDownload(ArrayList<String> font_URLS, File storage)
    {
        String TAG = "startDownload";
        // Runs on the background thread. Each URL has its own try, so a failed font sets
        // allFontsSaved to false and the loop moves on to the next one.
        for (int i = 0; i < font_URLS.size(); i++)
        {
            try
            {
                Log.i(TAG, "DOWNLOADING");
                // The connection uses the decoded URL, but the file name below comes from the raw
                // string, so percent escapes such as %20 stay in the saved name.
                URL url = new URL(URLDecoder.decode(font_URLS.get(i), "UTF-8"));
                // The name is everything from index 52 to the end. A string of exactly 52
                // characters gives an empty name, which isInsideFolder rejects; a shorter one
                // throws into the catch.
                String fileName = font_URLS.get(i).substring(52, font_URLS.get(i).length());
                Log.i("fileName", fileName);
                File fileDir = new File(storage, fileName);
                // A skipped name does not clear allFontsSaved, so the download can still be marked
                // done.
                if (!isInsideFolder(storage, fileDir))
                {
                    Log.e(TAG, "Skipping font outside of font folder: " + fileName);
                    continue;
                }

                URLConnection connection = url.openConnection();
                InputStream inputStream = connection.getInputStream();


                BufferedInputStream buffered = new BufferedInputStream(inputStream);
                // Starts at 10 KB and grows as bytes are appended. The whole font is held in
                // memory before the file is opened, so a failed read creates no file.
                ByteArrayBuffer ttf_buffer = new ByteArrayBuffer(1024 * 10);

                int current;
                // Reads one byte at a time; the BufferedInputStream keeps this from reaching the
                // connection for every byte.
                while ((current = buffered.read()) != -1)
                {
                    ttf_buffer.append(current);

                }
                buffered.close();

                // Overwrites any existing file of the same name, so a repeat download replaces
                // earlier copies.
                FileOutputStream stream = new FileOutputStream(fileDir);
                try
                {
                    stream.write(ttf_buffer.toByteArray());
                }
                finally
                {
                    stream.close();
                }
            }
            catch (Exception e)
            {
                allFontsSaved = false;
                Log.e("Error in downloading", "" + e.getMessage());
            }

        }
    }

    /**
     * Check that a file lies within the given folder
     **/
    private static boolean isInsideFolder(File folder, File file) throws IOException
    {
        // Canonical paths resolve ".." and symbolic links, so a name like ../x.ttf resolves
        // outside the folder and fails the check.
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The appended separator keeps a sibling such as fonts2/a.ttf from matching the fonts
        // prefix. It also makes the folder itself fail.
        return filePath.startsWith(folderPath + File.separator);
    }

    /**
     * Get status if data already downloads
     **/
    private boolean getFontsStatus()
    {
        // Returns false when the flag was never written; setFontsStatus writes it only after a
        // download in which every font was saved.
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("FontsStatus", MODE_PRIVATE);
        // The flag never resets here, so deleting the font folder leaves the spinners empty.
        return preferences.getBoolean("isdownloaded", false);
    }

    /**
     * Set ths value true if data is fetched
     **/
    private void setFontsStatus()
    {
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("FontsStatus", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isdownloaded", true);
        // commit writes synchronously; it is only called from doInBackground, off the main thread.
        editor.commit();
    }

    /**
     * Display font in spinner
     **/
    private void readDataFromFolder()
    {
        // Display in external storage

        File file = new File(Environment.getExternalStorageDirectory(), "fonts");
        // Both lists are rebuilt on each call, so they stay index-aligned with the adapter created
        // below.
        fontFiles = new ArrayList<>();
        File[] files1 = file.listFiles();
        // The folder is missing when the download failed
        if (files1 == null)
        {
            files1 = new File[0];
        }
        fontData = new ArrayList<>();
        for (File f : files1)
        {
            // The suffix match is case-sensitive, so a file named A.TTF is not listed.
            if (f.getName().endsWith(".ttf"))
            {
                fontFiles.add(f);
                fontData.add(f.getName());
            }

        }
        Resources res = getResources();
        // Both spinners share one adapter, so a position means the same font in each.
        Adapter_Spinner mAdapter = new Adapter_Spinner(this, R.layout.row_simple_spinner_item, fontData, res);
        spn_fontCompanyName.setAdapter(mAdapter);
        spn_fontSlogan.setAdapter(mAdapter);

        //Set Default Selection
        spn_fontCompanyName.setSelection(1);
        spn_fontSlogan.setSelection(1);

        // Change selection according to data

        if (getIntent().getStringExtra("calledForResult") != null)
        {
            // The whole-path lookups are only logged. The name lookups below replace them, so a
            // font matches by file name even if its stored path used another root; a name missing
            // from the list gives -1.
            int fontIndex1 = fontFiles.indexOf(new File(str_companyName_ttf));
            int fontIndex2 = fontFiles.indexOf(new File(str_companySlogon_ttf));

            Log.i("testTag-3", "" + fontIndex1);
            Log.i("testTag-3", "" + fontIndex2);

            fontIndex1 = fontData.indexOf(new File(str_companyName_ttf).getName());
            fontIndex2 = fontData.indexOf(new File(str_companySlogon_ttf).getName());

            Log.i("testTag-3", "" + fontIndex1);
            Log.i("testTag-3", "" + fontIndex2);

            // These selections fire the spinner listeners, which rewrite str_companyName_ttf and
            // str_companySlogon_ttf from the chosen files.
            spn_fontCompanyName.setSelection(fontIndex1);
            spn_fontSlogan.setSelection(fontIndex2);
        }


    }

    // Show the tapped edittext keyboard
    private void showKeyboard(EditText et)
    {
        // Callers request focus before calling this; SHOW_IMPLICIT asks for the keyboard without
        // forcing it.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }
}
