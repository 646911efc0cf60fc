/*
 * Prints the main screen's state to standard output instead of asserting: the version toast, the
 * last toast, each named spinner, text view and web view reached by walking the view tree, the
 * book count and the bookmarks file size.
 */
package com.zalvolor.kjvbible;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: starts the app in its host (MainActivity under Robolectric, storage permissions
 * granted) and prints what the main screen shows. Run it with the README's start command.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		MainActivity main = startMain();
		String version = "KJV Bible " + main.versionInfo;
		// showedToast reports whether a toast with exactly this text appeared, so a missing
		// version toast is noted instead of failing the run.
		System.out.println("Version toast: " + version + (ShadowToast.showedToast(version) ? "" : " (not shown)"));
		System.out.println("Last toast: " + lastToast());
		print(main.getWindow().getDecorView(), main);
		System.out.println("Books in the book spinner: " + ((Spinner) main.findViewById(R.id.spinner1_book)).getCount());
		System.out.println("Bookmarks file: " + bookmarksFile() + " (" + bookmarksFile().length() + " bytes)");
	}

	private static void print(View v, MainActivity main) {
		// Views without an id (View.NO_ID is -1) get no name, since getResourceEntryName needs a
		// real resource id.
		String name = v.getId() > 0 ? main.getResources().getResourceEntryName(v.getId()) : null;
		// Spinner and WebView are ViewGroups, so they are matched before the ViewGroup branch and
		// their children are not walked; buttons and edit texts are TextViews and print through
		// the second branch.
		if (name != null && v instanceof Spinner) {
			System.out.println(name + ": [" + ((Spinner) v).getSelectedItem() + "]");
		} else if (name != null && v instanceof TextView) {
			TextView t = (TextView) v;
			// An empty text prints the hint instead, and disabled views are marked.
			System.out.println(name + ": \"" + t.getText() + "\"" + (t.getText().length() == 0 ? " (" + t.getHint() + ")" : "")
					+ (v.isEnabled() ? "" : " (disabled)"));
		} else if (name != null && v instanceof WebView) {
			System.out.println(name + ": web view (" + html(v).length() + " characters)");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), main);
		}
	}
}
