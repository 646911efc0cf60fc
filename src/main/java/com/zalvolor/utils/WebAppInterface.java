/*
 * Bridge that a page in CustomWebView calls as JSInterface. getText moves the selected text onto
 * the UI thread of SwipePageViewActivity.mActivity. There, callTopicVerseMgt skips text equal to
 * the last text it handled and builds a BookmarkObj from the activity's current book title and
 * chapter. It then opens BookmarkDialogActivity with the verse details, or shows a toast when the
 * bookmark is not good.
 */
package com.zalvolor.utils;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.zalvolor.kjvbible.BookmarkDialogActivity;
import com.zalvolor.kjvbible.BookmarkObj;
import com.zalvolor.kjvbible.SwipePageViewActivity;

public class WebAppInterface {

	static final String TAG = "WebAppInterface";
	
	/**
	 * Static and overwritten by each new instance, so the toast and the chooser use the latest
	 * context.
	 */
	static Context mContext;
	
	public static String theBookmark = "";
	
	/**
	 * Separate from CustomWebView's field of the same name, so the same text is still handled once
	 * by each path.
	 */
	public static String mPreviousText = "";

	/** Instantiate the interface and set the context */
	WebAppInterface(Context c) {
		mContext = c;
	}

	/**
	 * Only methods with this annotation can be called from the page's script.
	 */
	@JavascriptInterface
	public void getText(final String selectedText) {
		
		// called from the page with the selected text, on the bridge's own thread; the lookup
		// and its toast run on the UI thread
		SwipePageViewActivity.mActivity.runOnUiThread(new Runnable() {
			public void run() {
				callTopicVerseMgt(selectedText);
			}
		});

	}
	
	public static void callTopicVerseMgt(String text) {
			
			// A repeated selection of the same text, for example tapping copy twice on one verse,
			// does nothing.
			if(!mPreviousText.equals(text)) {

			mPreviousText = text;
			
			theBookmark = SwipePageViewActivity.bookTitle + " " + SwipePageViewActivity.bookChapter + 
			" " + text ;
			
			SwipePageViewActivity.myBookmark = new BookmarkObj(
					SwipePageViewActivity.bookTitle, "", SwipePageViewActivity.bookChapter, "", "general", text 
			);

			if(SwipePageViewActivity.myBookmark.goodBookmark) { 
				// hand the selected verse over to the bookmark dialog
				Intent bookmk_activity = new Intent(SwipePageViewActivity.mActivity, BookmarkDialogActivity.class);
				
				// Reuses a dialog already in the task rather than stacking another one.
				bookmk_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
			            Intent.FLAG_ACTIVITY_SINGLE_TOP);
				bookmk_activity.putExtra("verse_text", SwipePageViewActivity.myBookmark.getBookmarkText());
				bookmk_activity.putExtra("verse", SwipePageViewActivity.myBookmark.getBookmarkVerse());
				bookmk_activity.putExtra("book_title", SwipePageViewActivity.bookTitle);
				bookmk_activity.putExtra("book", SwipePageViewActivity.myBookmark.getBookmarkBook());
				bookmk_activity.putExtra("chapter", SwipePageViewActivity.bookChapter);
				bookmk_activity.putExtra("testament", SwipePageViewActivity.myBookmark.getBookmarkTestament());

				
				SwipePageViewActivity.mActivity.startActivity(bookmk_activity);
			} else {
				Toast.makeText(mContext,  
						"Ambiguous verse selection.. \nPlease select text from a single verse.\n" +
						"You do not need to select book title, chapter, or verse numbers.", 
						Toast.LENGTH_LONG).show();
			}
			
			}
	}

	// share the selected text with another application of the user's choice
	private void shareIntent(String selectedText)
	{
		if(!selectedText.equals("")) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "subject here");
			shareIntent.putExtra(Intent.EXTRA_TEXT, selectedText);
			mContext.startActivity(Intent.createChooser(shareIntent, "Share Via"));
		}
	}
}
