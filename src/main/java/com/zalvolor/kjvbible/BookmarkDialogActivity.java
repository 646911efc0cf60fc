/*
 * Manages bookmark topics and the verses filed under them, reading and changing the shared
 * MainActivity.gsonBookmarks store. When started with verse extras it works in add-verse mode and
 * builds currentBookmarkObj, so a selected topic can receive that verse. Without extras, the add
 * controls are hidden and topics can only be browsed, exported or deleted. Clicking a topic runs
 * updateTopicList, which shows bm_pd and calls loadVerses. loadVerses fills verseDetailList either
 * directly through importBookmarks or on UploadTask's worker thread, keeping verseRowBookmarks
 * aligned row for row. Adding and deleting go through refreshAndSaveBookmarksJSON, which
 * serializes the store, writes it to a file and rebuilds both lists.
 */
package com.zalvolor.kjvbible;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolor.utils.DialogHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class BookmarkDialogActivity extends Activity 
{
   public static final String TAG="BookmarkDlgAct";
   
   /**
    * Set on each delete click to show a confirmation dialog; dlg receives the result of its
    * Confirm call.
    */
   DialogHandler appdialog;
   Button
       button_export_results,btn_add_topic, 
       btn_add_verse,btn_del_topic,
       btn_goto_bookmk,btn_del_bookmk;
   
   ListView listView_topics=null,listView_verses=null;

   /**
    * Lowercased topic names shown in listView_topics, unique without regard to case; showAllTopics
    * and refreshBookmarkTopicList rebuild it from the store.
    */
   public ArrayList<String> topicNameList;
   ArrayAdapter<String> arrayAdapterVerses;
   
   /**
    * Rows of the verse list for the selected topic; importBookmarks replaces its contents as a
    * whole on the UI thread.
    */
   ArrayList<String> verseDetailList;
   public boolean topicHasAlreadyAddedThisVerse = false;
   
   ArrayAdapter<String> arrayAdapterTopics;


   TextView tv_verse=null, tv_verse_detail=null,  
            tv_topic_detail=null,tv_verse_label=null,
            tv_bookmk_selected=null;

   /**
    * Serialized bookmarks. onCreate copies it from MainActivity.kjvBookmarksGSONin, and
    * refreshAndSaveBookmarksJSON rewrites both copies after every change.
    */
   public static String myBookmarksGSON = "";
   
   TextView   current_topic = null;
   String
   			current_verse = null, current_verse_text = null,
            current_chapter = null,current_book_title = null, 
            current_book = null,current_testament = null;	   
   
   /**
    * Non-null only when the activity was started with extras; the add-verse button does nothing
    * while it is null.
    */
   BookmarkObj currentBookmarkObj = null;
   /**
    * Name of the selected topic as shown in the list. An empty string means none is selected,
    * which the export and delete handlers test with isEmpty.
    */
   String myTopic="";
   String mySelectedTopicVerse="";
   
   /**
    * Static alias to topicNameList, assigned each time refreshBookmarkTopicList rebuilds the list.
    */
   public static ArrayList<String> my_topics;
   public ProgressDialog bm_pd;
   
   List<KJVerse> myVerseList = null;
   /**
    * Stays -1 until a verse row is clicked, then holds that row's index in the topic's bookmark
    * list. The goto button is enabled only by that click, so launchSwipePageActivity never sees -1.
    */
   int myVersePosition = -1;;
   // For each row of verseDetailList, the index of its bookmark in the topic's bookmark list; a
   // search bookmark gives several rows.
   ArrayList<Integer> verseRowBookmarks = new ArrayList<Integer>();
   KJVerse myVerse = null;
   
   /**
    * Number of rows built by the last importBookmarks call; a search bookmark adds one per line.
    * resetVerseView shows it in the verse label.
    */
   int versecount=0;
   

   @Override
   public void onBackPressed() 
   {
	   super.onBackPressed();
	   finish();
   }
   
   /**
    * Wires the buttons, reads the verse extras, builds both list adapters and fills the topic
    * list. The verse-list click listener refers to btn_goto_bookmk and btn_del_bookmk, which are
    * looked up further down; this works because clicks are only delivered after onCreate returns.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) 
   {
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.bookmark_dialog);  
      
      tv_verse = (TextView)findViewById(R.id.current_verse);
      tv_verse_label = (TextView)findViewById(R.id.tv_verse_label);      
      tv_verse_detail = (TextView)findViewById(R.id.tv_verse_detail);
      tv_topic_detail = (TextView)findViewById(R.id.tv_topic_detail);
      tv_bookmk_selected = (TextView)findViewById(R.id.tv_bookmk_selected);  
      
      current_topic = (TextView)findViewById(R.id.current_topic);
      
      btn_add_topic = (Button)findViewById(R.id.btn_new_topic);
      btn_add_topic.setOnClickListener(new View.OnClickListener(){        
     	    @Override
     	    public void onClick(View v) {
     	    	buildInputDialog(true);
     	    }
      });
      
      button_export_results = (Button)findViewById(R.id.btn_export_results);
      button_export_results.setOnClickListener(new View.OnClickListener(){        
  	    @Override
  	    public void onClick(View v) {
  	    	if (!myTopic.isEmpty())
  	    	{
  	    		Log.i(TAG,"button_export_results clicked");
  	    		MainActivity.exportTopic(myTopic);
  	    	}
  	    	else
  	    		Toast.makeText(getApplicationContext(),
  	    				"First select a Topic to export verses.", Toast.LENGTH_LONG).show();
  	    }
      });
      // Export, delete-topic and add-verse stay disabled until a topic row is clicked, since each
      // of them needs myTopic.
      button_export_results.setEnabled(false);
      btn_del_topic = (Button)findViewById(R.id.btn_del_topic);
      btn_del_topic.setOnClickListener(new View.OnClickListener(){        
    	    @Override
    	    public void onClick(View v) {
    	    	if (!myTopic.isEmpty())
    	    	{
	    	    	 // aproc() deletes the topic and bproc() does nothing; DialogHandler.Confirm
	    	    	 // decides which dialog button runs which.
	    	    	 host = (Activity) v.getContext();
	     	         appdialog = new DialogHandler();
	     	         dlg = appdialog.Confirm(host, "Confirm Delete Topic", 
	     	      	 	        "Delete Selected Topic:\n["+myTopic+"]\nand all Associated Verses?",  
	     	   
	     	      	 	       "Cancel", "OK",
	     	      	 	        aproc(), bproc());    
    	    	}
    	    }
      });
      btn_del_topic.setEnabled(false);
      
      btn_add_verse = (Button)findViewById(R.id.btn_add_to_topic);
      btn_add_verse.setOnClickListener(new View.OnClickListener(){        
     	    @Override
     	    public void onClick(View v) {
     	    	// Only reached in add-verse mode. The button is enabled only by a topic click, so
     	    	// myTopic names the target topic here.
     	    	if (currentBookmarkObj!=null)
     	    	{
     	    		// does this bookmark already exist in the topic list? If so, Ignore the request to add it..
     	    		boolean isVerseAlreadyInTopic = MainActivity.gsonBookmarks.isVerseInTopic(myTopic,
     	    									currentBookmarkObj.bookmark_book, 
     	    									currentBookmarkObj.bookmark_chapter, 
     	    									currentBookmarkObj.bookmark_verse);
     	    		// Duplicates are matched on book, chapter and verse within this topic only, so
     	    		// the same verse may still sit in other topics.
     	    		if (!isVerseAlreadyInTopic)
     	    		{	    		
	     	    		KJVerse kv= new KJVerse(myTopic,
	     	    							   currentBookmarkObj.bookmark_book_title,
	     	    							   currentBookmarkObj.bookTestament,
	     									   currentBookmarkObj.bookmark_book, 
	     									   currentBookmarkObj.bookmark_chapter, 
	     									   currentBookmarkObj.bookmark_verse,
	     									   "","",""
	     	    									);				    
	     	    	
	     	    		MainActivity.gsonBookmarks.addVerse(kv);
	     	    		// Persists the change and reloads the topic's verses, so the new row
	     	    		// appears.
	     	    		refreshAndSaveBookmarksJSON();
     	    		}
     	    		else
	     	    		Toast.makeText(getApplicationContext(),
	     	    				"Verse is already in Topic.", Toast.LENGTH_SHORT).show();
     	    	}
     	 				
     	    }
       });
       btn_add_verse.setEnabled(false);

      try{
          if (getIntent()!=null)
          {
        	  Bundle extras = getIntent().getExtras();
    	      if (extras != null) 
    	      {
	    		  // verse_text only feeds the display; the other extras describe the verse to be
	    		  // bookmarked.
	    		  current_verse_text = extras.getString("verse_text");
	    		  
	    		  if (current_verse_text!=null) 
	    			  tv_verse.setText(current_verse_text); 
	    		  
	    		  current_verse = extras.getString("verse");
	    	      current_chapter = extras.getString("chapter");
	    	      current_book_title = extras.getString("book_title");
	    	      current_book = extras.getString("book");
	    	      current_testament = extras.getString("testament"); 
	    	      
	    	      // We have verse info to save to topics..
	    	      currentBookmarkObj = new BookmarkObj(current_book_title, 
						 current_book, 
						 current_chapter, 
						 current_verse, myTopic, "");
  	    	      
  	    	      // Deleting topics is offered only in browse mode.
  	    	      btn_del_topic.setVisibility(View.GONE);
  	    	      setTitle("Add Verse to Topics");
    	      }
    	      else
    	    	  hideVerseMgt();
	      }
	      else
	    	  hideVerseMgt();
      }
      catch (Exception ee)
      {
    	  Log.e(TAG, "onCreate: got exception when trying to read Intent extras: "+ee.getMessage());
    	  ee.printStackTrace();
      }

      myBookmarksGSON = MainActivity.kjvBookmarksGSONin;
      
      listView_topics = (ListView) findViewById(R.id.lv_topics);
      topicNameList = new ArrayList<String>(); 
      
      arrayAdapterTopics = new ArrayAdapter<String>(this,
              android.R.layout.simple_list_item_1,
              topicNameList)
      		{
    	      @Override    
    	      public View getView(int position, View convertView, ViewGroup parent) 
    	      {
    	          // Get the current item from ListView
    	          View view = super.getView(position,convertView,parent);
    	            
    	          // Rows alternate in colour: even positions (0, 2, …) are blue and odd positions
    	          // are grey.
    	          if(position %2 == 1)
    	          {
    	              // Set a background color for ListView regular row/item
    	              view.setBackgroundColor(Color.parseColor("#F0F0F0"));
    	          }
    	          else
    	          {
    	                // Set the background color for alternate row/item
    	                view.setBackgroundColor(Color.parseColor("#D2E4FC"));
    	          }
    	          return view;
    	      } 
      		};
      		
      listView_topics.setAdapter(arrayAdapterTopics);
      
      // Shows 0 here; showAllTopics updates the count below once the store has been read.
      tv_topic_detail.setText("Topics ("+topicNameList.size()+")");

      listView_topics.setOnItemClickListener(new AdapterView.OnItemClickListener() 
      {  
    	    @Override  
    	    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) 
    	    {  
    	    	// Names come from the list, so they are lowercased. Selecting a topic clears the
    	    	// previous verse-selection text and loads the topic's verses.
    	    	String selectedtopic = listView_topics.getItemAtPosition(position).toString();  
    	    	myTopic = selectedtopic;
    	    	btn_add_verse.setEnabled(true);
    	    	btn_del_topic.setEnabled(true);
    	    	current_topic.setText("Selected: "+myTopic);
    	    	tv_bookmk_selected.setText("");
    	    	button_export_results.setEnabled(true); // after we have a topic, we can export it
                
    	    	try
    	    	{
		    	    if (!selectedtopic.equals(""))
        			{
		    	    	updateTopicList(selectedtopic);
        			}
    	    	}
    	    	catch (Exception e)
    	    	{
		              // Any failure while loading is reported to the user as an empty verse list.
		              Log.e("---", "Exception in thread");
		              Toast.makeText(getApplicationContext(),
                              "Verse list is empty.", Toast.LENGTH_SHORT).show();
    	    	}
    	    }  
    	});  
          
 	  // Without a loaded store, the topic list stays empty.
 	  if (MainActivity.gsonBookmarks!=null)
 	  {
         showAllTopics();
		 // Rebuilds topicNameList a second time and notifies the adapter; showAllTopics alone only
		 // updates the count label.
		 refreshBookmarkTopicList(myBookmarksGSON,  "topicList",false);
	        if (my_topics!=null)
	        {
	        }
 	  }
      
      
      // work with the verse list..
      listView_verses = (ListView) findViewById(R.id.lv_bookmarks);
      //create an ArrayAdaptar from the String Array  
      verseDetailList = new ArrayList<String>(); 
      
      arrayAdapterVerses = new ArrayAdapter<String>(this,
              android.R.layout.simple_list_item_1,
              verseDetailList)
      		{
    	      @Override    
    	      public View getView(int position, View convertView, ViewGroup parent) 
    	      {
    	          // Get the current item from ListView
    	          View view = super.getView(position,convertView,parent);
    	            
    	          if(position %2 == 1)
    	          {
    	              // Set a background color for ListView regular row/item
    	              view.setBackgroundColor(Color.parseColor("#F0F0F0"));
    	          }
    	          else
    	          {
    	                // Set the background color for alternate row/item
    	                view.setBackgroundColor(Color.parseColor("#D2E4FC"));
    	          }
    	          return view;
    	      } 
      		};
      		
      listView_verses.setAdapter(arrayAdapterVerses);
      
      listView_verses.setOnItemClickListener(new AdapterView.OnItemClickListener() 
      {  
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) 
	    {
	    	String item = (String) parent.getItemAtPosition(position);
	        
	    	mySelectedTopicVerse = item;
	    	// Maps the clicked row to its bookmark index. Example: bookmarks [plain verse, search
	    	// giving three lines] give rows 0–3 and verseRowBookmarks [0, 1, 1, 1], so clicking
	    	// row 2 picks bookmark 1.
	    	myVersePosition = verseRowBookmarks.get(position);
	    	btn_goto_bookmk.setEnabled(true);
	    	btn_del_bookmk.setEnabled(true);
	    	
	    	tv_bookmk_selected.setText(mySelectedTopicVerse);
	    }  
    	});  
      
      btn_del_bookmk = (Button)findViewById(R.id.btn_del_bookmk);
      btn_del_bookmk.setOnClickListener(new View.OnClickListener(){        
    	    @Override
    	    public void onClick(View v) {
    	    	 host = (Activity) v.getContext();
    	         appdialog = new DialogHandler();
    	         dlg = appdialog.Confirm(host, "Confirm Delete Verse", 
    	      	 	        "Delete Selected Verse:\n["+mySelectedTopicVerse+"]?",  
    	   
    	      	 	       "Cancel", "OK",
    	      	 	        aproc1(), bproc1());    
    	    }
      });
      btn_del_bookmk.setEnabled(false);

	  btn_goto_bookmk = (Button)findViewById(R.id.btn_goto_bookmk);
	  btn_goto_bookmk.setOnClickListener(new View.OnClickListener(){        
		   @Override
		   public void onClick(View v) {	         
		      // myVersePosition indexes the topic's bookmark list, not the row list.
		      launchSwipePageActivity(myTopic, myVersePosition);
		
		   }
    });
	  btn_goto_bookmk.setEnabled(false);
   }
   
	  boolean dlg;
	  Activity host;
	  
	  public Runnable aproc()  
	  {
		    return (new Runnable()
		    {
		      public void run() 
		      {
		    	  Toast.makeText(getApplicationContext(), 
		    			"Deleting Topic:\n["+myTopic+"] and verses.", Toast.LENGTH_LONG).show();
		    	  deleteSelectedTopic();
		      }  
		    });  
		  }

	  public Runnable bproc()  
	  {  
		    return (new Runnable() 
		    {
		      public void run() 
		      {
		          //Do this on NO
		      }  
		    });  
	  }
		  
	  public Runnable aproc1()  
	  {
		    return (new Runnable()
		    {
		      public void run() 
		      {
		    	 Toast.makeText(getApplicationContext(), "Deleting Verse:\n["+mySelectedTopicVerse+"].", Toast.LENGTH_LONG).show();
		         deleteSelectedVerse();
		      }  
		    });  
		  }

	  public Runnable bproc1()  
	  {  
		    return (new Runnable() 
		    {
		      public void run() 
		      {
		          //Do this on NO
		      }  
		    });  
	  }	
	  
   public void deleteSelectedTopic()
   {
	  String mt = myTopic; // before we change it 
	   
      // Each matching verse is removed from the full list with remove(Object), so the topic's
      // verses leave the store before the topic itself does.
      List<KJVerse> matching_verses = MainActivity.gsonBookmarks.getVersesForTopic(myTopic);
      List<KJVerse> all_verses = MainActivity.gsonBookmarks.getVerses();
      
      // remove them from the global verse list..
      for (int i=0;i<matching_verses.size();i++)
      {
    	  KJVerse v1 = matching_verses.get(i);
    	  all_verses.remove(v1);
      }
      MainActivity.gsonBookmarks.setVerses(all_verses);
      
 	 // capitalize the topic name to delete
	  myTopic = 
			  myTopic.substring(0, 1).toUpperCase() + 
			  myTopic.substring(1);
	  
	  // The list holds lowercased names, so both the capitalised and the lowercase spellings are
	  // removed. Example: "faith" removes "Faith" and then "faith". The delete handler ensures
	  // myTopic is non-empty, which substring(0, 1) needs.
	  MainActivity.gsonBookmarks.removeTopic(myTopic);
	  
	  // now remove the original version
	  myTopic = 
			  myTopic.substring(0, 1).toLowerCase() + 
			  myTopic.substring(1);
	  
	  try
	  {
		  MainActivity.gsonBookmarks.removeTopic(myTopic);
	  }
	  catch (Exception e){}
		  
	  // This matches because myTopic is back in lowercase, the form the list holds.
	  topicNameList.remove(myTopic);
	  arrayAdapterTopics.notifyDataSetChanged();
	  
	  verseDetailList.clear();
      arrayAdapterVerses.notifyDataSetChanged();
      tv_bookmk_selected.setText("");
      
      // The save runs while myTopic still names the deleted topic; myTopic is cleared only
      // afterwards.
      refreshAndSaveBookmarksJSON();
          
      btn_add_verse.setEnabled(false);
      btn_del_topic.setEnabled(false);
      myTopic="";
	  tv_verse_detail.setText("Verses in Topic");
	  current_topic.setText("");
	  
	  button_export_results.setEnabled(false); // after we delete a topic, we cannot export
   }
   
   public void deleteSelectedVerse()
   {
	   String verse_to_delete = mySelectedTopicVerse;
	   // Needs both a clicked verse row and a selected topic.
	   if (!verse_to_delete.isEmpty() && !myTopic.isEmpty())   
	   {
		   // The row is removed from the view first, then the bookmark is found by its displayed
		   // text. Only the first row with equal text is removed, with its bookmark index.
		   int row = verseDetailList.indexOf(verse_to_delete);
		   if (row >= 0) { verseRowBookmarks.remove(row); verseDetailList.remove(row); }
	       arrayAdapterVerses.notifyDataSetChanged();
	       
	       //remove it from the topic
	       KJVerse ve = MainActivity.gsonBookmarks.findKJVerseByBookTextVerse(myTopic, verse_to_delete);
	       
	       if (ve!=null)
	       {
	    	   // Deleted by the reference (book title, chapter, verse) taken from the bookmark
	    	   // that was found.
	    	   MainActivity.gsonBookmarks.deleteMatchingVerseFromVerseList(myTopic, ve.bookTitle, ve.bookChapter, ve.bookVerse);	    	   
	    	   MainActivity.gsonBookmarks.getBookmarksByTopic(myTopic);
	    	   refreshAndSaveBookmarksJSON();
	    	   tv_bookmk_selected.setText("");
	    	   
	    	   btn_goto_bookmk.setEnabled(false);
	    	   btn_del_bookmk.setEnabled(false);	    	   
	       }
	   }

   }

   
   /**
    * Empties the verse view, shows a cancellable progress dialog and loads the topic's verses.
    * bm_pd must exist before loadVerses runs, because each of its branches dismisses the dialog
    * either directly or through the task. When called on the UI thread, runOnUiThread runs
    * loadVerses at once instead of queueing it.
    */
   public void updateTopicList(String selectedtopic)
   {
		verseDetailList.clear();
		arrayAdapterVerses.notifyDataSetChanged();
		
	    bm_pd = ProgressDialog.show(this, "Topic "+selectedtopic, "Getting verses for topic ["+selectedtopic+"]..", true);
		bm_pd.setCancelable(true);
	   	// Cancelling the dialog, for example with the back key, also cancels a running UploadTask.
	   	bm_pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
	      @Override
	      public void onCancel(DialogInterface dialog) 
	      {
	    	  // try and cancel the thread
			  handleBmkOnBackButton();
			      	      			
	      }      
	    });

        final String _myTopic = selectedtopic;
        runOnUiThread(new Runnable() 
        { 
          public void run() 
          {
        	    loadVerses(_myTopic);
          }
        });  			       		      	    			    	
   }
   
   /**
    * Pushes the in-memory store into the helper, serializes it and stores the text in both static
    * fields. When the text is non-empty, it is re-imported with the topicList and verseList tags
    * and written to KJV_Bookmarks_gson.txt under MainActivity.baseDir. Both the topic list and the
    * selected topic's verses are then rebuilt. An empty serialization leaves the file and the
    * lists untouched.
    */
   public void refreshAndSaveBookmarksJSON()
   {
	   MainActivity.gsonBookmarkHelper.setBookmarks(MainActivity.gsonBookmarks);
	   myBookmarksGSON = MainActivity.gsonBookmarkHelper.toString();
	      MainActivity.kjvBookmarksGSONin = myBookmarksGSON;
	      
		  if (!myBookmarksGSON.isEmpty())
		  {
		      String tag1="topicList";
			  String tag2="verseList";
		      MainActivity.gsonBookmarkHelper.importBookmarkGsonString(myBookmarksGSON,  tag1, tag2);
		      
		      Toast.makeText(getApplicationContext(), 
		    		  "Read Updated Bookmarks data.\n\t" +
		    		  "Number of Topics: "+MainActivity.gsonBookmarks.getTopics().size() +
		    		  "\n\tNumber of Verses: "+MainActivity.gsonBookmarks.getVerses().size(), Toast.LENGTH_LONG).show();

		      writeJobs(myBookmarksGSON, "KJV_Bookmarks_gson", "txt");
		 		      
			  showAllTopics();
			  refreshBookmarkTopicList(myBookmarksGSON, "topicList",false);

			  // Reloads myTopic's verses through the progress-dialog path, so a save ends with a
			  // fresh verse list.
			  updateTopicList(myTopic);
			   
		  }
	   
   }
   
   /**
    * i is a bookmark index taken from verseRowBookmarks. The topic's list is fetched again, so it
    * must come back in the same order importBookmarks saw. The chapter page opens with a generated
    * stylesheet and the user's display settings, with numbers passed as strings.
    */
   public void launchSwipePageActivity(String topic, int i)
   {
	   myVerseList = MainActivity.gsonBookmarks.getBookmarksByTopic(topic);
       myVerse = myVerseList.get(i);

         String xslData = MainActivity.xmlbible_chapter_stylesheet;
         
         String xslText = MainActivity.genTemplate("","","",myVerse.bookChapter, myVerse.bookVerse, 
        		 myVerse.bookTextName, MainActivity.style, myVerse.bookTestament, myVerse.bookTextName, 
        		 xslData, MainActivity.css_content);
         
      Intent i1 = new Intent(this, SwipePageViewActivity.class);
		i1.putExtra("bookTestament", myVerse.bookTestament);
		i1.putExtra("usePanes", "false");
		i1.putExtra("syncPanes", "false");
		i1.putExtra("useASV", "false");
		i1.putExtra("useNIV", "false");
		i1.putExtra("useYLT", "false");
		i1.putExtra("book", myVerse.bookTextName);
		i1.putExtra("chapter", myVerse.bookChapter);
		i1.putExtra("xslText", xslText);
		i1.putExtra("xslData", xslData);            
		i1.putExtra("useNIV", "false");
		i1.putExtra("useYLT", "false");
		i1.putExtra("style", MainActivity.style);		

		i1.putExtra("niteMode", MainActivity.niteMode);
		i1.putExtra("myFont", MainActivity.myFont);
		i1.putExtra("textSize", Integer.toString(MainActivity.text_size)); 
		i1.putExtra("max_search_results", Integer.toString(MainActivity.max_search_results));
		startActivity(i1);
   }

   String myInput="";
   
   /**
    * Empty input, which the Cancel button sends, does nothing. Only topics are handled: with
    * isTopic false, nothing is added. A name the store already has is rejected with a toast;
    * otherwise the topic is added and everything is saved and reloaded.
    */
   public void setMyInputResults(String in, boolean isTopic)
   {
	   myInput=in;
	   
	   if (!myInput.isEmpty())
	   {
		     boolean canAddToTopicList = true;
		     
			 if (MainActivity.gsonBookmarks!=null)
			 {

				 if (isTopic)
				 {
					 canAddToTopicList = !MainActivity.gsonBookmarks.isTopicInTopicList(myInput);					 
					 if (!canAddToTopicList)
					 {
						 Toast.makeText(getApplicationContext(), 
								 "topic ["+myInput+"] already exists. Operation cancelled..", 
								 Toast.LENGTH_LONG).show();

					 }
				 }
				 
				 // only topics allowed for now
				 if (canAddToTopicList && isTopic)
				 {
					 MainActivity.gsonBookmarks.addTopic(myInput);
					 refreshAndSaveBookmarksJSON();
				 }
			 }
	   }
   }
   
   /**
    * OK passes the typed text to setMyInputResults, and Cancel passes an empty string, which that
    * method ignores. The title is set only for topics.
    */
   public void buildInputDialog(final boolean isTopic) 
   {
	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   if (isTopic)
		   builder.setTitle("Create Topic");

	   // Set up the input
	   final EditText input = new EditText(this);

	   builder.setView(input);

	    // Set up the buttons
	   builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
	   {
		   @Override
		   public void onClick(DialogInterface dialog, int which) 
		   {
			   setMyInputResults(input.getText().toString(),isTopic);
		   }
		});
	    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
                setMyInputResults("",isTopic);
	            dialog.cancel();
	        }
	    });

	    builder.show();
   }   

   /**
    * Browse mode: with no verse to add, the verse display and both add buttons are hidden, so new
    * topics can be created only in add-verse mode.
    */
   public void hideVerseMgt()
   {
	   tv_verse_label.setVisibility(View.GONE);
	   tv_verse.setVisibility(View.GONE);
	   
	   btn_add_verse.setVisibility(View.GONE);
	   btn_add_topic.setVisibility(View.GONE);
   }
   
   /**
    * Chooses how to build the verse rows. A topic the store lacks only gets a toast. If any verse
    * of the topic needs a search, importBookmarks runs here on the calling thread; otherwise an
    * UploadTask runs it on a worker thread. newTopic is true only on the branch that does not use
    * it, so importBookmarks receives false here.
    */
   public void loadVerses(String selectedtopic)
   {
	   boolean newTopic = false;
	   
	      boolean haveTopicVerses = MainActivity.gsonBookmarks.isTopicInTopicList(selectedtopic);
	      
	      if (!haveTopicVerses) 
	      { 
	    	  newTopic = true;
	      }
  	  
	      if (haveTopicVerses)
	      {
        	    if (MainActivity.gsonBookmarks.doAnyVersesInTopicListRequireSearch(selectedtopic))
				{
					String tag2="verseList";
				    importBookmarks(myBookmarksGSON,  selectedtopic, tag2, newTopic);
				}
				else
				{
		    		// The task reads its inputs from the constructor; doInBackground does not use
		    		// the execute arguments.
		    		bmkQueryOperation = new UploadTask(myBookmarksGSON, selectedtopic, "verseList", 
					         			 Boolean.toString(newTopic));
					bmkQueryOperation.execute(myBookmarksGSON, selectedtopic, "verseList", 
												 Boolean.toString(newTopic));
				}
	      }
	      else
	      {
	        	bm_pd.dismiss();
	        	Toast.makeText(getApplicationContext(),
	        			"Topic verse list is empty. Add verses to ["+selectedtopic+"]..",Toast.LENGTH_LONG).show();   
	      }
   }
   
   /**
    * The running verse-load task, kept so that cancelling the dialog can stop it.
    */
   UploadTask bmkQueryOperation;
   
   /**
    * cancel(true) may interrupt the worker thread, and AsyncTask then skips onPostExecute, so the
    * dialog is dismissed here instead.
    */
   private void handleBmkOnBackButton()
   {
	   if (bmkQueryOperation!=null)
		   bmkQueryOperation.cancel(true);

	   if (bm_pd!=null)
	   {
	     	bm_pd.dismiss();
	     	if (getApplicationContext()!=null)
	     		Toast.makeText(getApplicationContext(),
	     			"Bookmarks Fetch verseList Operation cancelled..",Toast.LENGTH_LONG).show();
	   }
   }
   
   /**
    * Refreshes the verse list view and shows the row count. Only UploadTask.onPostExecute calls
    * it, so the count label changes only on the worker-thread path. notifyAll requires holding the
    * monitor of listView_verses, which the synchronized block provides.
    */
   public void resetVerseView(String topic)
   {
		try
		{
			// lock around access to the array
			synchronized (listView_verses) 
			{   
				listView_verses.invalidateViews();
				listView_verses.notifyAll();
				listView_verses.invalidate();
	
				tv_verse_detail.setText("Verses in Topic: "+myTopic+" ("+versecount+")");
			}   
		}
		catch (Exception e)
		{
			Log.e(TAG,"resetVerseView: Got Error on importing bookmarks: "+e.getMessage());
		}	   
   }
   
   
   /**
    * Builds one row for each plain bookmark and one for each line of a search bookmark's fetched
    * text, recording each row's bookmark index in step. Rows are collected in local lists before
    * the swap below. It returns an empty JSONObject and does not read data or entryTag.
    */
   public JSONObject importBookmarks (String data, 
		   								String topic, 
		   								String entryTag,
		   								boolean crateTopicList) 
   {
      JSONObject jObj = new JSONObject();
      
      boolean addedTopic = false;
      // Reset so that the count covers only this topic.
      versecount=0;
      
      // Adds the topic to the visible names only when asked to and when it is not already present,
      // ignoring case.
      if (crateTopicList && !addedTopic)
      {
    		if (!checkIfInStringArrayList(topicNameList,topic))      
    			topicNameList.add(topic);
      }
      
      final ArrayList<String> rows = new ArrayList<String>();
      final ArrayList<Integer> rowBookmarks = new ArrayList<Integer>();
      myVerseList = MainActivity.gsonBookmarks.getBookmarksByTopic(topic);
      if (myVerseList.size()>0)
      {
		for (int i=0;i<myVerseList.size();i++)
		{
			myVerse = myVerseList.get(i);			
	        boolean doingSearch = false;
	        
			// A non-empty searchParam1 marks a search bookmark, whose fetched text holds several
			// lines.
			if (!myVerse.searchParam1.equals("")) 
				doingSearch = true;
			
			if (!doingSearch)
			{
				// is there verse text stored in the entry?
				
				if (!myVerse.bookTextVerse.equals(""))
				{
					rows.add(myVerse.bookTextVerse);
					rowBookmarks.add(i);
					++versecount;

				}
				else
				{			        
				    String verseText = MainActivity.gsonBookmarkHelper.fetchVerseTextForBookmark(topic, myVerse.bookTitle, myVerse.bookChapter, 
			        									myVerse.bookVerse,myVerse.bookTestament);
					rows.add(verseText);
					rowBookmarks.add(i);
				    ++versecount;
				}

			}
			else
			{   
		        String verseText = MainActivity.gsonBookmarkHelper.fetchVerseTextForBookmark(topic, myVerse.bookTitle, myVerse.bookChapter, 
		        												myVerse.bookVerse,myVerse.bookTestament);
		        // Splits on runs of CR and LF, so blank lines in the middle produce no rows.
		        // Example: "A\r\n\r\nB" gives two rows, both mapped to bookmark i.
		        String[] lines = verseText.split("[\\r\\n]+");
		        for (int verCount=0;verCount<lines.length;verCount++)
		        {
		          rows.add(lines[verCount].toString());
		          rowBookmarks.add(i);
		          ++versecount;
		        } 		        
		        
				try
				{           
					listView_verses.invalidateViews();
					arrayAdapterVerses.notifyDataSetChanged();
					listView_verses.invalidate();
				}
				catch (Exception e)
				{}
			} 
		}
      }
      // The adapter's lists change on the UI thread alone, since UploadTask runs this on its
      // background thread.
      runOnUiThread(new Runnable() 
      { 
        public void run() 
        {
        	verseDetailList.clear();
        	verseDetailList.addAll(rows);
        	verseRowBookmarks.clear();
        	verseRowBookmarks.addAll(rowBookmarks);
        	arrayAdapterVerses.notifyDataSetChanged();
        }
      });

	bm_pd.dismiss();		      

      return (jObj);
   }
   
   
   /**
    * Rebuilds topicNameList from the store's topics in lowercase, skipping empty names and
    * duplicates that differ only in case. Example: ["Faith", "faith", "Hope", ""] gives ["faith",
    * "hope"] and the label "Topics (2)". It does not notify the adapter.
    */
   public void showAllTopics()
   {
	   String singleTopic="";
	   List<String> gsonTopics = MainActivity.gsonBookmarks.getTopics();
	   topicNameList.clear();
	   for (int i=0;i<gsonTopics.size();i++)
	   {
	  		singleTopic = gsonTopics.get(i).toLowerCase();
	 		if (!singleTopic.equals("") && !checkIfInStringArrayList(topicNameList,singleTopic))
	 			topicNameList.add(singleTopic);
	   }   
	   
	   tv_topic_detail.setText("Topics ("+topicNameList.size()+")");
   }
   
   /**
    * Membership test that ignores case and skips null or empty entries; an empty list gives false.
    * topic must not be null, because it is lowercased for each comparison.
    */
   public boolean checkIfInStringArrayList(ArrayList<String> adapter,String topic)
   {
		boolean haveIt=false;
  	    String str = "";
  	    
  	    if (adapter.size()>0)
  	    {
  	    	for (int i=0;i<adapter.size();i++)
  	    	{
  	    		str = adapter.get(i);
				if (str!=null && !str.equals(""))
				{
					str = str.toLowerCase();
					if (str.equals(topic.toLowerCase()))
						return true;
				}
  	    	}
  	    }
  	    return (haveIt);
   }  
   

   /**
    * With justAddCurrent, adds the selected topic to the visible list if the store lacks it and
    * the list does not show it yet. Otherwise it rebuilds the list the same way showAllTopics
    * does, shares it as my_topics and notifies the adapter. json and topicTag are not read.
    */
   public void refreshBookmarkTopicList(String json, String topicTag,boolean justAddCurrent)
    {
		  if (justAddCurrent)
		  {
			if (!MainActivity.gsonBookmarks.isTopicInTopicList(myTopic) && !myTopic.equals(""))
			{
				if (!checkIfInStringArrayList(topicNameList,myTopic))      
				{
					topicNameList.add(myTopic);
					arrayAdapterTopics.notifyDataSetChanged();
				}
			}
		  }
		  else
		  {
			  try
			  {
			        String singleTopic="";
					List<String> gsonTopics = MainActivity.gsonBookmarks.getTopics();
		    		   topicNameList.clear();
					
					for (int i=0;i<gsonTopics.size();i++)
					{
				  		singleTopic = gsonTopics.get(i).toLowerCase();
						if (!singleTopic.equals("") && !checkIfInStringArrayList(topicNameList,singleTopic))
						   topicNameList.add(singleTopic);
					}
					
					
		    	    my_topics = topicNameList;
		    		arrayAdapterTopics.notifyDataSetChanged();
			  }
			  catch (Exception e)
			  {
				  e.printStackTrace();
				  Log.e(TAG,"refreshBookmarkTopicList: Got Error on importing bookmarks: "+e.getMessage());
			  }
			  
		  }
    }

	/**
	 * Writes the helper's current serialization without first pushing gsonBookmarks into it; an
	 * empty string writes nothing.
	 */
	public void saveBookmarks()
	{
		  String bmkout = MainActivity.gsonBookmarkHelper.toString();
		  if (!bmkout.isEmpty())           		  
		     writeJobs(bmkout, "KJV_Bookmarks_gson", "txt");
	}   

	/**
	 * The file baseDir/title.txt is truncated and rewritten with the string's bytes in the
	 * platform default charset. Failures show a toast with the exception instead of being thrown
	 * to the caller.
	 */
	public void writeJobs(String mybuffer, String title, String ext)
	{
		// the file is always written with a .txt extension
		String s = "txt";
		String shareBody = mybuffer;
		try
		{
			String fileName = MainActivity.baseDir + File.separator + title + "." + s;
			byte[] outRawImage = shareBody.toString().getBytes();
			FileOutputStream fos = new FileOutputStream(fileName);
			try { fos.write(outRawImage); } finally { fos.close(); }
		}
		catch (FileNotFoundException ex)
		{
			System.out.println("FileNotFoundException : " + ex);
			Toast.makeText(getApplicationContext(), "FileNotFoundException : " + ex, Toast.LENGTH_LONG).show();
		}
		catch (IOException ioe)
		{
			System.out.println("IOException : " + ioe);
			Toast.makeText(getApplicationContext(), "IOException : " + ioe, Toast.LENGTH_LONG).show();
		}
		catch (Exception e)
		{
			System.out.println("Exception while trying to save/write data: " + e);
			Toast.makeText(getApplicationContext(), "Exception while trying to save/write data: " + e, Toast.LENGTH_LONG).show();
		}
	}

	 /**
	  * Formats the current time as year_month_day_hour_minute, on a 24-hour clock with the US
	  * locale.
	  */
	 public String getDateString()
	 {
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm",Locale.US);  	  
	        String sdate = sdf.format(new Date());
	        return (sdate);
	 }
	 
	 
	  /**
	   * Loads a topic's verse rows on a worker thread: onPreExecute shows bm_pd, doInBackground
	   * runs importBookmarks, and onPostExecute dismisses the dialog and refreshes the count
	   * label. mynewTopic holds the flag as a string, which is parsed back with
	   * Boolean.parseBoolean.
	   */
	  private class UploadTask extends AsyncTask <String, String, JSONObject> {
			  JSONObject myJSON;		
			    String my_bookmarksJSON;
			    String my_selectedtopic;
			    String my_entryTag;
			    String mynewTopic;
			  
	       // input: bookmarks json, selected topic, entry tag, new-topic flag
	       public UploadTask(String... input) {
			    my_bookmarksJSON = input[0];
			    my_selectedtopic = input[1];
			    my_entryTag = input[2];
			    mynewTopic = input[3];
	       }

	       @Override
	       protected void onPreExecute() 
	       {
	    	   bm_pd.show();
	       }

	       @Override
	       protected JSONObject doInBackground(String... params) {
		       myJSON =  importBookmarks (my_bookmarksJSON, my_selectedtopic, my_entryTag, Boolean.parseBoolean(mynewTopic));
	           return myJSON;
	       }

	        @Override
	        protected void onProgressUpdate(String... progress) {

	        }

	       // onPostExecute displays the results of the AsyncTask.
	       @Override
	       protected void onPostExecute(JSONObject result) 
	       {
	    	   bm_pd.dismiss();
	    	   resetVerseView(mynewTopic);
	       }
	   }
	  
}
