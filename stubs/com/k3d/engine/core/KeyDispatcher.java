/*
 * Stand-in for the k3d engine's key dispatch (the engine is a renderer that no registry serves). A
 * back listener takes one back press; it sets itself again to take the next.
 */
package com.k3d.engine.core;

import com.k3d.engine.EngineUtils;
import com.k3d.engine.ui.Scene;

public class KeyDispatcher {

    private Scene backListener;

    public void setBackListener(Scene backListener) {
        this.backListener = backListener;
    }

    /** Hands the back key to the listener; false when none is set. */
    public boolean onBackPressed() {
        Scene listener = backListener;
        if (listener == null) return false;
        backListener = null;
        EngineUtils.currentTime = android.os.SystemClock.uptimeMillis();
        listener.onBackPressed();
        return true;
    }
}
