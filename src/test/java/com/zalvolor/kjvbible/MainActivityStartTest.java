package com.zalvolor.kjvbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import org.junit.Test;

public class MainActivityStartTest extends AppTestBase {

	@Test
	public void startShowsMainScreenAndSeedsBookmarks() throws Exception {
		MainActivity main = startMain();
		assertEquals(66, ((Spinner) main.findViewById(R.id.spinner1_book)).getCount());
		assertEquals(2, ((Spinner) main.findViewById(R.id.spinner1_bible_trans)).getCount());
		assertEquals(3, ((Spinner) main.findViewById(R.id.spinner2_search_op)).getCount());
		String saved = read(bookmarksFile());
		assertTrue(saved, saved.contains("\"topicList\":[\"Salvation\",\"Assurance\",\"Sin\"]"));
	}
}
