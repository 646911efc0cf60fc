/*
 * Shows one Bible chapter at a time in a WebView and lets the reader step between chapters, hear
 * the text and start voice input. onCreate reads the book, chapter, XSL template and display
 * options from the launching Intent. It picks one of the XML texts held statically by MainActivity
 * and renders the chapter: prepareView extracts it with a SAX helper and XSL-transforms it, then
 * loadHTMLintoWebView shows it. The back and forward buttons use XPath lookups in the asset
 * Booklist1.xml to find chapter counts and neighbouring books, rebuild the template with
 * genTemplate and render again. Speech, streaming and listening run as child activities whose
 * results come back through onActivityResult. Pressing back returns the current book and chapter
 * as JSON.
 */
package com.zalvolor.kjvbible;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolor.tts.Speaker;
import com.zalvolor.utils.CustomWebView;
import com.zalvolor.utils.webviewmarker.TextSelectionSupport;
import com.zalvolor.utils.xml.TestXPath;
import com.zalvolor.utils.xml.XSLTGenerate;
import com.zalvolor.utils.xml.XSLTransform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class SwipePageViewActivity extends Activity  {

	public static Context myContext;
	/**
	 * Static, so the last book and chapter shown outlive this instance; onCreate replaces them
	 * only when the Intent carries matching extras.
	 */
	public static String bookTitle = "Genesis";
	public  XSLTGenerate xsltgen;
	public  XSLTransform xsltran;
	ScrollView 	ScrollView02;
	CustomWebView webView1;
	/**
	 * Whole XML text that chapters are cut from; moveFwd and moveBack swap it between the OT and
	 * NT strings at the testament boundary.
	 */
	public static String kjvText = "";
	private GestureDetector gestureDetector;
	private TextSelectionSupport mTextSelectionSupport;
	public static boolean textToSpeechAvailable = false;
	private final int CHECK_CODE  = 1;
	private final int STREAMER_CHECK_CODE  = 2;
	/**
	 * Not used as a request code: onBackPressed passes it to setResult as the result code.
	 */
	private final int READER_CHECK_CODE  = 4;
	private final int LISTENER_CHECK_CODE  = 17;
	private final int LONG_DURATION = 5000;
     private final int SHORT_DURATION = 1200;  // 1.2 seconds
     public static BookmarkObj myBookmark = null;
     /**
      * prepareView adds search highlighting only when this equals getSearchResults, ignoring case.
      */
     String   methodName = "getChapter";
     public  TextView textView_translation;
     
     String TAG = "SwipePageActivity";
     public static String  bookChapter  = "1";
     View.OnTouchListener gestureListener;
     Intent go;
   	Button button_back;  // back and fwd buttons for chapters. 
   	Button button_fwd;
   	Button 		button_prefs;
   	/**
   	 * With "1", onCreate picks the OT string unless YLT is on; doViewContentMove recomputes it
   	 * from the book list on every move.
   	 */
   	String myBookTestament = "1";
   	String bookVerse = "1";
   	public ImageButton imageButton1;
   	public ImageButton imageButton2_ear;
   	public TextView wcount;  // shows the sentence position of the speaker
   	/**
   	 * Shared across instances; created when the TTS data check passes and destroyed in onDestroy.
   	 */
   	public static Speaker speaker;
   	public static TextView listening_status;
   	String style = "";
   	String xslData  = "";
     public static Activity mActivity = null;
   	public  String kjv_bookPositionlist = "";  // this is an XML list one on file to look-up the books 
   	public VoiceListenActivity voiceListen;  /* for Speech To Text voice listening of input. */
   	public  String xslText = "";  // XSL template used to render the chapter
    public TestXPath xpathEvaluate;
   	public String myContent = "";
   	/**
   	 * Speaker button toggle: false means the next press starts speech, true means it stops it.
   	 */
   	public boolean isChecked = false;
   	public CheckBox checkBox1;
   	/**
   	 * True speaks in-app through Speaker; false hands plain text to the streamer activity.
   	 * checkBox1 sets the opposite of its checked state.
   	 */
   	public boolean playTTSdirect = true;
    public int wordSplitPosition = 0;
    public Intent tts_streamer_intent;
    int text_size = 16;
	public boolean haveCheckedTTS = false;
	public boolean isCheckedToListen = false;
	String jsonPrefsOut = "";
	public String litenTextResult = "";
	String myFont = "";
	String niteMode = "false";
	public String css_content = "";
	public static String selectionJS =
    	    "<script src='/android_asset/jquery-1.8.3.js'></script>\n"
    	    + "<script src='/android_asset/jpntext.js'></script>\n"
    	    + "<script src='/android_asset/rangy-core.js'></script>\n"
    	    + "<script src='/android_asset/rangy-serializer.js'></script>\n"
    	    + "<script src='/android_asset/android.selection.js'></script>\n"; 

	/**
	 * Translation flags from the Intent; the label prefers ASV, then NIV, then YLT, and YLT also
	 * selects a separate XML text.
	 */
	boolean useASV = false;
	boolean useNIV = false;
	boolean useYLT = false;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this.getApplicationContext();
        mActivity = this;
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
        // Replaced by a new TestXPath once the first chapter has rendered.
        xpathEvaluate =MainActivity.xpathEvaluate;
        ScrollView02 = (ScrollView)findViewById(R.id.ScrollView02);
        wcount = (TextView)findViewById(R.id.textView_verseCount);
        wcount.setText("0");
        textView_translation = (TextView)findViewById(R.id.textView_translation);
        listening_status =                (TextView)findViewById(R.id.listening_status) ;
        checkBox1 = (CheckBox)findViewById(R.id.checkBox1);
        checkBox1.setOnClickListener(new View.OnClickListener() {
	     				public void onClick(View v) { 
	     					boolean bChecked = ((CheckBox) v).isChecked();
	     					if (bChecked) { 
	     						playTTSdirect = false;
	     					} else { 
	     						playTTSdirect = true;
	     					}
	    			     }
	    			});
        imageButton1 = (ImageButton) findViewById(R.id.imageButton1);
        imageButton1.setOnClickListener(new View.OnClickListener() {
	     				public void onClick(View v) { 
	     					// First press starts speech or streaming and shows the "on" icon; the
	     					// next press stops in-app speech and restores the "off" icon.
	     					if (!isChecked) { 
	     						isChecked = true;
	     						if (playTTSdirect) {
	     							if (!haveCheckedTTS) { 
	     								checkTTS();  // first time checkTTS needs to build the speaker object
	     							}
	     							// This flag is set only in onActivityResult after the TTS
	     							// data-check activity returns, so a press before that result
	     							// arrives shows the toast.
	     							if (textToSpeechAvailable) {  //  just use this (onCreate should have executed and set this var)
	     								if (speaker != null) {
	     									speaker.allow(true);
	     									speakText(v);
	     								}
	     							} else { 
	     								Toast.makeText(getApplicationContext(),
	     									        "No Text-to-Speach Language support installed..", Toast.LENGTH_LONG).show();  
	     							}
	     						} else { 
	     							// The streamer gets text with all HTML markup removed by
	     							// Jsoup; nothing is sent if no chapter has loaded.
	     							if (!myContent.equals("")) {
	     								String plain = Jsoup.parse(myContent).text();
	     								invokeStreamer(plain);
	     							}
	     						}
	     						imageButton1.setImageResource(R.drawable.speaker_on1);
	     					} else { // was checked.
	     						isChecked = false;
	     						if (playTTSdirect) {
	     							if (speaker != null) {
	     								speaker.allow(false);
		     							speaker.pause(0);
	     							}
	     						} else {
	     							if (!myContent.equals("")) { 
	        		 				}
	     						}
	     						imageButton1.setImageResource(R.drawable.speaker_off1);
	     					}
		 				} 			
			});
        imageButton2_ear = (ImageButton) findViewById(R.id.imageButton2_ear);
        imageButton2_ear.setOnClickListener(new View.OnClickListener() {
	     				public void onClick(View v) { 
	     					// Starts VoiceListenActivity under LISTENER_CHECK_CODE;
	     					// onActivityResult resets the flag and icon when it returns, while a
	     					// second press only resets the UI.
	     					if (!isCheckedToListen) { 
	     						isCheckedToListen = true;
	     						litenTextResult = "";
	     						imageButton2_ear.setImageResource(R.drawable.ear_listening);
	     						listening_status.setText("Listening...");
	     				        Intent vrintent = new Intent(SwipePageViewActivity.this,  VoiceListenActivity.class);
	     				 		startActivityForResult(vrintent,  LISTENER_CHECK_CODE);
	     					} else { 
	     						isCheckedToListen = false;
	     						imageButton2_ear.setImageResource(R.drawable.ear_plain1);
	     						listening_status.setText("Not Listening");
	     					}
		 				} 			
			});
        // Run at creation so TTS availability is usually known before the speaker button is first
        // used.
        checkTTS();
        try {
			// If there are no extras, or textSize is not a number, the exception is caught here;
			// later extras are then skipped and the translation label is left unset.
			Bundle extras = getIntent().getExtras();

				String message = extras.getString("book");
				if (message != null) {
					bookTitle = message;
				}
				
				message = extras.getString("chapter");
				if (message != null) {
					bookChapter = message;
					// An empty chapter extra falls back to chapter "1".
					if (bookChapter.equals("")) { 
						bookChapter = "1";
					}
				}
			
				message = extras.getString("xslText");
				if (message != null) {
					xslText = message;
				}
				
				message = extras.getString("xslData");
				if (message != null) {
					xslData = message;
				}
				
				message = extras.getString("style");
				if (message != null) {
					style = message;
				}
				message = extras.getString("niteMode");  //(null to default->false)
				if (message != null) {
					niteMode = message;  // "true" || "false"
				}
				message = extras.getString("myFont");
				if (message != null) {
					myFont = message;
				}
				
				message = extras.getString("textSize");
				if (message != null) {
					text_size = Integer.parseInt(message);
				}
				message = extras.getString("useASV");
				if (message != null) {
					// Boolean.valueOf gives true only for "true" in any letter case; any other
					// text gives false.
					useASV = Boolean.valueOf(message);  // "true" || "false"
				}
				message = extras.getString("useNIV");
				if (message != null) {
					useNIV = Boolean.valueOf(message);  // "true" || "false"
				}
				message = extras.getString("useYLT");
				if (message != null) {
					useYLT = Boolean.valueOf(message);  // "true" || "false"
				}
				message = extras.getString("bookTestament");
				if (message != null) {
					myBookTestament = message;
				}
				// Label priority follows the if-chain: with both useASV and useNIV true, the label
				// reads ASV.
				String tran_text = "KJV";
        if (useASV) { 
        	tran_text = "ASV";
        } else if (useNIV) { 
        	tran_text = "NIV";
        } else if (useYLT) { 
        	tran_text = "YLT";
        }
        textView_translation.setText(tran_text);
		} catch (Exception ee) { 
			Log.e(TAG, "onCreate: got exception when trying to read Intent extras: " + ee.getMessage());
		}
		webView1 = (CustomWebView)findViewById(R.id.webView1);
        webView1.getSettings().setDefaultFontSize(text_size);
        webView1.setWebViewClient(new WebViewClient() {
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		// Both the WebView and its enclosing ScrollView go back to the top, so each new
        		// chapter opens at its first line.
        		webView1.scrollTo(0, 0);
        		ScrollView02.scrollTo(0, 0);
        		webView1.pageUp(true);
        		super.onPageFinished(view, url);
        	}
        });
        button_fwd = (Button)findViewById(R.id.button_fwd);
        button_fwd.setOnClickListener(new View.OnClickListener() {
	     				public void onClick(View v) { 
	     					// Cleared before moving; loadHTMLintoWebView sets it again. If the
	     					// move fails it stays empty, and the speaker button then has nothing
	     					// to read.
	     					myContent = "";
	     					moveFwd();
		 				} 			
			});
        button_back = (Button)findViewById(R.id.button_back);
        button_back.setOnClickListener(new View.OnClickListener() {
	     				public void onClick(View v) { 
	     					myContent = "";
	     					moveBack();
		 				} 			
			});
    
      xsltgen = MainActivity.xsltgen;
      xsltran = MainActivity.xsltran;
      String searchpar = "";
      // YLT wins first; otherwise testament "1" selects the OT KJV string and any other value
      // selects the NT one.
      if (useYLT) {
    	  kjvText =  MainActivity.ylt_xml_text;
      } else if (myBookTestament.equals("1")) { 
	      kjvText =  MainActivity.kjv_xml_ot_text;
      } else { 
	      kjvText =  MainActivity.kjv_xml_text;
      }
      
     if (kjvText != null) {
  			myContent = "";
  			// The first render uses the template passed in the Intent as is; later moves build
  			// theirs with genTemplate.
  			String html = prepareView(xslText, searchpar);  /* get the html code */
  			loadHTMLintoWebView(html);
  			xpathEvaluate = new TestXPath();
  	        // Loaded only after the first render and only when text exists; all later XPath book
  	        // lookups read this string.
  	        kjv_bookPositionlist = readStyleSheet("Booklist1.xml");
        } else { 
        	 Toast.makeText(getApplicationContext(),
    		        "Can not read KJV XML Data. ", Toast.LENGTH_LONG).show();  
        }
		 
	 button_prefs =         (Button)findViewById(R.id.button_prefs);
     button_prefs.setOnClickListener(new View.OnClickListener() {
	     				public void onClick(View v) { 
	     					showTTSPrefs();
		 				} 			
			});
    }
    
    /**
     * The streamer's reply is handled under STREAMER_CHECK_CODE in onActivityResult.
     */
    public void invokeStreamer(String plain) { 
    	try {
    	        tts_streamer_intent =  new Intent(this, MediaPlayerTextToSpeechStreamer.class);
                tts_streamer_intent.putExtra("plainText", plain);
                startActivityForResult(tts_streamer_intent, STREAMER_CHECK_CODE);
    	} catch (Exception e) { 
    		Log.e(TAG, "invokeStreamer: Got Error: " + e.getMessage());
    	}
    }
    

    
    /**
     * Re-derives the testament from the book list, fills the template for the current bookTitle
     * and bookChapter, and renders it.
     */
    public void doViewContentMove() { 
		String bookTextName = bookTitle;
    	myBookTestament = getBookTestament(bookTitle);  
    	
    	if (useASV) {
    		// For ASV the template's book title slot gets the book's position within its
    		// testament, while bookTextName still carries the name.
    		String asvBookTitleNumber = getBookPositionInTestament(bookTitle, myBookTestament); // keep original value
			xslText = genTemplate("" , bookChapter, "", asvBookTitleNumber, style, myBookTestament, bookTextName, xslData, css_content);
    	} else { 
    		xslText = genTemplate("" , bookChapter, "", bookTitle, style, myBookTestament, bookTextName, xslData, css_content);
    	}
		String html = prepareView(xslText, "");  /* get the html code */
		loadHTMLintoWebView(html);
   }
    
    public void moveFwd() { 
		// True means the step cannot stay inside the current book. Example: from chapter "2" of a
		// 3-chapter book it is false, so iter becomes 3 and chapter "3" loads.
		Boolean haveIssue  = this.chapterCheck(bookTitle, bookChapter, true);  
		// Refreshes the CSS from MainActivity so the regenerated template embeds the current
		// stylesheet.
		css_content = MainActivity.css_content;  // reset on every move here. 
		int iter = 1;
		if (!haveIssue) { // if it is ok to increment the chapter
			try { 
					iter = Integer.parseInt(bookChapter) +1;
			
					bookChapter = String.valueOf(iter);
				    doViewContentMove();
			} catch (Exception e) { 
				Log.e(TAG, "can't move fwd. Got Error; " + e.getMessage());
			}
		} else {  /* time to change book title */
			// Anything other than Revelation 22 moves to chapter 1 of the next book, including the
			// case where chapterCheck reported true because a lookup failed.
			if (!(bookTitle.equals("Revelation") && bookChapter.equals("22"))) {  
				// Old and New Testament KJV chapters live in separate XML strings, so leaving Malachi
				// 4 must swap kjvText to the NT text before the next book is loaded from it. The
				// YLT text holds both.
				if (bookTitle.equals("Malachi") && bookChapter.equals("4") && !useYLT) {
					kjvText =  MainActivity.kjv_xml_text;
				}
				bookTitle = getPrevNextBookFromBible(bookTitle, true);
				bookChapter = "1";
				bookVerse = "";
				doViewContentMove();
			} else { 
				Toast.makeText(getApplicationContext(),
				        "Can not go foreward. At last Chapter. ", Toast.LENGTH_LONG).show();  
			}
		} 
    }
    
    public void moveBack() {
		Boolean haveIssue  = this.chapterCheck(bookTitle, bookChapter, false);  
		css_content = MainActivity.css_content;
		int iter = 1;
		if (!haveIssue) { // if it is ok to decrement the chapter
			try { 
					iter = Integer.parseInt(bookChapter) -1;
			
					bookChapter = String.valueOf(iter);
				    doViewContentMove();
			} catch (Exception e) { 
				Log.e(TAG, "can't move back. Got Error; " + e.getMessage());
			}
		} else {  /* time to change book title */
			// Moves only when the current chapter is "1" and the book is not Genesis. The previous
			// book opens at chapter "1", not its last chapter.
			if (!bookTitle.equals("Genesis") && bookChapter.equals("1")) {  
				// Matthew 1 is the first NT chapter, so stepping back from it must swap the KJV
				// kjvText to the OT text.
				if (bookTitle.equals("Matthew") && bookChapter.equals("1") && !useYLT) {
					kjvText =  MainActivity.kjv_xml_ot_text;
				}
				bookTitle = getPrevNextBookFromBible(bookTitle, false);
				bookChapter = "1";
				bookVerse = "";
				doViewContentMove();
				
			} else { 
				Toast.makeText(getApplicationContext(),
				        "Can not go back. At 1st Chapter of 1st Book. ", Toast.LENGTH_LONG).show();  
			}
		} 
    }
    
    public String  getBookPositionInTestament(String booktitle, String testament) { 
    	// Reads the bookpos element of the book whose name matches, from the book list XML.
    	String ret = xpathEvaluate.getXPathDataFromStrings(kjv_bookPositionlist, "/bible/book[name='" + booktitle + "']/bookpos");
    	return ret;
    }
    
    public String getBookTestament(String booktitle) {
    	String ret = xpathEvaluate.getXPathDataFromStrings(kjv_bookPositionlist, "/bible/book[name='" + booktitle + "']/testament");
    	return ret;
    }
    
    /**
     * Fills the nine placeholders in raw_xsl_data pairwise with vals, so patterns[i] is replaced
     * by vals[i].
     */
    public String  genTemplate(String sp, // searchpar, 
    		String bc, // bookChapter
    		String bv, //bookVerse,
    		String bt,  // bookTitle, 
    		String st, // style, 
    		String tes, // myBookTestament, // 1=ot 2=nt 
    		String booktextname, // bookTextName, 
    		String raw_xsl_data, // xslData,
    		String full_css_content) {  //  insert CSS stylesheet for content formating in web-page
    	String[] vals = { "", "", "", "", "", "", "", "", "" };
    	vals[0] = sp;
    	// The ##kjv_url## slot is always filled with an empty string.
    	vals[1] = "";
    	vals[2] = bc;  //book chapter
    	vals[3] = bv;
    	vals[4] = bt;  // bible title
    	vals[5] = st;
    	vals[6] = tes; // 1=ot 2=nt 
    	vals[7] = booktextname; // such as "Genesis" full text name
    	vals[8] = full_css_content; // insert CSS stylesheet for content formating in web-page
    	String[] patterns = new String[] { 
	    			"##searchpar##",
	    			"##kjv_url##",
	    			 "##bookChapter##",
	    			 "##bookVerse##",
	    			 "##bookTitle##",
	    			 "##kjv_style##",
	    			 "##bookTestament##",
	    			 "##bookTextName##",
	    			 "#MYSTYLESHEET#"
    	};
    	String xsl_out_txt = xsltgen.getPatternsMatch(patterns, vals, raw_xsl_data);
    	return xsl_out_txt;
    	
    }
    
    public String  getPrevNextBookFromBible(String booktitle, Boolean fwd) { 
    	String ret = "Genesis"; // init 
    	try {
	    	// Uses the Bible-wide position. Forward selects the names of the books after that
	    	// position; back selects the book at position minus one, e.g. globalBookpos "5" gives
	    	// book[4].
	    	String bookpos = xpathEvaluate.getXPathDataFromStrings(kjv_bookPositionlist, "/bible/book[name='" + booktitle + "']/globalBookpos");
	    	
	    	String xpathString;
	    	if (fwd) {  // next
	    		xpathString = "/bible/book[" + bookpos +"]/following-sibling::book/name";
	    	} else { // previous
	    	    // If the lookup yields no number, parseInt throws and the method returns the
	    	    // initial "Genesis".
	    	    int bpos = Integer.parseInt(bookpos)  - 1;
	    		xpathString = "/bible/book[" + bpos +"]/name";
	    	}
	    	ret = xpathEvaluate.getXPathDataFromStrings(kjv_bookPositionlist, xpathString);
    	} catch (Exception e) { 
    		Log.e(TAG, "getPrevNextBookFromBible: can't move fwd/back. Got Error; " + e.getMessage());
    	}
    	return ret;
    	
    }
    
    /**
     * Looks up the book's testament and position, then queries kjvText for the chapters after or
     * before the given one in that book.
     */
    public String  getChapterFromPositionFromBible(String booktitle, String bookchapter, Boolean fwd) { 
    	String testamentpos = xpathEvaluate.getXPathDataFromStrings(kjv_bookPositionlist, "/bible/book[name='" + booktitle + "']/testament");
    	String bookpos = xpathEvaluate.getXPathDataFromStrings(kjv_bookPositionlist, "/bible/book[name='" + booktitle + "']/bookpos");
    	String xpathString;
    	
    	if (fwd) {  // next
    		xpathString = "/bible/testament[" + testamentpos + "]/book[" + bookpos +  "]/chapter[" + bookchapter + "]/following-sibling::chapter";
    	} else { // previous
    	    xpathString = "/bible/testament[" + testamentpos + "]/book[" + bookpos + 	 "]/chapter[" + bookchapter  + 	   "]/preceding-sibling::chapter";
    	}
    	String ret = xpathEvaluate.getXPathDataFromStrings(kjvText,  xpathString);
    	return ret;
    	
    }
    
	/**
	 * Returns true when the step would leave the book. Forward with numChapters "5": chapter "4"
	 * gives false, "5" gives true. Back: only chapter "1" gives true. A failed lookup or parse
	 * also gives true.
	 */
	public Boolean chapterCheck (String booktitle, String bookchapter, Boolean fwd) { 
		Boolean ret = false;
		try { 
			String booknums =            xpathEvaluate.getXPathDataFromStrings(kjv_bookPositionlist,  "/bible/book[name='" + booktitle + "']/numChapters");
	    	int maxNum = Integer.parseInt(booknums);
	    	int thisNum = Integer.parseInt(bookchapter);
	    	if (fwd) {  /* moving forward is true */
	    		if (thisNum < maxNum) { 
	    			ret = false;
	    		} else { 
	    			ret = true;
	    		}
	    	} else { 
	    		if (thisNum > 1) { 
	    			ret = false;
	    		} else { 
	    			ret = true;
	    		}
	    	}
		} catch (Exception e) { 
			ret = true;
			Log.e(TAG, "chapterCheck: can't move fwd/back. Got Error; " + e.getMessage());
		}
		
		return ret;
	}
	
   	public  String prepareView( final String xsl_text, String searchpar) {
		// SAX parse to get just the chapter subset of the content to transform
		String kjvSubset = MainActivity.getXMLBookChapterFromSAX(kjvText, bookTitle, bookChapter);
		String Content = xsltran.transformStringContent(kjvSubset, xsl_text);
			String ignPar = "false";
			if (methodName.equalsIgnoreCase("getSearchResults")) {
				String[] p = new String[] { "" };
				String[] v = new String[] { "" };
				p[0] = searchpar;
				// Each occurrence of the search phrase is wrapped in a yellow-highlight span, and
				// the count of matches is appended below.
				v[0] = "<span style=\"BACKGROUND: yellow; mso-highlight: yellow\">" + searchpar + "</span>";	
				// ignPar is "false", so the last argument passed is false.
				Content = xsltgen.changeContentsInString(p, v, Content, !ignPar.equals("false"));
				int patCount = xsltgen.getPatternCount();
				Content = Content + "<p><font color=\"red\" size=\"-1\">" + patCount + " phrases found.</font></p>";
			} 
		return(Content);
	
	}
   	
   	public  void loadHTMLintoWebView(String html) { 
		// Cache and history are cleared so the WebView keeps no earlier chapter to go back to.
		webView1.clearCache(true);
		webView1.clearHistory();
		// blank page first so the previous chapter is not shown while the new one loads
		webView1.loadDataWithBaseURL("fake-url", "<html></html>", "text/html", "UTF-8", null);
		// The asset base URL lets relative asset references inside the chapter HTML resolve.
		webView1.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
	
		// Kept as the source text for speech and streaming; the sentence position is reset to 1 so
		// reading starts again at the top of the new chapter.
		myContent = html;
		Speaker.wordSplitPosition = 1;
   	}
	
	/**
	 * Returns the asset's whole content as one string.
	 */
	public String readStyleSheet(String name) {
		AssetManager assetManager  = getAssets();
		InputStream inputStream = null;
		try {
				inputStream = assetManager.open(name);
		} catch (IOException e) {
			Log.e(TAG, "readStyleSheet: " + e.getMessage());
		}
		return(readTextFile(inputStream));

	}
	
	/**
	 * Copies the stream in 1024-byte chunks. toString decodes with the platform default charset,
	 * and on an IOException whatever was read so far is returned.
	 */
	private String readTextFile(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
			Log.e(TAG, "readTextFile got error " + e.getMessage());
		}
		return outputStream.toString();
	}
	
	public void speakText(View view) {
		try {
			if (!myContent.equals("")) {
	
				// Speech needs plain text, so the stored HTML is stripped with Jsoup first.
				String plain = Jsoup.parse(myContent).text();
				if (speaker != null) { 
					// resume from the number of sentences already spoken
					wordSplitPosition =  speaker.getNumberOfSentencesSpoken();
					wcount.setText(Integer.toString(wordSplitPosition-1));
					speaker.speakSentences(plain, wordSplitPosition, 1);
				}
			}
	
		} catch (Exception e) { 
			Log.e("tts", "got error in speakText: " + e.getMessage());
		}
	
	}
	
	
	
	private void checkTTS() {
		// Set before the launch, so the speaker button does not trigger a second check.
		haveCheckedTTS = true;
		try {
			if (playTTSdirect) {  // doesn't save mp3 to disk
				Intent check = new Intent();
				// Asks the installed TTS engine to verify its voice data; the answer arrives
				// asynchronously under CHECK_CODE.
				check.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
				startActivityForResult(check, CHECK_CODE);
			} else {
				if (!myContent.equals("")) {
				}
			}
		} catch (Exception e) { 
			Log.e("tts", "checking for TTS got Error: " + e.getMessage());
		}
	}
	
  /**
     * Handles results of the TTS data check, the media player streamer and the voice listener.
     *
     * @param requestCode The request code sent by the calling method. 
     * @param resultCode The integer result code returned by the child activity through its 
     * setResult().
     * @param data An Intent which can return result data to the caller. (various data can be attached
     * to Intent "extras").
     * @see android.speech.tts.TextToSpeech.Engine
     * @see #onCreate(Bundle)  
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    String message = null;
	    
	  // Child results are routed by the request code they were started with.
	  if (requestCode  == 	CHECK_CODE ) { // -- Text To Speach
		    if (resultCode == android.speech.tts.TextToSpeech.Engine.CHECK_VOICE_DATA_PASS ) {
		    	try {
		    		textToSpeechAvailable = true;
	    	        // The static speaker is reused if one exists, so a repeated check does not
	    	        // create a second engine.
	    	        if (speaker  == null) {
	    	        	speaker = new Speaker(this);
	    	        }
	    	        // Copies this activity's ASV choice into Speaker's static flag.
	    	        Speaker.useASV = useASV;
		    	} catch (Exception e) { 
		    		Log.e("tts", "onActivityResult on check for TTS got Error: " + e.getMessage());
		    		
		    	}
		    } else {
		    	try {
					// When voice data is missing, the store page for Google's TTS engine is
					// opened.
					launchPlayStoreFetchOfApp("com.google.android.tts");
					Toast.makeText(getApplicationContext(),
					        "No Text-to-Speach Language support installed..", Toast.LENGTH_LONG).show();  
					textToSpeechAvailable = false;
		    	} catch (Exception e) { 
		    		Log.e("tts", "onActivityResult on check for TTS got Error: " + e.getMessage());
		    		
		    	}
		    } 
	  } else if (requestCode  == 	STREAMER_CHECK_CODE ) { // activity returned is mediaplayer streamer.
		  // The speaker button is reset only when the streamer returns a non-null MESSAGE extra.
		  if (data == null) return;
		  try {
			  message = data.getStringExtra("MESSAGE");
		  } catch (Exception e) {
			  // no message attached
		  }
		  if (message == null) return;
		  try {
			  imageButton1.setImageResource(R.drawable.speaker_off1);
			  isChecked = false;
		  } catch (Exception e) { 
			  Log.e("tts", "onActivityResult on check for TTS got Error: " + e.getMessage());
		  }
	  } else if (requestCode  == 	LISTENER_CHECK_CODE) { 
		  if (data == null) return;
		  try {
			  message = data.getStringExtra("MESSAGE");
      	  } catch (Exception e) {
      		  // no message attached
      	  }
		  // When a MESSAGE is returned, the ear button and status reset, and a non-empty message
		  // is kept as the listening result.
		  if (message == null) return;
		  try {
			  imageButton2_ear.setImageResource(R.drawable.ear_plain1);
			  isCheckedToListen = false;
			  if (!message.equals("")) { 
				  litenTextResult = message;
			  }
			  listening_status.setText("Not Listening");
			  Speaker.wordSplitPosition = 1; // default to start at beginning, reset on new sentence...
		  } catch (Exception e) { 
			  Log.e("tts", "onActivityResult on check for TTS got Error: " + e.getMessage());
		  }		
	  } // end if else const checks
	}
	
	public void launchPlayStoreFetchOfApp(final String appPackageName) {
	    try {
	        // Tries the market: scheme first and falls back to the web store page when no app
	        // handles it.
	        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
	    } catch (ActivityNotFoundException anfe) {
	        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
	    }
	}
	
	@Override
	public void onBackPressed() {
		// Sends back, e.g., {"bookTitle":"Genesis","bookChapter":"3"} with result code
		// READER_CHECK_CODE, then finishes without calling super.onBackPressed.
		jsonPrefsOut = createKjvReaderJSONPrefs(bookTitle, bookChapter);	
	    Intent intent_save_prefs = new Intent();
	    intent_save_prefs.putExtra("MESSAGE", jsonPrefsOut);
	    setResult(READER_CHECK_CODE, intent_save_prefs);            
	    finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Releases the shared speaker and nulls it, so the next TTS check builds a new one.
        if (speaker != null) { 
        	speaker.destroy();
        	speaker = null;
        }
	}
	
	
	
	/**
	 * Returns a JSON object string with the bookTitle and bookChapter keys; on a JSONException,
	 * whatever was put so far is returned.
	 */
	public String createKjvReaderJSONPrefs(String booktitle, String bookchapter) {
		String string_return = "";
        JSONObject object = new JSONObject();
        try {
			object.put("bookTitle", booktitle);
	        object.put("bookChapter", bookchapter);
	        
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "createKjvReaderJSONPrefs: Got Error: " + e.getMessage());
		}

        string_return = object.toString();
		return(string_return);
	}
	
	@Override
	public void onPause(){
	super.onPause();
	}
	
	/* showTTSPrefs() Shows the (Android) Settings pages for Text-To-Speach */
	public void showTTSPrefs() {
		Intent intent = new Intent();  
		intent.setAction("com.android.settings.TTS_SETTINGS");  
		// NEW_TASK opens the system TTS settings screen as a separate task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		startActivity(intent);
	}
	
}
