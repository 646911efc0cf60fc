/*
 * Tests the chapter reader opened from the main screen: its page text and translation label,
 * reading in YLT, and refusing a chapter past a book's end. It also covers moving forward and back
 * across books and testaments, stopping at either end, and passing the position back to the main
 * screen so that a later start restores it.
 */
package com.zalvolor.kjvbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class ReaderTest extends AppTestBase {

	/**
	 * On a small 360 by 640 dp screen every reader control must still have a visible area, so none
	 * is pushed off screen.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void readShowsTheChapterFromItsTestament() {
		MainActivity main = startMain();
		SwipePageViewActivity reader = read(main, "John", "3", SwipePageViewActivity.class);
		String page = html(reader.findViewById(R.id.webView1));
		assertTrue(page, page.contains("John 3"));
		assertTrue(page, page.contains("Such great love was shown to the world that a Son was sent."));
		assertEquals("KJV", ((TextView) reader.findViewById(R.id.textView_translation)).getText().toString());
		for (int id : new int[] {R.id.button_back, R.id.button_fwd, R.id.button_prefs, R.id.imageButton1,
				R.id.checkBox1, R.id.textView_verseCount, R.id.imageButton2_ear, R.id.listening_status, R.id.textView_translation}) {
			assertTrue(reader.getResources().getResourceEntryName(id), reader.findViewById(id).getGlobalVisibleRect(new Rect()));
		}
	}

	@Test
	public void readInYltUsesYoungsTextAndEmptyChapterOpensTheBook() {
		MainActivity main = startMain();
		select(main, R.id.spinner1_bible_trans, "YLT");
		// An empty chapter opens the book at Chapter 1.
		SwipePageViewActivity reader = read(main, "Genesis", "", SwipePageViewActivity.class);
		String page = html(reader.findViewById(R.id.webView1));
		assertTrue(page, page.contains("The light was divided from the darkness."));
		assertTrue(page, page.contains("Chapter 1"));
		assertEquals("YLT", ((TextView) reader.findViewById(R.id.textView_translation)).getText().toString());
		reader = read(main, "Malachi", "4", SwipePageViewActivity.class);
		// Forward and back also move between chapters in YLT, and each page shows YLT text.
		click(reader, R.id.button_fwd);
		assertTrue(html(reader.findViewById(R.id.webView1)).contains("Stone rises young."));
		click(reader, R.id.button_back);
		assertTrue(html(reader.findViewById(R.id.webView1)).contains("Mountain rises young."));
	}

	@Test
	public void chapterPastTheBooksEndToastsAndResetsTheField() {
		MainActivity main = startMain();
		select(main, R.id.spinner1_book, "Jude");
		type(main, R.id.editText_chapter, "3");
		click(main, R.id.button_read);
		// A chapter beyond the book's count starts no reader, explains the limit in a toast and
		// resets the chapter field to 1.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(ShadowToast.showedToast("Can not read Jude 3.\nJude only has 1 chapters."));
		assertEquals("1", ((EditText) main.findViewById(R.id.editText_chapter)).getText().toString());
	}

	@Test
	public void forwardFromMalachiCrossesIntoMatthewAndBackReturns() {
		MainActivity main = startMain();
		SwipePageViewActivity reader = read(main, "Malachi", "4", SwipePageViewActivity.class);
		// Forward from the last Old Testament chapter opens Matthew 1.
		click(reader, R.id.button_fwd);
		String page = html(reader.findViewById(R.id.webView1));
		assertTrue(page, page.contains("Matthew 1"));
		assertTrue(page, page.contains("Quiet river keeps the cedar."));
		// Back from Matthew 1 is expected to show Malachi 1, not Malachi 4.
		click(reader, R.id.button_back);
		assertTrue(html(reader.findViewById(R.id.webView1)).contains("Malachi 1"));
	}

	@Test
	public void movesStopAtTheFirstAndLastChapters() {
		MainActivity main = startMain();
		SwipePageViewActivity reader = read(main, "Genesis", "1", SwipePageViewActivity.class);
		// At either end the move is refused with a toast.
		click(reader, R.id.button_back);
		assertEquals("Can not go back. At 1st Chapter of 1st Book. ", lastToast());
		reader = read(main, "Revelation", "22", SwipePageViewActivity.class);
		click(reader, R.id.button_fwd);
		assertEquals("Can not go foreward. At last Chapter. ", lastToast());
	}

	@Test
	public void backReturnsThePositionAndANewStartRestoresIt() {
		MainActivity main = startMain();
		SwipePageViewActivity reader = read(main, "Romans", "5", SwipePageViewActivity.class);
		click(reader, R.id.button_fwd);
		// Back puts the current position into the result as JSON under MESSAGE, here chapter 6
		// after one forward step from Romans 5.
		reader.onBackPressed();
		Intent result = shadowOf(reader).getResultIntent();
		assertEquals("{\"bookTitle\":\"Romans\",\"bookChapter\":\"6\"}", result.getStringExtra("MESSAGE"));
		returnResult(main, reader);
		// After the result is handed back and the activity is destroyed, a new start reopens at
		// Romans 6.
		mainController.pause().stop().destroy();
		Activity next = startMain();
		assertEquals("Romans", ((android.widget.Spinner) next.findViewById(R.id.spinner1_book)).getSelectedItem());
		assertEquals("6", ((EditText) next.findViewById(R.id.editText_chapter)).getText().toString());
	}
}
