/*
 * Shows and edits bookmarked verses grouped by topic. On creation it takes the Bible text, the
 * XPath helper and the bookmark objects from MainActivity's static fields, reads the current book,
 * verse, topic and search fields from the intent extras, and wires up a topic list and a verse
 * list. Clicking a topic opens a progress dialog and loads that topic's verses, either at once
 * through importBookmarks or on an UploadTask background thread. Adding a verse, deleting one
 * (click, then right swipe), opening a bookmark file and saving all work on the shared static
 * gsonBookmarks and gsonBookmarkHelper. The org.json helpers build topic and entry objects from
 * the fields that onCreate sets.
 */
package com.zalvolor.kjvbible;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolor.utils.FileDialog;
import com.zalvolor.utils.xml.TestXPath;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookmarksActivity extends Activity {
	
	/**
	 * Raw bookmark text. It starts as MainActivity's string and is replaced by the contents of a
	 * file opened through setFile; it is passed on to importBookmarks and UploadTask.
	 */
	public static String bookmarksGSON = "";
	/**
	 * Assigned by reference from MainActivity in onCreate, so changes made through these static
	 * fields act on the same objects that MainActivity holds.
	 */
	public static KJVGsonBookmarkHelper gsonBookmarkHelper = null;
	public static KJVBookMarkObject gsonBookmarks = null;
	private JSONObject bookmarksJsonObject = null;

	ListView listView_topics;
	ListView listView_verses;
	Button button_save_bookmarks;
	Button button_export_results;
	Button button_open_bookmarks;
	Button button_show_all_topics;
	Button button_add_verse_to_topic;
	
	public TextView textView_topic_detail;
	/**
	 * Set only by the full rebuild in refreshBookmarkTopicList, and then it points at the same
	 * list object as topicNameList.
	 */
	public static ArrayList<String> my_topics = null;
	/**
	 * Backing list of arrayAdapterTopics, so edits show once the adapter is notified. Duplicates
	 * are kept out with checkIfInStringArrayList, which compares case-insensitively.
	 */
	public ArrayList<String> topicNameList;
    /**
     * Created by the topic click handler. loadVerses, importBookmarks and UploadTask all use it,
     * so each of them needs a topic click to have happened first.
     */
    public ProgressDialog bm_pd;
    
	ArrayAdapter<String> arrayAdapterTopics;
	ArrayAdapter<String> arrayAdapterVerses;
	/**
	 * Backing list of arrayAdapterVerses. Its strings are the displayed verse texts, and
	 * deleteSelectedVerse also uses them as lookup keys.
	 */
	ArrayList<String> verseDetailList;
	
	public String TAG = "BookmarksActivity";
	/**
	 * Result code handed to setResult when the user exports, so the caller can tell this result
	 * apart.
	 */
	private final int BOOKMARKS_CHECK_CODE = 6;
	
	private String kjvText = "";
	/**
	 * Filled from intent extras in onCreate. They describe the verse that the add button stores
	 * and that the JSON builders write.
	 */
	public String bookTestament, bookTitle, bookTextName, bookChapter, bookVerse;
	String kjvTextBookPositions = "";
	public int versecount = 0;
	/**
	 * Current topic. It starts from the "topic" extra and is replaced on each topic click; adding,
	 * deleting and exporting all act on it.
	 */
	public String myTopic = "", baseDir;
	/**
	 * isNewTopic comes from a string extra through Boolean.valueOf, so "true" in any letter case
	 * gives true and any other text gives false.
	 */
	public boolean isNewTopic = false, topicHasAlreadyAddedThisVerse = false; 
	public File selectedOpmlFile = null;
	/**
	 * Text of the verse row that was clicked last. An empty string means nothing is selected; a
	 * left swipe or a delete resets it to empty.
	 */
	public String selected_verse = "", searchParam1, searchParam2, searchOperator;
	
	
	public TestXPath xpathEvaluate;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmarks_activity);
		
		// MainActivity must have filled its static text and XPath fields before this activity
		// starts, because they are read here without checks.
		kjvText = MainActivity.kjv_xml_text;
		
		xpathEvaluate = MainActivity.xpathEvaluate;
		
        // Any exception in this block, such as null extras or a null gsonBookmarks at the log
        // line, skips the remaining steps. Fields assigned before the throw keep their new values;
        // the rest keep their defaults.
        try {
            Bundle extras = getIntent().getExtras(); 
            bookmarksGSON = MainActivity.kjvBookmarksGSONin;
            gsonBookmarks = MainActivity.gsonBookmarks;
            gsonBookmarkHelper = MainActivity.gsonBookmarkHelper;
            
    		Log.i(TAG, "got bookmark data from MainActivity ( verses: "+gsonBookmarks.verseList.size()+" ) ( topics: "+gsonBookmarks.topicList.size()+" )" );
 
            
            // Each extra is optional. A missing one leaves its field unchanged: null for the book
            // fields, "" for myTopic, false for isNewTopic.
            String message = extras.getString("bookTitle");
            if (message != null)
              bookTitle = message;
            
            message = extras.getString("bookTextName");
            if (message != null)
            	bookTextName = message;
            
            message = extras.getString("bookChapter");
            if (message != null)
            	bookChapter = message;

            message = extras.getString("bookVerse");
            if (message != null)
            	bookVerse = message;

            message = extras.getString("bookTestament");
            if (message != null)
            	bookTestament = message;

            message = extras.getString("topic");
            if (message != null)
            	myTopic = message;
            
            message = extras.getString("searchParam1");
            if (message != null)
            	searchParam1 = message;
            
            message = extras.getString("searchParam2");
            if (message != null)
            	searchParam2 = message;
            
            message = extras.getString("searchOperator");
            if (message != null)
            	searchOperator = message;
            
            message = extras.getString("isNewTopic");
            if (message != null)
            	isNewTopic = Boolean.valueOf(message);

            message = extras.getString("baseDir");
            if (message != null)
            	baseDir = message;
          
            Log.i(TAG, "BookmarksActivity is NewTopic="+isNewTopic);
          } catch( Exception e ) {
        	  Log.i(TAG, "onCreate: got exception when trying to read bookmarks json intent extras: " + e.getMessage() ); 
         }
        
		Log.i(TAG,"got inbound Bookmarks size: ["+bookmarksGSON.length()+"]" );
		
		listView_topics = (ListView) findViewById(R.id.listView_topics);
    	topicNameList = new ArrayList<String>();
    	// The adapter wraps topicNameList itself, so later edits to that list appear after
    	// notifyDataSetChanged.
    	arrayAdapterTopics = new ArrayAdapter<String>(BookmarksActivity.this, android.R.layout.simple_list_item_1, topicNameList);
		listView_topics.setAdapter(arrayAdapterTopics);
		
    	listView_topics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	    @Override
    	    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
            	final String selectedtopic = listView_topics.getItemAtPosition(position).toString();  
            	Log.i(TAG, "topic clicked: ["+selectedtopic+"]" );
            	myTopic = selectedtopic;
           		try {
           			// Empty names are ignored. The verse list is cleared before loading so rows
           			// from the previously shown topic do not mix with the new ones.
           			if( !selectedtopic.equals("") ) {
           				
           				verseDetailList.clear();
           				arrayAdapterVerses.notifyDataSetChanged();

           				textView_topic_detail.setText(selectedtopic);
           				
		               // The dialog is indeterminate and cancelable. Cancelling it goes to
		               // handleBmkOnBackButton, which also cancels a running UploadTask.
		               bm_pd = ProgressDialog.show(BookmarksActivity.this, "Topic "+selectedtopic, "Getting verses for topic ["+selectedtopic+"]..", true);
		                bm_pd.setCancelable(true);
		                bm_pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

		                    @Override
		                    public void onCancel(DialogInterface dialog) {
		                        //dialog is cancelable, so need to handle thread cancellation!
		                        handleBmkOnBackButton();
		                    }
		                });
		                
		               final String _myTopic = selectedtopic; 
		               
		        		// This handler already runs on the UI thread, and Activity.runOnUiThread
		        		// runs the action at once in that case, so loadVerses runs synchronously
		        		// before the handler returns.
		        		runOnUiThread(new Runnable() {
		        			 public void run(){
		        				 loadVerses(_myTopic);
		        			 }
		        			});
           			 }
           		} catch( Exception e ) {
           			// Any failure while loading is reported as an empty verse list.
           			Log.i("---", "Exception in thread");
           			Toast.makeText(getApplicationContext(), "Verse list is empty.", Toast.LENGTH_SHORT).show();
           		
           		}
    	           
    	    }
    	});

		listView_verses = (ListView) findViewById(R.id.listView_verses);
    	verseDetailList = new ArrayList<String>();
    	arrayAdapterVerses = new ArrayAdapter<String>(BookmarksActivity.this, android.R.layout.simple_list_item_1, verseDetailList);
    	listView_verses.setAdapter(arrayAdapterVerses);
    	// All touches on the verse list pass through this detector, which turns horizontal flings
    	// into the select-clear and delete gestures in MyListGestureDetector.
    	gestureDetector = new GestureDetector(this, new MyListGestureDetector());
    	gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        
    	listView_verses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	      @Override
	      public void onItemClick(AdapterView<?> parent, View view, 
	                            int position, long id) {
	          String item = (String)parent.getItemAtPosition(position);
	          // A click only records the row text. The actual delete waits for a right swipe in
	          // MyListGestureDetector.
	          selected_verse = item;
	          Log.i(TAG, "verse position ["+position+"] clicked.." );
		      Toast.makeText(getApplicationContext(),
		            item + "\n" + "(at position " + position + ")", 
		            Toast.LENGTH_SHORT).show();
	      }
	    });		
    	
		listView_verses.setOnTouchListener(gestureListener);
		
		button_save_bookmarks = (Button) findViewById(R.id.button_save_bookmarks);
		button_save_bookmarks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG, "button_save_bookmarks clicked" );
				saveBookmarks();
			}
		});

		button_export_results = (Button) findViewById(R.id.button_export_results);
		button_export_results.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG, "button_export_results clicked" );
		              Intent intent_bookmarks_prefs = new Intent(); 
		              intent_bookmarks_prefs.putExtra("export", "true");
		              // The caller receives export="true" and the current topic name together with
		              // BOOKMARKS_CHECK_CODE; this activity then finishes.
		              intent_bookmarks_prefs.putExtra("topic", myTopic);
		              // return to the caller with BOOKMARKS_CHECK_CODE as result code
		              setResult(BOOKMARKS_CHECK_CODE,intent_bookmarks_prefs);
		              finish();
			}
		});
		
		button_open_bookmarks = (Button) findViewById(R.id.button_open_bookmarks);
		button_open_bookmarks.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens a picker rooted at baseDir that lists .txt files; the chosen file goes to
				// setFile.
				openFile(baseDir, ".txt");
			}
		});
		
		button_show_all_topics = (Button) findViewById(R.id.button_show_all_topics);
		button_show_all_topics.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// showAllTopics does not notify the adapter itself, so the notify call follows it
				// here.
				if (gsonBookmarks != null ) {
					showAllTopics();
					arrayAdapterTopics.notifyDataSetChanged();
				} else
		            Toast.makeText(getApplicationContext(), "Topics list is empty.", Toast.LENGTH_SHORT).show();
			}
		});
		
		button_add_verse_to_topic = (Button) findViewById(R.id.button_add_verse_to_topic);
		button_add_verse_to_topic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Reset on every press so that a result from an earlier press does not carry over.
				topicHasAlreadyAddedThisVerse = false;
	            
	            // If the topic is not yet in gsonBookmarks it is added first. canAddToTopicList
	            // keeps the answer from before the add, and that answer only picks which toast is
	            // shown.
	            boolean canAddToTopicList = gsonBookmarks.isTopicInTopicList(myTopic);
	            if( !canAddToTopicList ) 
	            	gsonBookmarks.addTopic(myTopic);
	            
				// Duplicates are detected by topic, title, chapter and verse. A match shows a
				// toast and adds nothing.
				boolean isVerseAlreadyInTopic = gsonBookmarks.isVerseInTopic(myTopic, bookTitle, bookChapter, bookVerse);
				
				if( !isVerseAlreadyInTopic ) {
					// create KJVerse object and add to list
					KJVerse kv = new KJVerse(myTopic, bookTextName, bookTestament, bookTitle, bookChapter, bookVerse, searchParam1, searchParam2, searchOperator);
					gsonBookmarks.addVerse(kv);
					if( !canAddToTopicList ) 
						Toast.makeText(getApplicationContext(), "Verse(s) added to New Topic ["+myTopic+"]..", Toast.LENGTH_SHORT).show();
					else
			            Toast.makeText(getApplicationContext(), "Verse(s) added to existing Topic ["+myTopic+"]..", Toast.LENGTH_SHORT).show();
			            
				} else {
		            Toast.makeText(getApplicationContext(), "Verse is already in Topic." , Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		textView_topic_detail = (TextView) findViewById(R.id.textView_topic_detail);
		
		// At start the topic list is rebuilt from gsonBookmarks. The justAddCurrent pass then also
		// shows the intent's topic when gsonBookmarks does not contain it yet, so a brand-new
		// topic is visible before it has any verses.
		if( gsonBookmarks != null ) {
			showAllTopics();
			refreshBookmarkTopicList(bookmarksGSON, "topicList", true);
		}
		
		
	}
    /**
     * Holds the most recent background load. It stays null until loadVerses takes the UploadTask
     * path.
     */
    UploadTask bmkQueryOperation;
    private void handleBmkOnBackButton() {
        if(bmkQueryOperation != null) {
        	// cancel(true) may interrupt the worker thread, and AsyncTask then skips
        	// onPostExecute, so the dialog is dismissed here instead.
        	bmkQueryOperation.cancel(true);
        }
        
       if(bm_pd != null){
        	bm_pd.dismiss();
        	if( getApplicationContext() != null )
        		Toast.makeText(getApplicationContext(), "Bookmarks Fetch verseList Operation cancelled..", Toast.LENGTH_LONG).show();
        }
    }

    private GestureDetector gestureDetector;

    View.OnTouchListener gestureListener;

    
    class MyListGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Distances are in pixels and the velocity is in pixels per second, as MotionEvent and
         * onFling report them.
         */
        private static final int SWIPE_MIN_DISTANCE = 50;
        private static final int SWIPE_MAX_OFF_PATH = 200;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A fling that moves more than 200 px vertically counts as a scroll, not a
                // horizontal swipe, and is ignored.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                
                // Left swipe. For example, start x 300, end x 200 and velocityX -800 give 100 > 50
                // and 800 > 200, so the selection is cleared.
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                        selected_verse = "";
                        Toast.makeText(getApplicationContext(), "selected_verse cleared..", Toast.LENGTH_SHORT).show();
                    } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    	if( selected_verse.equals("")) 
                        	Toast.makeText(getApplicationContext(), "First Click to select a verse in the topic list. Then Right Swipe to delete the selected verse.", Toast.LENGTH_LONG).show();
                    	else {
                        	Toast.makeText(getApplicationContext(), "Right Swipe\nDeleting:\n" + selected_verse, Toast.LENGTH_LONG).show();
                    		deleteSelectedVerse();
                    	}
                    }
            } catch (Exception e) {
            }
            // Returning false leaves the fling unconsumed for other handlers.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on the down event keeps the detector tracking the gesture; without it
            // onFling would never be called.
            return true;
        }

    }

    public void deleteSelectedVerse() {
        // remove from the list..
    	String verse_to_delete = selected_verse;
    	// The selection is cleared before deleting, so a second right swipe asks for a new click
    	// instead of deleting again.
    	selected_verse = "";
        // ArrayList.remove(Object) drops only the first row equal to the text, so an identical
        // second row stays.
        verseDetailList.remove(verse_to_delete);
        arrayAdapterVerses.notifyDataSetChanged();
        
        //Now delete from the gson in memory copy 
        KJVerse ve = MainActivity.gsonBookmarks.findKJVerseByBookTextVerse(myTopic, verse_to_delete);
        // When no KJVerse matches the text, only the displayed row is removed; the bookmark data
        // is left as is.
        if( ve != null ) {
            MainActivity.gsonBookmarks.deleteMatchingVerseFromVerseList(myTopic, ve.bookTitle, ve.bookChapter, ve.bookVerse);
            gsonBookmarks.getBookmarksByTopic(myTopic);
            
        }
        
  
    }
    
	/**
	 * Rebuilds topicNameList from gsonBookmarks, lowercasing each name and skipping empty names
	 * and case-insensitive duplicates; for example ["Faith", "faith", ""] becomes ["faith"]. The
	 * caller must notify the adapter.
	 */
	public void showAllTopics() {
		// get the topic list
		List<String> gsonTopics = gsonBookmarks.getTopics();
		topicNameList.clear();
		for( int i=0; i<gsonTopics.size(); i++ ) {
			String _myTopic = gsonTopics.get(i).toLowerCase();
			if (!_myTopic.equals("") && !checkIfInStringArrayList(topicNameList,_myTopic)  ) 
				topicNameList.add(_myTopic);
		}

	}
    public void refreshBookmarkTopicList(String json, String topicTag, boolean justAddCurrent ){
        // With justAddCurrent set, the list is only extended: myTopic is appended in its original
        // letter case, and only when gsonBookmarks lacks it, it is not empty and it is not already
        // shown.
        if (justAddCurrent) {
        	if( !gsonBookmarks.isTopicInTopicList(myTopic) ) {
        		if( !myTopic.equals("" ) && !checkIfInStringArrayList(topicNameList,myTopic)  ) {
        			topicNameList.add(myTopic);
        			arrayAdapterTopics.notifyDataSetChanged();
        		}
        	}
        } else {
		      try {
		  	  	  	// Full rebuild, the same as showAllTopics, plus the adapter refresh and the
		  	  	  	// my_topics link.
		  	  	  	List<String>  gsonTopics = gsonBookmarks.getTopics();
		  	  	  	topicNameList.clear();
		  			for( int i=0; i<gsonTopics.size(); i++ ) {
		  				String _myTopic = gsonTopics.get(i).toLowerCase();
		  				if (!_myTopic.equals("") && !checkIfInStringArrayList(topicNameList,_myTopic)  ) 
		  					topicNameList.add(_myTopic);
		  					
		  			}
			        my_topics = topicNameList;
			        arrayAdapterTopics.notifyDataSetChanged();
		      } catch (Exception e) {
		          e.printStackTrace();
		          Log.e(TAG,"refreshBookmarkTopicList: Got Error on importing bookmarks: " +e.getMessage() );
		      }
        }// end if..
    }  
    
    public void populateAllTopicsInList( JSONArray subObj, String entryTag ) {
	      try {
	  		  // ArrayAdapter.clear empties the adapter's backing list, which is topicNameList
	  		  // itself. A JSON object without entryTag throws, so the loop stops and the notify
	  		  // call below is skipped.
	  		  arrayAdapterTopics.clear();
	  		  for (int i = 0; i < subObj.length(); i++) {
	    	    	 JSONObject topicObject = subObj.getJSONObject(i);
	    		      String jsonTopicName = topicObject.getString(entryTag).toLowerCase(); 
	    		      if (!checkIfInStringArrayList(topicNameList,jsonTopicName)  ) 
	    		    	  topicNameList.add(jsonTopicName);
	    	     }

	         arrayAdapterTopics.notifyDataSetChanged();
	      } catch (JSONException e) {
	          e.printStackTrace();
	          Log.e(TAG,"populateAllTopicsInList: Got Error on importing bookmarks: " +e.getMessage() );
	      }
    }
    /**
     * Returns null when data does not parse or has no array under topTag, so callers must check
     * for null.
     */
    public JSONArray getKJVTopicsJSONArray( String data, String topTag ) {
    	JSONArray subObj = null;
		try {
			JSONObject jObj = new JSONObject(data);
			 subObj = jObj.getJSONArray(topTag); 
	   } catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG,"getKJVTopicsJSONArray: Got Error: " +e.getMessage() );
		} 
		return subObj;
    }
    
    /**
     * Checks only the first object of the topicTag array. It returns true only when that object
     * has an entryTag array and a non-empty searchParam1. A missing searchParam1 counts as empty;
     * any other JSON error returns false with a toast.
     */
    public boolean checkIfThisBookmarkRequiresSearch( String data, String topicTag, String entryTag ) {
    	boolean requiresSearch = false;
		JSONObject jObj;
		try {
			jObj = new JSONObject(data);
			JSONObject topic_entry = jObj.getJSONArray(topicTag).getJSONObject(0);
			
			topic_entry.getJSONArray(entryTag); 
			String sp1 = "";
			try {
				sp1 = topic_entry.getString("searchParam1");
			} catch( Exception e ) { 
			}
			if( sp1.equals("")) 
				requiresSearch = false;
			else
				requiresSearch = true;
				
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG,"checkIfThisBookmarkRequiresSearch: Got Error: " +e.getMessage() );
            Toast.makeText(getApplicationContext(), "Verse list is empty.. Add Results..", Toast.LENGTH_SHORT).show();
			
		}   
		return requiresSearch;
    }
    public void loadVerses(final String selectedtopic) {
		final boolean newTopic;

		// newTopic is the negation of haveTopicVerses, and both branches that use it run only when
		// haveTopicVerses is true, so importBookmarks always receives false from here.
		boolean haveTopicVerses = gsonBookmarks.isTopicInTopicList(selectedtopic);
        if( !haveTopicVerses )
        	newTopic = true;
        else
        	newTopic = false;
        
		if( haveTopicVerses ) { 
			// Topics holding any verse that needs a search load synchronously on the UI thread;
			// all others load on a background UploadTask.
			if( gsonBookmarks.doAnyVersesInTopicListRequireSearch(selectedtopic)) {
				// run the old code way
				importBookmarks(bookmarksGSON, selectedtopic, "verseList", newTopic);
			} else {
				// run the new way of getting topic text data
				bmkQueryOperation = new UploadTask(bookmarksGSON, selectedtopic, "verseList", String.valueOf(newTopic));
				// The task uses only the values given to its constructor; the values passed to
				// execute are not read.
				bmkQueryOperation.execute( bookmarksGSON, selectedtopic, "verseList", String.valueOf(newTopic) );
			}
			
		} else {
				// bm_pd must already exist here, which the topic click handler ensures before
				// calling loadVerses.
				bm_pd.dismiss();
	            Toast.makeText(getApplicationContext(), "Verse list is empty.. First add Results to Topic..", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Collects one display row per stored verse, or one row per result line for search bookmarks,
	 * counts them in versecount, then appends the rows to verseDetailList on the UI thread. The
	 * returned JSONObject is always empty.
	 */
	public JSONObject importBookmarks(String data, final String topic, final String entryTag, boolean crateTopicList )  {
		JSONObject jObj = new JSONObject();
		versecount = 0;
		boolean addedTopic = false;
		
		// When crateTopicList is set, the topic is added to topicNameList unless it is already
		// there (case-insensitive).
		if (crateTopicList) {
			if( !addedTopic ) {
				if (!checkIfInStringArrayList(topicNameList,topic)  ) 
					topicNameList.add(topic);
			}
		}

		final ArrayList<String> rows = new ArrayList<String>();
		// iterate through the array of verses for the topic...
		List<KJVerse> verseList = gsonBookmarks.getBookmarksByTopic(topic); 
		if( verseList.size() > 0 ) {
			for( int i=0; i<verseList.size(); i++ ) {
				KJVerse verse = verseList.get(i);
				String verseText = "";
		        String[] lines;
		        
		        // check if this verse required a search or not
		        boolean doingSearch = false;
		        // A non-empty searchParam1 marks a saved search whose text is fetched and then
		        // split into lines.
		        if( !verse.searchParam1.equals("")) 
		        	doingSearch = true;
		        else doingSearch = false;
		        
				if( !doingSearch ) {
					// do the traditional way
					if( !verse.bookTextVerse.equals("") ) {
						rows.add(verse.bookTextVerse);
						verseText += verse.bookTextVerse;
						versecount ++;
					} else {
						verseText = gsonBookmarkHelper.fetchVerseTextForBookmark(topic,verse.bookTitle, verse.bookChapter, verse.bookVerse, verse.bookTestament);
						rows.add(verseText);
						versecount ++;
					} 
				} else {
					// search results come back as one verse per line
					verseText = gsonBookmarkHelper.fetchVerseTextForBookmark(topic,verse.bookTitle, verse.bookChapter, verse.bookVerse, verse.bookTestament);
					// Splits on runs of CR and LF, so blank lines give no rows. For example
					// "a\r\nb\n\nc" gives three rows and adds 3 to versecount.
					lines = verseText.split("[\\r\\n]+");
					for( int verCount=0; verCount < lines.length; verCount ++ ) {
						rows.add(lines[verCount].toString());	
						versecount ++;
					}
					
					// Any exception from these view calls is ignored, so the loop goes on to the
					// next verse.
					try {
						listView_verses.invalidateViews();
						arrayAdapterVerses.notifyDataSetChanged();
						listView_verses.invalidate();
						textView_topic_detail.setText(topic + " - [" + versecount + "]");

					}catch( Exception e ) { }
				}
			} // end for
			
		}
		// The adapter's list changes on the UI thread alone, since UploadTask runs this on its
		// background thread.
		runOnUiThread(new Runnable() {
			 public void run(){
				 // Rows are appended, not replaced; the topic click handler cleared the list
				 // before the load started.
				 verseDetailList.addAll(rows);
				 arrayAdapterVerses.notifyDataSetChanged();
			 }
			});
	       bm_pd.dismiss();
		
		return jObj;
	}
	
	
	/**
	 * Clears verseDetailList on the calling thread, then runs resetVerseView on the UI thread to
	 * refresh the header and the list views.
	 */
	public void runViewUpdateInThread(String selectedtopic) {
		try {
			verseDetailList.clear();
			final String myTopic = selectedtopic;
			runOnUiThread(new Runnable() {
				 public void run(){
					 resetVerseView(myTopic);
				 }
				});
		} catch( Exception e ) {
			Log.e("---", "Exception in thread");
		}
	}
    public void resetVerseView(String topic) {
    	try {
			// The header shows the topic and versecount; for example, topic "faith" with three
			// rows gives "faith - [3]".
			textView_topic_detail.setText(topic + " - [" + versecount + "]");

			listView_verses.invalidateViews();
			arrayAdapterVerses.notifyDataSetChanged();
			listView_verses.invalidate();

      	} catch (Exception e) {
          Log.e(TAG,"resetVerseView: Got Error on importing bookmarks: " +e.getMessage() );
      	}

    }
    public void breakApartLogicalQueryIntoVerses(String bookmarkDetail, String sp1, String sp2, String sop, String topic) {
		versecount = 0;
        // Uses the same line split as importBookmarks and restarts versecount at zero before
        // counting the lines.
        String[] lines = bookmarkDetail.split("[\\r\\n]+");

        for( int i=0; i < lines.length; i++ ) {
        	verseDetailList.add(lines[i].toString());	
			versecount ++;
		}
      
    	  runViewUpdateInThread(topic);
  }
    /**
     * Returns the helper's string form, which is the same text saveBookmarks writes to disk.
     */
    public static String getUpdatedBookmarks( ) {
    	return gsonBookmarkHelper.toString(); 
    }

   
	public void saveBookmarks() {
		String bmkout = gsonBookmarkHelper.toString();		
		this.writeJobs(bmkout, "KJV_Bookmarks_gson", "txt");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}   
    /**
     * Writes mybuffer to a file in baseDir named from the date string, the title and ".txt". Two
     * saves within the same minute use the same name, and FileOutputStream then overwrites the
     * earlier file.
     */
    public void writeJobs( String mybuffer, String title, String ext ) {
    	ext = "txt";
    	String fileName = "", shareBody = mybuffer; 
    	try {
    		fileName = baseDir+File.separator+getDateString()+"_"+title+"."+ ext;
    		// String.getBytes with no argument uses the platform default charset.
    		byte[] outRawImage = shareBody.toString().getBytes();
    		FileOutputStream fos = new FileOutputStream(fileName);
    		// The finally block closes the stream even when write throws.
    		try { fos.write(outRawImage); } finally { fos.close(); }
    		Toast.makeText(getApplicationContext(), "Saved Bookmark [" + shareBody.length() + "] bytes\n" + 
    				"Bookmark FileName: "+fileName, Toast.LENGTH_LONG).show();

    	} catch (FileNotFoundException ex) {
    		System.out.println("FileNotFoundException : " + ex);
    		Toast.makeText(getApplicationContext(), "FileNotFoundException : " + ex, Toast.LENGTH_LONG).show();
    	} catch (IOException ioe) {
    		System.out.println("IOException : " + ioe);
    		Toast.makeText(getApplicationContext(), "IOException : " + ioe, Toast.LENGTH_LONG).show();
    	} catch (Exception ve ) {
    		System.out.println("Exception while trying to save/write data: " + ve);	
    		Toast.makeText(getApplicationContext(), "Exception while trying to save/write data: " + ve, Toast.LENGTH_LONG).show();
    	}
    }
    public String getDateString() {
    	// Locale.US keeps the digits ASCII on any device locale. The date string has minute
    	// resolution, with underscores so it can be used in a file name.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.US);
      	String dateString = sdf.format(new Date());
      	return dateString;
    }
    /**
     * Runs importBookmarks off the UI thread for topics whose verses need no search, showing the
     * dialog before the work and dismissing it and refreshing the views afterwards.
     */
    private class UploadTask extends AsyncTask<String, String, JSONObject> {

        String my_bookmarksJSON, my_selectedtopic, my_entryTag, mynewTopic;
        JSONObject myJSON;
        public UploadTask( String ... input ) {
        	my_bookmarksJSON = input[0];
        	my_selectedtopic = input[1];
        	my_entryTag = input[2]; 
        	mynewTopic = input[3];
        }
        @Override
        protected void onPreExecute() {
            // bm_pd was created by the topic click that led here, so it is not null.
            bm_pd.show();
        }

    	@Override
        protected JSONObject doInBackground(String... params) { 	
    		// The flag travels as text; Boolean.parseBoolean turns "false" into false.
    		myJSON = importBookmarks(my_bookmarksJSON, my_selectedtopic, my_entryTag, Boolean.parseBoolean(mynewTopic) );	
        	return myJSON;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }
        @Override
        protected void onPostExecute(JSONObject result) {
        	// onPostExecute runs on the UI thread and only when the task was not cancelled.
        	bm_pd.dismiss();
        	resetVerseView(mynewTopic);
        	// This sets the header last, so it finally shows the current topic and the row count.
        	textView_topic_detail.setText(myTopic + " - [" + versecount + "]");            
        }
    }
    /**
     * Builds one entry with six string keys. The search parameters are accepted but not written. A
     * null argument leaves its key out, since org.json's put removes a key that is given a null
     * value.
     */
    public JSONObject addJsonBookmarkEntry(String booktitle, String booktextname, String bookchapter, String bookverse, String booktest, String searchparam1, String searchparam2, String searchop, String topic ) {
		
		// create new bookmark_entry object to add to the array
		JSONObject bookmark_entry = null;
		try {
			
		   bookmark_entry = new JSONObject();
		   bookmark_entry.put("bookTitle", booktitle);
		   bookmark_entry.put("bookTextName", booktextname);
		   bookmark_entry.put("bookChapter", bookchapter);
		   bookmark_entry.put("bookVerse", bookverse);
		   bookmark_entry.put("bookTestament", booktest);
		   bookmark_entry.put("topic", topic);		    	
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG,"addJsonBookmarkEntry: Got Error: " +e.getMessage() );
		}  
	    return bookmark_entry;
	}

	/**
	 * Returns an object with "topic", the three search keys only when searchparam1 is non-empty,
	 * and a "bookmark_entry" array holding one entry from addJsonBookmarkEntry.
	 */
	public JSONObject createJsonTopic(String booktitle, String booktextname, String bookchapter, String bookverse, String booktest, String searchparam1, String searchparam2, String searchop, String topic ) {
	   JSONObject topicJsonObject = null;
	    JSONArray versesJsonArray = new JSONArray();
	    try {
	    	topicJsonObject = new JSONObject();
	    	topicJsonObject.put("topic", topic);
	        if( !searchparam1.equals("")) {
	    	      topicJsonObject.put("searchParam1", searchparam1);
	    	      topicJsonObject.put("searchParam2", searchparam2);
	    	      topicJsonObject.put("searchOperator", searchop);
	        }
	    	versesJsonArray.put(addJsonBookmarkEntry(booktitle, booktextname, bookchapter, bookverse, booktest, searchparam1, searchparam2, searchop, topic));
	        topicJsonObject.put("bookmark_entry", versesJsonArray);
	    } catch (JSONException e) {
	        e.printStackTrace();
	        Log.e(TAG,"createJsonTopic: Got Error: " + e.getMessage() );
	    }
	    
	    return topicJsonObject;    
	}

	/**
	 * Builds a new object. topTag holds a list of {entryTag: lowercased name} objects, each
	 * existing topic array is copied from data except topicName, and topicName gets a single fresh
	 * topic built from the current book fields. For example, topics ["Faith", "Hope"] with
	 * topicName "hope" copies "faith" and creates "hope".
	 */
	public JSONObject saveNewJsonBookmarks(String data, ArrayList<String> topics, String topicName, String topTag, String entryTag, String bookmarkTag) {
		JSONObject bmkObj = null;
    	try {
    		bmkObj = new JSONObject();
    		JSONArray topicsArray = new JSONArray();
    		for( int i=0; i<topics.size(); i++ ) {
    			JSONObject topicObj = new JSONObject();
    			topicObj.put(entryTag, topics.get(i).toLowerCase() );
    			topicsArray.put(topicObj);
    		}
    		bmkObj.put(topTag, topicsArray);
    		
    		// If data does not parse, the catch returns an object that holds only the topTag list.
    		JSONObject currentBookmarksObj = new JSONObject( data );
    		
    		for( int j=0; j<topics.size(); j++ ) {
    			JSONArray myTopicArray = null;
    			JSONObject topicObj = new JSONObject();
        	
	    		// Cycle through & get the current topic json array
	    		// if it is not the newTopic, then add to the new json obj array
	    		String currentTopic = topics.get(j).toLowerCase();
	    		if( !currentTopic.equals("") ) {
	 	    		try {
	    					// Lowercased names are compared with topicName as passed, so a
	    					// topicName with capitals never matches here and does not stop its old
	    					// array from being copied.
	    					if( !currentTopic.equals( topicName ) ) {
	    		    			 // A topic with no array in data throws, and that throw is caught
	    		    			 // here, so it is skipped and the loop goes on.
	    		    			 myTopicArray = currentBookmarksObj.getJSONArray(currentTopic);
	    		    			bmkObj.put(currentTopic, myTopicArray);
	    					 }
	    				} catch( Exception e ) { 
	    				}      
	    		}
    		}
			JSONArray newTopicArray = new JSONArray();
			newTopicArray.put( createJsonTopic( bookTitle, bookTextName, bookChapter, bookVerse, bookTestament, searchParam1, searchParam2, searchOperator, topicName) );
			bmkObj.put(topicName, newTopicArray);
			
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG,"saveNewJsonBookmarks: Got Error: " +e.getMessage() );
		} 
    	topicHasAlreadyAddedThisVerse = false;
 		return bmkObj;
    	
	}

	/**
	 * Matches on bookTextName, chapter and verse across every topic object's bookmark_entry array.
	 * The break ends the inner loop and the !isFound condition ends the outer one. A missing key
	 * ends the search and returns false.
	 */
	public boolean checkIfInTopicsArray(JSONArray topicArray, String booktextname, String bookchapter, String bookverse, String topicname ) {
		boolean isFound = false;
		try {
			for( int i=0; i < topicArray.length() && !isFound; i++ ) {
 			    JSONObject topicObject = topicArray.getJSONObject(i);
 			    JSONArray entriesArray = topicObject.getJSONArray("bookmark_entry");
				for( int j=0; j<entriesArray.length(); j++ ) {
				   JSONObject topicEntry = entriesArray.getJSONObject(j);
				   
 				   String myTitle = topicEntry.getString("bookTextName");
 				   String myChapter = topicEntry.getString("bookChapter");
 				   String myVerse = topicEntry.getString("bookVerse");
 				   String myTopic = topicEntry.getString("topic");
 				   		    				  
				   if( booktextname.equals(myTitle) && bookchapter.equals(myChapter) && bookverse.equals(myVerse) ) {
					   isFound = true;
					   break;
				   }
			   }
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG,"checkIfInTopicsArray: Got Error: " +e.getMessage() );
		}
		
		return isFound;
	}
	
	/**
	 * Appends to the array given and returns that same array, not a copy.
	 */
	public JSONArray appendJsonTopicToArray(JSONArray topicArray, String booktitleName, String booktextname, String bookchapter, String bookverse, String booktest, String searchparam1, String searchparam2, String searchop, String topicname ) {
		
		topicArray.put(createJsonTopic(booktitleName, booktextname, bookchapter, bookverse, booktest, searchparam1, searchparam2, searchop, topicname ));
		
	    return topicArray;    
	}
	
	/**
	 * Starts from a parse of data, so every existing key is kept, and then replaces the topTag
	 * list. The new verse is added to topicName's array only when checkIfInTopicsArray finds no
	 * match. If data has no array under topicName, the exception returns the object without the
	 * new verse.
	 */
	public JSONObject saveUpdatedJsonBookmarks(String data, ArrayList<String> topics, String topicName, String topTag, String entryTag) {
		JSONObject bmkObj = null;
    	try {
    		bmkObj = new JSONObject(data);
    		
    		JSONArray topicsArray = new JSONArray();
    		for( int i=0; i<topics.size(); i++ ) {
    			JSONObject topicObj = new JSONObject();
    			topicObj.put(entryTag, topics.get(i).toLowerCase() );
    			topicsArray.put(topicObj);
    		}
    		bmkObj.put(topTag, topicsArray);
    		    	

    		JSONObject currentBookmarksObj = new JSONObject( data );
     		for( int j=0; j<topics.size(); j++ ) {
    			JSONArray myTopicArray = null;
        		//Cycle through & get the current topic json array
        		// if it is not the newTopic, then add to the new json obj array
     			JSONObject topicObj = new JSONObject();
        		String currentTopic = topics.get(j).toLowerCase();
        		if( !currentTopic.equals("") ) {
     	    		try {
        					if( !currentTopic.equals( topicName ) ) {
       			    			 myTopicArray = currentBookmarksObj.getJSONArray(currentTopic);
        		    			bmkObj.put(currentTopic, myTopicArray);
        					 }
        				} catch( Exception e ) { 
        				}      
        		}
    		}
    		 		

     		JSONArray _myTopicArray = currentBookmarksObj.getJSONArray(topicName);
    	   	topicHasAlreadyAddedThisVerse = checkIfInTopicsArray( _myTopicArray,bookTextName, bookChapter, bookVerse, topicName) ;
  	            
    	   	if( !topicHasAlreadyAddedThisVerse ) {
    	   		_myTopicArray.put( createJsonTopic( bookTitle, bookTextName, bookChapter, bookVerse, bookTestament, searchParam1, searchParam2, searchOperator, topicName) ); 
    	   		bmkObj.put(topicName, _myTopicArray);
    	   	}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG,"saveUpdatedJsonBookmarks: Got Error: " +e.getMessage() );
		} 
 		return bmkObj;
    	
	}

	/**
	 * Follows the path data[topTag][subTag][elemTag][id_idx][id]. For example, id_idx 2 in a
	 * three-element array reads the third object. It returns "" when any step fails or id_idx is
	 * outside the array.
	 */
	public String getJsonValueFromID(String topTag, String subTag, String elemTag, String id, String data, int id_idx) {
		JSONObject jObj = null, elemObj, subObj;    	

		String value="";					
		try {
			jObj = new JSONObject(data);
			subObj = jObj.getJSONObject(topTag);
			elemObj = subObj.getJSONObject(subTag);
			JSONArray jArr = elemObj.getJSONArray(elemTag);    	
			for( int i=0; i<jArr.length(); i++ ) {
				if( i == id_idx ) {
					JSONObject obj = jArr.getJSONObject( i );
					value = obj.getString(id);
					break;
				}	 
			}  					
		} catch( Exception e ) { 
			Log.e(TAG,"getJsonValueFromID: can not parse json object.. Got Error: " +e.getMessage() );
		}						
    	return value;
	}

	public FileInputStream fileInputStream;
    public FileDialog fileDialog;
    /**
     * path is the full path of the folder, as baseDir is. Only files ending in ext are listed.
     */
    public void openFile(String path, String ext) {
		File mPath = new File(path);
		if( this != null ) {
			fileDialog = new FileDialog(this, mPath);
	        fileDialog.setFileEndsWith(ext);
	        fileDialog.addFileListener(new FileDialog.FileSelectedListener() {
	            public void fileSelected(File file) {
	        	 	// The chosen file is read and imported straight away by setFile.
	        	 	setFile(file );
	                Log.d(getClass().getName(), "selected file " + file.toString());
	            }});
	        if( mPath.isDirectory() ) {
	        	fileDialog.addDirectoryListener(new FileDialog.DirectorySelectedListener() {
		            public void directorySelected(File directory) {
		                Log.d(getClass().getName(), "selected dir " + directory.toString());
		                }});
	        }
	        fileDialog.setSelectDirectoryOption(false);
	        fileDialog.showDialog();
		}
    }

    /**
     * Reads the whole file as text through the platform default charset and imports it as
     * bookmarks. An empty file changes nothing and shows no message. A successful import rebuilds
     * the topic list and shows a long toast with the topic and verse counts at text size 10.
     */
    public void setFile( File f ) {
    	Log.d(TAG, "read file size: " + f.length() );
        StringBuilder total = null;
        InputStream is = null;
        try {
        	is = new FileInputStream( f );
        	if( is != null ) {
	            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	            total = new StringBuilder();
	            String line;
	            // readLine strips line terminators, so the lines are joined with no separators
	            // between them.
	            while ((line = reader.readLine()) != null ) {
	                total.append(  line );
	            }
        	 }
        	String fileContents = total.toString();

    	    String ext = f.getAbsoluteFile().getAbsolutePath().substring( f.getAbsoluteFile().getAbsolutePath().lastIndexOf( "/" ) );
    	    ext = ext.substring( ext.indexOf( ".") );
    	    
    		if(fileContents != null && !fileContents.equals("")) {

        		bookmarksGSON = fileContents;
        		//import the gsonObj
        		gsonBookmarkHelper.importBookmarkGsonString( bookmarksGSON, "topicList","verseList"); 
	            // The full rebuild is needed because an imported file can replace every topic.
	            refreshBookmarkTopicList(bookmarksGSON, "topicList", false);

    			setToastMessage("Read Bookmark file:\n["+f.getName()+"].\nSize: "+fileContents.length()+" bytes.\n" +
    					"Contents:\n\tNumber of Topics: " + gsonBookmarks.getTopics().size() + "\n\tNumber of Verses: " + gsonBookmarks.getVerses().size(), true, 10,getApplicationContext());
    			
    		}
        } catch ( Exception e ) {
        	e.printStackTrace();
        	Log.e(TAG,"setFile: Got Error: " +e.getMessage() );
    		Toast.makeText(getApplicationContext(), "got error reading file ["+f.getName()+"]. " + e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
        	// The stream is closed whether reading succeeded or threw; a failure to close is
        	// ignored.
        	try { if( is != null ) is.close(); } catch ( IOException e ) { }
        }
    }
    /**
     * Case-insensitive membership test that skips null and empty entries; for example ["Faith"]
     * with "FAITH" returns true. An empty list returns false without looping.
     */
    public boolean checkIfInStringArrayList(ArrayList<String> adapter, String topic ){
    	boolean haveIt = false;
    	if( adapter.size() > 0 ) {
    		for(int i=0; i<adapter.size(); i++) {
    			String str = adapter.get(i);
    			if(str != null && !str.equals("")) {
    				str = str.toLowerCase();
    				if( str.equals(topic.toLowerCase())) {
    					haveIt = true; break;
    				}
    			}
    		}
    	}
    	return haveIt; 
    }
    /**
     * Where the toast has a view, it is a LinearLayout whose first child is the message TextView.
     * txtSize is in sp, and lenThree selects the long duration.
     */
    public void setToastMessage( String msg, boolean lenThree, int txtSize, Context ctx ) {
    	Toast toast =  null;
    	if( lenThree )
    		toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
    	else
    		toast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT);

		// Text toasts have no view of their own from Android 11 on; they keep the system size.
		LinearLayout toastLayout = (LinearLayout) toast.getView();
		// Only a toast that still has a view gets the custom text size; otherwise the toast is
		// shown unchanged.
		if (toastLayout != null) {
			TextView toastTV = (TextView) toastLayout.getChildAt(0);
			toastTV.setTextSize(txtSize);
		}
		toast.show();
    }
}
