/*
 * Stand-in for the k3d engine, a 3D renderer that no registry serves: a plain scene graph with no
 * OpenGL, only the members that this app calls. Its render thread is the main looper.
 */
package com.k3d.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.k3d.engine.core.FrameBuffer;
import com.k3d.engine.core.GlView;
import com.k3d.engine.core.KeyDispatcher;
import com.k3d.engine.core.SceneManager;
import com.k3d.engine.core.Screen;
import com.k3d.engine.core.TextureManager;
import com.k3d.engine.display.node.Node;

import java.util.ArrayList;

public class Engine {

    private static Context context;
    private static Handler handler;
    private static Handler glThread;
    private static GlView glView;
    private static FrameLayout rootView;
    private static KeyDispatcher keyDispatcher;
    private static SceneManager sceneManager;
    private static TextureManager textureManager;
    private static FrameBuffer frameBuffer;
    private static ArrayList<Node> disposables;

    /**
     * Starts the engine for an activity: the context that the app's code reads, the activity's
     * handler, and a root layout holding the engine's view. Each start begins a new scene graph.
     */
    public static void start(Context context, Handler handler) {
        Engine.context = context;
        Engine.handler = handler;
        glThread = new Handler(Looper.getMainLooper());
        keyDispatcher = new KeyDispatcher();
        sceneManager = new SceneManager();
        textureManager = new TextureManager();
        frameBuffer = new FrameBuffer();
        disposables = new ArrayList<>();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int statusBarId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        Screen.statusBarHeight = statusBarId > 0 ? context.getResources().getDimensionPixelSize(statusBarId) : 0;
        DisplayMetrics real = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(real);
        Screen.fullWidth = real.widthPixels;
        Screen.fullHeight = real.heightPixels;
        Screen.width = metrics.widthPixels;
        Screen.height = metrics.heightPixels;
        Screen.topOffset = Screen.statusBarHeight;
        Density.scale = metrics.density;

        glView = new GlView(context);
        rootView = new FrameLayout(context);
        rootView.addView(glView);
    }

    /** Ends the engine: the disposables free what they hold. */
    public static void end() {
        for (Node node : disposables) node.dispose();
        disposables.clear();
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static Handler getGlThread() {
        return glThread;
    }

    public static GlView getGlView() {
        return glView;
    }

    public static FrameLayout getRootView() {
        return rootView;
    }

    public static KeyDispatcher getKeyDispatcher() {
        return keyDispatcher;
    }

    public static SceneManager getSceneManager() {
        return sceneManager;
    }

    public static TextureManager getTextureManager() {
        return textureManager;
    }

    public static FrameBuffer getFrameBuffer() {
        return frameBuffer;
    }

    public static ArrayList<Node> getDisposables() {
        return disposables;
    }
}
