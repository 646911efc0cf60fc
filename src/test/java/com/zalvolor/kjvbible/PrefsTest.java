/*
 * Tests the preferences screen opened from the main menu. Chosen values must reach MainActivity's
 * statics, the saved prefs store, the reader's page and a later start. The screen must show the
 * values it was given and keep its pane boxes consistent, and an empty result limit must be
 * refused.
 */
package com.zalvolor.kjvbible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

public class PrefsTest extends AppTestBase {

	/** Prefs are offered once there are prefs to edit: a read and Back saves the first ones. */
	private MainActivity startWithSavedPrefs() {
		MainActivity main = startMain();
		// Before any prefs are saved, the menu item starts nothing.
		shadowOf(main).clickMenuItem(R.id.prefs);
		assertNull(shadowOf(main).getNextStartedActivity());
		click(main, R.id.button_read);
		SwipePageViewActivity reader = startNext(main, SwipePageViewActivity.class);
		// Back from the reader returns a result, and handing that result to the main screen is
		// what saves the first prefs.
		reader.onBackPressed();
		returnResult(main, reader);
		return main;
	}

	@Test
	public void savedPrefsAreAppliedPersistedAndRestored() {
		MainActivity main = startWithSavedPrefs();
		PrefsActivity prefs = openMenu(main, R.id.prefs, PrefsActivity.class);
		select(prefs, R.id.spinner2_style_sheets, "elegant-style.css");
		select(prefs, R.id.spinner_font_select, "DejaVuSerif.ttf");
		select(prefs, R.id.spinner1_font_sizes, "24");
		click(prefs, R.id.checkBox3_NiteMode);
		click(prefs, R.id.checkBox1_share_textformat);
		type(prefs, R.id.et_max_search_results, "7");
		click(prefs, R.id.button2_save_prefs);
		assertTrue(prefs.isFinishing());
		returnResult(main, prefs);

		assertEquals("elegant-style.css", MainActivity.style);
		assertEquals("DejaVuSerif.ttf", MainActivity.myFont);
		assertEquals(24, MainActivity.text_size);
		assertEquals("true", MainActivity.niteMode);
		assertEquals(7, MainActivity.max_search_results);
		assertTrue(MainActivity.shared_data_as_html);
		// The store's first key is read as the saved JSON text.
		String saved = main.getSharedPreferences("myKJVBibleSavedJSONPrefs", 0).getAll().keySet().iterator().next();
		assertTrue(saved, saved.contains("\"myFont\":\"DejaVuSerif.ttf\""));

		type(main, R.id.editText_chapter, "2");
		click(main, R.id.button_read);
		// A fresh read must style its page with the new font file, the new size and the night
		// colours.
		String page = html(startNext(main, SwipePageViewActivity.class).findViewById(R.id.webView1));
		assertTrue(page, page.contains("url('fonts/DejaVuSerif.ttf')"));
		assertTrue(page, page.contains("font-size: 24px; color: #33FF66; background-color: black;"));
		assertTrue(page, page.contains("font-style: italic;"));

		// The statics go back to their start values before the restart, so the values checked
		// after it can only come from the saved prefs.
		resetApp();
		mainController.pause().stop().destroy();
		startMain();
		assertEquals("elegant-style.css", MainActivity.style);
		assertEquals("DejaVuSerif.ttf", MainActivity.myFont);
		assertEquals(24, MainActivity.text_size);
		assertEquals("true", MainActivity.niteMode);
		assertEquals(7, MainActivity.max_search_results);
	}

	@Test
	public void prefsScreenShowsThePassedValuesAndKeepsThePaneBoxesConsistent() {
		// Night mode is set before start so the prefs screen receives it; its font sample then has
		// a black background.
		MainActivity.niteMode = "true";
		MainActivity main = startWithSavedPrefs();
		PrefsActivity prefs = openMenu(main, R.id.prefs, PrefsActivity.class);
		assertEquals("logos-style.css", prefs.spinner2_style_sheets.getSelectedItem());
		assertEquals("18", prefs.spinner1_font_sizes.getSelectedItem());
		assertTrue(((CheckBox) prefs.findViewById(R.id.checkBox3_NiteMode)).isChecked());
		TextView sample = prefs.findViewById(R.id.textView_font_sample);
		assertEquals(prefs.getResources().getColor(R.color.black), ((ColorDrawable) sample.getBackground()).getColor());

		CheckBox panes = prefs.findViewById(R.id.checkBox5_usePanes);
		CheckBox sync = prefs.findViewById(R.id.checkBox4_syncPanes);
		CheckBox commentary = prefs.findViewById(R.id.checkBox6_MHcPanes);
		// The sync box stays disabled until panes are turned on.
		assertFalse(sync.isEnabled());
		click(prefs, R.id.checkBox5_usePanes);
		assertTrue(panes.isChecked() && sync.isEnabled() && commentary.isEnabled());
		// Sync and commentary exclude each other: checking one disables the other.
		click(prefs, R.id.checkBox4_syncPanes);
		assertFalse(commentary.isEnabled());
		click(prefs, R.id.checkBox4_syncPanes);
		click(prefs, R.id.checkBox6_MHcPanes);
		assertFalse(sync.isEnabled());
		assertTrue(prefs.getAccumulatedPrefs().contains("\"syncMHcPanes\":\"true\""));
		// Turning panes off and on again clears the commentary box, and the accumulated prefs then
		// record false.
		click(prefs, R.id.checkBox5_usePanes);
		click(prefs, R.id.checkBox5_usePanes);
		assertFalse(commentary.isChecked());
		assertTrue(prefs.getAccumulatedPrefs().contains("\"syncMHcPanes\":\"false\""));
	}

	@Test
	public void anEmptyResultLimitIsRefusedAndTtsSettingsOpen() {
		MainActivity main = startWithSavedPrefs();
		PrefsActivity prefs = openMenu(main, R.id.prefs, PrefsActivity.class);
		type(prefs, R.id.et_max_search_results, "");
		click(prefs, R.id.button2_save_prefs);
		// With an empty limit the screen stays open and shows a toast instead of saving.
		assertFalse(prefs.isFinishing());
		assertTrue(lastToast(), lastToast().startsWith("Need to set max verse limit for searches."));
		// The speech button opens the system text-to-speech settings.
		click(prefs, R.id.button1_stt_options);
		assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(prefs).getNextStartedActivity().getAction());
	}
}
