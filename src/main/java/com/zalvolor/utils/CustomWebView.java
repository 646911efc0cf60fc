/*
 * Extends WebView so that selected text can become a verse bookmark. JavaScript is enabled and,
 * above API 17, a WebAppInterface is exposed to pages as JSInterface. The first view built also
 * listens to the system clipboard. The selection menu is replaced by share_menu. Its copy item
 * runs a script that passes the selected text to JSInterface.getText, and each clipboard change
 * calls callTopicVerseMgt. Both paths build a BookmarkObj from SwipePageViewActivity's current
 * book title and chapter, then open BookmarkDialogActivity when it is good or show a toast when it
 * is not.
 */
package com.zalvolor.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.zalvolor.kjvbible.BookmarkDialogActivity;
import com.zalvolor.kjvbible.BookmarkObj;
import com.zalvolor.kjvbible.R;
import com.zalvolor.kjvbible.SwipePageViewActivity;

import org.jsoup.Jsoup;

public class CustomWebView extends WebView {

    /**
     * The platform's own selection callback, saved only below API 19 so that its
     * onDestroyActionMode still runs when our mode ends.
     */
    private ActionMode.Callback mSelectActionModeCallback;
    /**
     * Created once per view by getCallback and reused for every later selection.
     */
    MyCustomActionModeCallback mActionModeCallback;

    static final String TAG = "CustomWebView";
    /**
     * Static, so each constructor overwrites it with the newest view's context; the toast and the
     * share chooser use whichever context was stored last.
     */
    private static Context mContext;
    /**
     * Non-null only while our action mode is showing: set in onCreateActionMode and cleared in
     * onDestroyActionMode.
     */
    private ActionMode mActionMode;

    /**
     * Book title, chapter and text joined by spaces; for example, title "John", chapter "3" and
     * text "For God so loved" give "John 3 For God so loved".
     */
    public static String theBookmark = "";

    /**
     * Shared by all instances. The constructors call setUpClipboard only while this is null, so
     * only the first view built registers the change listener.
     */
    public static ClipboardManager clipboard = null;

    /**
     * Last clip text handled. An equal clip is ignored, so copying the same verse twice opens the
     * dialog only once.
     */
    public static String mPreviousText = "";

    /**
     * Created only below API 19, and only when the platform's selection callback was passed in;
     * otherwise it stays null and onTouchEvent skips it.
     */
    private GestureDetector mDetector;

    public CustomWebView(Context context) {
        super(context);
        mContext = context;
        getSettings().setJavaScriptEnabled(true);


        // The bridge is added only above API 17, so on older devices the script in getSelectedData
        // has no JSInterface to call.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            addJavascriptInterface(new WebAppInterface(context), "JSInterface");

        }

        if (clipboard == null) setUpClipboard();

    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        getSettings().setJavaScriptEnabled(true);
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            addJavascriptInterface(new WebAppInterface(context), "JSInterface");
        }

        if (clipboard == null) setUpClipboard();
    }

    /**
     * Kept per instance, so a second call to setUpClipboard on the same view does not register a
     * duplicate listener.
     */
    ClipboardManager.OnPrimaryClipChangedListener mPrimaryChangeListener = null;

    public void setUpClipboard() {

        if (clipboard == null) { // add the clipboard listener

            clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

        }

        if (mPrimaryChangeListener == null) {
            mPrimaryChangeListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                public void onPrimaryClipChanged() {
                    callTopicVerseMgt();
                }
            };
            if (clipboard != null) clipboard.addPrimaryClipChangedListener(mPrimaryChangeListener);
        }

    }

    /**
     * Runs on every primary clip change, including copies made in other apps, and reads only the
     * first item of the clip.
     */
    public static void callTopicVerseMgt() {
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
            // A clip with no text, such as a link or an image, holds no verse.
            if (item.getText() == null) return;

            String text = item.getText().toString();


            if (!mPreviousText.equals(item.getText().toString())) {

                mPreviousText = item.getText().toString();

                theBookmark = SwipePageViewActivity.bookTitle + " " + SwipePageViewActivity.bookChapter +
                        " " + text;

                // The goodBookmark flag of this object decides between opening the dialog and
                // showing the toast below.
                SwipePageViewActivity.myBookmark = new BookmarkObj(
                        SwipePageViewActivity.bookTitle, "", SwipePageViewActivity.bookChapter, "", "general", text
                );

                if (SwipePageViewActivity.myBookmark.goodBookmark) {
                    // hand the selected verse over to the bookmark dialog
                    Intent bookmk_activity = new Intent(SwipePageViewActivity.mActivity, BookmarkDialogActivity.class);

                    // CLEAR_TOP with SINGLE_TOP reuses a BookmarkDialogActivity already in the
                    // task and hands it the new extras, instead of stacking a second dialog.
                    bookmk_activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Verse text, verse, book and testament come from the parsed bookmark, while
                    // the title and chapter come straight from the activity.
                    bookmk_activity.putExtra("verse_text", SwipePageViewActivity.myBookmark.getBookmarkText());
                    bookmk_activity.putExtra("verse", SwipePageViewActivity.myBookmark.getBookmarkVerse());
                    bookmk_activity.putExtra("book_title", SwipePageViewActivity.bookTitle);
                    bookmk_activity.putExtra("book", SwipePageViewActivity.myBookmark.getBookmarkBook());
                    bookmk_activity.putExtra("chapter", SwipePageViewActivity.bookChapter);
                    bookmk_activity.putExtra("testament", SwipePageViewActivity.myBookmark.getBookmarkTestament());


                    SwipePageViewActivity.mActivity.startActivity(bookmk_activity);
                } else {
                    Toast.makeText(mContext,
                            "Ambiguous verse selection.. \nPlease select text from a single verse.\n" +
                                    "You do not need to select book title, chapter, or verse numbers.",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    private void shareIntent(String selectedText) {
        if (!selectedText.equals("")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "subject here");
            shareIntent.putExtra(Intent.EXTRA_TEXT, selectedText);
            mContext.startActivity(Intent.createChooser(shareIntent, "Share Via"));
        }
    }

    private void initView(Context context) {
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        getSettings().setJavaScriptEnabled(true);

        getSettings().setDomStorageEnabled(true);

    }

    /**
     * Every action mode the view asks for, of any type, goes through getCallback, so the type
     * argument is ignored.
     */
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return getCallback(callback);
    }

    /**
     * Returns null when the view is detached, since only a parent can start the mode. The
     * class-name check picks out the platform's selection callback below API 19. The callback is
     * stored and the detector built only on the first call, because mActionModeCallback is
     * non-null after that.
     */
    public ActionMode getCallback(ActionMode.Callback callback) {
        ViewParent parent = getParent();
        if (parent == null) return null;
        if (mActionModeCallback == null) {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                if (callback.getClass().toString().contains("SelectActionModeCallback")) {
                    mSelectActionModeCallback = callback;
                    mDetector = new GestureDetector(mContext, new CustomGestureListener());
                }
            }
            mActionModeCallback = new MyCustomActionModeCallback();
        }
        // The parent starts the mode with our callback, so share_menu takes the place of the
        // system's selection menu.
        return parent.startActionModeForChild(this, mActionModeCallback);
    }

    /**
     * Reuses the mode already showing instead of starting a second one.
     */
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return mActionMode != null ? mActionMode : getCallback(callback);
    }

    public void getSelectedData(boolean useAsBookmark) {
        // Reads the selection through whichever of the three browser selection APIs exists and
        // passes it, possibly undefined, to the Java bridge. The text therefore comes back through
        // WebAppInterface.getText, not through a return value.
        String js = "(function getSelectedText() {"
                + "var txt;"
                + "if (window.getSelection) {"
                + "txt = window.getSelection().toString();"
                + "} else if (window.document.getSelection) {"
                + "txt = window.document.getSelection().toString();"
                + "} else if (window.document.selection) {"
                + "txt = window.document.selection.createRange().text;"
                + "}"
                + "JSInterface.getText(txt);"
                + "})()";
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The value callback is empty because the script returns nothing; the text arrives
                // through JSInterface instead.
                this.evaluateJavascript("javascript:" + js,
                        new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });
            } else {
                this.loadUrl("javascript:" + js);
            }
            if (useAsBookmark)
                theBookmark = SwipePageViewActivity.bookTitle + " " + SwipePageViewActivity.bookChapter + " " + Jsoup.parse("javascript:" +
                        js);
        } else {
            // js code not taken care of for pre Android Version 5 devices
            Toast.makeText(mContext, "Verse/Topic Bookmarks available in Android Version 5 and above..", Toast.LENGTH_LONG).show();
        }

    }

    // finishes the selection action mode on a single tap for Android versions below 4.4
    private class CustomGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Finishes our action mode on a tap and reports the tap as used; with no mode showing it
         * returns false.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean rval = false;
            if (mActionMode != null) {
                mActionMode.finish(); // completed the action;
                rval = true;
            }
            return rval;

        }

        @Override
        public void onLongPress(MotionEvent e) {
            return;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

    }


    // used to grab user selected text.
    private class MyCustomActionModeCallback implements ActionMode.Callback {

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Kept so that startActionMode can reuse the mode and the gesture listener can finish
            // it.
            mActionMode = mode;
            MenuInflater mi = mode.getMenuInflater();
            mi.inflate(R.menu.share_menu, menu);
            return true;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean rval = true;
            switch (item.getItemId()) {
                case R.id.copy: {
                    // Runs the selection script and marks its result for bookmarking before
                    // closing the menu. The dialog opens later, when the bridge call arrives.
                    getSelectedData(true);
                    mode.finish();
                    break;
                }

                // Any other item closes the menu and returns false to report it was not handled.
                default: {
                    mode.finish();
                    rval = false;
                    break;
                }
            }
            return rval;
        }

        public void onDestroyActionMode(ActionMode mode) {
            // From API 19 the view gives up focus; below that the saved system callback is told
            // that the mode ended. In both cases mActionMode is then cleared, so the next
            // selection starts a new mode.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                clearFocus();
            } else {
                if (mSelectActionModeCallback != null) {
                    mSelectActionModeCallback.onDestroyActionMode(mode);
                }
            }
            mActionMode = null;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // must remove the select all, not implemented and if clicked will produce an
            // error on the return text handling
            menu.removeItem(android.R.id.selectAll);
            return true;
        }
    }


    float initialX, initialY;


    public boolean onTouchEvent(MotionEvent event) {


        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:

                // get initial x and y
                initialX = event.getX();
                initialY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                float finalX = event.getX();

                float finalY = event.getY();

                if (initialX < finalX) {
                }


                if (initialX > finalX) {
                }

                if (initialY < finalY) {
                }

                if (initialY > finalY) {
                }

                break;

            default:
                break;
        }

        // Each touch goes to the single-tap detector when one exists, then always on to WebView,
        // so normal scrolling and selection still run.
        if (mDetector != null) {
            mDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);

    }


}
