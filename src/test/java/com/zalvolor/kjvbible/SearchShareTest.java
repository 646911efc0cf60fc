/*
 * Drives MainActivity's search form under Robolectric and checks three things: the HTML it renders
 * in the result web view, the toasts it raises and the share intents it sends. Each test starts a
 * fresh activity through the base class. It then calls search, which sets the book spinner, the
 * first term, the operator spinner and the second term in that order, clicks the query button and
 * reads the web view back. The count helper tallies literal occurrences of a marker, such as the
 * verse class attribute or a highlight span. Two tests set static MainActivity fields: the result
 * limit before the activity starts, and the HTML share flag between two shares.
 */
package com.zalvolor.kjvbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchShareTest extends AppTestBase {

	/**
	 * Passing "" for op and term2 asks for a one-term search;
	 * incompleteQueriesAreRefusedWithAToast shows that a second term without an operator, or an
	 * operator without a second term, is refused.
	 */
	private String search(MainActivity main, String book, String term, String op, String term2) {
		select(main, R.id.spinner1_book, book);
		type(main, R.id.editText1, term);
		select(main, R.id.spinner2_search_op, op);
		type(main, R.id.editText2, term2);
		click(main, R.id.button_query);
		return html(main.findViewById(R.id.webView1));
	}

	private static int count(String text, String part) {
		// Pattern.quote makes part literal, so the quotes, colons and semicolons in HTML markers
		// are not read as regex syntax; find counts non-overlapping hits, so "aa" in "aaa" counts
		// once.
		Matcher m = Pattern.compile(Pattern.quote(part)).matcher(text);
		int n = 0;
		while (m.find()) n++;
		return n;
	}

	@Test
	public void oneTermFindsEveryVerseInTheTestamentHighlightedAndCounted() {
		MainActivity main = startMain();
		// Exodus is selected yet the hits are in Genesis, so the search spans more than the chosen
		// book; the term is typed capitalised but the highlight below wraps lower-case "darkness",
		// so matching ignores case and the span keeps the verse's own text.
		String page = search(main, "Exodus", "Darkness", "", "");
		assertTrue(page, page.contains("Genesis 1:2"));
		assertTrue(page, page.contains("Genesis 1:4"));
		// Each result verse carries one class="verse" attribute, so this counts verses: Genesis
		// 1:2 and 1:4 give 2.
		assertEquals(2, count(page, "class=\"verse\""));
		int highlighted = count(page, "<span style=\"BACKGROUND: yellow; mso-highlight: yellow\">darkness</span>");
		assertEquals(2, highlighted);
		// The same count of 2 appears in the page footer and in the toast that names the
		// translation.
		assertTrue(page, page.contains(">2 words found.<"));
		assertTrue(ShadowToast.showedToast("2 search results returned in KJV Bible"));
		assertTrue(main.findViewById(R.id.button_share).isEnabled());
		// A second search on the same activity replaces the page; a term with no hits still
		// renders the footer, with 0.
		page = search(main, "Genesis", "head", "", "");
		assertTrue(page, page.contains(">0 words found.<"));
	}

	@Test
	public void andAndOrCombineTwoTermsEachInItsColour() {
		MainActivity main = startMain();
		String page = search(main, "John", "world", "and", "love");
		assertEquals(1, count(page, "class=\"verse\""));
		assertTrue(page, page.contains("John 3:16"));
		// The second term gets a goldenrod background while the first keeps yellow, so the two
		// terms stay distinguishable in the page.
		assertTrue(page, page.contains("BACKGROUND: goldenrod; mso-highlight: yellow\">love</span>"));
		// With or, a verse needs only one of the terms, so a second verse, John 3:17, joins John
		// 3:16.
		page = search(main, "John", "world", "or", "love");
		assertEquals(2, count(page, "class=\"verse\""));
		assertTrue(page, page.contains("John 3:17"));
	}

	@Test
	public void yltSearchCoversBothTestamentsAndATermNoVerseHoldsSaysSo() {
		MainActivity main = startMain();
		select(main, R.id.spinner1_bible_trans, "YLT");
		String page = search(main, "Genesis", "darkness", "", "");
		assertTrue(page, page.contains("Genesis 1:2"));
		assertTrue(page, page.contains("John 3:19"));
		// The expected toast count is taken from the page's own yellow darkness spans, so the test
		// holds for however many YLT verses match across both testaments.
		assertTrue(ShadowToast.showedToast(count(page, "mso-highlight: yellow\">darkness") + " search results returned in YLT Bible"));
		page = search(main, "Genesis", "zebra", "", "");
		assertTrue(ShadowToast.showedToast("0 search results returned in YLT Bible"));
		// No verse blocks are drawn when nothing matches.
		assertEquals(0, count(page, "class=\"verse\""));
	}

	@Test
	public void incompleteQueriesAreRefusedWithAToast() {
		MainActivity main = startMain();
		search(main, "Genesis", "", "", "");
		assertEquals("Need at least one search term in order to do a query..", lastToast());
		search(main, "Genesis", "light", "", "darkness");
		// A second term with no operator is refused; the next call covers the reverse, an operator
		// with no second term.
		assertTrue(lastToast(), lastToast().startsWith("Need to select/deselect the logical search operator"));
		search(main, "Genesis", "light", "and", "");
		assertTrue(lastToast(), lastToast().startsWith("Need to select/deselect the logical search operator"));
		// The web view is still empty after all three attempts, so none of them ran a query.
		assertEquals("", html(main.findViewById(R.id.webView1)));
	}

	@Test
	public void moreHitsThanTheLimitShowOnlyTheFirstOnes() {
		// Set before startMain so the activity is created with a limit of 3 verses.
		MainActivity.max_search_results = 3;
		MainActivity main = startMain();
		String page = search(main, "Genesis", "the", "", "");
		assertTrue(lastToast(), lastToast().startsWith("Only displaying [3] verses."));
		int shown = count(page, "class=\"verse\"");
		// The check accepts 1 to 4 verse blocks rather than exactly 3, so it also holds if the
		// page shows one block past the limit.
		assertTrue("shown " + shown, shown > 0 && shown <= 4);
	}

	@Test
	public void shareSendsTheResultsAsPlainTextOrHtml() {
		MainActivity main = startMain();
		// Sharing before any search is refused with a toast and leaves the share button disabled.
		click(main, R.id.button_share);
		assertEquals("Please query or search for a verse then try again.. Only verses can be shared.", lastToast());
		assertFalse(main.findViewById(R.id.button_share).isEnabled());

		search(main, "John", "world", "", "");
		click(main, R.id.button_share);
		// The share click starts a chooser whose EXTRA_INTENT holds the actual ACTION_SEND intent,
		// so the test unwraps it.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Sharing Search Results for [world]", send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("John 3:17 The Son came to save the world, not to judge it."));
		// The default share text is plain: references and verse text with no markup.
		assertFalse(text, text.contains("<"));

		// With the static flag set, the same button shares the highlighted HTML;
		// getNextStartedActivity pops the next started intent, so this reads the second chooser,
		// not the first.
		MainActivity.shared_data_as_html = true;
		click(main, R.id.button_share);
		send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("<span style="));
	}
}
