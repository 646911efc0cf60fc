package com.zalvolor.utils.webviewmarker;

/**
 * Text selection support for a WebView; the reader only keeps a reference to it.
 */
public class TextSelectionSupport {
}
