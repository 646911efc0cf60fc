package com.zalvolor.kjvbible;

/**
 * A bookmarked verse is either search-based (searchParam1 set, matched anywhere in the text) or a
 * single book/chapter/verse reference.
 */
public class KJVerse {
	// properties from which xpath search exprssions are built
	// for specific verse(s).
	String searchParam1 = "";
	String searchParam2 = "";
	String searchOperator = "";
	String topicName = ""; // e.g. WrathOfGod
	String bookTextVerse = ""; // the whole verse text
	// single lookup verse
	String bookXpathExpr = "";
	// search/filter type verse
	String bookXpathSearchExpr = "";
	// master xPath expression
	String xPathExpr = "";
	String translation = "KJV"; 
	// fields defining a specific single verse match
	String bookTextName; // book name shown in the verse summary
	String bookTestament; // "1" is old-testament, otherwise new-testament
	String bookTitle; // the book title
	String bookChapter; // the chapter number in string form
	String bookVerse; // the verse number in the chapter
	
	public KJVerse (){
	}
	public KJVerse(String topic, String bookTextName, String bookTestament,
			String bookTitle, String bookChapter, String bookVerse, String searchParam1,
			String searchParam2, String searchOperator){
		this.topicName = topic;
		this.bookTextName = bookTextName;
		this.bookTestament = bookTestament;
		this.bookTitle = bookTitle;
		this.bookChapter = bookChapter;
		this.bookVerse = bookVerse;
		this.searchParam1 = searchParam1;
		this.searchParam2 = searchParam2;
		this.searchOperator = searchOperator;
		// xPathExpr is built only here. Changing fields later does not rebuild it, and the
		// no-argument constructor leaves whatever value was deserialised.
		this.xPathExpr = buildXpathExpr();
	}
	
	public void setVerseText(String v){
		this.bookTextVerse = v;
	}
	public String getVerseText(){
		return this.bookTextVerse;
	}
	public String getxPath(){
		return this.xPathExpr;
	}
	public String getTopic(){
		return this.topicName;
	}
	public String getBookTestament(){
		return this.bookTestament;
	}
	
		 private String  buildXpathExpr(){
			
			 String theExp = "";
		    // searchOperator is inserted as given between the two contains() tests. The terms are
		    // double-quoted, so an apostrophe in one stays inside its literal. For example,
		    // "faith", "hope" and "and" give //VERS[contains(.,"faith") and
		    // contains(.,"hope")]/text().
		    if(!this.searchParam1.equals("")){
		    	if(!this.searchParam2.equals("")){
		    		this.bookXpathSearchExpr =  "//VERS[contains(.,\"" + this.searchParam1 +"\") " + searchOperator + " contains(.,\"" + this.searchParam2 +"\")]/text()" ;
		    	} else {
		    		this.bookXpathSearchExpr =  "//VERS[contains(.,\"" + this.searchParam1 +"\")]/text()" ;
		    	}
		    	theExp = this.bookXpathSearchExpr;
		    } else {
		    	// The three values go in unquoted as predicates, so numeric strings select by
		    	// position. For example, 1, 1, 1 gives //BIBLEBOOK[1]/CHAPTER[1]/VERS[1]/text().
		    	bookXpathExpr = "//BIBLEBOOK[" + this.bookTitle + "]/CHAPTER[" + this.bookChapter + "]/VERS["
		    			 + this.bookVerse + "]/text()";
		    	theExp = bookXpathExpr;
		    }
		    return theExp;
		 }
}
