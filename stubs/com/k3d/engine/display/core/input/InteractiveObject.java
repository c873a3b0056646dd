/*
 * Stand-in for the k3d engine's touchable node (the engine is a renderer that no registry serves).
 */
package com.k3d.engine.display.core.input;

import com.k3d.engine.display.node.Node;

public class InteractiveObject extends Node {

    /** Only touchable nodes take taps; a touchable node without a listener still takes them. */
    public boolean touchable = false;
    protected TouchListener touchListener;

    public class TouchListener {
        public void onClick() {
        }
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    protected boolean isTouchable() {
        return touchable;
    }

    /** A finger went down on this node or on a node inside it. */
    public void onTouchDown() {
    }

    /** The finger went up again. */
    public void onTouchUp() {
    }

    /** A tap: down and up without moving. */
    public void onTap() {
        if (touchListener != null) touchListener.onClick();
    }
}
