/*
 * Turns a spoken request into a Bible lookup, then shows the result, can read it aloud and can
 * share it. The recognizer's first result goes through replaceKeys, which strips command words and
 * sets the hasSearch, hasAnd, hasOr, hasPreNum, hasChapter and hasVerse flags. figureOutQuery then
 * splits the remaining words into a book, chapter, verse or search words, fills an XSLT template
 * and starts a LongVROperation. That task fetches XML through MainActivity's SAX helpers,
 * transforms it and highlights search words off the UI thread; onPostExecute loads the HTML into
 * the WebView and may speak it. The flags and the bookTitle, bookChapter, bookVerse and searchpar
 * fields are shared across these steps, so replaceKeys must run before figureOutQuery for each
 * request.
 */
package com.zalvolor.kjvbible;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolor.tts.Speaker;
import com.zalvolor.utils.xml.TestXPath;
import com.zalvolor.utils.xml.XSLTGenerate;
import com.zalvolor.utils.xml.XSLTransform;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

public class VoiceListenActivity extends Activity {
	/**
	 * Book position XML copied from MainActivity in onCreate; XPath queries read each book's
	 * numChapters and testament from it.
	 */
	public static String kjv_bookPositionlist = "";
	/**
	 * Passed to setResult as the result code, not a request code, whenever the screen closes
	 * through the close button or back.
	 */
	private final int LISTENER_CHECK_CODE = 17;
	static final int VOICE_RECOGNITION_REQUEST_CODE = 7;
	static public boolean canListen = false;
	Button button_listen, button_share_verse, button_help;
	public Activity callingActivity;
	public Context callingContext;
	Button close_button;
	public TextView status;
	public TextView textView_words_captured;
	public TextView textView_verseCount;
	ScrollView ScrollView_voice_rec;
	WebView webView_result;
	public String capturedWords = "";
	/**
	 * These flags are reset and set by replaceKeys for each request, then read by figureOutQuery,
	 * the background task, loadHTMLintoWebView and directSpeak.
	 */
	public Boolean hasSearch = false;
	public Boolean hasAnd = false;
	public Boolean hasOr = false;
	public Boolean hasPreNum = false;
	public Boolean hasChapter = false;
	public Boolean hasVerse = false;
	/**
	 * Set from the parsed title, chapter and verse before a search replaces bookTitle and
	 * bookChapter, and used for the share subject.
	 */
	public String mybookVerse = "";
	public String mybookChapter;
	public String mybookTitle;	
	public TestXPath xpathEvaluate;
	public XSLTGenerate xsltgen;
	public XSLTransform xsltran;
	public LongVROperation queryOperation;
	/**
	 * Speaker toggle state; it is also set to true when a verse result is spoken automatically.
	 */
	public Boolean isChecked = false;
	public Speaker speaker;
	public ProgressDialog vsearch_pd;
	/**
	 * Number of highlighted matches from the last search; it is reset to 0 before each task
	 * starts.
	 */
	public int patCount = 0; 
	 
	ImageButton imageButton_speaker;

	final String TAG = "VoiceListenActivity";
	/**
	 * HTML of the last result, which directSpeak and sharePlayedVerse read.
	 */
	String myContent = "";
	/**
	 * A value of "1" makes the background task read MainActivity.kjv_xml_ot_text; any other value
	 * makes it read kjv_xml_text.
	 */
	String myBookTestament = "1";
	/**
	 * True for and/or searches, which need two search words and highlight both.
	 */
	Boolean logicalSearch = false;
	String searchpar = "";
	String searchpar2 = "";	
	String methodName = "";
	String css_content = "";
	String bookTextName = "";
	protected static final int REQUEST_OK = 1;
	String bookTitle = "";
	String bookChapter = "";
	String bookVerse = "";
	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_recog_activity);
		// The speaker, the XPath and XSLT helpers and the position list are statics owned by other
		// activities, so those must be set up before this screen opens.
		speaker = SwipePageViewActivity.speaker;

		textView_words_captured = (TextView) findViewById(R.id.textView_words_captured);
		textView_verseCount = (TextView) findViewById(R.id.textView_verseCount);
		ScrollView_voice_rec = (ScrollView) findViewById(R.id.ScrollView_voice_rec);
		imageButton_speaker = (ImageButton) findViewById(R.id.imageButton_speaker);
		imageButton_speaker.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Turning the speaker on allows speech and reads the current content if
				// text-to-speech is available; otherwise it asks the system to install TTS data.
				// Turning it off disallows speech and pauses the speaker.
				if (!isChecked) {
					isChecked = true;
					imageButton_speaker
							.setImageResource(R.drawable.speaker_on1);
			
					if (SwipePageViewActivity.textToSpeechAvailable) {
						if (speaker != null) {
							speaker.allow(true);
							directSpeak();
						}
					} else {
						Toast.makeText(
								getApplicationContext(),
								"No Text-to-Speach Language support installed..",
								Toast.LENGTH_LONG).show();
						Intent install = new Intent();
						install.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
						startActivity(install);
					}
				} else {
					isChecked = false;
					imageButton_speaker
							.setImageResource(R.drawable.speaker_off1);
					if (speaker != null) {
						speaker.allow(false);
						speaker.pause(0);
					}
				}
			}

		});

		webView_result = (WebView) findViewById(R.id.webView_result);
		// Scrolls both the WebView and its enclosing ScrollView back to the top after each load,
		// so every new result starts at its beginning.
		webView_result.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				webView_result.scrollTo(0, 0);
				ScrollView_voice_rec.scrollTo(0, 0);
				webView_result.pageUp(true);
				super.onPageFinished(view, url);
			}
		});

		xpathEvaluate = MainActivity.xpathEvaluate;
		xsltgen = MainActivity.xsltgen;
		xsltran = MainActivity.xsltran;
		kjv_bookPositionlist = MainActivity.kjv_bookPositionlist;

		button_listen = (Button) findViewById(R.id.button_listen);
		button_listen.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				createVoiceSearchIntent(true);
			}
		});
		button_share_verse = (Button) findViewById(R.id.button_share_verse);
		button_share_verse.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				sharePlayedVerse();
			}
		});
		button_help = (Button) findViewById(R.id.button_help);
		button_help.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent myIntent = new Intent(VoiceListenActivity.this,
						KJVHelpActivity.class);
				VoiceListenActivity.this.startActivity(myIntent);
			}
		});
		close_button = (Button) findViewById(R.id.button1_close);
		close_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Returns the captured text under "MESSAGE", the same as onBackPressed.
				Intent retData = new Intent();
				retData.putExtra("MESSAGE", textView_words_captured.getText()
						.toString());
				setResult(LISTENER_CHECK_CODE, retData);
				finish();
			}
		});

		// Runs after all views exist, because canListenToMe may launch the recognizer or run a
		// query that writes to them.
		canListen = canListenToMe(SwipePageViewActivity.myContext,SwipePageViewActivity.listening_status);
	}
	
	/**
	 * Keeps the given context and status line when they are non-null, then asks the PackageManager
	 * whether any activity handles ACTION_RECOGNIZE_SPEECH. If one does, recognition starts at
	 * once; if none does, a toast appears and a fixed sample request runs through replaceKeys and
	 * figureOutQuery. A null context throws inside the try, and the method returns false.
	 */
	public boolean canListenToMe(Context apContext, TextView mystatusLine) {
		if (mystatusLine != null) {
			status = mystatusLine;
		}
		if (apContext != null) {
			callingContext = apContext;
		}
		boolean canListenToVoice;
		try {
			PackageManager pm = apContext.getPackageManager();					
			List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			if (activities.size() != 0) {
				canListenToVoice = true;
				createVoiceSearchIntent(true);
			} else {
				canListenToVoice = false;				
				Toast.makeText(apContext, "No speech to text engine.", Toast.LENGTH_LONG).show();

				// The sample reduces to "John  3  16" with hasChapter and hasVerse set, so
				// figureOutQuery asks for a single verse.
				String re1 = replaceKeys("Bible read John chapter 3 verse 16").trim();
				figureOutQuery(re1);
			}

		} catch (Exception e) {
			canListenToVoice = false;
			e.printStackTrace();
		}
		return canListenToVoice;
	}	

	/**
	 * Builds a free-form recognition intent. When runit is true it starts the intent with request
	 * code 7, which onActivityResult matches. The intent is returned either way.
	 */
	public Intent createVoiceSearchIntent(boolean runit) {
		Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
		// On release 1.5 the intent is pinned to a named recognition service class.
		if (Build.VERSION.RELEASE.equals("1.5")) {
			i = i
					.setClassName("com.google.android.voiceservice",
							"com.google.android.voiceservice.IMERecognitionService");
		}

		if (runit) {
			try {
				startActivityForResult(i, VOICE_RECOGNITION_REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
				// couldn't find activity for voice search,
				// go to market and install it
				String voiceSearchApp = "com.google.android.voicesearch&hl=en";
				// Reached when no activity handles the intent; a browser opens the store listing
				// for a voice search app instead.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("https://market.android.com/details?id="
								+ voiceSearchApp));
				startActivity(browserIntent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this,"Error initializing speech to text engine: " + e.getMessage(),Toast.LENGTH_LONG).show();
			}
		}
		return i;
	}

	
	public void onBackPressed() {
		Intent retData = new Intent();
		retData.putExtra("MESSAGE", textView_words_captured.getText()
				.toString());
		setResult(LISTENER_CHECK_CODE, retData);
		finish();
		return;
	}

	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results for this screen's own request code are handled; a cancelled
		// recognition leaves the screen unchanged.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			ArrayList<String> thingsYouSaid = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Only the first candidate is used. The raw words and the normalized form in brackets
			// are both shown so the user can see how the request was read.
			status.setText(thingsYouSaid.get(0));	
			capturedWords = thingsYouSaid.get(0);
			String resp = replaceKeys(capturedWords).trim();
			textView_words_captured.setText(thingsYouSaid.get(0) + " \n--> [" + resp+"]");

			figureOutQuery(resp);
			
		}
	}

	/**
	 * Turns normalized words into a query, using the flags replaceKeys set. The title comes first,
	 * then the chapter, then the verse; search requests instead take their words from the first
	 * tokens. The request is validated, and only a valid request builds the stylesheet, shows a
	 * cancelable progress dialog and starts a new background task. An invalid one shows an error
	 * toast.
	 */
	public void figureOutQuery(String resp){		
		int chIdx = 1;
		String s = resp;
		// Collapses the double spaces left where replaceKeys removed words, so "John  3  16"
		// splits into "John", "3", "16".
		s = s.replaceAll("  ", " ");
		String[] splitspeech = s.split(" ");
		String searchParam1 = "";
		String searchParam2 = "";
		String searchOperator = "";
		String bookTestament = "";
		String bookTextname = "";
		String style = "standard.css";
		bookTitle = ""; 
		bookChapter = "";
		bookVerse = "";
		searchpar = "";
		searchpar2 = "";
		String xslData = "";
		String _methodName = "";

		// hasPreNum means the title spans two tokens: "1 John 3" gives the title "1 John" and
		// reads the chapter at index 2.
		if (hasPreNum) {
			bookTitle = splitspeech[0].trim() + " " + splitspeech[1].trim();
			chIdx = 2;
		} else {
			chIdx = 1;
			bookTitle = splitspeech[0].trim();
		}
		boolean isGood = true;
		// A missing verse token is caught and leaves bookVerse empty. Without a chapter the whole
		// book is requested.
		if (hasChapter && hasVerse) {
			bookChapter = splitspeech[chIdx++].trim();
			try {
				bookVerse = splitspeech[chIdx].trim();
			} catch (Exception e) { 	}
			_methodName = "getVerse";
			xslData = MainActivity.verse_stylesheet; // get verse
		} else if (hasChapter) {
			try { 	bookChapter = splitspeech[chIdx++].trim();	} 
			catch (Exception e) { }
			_methodName = "getChapter";
			xslData = MainActivity.chapter_stylesheet; // get entire chapter
		} else {
			_methodName = "getBook";
			xslData = MainActivity.book_stylesheet;
		}
		if (!bookTitle.equals("")) {
			bookTitle = bookTitle.trim();
		}
		if (!bookChapter.equals("")) {
			bookChapter = bookChapter.trim();
		}
		if (!bookVerse.equals("")) {
			bookVerse = bookVerse.trim();
		}
		mybookTitle = bookTitle;
		mybookChapter = bookChapter;
		mybookVerse = bookVerse;

		// In a search the parsed title is discarded. "search love and faith" becomes "love faith",
		// so searchParam1 is "love" and searchParam2 is "faith", and the and-stylesheet is used.
		if (hasSearch == true) {
			if (hasOr == true) {
				searchOperator = "or";
				// An and/or search needs at least two words left, one per operand; with one word
				// searchParam2 stays empty and the query is refused below.
				searchParam1 = splitspeech[0].trim();
				try { searchParam2 = splitspeech[1].trim(); } catch (Exception e) { }
				xslData = MainActivity.search_multi_or_stylesheet;
				logicalSearch = true;
				searchpar = searchParam1;
				searchpar2 = searchParam2;

			} else if (hasAnd == true) {
				searchOperator = "and";
				searchParam1 = splitspeech[0].trim();
				try { searchParam2 = splitspeech[1].trim(); } catch (Exception e) { }
				xslData = MainActivity.search_multi_stylesheet;
				logicalSearch = true;
				searchpar = searchParam1;
				searchpar2 = searchParam2;
			} else {
				searchParam1 = splitspeech[0].trim();
				xslData = MainActivity.search_stylesheet;
				logicalSearch = false;
				searchpar = searchParam1;
			}
			// Searches are anchored at Genesis 1 or Matthew 1, chosen by
			// MainActivity.bookTestament.
			bookTestament = MainActivity.bookTestament;
			if (bookTestament.equals("1")) {
				bookTitle = "Genesis";
			} else {
				bookTitle = "Matthew";
			}
			bookChapter = "1";
			_methodName = "getSearchResults";
		}
		
		// Chapter lookups are checked against the book's chapter count. If numChapters reads 21,
		// chapter 22 fails and only the error toast appears.
		if (hasSearch == false && hasChapter) {
			bookTestament = getBookTestament(bookTitle);
			isGood = chechValidNumChapters(bookTitle, bookChapter);
		}
		// A search needs a first word, and an and/or search needs a second one; a reference needs
		// a title.
		if (hasSearch) {
			if (searchParam1.length()==0 || (logicalSearch && searchParam2.length()==0)){
				isGood = false;
			}
		} else {
			if (bookTitle.length()==0){
				isGood = false;
			}
		}
		
		if (isGood == true) {
			methodName = _methodName;
			if (hasSearch == false) {
				bookTestament = getBookTestament(bookTitle);
			}

			bookTextname = bookTitle;
			// The CSS is built from the current font, text size and night mode and fills the
			// #MYSTYLESHEET# placeholder.
			css_content = MainActivity.getDynamicCSS(MainActivity.myFont, Integer.toString(MainActivity.text_size), MainActivity.niteMode);
			bookTextName = bookTextname;
			String xsltContents = genTemplate2(searchParam1, searchParam2, searchOperator, bookChapter,bookVerse, bookTitle, style, bookTestament,bookTextName, xslData, css_content);
			
			vsearch_pd = ProgressDialog.show(VoiceListenActivity.this, "Searching Bible for verse(s)..",
					methodName + " [" +s+"]", true);
			vsearch_pd.setCancelable(true);
			// Canceling the dialog goes through handleOnBackButton, which also cancels the running
			// task.
			vsearch_pd.setOnCancelListener(new DialogInterface.OnCancelListener() {  
		        public void onCancel(DialogInterface dialog) {  
		        	handleOnBackButton();
		        }
		    });
			
			// patCount and myBookTestament are set before execute because doInBackground reads
			// them.
			patCount = 0;
			myBookTestament = bookTestament;
			// A fresh task is created for each query because an AsyncTask instance can be executed
			// only once.
			queryOperation = new LongVROperation();
			queryOperation.execute(new String[] { xsltContents });
		} else {
			Toast.makeText(this, "Error: could not get Bible text for " + bookTitle + " " + bookChapter + " " + bookVerse
							+ "\nPlease Try Again.", Toast.LENGTH_LONG).show();
		}
	} 

	/**
	 * Cancels the running task with interruption allowed, and dismisses the progress dialog with a
	 * notice when one exists.
	 */
	private void handleOnBackButton()
	{
		if (queryOperation != null){
			queryOperation.cancel(true);
		}
		if (vsearch_pd != null){
			vsearch_pd.dismiss();
			if (getApplicationContext() != null){
				Toast.makeText(getApplicationContext(), "Query Operation cancelled..", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Resets every flag, then strips command words and records what they implied. "search" is
	 * matched case-sensitively, while "Bible" is removed in any case. "chapter" and "verse" are
	 * matched as substrings on both paths, and each is removed wherever it occurs. The result is
	 * untrimmed, so callers trim it.
	 */
	public String replaceKeys(String words) {
		String substringFound = words;
		hasSearch = false;
		hasAnd = false;
		hasOr = false;
		hasChapter = false;
		hasVerse = false;
		hasPreNum = false;
		if (words.indexOf("search") != -1) {
			hasSearch = true;
			substringFound = words.replaceAll("(?i)\\bBible\\b", "").replaceAll(
					"\\bsearch\\b", "");
			// only the whole words "and" / "or" act as operators
			if (words.matches("(?s).*\\band\\b.*")) {
				hasAnd = true;
				hasOr = false;
				substringFound = substringFound.replaceAll("\\band\\b", "");
			} else if (words.matches("(?s).*\\bor\\b.*")) {
				hasAnd = false;
				hasOr = true;
				substringFound = substringFound.replaceAll("\\bor\\b", "");
			} else {
				hasAnd = false;
				hasOr = false;
			}
		} else {
			hasSearch = false;
			substringFound = words.replaceAll("(?i)\\bBible\\b", "").replaceAll(
					"\\bread\\b", "");

			// Only the first matching ordinal form is rewritten to a digit. "second Kings chapter
			// 2" ends up, after trimming and collapsing, as "2 Kings 2", with hasPreNum set.
			if (substringFound.indexOf("1st") != -1) {
				substringFound = substringFound.replace("1st", "1 ");
				hasPreNum = true;
			} else if (substringFound.indexOf("2nd") != -1) {
				substringFound = substringFound.replace("2nd", "2 ");
				hasPreNum = true;
			} else if (substringFound.indexOf("3rd") != -1) {
				substringFound = substringFound.replace("3rd", "3 ");
				hasPreNum = true;
			} else if (substringFound.indexOf("first") != -1) {
				substringFound = substringFound.replace("first", "1 ");
				hasPreNum = true;
			} else if (substringFound.indexOf("second") != -1) {
				substringFound = substringFound.replace("second", "2 ");
				hasPreNum = true;
			} else if (substringFound.indexOf("third") != -1) {
				substringFound = substringFound.replace("third", "3 ");
				hasPreNum = true;
			} else {
				hasPreNum = false;
			}
		}
		if (substringFound.indexOf("chapter") != -1) {
			hasChapter = true;
			substringFound = substringFound.replaceAll("chapter", "");
		} else {
			hasChapter = false;
		}
		if (substringFound.indexOf("verse") != -1) {
			hasVerse = true;
			substringFound = substringFound.replaceAll("verse", "");
		} else {
			hasVerse = false;
		}
		return substringFound;
	}

	/**
	 * Shows result HTML and keeps it as myContent for speech and sharing.
	 */
	public void loadHTMLintoWebView(String xml) {
		webView_result.clearCache(true);
		webView_result.clearHistory();
		String s = xml.trim();
		// An empty page is loaded first, and the result is then loaded with the asset base URL so
		// relative references to bundled assets resolve.
		webView_result.loadDataWithBaseURL("fake-url", "<html></html>",
				"text/html", "UTF-8", null);
		webView_result.loadDataWithBaseURL("file:///android_asset/", s,
				"text/html", "UTF-8", null);
		myContent = s;
		// Resets the Speaker class's shared wordSplitPosition to 1 for the new content.
		Speaker.wordSplitPosition = 1;
		// After a search the match count is appended to the captured-words text.
		if (!searchpar.equals("")) {
			String msg = textView_words_captured.getText().toString();
			if (hasSearch) {
				textView_words_captured.setText(msg+"\nSearch returned "+patCount+" matches.");
			} else {
				textView_words_captured.setText(msg);
			}
		}
	}

	/**
	 * Looks up the book's numChapters and compares it with the requested chapter. A missing book
	 * or a non-numeric chapter such as "three" fails to parse, is caught and returns false. Only
	 * the upper bound is compared.
	 */
	public boolean chechValidNumChapters(String booktitle, String bookchapter) {
		boolean ok = false;
		try {
			// quotes would break out of the XPath string literal
			String num = xpathEvaluate.getXPathDataFromStrings(
					kjv_bookPositionlist, "/bible/book[name='" + booktitle.replace("'", "")
							+ "']/numChapters");
		
			int maxNum = Integer.parseInt(num); 
			int thisNum = Integer.parseInt(bookchapter);
			if (thisNum <= maxNum){
				ok = true;
			}
		} catch (Exception e) {
		}
		return ok;
	}

	/**
	 * Returns the testament value for the book from the position list; the background task treats
	 * "1" as the Old Testament.
	 */
	public String getBookTestament(String booktitle) {
		// quotes would break out of the XPath string literal
		return xpathEvaluate.getXPathDataFromStrings(kjv_bookPositionlist,
				"/bible/book[name='" + booktitle.replace("'", "") + "']/testament");
	}

	
	/**
	 * Pairs vals[i] with patterns[i] by position, so the order of both arrays must match.
	 * ##kjv_url## is always emptied, and the CSS goes to #MYSTYLESHEET#.
	 */
	public String genTemplate2(String sp, String sp2, String sOp, String bc,
			String bv, String bt, String st, String tes, String booktextname,
			String raw_xsl_data, String entire_css) {
		int count = 0;
		String[] vals = new String[] { "", "", "", "", "", "", "", "", "", "","" };
		vals[count++] = sp;
		vals[count++] = "";
		vals[count++] = bc;
		vals[count++] = bv;
		vals[count++] = bt;
		vals[count++] = st;
		vals[count++] = sp2;
		vals[count++] = sOp;
		vals[count++] = tes;
		vals[count++] = booktextname;
		vals[count++] = entire_css;

		String[] patterns = new String[] { "##searchpar##", "##kjv_url##",
				"##bookChapter##", "##bookVerse##", "##bookTitle##",
				"##kjv_style##", "##searchpar2##", "##searchOperator##",
				"##bookTestament##", "##bookTextName##", "#MYSTYLESHEET#" };
		// Insert the values into the xslt placeholders
		return xsltgen.getPatternsMatch(patterns, vals, raw_xsl_data);
	}

	/**
	 * Same as genTemplate2 but with ten pairs and no stylesheet placeholder.
	 */
	public String genTemplate(String sp, String sp2, String sOp, String bc,
			String bv, String bt, String st, String tes, String booktextname,
			String raw_xsl_data) {
		int count = 0;
		String[] vals = new String[] { "", "", "", "", "", "", "", "", "", "" };
		vals[count++] = sp;
		vals[count++] = "";
		vals[count++] = bc;
		vals[count++] = bv;
		vals[count++] = bt;
		vals[count++] = st;
		vals[count++] = sp2;
		vals[count++] = sOp;
		vals[count++] = tes;
		vals[count++] = booktextname;

		String[] patterns = new String[] { "##searchpar##", "##kjv_url##",
				"##bookChapter##", "##bookVerse##", "##bookTitle##",
				"##kjv_style##", "##searchpar2##", "##searchOperator##",
				"##bookTestament##", "##bookTextName##" };
		// Insert the values into the xslt placeholders
		return xsltgen.getPatternsMatch(patterns, vals, raw_xsl_data);
	}

	/**
	 * Runs the XML fetch and XSLT transform off the UI thread, then shows the result. It reads the
	 * activity's query fields while it runs, so a new request started mid-run would change what it
	 * reads.
	 */
	public class LongVROperation extends AsyncTask<String, Void, Void> {
		public String Content = null;
		public String myError = null;
		/**
		 * The and-operator flag is captured when the task is constructed; hasOr and the other
		 * fields are read live in doInBackground.
		 */
		final boolean myUseAnd = hasAnd;

		protected void onPreExecute() {
		}

		/**
		 * urls[0] is the filled XSLT. A search scans the whole testament's XML from Genesis 1 or
		 * Matthew 1; a reference fetches the named book and chapter. Any exception is stored in
		 * myError, and Content stays null when the failure happens before it is set.
		 */
		protected Void doInBackground(String... urls) {
			try {				
				String rawxml;
				String resultset;
				if (hasSearch == true) {
					if (myBookTestament.equals("1")) {
						rawxml = MainActivity.getXMLSearchResultsFromSAX(
								MainActivity.kjv_xml_ot_text, "Genesis", "1",
								searchpar, searchpar2, myUseAnd ? "and" : (hasOr ? "or" : ""));
						resultset = xsltran.transformStringContent(rawxml,
								urls[0].toString());
					} else {
						rawxml = MainActivity.getXMLSearchResultsFromSAX(
								MainActivity.kjv_xml_text, "Matthew", "1",
								searchpar, searchpar2, myUseAnd ? "and" : (hasOr ? "or" : ""));
						resultset = xsltran.transformStringContent(rawxml,
								urls[0].toString());
					}

				} else { // Get verse from book/chapter/verse provided
					if (myBookTestament.equals("1")) {
						rawxml = MainActivity.getXMLBookChapterFromSAX(
								MainActivity.kjv_xml_ot_text, bookTitle,
								bookChapter);
						resultset = xsltran.transformStringContent(rawxml,
								urls[0].toString());
					} else {
						rawxml = MainActivity.getXMLBookChapterFromSAX(
								MainActivity.kjv_xml_text, bookTitle,
								bookChapter);
						resultset = xsltran.transformStringContent(rawxml,
								urls[0].toString());
					}
				}
	
				// Wraps each occurrence of the search words in a highlight span: yellow for the
				// first word, goldenrod for the second. patCount is then read from the XSLT
				// helper's count for this replacement.
				if (methodName.equalsIgnoreCase("getSearchResults")) {
	
					boolean _case = false;
					if (logicalSearch) {
						String[] p = { "", "" };
						String[] v = { "", "" };
						p[0] = searchpar;
						p[1] = searchpar2;
						v[0] = "<span style=\"BACKGROUND: yellow; mso-highlight: yellow\">" + searchpar	+ "</span>";
						v[1] = "<span style=\"BACKGROUND: goldenrod; mso-highlight: yellow\">" + searchpar2 + "</span>";
						resultset = xsltgen.changeContentsInString(p, v,resultset, _case);						
					} else {
						String[] p = { "" };
						String[] v = { "" };
						p[0] = searchpar;						
						v[0] = "<span style=\"BACKGROUND: yellow; mso-highlight: yellow\">" + searchpar + "</span>";		
						resultset = xsltgen.changeContentsInString(p, v,resultset, _case);						
					}
					patCount =  xsltgen.getPatternCount();
				} else if (methodName
						.equalsIgnoreCase("getVerse")) {
				}
				Content = resultset;
				myContent = Content;
				if (Content != null) {
				}
			} catch (Exception e) {
				myError = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			if (Content != null) {
				if (myError != null) {
					Toast.makeText(getApplicationContext(),
							"Error: No verses found for " + bookTitle + " "
									+ bookChapter + " " + bookVerse
									+ "\nPlease Try Again.", Toast.LENGTH_LONG)
							.show();
					Log.e(TAG, "Error: [" + myError);
				} else {
					if (vsearch_pd != null) {
						vsearch_pd.dismiss();
					}
					

					loadHTMLintoWebView(Content);
					// Only verse lookups are read aloud automatically, and the speaker icon is
					// switched on to match.
					if (hasVerse) {
						imageButton_speaker.setImageResource(R.drawable.speaker_on1);
						isChecked = true;
						directSpeak();
					}
				}
				if (hasSearch == true && !searchpar.equals("")){
					Toast.makeText(getApplicationContext(), patCount+" search results returned", Toast.LENGTH_LONG).show();
				}
			} else {
				if (vsearch_pd != null) {
					vsearch_pd.dismiss();
				}
				Toast.makeText(getApplicationContext(), "Error: " + myError,
						Toast.LENGTH_LONG).show();
				Log.e(TAG, "null content returned.");
			}
		}
	}
	
	/**
	 * Converts myContent to plain text with Jsoup and passes it to the speaker. It returns the
	 * sentence position read from the speaker before speaking, or 0 when nothing can be spoken.
	 */
	public int directSpeak() {
		int wordSplitPosition = 0;
		if (!SwipePageViewActivity.textToSpeechAvailable) {
			Toast.makeText(getApplicationContext(),
					"No Text-to-Speach Language support installed..",
					Toast.LENGTH_LONG).show();
			return wordSplitPosition;
		} else {
			String plain = Jsoup.parse(myContent).text();
			if (plain.length()>0) {
				
				if (speaker != null) {
					wordSplitPosition = speaker.getNumberOfSentencesSpoken();
					// A single verse or a logical search is spoken from sentence 0. Other content
					// continues from the number of sentences already spoken, and the label shows
					// one less than that position.
					if (hasVerse || logicalSearch) {
						textView_verseCount.setText("0");
						speaker.speakSentences(plain, 0, 1);
						textView_verseCount.setText("1");
						
					} else {
						speaker.speakSentences(plain, wordSplitPosition, 1);
						textView_verseCount.setText(Integer.toString(wordSplitPosition-1));
						
					}
				}
			} else {
				wordSplitPosition = 0;
				Toast.makeText(
						getApplicationContext(),
						"No verses found for " + bookTitle + " " + bookChapter
								+ " " + bookVerse + "\nPlease Try Again.",
						Toast.LENGTH_LONG).show();
			}
		}
		return wordSplitPosition;
	}
	
	/**
	 * Shares the last result through the system chooser, as HTML or plain text depending on
	 * MainActivity.shared_data_as_html.
	 */
	public void sharePlayedVerse(){
		try {
			// Because && binds tighter than ||, the condition means: a verse with content, or any
			// search word.
			if (!mybookVerse.equals("") && !myContent.equals("") || !searchpar.equals("")){
				    		
				String shareBody =   "";
				if (MainActivity.shared_data_as_html){
					shareBody = myContent;
				} else {
					shareBody = Jsoup.parse(myContent).text();
				}
		        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		        sharingIntent.setType("text/plain");
		        
		        // Search results get a subject naming the search word; otherwise the subject names
		        // the verse, such as "John 3:16".
		        if (!searchpar.equals("")){
		        	sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing Search Results for ["+searchpar+"]");
		        } else {
		        	sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing Verse "+mybookTitle+" "+mybookChapter+":"+mybookVerse);
		        }	    
		        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		        startActivity(Intent.createChooser(sharingIntent, "Share KJV Bible Data"));
			} else {
				Toast.makeText(getApplicationContext(), "Please query or search for a verse then try again.. Only verses can be shared.", Toast.LENGTH_LONG).show();			
			}
		} catch (Exception e) {
			e.printStackTrace();			
			Log.e(TAG,"shareVerse: Got Error: " + e.getMessage());
		}
	}
	
	
}
