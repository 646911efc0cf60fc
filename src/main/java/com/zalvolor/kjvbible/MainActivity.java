/*
 * Runs the main screen of a KJV/YLT Bible reader. onCreate loads the Bible XML, XSL templates and
 * CSS from assets into static strings, wires the spinners and fields, restores JSON prefs, and
 * sets up bookmarks once storage permission is settled. Query builds a filled-in template through
 * figureXSLTemplateSettings and genTemplate. LongOperation then SAX-filters the Bible XML off the
 * UI thread, transforms and highlights the matches, and shows them in the WebView. Read sends a
 * template and options to a reader activity, and onActivityResult takes back prefs or pane state.
 * Book, chapter, search terms and stylesheet choice are shared static fields, so a template
 * builder must run before the transform.
 */
package com.zalvolor.kjvbible;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalvolor.utils.FileDialog;
import com.zalvolor.utils.xml.TestXPath;
import com.zalvolor.utils.xml.XMLParserHelper;
import com.zalvolor.utils.xml.XSLTGenerate;
import com.zalvolor.utils.xml.XSLTransform;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class MainActivity extends Activity implements AdapterView.OnItemSelectedListener 
{
	/**
	 * Created anew by openFile on each call; the file picked in it is handed to setFile.
	 */
	public FileDialog fileDialog;
	public FileInputStream fileInputStream;
	/**
	 * Static so the static loadHTMLintoWebView can dismiss it. Query shows it; handleOnBackButton,
	 * loadHTMLintoWebView and LongOperation.onPostExecute dismiss it.
	 */
	public static ProgressDialog pd;
	/**
	 * Latest search task, kept so the back button or cancelling the progress dialog can cancel it.
	 * It is never cleared, so cancel may reach a finished task, which AsyncTask refuses.
	 */
	public LongOperation queryOperation;
	public static final boolean debugIt = false;
	/**
	 * Passed to requestPermissions in onCreate and matched again in onRequestPermissionsResult.
	 */
	public static final int ASK_PERMISSION_REQUEST_CODE = 119;
	/**
	 * Set by the search SAX handler when the max_search_results cap is hit. It is cleared only
	 * when a search parse reaches the closing XMLBIBLE tag. LongOperation.onPostExecute shows any
	 * non-empty value as a toast.
	 */
	public static void setSAXError(String m)
	{
		_mySAXError = m;
	}
	/**
	 * Both SAX parsers publish their assembled XMLBIBLE text here and then return this field. A
	 * parse that stops before publishing therefore returns whatever an earlier parse left.
	 */
	public static void setSAXresult(String m)
	{
		_SaxResult = m;
	}
	/**
	 * Set to this activity in onCreate. Static helpers such as the static writeJobs and
	 * refreshAutoCompleteList use it for toasts and adapters, so they must not run before
	 * onCreate.
	 */
	public static Context MyContext;
	public static Context getAppContext() {
		return MyContext;
	}
	/**
	 * Cancels any running search first. If the progress dialog is still up, it is dismissed with a
	 * "cancelled" toast. Both paths end in the quit confirmation, so back never closes the screen
	 * directly.
	 */
	private void handleOnBackButton() {
	    if ( queryOperation != null ) {
	    	queryOperation.cancel(true);
	    }
	    if ( pd != null && pd.isShowing() ) {
			pd.dismiss();
			if ( getApplicationContext() != null ) {
				Toast toast = Toast.makeText(getApplicationContext(), "Query Operation cancelled..", Toast.LENGTH_LONG);
				toast.show();
			}
			questionQuit(this);
		} else {
			questionQuit(this);
		}
	}
	/**
	 * Replaces the default finish-on-back with the cancel-and-confirm path.
	 */
	@Override
	public void onBackPressed() {
		handleOnBackButton();
	}
	/**
	 * Order matters in onCreate. MyContext is set first so static helpers have a context. The
	 * asset strings and XPath/XSLT helpers are loaded before the listeners, the prefs restore and
	 * the bookmark setup below, all of which use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MyContext = this;
		// versionInfo comes from the manifest meta-data key my_app_version and becomes part of
		// TAG, so every log line carries the version.
		versionInfo = getMetaDataInfo("my_app_version");
		TAG = "KJVBible_" + versionInfo;
		Toast toast = Toast.makeText(getApplicationContext(),"KJV Bible " + versionInfo, Toast.LENGTH_LONG);
		toast.show();
		// baseDir is the KJVBible folder on external storage. Exports, the default bookmarks file
		// and the mkdirs in setGsonResources all resolve under it.
		baseDir  = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "KJVBible";
		// Saved prefs may name another bookmarks file; without them this is the one seeded below.
		defaultBookmarksLocation = baseDir + File.separator + "KJV_Bookmarks_gson.txt";
		// These three helpers are static and used by static code (getBookTestament, getDynamicCSS,
		// genTemplate and the background tasks), so they must exist before any of that runs.
		xpathEvaluate = new TestXPath();
		xsltgen = new XSLTGenerate();
		xsltran = new XSLTransform();
		// Each asset below is read whole into a static String. The KJV New and Old Testament texts
		// are separate files, and LongOperation picks between them by bookTestament.
		kjv_xml_text = readStyleSheet("XMLBIBLE_ENG_KJV_NT.xml");
		kjv_xml_ot_text = readStyleSheet("XMLBIBLE_ENG_KJV_OT.xml");
		book_stylesheet = readStyleSheet("xmlBible_simple_book.xsl");
		chapter_stylesheet = readStyleSheet("xmlBible_simple_chapter.xsl");
		verse_stylesheet = readStyleSheet("xmlBible_simple_verse.xsl");
		search_stylesheet = readStyleSheet("xmlBible_simple_search.xsl");
		search_cs_stylesheet = readStyleSheet("xmlBible_simple_cs_search.xsl");
		search_multi_stylesheet = readStyleSheet("xmlBible_multi_logical_search.xsl");
		search_multi_or_stylesheet = readStyleSheet("xmlBible_multi_logical_or_search.xsl");
		kjv_bookPositionlist = readStyleSheet("Booklist1.xml");
		ylt_xml_text = readStyleSheet("YoungsLiteralTranslation.xml");
		// The xmlbible_* templates read the same asset files as the KJV template fields above, so
		// both template paths start from identical text.
		xmlbible_book_stylesheet = readStyleSheet("xmlBible_simple_book.xsl");
		xmlbible_chapter_stylesheet = readStyleSheet("xmlBible_simple_chapter.xsl");
		xmlbible_verse_stylesheet = readStyleSheet("xmlBible_simple_verse.xsl");
		xmlbible_search_stylesheet = readStyleSheet("xmlBible_simple_search.xsl");
		xmlbible_search_multi_stylesheet = readStyleSheet("xmlBible_multi_logical_search.xsl");
		xmlbible_search_multi_or_stylesheet = readStyleSheet("xmlBible_multi_logical_or_search.xsl");
		// The four CSS files are templates whose #FONTFAMILY#-style placeholders getDynamicCSS
		// fills. Which file is used depends on the style name.
		eletantStyle = readStyleSheet("css/elegant-style.css");
		logosStyle = readStyleSheet("css/logos-style.css");
		regularStyle = readStyleSheet("css/regular.css");
		standardStyle = readStyleSheet("css/standard.css");
		// The book list comes from the array_books resource. Its entries are the names the XPath
		// lookups into Booklist1.xml match against.
		mSpinner = (Spinner) findViewById(R.id.spinner1_book);
		books_adapter = ArrayAdapter.createFromResource(this, R.array.array_books, 
				android.R.layout.simple_spinner_item);
		books_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(books_adapter);
		// Each selection updates bookTitle and recomputes bookTestament by XPath, so a following
		// search picks the OT or NT text file.
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{
				int index = arg0.getSelectedItemPosition();
				bookTitle = "" + String.valueOf(books_adapter.getItem(index));
				bookTestament = getBookTestament(bookTitle);
			}
			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}
		});
		searchOp_Spinner = (Spinner) this.findViewById(R.id.spinner2_search_op);
		searchOp_Spinner.setOnItemSelectedListener(this);
		// The operator spinner reports to this activity's onItemSelected, which sets
		// searchOperator when the item text contains "and" or "or".
		String[] arr_ops = getResources().getStringArray(R.array.array_search_operators);
		ArrayList<CharSequence> cvt_ops = new ArrayList<CharSequence>(Arrays.asList(arr_ops));
		searchOp_adapter = new ArrayAdapter<CharSequence>(this, R.layout.my_spinner, cvt_ops);
		searchOp_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		searchOp_Spinner.setAdapter(searchOp_adapter);
		spinner1_bible_trans = (Spinner) this.findViewById(R.id.spinner1_bible_trans);
		String[] btrans = getResources().getStringArray(R.array.array_bible_trans);
		ArrayList<CharSequence> btrans_al = new ArrayList<CharSequence>(Arrays.asList(btrans));
		btrans_adapter = new ArrayAdapter<CharSequence>(this, R.layout.my_spinner, btrans_al);
		btrans_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1_bible_trans.setAdapter(btrans_adapter);
		// This spinner has its own listener, so the activity's onItemSelected never sees these
		// items. Only an entry equal to "ylt" (ignoring case) turns on useYLT; every other entry
		// turns it off.
		spinner1_bible_trans.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
			{
				int index = arg0.getSelectedItemPosition();
				bibleForm = "" + String.valueOf(btrans_adapter.getItem(index));
				if ( bibleForm.equalsIgnoreCase("ylt") )
				{
					useYLT = true;
				} else {
					useYLT = false;
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
				// keep the current bibleForm
			}
		});
		editText_chapter = (EditText) this.findViewById(R.id.editText_chapter);
		// Fires on every edit and updates bookChapter with a toast. This includes the setText from
		// syncKjvJSONPrefs and the reset to "1" after an invalid chapter.
		editText_chapter.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void afterTextChanged(Editable arg0) {
				bookChapter = editText_chapter.getText().toString();
				Toast toast = Toast.makeText(getApplicationContext(), "setting chapter: " + bookChapter, Toast.LENGTH_SHORT);
				toast.show();
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
		});
		editText_verse = (EditText) this.findViewById(R.id.editText_verse);
		
		editText_search = (EditText) this.findViewById(R.id.editText1);

		editText_search2 = (EditText) this.findViewById(R.id.editText2);
		
		// Static so the static loadHTMLintoWebView can reach it from the task callbacks.
		webView = (WebView) this.findViewById(R.id.webView1);
		webView.setWebViewClient(new WebViewClient() 
		{
		    @Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	}
		    @Override
		    public void onPageFinished(WebView view, String url) {
		        super.onPageFinished(view, url);
		    }
				    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        // Page load errors are only logged; nothing is shown to the user.
		        Log.e(TAG, "got webview error [" + errorCode + "] " + description + " url: " + failingUrl);
			    	}
		});
		webView.clearCache(true);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// This runs before the saved prefs are restored below. The default font size therefore
		// uses text_size's initial value of 18, not a restored one.
		if ( text_size > 0 )
		{
			webSettings.setDefaultFontSize(text_size);
		}
		// The store holds at most one entry, whose key is the whole JSON string.
		// showSavedKjvJSONPrefs imports that key, which fills the fields and views set up above.
		kjvSavedJSONPrefs = getSharedPreferences("myKJVBibleSavedJSONPrefs", Context.MODE_PRIVATE);
		showSavedKjvJSONPrefs();
		/**
		 * Event handlers
		 */
		button_query = (Button) findViewById(R.id.button_query);
		// Query only searches; with no first term it just shows a toast. The template comes from
		// figureXSLTemplateSettings before bibleForm and bookTestament are settled, and
		// LongOperation receives that template as its only argument.
		button_query.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Start stamp for the elapsed time that LongOperation.onPostExecute stores in
				// _output.
				lStartTime = System.nanoTime();
				doSearch = editText_search.getText().toString();
				searchpar = doSearch;
				myContent = "";
				patCount = 0;
				Boolean searchIt = false;
				if ( doSearch.equals("") == false )
				{
					searchIt = true;
				}
				searchpar2 = editText_search2.getText().toString().toLowerCase();
				searchOperator = searchOp_Spinner.getSelectedItem().toString();
				// logicalSearch needs both a second term and a non-empty operator. For example,
				// term2 "old" with operator "" leaves it false.
				if ( searchpar2.equals("") == true || searchOperator.equals("") == true )
				{
					logicalSearch = false;
				} else {
					// got a second search term and an operator
					logicalSearch = true;
				}
				boolean good = true;
				bookChapter = editText_chapter.getText().toString();
				bookTitle = mSpinner.getSelectedItem().toString();
				// Only a typed chapter is checked against Booklist1.xml's chapter count; an empty
				// chapter skips the check.
				if (bookChapter.equals("") == false )
				{
					good = chechValidNumChapters(bookTitle, bookChapter);
				}
				if ( good == true )
				{
					String xsltContents = figureXSLTemplateSettings(searchIt);
					// Here bibleForm only distinguishes YLT from KJV. It labels the progress
					// dialog, the result toasts and the export file names.
					if ( useYLT )
					{
						bibleForm = "YLT";
					} else {
						bibleForm = "KJV";
					}
					bookTestament = getBookTestament(bookTitle);
					if (searchpar.equals("") == false)
					{
						if ( logicalSearch == false )
						{
							// With logicalSearch false, a plain search needs both the second term
							// and the operator to be empty. If only one is filled (say operator
							// "and" with no second term), a toast explains and good becomes false,
							// so no task starts.
							if ( searchpar2.equals("") == true && searchOperator.equals("") == true)
							{
								/**
								 * simple regular search
								 */
								pd = ProgressDialog.show(MainActivity.this, "Searching " + bibleForm + " (" + ((bookTestament.equals("1") == true) ? "OT" : "NT") +")" + " Bible..", methodName + " [" + searchpar + "]", true);
							} else {
								// user was confused as to how to do a single word search..
								Toast toast = Toast.makeText(getApplicationContext(), "Need to select/deselect the logical search operator or add/remove the second search term in order to do a query..", Toast.LENGTH_LONG);
								toast.show();
								good = false;
							}
						} else {
							// logical search
							pd = ProgressDialog.show(MainActivity.this, "Logical Search " + bibleForm+ " (" + ((bookTestament.equals("1") == true) ? "OT" : "NT") + ")"  + " Bible..", "Logical [" + searchpar + "] " + searchOperator + " [" + searchpar2 + "]", true);
						}
						// pd exists only when good is still true, so the cancel listener and task
						// start sit behind this check. Cancelling the dialog goes through
						// handleOnBackButton, which stops the task and asks to quit.
						if ( good == true )
						{
							pd.setCancelable(true);
							pd.setOnCancelListener(new DialogInterface.OnCancelListener() 
							{
								public void onCancel(DialogInterface Dialog) {
									handleOnBackButton();
								}
							});
							queryOperation = new LongOperation();
							queryOperation.execute(new String[]{xsltContents});
						}
					} else {
						Toast toast = Toast.makeText(getApplicationContext(), "Need at least one search term in order to do a query..", Toast.LENGTH_LONG);
						toast.show();
					}
				} else {
					Log.e(TAG, "can't get " + bookTitle + " " + bookChapter + " doesn't exist." );
					Toast toast = Toast.makeText(getApplicationContext(), "can't get " + bookTitle + " " + bookChapter + " doesn't exist.", Toast.LENGTH_LONG);
					toast.show();
					// A chapter beyond the book's count resets the field to "1", which also fires
					// the chapter TextWatcher.
					editText_chapter.setText("1");
				}
			}
		});
		/**
		 * READ VERSE OR BOOK/CHAPTER
		 */
		button_read = (Button) findViewById(R.id.button_read);
		// Read never searches. Every template here is built with searchIt false, so
		// figureXSLTemplateSettings picks the chapter or book stylesheet from the chapter field.
		button_read.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				boolean _good = true;
				bookChapter = editText_chapter.getText().toString();
				if (bookChapter.equals("") == false )
				{
					// The check uses bookTitle as kept by the book spinner listener; bookTitle is
					// re-read from the spinner only after the check passes.
					_good = chechValidNumChapters(bookTitle, bookChapter);
				}
				if (_good == true )
				{
					bookTitle = mSpinner.getSelectedItem().toString();
					bookTestament = getBookTestament(bookTitle);
					// The verse field is cleared first. The builders read it, so the templates
					// below never select the single-verse stylesheet.
					editText_verse.setText("");
					try {
						String xslContents = figureXSLTemplateSettings(false);
						// With panes on, SplitPanePageViewActivity gets a top pane (book, chapter,
						// xslText, xslData) and a bottom pane (the bot_* extras). Its result comes
						// back under READER_CHECK_SYNC_PANES_CODE.
						if (usePanes == true  )
						{
							Intent intent = null;
							// Synced panes: useYLT is forced true to build the bottom YLT
							// template, then false to build the top KJV one, then restored. The
							// template builders read that static flag, so this sequence is
							// required.
							if ( syncPanes == true )
							{
								boolean cur_useYLT = useYLT;
								useYLT = true;
								String YLTXslContent = figureXSLTemplateSettings(false);
								useYLT = false;
								xslContents = figureXSLTemplateSettings(false);
								useYLT = cur_useYLT;
								intent = new Intent(MainActivity.this, SplitPanePageViewActivity.class);
								intent.putExtra("book",bookTitle);
								intent.putExtra("chapter",bookChapter);
								intent.putExtra("xslText",xslContents);
								intent.putExtra("bot_book",bookTitle);
								intent.putExtra("bot_chapter",bookChapter);
								intent.putExtra("bot_xslText",YLTXslContent);
								intent.putExtra("bot_useASV","false");
								intent.putExtra("bot_useYLT","true");
								intent.putExtra("bookTestament", bookTestament);
								intent.putExtra("bot_bookTestament", bookTestament);
								intent.putExtra("syncMHcPanes","false");
							} else if ( syncMHcPanes == true ) {
								// Commentary panes: the bottom pane receives Matthew Henry
								// commentary HTML from getMHcData in place of an XSL template.
								xslContents = figureXSLTemplateSettings(false);
								intent = new Intent(MainActivity.this, SplitPanePageViewActivity.class);
								intent.putExtra("book",bookTitle);
								intent.putExtra("chapter",bookChapter);
								if ( useYLT )
								{
									String YLTXslContent = figureXSLTemplateSettings(false);
									intent.putExtra("xslText",YLTXslContent);
								} else {
									intent.putExtra("xslText",xslContents);
								}
								intent.putExtra("bot_book",bookTitle);
								intent.putExtra("bot_chapter",bookChapter);
								intent.putExtra("textSize",String.valueOf(text_size));
								intent.putExtra("max_search_results",Integer.toString(max_search_results));
								String MHcXslContent = getMHcData(bookTitle,bookChapter);
								intent.putExtra("bot_xslText",MHcXslContent);
								intent.putExtra("bot_useASV","false");
								intent.putExtra("bot_useNIV","false");
								intent.putExtra("bot_useYLT","false");
								intent.putExtra("bookTestament", bookTestament);
								intent.putExtra("bot_bookTestament", bookTestament);
								intent.putExtra("syncMHcPanes",Boolean.toString(syncMHcPanes));
							} else{
								// Otherwise panes fill in turn. With isTop true, this read becomes
								// the top pane and its template is kept in top_xslContents. With
								// isTop false, the top pane is rebuilt from the top_* values
								// returned by the previous pane session, and this read becomes the
								// bottom pane.
								if ( isTop == true )
								{
									xslContents = figureXSLTemplateSettings(false);
									intent = new Intent(MainActivity.this, SplitPanePageViewActivity.class);
									intent.putExtra("book",bookTitle);
									intent.putExtra("chapter",bookChapter);
									intent.putExtra("bookTestament", bookTestament);
									if ( useYLT )
									{
										String YLTXslContent = figureXSLTemplateSettings(false);
										intent.putExtra("xslText",YLTXslContent);
										top_xslContents = YLTXslContent;
									} else {
										intent.putExtra("xslText",xslContents);
										top_xslContents = xslContents;
									} 
								} else {
									intent = new Intent(MainActivity.this, SplitPanePageViewActivity.class);
									intent.putExtra("book",top_book);
									intent.putExtra("chapter",top_bookChapter);
									intent.putExtra("xslText",top_xslContents);
									intent.putExtra("xslData",top_xslData);
									intent.putExtra("bookTestament", top_bookTestament);
									intent.putExtra("bot_bookTestament", bookTestament);
									intent.putExtra("useASV",top_useASV);
									intent.putExtra("useNIV",top_useNIV);
									intent.putExtra("useYLT",top_useYLT);
									intent.putExtra("bot_book",bookTitle);
									intent.putExtra("bot_chapter",bookChapter);
									intent.putExtra("bot_xslText",xslContents);
									intent.putExtra("bot_useASV",Boolean.toString(useASV));
									intent.putExtra("bot_useNIV",Boolean.toString(useNIV));
									intent.putExtra("bot_useYLT",Boolean.toString(useYLT));
								}
							}
							// Only a top-pane read gets xslData and translation flags here. The
							// bottom-pane branch above already sent them from the stored top_*
							// values.
							if ( useYLT )
							{
								if ( isTop )
								{
									intent.putExtra("xslData",xmlbible_chapter_stylesheet);
									intent.putExtra("useASV","false");
									intent.putExtra("useNIV","false");
									intent.putExtra("useYLT","true");
									intent.putExtra("bookTestament", bookTestament);
								}
							} else {
								if ( isTop )
								{
									intent.putExtra("xslData",chapter_stylesheet);
									intent.putExtra("useASV","false");
									intent.putExtra("useNIV","false");
									intent.putExtra("useYLT","false");
									intent.putExtra("bookTestament", bookTestament);
								}
							}
							intent.putExtra("style",style);
							intent.putExtra("niteMode",niteMode);
							intent.putExtra("myFont",myFont);
							intent.putExtra("textSize",Integer.toString(text_size));
							intent.putExtra("max_search_results",Integer.toString(max_search_results));
							intent.putExtra("usePanes",Boolean.toString(usePanes));
							intent.putExtra("syncPanes",Boolean.toString(syncPanes));
							startActivityForResult(intent, READER_CHECK_SYNC_PANES_CODE);
						} else {
							// no split panes..
							Intent intent = new Intent(MainActivity.this, SwipePageViewActivity.class);
							// Without panes, the single-page reader gets the chapter template plus
							// the raw chapter stylesheet in xslData. Its result returns under
							// READER_CHECK_CODE and carries updated prefs JSON.
							intent.putExtra("usePanes",Boolean.toString(usePanes));
							intent.putExtra("syncPanes",Boolean.toString(syncPanes));
							intent.putExtra("book",bookTitle);
							intent.putExtra("chapter",bookChapter);
							intent.putExtra("xslText",xslContents);
							if ( useYLT )
							{
								intent.putExtra("xslData",xmlbible_chapter_stylesheet);	
								intent.putExtra("useASV","false");
								intent.putExtra("useNIV","false");
								intent.putExtra("useYLT","true");
							} else {
								intent.putExtra("xslData",chapter_stylesheet);	
								intent.putExtra("useASV","false");
								intent.putExtra("useNIV","false");
								intent.putExtra("useYLT","false");
							}
							intent.putExtra("style",style);
							intent.putExtra("niteMode",niteMode);
							intent.putExtra("myFont",myFont);
							intent.putExtra("textSize",Integer.toString(text_size));
							intent.putExtra("max_search_results",Integer.toString(max_search_results));
							intent.putExtra("bookTestament", bookTestament);
							startActivityForResult(intent, READER_CHECK_CODE);
						}
					} catch (Exception ee) {
						Log.e(TAG, "after read: Got Error: " + ee.getMessage());
					}
				} else {
					Log.e(TAG, "can't read " + bookTitle + " " + bookChapter + " doesn't exist." );
					// maxNumChapters here is the count that chechValidNumChapters just stored for
					// this book.
					Toast toast = Toast.makeText(getApplicationContext(), "Can not read " + bookTitle + " " + bookChapter + ".\n" + bookTitle + " only has " + maxNumChapters + " chapters.", Toast.LENGTH_LONG);
					toast.show();
					editText_chapter.setText("1");
				}
			}
		});
		button_share = (Button) findViewById(R.id.button_share);
		button_share.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				shareVerse();
			}
		});
		// Sharing starts disabled. The template builders enable it for verse and search templates
		// and disable it for chapter and book ones.
		button_share.setEnabled(false);
		// The bookmarks file screen gets the selected book (its position as bookTitle), the typed
		// chapter and verse, and the last search; its Export comes back under BOOKMARKS_CHECK_CODE.
		button_open_bookmarks = (Button) findViewById(R.id.button_open_bookmarks);
		button_open_bookmarks.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				bookTitle = mSpinner.getSelectedItem().toString();
				bookTestament = getBookTestament(bookTitle);
				Intent intent = new Intent(MainActivity.this, BookmarksActivity.class);
				intent.putExtra("bookTitle", getBookPositionInTestament(bookTitle, bookTestament));
				intent.putExtra("bookTextName", bookTitle);
				intent.putExtra("bookChapter", editText_chapter.getText().toString());
				intent.putExtra("bookVerse", editText_verse.getText().toString());
				intent.putExtra("bookTestament", bookTestament);
				intent.putExtra("searchParam1", searchpar);
				intent.putExtra("searchParam2", searchpar2);
				intent.putExtra("searchOperator", searchOperator);
				intent.putExtra("baseDir", baseDir);
				startActivityForResult(intent, BOOKMARKS_CHECK_CODE);
			}
		});
		// Permissions are requested at runtime from SDK 23 on, and only when both are denied.
		// Bookmark setup then waits for onRequestPermissionsResult.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
			/**
			 * check permissions
			 */
			if ( ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// read/write permission not granted
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, ASK_PERMISSION_REQUEST_CODE);
			} else {
				setGsonResources();
			}
		} else {
				setGsonResources();
	    }
		// Built after the prefs restore, so the CSS uses the restored font, size and night mode.
		css_content = getDynamicCSS(myFont,Integer.toString(text_size),niteMode);
	}
	/**
	 * Thin static entry to SAXParseStringInputStream, which keeps only the given book and chapter.
	 */
	public static String getXMLBookChapterFromSAX(String xmlData, String book, String chapter)
	{
		return SAXParseStringInputStream(xmlData, book, chapter);
	}
	/**
	 * Thin static entry to SAXSearchStringInputStream. Book and chapter are passed along, but the
	 * search handler matches verses across the whole text.
	 */
	public static String getXMLSearchResultsFromSAX(String xmlData, String book, String chapter, String p1, String p2, String op)
	{
		return SAXSearchStringInputStream(xmlData, book, chapter, p1, p2, op);
	}
	/**
	 * Benchmark search with the fixed terms "voice" and "old", logicalSearch on and
	 * useCannnedSearch set, so onPostExecute only checks the transform time against 20000.
	 * figureXSLTemplateSettings reads the on-screen fields again, so the template and the terms it
	 * leaves behind follow those fields.
	 */
	public void timeCannedSearch()
	{
		String xslContents = "";
		bibleForm = "KJV";
		searchpar = "voice";
		searchpar2 = "old";
		doSearch = searchpar;
		logicalSearch = true;
		useCannnedSearch = true;
		queryOperation = new LongOperation();
		xslContents = figureXSLTemplateSettings(true);
		queryOperation.execute(new String[]{xslContents});
	}
	/**
	 * Only grantResults[0], the read permission, decides. An empty array from a cancelled request
	 * counts as a refusal. Any other request code leaves allGood true, so bookmarks are still set
	 * up.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		boolean allGood = true;
		switch (requestCode) {
			case ASK_PERMISSION_REQUEST_CODE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					allGood = true;
				} else {
					allGood = false;
					Toast toast = Toast.makeText(this, "You need to grant the read/write external file permission to use bookmarks.", Toast.LENGTH_LONG);
					toast.show();
				}
				break;
			}
		} // end switch
		if (allGood == true){
			setGsonResources();
		}
	}
	/**
	 * Saves the last rendered results under baseDir with a yyyy_MM_dd_HH_mm prefix. The name comes
	 * from the search when the first search field is filled, else the verse, else the chapter;
	 * terms "love", "and", "faith" give KJV_Search_Results_love_and_faith. With no rendered
	 * content, nothing is written.
	 */
	public void exportResultsData()
	{
		String doingSearch = "";
		if (myContent.equals("") == false)
		{
			Toast toast = Toast.makeText(getApplicationContext(), "saving html query results in file..", Toast.LENGTH_LONG);
			toast.show(); 
			if (editText_search.getText().toString().equals("") == false )
			{
				if (editText_search2.getText().toString().equals("") == false )
				{
					doingSearch = editText_search.getText().toString() + "_" + searchOperator + "_" + editText_search2.getText().toString();
				} else {
					doingSearch = editText_search.getText().toString();
				}
			}
			if (doingSearch.equals("") == false )
			{
				writeJobs(myContent,bibleForm + "_Search_Results_" + doingSearch,"html",false);
			} else if (bookVerse.equals("") == false ) {
				writeJobs(myContent,bibleForm + "_Verse_" + bookTitle + "_" + bookChapter + "_" + bookVerse,"html",false);
			} else {
				writeJobs(myContent,bibleForm + "_Chapter_" + bookTitle + "_" + bookChapter,"html",false);
			}
		}
	}
	/**
	 * Writes every verse of a topic, one per line, to baseDir/<topic>_bookmarks.txt through the
	 * static writeJobs, overwriting any earlier export.
	 */
	public static void exportTopic(String topicName)
	{
		List<KJVerse> matching_verses = null;
		matching_verses = gsonBookmarks.getVersesForTopic(topicName);
		String _myContent = "";
		for (int i=0; i < matching_verses.size(); i++)
        {
			KJVerse v1 = matching_verses.get(i);
			String clean_verse = v1.getVerseText();
			// Each verse text is taken to begin with the topic name plus three more characters.
			// For topic "Sin" the first six characters are dropped, and a shorter text throws
			// StringIndexOutOfBoundsException.
			clean_verse = clean_verse.substring(topicName.length() + 3);
			_myContent += clean_verse + "\n";
		}
		writeJobs(_myContent, topicName + "_bookmarks", "txt");
	}
	/**
	 * Case-insensitive linear scan that stops at the first equal item.
	 */
	public static boolean checkIfInAdapter(ArrayAdapter<CharSequence> adapter, String topic)
	{
		boolean haveIt = false;
		for (int i = 0;i < adapter.getCount();i++) 
		{
			String str = adapter.getItem(i).toString().toLowerCase();
			if ( str.equals(topic.toLowerCase()) )
			{
				haveIt = true;
				break;
			}
		}
		return haveIt;
	}
	/**
	 * Same case-insensitive scan over a plain list of strings.
	 */
	public boolean checkIfInStringArrayList(ArrayList<String> adapter, String topic)
	{
		boolean haveIt = false;
		for (int i = 0;i < adapter.size();i++) 
		{
			String str = adapter.get(i).toString().toLowerCase();
			if ( str.equals(topic.toLowerCase()) )
			{
				haveIt = true;
				break;
			}
		}
		return haveIt;
	}
	/**
	 * Replaces the adapter on each call. Threshold 1 shows suggestions after the first typed
	 * character. Uses MyContext, so onCreate must have run.
	 */
	public static void refreshAutoCompleteList(AutoCompleteTextView auto, ArrayList<String> li)
	{
		ArrayAdapter<String> adp = new ArrayAdapter<String>(getAppContext(), android.R.layout.simple_dropdown_item_1line, li);
		adp.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		auto.setThreshold(1);
		auto.setAdapter(adp);
	}
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    /**
     * path is appended to the external storage root, as in "/KJVBible". Only files ending in ext
     * are listed and directory selection is off; a chosen file goes to setFile.
     */
    public void openFile(String path, String ext){
        //path example:   "/KJVBible"
        File mPath = new File(Environment.getExternalStorageDirectory() + path);
        if ( this != null )
        {
        	fileDialog = new FileDialog(this, mPath);
            fileDialog.setFileEndsWith(ext);
            fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
                public void fileSelected(File file) {
                	setFile(file);
                }
            });
            if ( mPath.isDirectory() ){
            	fileDialog.addDirectoryListener(new FileDialog.DirectorySelectedListener() {
	                public void directorySelected(File directory) {
	                }
	            });
            }
            fileDialog.setSelectDirectoryOption(false);
            fileDialog.showDialog();
        }
    }
	/**
	 * Reads the file line by line and joins the lines without separators, which keeps JSON intact.
	 * It then replaces the bookmark data through gsonBookmarkHelper, which setGsonResources
	 * creates before calling this. Read errors are only printed.
	 */
	public void readInputFile(String path)
	{
		String fileContents = null;
		try {
			File f = new File(path);
		    FileInputStream fileIS = new FileInputStream(f);
		    BufferedReader buf = new BufferedReader(new InputStreamReader(fileIS));
			String  readString = "";
			StringBuilder total = new StringBuilder();
		   while ((readString = buf.readLine()) != null) 
		   {
		       total.append(readString);
		   }
		   buf.close();
		   fileContents = total.toString();
		   kjvBookmarksGSONin = fileContents;
		   gsonBookmarkHelper.importBookmarkGsonString(kjvBookmarksGSONin, "topicList", "verseList");
		   Toast toast = Toast.makeText(getApplicationContext(), "Read Bookmarks data file from path:\n[" + path + "]\nSize: " + f.length() + " bytes.\nContents:\n\tNumber of Topics: " + gsonBookmarks.getTopics().size() + "\n\tNumber of Verses: " + gsonBookmarks.getVerses().size() , Toast.LENGTH_LONG);
		   toast.show();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    /**
     * Routes a picked file by extension. Anything whose extension contains "htm" is shown in the
     * WebView; everything else is imported as bookmarks JSON. Lines are joined without newlines
     * either way.
     */
    public void setFile(File f)
    {
    	InputStream is = null;
		BufferedReader r;
		String fileContents = null;
		StringBuilder total = null;
		try {
			is = new FileInputStream(f);
			if (is != null) 
			{
                r = new BufferedReader(new InputStreamReader(is));
    			total = new StringBuilder();
                String line;
                while ((line = r.readLine()) != null) {
                    total.append(line);
                }
            }
    		fileContents = total.toString();
    		// The extension runs from the first dot of the last path segment, so
    		// "/x/notes.old.html" gives ".old.html". A name with no dot makes substring(-1) throw,
    		// and the catch reports a read error.
    		String ext = f.getAbsoluteFile().getAbsolutePath().substring(f.getAbsoluteFile().getAbsolutePath().lastIndexOf("/"));
    		ext = ext.substring(ext.indexOf("."));
    		if ( ext.contains("htm") )
    		{
    			loadHTMLintoWebView(fileContents);
    		} else {
    			kjvBookmarksGSONin = fileContents;
    			gsonBookmarkHelper.importBookmarkGsonString(kjvBookmarksGSONin, "topicList", "verseList");
    		}
    		Toast toast = Toast.makeText(getApplicationContext(), "Read Bookmark file:\n[" + f.getName() + "].\n" + f.length() + " bytes.", Toast.LENGTH_LONG);
    		toast.show();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "setFile: Got Error: " + e.getMessage());
			Toast toast = Toast.makeText(getApplicationContext(), "got error reading file [" + f.getName() + "]. " + e.getMessage(), Toast.LENGTH_LONG);
			toast.show();
		} finally {
			try { if (is != null) is.close(); } catch (IOException e) { }
		}
    }
    public static String getKJVBookPositionsXML()
    {
    	return kjv_bookPositionlist;
    }
    /**
     * YLT/NIV version of the template choice. A search sets placeholder chapter and verse "1" and
     * a default book so every template parameter is filled, and marks doSearch "true". A read
     * picks verse, chapter or book by which fields are filled, and clears the search fields so
     * genTemplate receives empty terms.
     */
    public void figureXmlBibleXslTemplateSettings(boolean searchIt)
    {
    	if (doSearch.equals("") == false && searchIt == true)
    	{
    		// do query
    		if ( ignoreCase.equals("") )
    		{
   				// An empty ignoreCase means a lowercased term and the case-insensitive template.
   				// The SAX search lowercases verse text and terms either way.
   				xslName = "xmlBible_simple_search.xsl";	
   				xslData = xmlbible_search_stylesheet;
   				searchpar = editText_search.getText().toString().toLowerCase(); 
    		} else {
   				xslName = "xmlBible_simple_search.xsl";	
   				xslData = xmlbible_search_cs_stylesheet;
   				searchpar = editText_search.getText().toString();
   			}
    		if ( logicalSearch  == true )
    		{
   				// Any operator other than exactly "and" gets the "or" stylesheet.
   				if ( searchOperator.equals("and") == true )
   				{
   					xslName = "xmlbible_multi_logical_search.xsl";
   	   				if ( useNIV || useYLT )
   	   				{
   	   					xslData = xmlbible_search_multi_stylesheet;
   	   				}
   				} else {
   					xslName = "xmlbible_multi_logical_or_search.xsl";
   	   				if ( useNIV || useYLT )
   	   				{
   	   					xslData = xmlbible_search_multi_or_stylesheet;
   	   				}
   				}
   				searchpar = editText_search.getText().toString().toLowerCase();
   				searchpar2 = editText_search2.getText().toString().toLowerCase();
    		}
    		methodName = "getSearchResults";
   			if ( bookTitle.equals("") )
   	        {
   				bookTitle = "Genesis"; // need a book to search in.. 
   	        }
    		bookChapter="1"; // need a chapter to search in.. 
    		bookVerse="1";   // need a verse to search in.. 
    		doSearch = "true";
    		button_share.setEnabled(true);
    	} else {
    		if (bookChapter.equalsIgnoreCase("") == false && bookVerse.equalsIgnoreCase("") == false)
    		{
    			methodName = "getVerse";
   				xslName = "xmlBible_simple_verse.xsl";
   				xslData = xmlbible_verse_stylesheet;
    			button_share.setEnabled(true);
    		} else if (bookChapter.equalsIgnoreCase("") == false ) {
    			methodName = "getChapter";
   				xslName = "xmlBible_simple_chapter.xsl";
   				xslData = xmlbible_chapter_stylesheet;
    			button_share.setEnabled(false);
    		} else {
    			methodName = "getBook";
   				xslName = "xmlBible_simple_book.xsl";
   				xslData = xmlbible_book_stylesheet;
    			button_share.setEnabled(false);
			}
   			if (bookTitle.equals("") )
			{
				//set Genesis as the default book..
				bookTitle = "Genesis";
			}
    		searchpar = "";
    		searchpar2 = "";
    		searchOperator = "";
    	}
    }
    /**
     * ASV version of the same choice, using the asv_* stylesheet fields and the ASV template
     * names.
     */
    public void figureAsvXslTemplateSettings(boolean searchIt)
    {
    	if (doSearch.equals("") == false && searchIt == true)
    	{
    		// do query
    		if ( ignoreCase.equals("") )
    		{
   				xslName = "ASV_Bible_Search_HTML.xsl";
   				xslData = asv_search_stylesheet;
   				searchpar = editText_search.getText().toString().toLowerCase(); 
    		} else {
   				xslName = "ASV_Bible_CaseSensitive_Search_HTML.xsl";
   				xslData = asv_search_cs_stylesheet;
   				searchpar = editText_search.getText().toString();
   			}
    		if ( logicalSearch  == true )
    		{
   				if ( searchOperator.equals("and") == true )
   				{
   					xslName = "ASV_Bible_multi_logical_search.xsl";
   					xslData = asv_search_multi_stylesheet;
   				} else {
   					xslName = "ASV_Bible_multi_logical_or_search.xsl";
   					xslData = asv_search_multi_or_stylesheet;
   				}
   				searchpar = editText_search.getText().toString().toLowerCase();
   				searchpar2 = editText_search2.getText().toString().toLowerCase();
    		}
    		methodName = "getSearchResults";
   			if ( bookTitle.equals("") )
   	        {
   				bookTitle = "Genesis"; // need a book to search in.. 
   	        }
    		bookChapter="1"; // need a chapter to search in.. 
    		bookVerse="1";   // need a verse to search in.. 
    		doSearch = "true";
    		button_share.setEnabled(true);
    	} else {
    		// ASV simple
    		if (bookChapter.equalsIgnoreCase("") == false && bookVerse.equalsIgnoreCase("") == false)
    		{
    			methodName = "getVerse";
   				xslName = "ASV_Bible_Verse_HTML.xsl";
   				xslData = asv_verse_stylesheet;
    			button_share.setEnabled(true);
    		} else if (bookChapter.equalsIgnoreCase("") == false ) {
    			methodName = "getChapter";
   				xslName = "ASV_Bible_Chapter_HTML.xsl";
   				xslData = asv_chapter_stylesheet;
    			button_share.setEnabled(false);
    		} else {
    			methodName = "getBook";
   				xslName = "ASV_Bible_Book_HTML.xsl";
   				xslData = asv_book_stylesheet;
    			button_share.setEnabled(false);
			}
   			if ( bookTitle.equals("") )
			{
				//set Genesis as the default book..
				bookTitle = "Genesis";
			}
    		searchpar = "";
    		searchpar2 = "";
    		searchOperator = "";
    	}
    }
    /**
     * Accepts null and dialogs that are no longer showing.
     */
    public void dismissPopup(AlertDialog ad)
    {
    	if ( ad != null )
		{
			if ( ad.isShowing() ) {
				ad.dismiss();
			}
		}
    }
    /**
     * Edits et in a dialog: Ok copies the text back and Cancel clears et. pos picks which dialog
     * field holds the dialog (1 for alertDialog, anything else for alertDialog2), so the buttons
     * dismiss the right one.
     */
    public void showEditPopup(final EditText et, String title, final int pos)
    {
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
    	alert.setTitle(title + " " + pos);
    	final EditText input = new EditText(this);
    	alert.setView(input);
    	input.setText(et.getText().toString());
    	alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int whichButton) 
    		{
    			et.setText(input.getText().toString());
    			if ( pos == 1 )
    			{
    				dismissPopup(alertDialog);
    			} else {
    				dismissPopup(alertDialog2);
    			}
    		}
    	});
    	alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
    	{
    		public void onClick(DialogInterface dialog, int whichButton) 
    		{
    			et.setText("");
    			if ( pos == 1 )
    			{
    				dismissPopup(alertDialog);
    			} else {
    				dismissPopup(alertDialog2);
    			}
    		}
    	});
    	if ( pos == 1){
    		alertDialog = alert.show();
    	} else {
    		alertDialog2 = alert.show();
    	}
    }
	/**
	 * Cuts one chapter, or a whole book when getBook is "true", out of XMLBIBLE text using DOM and
	 * XPath. It rebuilds the result as a smaller XMLBIBLE document, numbering chapters and verses
	 * from 1. An empty chap, a chapter over the book's count, or any exception gives "".
	 */
	public String getXMLFromParseAsDOM(String xml, String book, String chap, String getBook)
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		boolean isGood = false;
		boolean useBookContent = Boolean.parseBoolean(getBook);
		int bookpos;
		String content = "";
		try 
		{
			// The string is encoded with myDOCEncoding (ISO-8859-1) before parsing.
			InputStream stream = new ByteArrayInputStream(xml.getBytes(myDOCEncoding));
			builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		    Document doc = builder.parse(stream);
	        // Create XPathFactory object
	        XPathFactory xpathFactory = XPathFactory.newInstance();
	        // Create XPath object
	        XPath xpath = xpathFactory.newXPath();
	        // bookpos from Booklist1.xml is used as a position index, BIBLEBOOK[bookpos], so it
	        // must equal the book's order inside the given xml. For bookpos 4 and chap "3", the
	        // verse query is /XMLBIBLE/BIBLEBOOK[4]/CHAPTER[3]/VERS.
	        bookpos = Integer.parseInt(xpathEvaluate.getXPathDataFromStrings(kjv_bookPositionlist, "/bible/book[name='" + book + "']/bookpos"));
	        if ( chap.equals("") == false )
	        {
	           isGood = chechValidNumChapters(book,chap);
	        }
	    	String chapter = "<XMLBIBLE>\n<BIBLEBOOK bnumber=\"" + bookpos + "\" bname=\"" + book + "\">\n<CHAPTER cnumber=\"" + chap + "\">\n";
	        if ( isGood == true )
	        {
	        	XPathExpression expr;
	        	if ( useBookContent )
	        	{
	        	  chapter = "<XMLBIBLE>\n<BIBLEBOOK bnumber=\"" + bookpos + "\" bname=\"" + book + "\">";
		          expr = xpath.compile("/XMLBIBLE/BIBLEBOOK[" + bookpos  + "]/CHAPTER");
	        	} else {
		          expr = xpath.compile("/XMLBIBLE/BIBLEBOOK[" + bookpos  + "]/CHAPTER[" + chap +  "]/VERS");
		    	}
	          
	           NodeList nodeList = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
	    	   if ( useBookContent )
	           {
		           for (int i = 0; i < nodeList.getLength(); i++) 
		           {
		        	   NodeList nodeList2 = nodeList.item(i).getChildNodes();
		        	   content += "<CHAPTER cnumber=\"" + (i+1) + "\">\n";
		        	   for (int j = 0; j < nodeList2.getLength(); j++) 
		        	   {
				                content += "<VERS vnumber=\"" + (j+1) + "\">" + nodeList2.item(j).getTextContent() + "</VERS>" + "\n";
				           }
				           content += "</CHAPTER>\n";
				    }
				    content = chapter + content + "</BIBLEBOOK>\n</XMLBIBLE>";
	    	   } else {
		           for (int i = 0; i < nodeList.getLength(); i++) 
		           {
			            content += "<VERS vnumber=\"" + (i+1) + "\">" + nodeList.item(i).getTextContent() + "</VERS>" + "\n";
			       }
			       content = chapter + content + "</CHAPTER>\n</BIBLEBOOK>\n</XMLBIBLE>";
	    	   }
	        }
		} catch (Exception e) {
		  Log.e(TAG, e.getMessage());
		  e.printStackTrace();
		}
		return content;
	}
    /**
     * Static template builder for ChapterParseTask. It takes book, chapter and terms as arguments
     * instead of reading the views, and touches no buttons. Verse is always cleared, so a read
     * gets the chapter template, or the book template when chap is empty.
     */
    public static String figureXSLTemplateSettingsFromParams(String book, String chap, String sea1, String sea2, boolean searchIt)
    {
    	bookChapter = chap;
    	bookVerse = "";
    	bookTitle = book;
		// logicalSearch depends only on both terms being non-empty. The operator comes from the
		// static searchOperator, which ChapterParseTask may have set.
		if ( sea1.equals("") == false && sea2.equals("") == false )
		{
			// got a second search term
			logicalSearch = true;
		} else {
			logicalSearch = false;
		}
    	if (sea1.equals("") == false && searchIt == true)
    	{
    		// do query
    		if ( ignoreCase.equals("") )
    		{
   				xslName = "KJV_Bible_Search_HTML.xsl";
   				xslData = search_stylesheet;
   				searchpar = sea1;
    		} else {
   				xslName = "KJV_Bible_CaseSensitive_Search_HTML.xsl";
   				xslData = search_cs_stylesheet;
   				searchpar = sea1;
   			}
    		if ( logicalSearch  == true )
    		{
   				if ( searchOperator.equals("and") == true )
   				{
   					xslName = "KJV_Bible_multi_logical_search.xsl";
   					xslData = search_multi_stylesheet;
   				} else {
   					xslName = "KJV_Bible_multi_logical_or_search.xsl";
   					xslData = search_multi_or_stylesheet;
   				}
   				searchpar = sea1.toLowerCase();
   				searchpar2 = sea2.toLowerCase();
    		}
    		methodName = "getSearchResults";
   			if ( bookTitle.equals("") )
   	        {
   				bookTitle = "Genesis"; // need a book to search in.. 
   	        }
    		// Unlike the view-based builders, a search here keeps the given chapter and only
    		// forces verse "1".
    		bookVerse="1";   // need a verse to search in.. 
    		doSearch = "true";
    	} else {
    		if (bookChapter.equalsIgnoreCase("") == false && bookVerse.equalsIgnoreCase("") == false)
    		{
    			methodName = "getVerse";
   				xslName = "KJV_Bible_Verse_HTML.xsl";
   				xslData = verse_stylesheet;
   			} else if (bookChapter.equalsIgnoreCase("") == false ) {
    			methodName = "getChapter";
   				xslName = "KJV_Bible_Chapter_HTML.xsl";
   				xslData = chapter_stylesheet;
			} else {
    			methodName = "getBook";
   				xslName = "KJV_Bible_Book_HTML.xsl";
   				xslData = book_stylesheet;
			}
   			if (bookTitle.equals("") )
			{
				//set Genesis as the default book..
				bookTitle = "Genesis";
			}
    		searchpar = "";
    		searchpar2 = "";
    		searchOperator = "";
    	}
		bookTestament = getBookTestament(bookTitle);
		css_content = getDynamicCSS(myFont,Integer.toString(text_size),niteMode);
		String bookTextName = bookTitle;
		return genTemplate(searchpar,searchpar2,searchOperator,bookChapter,bookVerse,bookTitle,style,bookTestament,bookTextName,xslData, css_content);
    }
    /**
     * Main template builder. It refreshes bookChapter, bookVerse and doSearch from the fields,
     * then lets the ASV variant, the YLT/NIV variant or the inline KJV code set xslName, xslData,
     * methodName and the search fields, and finally fills xslData with genTemplate. ASV is checked
     * first, so it wins when several flags are set.
     */
    public String figureXSLTemplateSettings(boolean searchIt)
    {
    	bookChapter = editText_chapter.getText().toString();
    	bookVerse = editText_verse.getText().toString();
    	doSearch = editText_search.getText().toString(); 
    	String xsl_template;
    	if ( useASV )
    	{
    		figureAsvXslTemplateSettings(searchIt);
    	} else if ( useNIV || useYLT ) {
    		figureXmlBibleXslTemplateSettings(searchIt);
    	} else {
	    	if (doSearch.equals("") == false && searchIt == true)
	    	{
	    		// do query
	    		if ( ignoreCase.equals("") )
	    		{
	   				xslName = "KJV_Bible_Search_HTML.xsl";
	   				xslData = search_stylesheet;
	   				searchpar = editText_search.getText().toString().toLowerCase(); 
	    		} else {
	   				xslName = "KJV_Bible_CaseSensitive_Search_HTML.xsl";
	   				xslData = search_cs_stylesheet;
	   				searchpar = editText_search.getText().toString();
	   			}
	    		if ( logicalSearch  == true )
	    		{
	   				if ( searchOperator.equals("and") == true )
	   				{
	   					xslName = "KJV_Bible_multi_logical_search.xsl";
	   					xslData = search_multi_stylesheet;
	   				} else {
	   					xslName = "KJV_Bible_multi_logical_or_search.xsl";
	   					xslData = search_multi_or_stylesheet;
	   				}
	   				searchpar = editText_search.getText().toString().toLowerCase();
	   				searchpar2 = editText_search2.getText().toString().toLowerCase();
	    		}
	    		methodName = "getSearchResults";
	   			if ( bookTitle.equals("") )
	   	        {
	   				bookTitle = "Genesis"; // need a book to search in.. 
	   	        }
	    		bookChapter="1"; // need a chapter to search in.. 
	    		bookVerse="1";   // need a verse to search in.. 
	    		doSearch = "true";
	    		button_share.setEnabled(true);
	    	} else {
	    		if (bookChapter.equalsIgnoreCase("") == false && bookVerse.equalsIgnoreCase("") == false)
	    		{
	    			methodName = "getVerse";
	   				xslName = "KJV_Bible_Verse_HTML.xsl";
	   				xslData = verse_stylesheet;
	    			button_share.setEnabled(true);
	    		} else if (bookChapter.equalsIgnoreCase("") == false ) {
	    			methodName = "getChapter";
	   				xslName = "KJV_Bible_Chapter_HTML.xsl";
	   				xslData = chapter_stylesheet;
	    			button_share.setEnabled(false);
				} else {
	    			methodName = "getBook";
	   				xslName = "KJV_Bible_Book_HTML.xsl";
	   				xslData = book_stylesheet;
	    			button_share.setEnabled(false);
				}
	   			if (bookTitle.equals("") )
				{
					//set Genesis as the default book..
					bookTitle = "Genesis";
				}
	    		searchpar = "";
	    		searchpar2 = "";
	    		searchOperator = "";
	    	}
    	}
		// Testament and CSS are recomputed for whatever book the branch settled on, including the
		// Genesis default.
		bookTestament = getBookTestament(bookTitle);
		css_content = getDynamicCSS(myFont,Integer.toString(text_size),niteMode);
		String bookTextName = bookTitle;
		// ASV templates get the book's position number as bookTitle, while bookTextName keeps the
		// name.
		if ( useASV )
		{
			String asvBookTitleNumber = getBookPositionInTestament(bookTitle,bookTestament);
			xsl_template = genTemplate(searchpar,searchpar2,searchOperator,bookChapter,bookVerse,asvBookTitleNumber,style,bookTestament,bookTextName,xslData, css_content);
		} else {
			xsl_template = genTemplate(searchpar,searchpar2,searchOperator,bookChapter,bookVerse,bookTitle,style,bookTestament,bookTextName,xslData, css_content);
		}
		return xsl_template;
    }
    /**
     * Fills the CSS template for the current style. fname must contain a dot: "Arialn.ttf" gives
     * family "Arialn". Only niteMode exactly "true" gives #33FF66 text on black; anything else
     * gives black on white.
     */
    public static String getDynamicCSS(String fname, String fsize, String nitemd)
    {
    	int nameIdx = fname.indexOf(".");
    	String ffam = fname.substring(0,nameIdx);
    	String fcolor;
    	String bgcolor;
    	if ( nitemd.equals("true"))
    	{
    		fcolor = "#33FF66";
    		bgcolor = "black";
    	} else {
    		fcolor = "black";
    		bgcolor = "white";
    	}
    	String[] vals = {"","","","",""};
    	vals[0] = ffam; vals[1] = fname;
    	vals[2] = fsize; vals[3] = fcolor; vals[4] = bgcolor;
		String[] patterns = {"#FONTFAMILY#", "#FONTNAME#", "#FONTSIZE#", "#FONTCOLOR#", "#BACKGROUNDCOLOR#"};
    	String css_contents_template = "";
    	// The style is matched by substring in the order logos, elegant, regular. Any other name,
    	// such as standard.css, gets the standard CSS.
    	if ( style.indexOf("logos") != -1 )
    	{
			css_contents_template = logosStyle;
    	} else if ( style.indexOf("elegant") != -1 ){
			css_contents_template = eletantStyle;
    	} else if ( style.indexOf("regular") != -1 ){
			css_contents_template = regularStyle;
    	} else {
    		css_contents_template = standardStyle;
    	}
		// patterns and vals are paired by index.
		css_contents_template = xsltgen.getPatternsMatch(patterns,vals,css_contents_template);
		return css_contents_template;
    }
    /**
     * Fills the raw XSL text's placeholders from index-paired arrays. ##kjv_url## always gets "",
     * and #MYSTYLESHEET# takes the whole CSS text, so the CSS is embedded in the resulting
     * template.
     */
    public static String genTemplate(String sp, String sp2, String sOp, String bc, String bv, String bt, String st, String tes, String booktextname, String raw_xsl_data, String entire_css)
    {
    	String[] vals = {"","","","","","","","","","",""};
    	vals[0] = sp; vals[1] = ""; vals[2] = bc;
    	vals[3] = bv; vals[4] = bt; vals[5] = st;
    	vals[6] = sp2; vals[7] = sOp; vals[8] = tes;
    	vals[9] = booktextname;
    	vals[10] = entire_css;
		String[] patterns = {"##searchpar##", "##kjv_url##", "##bookChapter##", "##bookVerse##", "##bookTitle##", "##kjv_style##", "##searchpar2##","##searchOperator##", "##bookTestament##", "##bookTextName##","#MYSTYLESHEET#"};
		return xsltgen.getPatternsMatch(patterns,vals,raw_xsl_data);	
    }
    /**
     * Looks up the book's chapter count in Booklist1.xml, stores it in maxNumChapters for the
     * error toast, and checks only the upper bound. A chapter that is not a whole number makes
     * Integer.parseInt throw NumberFormatException to the caller.
     */
    public boolean chechValidNumChapters(String booktitle, String bookchapter)
    {
    	boolean ok = false;
    	String num = xpathEvaluate.getXPathDataFromStrings(kjv_bookPositionlist,"/bible/book[name='" + booktitle + "']/numChapters");
    	int maxNum = Integer.parseInt(num);
    	maxNumChapters = maxNum;
    	int thisNum = Integer.parseInt(bookchapter);
    	if ( thisNum <= maxNum )
    	{
    		// book is within valid range
    		ok = true;
    	}
    	return ok;
    }
    /**
     * Returns the book's bookpos from Booklist1.xml, looked up by the exact book name.
     */
    public String getBookPositionInTestament(String booktitle, String testament)
    {
    	// 1 = ot, 2 = nt 
    	return xpathEvaluate.getXPathDataFromStrings(kjv_bookPositionlist,"/bible/book[name='" + booktitle + "']/bookpos");
    }
    /**
     * Static so the static builders and tasks can call it; the name must match a Booklist1.xml
     * entry exactly.
     */
    public static String getBookTestament(String booktitle)
    {
    	// 1 = ot, 2 = nt 
    	return xpathEvaluate.getXPathDataFromStrings(kjv_bookPositionlist,"/bible/book[name='" + booktitle + "']/testament");
    }
	/**
	 * Builds, without evaluating, an XPath for the chapter after or before a book's position. For
	 * testament 2, bookpos 4, chapter "3" and fwd true, it returns
	 * /bible/testament[2]/book[4]/following-sibling::chapter[3].
	 */
	public String getPositionFromBible(String booktitle, String bookchapter, Boolean fwd)
	{
		String res;
    	String testamentpos = xpathEvaluate.getXPathDataFromStrings(kjv_bookPositionlist,"/bible/book[name='" + booktitle + "']/testament");
		String bookpos = xpathEvaluate.getXPathDataFromStrings(kjv_bookPositionlist,"/bible/book[name='" + booktitle + "']/bookpos");
		if ( fwd )
		{
			res = "/bible/testament[" + testamentpos + "]/book[" + bookpos + "]" + "/following-sibling::chapter[" + bookchapter + "]";
		} else {
			res = "/bible/testament[" + testamentpos + "]/book[" + bookpos + "]" + "/preceding-sibling::chapter[" + bookchapter + "]";
		}
		return res;
	}
	/**
	 * Latest canvas and bitmap produced by renderWebViewToImage.
	 */
	public static Canvas myCanvasGrab = null;
	public static void setMyCanvas(Canvas c)
	{
		myCanvasGrab = c;
	}
	public static Bitmap myBitmapGrab = null;
	public static void setMyBitmap(Bitmap b)
	{
		myBitmapGrab = b;
	}
	/**
	 * Draws the WebView into a new ARGB_8888 bitmap after a 100 ms delay on the view's queue,
	 * giving the page time to render. myBitmapGrab is only set after that delay, so callers cannot
	 * read it right after this returns.
	 */
	public static void renderWebViewToImage(final int width, final int height, final WebView mWeb) {
		mWeb.postDelayed(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bitmap);
				mWeb.draw(c);
				setMyCanvas(c);
				setMyBitmap(bitmap);
	        }
	    }, 100);
	}
    /**
     * format 1 writes filename.png; any other value writes filename.jpg at JPEG quality 85.
     * Failures are printed, and the stream is flushed and closed either way.
     */
    public static void saveBitmapToFile(String filename, Bitmap bmp, int format) {
        FileOutputStream out = null;
        try {
            // PNG is a lossless format, the compression factor (100) is ignored
        	if ( format == 1 )
        	{
        		// PNG
        		out = new FileOutputStream(filename + ".png");
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        	} else {
        		// JPG
        		out = new FileOutputStream(filename + ".jpg");
                bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
        	}
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
               try{
                   if (out != null){
                        out.flush();
                        out.close();
                    }
            } catch(IOException e){
                e.printStackTrace();
            }
        }
   }
	public static void loadHTMLintoWebView(String html)
	{
		webView.clearCache(true);
		webView.clearHistory();
		webView.loadDataWithBaseURL("fake-url", "<html></html>", "text/html", myDOCEncoding, null);
		webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", myDOCEncoding, null);
        if (pd != null) 
        {
			pd.dismiss();
		}
	}
	/**
	 * Transforms XML with the given XSLT through LoadXSLTinWebview and shows the result. Unlike
	 * loadHTMLintoWebView, it uses loadData with no base URL.
	 */
	public void populateWebView(String strXSLT, String strXML)
	{
		String html = LoadXSLTinWebview.StaticTransform(strXSLT, strXML);
		webView.loadDataWithBaseURL("fake-url", "<html></html>", "text/html", myDOCEncoding, null);
		webView.loadData(html, "text/html", myDOCEncoding);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	//this method is invoked when any item in the menu is clicked
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) 
		{
			// The bookmark screen needs API 21 or later; older devices get a toast.
			case R.id.bookmarks:
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
					Intent bookmk_activity = new Intent(this, BookmarkDialogActivity.class);
					bookmk_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(bookmk_activity);
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), "Verse/Topic Bookmarks available in Android Version 5 and above..", Toast.LENGTH_LONG);
					toast.show();
				}
				break;
			case R.id.prefs:
				// The prefs screen opens only once KjvJSONPrefs exists, that is, after saved prefs
				// were imported or createKjvJSONPrefs ran. It receives the current settings plus
				// the whole JSON.
				if ( KjvJSONPrefs != null )
				{
					String jsonPrefsIn = KjvJSONPrefs.toString();
					Intent prefs_intent = new Intent(MainActivity.this, PrefsActivity.class);
					prefs_intent.putExtra("book",bookTitle);
					prefs_intent.putExtra("chapter",bookChapter);
					prefs_intent.putExtra("style",style);
					prefs_intent.putExtra("niteMode",niteMode);
					prefs_intent.putExtra("myFont",myFont);
					prefs_intent.putExtra("syncPanes",Boolean.toString(syncPanes));
					prefs_intent.putExtra("syncMHcPanes",Boolean.toString(syncMHcPanes));
					prefs_intent.putExtra("usePanes",Boolean.toString(usePanes));
					prefs_intent.putExtra("textSize",Integer.toString(text_size));
					prefs_intent.putExtra("max_search_results",Integer.toString(max_search_results));
					prefs_intent.putExtra("sharedDataFmtHTML",Boolean.toString(shared_data_as_html));
					prefs_intent.putExtra("sharedBookmarkFmtHTML",Boolean.toString(bookmark_data_as_html));
					prefs_intent.putExtra("defaultBookmarksLocation",defaultBookmarksLocation);
					prefs_intent.putExtra("jsonPrefs",jsonPrefsIn);  
					startActivityForResult(prefs_intent, PREFS_CHECK_CODE);
				}
				break;
		}
		return true;
	}
	/**
	 * Results arrive as string extras. A null data Intent, as when a child closes without setting
	 * a result, throws inside the try and is only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		try {
			// Prefs result: the returned JSON is applied and saved, isTop returns to true so the
			// next pane read starts at the top pane, and the translation spinner goes back to its
			// first entry.
			if (requestCode == PREFS_CHECK_CODE) {
				String jsonPrefsOut = data.getStringExtra("MESSAGE");
				if ( jsonPrefsOut.length() > 0 )
				{
					importJSONprefs(jsonPrefsOut,false);
					isTop = true;
					saveMyKjvJSONPrefs();
				}
				//restore spinner to default.. 
				spinner1_bible_trans.setSelection(0);
			} else if (requestCode == READER_CHECK_CODE) {
				String jsonPrefsOut = data.getStringExtra("MESSAGE");
				if ( jsonPrefsOut.length() > 0 )
				{
					importJSONprefs(jsonPrefsOut,false);
					saveMyKjvJSONPrefs();
				}
			} else if (requestCode == BOOKMARKS_CHECK_CODE) {
				// Only "export" equal to "true" exports the named topic.
				String doExport = data.getStringExtra("export");
				if ( doExport.equals("true"))
				{
					exportTopic(data.getStringExtra("topic"));
				} else if ( doExport.equals("false"))
				{
				}
			} else if (requestCode == READER_CHECK_SYNC_PANES_CODE) {
				// The top pane's state is kept for the next Read, which (with isTop false)
				// rebuilds that top pane and puts the new read below it.
				top_book = data.getStringExtra("top_book");
				top_bookChapter = data.getStringExtra("top_bookChapter");
				top_bookVerse = data.getStringExtra("top_bookVerse");
				top_useASV = data.getStringExtra("top_useASV");
				top_useNIV = data.getStringExtra("top_useNIV");
				top_useYLT = data.getStringExtra("top_useYLT");
				top_xslText = data.getStringExtra("top_xslText");
				top_xslData = data.getStringExtra("top_xslData");
				top_bookTestament = data.getStringExtra("top_bookTestament");
				isTop = Boolean.valueOf(data.getStringExtra("isTop"));
			}
		} catch (Exception e) {
			Log.e("tts", "onActivityResult on check for TTS got Error: " + e.getMessage());
		}
	}
	/**
	 * Request codes for startActivityForResult; each is distinct so onActivityResult can route the
	 * result.
	 */
	public static final int BOOKMARKS_CHECK_CODE = 0x6;
	private final int PREFS_CHECK_CODE = 0x3;
	private final int READER_CHECK_CODE = 0x4;
	private final int READER_CHECK_SYNC_PANES_CODE = 0x8;
	/**
	 * Opens an asset by path relative to the assets folder and reads it whole. An open failure is
	 * logged, and the null stream is still passed on to readTextFile.
	 */
	public String readStyleSheet(String name)
	{
		AssetManager assetManager = getAssets();
		InputStream inputStream = null;
		try {
			inputStream = assetManager.open(name);
		} catch (IOException e) {
			Log.e(TAG, "readStyleSheet: " + e.getMessage());
		}
		return readTextFile(inputStream);
	}
	/**
	 * Copies the stream in 1024-byte chunks and decodes it with the platform default charset. Both
	 * streams are closed in finally, and a read error keeps whatever was read before it.
	 */
	private String readTextFile(InputStream inputStream) {
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    byte buf[] = new byte[1024];
	    int len;
	    try {
	        while ((len = inputStream.read(buf)) != -1) {
	            outputStream.write(buf, 0, len);
	        }
	    } catch (IOException e0) {
			Log.e(TAG, "readTextFile got error " + e0.getMessage());
	    } finally {
	        try {
	        	outputStream.close();
	            inputStream.close();
	        } catch (IOException e) {
				Log.e(TAG, "readTextFile got finally error " + e.getMessage());
	        }
	    }
	    return outputStream.toString();
	}
	/**
	 * Dispatches on the item's text rather than on which spinner sent it, so check order matters.
	 * ".css" comes first because "standard.css" contains "and" and would otherwise become an
	 * operator. Then come operator words, then translation names; any other non-empty text is
	 * taken as a book title.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int arg2,
			long arg3) 
	{
		String item = parent.getItemAtPosition(arg2).toString();
		String viewId = String.valueOf(parent.getId());
		if ( item.indexOf(".css") != -1 )
		{
			style = item;
		} else if (item.indexOf("and") != -1 || item.indexOf("or") != -1) {
			searchOperator = item;
		} else if (item.indexOf("KJV") != -1 || item.indexOf("ASV") != -1 || item.indexOf("NIV") != -1 || item.indexOf("YLT") != -1) {
			if ( item.indexOf("ASV") != -1)
			{
				useASV = true;
				useNIV = false;
				useYLT = false;
			} else if ( item.indexOf("NIV") != -1) {
				useASV = false;
				useNIV = true;
				useYLT = false;
			} else if ( item.indexOf("YLT") != -1) {
				useASV = false;
				useNIV = false;
				useYLT = true;
			} else if ( item.indexOf("KJV") != -1 ) {
				useASV = false;
				useNIV = false;
				useYLT = false;
			}	
		} else {
			if ( item.equals("") == false ) 
			{
				bookTitle = item;
			}
		}
	}
	/**
	 * With no operator selected, the search falls back to "or".
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
		searchOperator = "or";
	}
    /**
     * Selects the entry whose text equals compareValue, by its position in books_adapter.
     */
    public void setBookSpinner(Spinner MySpinner, String compareValue)
    {
		if (compareValue.equals(null) == false)
		{
			int spinnerPostion = books_adapter.getPosition(compareValue);
			MySpinner.setSelection(spinnerPostion);
		}
    }
    /**
     * Same lookup by position in styles_adapter.
     */
    public void setStylesSpinner(Spinner MySpinner, String compareValue)
    {
		if (compareValue.equals(null) == false)
		{
			int spinnerPostion = styles_adapter.getPosition(compareValue);
			MySpinner.setSelection(spinnerPostion);
		}
    }
    /**
     * The saved prefs JSON is stored as a SharedPreferences key, and saving clears the store
     * first. There is therefore at most one key, and keys[0] is the JSON.
     */
    public void showSavedKjvJSONPrefs()
    {
       	String[] keys = this.kjvSavedJSONPrefs.getAll().keySet().toArray(new String[0]);
    	if ( keys.length > 0  )
    	{
   			for (int i = 0; i < keys.length;i++) 
			{
			}
	    	String persistedprefs = keys[0];
	    	importJSONprefs(persistedprefs,true);
    	}
    }
    /**
     * A parse failure is logged and leaves KjvJSONPrefs and the screen unchanged. On success, the
     * new object replaces the old one and its values are pushed into fields and views.
     */
    public void importJSONprefs(String data, boolean fromSharedPrefs)
    {
    	try {
    		JSONObject jObj = new JSONObject(data);
    		if ( jObj != null )
    		{
    			KjvJSONPrefs = jObj;
    		}
        	syncKjvJSONPrefs(fromSharedPrefs);
        } catch (Exception e) {
        	Log.e(TAG, "importJSONprefs: can not parse json object.. Got Error: " + e.getMessage());
        }
    }
    /**
     * Refreshes chapter, verse and search from the fields, rebuilds the JSON from the current
     * settings (which also replaces KjvJSONPrefs) and stores it.
     */
    public void saveMyKjvJSONPrefs()
    {
    	bookChapter = editText_chapter.getText().toString();
    	bookVerse = editText_verse.getText().toString();
    	doSearch = editText_search.getText().toString(); 
		String prefs = createKjvJSONPrefs(bookTitle,bookChapter,bookVerse,style,text_size);
		Toast toast = Toast.makeText(getApplicationContext(), "saving KJV prefs:\n [" + baseDir + "]", Toast.LENGTH_SHORT);
		toast.show();
		saveMyKjvJSONSharedPrefs(prefs);
    }
    /**
     * Clears the store, then writes the JSON as both key and value, keeping the single-key rule
     * that showSavedKjvJSONPrefs relies on. apply() writes asynchronously.
     */
    public void saveMyKjvJSONSharedPrefs(String prefs)
    {
    	this.removeAllSavedJSONPrefs();
    	SharedPreferences.Editor preferencesEditor = kjvSavedJSONPrefs.edit();
		preferencesEditor.putString(prefs, prefs);
		preferencesEditor.apply();
    }
    public void removeAllSavedJSONPrefs()
    {
       	String[] keys = kjvSavedJSONPrefs.getAll().keySet().toArray(new String[0]);
    	if ( keys.length > 0  )
    	{
    		SharedPreferences.Editor preferencesEditor = kjvSavedJSONPrefs.edit();
    		preferencesEditor.clear();
    		preferencesEditor.apply();
    	}
    }
    /**
     * Every value is stored as a string, including booleans and numbers. The keys are the ones
     * syncKjvJSONPrefs reads back and PrefsActivity receives. The built object also becomes
     * KjvJSONPrefs.
     */
    public String createKjvJSONPrefs(String booktitle, String bookchapter, String bookverse, String style, int tsize)
    {
        JSONObject object = new JSONObject();
        try {
			object.put("bookTitle", booktitle);
			object.put("bookChapter", bookchapter);
			object.put("bookVerse", bookverse);
			object.put("style", style);
			object.put("niteMode", niteMode);
			object.put("myFont", myFont);
			object.put("syncPanes", Boolean.toString(syncPanes));
			object.put("syncMHcPanes", Boolean.toString(syncMHcPanes));
			object.put("usePanes", Boolean.toString(usePanes));
			object.put("textSize", Integer.toString(tsize));
			object.put("max_search_results", Integer.toString(max_search_results));
			object.put("sharedDataFmtHTML",Boolean.toString(shared_data_as_html));
			object.put("sharedBookmarkFmtHTML",Boolean.toString(bookmark_data_as_html));
			object.put("defaultBookmarksLocation",defaultBookmarksLocation);
        } catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "writeKjvJSONPrefs: Got Error: " + e.getMessage());
		}
		KjvJSONPrefs = object;
		return object.toString();
    }
    /**
     * Returns "" for a missing key: getString fails and is logged, and the second lookup, which
     * handles Boolean values, fails the same way.
     */
    public String getKjvJSONPrefsByID(String id)
    {
    	String value = "";
    	try {
    		if ( KjvJSONPrefs != null )
    		{
    			// assume it is a String id
        		value = KjvJSONPrefs.getString(id);
    		}
    	} catch (JSONException e) {
    		Log.e(TAG, "getKjvJSONPrefsByID: Got Error: " + e.getMessage());
		}
    	if (value.length() <= 0 )
    	{
        	try {
	    		// may be a Boolean value
				Object jObj = KjvJSONPrefs.get(id);
				if ( jObj instanceof Boolean )
				{
					value = Boolean.valueOf(KjvJSONPrefs.getBoolean(id)) ? "true" : "false";
				} else if ( jObj instanceof String ) {
					value = KjvJSONPrefs.getString(id);
				}
			} catch (JSONException e1) {
				Log.e(TAG, "getKjvJSONPrefsByID: Got Error: " + e1.getMessage());
			}
    	}
    	return value;
    }
    /**
     * Pushes each non-empty prefs value into the matching field or view; empty values keep the
     * current setting. Setting the book spinner and chapter field fires their listeners too. A
     * non-numeric textSize or max_search_results throws, and the catch then skips every key after
     * it.
     */
    public void syncKjvJSONPrefs(boolean fromSharedPrefs)
    {
    	try {
        	String persistedBook = getKjvJSONPrefsByID("bookTitle");
       		if (persistedBook.equals("") == false)
    		{
       			setBookSpinner(mSpinner,persistedBook);
       			bookTitle = persistedBook;
    		}
       		String persistedChapter = getKjvJSONPrefsByID("bookChapter");
       		if (persistedChapter.equals("") == false)
    		{
    			editText_chapter.setText(persistedChapter);
    			bookChapter = persistedChapter;
    		}	
       		String persistedVerse = getKjvJSONPrefsByID("bookVerse");
       		if (persistedVerse.equals("") == false)
    		{
    			editText_verse.setText(persistedVerse);
    			bookVerse = persistedVerse;
    		}	
       		String persistedStyle = getKjvJSONPrefsByID("style");
       		if (persistedStyle.equals("") == false)
    		{
    			style = persistedStyle;
    		}	
       		String persistedNiteMode = getKjvJSONPrefsByID("niteMode");
       		if ( persistedNiteMode.equals("") == false )
       		{
       			niteMode = persistedNiteMode;
       		}
       		String persistedMyFont = getKjvJSONPrefsByID("myFont");
       		if ( persistedMyFont.equals("") == false )
       		{
       			myFont = persistedMyFont;
       		}
       		String persistedSyncPanes = getKjvJSONPrefsByID("syncPanes");
       		if ( persistedSyncPanes.equals("") == false )
       		{
       			syncPanes = Boolean.valueOf(persistedSyncPanes);
       		}			
       		String persistedSyncMHcPanes = getKjvJSONPrefsByID("syncMHcPanes");
       		if ( persistedSyncMHcPanes.equals("") == false )
       		{
       			syncMHcPanes = Boolean.valueOf(persistedSyncMHcPanes);
       		}
       		String persistedUsePanes = getKjvJSONPrefsByID("usePanes");
       		if ( persistedUsePanes.equals("") == false )
       		{
       			usePanes = Boolean.valueOf(persistedUsePanes);
       		}
       		String persistedTextSize = getKjvJSONPrefsByID("textSize");
       		if ( persistedTextSize != null && persistedTextSize.equals("") == false )
       		{
       			text_size = Integer.parseInt(persistedTextSize);
       		}
       		String persistedMaxSearchResults = getKjvJSONPrefsByID("max_search_results");
       		if ( persistedMaxSearchResults != null && persistedMaxSearchResults.equals("") == false )
       		{
       			max_search_results = Integer.parseInt(persistedMaxSearchResults);
       		}
       		String persistedDefaultBookmarksLocation = getKjvJSONPrefsByID("defaultBookmarksLocation");
       		// An empty or missing bookmarks location falls back to baseDir/KJV_Bookmarks_gson.txt,
       		// the file setGsonResources seeds.
       		if ( persistedDefaultBookmarksLocation != null )
       		{
       			if ( persistedDefaultBookmarksLocation.equals("") == false )
       			{
       				defaultBookmarksLocation = persistedDefaultBookmarksLocation;
       			} else {
       				defaultBookmarksFile = baseDir + File.separator + "KJV_Bookmarks_gson.txt";
       				defaultBookmarksLocation = defaultBookmarksFile;
       			}
       		} else {
       			defaultBookmarksFile = baseDir + File.separator + "KJV_Bookmarks_gson.txt";
       			defaultBookmarksLocation = defaultBookmarksFile;
       		}
       		
       		String persistedShareData = getKjvJSONPrefsByID("sharedDataFmtHTML");
       		if ( persistedShareData.equals("") == false )
       		{
       			shared_data_as_html = Boolean.valueOf(persistedShareData);
       		}
       		String persistedBookmarkData = getKjvJSONPrefsByID("sharedBookmarkFmtHTML");
       		if ( persistedBookmarkData.equals("") == false )
       		{
       			bookmark_data_as_html = Boolean.valueOf(persistedBookmarkData);
       		}
        } catch (Exception e) {
        	e.printStackTrace();
			Log.e(TAG, "syncKjvJSONPrefs: Got Error: " + e.getMessage());
		}
    }
    /**
     * Writes mybuffer to baseDir/<title>.txt, overwriting any earlier file; the extension is .txt
     * whatever ext says. Bytes use the platform default charset. Toasts go through MyContext
     * because this method is static.
     */
    public static void writeJobs(String mybuffer, String title, String ext)
    {
    	String shareBody = mybuffer;
    	try {
    		String s = "txt";
    		String fileName = baseDir + File.separator + title + "." + s;
    	 	byte[] outRawImage = shareBody.toString().getBytes();
	    	FileOutputStream fos = new FileOutputStream(fileName);
	        fos.write(outRawImage);
	        fos.close();
	    	Toast toast = Toast.makeText(MyContext, "Saved Bookmark [" + shareBody.length() + "] bytes\nBookmark FileName: " + fileName, Toast.LENGTH_LONG);
	    	toast.show();
	   }catch(FileNotFoundException ex){
	       System.out.println("FileNotFoundException : " + ex);
	       Toast toast = Toast.makeText(MyContext, "FileNotFoundException : " + ex, Toast.LENGTH_LONG);
	       toast.show();
	   }catch(IOException ioe){
	       System.out.println("IOException : " + ioe);
	       Toast toast = Toast.makeText(MyContext, "IOException : " + ioe, Toast.LENGTH_LONG);
	       toast.show();
	   }catch ( Exception e){
	       System.out.println("Exception while trying to save/write data: " + e);
	       Toast toast = Toast.makeText(MyContext, "Exception while trying to save/write data: " + e, Toast.LENGTH_LONG);
	       toast.show();
	   } 
    }
    /**
     * Instance variant that prefixes a yyyy_MM_dd_HH_mm stamp, giving a new file per minute; two
     * saves of one title within the same minute overwrite. Bookmarks stay raw .txt. Other content
     * is kept as .html, or reduced to Jsoup plain text in .txt, depending on
     * bookmark_data_as_html.
     */
    public void writeJobs(String mybuffer, String title, String ext, boolean isBookmark)
    {
    	String shareBody;
    	String s;
    	if (  isBookmark )
    	{
    		s = "txt"; 
    		shareBody = mybuffer;
    	} else {
	    	if ( bookmark_data_as_html )
			{
				shareBody = mybuffer;
	    		s = "html";
			} else {
		    	shareBody = Jsoup.parse(mybuffer).text();
		    	s = "txt";
			}
    	}
    	try {
    		String fileName = baseDir + File.separator + getDateString() + "_" + title + "." + s;
	    	byte[] outRawImage = shareBody.toString().getBytes();
	    	FileOutputStream fos = new FileOutputStream(fileName);
	        fos.write(outRawImage);
	        fos.close();
	    	if (  isBookmark )
	    	{
		    	Toast toast = Toast.makeText(getApplicationContext(), "Saved Bookmark [" + shareBody.length() + "] bytes\nBookmark FileName: " + fileName, Toast.LENGTH_LONG);
	    		toast.show();
	    	} else {
		    	if ( bookmark_data_as_html )
		    	{
			    	Toast toast = Toast.makeText(getApplicationContext(), "Saved [" + shareBody.length() + "] bytes as HTML.\nBookmark FileName: " + fileName, Toast.LENGTH_LONG);
		    		toast.show();
		    	} else {
			    	Toast toast = Toast.makeText(getApplicationContext(), "Saved [" + shareBody.length() + "] bytes as Plain Text.\nBookmark FileName: " + fileName, Toast.LENGTH_LONG);
		    		toast.show();
		    	}
	    	}
	   }catch(FileNotFoundException ex){
	       Log.e(TAG, "FileNotFoundException : " + ex);
	       Toast toast = Toast.makeText(getApplicationContext(), "FileNotFoundException : " + ex, Toast.LENGTH_LONG);
	       toast.show();
	   }catch(IOException ioe){
	       Log.e(TAG, "IOException : " + ioe);
	       Toast toast = Toast.makeText(getApplicationContext(), "IOException : " + ioe, Toast.LENGTH_LONG);
	       toast.show();
	   }catch ( Exception e){
	       Log.e(TAG, "Exception while trying to save/write data: " + e);
	       Toast toast = Toast.makeText(getApplicationContext(), "Exception while trying to save/write data: " + e, Toast.LENGTH_LONG);
	       toast.show();
	   } 
    }
    /**
     * Locale.US keeps the digits ASCII whatever the device locale is.
     */
    public String getDateString()
    {
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm",Locale.US);
    	return sdf.format(new Date());
    }
    /**
     * Shares when a verse is set and content exists, or when a search term is set. The body is the
     * last rendered HTML or its Jsoup text, depending on shared_data_as_html, and is sent as
     * text/plain through a chooser.
     */
    public void shareVerse()
    { 	
		try {
			if ( ( bookVerse.equals("") == false && myContent.equals("") == false ) || ( searchpar.equals("") == false )  ) 
			{
				String shareBody;
				if ( shared_data_as_html )
				{
					shareBody = myContent;
				} else {
			    	shareBody = Jsoup.parse(myContent).text();
				}
			    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			    sharingIntent.setType("text/plain");
			    if ( searchpar.equals("") == false )
			    {
				    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sharing Search Results for [" + searchpar + "]");
			    } else {
			    	sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sharing Verse " + bookTitle + " " + bookChapter + ":" + bookVerse );
			    }
			    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
			    startActivity(Intent.createChooser(sharingIntent, "Share KJV Bible Data"));
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "Please query or search for a verse then try again.. Only verses can be shared.", Toast.LENGTH_LONG);
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "shareVerse: Got Error: " + e.getMessage());
		}
    }
    /**
     * Builds an alternation with one "Name ch v " pattern per book. [\\s+] is a character class
     * matching one whitespace character or a plus sign, so "John 3 16 " matches and so does
     * "John+3+16+". The last entry has no trailing "|".
     */
    public String getBooksRegex(ArrayAdapter<CharSequence> booklist)
    {
    	String pat = "";
		for (int i = 0;i < booklist.getCount();i++) 
		{
			String name = booklist.getItem(i).toString();
			if ( i < booklist.getCount() - 1 )
			{
				pat += (name + "[\\s+]\\d+[\\s+]\\d+[\\s+]|");
			} else {
				pat += (name + "[\\s+]\\d+[\\s+]\\d+[\\s+]");
			}
		}
	   return pat;
    }
    /**
     * Returns the first match anywhere in sentence, or null when there is none or matching throws.
     */
    private String matchesPattern(Pattern p, String sentence) {
		Matcher m;
		try {
			m = p.matcher(sentence);
			if(m.find())
				return m.group();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "matchesPattern: Got Error: " + e.getMessage());
		}
		return null;
	}
    /**
     * Overwritten by chechValidNumChapters on every check.
     */
    public int maxNumChapters = 1;
    public AlertDialog alertDialog = null;
    public AlertDialog alertDialog2 = null;
    public String myTopic;
	/**
	 * Reads a string from the application's manifest meta-data. Returns "" only when the lookup
	 * throws, including when there is no meta-data bundle. A bundle without the key gives null
	 * from Bundle.getString.
	 */
	public String getMetaDataInfo(String tag)
	{
		String myApiKey = "";
		try {
			    ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
			    Bundle bundle = null;
			    bundle = ai.metaData;
			    myApiKey = bundle.getString(tag);
		} catch (PackageManager.NameNotFoundException e) {
			    Log.e("getMetaDataInfo: ", "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
		    Log.e("getMetaDataInfo: ", "Failed to load meta-data, NullPointer: " + e.getMessage());
		}
		return myApiKey;
	}
	// ALERT DIALOG SHOW
    private void questionQuit(Context mContext)
    {    
    	// Non-cancelable list dialog: item 0 quits and item 1 only closes the dialog. The show()
    	// on the builder is what displays it.
    	final CharSequence[] items = { "Yes, quit now", "No, cancel and go back" };
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    	builder.setCancelable(false);
    	builder.setTitle("Are you sure you want to quit?");
    	builder.setItems(items, new DialogInterface.OnClickListener() 
    			{
    				public void onClick(DialogInterface dialog, int item) 
    				{
    					switch ( item )
    					{
    						//quit
    						case 0:
    							quit();
    							break;
    						// cancel and go back
    						case 1:
    							break;
    						default:
    							break;
    					}
    				}
    			}
    		).show();
    	AlertDialog alert = builder.create();
    }
    /**
     * From API 21 the task is also removed from recents; earlier versions just finish.
     */
    public void quit()
    {
    	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
    		finishAndRemoveTask();
    	} else {
    		finish();
    	}
    }
    public void showMemoryConstraints()
    {
		Runtime rt = Runtime.getRuntime();
		long maxMemory = rt.maxMemory();
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		int memClass = am.getMemoryClass();
    }
    /**
     * Adds a verse to a bookmarked topic unless it is already there.
     * 		topic: 				the name of the bookmarked topic
     * 		txtname: 			the verse name e.g. John
     * 		bookpos: 			the position in bible where book is
     * 		chpos: 				the chapter number of verse content
     * 		vpos: 				the verse number of verse content
     * 		sp1, sp2, sop:		original search terms and operator
     */
    public static boolean isVerseDuplicate = false;
	public static List<KJVerse> addVerseToTopicAndGetResults(String topic, String txtname, String testpos, String bookpos, String chpos, String vpos, String sp1, String sp2, String sop)
	{
		// Duplicates are matched by topic, book position, chapter and verse. The outcome is left
		// in isVerseDuplicate for the caller, and the topic's verse list is returned whether or
		// not anything was added.
		isVerseDuplicate = gsonBookmarks.isVerseInTopic(topic,bookpos,chpos,vpos);
		if ( isVerseDuplicate == false )
		{
			KJVerse kv = new KJVerse(topic,txtname,testpos,bookpos,chpos,vpos,sp1,sp2,sop);
			gsonBookmarks.addVerse(kv);
		}
		return gsonBookmarkHelper.getBookmarksByTopic(topic);
	}
	/**
	 * Creates a fresh bookmark helper and store, replacing any held in memory, and makes sure
	 * baseDir exists. It then loads the bookmarks file or, if there is none, seeds three topics
	 * and writes them out. Runs once storage permission is settled.
	 */
	public void setGsonResources()
	{
		gsonBookmarkHelper = new KJVGsonBookmarkHelper();
		gsonBookmarks = new KJVBookMarkObject();
		gsonBookmarkHelper.setBookmarks(gsonBookmarks);
		// create basedir
		File myDirectory = new File(baseDir);
		myDirectory.mkdirs(); 
		File bmk = new File(defaultBookmarksLocation);
		if ( bmk.exists() )
		{
			readInputFile(defaultBookmarksLocation);
		} else {
			// KJVerse arguments are topic, book name, testament, book position, chapter, verse and
			// the three search fields. ("John","2","4","3","16") is John 3:16 in the New
			// Testament.
			KJVerse kv = new KJVerse("Salvation","John","2","4","3","3","","","");
			gsonBookmarks.addVerse(kv);
			KJVerse kv1 = new KJVerse("Salvation","John","2","4","3","7","","","");
			gsonBookmarks.addVerse(kv1);
			KJVerse kv2 = new KJVerse("Salvation","Romans","2","6","3","10","","","");
			gsonBookmarks.addVerse(kv2);
			KJVerse kv3 = new KJVerse("Salvation","Romans","2","6","3","23","","","");
			gsonBookmarks.addVerse(kv3);
			KJVerse kv4 = new KJVerse("Salvation","Romans","2","6","6","23","","","");
			gsonBookmarks.addVerse(kv4);
			KJVerse kv5 = new KJVerse("Salvation","Galations","2","9","2","16","","","");
			gsonBookmarks.addVerse(kv5);
			KJVerse kv6 = new KJVerse("Salvation","Ephesians","2","10","2","8","","","");
			gsonBookmarks.addVerse(kv6);
			KJVerse kv7 = new KJVerse("Salvation","John","2","4","3","16","","","");
			gsonBookmarks.addVerse(kv7);
			KJVerse kv8 = new KJVerse("Salvation","2 Corinthians","2","8","5","21","","","");
			gsonBookmarks.addVerse(kv8);
			KJVerse kv9 = new KJVerse("Salvation","Romans","2","6","5","8","","","");
			gsonBookmarks.addVerse(kv9);
			KJVerse kv10 = new KJVerse("Salvation","Romans","2","6","10","9","","","");
			gsonBookmarks.addVerse(kv10);
			KJVerse kv11 = new KJVerse("Salvation","Romans","2","6","10","13","","","");
			gsonBookmarks.addVerse(kv11);
			KJVerse kv12 = new KJVerse("Salvation","1 John","2","23","5","13","","","");
			gsonBookmarks.addVerse(kv12);
			KJVerse kv13 = new KJVerse("Assurance","John","2","4","10","28","","","");
			gsonBookmarks.addVerse(kv13);
			KJVerse kv14 = new KJVerse("Assurance","1 John","2","23","5","13","","","");
			gsonBookmarks.addVerse(kv14);	
			KJVerse kv15 = new KJVerse("Sin","Romans","2","6","6","23","","","");
			gsonBookmarks.addVerse(kv15);
			KJVerse kv16 = new KJVerse("Sin","Romans","2","6","5","12","","","");
			gsonBookmarks.addVerse(kv16);
			KJVerse kv17 = new KJVerse("Sin","James","2","20","1","15","","","");
			gsonBookmarks.addVerse(kv17);
			KJVerse kv18 = new KJVerse("Sin","1 John","2","23","1","8","","","");
			gsonBookmarks.addVerse(kv18);
			KJVerse kv19 = new KJVerse("Sin","1 John","2","23","1","9","","","");
			gsonBookmarks.addVerse(kv19);
			KJVerse kv20 = new KJVerse("Sin","1 John","2","23","1","10","","","");
			gsonBookmarks.addVerse(kv20);
			KJVerse kv21 = new KJVerse("Sin","Isaiah","1","23","64","6","","","");
			gsonBookmarks.addVerse(kv21);

			gsonBookmarks.addTopic("Salvation");
			gsonBookmarks.addTopic("Assurance");
			gsonBookmarks.addTopic("Sin");
	
			gsonBookmarkHelper.setBookmarks(gsonBookmarks);
			// The seed is serialized by the helper's toString and written by the static writeJobs
			// to baseDir/KJV_Bookmarks_gson.txt, the default location. The next start finds that
			// file and reads it back through readInputFile. A prefs location elsewhere does not
			// receive this seed.
			kjvBookmarksGSONin = gsonBookmarkHelper.toString();
	
			if ( kjvBookmarksGSONin.isEmpty() == false )
			{
				// write the default bookmarks file
				writeJobs(kjvBookmarksGSONin, "KJV_Bookmarks_gson", "txt");
				
			}
		}
	}
	/**
	 * Walks data as topTag, then subTag, then the elemTag array, and returns field id of the
	 * element at index id_idx. An index past the end, or any parse error, gives "".
	 */
	public String getJsonValueFromID(String topTag, String subTag, String elemTag, String id, String data, int id_idx)
	{
		String value = "";
		try {
			JSONObject jObj = new JSONObject(data);
			JSONObject subObj = jObj.getJSONObject(topTag);
			JSONObject elemObj = subObj.getJSONObject(subTag);
			JSONArray jArr = elemObj.getJSONArray(elemTag);
			for (int i = 0; i < jArr.length(); i++) 
			{
				if ( i ==  id_idx )
				{
					JSONObject obj = jArr.getJSONObject(i);
					value = obj.getString(id);
					break;
				}
			}
	   } catch (Exception e) {
		  Log.e(TAG, "can not parse json object.. Got Error: " + e.getMessage());
	   }
	   return value;
	}
	/**
	 * Loads Matthew Henry commentary HTML for a book and chapter from assets, keyed by the book's
	 * globalBookpos in Booklist1.xml; an unknown book gives "". For globalBookpos 5 and chapter
	 * "12", the file is MatthewHenry/MHC05012.HTM. A non-numeric chapter throws out of this
	 * method, since that parse comes before the try.
	 */
	public String getMHcData(String title, String chapter)
	{
		String result = "";
		String mhc_prefix = "MHC";
		String mhc_suffix = ".HTM";
		String bookpos = xpathEvaluate.getXPathDataFromStrings(kjv_bookPositionlist,"/bible/book[name='" + title + "']/globalBookpos");
		if ( bookpos.equals("") == false )
		{
			String fileToread = "";
			int bookLoc = Integer.parseInt(bookpos);
			int chpLoc = Integer.parseInt(chapter);
			String bookPosStr;
			// Padding examples: chapter 7 becomes "007", 45 becomes "045" and 150 stays "150";
			// book 5 becomes "05".
			if ( bookLoc > 9 )
			{
				bookPosStr = bookpos;
			} else {
				bookPosStr = "0" + bookpos;
			}
			String chpPosStr;
			if ( chpLoc < 10 )
			{
				chpPosStr = "00" + chapter;
			} else if ( chpLoc < 100 ) {
				chpPosStr = "0" + chapter;
			} else {
				chpPosStr = chapter;
			}
			// asset file name: MHC + 2 digit book position + 3 digit chapter + .HTM
			String MHCDataFileName = mhc_prefix + bookPosStr + chpPosStr + mhc_suffix;
			try {
				fileToread = "MatthewHenry/" + MHCDataFileName;
				result = loadAssetData(fileToread);
			} catch (Exception e) {
				Log.e(TAG, "got error trying to read asset from [" + fileToread + "] " + e.getMessage());
			}
		}
		return result;
	}
	/**
	 * Reads an asset as ISO-8859-1 text, joining lines without separators. An error is logged, and
	 * whatever was read so far is returned.
	 */
	public String loadAssetData(String assetspath)
	{
		StringBuilder buf = new StringBuilder();
		try {
			InputStream json = getAssets().open(assetspath);
			BufferedReader in = new BufferedReader(new InputStreamReader(json, myDOCEncoding));
			String str;
			while ((str = in.readLine()) != null)
			{
				buf.append(str);
			}
			in.close();
		} catch (Exception e) {
			Log.e(TAG, "got error reading asset: " + e.getMessage());
		}
		return buf.toString();
	}
	// testament: 1 is OT, 2 is NT
	public static String bookTestament = "1";
	static String bookTitle = "Genesis";
	static String bookChapter = "1";
	static String bookVerse = "1";
	/**
	 * One of getVerse, getChapter, getBook or getSearchResults. LongOperation highlights terms
	 * only for getSearchResults.
	 */
	static String methodName = "getVerse";
	/**
	 * Holds the search field text until a search template is chosen, then "true".
	 */
	static String doSearch = ""; 
	static String searchpar = "";
	static String searchpar2 = "";
	static String searchOperator = "";
	/**
	 * Compared with "" by the builders (empty means lowercased, case-insensitive search) and with
	 * "false" by LongOperation's highlight case flag.
	 */
	static String ignoreCase = "";
	static String xslName = "";
	/**
	 * Raw XSL text chosen by a template builder; genTemplate fills its placeholders.
	 */
	static String xslData = "";
	public static String TAG = "";
	static boolean useYLT = false;
	static boolean useNIV = false;
	static boolean useASV = false;
	static int text_size = 18;
	/**
	 * Number of matching verses the search SAX handler keeps before it stops the parse.
	 */
	static int max_search_results = 25;
	public static String style = "logos-style.css";
	public static String myFont = "Arialn.ttf"; // default font
	public static String niteMode = "false"; // no nite mode, daytime style in webkit view 
	/**
	 * Recomputed by each Query and by each template builder that takes terms.
	 */
	static boolean logicalSearch = true;
	private static String xmlSection = "";
	/**
	 * Elapsed nanoseconds from the most recent timed parse or task.
	 */
	private static long _output = 0;
	private static String _mySAXError = "";
	private static String _SaxResult = "";
	/**
	 * Last rendered HTML. shareVerse and exportResultsData read it; LongOperation writes it from
	 * its background thread.
	 */
	public String myContent = "";
	/**
	 * Count of highlighted matches, or of plain occurrences when highlighting was skipped; shown
	 * after a search.
	 */
	int patCount = 0;
	/**
	 * Set by timeCannedSearch and cleared in onPostExecute after the timing check.
	 */
	boolean useCannnedSearch = false;
	/**
	 * Runs one search. doInBackground SAX-filters the selected Bible XML, transforms the matches
	 * with the template passed as urls[0] and highlights the terms. onPostExecute loads the HTML
	 * into the WebView and reports counts and any cap message. Content and Error carry the outcome
	 * between the two steps.
	 */
	private class LongOperation extends AsyncTask<String, Void, Void> 
	{
		public String Content = null; 
		public String Error = null;
		boolean containsKeywords = false;
		/**
		 * A search term containing any of these strings skips highlighting, and its result count
		 * is later taken as plain occurrences instead. contains() is used, so "brother" is caught
		 * by "br".
		 */
		public String[] HTML_KEYS = {"body","light","css","style","div","font","html","color","span","highlight", "yellow", "br"};
	    /**
	     * Matches one HTML tag, allowing quoted attribute values that contain '>'.
	     */
	    private static final String HTML_PATTERN = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>";
	    private Pattern pattern;
	   public LongOperation() {
	            // Compile the pattern during class construction to improve performance.
	            pattern = Pattern.compile(HTML_PATTERN);
	        }
		 @Override
		 protected void onPreExecute() { }
		 /**
		  * True when inputStr contains any item as a substring.
		  */
		 public boolean stringContainsItemFromList(String inputStr, String[] items)
		 {
		     for(int i =0; i < items.length; i++)
		     {
		         if(inputStr.contains(items[i]))
		         {
		             return true;
		         }
		     }
		     return false;
		 }
		  protected Void doInBackground(String... urls) 
		  {
	          try {
	        	 String xmlSubset;
	        	 String resultSet;
	        	 // YLT searches its single XML file; otherwise bookTestament chooses the OT or NT
	        	 // KJV file. The book and chapter arguments do not narrow the search handler.
	        	 if ( useYLT == true )
	        	 {
	        		 xmlSubset = getXMLSearchResultsFromSAX(ylt_xml_text, "Genesis", "1", searchpar, searchpar2, searchOperator);
	        	 } else {
	        		 if ( bookTestament.equals("1") )
	        		 {
	        			 xmlSubset = getXMLSearchResultsFromSAX(kjv_xml_ot_text, "Genesis", "1", searchpar, searchpar2, searchOperator);
	        		 } else {
	        			 xmlSubset = getXMLSearchResultsFromSAX(kjv_xml_text, "Matthew", "1", searchpar, searchpar2, searchOperator);
	        		 }
	        	 }
	 	         // An empty subset gets a "No matching verses" paragraph in place of a transform.
	 	         if ( xmlSubset.length() > 0 )
	 	         {
	 	        	 resultSet = xsltran.transformStringContent(xmlSubset, urls[0].toString());
	 	         } else {
	 	        	 resultSet = "<p>No matching verses found for " + searchpar + " " + ((searchpar2.length() > 0) ? searchOperator + " " + searchpar2 +"</p>" : "</p>");
	 	         }
		          if ( methodName.equalsIgnoreCase("getSearchResults") )
		          {
			          // _case is false only when ignoreCase is exactly "false"; with the default
			          // "" it is true.
			          boolean _case = false;
			          if ( ignoreCase.equals("false") == false )
			          {
			        	  _case = true;
			          }
			          if ( logicalSearch )
			          {
			        	  containsKeywords = stringContainsItemFromList(searchpar, HTML_KEYS) || stringContainsItemFromList(searchpar2, HTML_KEYS);
			          } else {
			        	  containsKeywords = stringContainsItemFromList(searchpar, HTML_KEYS);
			          }
			          // Highlighting wraps the first term in a yellow span and the second in
			          // goldenrod. patCount then comes from the XSLTGenerate helper, and a red
			          // count line is appended.
			          if ( containsKeywords == false )
			          {
				          if ( logicalSearch )
				          {
								String[] p = {"", ""};
				    	    	String[] v = {"", ""};
				    	    	p[0] = searchpar; p[1] = searchpar2;
				    	    	v[0] = "<span style=\"BACKGROUND: yellow; mso-highlight: yellow\">" + searchpar + "</span>";
				    	    	v[1] = "<span style=\"BACKGROUND: goldenrod; mso-highlight: yellow\">" + searchpar2 + "</span>";
					          	resultSet = xsltgen.changeContentsInString(p, v, resultSet, _case);
				          } else {
								String[] p = {""};
				    	    	String[] v = {""};
				    	    	p[0] = searchpar;
				    	    	v[0] = "<span style=\"BACKGROUND: yellow; mso-highlight: yellow\">" + searchpar + "</span>";
				    	    	resultSet = xsltgen.changeContentsInString(p, v, resultSet, _case);
				          }
				          patCount = xsltgen.getPatternCount();
				          resultSet += "<p><font color=\"red\" size=\"-1\">" + patCount +" words found.</font></p>";
			          }
		          }
		        	  // Content and myContent are set only when no exception occurred. After a
		        	  // failure, Content stays null and onPostExecute shows Error.
		        	  Content =  resultSet ;
		        	  myContent = Content;
					} catch (Exception e) {
	                Error = e.getMessage();
	            }
	            return null;
	        }
	        /**
	         * matches() requires the whole text to be one tag: "<br/>" gives true, "<p>x</p>"
	         * gives false.
	         */
	        public boolean isHTML(String text) {
	            Matcher matcher = pattern.matcher(text);
	            return matcher.matches();
	        }
			/**
			 * Logs long text in 4000-character chunks. A 9000-character buffer gives chunkCount 2
			 * and chunks [0,4000), [4000,8000) and [8000,9000); at exactly 8000 characters the
			 * last chunk is empty.
			 */
			public void breakDownLog(StringBuffer sb)
			{
				if ( sb.length() > 4000 )
				{
					Log.i(TAG,"sb.length = " + sb.length());
					int chunkCount = sb.length()/4000;     // integer division
					for (int i=0;i<=chunkCount;i++) 
					{
						int max = 4000 * (i + 1);
						if (max >= sb.length()) 
						{
							Log.i(TAG, "chunk " + i + " of " + chunkCount + ":\n" + sb.substring(4000 * i));
						} else {
							Log.i(TAG, "chunk " + i + " of " + chunkCount + ":\n" + sb.substring(4000 * i, max));
						}
					}     
				} else {
					Log.i(TAG, sb.toString());
				}
			}
		 	/**
		 	 * Counts non-overlapping occurrences of findStr in str.
		 	 */
		 	public int getPatCount( String findStr, String str) 
		 	{
			    // Example: "aa" in "aaaa" gives 2. findStr must be non-empty for the index to
			    // advance; onPostExecute only calls this with a non-empty searchpar.
			    int lastIndex = 0;
			    int count = 0;
			    while(lastIndex != -1)
			    {
			        lastIndex = str.indexOf(findStr,lastIndex);
			        if(lastIndex != -1)
			        {
			            count ++;
			            lastIndex += findStr.length();
			        }
			    }
			    return count;
		    }
	    /**
	     * The canned branch only compares xsltran.getTiming() divided by 1000000 with 20000. A
	     * normal run shows the content or the error, then the result count. When the terms hit
	     * HTML_KEYS, that count is recomputed as plain occurrences of searchpar in the HTML.
	     */
	    @Override
	    protected void onPostExecute(Void unused) 
	    {
	    	long totalTime = 0;
	    	if ( useCannnedSearch == true )
	    	{
	    		useCannnedSearch = false;
		    	totalTime = xsltran.getTiming()/1000000;
		    	if ( pd != null )
		    	{
		    		pd.dismiss();
		    	}
		    	if ( totalTime >= 20000 )
		    	{
					Toast toast = Toast.makeText(getApplicationContext(), "Sorry, the performance of you device is too slow to use KJV Bible..", Toast.LENGTH_LONG);
					toast.show();
		    	}
	    	} else {
		        if (Content != null)
		        {
		            if (Error != null) 
		            {
		        		Toast toast = Toast.makeText(getApplicationContext(), "Error: [" + Error + "] content data size: " + Content.length(), Toast.LENGTH_LONG);
		    			toast.show();
		            	Log.e(TAG, "Error: [" + Error);
		            } else {
		        		Toast toast = Toast.makeText(getApplicationContext(), "content size: " + Content.length(), Toast.LENGTH_LONG);
		    			toast.show();
		    			loadHTMLintoWebView(Content); 
		            }
			        if (searchpar.equals("") == false) 
			        {
			        	if ( containsKeywords == true )
			        	{
			        		patCount = getPatCount(searchpar, Content);
			        	}
		        		Toast toast = Toast.makeText(getApplicationContext(), patCount + " search results returned in " + bibleForm + " Bible", Toast.LENGTH_LONG);
		    		    toast.show(); 
			        }
		        }else {
	        		Toast toast = Toast.makeText(getApplicationContext(), "Error: " + Error, Toast.LENGTH_LONG);
	    			toast.show();
			        Log.e(TAG, "null content returned.");
			        pd.dismiss();
		        }
		    	lEndTime = System.nanoTime();
		    	_output = lEndTime - lStartTime;
	    	}
	    	// Shows the cap message when the search stopped at max_search_results. The message
	    	// stays set until a later search completes in full.
	    	if ( _mySAXError.length() > 0 )
	    	{
	    		 Toast toast = Toast.makeText(getAppContext(), _mySAXError, Toast.LENGTH_LONG);
	    		 toast.show();
	    	}
	    }
	 }
	/**
	 * Second stage after DomParseTask. param holds xml, book and chapter, optionally followed by
	 * term 1, term 2 and operator. A non-empty operator turns on searching and is copied into the
	 * static searchOperator. doInBackground transforms the XML with a template from
	 * figureXSLTemplateSettingsFromParams, and onPostExecute shows the result.
	 */
	private static class ChapterParseTask extends AsyncTask<String, Integer, String>  
	{
		String myXML = "";
		String myBook = "";
		String myChap = "";
		String part1 = "";
		String part2 = "";
		boolean doTheSearch = false;
		@Override
	    protected void onPreExecute() { 
			lStartTime = System.nanoTime();
		}
		@Override
	    protected String doInBackground(String... param) {
			myXML = param[0];
			myBook = param[1];
			myChap = param[2];
			part1 = "";
			part2 = "";
			doTheSearch = false;
			if ( param.length > 3 )
			{
				if ( param[3].length() > 0 )
				{
					part1 = param[3];
				}
			}
			if ( param.length > 4 )
			{
				if ( param[4].length() > 0 )
				{
					part2 = param[4];
				}
			}
			if ( param.length > 5 )
			{
				if ( param[5].length() > 0 )
				{
					doTheSearch = true;
				}
				if ( param[5].length() > 0 )
				{
					searchOperator = param[5];
				}
			}
			lStartTime = System.nanoTime();
			return xsltran.transformStringContent(myXML, figureXSLTemplateSettingsFromParams(myBook,myChap,part1,part2,doTheSearch));
        }
		@Override
        protected void onPostExecute(String result) {
			// final result
			lEndTime = System.nanoTime();
	    	_output = lEndTime - lStartTime;
			loadHTMLintoWebView(result);
		}
		}
	// performance checks
	private static long lStartTime = 0;
	/**
	 * Start and end stamps shared by every timed parse and task; each run overwrites them.
	 */
	private static long lEndTime = 0;
	/**
	 * Extracts one chapter of one book from XMLBIBLE text with SAX and returns it, by way of
	 * _SaxResult, as a smaller XMLBIBLE document. Book and chapter are matched ignoring case
	 * against the BIBLEBOOK name and CHAPTER number.
	 */
	public static String SAXParseStringInputStream(String xmlData, final String bookName, final String chapterNumber)
	{
    	lStartTime = System.nanoTime();
    	try
		{
			//get a factory
			SAXParserFactory spf = SAXParserFactory.newInstance();
		
			//get a new instance of parser
			SAXParser sp = spf.newSAXParser();
		
			//create a handler for xml specified elements to grab
	        DefaultHandler handler = new DefaultHandler()
			{
				boolean inVerse = false;
				boolean inChapter = false;
				boolean inBook = false;
				String v_attrValue = "";
				String c_attrNumbValue = "";
				String b_attrNumbValue = "";
				String b_attrNameValue = "";
				String v_resultSet = "";
				String c_resultSet = "";
				String resultSet = "";
				final String myChapterNumber = chapterNumber;
				final String myBookName = bookName;
				
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
				{
					// Attributes are read by position: the first VERS or CHAPTER attribute is the
					// number, and BIBLEBOOK's first is the number and second the name. The source
					// XML must keep that order.
					if (qName.equalsIgnoreCase("VERS"))
					{
				        v_attrValue = attributes.getValue(0);
						inVerse = true;
					} 
					if (qName.equalsIgnoreCase("CHAPTER"))
					{
				        c_attrNumbValue = attributes.getValue(0);
						inChapter = true;
					} 
					if (qName.equalsIgnoreCase("BIBLEBOOK"))
					{
				        b_attrNumbValue = attributes.getValue(0);
				        b_attrNameValue = attributes.getValue(1);
						inBook = true;
					} 
				}
				
				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException
				{
					if (qName.equalsIgnoreCase("VERS"))
					{
					} 
					if (qName.equalsIgnoreCase("CHAPTER"))
					{
						// A matching chapter wraps the collected verses. The book's end tag then
						// wraps the chapters and resets both buffers.
						if (myChapterNumber.equalsIgnoreCase(c_attrNumbValue) && myBookName.equalsIgnoreCase(b_attrNameValue))
						{
							c_resultSet += "<CHAPTER cnumber=\"" + c_attrNumbValue + "\">\n" + v_resultSet + "</CHAPTER>\n";
							v_resultSet = "";
						}
					} 
					if (qName.equalsIgnoreCase("BIBLEBOOK"))
					{
						if (myBookName.equalsIgnoreCase(b_attrNameValue))
						{
							resultSet += "<BIBLEBOOK bnumber=\"" + b_attrNumbValue + "\" bname=\"" + b_attrNameValue +"\">\n" + c_resultSet + "\n</BIBLEBOOK>\n";
							c_resultSet = "";
							v_resultSet = "";
						}
					} 
					if (qName.equalsIgnoreCase("XMLBIBLE"))
					{
						// Published only when the closing XMLBIBLE tag is reached.
						setSAXresult("<XMLBIBLE>\n" + resultSet + "</XMLBIBLE>\n");
					}
				}
				
				@Override
				public void characters(char ch[], int start, int length) throws SAXException 
				{
					// Only the first character chunk after a VERS start is kept, because inVerse
					// is reset here. The whitespace chunk after a CHAPTER or BIBLEBOOK start just
					// clears those flags.
					if (inVerse) 
					{
						if ( myChapterNumber.equalsIgnoreCase(c_attrNumbValue) && myBookName.equalsIgnoreCase(b_attrNameValue) )
						{
							v_resultSet += "<VERS vnumber=\"" + v_attrValue + "\">" + new String(ch, start, length) + "</VERS>\n";
						}
						inVerse = false;
					}
					if (inChapter)
					{
						inChapter = false;
					}
					if (inBook)
					{
						inBook = false;
					}
				}
			};
			// Bytes come from myDOCEncoding. A parse error is printed, and the last published
			// result is returned.
			sp.parse(new ByteArrayInputStream(xmlData.getBytes(myDOCEncoding)), handler);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
    	lEndTime = System.nanoTime();
    	_output = lEndTime - lStartTime;
		return _SaxResult;
	}
	/**
	 * Scans every verse of the XMLBIBLE text and keeps those containing the terms, ignoring case:
	 * with "and" both must occur, with "or" either, otherwise only the first. Each hit becomes its
	 * own BIBLEBOOK/CHAPTER/VERS block, so two hits in one chapter appear as two blocks. The
	 * result returns through _SaxResult.
	 */
	public static String SAXSearchStringInputStream(String xmlData, final String bookName, final String chapterNumber, final String searchp1, final String searchp2, final String logicOp)
	{
    	lStartTime = System.nanoTime();
    	try
		{
			//get a factory
			SAXParserFactory spf = SAXParserFactory.newInstance();
		
			//get a new instance of parser
			SAXParser sp = spf.newSAXParser();
		
			//create a handler for xml specified elements to grab
	        DefaultHandler handler = new DefaultHandler()
			{
				boolean inVerse = false;
				boolean inChapter = false;
				boolean inBook = false;
				String v_attrValue = "";
				String c_attrNumbValue = "";
				String b_attrNumbValue = "";
				String b_attrNameValue = "";
				String v_resultSet = "";
				String c_resultSet = "";
				String resultSet = "";
				final String myChapterNumber = chapterNumber;
				final String myBookName = bookName;
				boolean useAnd = logicOp.equals("and");
				boolean useOr = logicOp.equals("or");
				boolean haveMatch = false;
				int myVerseCount = 0;
				
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
				{
					if (qName.equalsIgnoreCase("VERS"))
					{
				        v_attrValue = attributes.getValue(0);
						inVerse = true;
						// haveMatch resets at each verse start, so at the end tag it reflects only
						// the current verse.
						haveMatch = false;
					} 
					if (qName.equalsIgnoreCase("CHAPTER"))
					{
				        c_attrNumbValue = attributes.getValue(0);
						inChapter = true;
					} 
					if (qName.equalsIgnoreCase("BIBLEBOOK"))
					{
				        b_attrNumbValue = attributes.getValue(0);
				        b_attrNameValue = attributes.getValue(1);
						inBook = true;
					} 
				}
				
				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException
				{
					if (qName.equalsIgnoreCase("VERS"))
					{
						if (haveMatch)
						{
							// The limit check runs before the append. With max_search_results at
							// 25, the first 25 matching verses are kept and the 26th match stops
							// the parse.
							if (myVerseCount >= max_search_results)
							{
								setSAXError("Only displaying [" + max_search_results + "] verses. However, you found more results..\nPlease raise the max value in prefs to get more results.");
								// The partial result is published before throwing, because after
								// this the parse never reaches the closing XMLBIBLE tag.
								setSAXresult("<XMLBIBLE>\n" + resultSet + "</XMLBIBLE>\n");
								// stop parsing once the limit is exceeded
								throw new SAXException(new SAXException());
							}
							resultSet += "<BIBLEBOOK bnumber=\"" + b_attrNumbValue + "\" bname=\"" + b_attrNameValue +"\">\n<CHAPTER cnumber=\"" + c_attrNumbValue + "\">\n" + v_resultSet + "</CHAPTER>\n\n</BIBLEBOOK>\n";
							v_resultSet = "";
							myVerseCount+=1;
						}
					} 
					if (qName.equalsIgnoreCase("CHAPTER") && haveMatch)
					{
					} 
					if (qName.equalsIgnoreCase("BIBLEBOOK") && haveMatch)
					{
					} 
					// Reached only by a complete parse, which sets or clears the cap message and
					// publishes the result.
					if (qName.equalsIgnoreCase("XMLBIBLE"))
					{
						if (myVerseCount >= max_search_results)
						{
							setSAXError("Only displaying [" + max_search_results + "] verses. However, you found more results..\nPlease raise the max value in prefs to get more results.");
						} else {
							setSAXError("");
						}
						setSAXresult("<XMLBIBLE>\n" + resultSet + "</XMLBIBLE>\n");
					}
				}
				
				@Override
				public void characters(char ch[], int start, int length) throws SAXException 
				{
					String tempVerse = new String(ch, start, length);
					
					if (inVerse) 
					{
							if ( useAnd )
							{
								// Example with "voice" and "old": a verse containing both words
								// matches under "and", while one containing only "voice" matches
								// only under "or".
								if ( (tempVerse.toLowerCase().contains(searchp1.toLowerCase()) == true) && (tempVerse.toLowerCase().contains(searchp2.toLowerCase()) == true) )
								{
									v_resultSet += "<VERS vnumber=\"" + v_attrValue + "\">" + tempVerse + "</VERS>\n";
									haveMatch = true;
								}
							} else {
								if ( useOr )
								{
									if ( (tempVerse.toLowerCase().contains(searchp1.toLowerCase()) == true) || (tempVerse.toLowerCase().contains(searchp2.toLowerCase()) == true) )
									{
										v_resultSet += "<VERS vnumber=\"" + v_attrValue + "\">" + tempVerse + "</VERS>\n";
										haveMatch = true;
									}
								} else {
									// single word search
									if ( (tempVerse.toLowerCase().contains(searchp1.toLowerCase()) == true) )
									{
										v_resultSet += "<VERS vnumber=\"" + v_attrValue + "\">" + tempVerse + "</VERS>\n";
										haveMatch = true;
									}
								}
							}
						inVerse = false;
					}
					if (inChapter)
					{
						inChapter = false;
					}
					if (inBook)
					{
						inBook = false;
					}
				}
			};
			sp.parse(new ByteArrayInputStream(xmlData.getBytes(myDOCEncoding)), handler);
		} catch (SAXException e)
		{
		    // The limit stop lands in this catch; the result published before the throw is
		    // returned below.
		    if(e.getCause() instanceof SAXParseException) 
		    {
		        Log.i(TAG, "SAXSearchStringInputStream-->" + _mySAXError);
		    }
		} catch (Exception e)
		{
		e.printStackTrace();
		}
    	lEndTime = System.nanoTime();
    	_output = lEndTime - lStartTime;
		return _SaxResult;
	}
	/**
	 * Current prefs object; null until saved prefs are imported or createKjvJSONPrefs runs.
	 */
	private JSONObject KjvJSONPrefs;
	private SharedPreferences kjvSavedJSONPrefs;
	public boolean usePanes = false;
	public boolean syncPanes = false;
	public boolean syncMHcPanes = false;
	public static boolean shared_data_as_html = false;
	/**
	 * True while the next split-pane Read fills the top pane. Set from the pane activity's result,
	 * and reset to true when prefs come back.
	 */
	public boolean isTop = true;
	/**
	 * Top-pane state returned by the split-pane activity and sent back on the next bottom-pane
	 * Read.
	 */
	String top_book = "", top_bookChapter = "", top_bookVerse = "", top_useASV = "", top_useNIV = "", top_useYLT = "", top_xslText = "", top_xslData = "", top_bookTestament = "";
	String top_xslContents = "";
	public static String defaultBookmarksFile = "";
	/**
	 * Bookmarks file path. Defaults to baseDir/KJV_Bookmarks_gson.txt and can be replaced from
	 * saved prefs.
	 */
	public String defaultBookmarksLocation ="";
	Button button_query;
	Button button_open_bookmarks;
	Button button_read;
	Button button_save;
	Button button_share;
	Spinner spinner1_bible_trans;
	Spinner  mSpinner;
	public ArrayAdapter<CharSequence> books_adapter;
	public ArrayAdapter<CharSequence> btrans_adapter;
	public ArrayAdapter<CharSequence> styles_adapter;
	EditText editText_search;
	EditText editText_search2;
	EditText editText_chapter;
	EditText editText_verse;
	Spinner  searchOp_Spinner;
	public ArrayAdapter<CharSequence> searchOp_adapter;
	public static String asv_chapter_stylesheet;
	public static String asv_verse_stylesheet;
	public static String asv_book_stylesheet;
	public static String asv_search_stylesheet;
	public static String asv_search_multi_stylesheet;
	public static String asv_search_cs_stylesheet;
	public static String asv_search_multi_or_stylesheet;
	public static String kjv_xml_text = null;
	public static String kjv_xml_ot_text = null;
	public static String ylt_xml_text = null;
	public static String asv_xml_text = null;
	public static String niv_xml_text = null;
	public static String book_stylesheet = null;
	public static String chapter_stylesheet = null;	
	public static String verse_stylesheet = null;
	public static String search_stylesheet = null;
	public static String search_multi_stylesheet = null;
	public static String search_multi_or_stylesheet = null;
	public static String search_cs_stylesheet = null; // exact case search
	public static String xmlbible_book_stylesheet = null;
	public static String xmlbible_chapter_stylesheet = null;	
	public static String xmlbible_verse_stylesheet = null;
	public static String xmlbible_search_stylesheet = null;
	public static String xmlbible_search_multi_stylesheet = null;
	public static String xmlbible_search_multi_or_stylesheet = null;
	public static String xmlbible_search_cs_stylesheet = null; // exact case search
	public static String kjv_bookPositionlist = ""; // kjv list of book positions
	public static TestXPath xpathEvaluate = null;
	public static XSLTGenerate xsltgen = null;
	public static XSLTransform xsltran  = null;
	/**
	 * Charset used to turn XML strings into bytes for SAX and DOM parsing, to read assets, and to
	 * hand HTML to the WebView.
	 */
	public static String myDOCEncoding = "ISO-8859-1";
	public String versionInfo = "";
	static WebView webView = null;
	public static XMLParserHelper xmlparser = new XMLParserHelper();
	boolean bookmark_data_as_html = true;
	public static String css_content = "";
	public File selectedOpmlFile = null;
	public static String baseDir = "";
	/**
	 * "KJV" or "YLT" after a Query; used in progress titles, toasts and export file names.
	 */
	public static String bibleForm = "KJV";
	// gson classes	  	  	
 	public static KJVGsonBookmarkHelper gsonBookmarkHelper = null;
	/**
	 * Created by setGsonResources; gsonBookmarkHelper imports into and serializes this store.
	 */
	public static KJVBookMarkObject gsonBookmarks = null;
	/**
	 * Last bookmarks JSON read from file or generated from the seed.
	 */
	public static String kjvBookmarksGSONin = "";
	// kjv default style sheets
	public static  String standardStyle = "";
	public static String logosStyle = "";
	public static String eletantStyle = "";
	public static String regularStyle = "";
	public static ArrayList<BookmarkObj> Bookmarks = new ArrayList<BookmarkObj>();
	/**
	 * First stage of a two-step read. param holds xml, book, chapter and "true" or "false" for a
	 * whole book. doInBackground cuts the subset by DOM, and onPostExecute starts ChapterParseTask
	 * on it. For a whole book the chapter is blanked, so the book template is chosen.
	 */
	private class DomParseTask extends AsyncTask<String, Integer, String>  
	{
			String myBook = "";
			String myChap = "";
			boolean getMyBook = false;
			@Override
		    protected void onPreExecute() { 
				lStartTime = System.nanoTime();
			}
			@Override
		    protected String doInBackground(String... param) {
				myBook = param[1];
				myChap = param[2];
				getMyBook = Boolean.parseBoolean(param[3]);
				return getXMLFromParseAsDOM(param[0], param[1], param[2], param[3]);
	        }
			@Override
	        protected void onProgressUpdate(Integer... progress) {
	        }
			@Override
	        protected void onPostExecute(String result) {
				lEndTime = System.nanoTime();
				_output = lEndTime - lStartTime;
				// Logs only the first 250 characters of a longer result.
				if ( result.length() > 250 )
				{
					Log.i(TAG, "-->\n" + result.substring(0,250));
				}
				if ( getMyBook == true )
				{
					myChap = "";
				}
			    new ChapterParseTask().execute(new String[] {result, myBook, myChap});
			}
	}
}
