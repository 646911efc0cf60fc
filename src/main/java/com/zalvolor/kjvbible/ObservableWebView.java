/*
 * Passes each scroll change on to the registered callback after WebView has handled it; one
 * callback is held at a time, a later set replaces it, and with none set the scroll is simply not
 * reported.
 */
package com.zalvolor.kjvbible;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports each change of its scroll position to a callback.
 */
public class ObservableWebView extends WebView {

	private OnScrollChangedCallback mOnScrollChangedCallback;

	public ObservableWebView(Context context) {
		super(context);
	}

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only the new offsets are passed on; the old ones are dropped.
		if (mOnScrollChangedCallback != null) mOnScrollChangedCallback.onScroll(l, t);
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
		mOnScrollChangedCallback = callback;
	}

	public interface OnScrollChangedCallback {
		void onScroll(int l, int t);
	}
}
