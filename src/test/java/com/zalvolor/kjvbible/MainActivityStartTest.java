/*
 * Checks a first start, which fills the spinners and writes the three seed topics to the bookmarks
 * file, and a second start, which loads an edited file instead of seeding and leaves it byte for
 * byte as it was.
 */
package com.zalvolor.kjvbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityStartTest extends AppTestBase {

	@Test
	public void startShowsMainScreenAndSeedsBookmarks() throws Exception {
		MainActivity main = startMain();
		assertEquals(66, ((Spinner) main.findViewById(R.id.spinner1_book)).getCount());
		assertEquals(2, ((Spinner) main.findViewById(R.id.spinner1_bible_trans)).getCount());
		assertEquals(3, ((Spinner) main.findViewById(R.id.spinner2_search_op)).getCount());
		assertTrue(ShadowToast.showedToast("KJV Bible 1.0.0"));
		String saved = read(bookmarksFile());
		assertTrue(saved, saved.contains("\"topicList\":[\"Salvation\",\"Assurance\",\"Sin\"]"));
	}

	@Test
	public void aNewStartReadsTheBookmarksFileBackInsteadOfSeedingIt() throws Exception {
		startMain();
		String edited = read(bookmarksFile()).replace("\"Sin\"]", "\"Sin\",\"Hope\"]");
		Files.write(bookmarksFile().toPath(), edited.getBytes(StandardCharsets.UTF_8));
		mainController.pause().stop().destroy();
		startMain();
		assertTrue(MainActivity.gsonBookmarks.getTopics().contains("Hope"));
		// The file must come back unchanged, so a start does not rewrite bookmarks it has just
		// read.
		assertEquals(edited, read(bookmarksFile()));
	}
}
