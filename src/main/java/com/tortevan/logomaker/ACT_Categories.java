package com.tortevan.logomaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

import utils.Adapter_Categories;
import utils.Adapter_LogoGrid;
import utils.Adapter_Spinner;
import utils.Data;
import utils.STRUCT_LogoGrid;

/**
 * Lists categories in a spinner and their logos in a grid, then opens or returns the picked logo
 * URL.
 */
public class ACT_Categories extends Activity implements AdapterView.OnItemClickListener 
{
	/*	Member variables	*/
	JSONArray 				JSON_Categories;		//	Temp Variable
	ProgressDialog	mProgressDialog;
	Spinner			spn_categories; 		//	Categories spinner
	Adapter_Spinner mAdapter;
	GridView		grd_images;				//	Grid view containing logos
	ArrayList<String> spinnerValues;		//	Contains values of spinner
	ArrayList<STRUCT_LogoGrid> gridValues;  //	Contains Values of grid view
	int selectedCategoryIndex = 1;   				//	Default index = 1
	int selectedLogoIndex = -1;      				//	-1 until a logo is selected
	boolean isFirstFetch = true;			//	Only show progress dialog on spinner selection if it is not the first selection

	/*	Intialise members	*/
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_categories);
		spn_categories=(Spinner)findViewById(R.id.spn_categories);
		grd_images=(GridView)findViewById(R.id.grd_images);
		
		new fetchCategories_Async().execute();
		grd_images.setOnItemClickListener(this);
		spn_categories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			/*	Fetch the logos of the selected category; the progress dialog is skipped on the first fetch	*/
			@Override
			public void onItemSelected(AdapterView<?> Parent, View ConvertView, int Position, long ID) 
			{	
				selectedCategoryIndex = Position;
				// The argument is evaluated before the constructor clears isFirstFetch, so only
				// the first selection passes false and skips its own dialog.
				new fetchImages_Async(!isFirstFetch).execute(spinnerValues.get(Position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
				
			}
		});
	}

	/*	Event triggered on selecting a grid item	*/
	@Override
	public void onItemClick(AdapterView<?> Parent, View ConvertView, int Position, long Id) 
	{
		String Path = gridValues.get(Position).path.replace(" ", "%20");
		selectedLogoIndex = Position;
		// With no "calledForResult" extra the logo opens in ACT_LogoDetails; with it, the URL is
		// returned to the caller.
		if(getIntent().getStringExtra("calledForResult") == null)	//	Called for fetching previews /testing
		{
			startActivity(new Intent(getApplicationContext(), ACT_LogoDetails.class).putExtra("selectedLogoURL", Path));
		}
		else														//	Called for permenent selection
		{
			Intent returnIntent = new Intent();
			returnIntent.putExtra("selectedLogoURL",Path);
			setResult(RESULT_OK,returnIntent);
			finish();
		}
	}
	@Override
	public void onBackPressed() 
	{
		// In selection mode back is consumed while logos are shown, so the activity closes through
		// a grid pick; with no logos to pick back cancels.
		if(getIntent().getStringExtra("calledForResult") == null || gridValues == null || gridValues.isEmpty())
		{
			Intent returnIntent = new Intent();
			setResult(RESULT_CANCELED,returnIntent);
			finish();
		}
	}
	
	/*	Class to fetch data	*/
	private class fetchCategories_Async extends AsyncTask<String,Void, String>
	{
		/*	Show progress dialog before connecting	*/
		@Override
		protected void onPreExecute() 
		{
			mProgressDialog = new ProgressDialog(ACT_Categories.this);
			mProgressDialog.setTitle("Processing request");
			mProgressDialog.setMessage("please wait...");
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.show();
		}
		String TAG = "AuthenticateUser";	//	Tag for logging

		@Override//	Fetch categories in background
		protected String doInBackground(String... params) 
		{
			String 	URL = Data.host + Data.fetchCategories;
			// HttpPost cannot take a URL with literal spaces, so "a b" is sent as "a%20b".
			URL = URL.replace(" ", "%20");
			String 			Result = null;
			HttpClient		httpclient;
			HttpPost		httppost;
			HttpEntity		entityResponse;
			try
			{	
				httpclient = new DefaultHttpClient();
				httppost = new HttpPost(URL);					//	Prepare request
				// Any protocol or IO failure is swallowed and leaves Result null.
				HttpResponse response = httpclient.execute(httppost);	//	Make request
				entityResponse = response.getEntity();					//	Get response
				Result = EntityUtils.toString(entityResponse);
			}
			catch(ClientProtocolException e)
			{}
			catch(IOException e)
			{}
			return Result;
		}

		/*	Canceled task on some network error	*/
		@Override
		protected void onCancelled() 
		{
			mProgressDialog.dismiss();
		}

		/*	Result from server loaded in to ArrayList after conversion from JSON	*/
		@Override
		protected void onPostExecute(String Result) 
		{
			try{
			// A null Result after a network failure throws NullPointerException here or in the
			// JSONArray constructor, which is caught below to show the retry toast.
			Log.i(TAG,Result);
			JSON_Categories = new JSONArray(Result);
			spinnerValues = new ArrayList<String>();
			for(int i=0; i < JSON_Categories.length(); i++)
			{
				spinnerValues.add(JSON_Categories.getString(i));
			}
			//	Filling data into spinner
			Resources					res;				//	Resource manager of current activity
			res=getResources();
			spn_categories.setAdapter(new Adapter_Categories(ACT_Categories.this, R.layout.row_simple_spinner_item, spinnerValues, res));
			// This triggers onItemSelected, which starts the first logo fetch; index 1 matches the
			// default selectedCategoryIndex.
			spn_categories.setSelection(1);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				mProgressDialog.dismiss();
			}
			catch(NullPointerException e)
			{
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Network error. Please retry", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/*	Class to fetch data	*/
	private class fetchImages_Async extends AsyncTask<String,Void, String>
	{
		String TAG = "fetchImages_Async";	//	Tag for logging
		boolean shouldShow;	//	Whether to show the progress dialog
		
		fetchImages_Async(boolean showProgressDialog)
		{
			shouldShow = showProgressDialog;
			isFirstFetch = false;
		}
		
		/*	Show progress dialog before connecting	*/
		@Override
		protected void onPreExecute() 
		{
			if(shouldShow)
			{
				mProgressDialog = new ProgressDialog(ACT_Categories.this);
				mProgressDialog.setTitle("Processing request");
				mProgressDialog.setMessage("please wait...");
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.show();
			}
		}
		
		
		@Override//	Fetch images of the category in background
		protected String doInBackground(String... params) 
		{

			// params[0] is the selected category name, URL-encoded (a space as %20).
			String 	URL = Data.host + Data.fetchImagebyCategory + Uri.encode(params[0]);
			URL = URL.replace(" ", "%20");
			Log.i(TAG,URL);
			String 			Result = null;
			HttpClient		httpclient;
			HttpPost		httppost;
			HttpEntity		entityResponse;
			try
			{	
				httpclient = new DefaultHttpClient();
				httppost = new HttpPost(URL);					//	Prepare request
				HttpResponse response = httpclient.execute(httppost);	//	Make request
				entityResponse = response.getEntity();					//	Get response
				Result = EntityUtils.toString(entityResponse,"UTF-8");
			}
			catch(ClientProtocolException e)
			{}
			catch(IOException e)
			{}
			return Result;
		}

		/*	Canceled task on some network error	*/
		@Override
		protected void onCancelled() 
		{
			mProgressDialog.dismiss();
		}

		/*	Result from server loaded in to ArrayList after conversion from JSON	*/
		@Override
		protected void onPostExecute(String Result) 
		{
			// On the first image fetch no dialog was created here, so this dismisses the one left
			// open by the categories task; that dialog stays up until the first logos arrive.
			mProgressDialog.dismiss();
			try{
				try {
					// A failed request leaves Result null, which throws NullPointerException here
					// and leads to the retry toast. Decoding also turns '+' into spaces, so
					// "my+logo.png" becomes "my logo.png".
					Result = URLDecoder.decode(Result,"UTF-8");
					Log.i("tesdt" + TAG,Result);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			gridValues=new ArrayList<STRUCT_LogoGrid>();			//	Initializing the images array.
			STRUCT_LogoGrid Temp;									//	Temp variable for each grid item
			JSON_Categories = new JSONArray(Result);				//	Array to hold image links from Server
			for(int count=0;count<JSON_Categories.length();count++)
			{
				Temp=new STRUCT_LogoGrid();
				Temp.path = JSON_Categories.getString(count);
				// Spaces from decoding are re-encoded, so "my logo.png" becomes "my%20logo.png"
				// before it is used as a URL.
				Temp.path = Temp.path.replace(" ", "%20");
				gridValues.add(Temp);
			}
			grd_images.setAdapter(new Adapter_LogoGrid(ACT_Categories.this,gridValues));
			}
			catch(JSONException e)
			{e.printStackTrace();}
			catch(NullPointerException e)
			{
				Toast.makeText(getApplicationContext(), "Network error. Please retry", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
