/*
 * Reads book, chapter, XSL, translation and sync flags from the launching Intent, then fills two
 * WebViews with HTML made by cutting one chapter out of XML text held statically in MainActivity
 * and transforming it with an XSL string. The pane sources depend on the flags. With neither sync
 * flag set, the top and bottom panes show chapters chosen independently. With syncMHcPanes set, a
 * KJV chapter sits above raw HTML taken from bot_xslText. With only syncPanes set, the top chapter
 * is paired with a YLT chapter below, and scrolling the top pane scrolls the bottom one. Pressing
 * back returns the top pane's state to the caller as a result and closes the screen.
 */
package com.zalvolor.kjvbible;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalvolor.utils.xml.TestXPath;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** SplitPanePageViewActivity -- shows two Bible pages side by side in one activity.
 */
public class SplitPanePageViewActivity extends Activity {
	
	/**
	 * Result code handed to setResult in onBackPressed; the launching activity has to match on
	 * this value, since RESULT_OK is not used.
	 */
	private final int READER_CHECK_SYNC_PANES_CODE = 8;
	
	String TAG = "SplitPanePageViewActivity";

	/**
	 * Static and set at the start of onCreate, so it holds the application context from the most
	 * recent creation.
	 */
	public static Context myContext;
	
	/**
	 * Only the top pane is an ObservableWebView, because only its scroll changes are listened to;
	 * the bottom pane follows it.
	 */
	ObservableWebView webView1;
	WebView webView2;
	
	//gesture detection
	private GestureDetector gestureDetector1;
	private GestureDetector gestureDetector2;
	
	//TOUCH LISTENER to use for swipe events on the WebView.
	View.OnTouchListener gestureListener1;
	View.OnTouchListener gestureListener2;
	
	String myFont = "";
	String niteMode = "false";
	/**
	 * Read in two places: onCreate uses it to pick the loading branch, and the scroll callback
	 * checks it on every scroll of the top pane.
	 */
	public boolean syncPanes = false;
	public boolean syncMHcPanes = false;
	
	public String css_content = "";
	/**
	 * Default WebView font size, replaced by the "textSize" extra parsed as an int; the same extra
	 * is also kept as a string in textSize for the CSS built in the syncMHcPanes branch.
	 */
	public int text_size = 16;
	
	String methodName = "getChapter";  //default is view chapter.
	String bookTestament = "1";
	String bookTitle = "Genesis";
	String bookChapter = "1";
	String bookVerse = "1";
	String style = "";
	String xslData = "";
	String xslText = "";
	public String myContent = "";
	
	/**
	 * Sent back negated in onBackPressed, so a launch with isTop "true" returns "false".
	 */
	public boolean isTop = true;

	//Bible Version/Translation control flags -- SPLIT PANE VIEWS
	// Supports : KJV, ASV, NIV and YLT
	boolean useASV=false;
	boolean useNIV=false;
	boolean useYLT=false;
	
	
	boolean bot_useASV=false;
	boolean bot_useNIV=false;
	boolean bot_useYLT=false;

	//Book and chapter -- BOTTOM PANE
	String bot_bookTestament = "1";
	String bot_bookTitle = "Genesis";
	String bot_bookChapter = "1";
	String bot_bookVerse = "1";

	String textSize = "";
	
	public String bot_myContent = "";
	public String bot_xslText = "";

	//VARS TO HOLD XML DATA
	public String asvText = "";
	public String nivText = "";
	public String yltText = "";
	public TestXPath xpathEvaluate;

	//BOOK POSITION LIST
	public String kjv_bookPositionlist = "";

	public boolean fillTopPosition = false;
	
	/**
	 * HTML generated for the top and bottom panes; html2 stays "" when the bottom pane is left
	 * empty.
	 */
	String html1 = "";
	String html2 = "";
	
	public int viewWidth = 0;
	public int viewHeight = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myContext = getApplicationContext();

		//No Title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		//FullScreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.split_pane_layout);

		xpathEvaluate = MainActivity.xpathEvaluate;
	
		
		// If there are no extras, getExtras returns null and the first getString throws; the catch
		// logs it and every field keeps its default (Genesis 1, KJV, no sync).
		try {
		    /*** GET INTENT EXTRA VARIABLES AND VALUES, FOR BOOK CONTENTS ***/
            Bundle extras = getIntent().getExtras();

            String temp_var = extras.getString("book");
            if (temp_var != null)
                bookTitle = temp_var;

            temp_var = extras.getString("chapter");
            if (temp_var != null) {
                bookChapter = temp_var;
                // An empty chapter string falls back to "1", so the chapter lookup always gets a
                // chapter number.
                if (bookChapter.equals(""))
                    bookChapter = "1";

            }

            temp_var = extras.getString("xslText");
            if (temp_var != null) {
                xslText = temp_var;
            }            
            temp_var = extras.getString("xslData");
            if (temp_var != null) {
                xslData = temp_var;
            }            
            temp_var = extras.getString("style");
            if (temp_var != null) {
                style = temp_var;
            }            
            temp_var = extras.getString("textSize");
            if (temp_var != null) {
                textSize = temp_var;
            }
            temp_var = extras.getString("niteMode");
            if (temp_var != null) {
                niteMode = temp_var;
            }
            temp_var = extras.getString("myFont");
            if (temp_var != null) {
                myFont = temp_var;
            }
            
            temp_var = extras.getString("textSize");
            if (temp_var != null) {
                // A non-numeric value throws NumberFormatException here, and every extra read
                // after this point is then skipped and keeps its default.
                text_size = Integer.parseInt(temp_var);
            }
            
            //Translations
            temp_var = extras.getString("useASV");
            if (temp_var != null) {
                // Boolean.valueOf(String) gives true only for "true", ignoring case; any other
                // text gives false.
                useASV=Boolean.valueOf(temp_var);
            }
            
            temp_var = extras.getString("useNIV");
            if (temp_var != null) {
                useNIV=Boolean.valueOf(temp_var);
            }           
            
            temp_var = extras.getString("useYLT");
            if (temp_var != null) {
                useYLT=Boolean.valueOf(temp_var);
            }
            
            temp_var = extras.getString("isTop");
            if (temp_var != null) {
                isTop=Boolean.valueOf(temp_var);
            }
            
            //OTHER BOOK AND CHAPTER -- BOTTOM PANE
            temp_var = extras.getString("bot_book");
            if (temp_var != null)
                bot_bookTitle = temp_var;

            temp_var = extras.getString("bot_chapter");
            if (temp_var != null) {
                bot_bookChapter = temp_var;
                if (bot_bookChapter.equals(""))
                    bot_bookChapter = "1";

            }
            //SEPARATE XSL -- BOTTOM PANE
            temp_var = extras.getString("bot_xslText");
            if (temp_var != null) {
                bot_xslText = temp_var;
            }            
            //Translations -- BOTTOM PANE
            temp_var = extras.getString("bot_useASV");
            if (temp_var != null) {
                bot_useASV=Boolean.valueOf(temp_var);
            }            
            temp_var = extras.getString("bot_useNIV");
            if (temp_var != null) {
                bot_useNIV=Boolean.valueOf(temp_var);
            }
            
            temp_var = extras.getString("bot_useYLT");
            if (temp_var != null) {
                bot_useYLT=Boolean.valueOf(temp_var);
            }
            
            //NT vs OT
            temp_var = extras.getString("bookTestament");
            if (temp_var != null) {
                bookTestament=temp_var;
            }

            temp_var = extras.getString("bot_bookTestament");
            if (temp_var != null) {
                bot_bookTestament=temp_var;
            }

            //Pane Sync options
            temp_var = extras.getString("syncPanes");
            if (temp_var != null) {
                syncPanes = Boolean.valueOf(temp_var);
            }

            temp_var = extras.getString("syncMHcPanes");
            if (temp_var != null) {
                syncMHcPanes = Boolean.valueOf(temp_var);
            }

        }

        catch(Exception ee) {
        	Log.e(TAG, "onCreate: got exception when trying to read Intent extras: " + ee.getMessage());
        }

		
		// The views are set up after the extras are read, so they get the parsed text_size.
		webView1 = (ObservableWebView) findViewById(R.id.wv1);
        webView1.getSettings().setDefaultFontSize(text_size);
		webView1.setVerticalScrollBarEnabled(true);
		
        webView1.setWebViewClient(new WebViewClient() {
    	    // The same view is reused for each load, so each finished page is put back at its top.
    	    public void onPageFinished(WebView view, String url) {
                webView1.scrollTo(0,0);
                webView1.pageUp(true);
    	    	super.onPageFinished(view, url);
    	    }
    	});

        
        
        //SYNC PANES listener - for web view 1
        webView1.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
            	// Offsets are copied in pixels, so lines only match up if both pages lay out at
            	// the same heights.
            	if (syncPanes)
                	webView2.scrollTo(l, t);
            }
        });

        webView2 = (WebView) findViewById(R.id.wv2);
        webView2.getSettings().setDefaultFontSize(text_size);
		webView2.setVerticalScrollBarEnabled(true);
		
        webView2.setWebViewClient(new WebViewClient() {
    	    public void onPageFinished(WebView view, String url) {
                webView2.scrollTo(0,0);
                webView2.pageUp(true);
    	    	super.onPageFinished(view, url);
    	    }
    	});


        
		/* 	Associate variables with the module-level BIBLE TEXTS */
        asvText = MainActivity.asv_xml_text;
		nivText = MainActivity.niv_xml_text;
		yltText = MainActivity.ylt_xml_text;
		kjv_bookPositionlist = MainActivity.kjv_bookPositionlist;
		
		// syncMHcPanes is tested before syncPanes in the else branch, so it takes priority when
		// both flags are set.
		if (!syncPanes && !syncMHcPanes) {
            // useYLT takes precedence over testament. Otherwise bookTestament "1" picks the Old
            // Testament KJV text and any other value picks kjv_xml_text.
            if (useYLT)
			{
			   html1 = getHTMLFromBiblewithSAX (yltText, bookTitle, bookChapter, xslText);
			}
            else if (bookTestament.equals("1")) {
			   html1 = getHTMLFromBiblewithSAX (MainActivity.kjv_xml_ot_text, bookTitle, bookChapter, xslText);
            }
            else {
               html1 = getHTMLFromBiblewithSAX (MainActivity.kjv_xml_text, bookTitle, bookChapter, xslText);
            }                    
			loadHTMLintoWebView (html1, webView1, true);
			
			//WebView 2: load only when a bottom xsl is defined
            if (!(bot_xslText.equals("")))
            {		
	            if (bot_useYLT)
				{				
	            	html2 = getHTMLFromBiblewithSAX (yltText, bot_bookTitle, bot_bookChapter, bot_xslText);
				}
	            else if (bot_bookTestament.equals("1")) {
					html2 = getHTMLFromBiblewithSAX (MainActivity.kjv_xml_ot_text, bot_bookTitle, bot_bookChapter, bot_xslText);
	            }
	            else {
	            	// print kjv - xml
					html2 = getHTMLFromBiblewithSAX (MainActivity.kjv_xml_text, bot_bookTitle, bot_bookChapter, bot_xslText);
	            }

				loadHTMLintoWebView (html2, webView2, false);
			}
		}
        else {
				//VIEW SIDE BY SIDE COMPARISONS

				if (syncMHcPanes)
				{
                    if (bookTestament.equals("1")) {
                        //load ot only
                        html1 = getHTMLFromBiblewithSAX (MainActivity.kjv_xml_ot_text, bookTitle, bookChapter, xslText);
                    }
                    else {
                        html1 = getHTMLFromBiblewithSAX (MainActivity.kjv_xml_text, bookTitle, bookChapter, xslText);
                    }
					//load html1 into top
					loadHTMLintoWebView (html1, webView1, true);
					
					// The bottom pane holds ready-made HTML here, so zoom controls and a wide
					// viewport let the user scale it.
					webView2.getSettings().setBuiltInZoomControls(true);
				    webView2.getSettings().setUseWideViewPort(true);
					
		            if (niteMode.equals("true"))
		            {
		            }
				
					// For example, myFont "a.ttf" and textSize "18" give a face loaded from
					// fonts/a.ttf in the assets at font-size 18px.
					String myStyle = "<style>@font-face { font-family: 'myface'; src: url('file:///android_asset/fonts/" 
                    		+ myFont + "'); } body { font-family: 'myface', serif; font-size: " + textSize + "px;}</style>";
                    // The replace is case-sensitive, so the style is injected only if the HTML has
                    // an uppercase <HEAD> tag.
                    bot_xslText = bot_xslText.replace("<HEAD>","<HEAD>"+myStyle);

                    // useTop is true here, so myContent ends up holding this bottom page rather
                    // than html1, and bot_myContent is not set.
                    loadHTMLintoWebView (bot_xslText, webView2, true);
				}
				else if (syncPanes) { 	// VIEW ALTERNATE TRANSLATIONS

					if (useYLT)
					{
						 html1 = getHTMLFromBiblewithSAX (yltText, bookTitle, bookChapter, xslText);

					}
					else {
                        if (bookTestament.equals("1")) {
                            //load ot only
                            html1 = getHTMLFromBiblewithSAX (MainActivity.kjv_xml_ot_text, bookTitle, bookChapter, xslText);
                        }
                        else {
                            html1 = getHTMLFromBiblewithSAX (MainActivity.kjv_xml_text, bookTitle, bookChapter, xslText);
                        }
					}
					loadHTMLintoWebView (html1, webView1, true);

					// In this mode the bottom pane always reads YLT text, whatever the bot_use
					// flags hold.
					html2 = getHTMLFromBiblewithSAX (yltText, bot_bookTitle, bot_bookChapter, bot_xslText);
					loadHTMLintoWebView (html2, webView2, false);
				}
			}
	}    

    //TRANSFORM XML TEXT with STRING XSL
  	public static String getHTMLFromBiblewithSAX (String data, String book, String chapter, String xsl_text) {
   
  		//EXTRACT XML OF JUST [ONE CHAPTER]
  		String data_subset = MainActivity.getXMLBookChapterFromSAX(data, book, chapter);

  		//TRANSFORM XML with XSL
  		String data_output = MainActivity.xsltran.transformStringContent (data_subset, xsl_text);
  		
  		// The chapter is sliced out first, so the XSL is applied only to that chapter's XML rather
  		// than to the whole book text.
  		return data_output;
  	}   //END OF METHOD getHTMLFromBiblewithSAX			
	
    /**
     * Callers must pass an XSL result, or HTML in the syncMHcPanes branch; useTop only selects
     * which content field records the HTML.
     */
    public void loadHTMLintoWebView(String html, WebView wv, boolean useTop) {
		//kill cached pages
		wv.clearCache(true);
		wv.clearHistory();

		// A blank document is loaded first, so the previous page is replaced before the new
		// chapter is loaded.
		wv.loadDataWithBaseURL("fake-url", "<html></html>", "text/html", "UTF-8", null);
	  	// The asset base URL lets relative links in the HTML, such as fonts and stylesheets,
	  	// resolve inside the app's assets folder.
	  	wv.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
	  	
		if (useTop)
	  		myContent = html;
		else 
			bot_myContent = html;
    }
    
    /**
     * Reads a file from the app's assets as text. An open failure is logged and gives "".
     */
    public String readStyleSheet (String fname) {
	    
	    // fname is a path relative to the assets root; if the open fails, the IOException is
	    // logged and "" is returned.
	    AssetManager am = getAssets();
	    String content = "";
	    InputStream is=null;
	    
	    try {
	    	is = am.open(fname);
	    	content = readTextFile(is);
	    }
		catch (IOException e) {
			Log.e (TAG, "readStyleSheet: " + e.getMessage());
	    }
	    
	    return content;
    }
	
    private String readTextFile(InputStream inputStream) {
	    // Copies the stream in 1024-byte chunks until read returns -1. For example, a 2500-byte
	    // file is read in chunks of 1024, 1024 and 452 bytes.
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
	    	
	    	// After a read error, the method still returns the bytes copied before the failure.
	    	Log.e(TAG, "readTextFile got error " + e.getMessage());
	    }
	    // ByteArrayOutputStream.toString decodes with the platform default charset.
	    return outputStream.toString();
	}
    
    
	@Override
	public void onBackPressed() { 
		// bookVerse is never assigned in this class, so it always goes back as "1".
		Intent intent_exit_split_panes = new Intent();
		intent_exit_split_panes.putExtra("top_book",  bookTitle);
		intent_exit_split_panes.putExtra("top_bookChapter", bookChapter);
		intent_exit_split_panes.putExtra("top_bookVerse", bookVerse);

        //FLAGS 
        intent_exit_split_panes.putExtra("top_useASV", Boolean.toString(useASV));
        intent_exit_split_panes.putExtra("top_useNIV", Boolean.toString(useNIV));
        intent_exit_split_panes.putExtra("top_useYLT", Boolean.toString(useYLT));

        intent_exit_split_panes.putExtra("isTop", Boolean.toString(!isTop));

		intent_exit_split_panes.putExtra("top_xslText", xslText);
		intent_exit_split_panes.putExtra("top_xslData", xslData);

        intent_exit_split_panes.putExtra("top_bookTestament", bookTestament);

		// finish follows setResult so the result is delivered to the launching activity when this
		// one closes.
		setResult(READER_CHECK_SYNC_PANES_CODE, intent_exit_split_panes);

		this.finish();
	}

/** Swipe gesture handling for the web views.
 */
class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    /**
     * Limits for onFling, in pixels and in pixels per second for the velocity. For example, a drag
     * of 60px to the left with 30px of vertical drift at 300px/s counts as a left swipe.
     */
    private static final int SWIPE_MAX_OFF_PATH = 200;
    private static final int SWIPE_MIN_DISTANCE = 50;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    final int verticalRange = 50;
    final int horizontalRange = 10;

    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // A drift of more than 200px up or down rules out a horizontal swipe. The surrounding
            // catch swallows any exception, such as a null e1.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                return false;

            // right to left swipe
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                Toast.makeText(getApplicationContext(), "Left Swipe", Toast.LENGTH_SHORT).show();	
            }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                Toast.makeText(getApplicationContext(), "Right Swipe", Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
            // nothing
        }
        // Returning false leaves the fling unconsumed, so other handlers can still act on it.
        return false;
     }
    
    @Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// horizontal scroll: navigate web view history
		if (distanceY < horizontalRange && distanceX > verticalRange) {
			webView1.goBack();

		}
		else if (distanceY < horizontalRange && distanceX < -1 * verticalRange) {
			webView1.goForward();
		}
		return false;	
 }  
    
    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown is needed for GestureDetector to keep sending the rest of the
        // gesture to onScroll and onFling. The toast shows on every touch-down.
        Toast.makeText(getApplicationContext(), "Down Swipe", Toast.LENGTH_SHORT).show();
        return true;
     }
    
}

}  //END CLASS
