package com.zalvolor.kjvbible;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalvolor.tts.Speaker;
import com.zalvolor.utils.CustomWebView;
import com.zalvolor.utils.WebAppInterface;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app the way a user does: storage permissions granted, MainActivity launched, and
 * the app's own statics back at their start values, since Robolectric keeps classes loaded
 * between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void resetApp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity.bookTitle = "Genesis";
		MainActivity.bookChapter = "1";
		MainActivity.bookVerse = "1";
		MainActivity.bookTestament = "1";
		MainActivity.doSearch = "";
		MainActivity.searchpar = "";
		MainActivity.searchpar2 = "";
		MainActivity.searchOperator = "";
		MainActivity.useYLT = false;
		MainActivity.logicalSearch = true;
		MainActivity.text_size = 18;
		MainActivity.max_search_results = 25;
		MainActivity.style = "logos-style.css";
		MainActivity.myFont = "Arialn.ttf";
		MainActivity.niteMode = "false";
		MainActivity.shared_data_as_html = false;
		SwipePageViewActivity.bookTitle = "Genesis";
		SwipePageViewActivity.bookChapter = "1";
		SwipePageViewActivity.speaker = null;
		SwipePageViewActivity.textToSpeechAvailable = false;
		Speaker.wordSplitPosition = 1;
		CustomWebView.clipboard = null;
		CustomWebView.mPreviousText = "";
		WebAppInterface.mPreviousText = "";
	}

	protected ActivityController<MainActivity> mainController;

	protected MainActivity startMain() {
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return mainController.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void select(Activity a, int spinnerId, String item) {
		Spinner s = a.findViewById(spinnerId);
		for (int i = 0; i < s.getCount(); i++) {
			if (s.getItemAtPosition(i).toString().equals(item)) s.setSelection(i);
		}
		idle();
	}

	protected static String html(View webView) {
		ShadowWebView.LoadDataWithBaseURL last = shadowOf((WebView) webView).getLastLoadDataWithBaseURL();
		return last == null ? "" : last.data;
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts the activity MainActivity (or another screen) asked for, with the intent it built. */
	protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		T a = Robolectric.buildActivity(type, next).setup().get();
		idle();
		return a;
	}

	/** Chooses a menu item of the main screen; returns the screen the app opened for it. */
	protected static <T extends Activity> T openMenu(MainActivity main, int item, Class<T> screen) {
		shadowOf(main).clickMenuItem(item);
		idle();
		return startNext(main, screen);
	}

	/** Picks a book, types a chapter and presses Read; returns the reader the app opened. */
	protected static <T extends Activity> T read(MainActivity main, String book, String chapter, Class<T> reader) {
		select(main, R.id.spinner1_book, book);
		type(main, R.id.editText_chapter, chapter);
		click(main, R.id.button_read);
		return startNext(main, reader);
	}

	/** Hands the finished screen's result back to the screen that started it for a result. */
	protected static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(new Intent(caller, finished.getClass()),
				shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle();
	}

	protected static File bookmarksFile() {
		return new File(Environment.getExternalStorageDirectory(), "KJVBible/KJV_Bookmarks_gson.txt");
	}

	protected static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
