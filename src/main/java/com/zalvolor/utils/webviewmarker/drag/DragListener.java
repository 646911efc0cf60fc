package com.zalvolor.utils.webviewmarker.drag;

/**
 * An object that receives callbacks when a drag starts and ends. A listener will be given
 * the source data that is being dragged, and the drag behavior.
 */
public interface DragListener {

    /**
     * A drag operation has begun.
     *
     */
    void onDragStart(DragSource source, Object info, DragController.DragBehavior dragBehavior);

    /**
     * The drag operation has ended.
     */
    void onDragEnd();

}
