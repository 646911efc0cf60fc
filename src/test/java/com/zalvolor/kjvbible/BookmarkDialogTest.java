/*
 * Drives the bookmark dialog along the ways a user reaches it: from the main menu, from text
 * chosen in the reader through the page's script bridge, and from a clipboard copy. The tests
 * cover topic and verse lists, deletes behind an OK/Cancel confirm, go-to and export, adds from a
 * selection, the new-topic checks, and a selection that matches no verse. They read the saved
 * bookmarks file and the reloaded bookmarks to prove that each change is written and read back.
 */
package com.zalvolor.kjvbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvolor.utils.WebAppInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BookmarkDialogTest extends AppTestBase {

	/**
	 * Returns the adapter's items as text in list order, so tests compare and find rows by the
	 * exact text shown.
	 */
	private static List<String> rows(BookmarkDialogActivity dialog, int listId) {
		ListView list = dialog.findViewById(listId);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(list.getAdapter().getItem(i).toString());
		return out;
	}

	/**
	 * Clicks the row whose text equals row exactly, then idles so the dialog's handlers finish
	 * before the next check.
	 */
	private static void pick(BookmarkDialogActivity dialog, int listId, String row) {
		ListView list = dialog.findViewById(listId);
		int i = rows(dialog, listId).indexOf(row);
		list.performItemClick(null, i, i);
		idle();
	}

	private static WebAppInterface bridge(SwipePageViewActivity reader) {
		// Uses the object the reader registered for its page under the name JSInterface, so calls
		// made here take the path a page script would take.
		return (WebAppInterface) shadowOf(reader.webView1).getJavascriptInterface("JSInterface");
	}

	/** The reader's page script hands the selected text to the bridge, which opens the dialog. */
	private static BookmarkDialogActivity selectInReader(SwipePageViewActivity reader, String text) {
		bridge(reader).getText(text);
		return startNext(reader, BookmarkDialogActivity.class);
	}

	private static void answer(int button) {
		// Acts on the most recent alert, which is the confirm or input dialog opened by the last
		// click.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(button).performClick();
		idle();
	}

	@Test
	public void menuDialogListsTopicsAndATopicsVersesWithTheirText() {
		BookmarkDialogActivity dialog = openMenu(startMain(), R.id.bookmarks, BookmarkDialogActivity.class);
		// Topics are listed in lowercase, while the saved file keeps them capitalised.
		assertEquals(List.of("salvation", "assurance", "sin"), rows(dialog, R.id.lv_topics));
		pick(dialog, R.id.lv_topics, "salvation");
		List<String> verses = rows(dialog, R.id.lv_bookmarks);
		assertEquals(13, verses.size());
		// Each row reads "(topic) Book [chapter:verse] text".
		assertEquals("(salvation) John [3:16] Such great love was shown to the world that a Son was sent.", verses.get(7));
		assertEquals("Selected: salvation", ((TextView) dialog.findViewById(R.id.current_topic)).getText().toString());
	}

	@Test
	public void deletesActOnlyOnOkAndEveryChangeIsSavedAndReadBack() throws Exception {
		MainActivity main = startMain();
		BookmarkDialogActivity dialog = openMenu(main, R.id.bookmarks, BookmarkDialogActivity.class);
		pick(dialog, R.id.lv_topics, "sin");
		click(dialog, R.id.btn_del_topic);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(rows(dialog, R.id.lv_topics).contains("sin"));
		click(dialog, R.id.btn_del_topic);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("salvation", "assurance"), rows(dialog, R.id.lv_topics));

		pick(dialog, R.id.lv_topics, "assurance");
		// The prefix "(assurance) John [10:28] " is 25 characters long, so this line rebuilds the
		// first row exactly from its own text.
		String verse = "(assurance) John [10:28] " + rows(dialog, R.id.lv_bookmarks).get(0).substring(25);
		pick(dialog, R.id.lv_bookmarks, verse);
		click(dialog, R.id.btn_del_bookmk);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, rows(dialog, R.id.lv_bookmarks).size());

		String saved = read(bookmarksFile());
		// The topic shown as "sin" is gone from the file, and the names that remain stay
		// capitalised there.
		assertTrue(saved, saved.contains("\"topicList\":[\"Salvation\",\"Assurance\"]"));
		mainController.pause().stop().destroy();
		startMain();
		// After a restart the verses are still found by the lowercase name, although the topics
		// come back capitalised.
		assertEquals(List.of("Salvation", "Assurance"), MainActivity.gsonBookmarks.getTopics());
		assertEquals(1, MainActivity.gsonBookmarks.getVersesForTopic("assurance").size());
	}

	@Test
	public void goToOpensTheVerseInTheReaderAndExportWritesTheTopic() throws Exception {
		MainActivity main = startMain();
		BookmarkDialogActivity dialog = openMenu(main, R.id.bookmarks, BookmarkDialogActivity.class);
		pick(dialog, R.id.lv_topics, "assurance");
		pick(dialog, R.id.lv_bookmarks, rows(dialog, R.id.lv_bookmarks).get(1));
		click(dialog, R.id.btn_goto_bookmk);
		SwipePageViewActivity reader = startNext(dialog, SwipePageViewActivity.class);
		// The second assurance row opens in the reader at 1 John 5.
		assertTrue(html(reader.findViewById(R.id.webView1)).contains("1 John 5"));

		click(dialog, R.id.btn_export_results);
		// Export writes the topic's verses one per line to a file named after the topic plus
		// _bookmarks.txt in the base folder, without the "(topic) " prefix the rows carry.
		String exported = read(new File(MainActivity.baseDir, "assurance_bookmarks.txt"));
		assertTrue(exported, exported.startsWith("John [10:28] "));
		assertTrue(exported, exported.contains("\n1 John [5:13] "));
	}

	@Test
	public void selectionFromTheCopyActionAddsItsVerseToATopicOnce() throws Exception {
		MainActivity main = startMain();
		SwipePageViewActivity reader = read(main, "John", "3", SwipePageViewActivity.class);
		// The selection is a fragment of one verse; the dialog shows the whole verse it matched,
		// with its reference.
		BookmarkDialogActivity dialog = selectInReader(reader, "the kingdom unless born again");
		assertEquals("John 3:3 No one sees the kingdom unless born again.",
				((TextView) dialog.findViewById(R.id.current_verse)).getText().toString());
		pick(dialog, R.id.lv_topics, "assurance");
		click(dialog, R.id.btn_add_to_topic);
		assertEquals(3, MainActivity.gsonBookmarks.getVersesForTopic("assurance").size());
		// A selection add is stored with an empty verse text and an XPath to book 4, chapter 3,
		// verse 3.
		assertTrue(read(bookmarksFile()).contains("\"topicName\":\"assurance\",\"bookTextVerse\":\"\",\"bookXpathExpr\":\"//BIBLEBOOK[4]/CHAPTER[3]/VERS[3]/text()\""));
		// A second add of the same verse to the same topic is refused and leaves the count at 3.
		click(dialog, R.id.btn_add_to_topic);
		assertEquals("Verse is already in Topic.", lastToast());
		assertEquals(3, MainActivity.gsonBookmarks.getVersesForTopic("assurance").size());
	}

	@Test
	public void aSearchBookmarksRowsKeepTheirBookmarkForGoToAndDelete() {
		MainActivity main = startMain();
		select(main, R.id.spinner1_book, "John");
		type(main, R.id.editText1, "light");
		click(main, R.id.button_query);
		type(main, R.id.editText_chapter, "3");
		// Opens the bookmarks screen on John 3 after a search for "light", so the add that follows
		// works from that search.
		click(main, R.id.button_open_bookmarks);
		BookmarksActivity screen = startNext(main, BookmarksActivity.class);
		int assurance = screen.topicNameList.indexOf("assurance");
		((ListView) screen.findViewById(R.id.listView_topics)).performItemClick(null, assurance, assurance);
		click(screen, R.id.button_add_verse_to_topic);
		SwipePageViewActivity reader = read(main, "John", "3", SwipePageViewActivity.class);
		// A selection from the reader is then added to the same topic, so rows made by the search
		// and by the selection share one list.
		BookmarkDialogActivity dialog = selectInReader(reader, "the light");
		assertEquals("John 3:19 Men chose darkness when the light came near.",
				((TextView) dialog.findViewById(R.id.current_verse)).getText().toString());
		pick(dialog, R.id.lv_topics, "assurance");
		click(dialog, R.id.btn_add_to_topic);
		List<String> verses = rows(dialog, R.id.lv_bookmarks);
		assertEquals(6, verses.size());
		// Row 5 is the last row; go-to must open the verse that this row stands for.
		pick(dialog, R.id.lv_bookmarks, verses.get(5));
		click(dialog, R.id.btn_goto_bookmk);
		assertTrue(html(startNext(dialog, SwipePageViewActivity.class).findViewById(R.id.webView1)).contains("Men chose darkness"));

		pick(dialog, R.id.lv_bookmarks, verses.get(3));
		click(dialog, R.id.btn_del_bookmk);
		answer(DialogInterface.BUTTON_POSITIVE);
		// The count comes from the stored bookmarks, not from the dialog's rows.
		assertEquals(4, MainActivity.gsonBookmarks.getVersesForTopic("assurance").size());
	}

	@Test
	public void copiedTextReachesTheDialogThroughTheClipboardAndNewTopicsAreChecked() throws Exception {
		MainActivity main = startMain();
		SwipePageViewActivity reader = read(main, "John", "3", SwipePageViewActivity.class);
		ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
		// A clip that holds an intent rather than text goes first; the plain-text clip after it is
		// the one that must reach the dialog.
		clipboard.setPrimaryClip(ClipData.newIntent("link", new Intent(Intent.ACTION_VIEW)));
		idle();
		clipboard.setPrimaryClip(ClipData.newPlainText("verse", "Men chose darkness when the light came near."));
		idle();
		BookmarkDialogActivity dialog = startNext(reader, BookmarkDialogActivity.class);
		assertTrue(((TextView) dialog.findViewById(R.id.current_verse)).getText().toString().startsWith("John 3:19 "));

		click(dialog, R.id.btn_new_topic);
		AlertDialog input = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(input).getView()).setText("Salvation");
		answer(DialogInterface.BUTTON_POSITIVE);
		// An existing name is refused with a toast and adds nothing; a new name is appended,
		// listed in lowercase and saved as typed.
		assertEquals("topic [Salvation] already exists. Operation cancelled..", lastToast());
		click(dialog, R.id.btn_new_topic);
		input = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(input).getView()).setText("Light");
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of("salvation", "assurance", "sin", "light"), rows(dialog, R.id.lv_topics));
		assertTrue(read(bookmarksFile()).contains("\"Sin\",\"Light\"]"));
	}

	@Test
	public void aSelectionThatMatchesNoVerseOpensNothing() throws Exception {
		MainActivity main = startMain();
		SwipePageViewActivity reader = read(main, "John", "3", SwipePageViewActivity.class);
		// Clears any start the reader has already queued, so the null check below sees only what
		// the failed selection started.
		shadowOf(reader).getNextStartedActivity();
		// Calls the bridge off the main thread, as a page script does, then idles the main looper
		// so that anything the bridge posted there, such as the toast, has run before the checks.
		Thread script = new Thread(() -> bridge(reader).getText("words found in no verse at all"));
		script.start();
		script.join();
		idle();
		assertTrue(ShadowToast.showedToast("Ambiguous verse selection.. \nPlease select text from a single verse.\n"
				+ "You do not need to select book title, chapter, or verse numbers."));
		assertNull(shadowOf(reader).getNextStartedActivity());

		ActionMode.Callback none = new ActionMode.Callback() {
			public boolean onCreateActionMode(ActionMode m, Menu menu) { return true; }
			public boolean onPrepareActionMode(ActionMode m, Menu menu) { return true; }
			public boolean onActionItemClicked(ActionMode m, MenuItem item) { return false; }
			public void onDestroyActionMode(ActionMode m) { }
		};
		// A finished action mode is not handed out again: the next start gives a new one.
		ActionMode first = reader.webView1.startActionMode(none);
		first.finish();
		assertNotSame(first, reader.webView1.startActionMode(none));
	}
}
