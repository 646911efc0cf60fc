package com.zalvolor.kjvbible;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalvolor.utils.xml.TestXPath;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serialises and restores the bookmark object with Gson and fills in verse text on demand.
 * setBookmarks must be called before any method that touches bookmarks.
 */
public class KJVGsonBookmarkHelper {

	Gson gsonHelper = new Gson();
	KJVBookMarkObject bookmarks;
	boolean debug = false;
	GsonBuilder builder = new GsonBuilder();
	Gson gson;
	static String kjvText = "";
	public TestXPath xpathEvaluate;
	
	public KJVGsonBookmarkHelper(){
	    // debug is false when this runs, so output is compact and Gson leaves null fields out.
	    if (debug) {
			builder.setPrettyPrinting().serializeNulls();
		    }
		gson = builder.create();
		// Captures MainActivity's current references. A later reassignment there is not seen here.
		kjvText = MainActivity.kjv_xml_text;
		xpathEvaluate = MainActivity.xpathEvaluate;
	}
	public void setBookmarks(KJVBookMarkObject bmk){
		bookmarks = bmk;
	}
	public KJVBookMarkObject getBookmarks(){
		return bookmarks;
	}
	@Override
	public String toString(){
		return gson.toJson(bookmarks);
	}
	public List<KJVerse> getBookmarksByTopic(String topic){
		return bookmarks.getBookmarksByTopic(topic);
	}
	
   /**
    * Topics are replaced before verses are read, so a missing verse array leaves new topics
    * alongside the old verses. A JSONException is logged, not rethrown.
    */
   public void importBookmarkGsonString(String data, String topicTag, String verseTag) {
		try {
			JSONObject jObj = new JSONObject(data);
			String topicsjson = jObj.getJSONArray(topicTag).toString();
			bookmarks.setTopics(deSerializeTopicsJsonStringToArrayList(topicsjson));
			String versesjson = jObj.getJSONArray(verseTag).toString();
			bookmarks.setVerses(deSerializeVersesJsonStringToArrayList(versesjson));
		} catch (JSONException e) {
			e.printStackTrace();
			System.err.println("importBookmarkGsonString: Got Error on importing bookmarks: " + e.getMessage());
		}
	}
	
	public List<String> deSerializeTopicsJsonStringToArrayList(String json) {
		List<String> myJsonObjList = gsonHelper.fromJson(json,
				new TypeToken<ArrayList<String>>() {
				}.getType());
		return myJsonObjList;
	}
	public String serializeTopicsArrayListToString(List<String>  t){
		String json = gsonHelper.toJson(t);
		return json;
	}
	public List<KJVerse> deSerializeVersesJsonStringToArrayList(String json) {
		List<KJVerse> myJsonObjList = gsonHelper.fromJson(json,
				new TypeToken<ArrayList<KJVerse>>() {
				}.getType());
		return myJsonObjList;
	}
	public String serializeVersesArrayListToString(List<KJVerse>  v){
		String json = gsonHelper.toJson(v);
		return json;
	}
	/**
	 * Returns "" when the verse is not in the topic. Any fetched text is stored on the verse, so
	 * the next call returns it without XPath work.
	 */
	public String fetchVerseTextForBookmark(String topic,
			String booktitle, String bookch, String bookv, String testament){
		
		String matchingVerseText = "";
		boolean checkVerse = bookmarks.isVerseInTopic(topic, booktitle, bookch, bookv);
		KJVerse _matchingVerse = bookmarks.getMatchingKJVerse();
		// 1. Use the stored verse text of the matching verse if there is one
		// 2. Else, if the verse is a search, run the xpath search
		// 3. Else, do a normal xpath lookup
		
		if(checkVerse){ // there is a verse in this topic, else return empty string
		if(_matchingVerse != null){
			// check for verse text, pump it,
			// else, pull verse Text thru searching xpath c/s/b
			matchingVerseText = bookmarks.matchingVerse.getVerseText();
			if(matchingVerseText.equals("")){
				System.out.println("no verse found for: " + topic + " " + booktitle + " " + bookch + ":" + bookv + " doing xpath search..");
				// Search-based verses return the full XPath response with no reference prefix.
				if(!_matchingVerse.searchParam1.equals("")){
					// need to do search to find matching verse & set verse text
					// using the full xpath-search string response
					if(testament.equals("1")){
					matchingVerseText = xpathEvaluate.getFullXPathStringResponseFromStrings(
		                     MainActivity.kjv_xml_ot_text, _matchingVerse.getxPath());
					} else {
					matchingVerseText = xpathEvaluate.getFullXPathStringResponseFromStrings(
		                     MainActivity.kjv_xml_text, _matchingVerse.getxPath());	
					}
				
				} else {
					// get raw string response, build verse ref (book_name ch:v)
					// from the bookTextName, bookChapter, bookVerse
					// fields, and prefix to string res
					if(testament.equals("1")){
						matchingVerseText = xpathEvaluate.getXPathStringResponseFromStrings(
			                     MainActivity.kjv_xml_ot_text, _matchingVerse.getxPath());
					} else {
					matchingVerseText = xpathEvaluate.getXPathStringResponseFromStrings(
	                     MainActivity.kjv_xml_text, _matchingVerse.getxPath());	
					}
				if(matchingVerseText != null){
					if (!matchingVerseText.equals("")){
					// Builds a prefix such as "(Faith) Hebrews [11:1] " in front of the looked-up
					// text.
					String summary = "(" + topic + ") " + 
						_matchingVerse.bookTextName + " [" + 
						_matchingVerse.bookChapter + ":" + 
						_matchingVerse.bookVerse + "] ";
					matchingVerseText = summary + matchingVerseText;
					}
				}
				}
				// An empty result is stored too, and an empty stored text triggers the lookup
				// again on the next call.
				bookmarks.matchingVerse.setVerseText(matchingVerseText);
				}	
			}
			
			System.out.println("matching verse(s) found: " + topic + " " + booktitle + " " + bookch + ":" + bookv + "\n" + matchingVerseText);
		} else {  
			System.out.println("no matching verse(s) found: " + topic + " " + booktitle + " " + bookch + ":" + bookv);
		}
		return matchingVerseText;
	}
}
