/*
 * Edits display and search preferences that arrive as string extras and returns them as one JSON
 * string. onCreate copies the extras into fields, fills three spinners from array resources, and
 * restores checkbox states. It applies the chosen font, size and night mode to a sample text view.
 * Checkbox and spinner listeners keep the fields current, including the rules that both pane-sync
 * options need usePanes and exclude each other. The Save button builds the JSON from those fields
 * with createKjvJSONPrefs and finishes with result code 3, placing the JSON under MESSAGE.
 */
package com.zalvolor.kjvbible;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefsActivity extends Activity implements  AdapterView.OnItemSelectedListener {
	/**
	 * Static, so it keeps its value across instances in the same process; it changes only when a
	 * non-empty defaultBookmarksLocation extra arrives. While null, the JSON put drops the
	 * defaultBookmarksLocation key.
	 */
	public static String bookmarks_location;
	public Spinner spinner1_font_sizes;
	public Spinner spinner2_style_sheets;
	public Spinner spinner_font_select;
	
	public EditText et_max_search_results;
	public TextView textView_font_sample;
	public Button button1_stt_options;
	public Button button2_save_prefs;
	public Button button3_save_bookmarks;

	public ArrayAdapter<CharSequence> font_sizes_adapter;
	public ArrayAdapter<CharSequence> styles_adapter;
	public ArrayAdapter<CharSequence> font_select_adapter;
	
	public CheckBox checkBox1_share_textformat;
	public CheckBox checkBox2_save_format;
	public CheckBox checkBox3_NiteMode;
	public CheckBox checkBox4_syncPanes;
	public CheckBox checkBox5_usePanes;
	public CheckBox checkBox6_MHcPanes;

	String TAG = "KJVBible->PrefsActivity";
	String bookTitle = "";
	String bookChapter = "";
	String bookVerse = "";
	String style = "";
	String myFont = "";
	/**
	 * The flags are kept as "true"/"false" strings because they arrive as string extras and are
	 * written back as JSON string values.
	 */
	String niteMode = "false";
	String usePanes = "false";
	String syncPanes= "false";
	String syncMHcPanes= "false";
	/**
	 * Defaults used when the matching extra is missing; text_size also changes whenever a numeric
	 * item is picked in the size spinner.
	 */
	int text_size = 16;
	int max_search_results = 25;
	String jsonPrefs = "";
	String jsonPrefsOut = "";

	// Result code used in the startActivityForResult system
	private final int PREFS_CHECK_CODE = 3;
	public String save_share_data_as_HTML = "false";
	public String save_bookmarks_as_HTML = "false";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs_activity);
		textView_font_sample = (TextView) findViewById(R.id.textView_font_sample);
		
		et_max_search_results = (EditText) findViewById(R.id.et_max_search_results);		
		// Shows the default of 25 first, so the field is filled even when no max_search_results
		// extra arrives.
		et_max_search_results.setText("" + this.max_search_results);

		// One try covers every key: if extras are null, or textSize is not a number such as "abc",
		// the exception skips every key read after it and those fields keep their defaults.
		try {
			Bundle myData = getIntent().getExtras();
			String message = myData.getString("book");
			if (message != null) bookTitle = message;
			
			message = myData.getString("chapter");
			if (message != null) {
				bookChapter = message;
				// An empty chapter becomes "1".
				if (bookChapter.equals("")) bookChapter = "1";
			}
			
			message = myData.getString("style");
			if (message != null) style = message;
			
			message = myData.getString("niteMode");
			if (message != null) { 
				niteMode = message;
			}

			message = myData.getString("myFont");
			if (message != null) myFont = message;

			message = myData.getString("textSize");
			if (message != null) text_size = Integer.parseInt(message);

			// An inner try, so a non-numeric max_search_results leaves the field and box at the
			// default without aborting the keys read after it.
			try
			{
				message = myData.getString("max_search_results");
				if (message != null) { 
					max_search_results = Integer.parseInt(message);
					et_max_search_results.setText("" + this.max_search_results);
				}
			}
			catch (Exception ee)
			{

			}

			message = myData.getString("syncPanes");
			if (message != null) syncPanes = message;

			message = myData.getString("syncMHcPanes");
			if (message != null) syncMHcPanes = message;

			message = myData.getString("usePanes");
			if (message != null) usePanes = message;

			message = myData.getString("sharedDataFmtHTML");
			if (message != null) save_share_data_as_HTML = message;

			message = myData.getString("sharedBookmarkFmtHTML");
			if (message != null) save_bookmarks_as_HTML = message;

			message = myData.getString("defaultBookmarksLocation");
			if ((message != null) && (!message.equals(""))) bookmarks_location = message;
			

			message = myData.getString("jsonPrefs");
			if (message != null) jsonPrefs = message;
		}
		catch (Exception ee)
		{
			Log.e(TAG, "onCreate: got exception when trying to read Intent extras: " + ee.getMessage());
		}

		button1_stt_options = (Button) findViewById(R.id.button1_stt_options);
		// Register the onClick listener with the implementation
		this.button1_stt_options.setOnClickListener(button1Listener);

		button2_save_prefs = (Button) findViewById(R.id.button2_save_prefs);
		// Register the onClick listener with the implementation
		this.button2_save_prefs.setOnClickListener(button2Listener);

		spinner2_style_sheets = (Spinner) findViewById(R.id.spinner2_style_sheets);
		// This activity is the listener for all three spinners; onItemSelected tells them apart by
		// the text of the chosen item.
		spinner2_style_sheets.setOnItemSelectedListener(this);
		// Apply the adapter to the spinner
		styles_adapter = ArrayAdapter.createFromResource(this,
				R.array.array_styles, android.R.layout.simple_spinner_item);
		spinner2_style_sheets.setAdapter(styles_adapter);
		setStylesSpinner(spinner2_style_sheets, style);

		spinner1_font_sizes = (Spinner) findViewById(R.id.spinner1_font_sizes);
		spinner1_font_sizes.setOnItemSelectedListener(this);
		// Apply the adapter to the spinner
		font_sizes_adapter = ArrayAdapter.createFromResource(this,
				R.array.array_font_sizes, android.R.layout.simple_spinner_item);
		spinner1_font_sizes.setAdapter(font_sizes_adapter);
		setFontSizesSpinner(spinner1_font_sizes, Integer.toString(text_size));

		spinner_font_select = (Spinner) findViewById(R.id.spinner_font_select);
		spinner_font_select.setOnItemSelectedListener(this);
		// Apply the adapter to the spinner
		font_select_adapter = ArrayAdapter.createFromResource(this,
				R.array.array_fonts, android.R.layout.simple_spinner_item);
		spinner_font_select.setAdapter(font_select_adapter);
		// getIndex returns 0 when the font is not in the list, so an unknown name selects the
		// first entry.
		if (!myFont.equals(""))	spinner_font_select.setSelection(getIndex(spinner_font_select, myFont));

		checkBox1_share_textformat = (CheckBox) findViewById(R.id.checkBox1_share_textformat);
		checkBox1_share_textformat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on clicks, depending on whether it's now checked
				if (((CheckBox) v).isChecked()) save_share_data_as_HTML = "true";
				else  save_share_data_as_HTML = "false";
			}
		});

		// Overrides any sharedBookmarkFmtHTML extra, so the saved JSON carries "true" for it.
		this.save_bookmarks_as_HTML ="true";
		
		checkBox3_NiteMode = (CheckBox) findViewById(R.id.checkBox3_NiteMode);
		checkBox3_NiteMode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on clicks,
				// depending on whether it's now checked
				if (((CheckBox) v).isChecked()) {
					textView_font_sample.setBackgroundColor(getResources().getColor(R.color.black));
					textView_font_sample.setTextColor(getResources().getColor(R.color.green_font));
					niteMode = "true";
				} 
				else {
					textView_font_sample.setBackgroundColor(getResources().getColor(R.color.white));
					textView_font_sample.setTextColor(getResources().getColor(R.color.black));
					niteMode = "false";
				}
			}
		});
		

		checkBox5_usePanes = (CheckBox) findViewById(R.id.checkBox5_usePanes);
		// This listener and the two below refer to checkboxes assigned further down; that works
		// because clicks arrive only after onCreate has assigned them.
		checkBox5_usePanes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on clicks based on check status
				if (((CheckBox) v).isChecked())
				{
					usePanes = "true";
					checkBox4_syncPanes.setEnabled(true);
					checkBox6_MHcPanes.setEnabled(true);
					
				}
				else
				{
					// Turning panes off clears both sync flags and their boxes and disables them,
					// so neither sync option can stay on without panes.
					usePanes = "false";
					syncPanes = "false";
					syncMHcPanes = "false";
					checkBox4_syncPanes.setChecked(false);
					checkBox6_MHcPanes.setChecked(false);
					checkBox4_syncPanes.setEnabled(false);
					checkBox6_MHcPanes.setEnabled(false);
				}
			}
		});

		
		checkBox4_syncPanes = (CheckBox) findViewById(R.id.checkBox4_syncPanes);
		checkBox4_syncPanes.setOnClickListener(new View.OnClickListener() {
			// Checking sync-all clears syncMHcPanes and disables the other box; unchecking
			// re-enables it.
			public void onClick(View v) {
				// Perform action on clicks based on check status
				if (((CheckBox) v).isChecked())
				{
					syncPanes = "true";
					syncMHcPanes = "false";
					checkBox6_MHcPanes.setEnabled(false);
				}
				else
				{
					syncPanes = "false";
					checkBox6_MHcPanes.setEnabled(true);
				}
			}
			
		});
		

		checkBox6_MHcPanes = (CheckBox) findViewById(R.id.checkBox6_MHcPanes);
		checkBox6_MHcPanes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Perform action on clicks based on check status
				if (((CheckBox) v).isChecked())
				{
					syncMHcPanes = "true";
					
					// if checked, clear and disable syncpanes since these are mutually exclusive in use
					syncPanes = "false";
					checkBox4_syncPanes.setEnabled(false);
				}
				else
				{
					syncMHcPanes = "false";
					checkBox4_syncPanes.setEnabled(true);
				}
			}
			
		});
		
		
		// sync all panes takes precedence over multi-hyperlink entries
		
		if (save_share_data_as_HTML.equals("true"))
			checkBox1_share_textformat.setChecked(true);

		if (usePanes.equals("true")){
			checkBox5_usePanes.setChecked(true);
			checkBox4_syncPanes.setEnabled(true);
			checkBox6_MHcPanes.setEnabled(true);

		}
		else {
			checkBox4_syncPanes.setEnabled(false);
			checkBox6_MHcPanes.setEnabled(false);
			this.syncPanes = "false";
			this.syncMHcPanes = "false";
		}
		
		
		// syncPanes wins a tie: extras with both syncPanes and syncMHcPanes "true" end with only
		// sync-all checked and syncMHcPanes reset to "false".
		if (syncPanes.equals("true")){
			checkBox4_syncPanes.setChecked(true);
			checkBox6_MHcPanes.setChecked(false);
			checkBox6_MHcPanes.setEnabled(false);
			this.syncMHcPanes = "false";
			
		}
		else if (syncMHcPanes.equals("true"))
		{
			checkBox4_syncPanes.setChecked(false);
			checkBox6_MHcPanes.setChecked(true);
			checkBox4_syncPanes.setEnabled(false);
			this.syncPanes = "false";
		}
		
		// If there was a font selected then apply it
		if ((myFont != null) && (!myFont.equals(""))) {
			// Fonts load from the assets "fonts" folder by file name; the sample view also gets
			// the current text size.
			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/"+ myFont);
			textView_font_sample.setTypeface(font);
			textView_font_sample.setTextSize(new Float(text_size).floatValue());
		}
		if (niteMode != null)
		{
			setMode(niteMode);
		}
	}


	/**
	 * Any value other than "true" gives day mode: white background, black text, box unchecked.
	 */
	public void setMode(String mode) {
		if (mode.equals("true")) {
			textView_font_sample.setBackgroundColor(getResources().getColor(R.color.black));
			textView_font_sample.setTextColor(getResources().getColor(R.color.green_font));
			checkBox3_NiteMode.setChecked(true);
		} 
		else {
			textView_font_sample.setBackgroundColor(getResources().getColor(R.color.white));
			textView_font_sample.setTextColor(getResources().getColor(R.color.black));
			checkBox3_NiteMode.setChecked(false);

		}
	}

	/**
	 * Linear scan that keeps the last matching position and returns 0 when nothing matches.
	 */
	private int getIndex(Spinner spinner, String myString) {
		int index = 0;

		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(myString)) {
				index = i;
			}
		}
		return index;
	}


	/**
	 * Holds the last object built by createKjvJSONPrefs.
	 */
	private JSONObject KjvJSONPrefsEdited = null;
	
	 
	/**
	 * Passes the current fields to createKjvJSONPrefs; returns "" if building throws.
	 */
	public String getAccumulatedPrefs()
	{
		String json = "";

		try
		{
			json = this.createKjvJSONPrefs( bookTitle, bookChapter, bookVerse, style, Integer.toString(text_size), save_share_data_as_HTML, save_bookmarks_as_HTML);
		}
		catch(Exception e)
		{
			Log.e(TAG, "getAccumulatedPrefs: Got Error: " + e.getMessage());
		}

		return json;
	}


	/**
	 * Combines the parameters with fields for the remaining keys; every value is a string, so
	 * numbers such as textSize go out as text like "16".
	 */
	public String createKjvJSONPrefs(String booktitle, String bookchapter, String bookverse, String style, String tsize, String save_shared_data_as_html, String save_bookmark_data_as_html){
		JSONObject object = new JSONObject();
		try {
			object.put("bookTitle", booktitle);
			object.put("bookChapter", bookchapter);
			object.put("bookVerse", bookverse);
			object.put("style", style);
			object.put("textSize", tsize);
			
			object.put("niteMode", niteMode);
			object.put("myFont", myFont);
			object.put("usePanes", usePanes);
			// Uses the edit box text if non-empty, else the field: "40" gives "40", and an empty
			// box gives "25" when the default was not replaced.
			object.put("max_search_results", (et_max_search_results.getText().toString().length() > 0)? et_max_search_results.getText().toString(): ""+this.max_search_results);
			object.put("syncMHcPanes", syncMHcPanes);
			object.put("syncPanes", syncPanes);
			
			object.put("sharedDataFmtHTML", save_shared_data_as_html);
			object.put("sharedBookmarkFmtHTML", save_bookmark_data_as_html);
			object.put("defaultBookmarksLocation", bookmarks_location);
		} 
		catch (JSONException e){
			e.printStackTrace();
			Log.e(TAG, "writeKjvJSONPrefs: Got Error: " + e.getMessage());
		} 
		// Stored and returned even after a JSONException, holding whatever keys were put before
		// the failure.
		this.KjvJSONPrefsEdited = object;

		return object.toString();
	 }

	
	/**
	 * Selects the adapter position whose text equals the value, e.g. text_size 16 looks up "16".
	 */
	public void setFontSizesSpinner(Spinner MySpinner, String compareValue) {
		if (!compareValue.equals(null)) {
			int spinnerPostion = font_sizes_adapter.getPosition(compareValue);
			MySpinner.setSelection(spinnerPostion);
		}
	}

	public void setStylesSpinner(Spinner MySpinner, String compareValue) {
		if (!compareValue.equals(null)) {
			int spinnerPostion = styles_adapter.getPosition(compareValue);
			MySpinner.setSelection(spinnerPostion);
		}
	}
	// Define the on-click listener for the button
	private View.OnClickListener button1Listener = new View.OnClickListener() {
		public void onClick(View v) {
			showTTSPrefs();
		}
	};


	/**
	 * Opens the system text-to-speech settings through the action string; if no activity handles
	 * it, the exception is logged.
	 */
	public void showTTSPrefs() {
		try {
			Intent intent = new Intent();
			intent.setAction("com.android.settings.TTS_SETTINGS");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "showTTSPrefs: Got Error: " + e.getMessage());
		}
	}
	
	/**
	 * Items containing ".css" set the style, items containing ".ttf" load the font, and anything
	 * else is parsed as a size, so picking "20" sets text_size to 20 and resizes the sample.
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		String item = parent.getItemAtPosition(position).toString();
		if (item.indexOf(".css") != -1) style = item;
		else 
		if (item.indexOf(".ttf") != -1) {
			String fontName = item;

			Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + fontName);
			textView_font_sample.setTypeface(font);
			textView_font_sample.setTextSize(new Float(text_size).floatValue());
			myFont = fontName;
		}
		else {
			text_size = Integer.parseInt(item);
			textView_font_sample.setTextSize(new Float(text_size).floatValue());
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}

	

	/**
	 * Writes the string's bytes to the given path, replacing any earlier content, and reports
	 * success or the error class in a long toast.
	 */
	public void writeJobs(String mybuffer, String fileName) {
		try {
			byte[] outRawImage = mybuffer.toString().getBytes();
			FileOutputStream fos = new FileOutputStream(fileName);

			fos.write(outRawImage);
			fos.close();

			Toast.makeText(getApplicationContext(), "Saved Bookmark [" + mybuffer.length() + "] bytes\nBookmark FileName: "	+ fileName, Toast.LENGTH_LONG).show();
		} catch (FileNotFoundException ex) {
			Log.e(TAG, "FileNotFoundException : " + ex);
			Toast.makeText(getApplicationContext(),	"FileNotFoundException : " + ex, Toast.LENGTH_LONG).show();
		} catch (IOException ioe) {
			Log.e(TAG, "IOException : " + ioe);
			Toast.makeText(getApplicationContext(), "IOException : " + ioe,	Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Log.e(TAG, "Exception while trying to save/write data: " + e);
			Toast.makeText(getApplicationContext(), "Exception while trying to save/write data: " + e, Toast.LENGTH_LONG).show();
		}
	}
	 

	// Define the on-click listener for the button
	private View.OnClickListener button2Listener = new View.OnClickListener() {
		// Saving requires a non-empty max-results box; otherwise it shows a toast and stays on the
		// screen.
		public void onClick(View v) {
			
			try {
				if (et_max_search_results.getText().length() > 0 )
				{
					jsonPrefsOut = getAccumulatedPrefs();
					Intent intent_save_prefs = new Intent();
					intent_save_prefs.putExtra("MESSAGE", jsonPrefsOut);
					setResult(PREFS_CHECK_CODE, intent_save_prefs);

					finish();
				}
				else
					Toast.makeText(getApplicationContext(),	"Need to set max verse limit for searches. \nNote: numbers higher than 25 are not recommended for older devices.", Toast.LENGTH_LONG).show();
			}
			catch(Exception e)
			{
				Log.e(TAG, "save prefs got error: " + e.getMessage());
			}
		}
	};
}
