/*
 * Stand-in for the k3d engine's screen metrics (the engine is a renderer that no registry serves),
 * set when the engine starts.
 */
package com.k3d.engine.core;

public class Screen {

    /** The display in pixels, the status bar included. */
    public static float width, height;
    /** The whole display in pixels, the navigation bar included. */
    public static float fullWidth, fullHeight;
    public static float statusBarHeight;
    /** How far the view's top lies below the display's top. */
    public static float topOffset;
}
