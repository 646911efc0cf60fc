/*
 * Keeps bookmarked verses and topic names in two separate lists, where a verse belongs to a topic
 * only through its topicName, compared without regard to case. The lookup methods filter verseList
 * by topic first, then scan the filtered list. isVerseInTopic and findKJVerseByBookTextVerse store
 * the hit in matchingVerse, and deleteMatchingVerseFromVerseList and getMatchingKJVerse then read
 * it, so a lookup has to run before them. A lookup that finds nothing leaves the earlier match in
 * place.
 */
package com.zalvolor.kjvbible;

import java.util.ArrayList;
import java.util.List;

public class KJVBookMarkObject {
	// the big kahuna Bookmark POJO containing list of verses
	// and list of topics and other details
	List<KJVerse> verseList = new ArrayList<KJVerse>();
	List<String> topicList = new ArrayList<String>();
	/**
	 * Position of the last findKJVerseByBookTextVerse hit in the full verseList.
	 */
	int matchingGlobalVerseIndex;
	/**
	 * Position of the last isVerseInTopic hit within the topic-filtered list, not within
	 * verseList.
	 */
	int matchingVerseIndex;
	KJVerse matchingVerse;

	public void addVerse(KJVerse kv) {
		verseList.add(kv);
	}
	public void addTopic(String t) {
		topicList.add(t);
	}
	/**
	 * Only the name is removed; verses whose topicName matches stay in verseList.
	 */
	public void removeTopic(String t){
		topicList.remove(t);
	}
	public List<String> getTopics(){
		return topicList;
	}
	public List<KJVerse> getVerses(){
		return verseList;
	}
	/**
	 * Both setters swap in the caller's list itself, so later adds and removes change that list;
	 * the Gson import fills the object this way.
	 */
	public void setTopics(List<String> topics){
		topicList = topics;
	}
	public void setVerses(List<KJVerse> v){
		verseList = v;
	}
	public List<KJVerse> getBookmarksByTopic(String topic){
		List<KJVerse> _verseList = new ArrayList<KJVerse>();
		KJVerse verse = null;
		for (int i = 0; i < verseList.size(); i++) {
			verse = verseList.get(i);
			// Case-insensitive, so the topic "WrathOfGod" also matches a query for "wrathofgod".
			if (verse.topicName.toLowerCase().equals(topic.toLowerCase())) {
				_verseList.add(verse);
			}
		}
		return _verseList;
	}
	
	public boolean doAnyVersesInTopicListRequireSearch(String topic){
		boolean checkResponse = false;
		List<KJVerse> vlist = getBookmarksByTopic(topic);
		KJVerse ve = null;
		if(vlist.size() > 0){
			for (int i = 0; i < vlist.size(); i++) {
				ve = vlist.get(i);
				// A non-empty searchParam1 marks a search-type bookmark, whose xpath finds verses
				// by text rather than by chapter and verse.
				if (!ve.searchParam1.equals("")) {
					checkResponse = true;
					break;
				}
			}
		}
		return checkResponse;
	}
	
	public boolean isTopicInTopicList(String topic){
		boolean checkResponse = false;
		List<KJVerse> vlist = getBookmarksByTopic(topic);
			if(vlist.size() > 0){
				checkResponse = true;
			}
		return checkResponse;
	}
	
	public boolean deleteMatchingVerseFromVerseList(String topic, String booktitle, String bookchapter,
		String bookverse){
		boolean success = false;
		try{
			boolean isFound = isVerseInTopic(topic, booktitle, bookchapter, bookverse);
			if(isFound){
				// isVerseInTopic sets the matching verse, remove that verse itself
				verseList.remove(matchingVerse);
				success = true;
			}
		} catch(Exception e){
		}
	return success;	
	}
	
	public KJVerse findKJVerseByBookTextVerse(String topic, String text){
		KJVerse ve = null;
		for (int i = 0; i < verseList.size(); i++) {
			ve = verseList.get(i);
			// The verse text must match exactly, with case, while the topic is compared ignoring
			// case.
			if (ve.bookTextVerse.equals(text)
				 	&& ve.topicName.toLowerCase().equals(topic.toLowerCase())) {
				matchingGlobalVerseIndex = i;
				System.out.println("findKJVerseByBookTextVerse: matchingGlobalVerseIndex: " + i);
				setMatchingKJVerse(ve);
				return ve;
			}
		}
		return null;
	}

	public List<KJVerse> getVersesForTopic(String topic){
		return getBookmarksByTopic(topic);
	}
	
	public boolean isVerseInTopic(String topic, String booktitle, 
			String bookchapter, String bookverse){
		KJVerse ve = null;
		boolean isFound = false;
		List<KJVerse> vlist = getBookmarksByTopic(topic);
		for (int i = 0; i < vlist.size(); i++) {
			ve = vlist.get(i);
			// Chapter, title and verse are compared as exact strings, so "3" and "03" do not
			// match.
			if (ve.bookChapter.equals(bookchapter) &&
					ve.bookTitle.equals(booktitle) &&
					ve.bookVerse.equals(bookverse)) {			
				isFound = true;
				matchingVerseIndex = i;
				System.out.println("isVerseInTopic: matchingVerseIndex: " + i);
				setMatchingKJVerse(ve);
				break;
			}
		}
		return isFound;
	}
	public void setMatchingKJVerse(KJVerse v){
		matchingVerse = v;
	}
	public KJVerse getMatchingKJVerse(){
		return matchingVerse;
	}
	public int getMatchingVersePosition(){
		return matchingVerseIndex;
	}
	
}
