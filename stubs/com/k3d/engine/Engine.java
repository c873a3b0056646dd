/*
 * Stand-in for the k3d engine (a 3D renderer that no registry serves): a plain scene graph with no
 * OpenGL, only the members that this app calls.
 */
package com.k3d.engine;

import android.content.Context;

public class Engine {

    private static Context context;

    public static Context getContext() {
        return context;
    }
}
