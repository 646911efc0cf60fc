/*
 * Drives the bookmarks screen opened from the main screen on John 3:16. The tests add that verse
 * to a chosen topic, save a dated copy and open it again, and export a topic back through
 * MainActivity.
 */
package com.zalvolor.kjvbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class BookmarksActivityTest extends AppTestBase {

	/**
	 * The book, chapter and verse fields set the verse that the screen's add button puts into a
	 * topic.
	 */
	private BookmarksActivity openOnJohn3v16(MainActivity main) {
		select(main, R.id.spinner1_book, "John");
		type(main, R.id.editText_chapter, "3");
		type(main, R.id.editText_verse, "16");
		click(main, R.id.button_open_bookmarks);
		return startNext(main, BookmarksActivity.class);
	}

	private static void pickTopic(BookmarksActivity screen, String topic) {
		ListView topics = screen.findViewById(R.id.listView_topics);
		int i = screen.topicNameList.indexOf(topic);
		topics.performItemClick(null, i, i);
		idle();
	}

	@Test
	public void addPutsTheCurrentVerseIntoTheClickedTopicOnce() {
		BookmarksActivity screen = openOnJohn3v16(startMain());
		assertEquals(Arrays.asList("salvation", "assurance", "sin"), screen.topicNameList);
		pickTopic(screen, "assurance");
		// Assurance holds two verses before the add and three after it.
		assertEquals(2, ((ListView) screen.findViewById(R.id.listView_verses)).getAdapter().getCount());
		click(screen, R.id.button_add_verse_to_topic);
		assertEquals("Verse(s) added to existing Topic [assurance]..", lastToast());
		click(screen, R.id.button_add_verse_to_topic);
		assertEquals("Verse is already in Topic.", lastToast());
		assertEquals(3, MainActivity.gsonBookmarks.getVersesForTopic("assurance").size());
		// The verse is stored as book 4, chapter 3, verse 16 under the lowercase topic name.
		assertTrue(MainActivity.gsonBookmarks.isVerseInTopic("assurance", "4", "3", "16"));
	}

	@Test
	public void saveWritesADatedCopyThatOpenReadsBack() {
		BookmarksActivity screen = openOnJohn3v16(startMain());
		pickTopic(screen, "assurance");
		click(screen, R.id.button_save_bookmarks);
		// A saved copy is named from getDateString plus _KJV_Bookmarks_gson.txt and is placed in
		// the base folder.
		String saved = screen.getDateString() + "_KJV_Bookmarks_gson.txt";
		assertTrue(new File(MainActivity.baseDir, saved).exists());

		click(screen, R.id.button_add_verse_to_topic);
		assertEquals(3, MainActivity.gsonBookmarks.getVersesForTopic("assurance").size());
		// Open lists the saved files in an alert; picking the dated copy replaces the bookmarks in
		// memory, so the add made after the save is gone and the topic list is rebuilt.
		click(screen, R.id.button_open_bookmarks);
		ShadowAlertDialog files = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		files.clickOnItem(Arrays.asList(files.getItems()).indexOf(saved));
		idle();
		assertEquals(2, MainActivity.gsonBookmarks.getVersesForTopic("assurance").size());
		assertEquals(Arrays.asList("salvation", "assurance", "sin"), screen.topicNameList);
	}

	@Test
	public void exportReturnsTheTopicAndMainActivityWritesIt() throws Exception {
		MainActivity main = startMain();
		BookmarksActivity screen = openOnJohn3v16(main);
		pickTopic(screen, "sin");
		click(screen, R.id.button_export_results);
		// Export finishes the screen with a result; MainActivity writes the file only when that
		// result is handed back, here seven lines for sin, starting at Romans 6:23.
		assertTrue(screen.isFinishing());
		returnResult(main, screen);
		String exported = read(new File(MainActivity.baseDir, "sin_bookmarks.txt"));
		assertTrue(exported, exported.startsWith("Romans [6:23] "));
		assertEquals(7, exported.split("\n").length);
	}
}
