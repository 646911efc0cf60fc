package com.zalvolor.kjvbible;

import java.util.ArrayList;

/**
 * Holds one bookmark: the verse text, its book, chapter and verse, and its topics. goodBookmark is
 * false when no verse text was found.
 */
public class BookmarkObj {
	public static final String TAG = "BookmarkObj";
	// fields
	String bookmark_txt = "";
	String bookmark_verse = "";
	String bookmark_chapter = "";
	String bookmark_book = "";
	String bookmark_book_title = "";
	String bookTestament = "";
	ArrayList<String> bookmark_topics = new ArrayList<String>();
	public boolean goodBookmark = true;

	/**
	 * The Constructor for a BookmarkObject. First uses XPATH to
	 * extract the verse text from either the OT or NT XML data, then sets fields
	 * 
	 * @param bookname
	 * @param strBook
	 * @param strChapter
	 * @param strVerse
	 * @param strTopic
	 * @param strSubstr
	 */
	public BookmarkObj(String bookname, String strBook, String strChapter,
			String strVerse, String strTopic, String strSubstr) {
		bookmark_verse = strVerse;
		bookmark_chapter = strChapter;
		bookmark_book = strBook;
		bookmark_book_title = bookname;
		bookTestament = MainActivity.getBookTestament(bookname);
		
		if(strSubstr.length() > 0){
			// Keeps only letters, ? ! ; : . , apostrophe and space, then drops one leading period
			// and trims. For example, ".In the beginning 1" becomes "In the beginning".
			String substrClean = strSubstr.replaceAll("[^a-zA-Z?!;:.,\' ]", "").replaceAll("^\\.", "").replaceAll("^\\s+|\\s+$", "");
			// The text is cut at the first apostrophe so that it fits inside the single-quoted
			// XPath literals built below. For example, "the LORD's day" becomes "the LORD".
			int ival = substrClean.indexOf("\'");
			if(ival >= 0){
				substrClean = substrClean.substring(0,ival);
			}
			strSubstr = substrClean;
		}
		
		// An empty strBook means the book position is looked up by name in kjv_bookPositionlist.
		if (strBook.length() == 0) {
			// look up the book position by name
			bookmark_book = MainActivity.xpathEvaluate
					.getXPathDataFromStrings(MainActivity.kjv_bookPositionlist,
							"/bible/book[name='" + bookname + "']/bookpos");
		}
		// In search mode bookmark_verse is replaced by the vnumber of the first matching VERS in the
		// book and chapter, and that match's text is kept.
		if(strSubstr.length() > 0){
			//  search by text substring (use xpath to extract the text)
			String chapterExpr = "//BIBLEBOOK[" + bookmark_book + "]/CHAPTER[" + strChapter + "]";
			String bookExpr =   "(" + chapterExpr + "/VERS[contains(.,\'" + strSubstr +"\')]/text())[1]";
			
			String bookTextExpr =   "(" + chapterExpr + "/VERS[contains(.,\'" + strSubstr +"\')]/@vnumber)[1]";
			
			if(bookTestament.equals("1")){
				bookmark_txt = MainActivity.xpathEvaluate.getXPathStringResponseFromStrings(
						MainActivity.kjv_xml_ot_text, bookExpr);
				bookmark_verse = MainActivity.xpathEvaluate.getXPathStringResponseFromStrings(
						MainActivity.kjv_xml_ot_text, bookTextExpr);
			} else {
			bookmark_txt = MainActivity.xpathEvaluate.getXPathStringResponseFromStrings(
					MainActivity.kjv_xml_text, bookExpr);
			bookmark_verse = MainActivity.xpathEvaluate.getXPathStringResponseFromStrings(
					MainActivity.kjv_xml_text, bookTextExpr);
			}
			
		} else {
		// Testament "1" selects the OT XML; any other value selects the NT XML.
		if (bookTestament.equals("1")) {
			// heavy lifting to extract chapter:verse from XML
			bookmark_txt = MainActivity.xpathEvaluate
					.getXPathDataFromStrings(
							MainActivity.kjv_xml_ot_text, 
							"//BIBLEBOOK["
							+ bookmark_book
							+ "]" + "/CHAPTER["
							+ strChapter
							+ "]" + "/VERS["
							+ strVerse
							+ "]/text()");

		} else {
			bookmark_txt = MainActivity.xpathEvaluate 
					.getXPathDataFromStrings(
							MainActivity.kjv_xml_text,
							"//BIBLEBOOK["
							+ bookmark_book
							+ "]" + "/CHAPTER["
							+ strChapter
							+ "]" + "/VERS["
							+ strVerse
							+ "]/text()");
			
		}
		}
		// A topic is added only once.
		if (!bookmark_topics.contains(strTopic)) {
			bookmark_topics.add(strTopic);
		}
		// The result looks like "Genesis 1:1 In the beginning...". The chapter is strChapter but
		// the verse is bookmark_verse, which search mode may have replaced. Empty text leaves the
		// bookmark marked bad and its text empty.
		if(bookmark_txt.length() > 0){
			bookmark_txt = bookname + " " + strChapter + ":"  + bookmark_verse + " " + bookmark_txt;
		} else {
			goodBookmark = false;
		}
	}

	/**
	 * @return the bookmark_txt
	 */
	public String getBookmarkText() {
		return bookmark_txt;
	}

	/**
	 * @return the bookmark_verse
	 */
	public String getBookmarkVerse() {
		return bookmark_verse;
	}

	/**
	 * @return the bookmark_book
	 */
	public String getBookmarkBook() {
		return bookmark_book;
	}

	/**
	 * @return the bookTestament
	 */
	public String getBookmarkTestament() {
		return bookTestament;
	}

}
