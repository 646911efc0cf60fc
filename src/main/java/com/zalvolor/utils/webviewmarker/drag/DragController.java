package com.zalvolor.utils.webviewmarker.drag;

/**
 * Controls drags from a DragSource; its listeners are told the drag behavior.
 */
public class DragController {

    public interface DragBehavior {
    }
}
