package com.zalvolor.utils.webviewmarker.drag;

import android.view.View;

/**
 * A class that initiates drags. It can override onDropCOmpleted to find out when
 * a drag from this DragSource has been completed.
 */
public interface DragSource {

    /**
     * Sets the drag controller used by this source.
     *
     */
    void setDragController(DragController controller);

    /**
     * This method is called right before a drag begins. If you wish to disallow the drag,
     * return false.
     *
     */
    boolean allowDrag();

    /**
     * This method is called when a drag from this source has been dropped on a target.
     * The success flag tells whether the drop was accepted.
     */
    void onDropCompleted(View target, boolean success);
}
