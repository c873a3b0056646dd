/*
 * Stand-in for the k3d engine, a 3D renderer that no registry serves: a plain scene graph with no
 * OpenGL, only the members that this app calls. Its "render thread" is the main looper.
 */
package com.k3d.engine;

import android.content.Context;
import android.os.Handler;

public class Engine {

    private static Context context;
    private static Handler handler;

    /** Starts the engine for an activity: the context that the app's code reads, and its handler. */
    public static void start(Context context, Handler handler) {
        Engine.context = context;
        Engine.handler = handler;
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getHandler() {
        return handler;
    }
}
