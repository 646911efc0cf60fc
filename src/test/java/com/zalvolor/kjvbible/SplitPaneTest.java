/*
 * Checks three split-pane modes of SplitPanePageViewActivity, each chosen by preferences saved
 * before MainActivity starts. The modes are independent panes, KJV over YLT with the bottom pane
 * following the top's scroll, and text over chapter commentary. Each test reads a chapter, backs
 * out, passes the result to MainActivity and reads another, so it also checks what each pane holds
 * after the next reading.
 */
package com.zalvolor.kjvbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SplitPaneTest extends AppTestBase {

	private MainActivity startWithPanes(String sync, String commentary) {
		// The pane flags are the strings "true" or "false" inside a JSON object, and the same JSON
		// text is stored as both key and value.
		String prefs = "{\"usePanes\":\"true\",\"syncPanes\":\"" + sync + "\",\"syncMHcPanes\":\"" + commentary + "\"}";
		// commit writes synchronously, so the preferences are in place before startMain creates
		// the activity.
		RuntimeEnvironment.getApplication().getSharedPreferences("myKJVBibleSavedJSONPrefs", Context.MODE_PRIVATE)
				.edit().putString(prefs, prefs).commit();
		return startMain();
	}

	@Test
	public void independentPanesKeepTheFirstReadingOnTopOfTheNext() {
		MainActivity main = startWithPanes("false", "false");
		SplitPanePageViewActivity panes = read(main, "Genesis", "1", SplitPanePageViewActivity.class);
		assertTrue(html(panes.findViewById(R.id.wv1)).contains("A clear light rose above the still waters."));
		// With independent panes the first reading fills only the top pane.
		assertEquals("", html(panes.findViewById(R.id.wv2)));
		panes.onBackPressed();
		// Backing out and handing the result to MainActivity closes this reading before the next
		// read.
		returnResult(main, panes);
		panes = read(main, "John", "3", SplitPanePageViewActivity.class);
		// The next reading goes to the bottom pane while the top keeps Genesis 1.
		assertTrue(html(panes.findViewById(R.id.wv1)).contains("Genesis 1"));
		assertTrue(html(panes.findViewById(R.id.wv2)).contains("No one sees the kingdom unless born again."));
	}

	@Test
	public void syncPanesShowKjvOverYltAndTheBottomFollowsTheTopsScroll() {
		MainActivity main = startWithPanes("true", "false");
		SplitPanePageViewActivity panes = read(main, "John", "3", SplitPanePageViewActivity.class);
		assertTrue(html(panes.findViewById(R.id.wv1)).contains("No one sees the kingdom unless born again."));
		assertTrue(html(panes.findViewById(R.id.wv2)).contains("Unless one be born from above he sees no reign."));
		// Scrolling the top pane to y=140 moves the bottom pane to the same y.
		panes.findViewById(R.id.wv1).scrollTo(0, 140);
		assertEquals(140, ((WebView) panes.findViewById(R.id.wv2)).getScrollY());
		panes.onBackPressed();
		returnResult(main, panes);
		panes = read(main, "John", "1", SplitPanePageViewActivity.class);
		// In sync mode a new reading replaces the top pane with the new chapter.
		assertTrue(html(panes.findViewById(R.id.wv1)).contains("From the start the Word was there."));
	}

	@Test
	public void commentaryPanesShowTheChaptersCommentaryInTheChosenFont() {
		MainActivity main = startWithPanes("false", "true");
		SplitPanePageViewActivity panes = read(main, "John", "3", SplitPanePageViewActivity.class);
		assertTrue(html(panes.findViewById(R.id.wv1)).contains("No one sees the kingdom unless born again."));
		String commentary = html(panes.findViewById(R.id.wv2));
		assertTrue(commentary, commentary.contains("Commentary on John 3"));
		// The commentary HTML starts with a @font-face rule that loads a font from the app's
		// assets.
		assertTrue(commentary, commentary.contains("<HEAD><style>@font-face { font-family: 'myface'; src: url('file:///android_asset/fonts/Arialn.ttf'); }"));
		panes.onBackPressed();
		returnResult(main, panes);
		panes = read(main, "John", "4", SplitPanePageViewActivity.class);
		assertTrue(html(panes.findViewById(R.id.wv1)).contains("Fertile city keeps the garden."));
		// Reading John 4 leaves the lower pane empty, so John 3's commentary does not stay on
		// screen.
		assertEquals("", html(panes.findViewById(R.id.wv2)));
	}
}
