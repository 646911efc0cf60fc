/*
 * Callbacks for content width, log and error messages, selection changes with start and end paths,
 * and entering or leaving selection mode.
 */
package com.zalvolor.utils.webviewmarker;

public interface TextSelectionControlListener {

    public void setContentWidth(float width);
    public void jsLog(String message);
    public void jsError(String message);
    public void selectionChanged(String text, String pathstart, String pathend, boolean selectionHandlesVisible);
    public void startSelectionMode();
    public void endSelectionMode();
}
