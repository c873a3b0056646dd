/*
 * Drives the app in Robolectric as a user would. start builds Main and waits for the gallery;
 * openSpace, tile and menu walk through the engine's scene graph; tap and drag send MotionEvents
 * to the engine's GL view. Every wait advances the paused main looper, so animations and posted
 * work run in a set order.
 */
package com.renroro.paper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.k3d.engine.Engine;
import com.k3d.engine.ViewUtil;
import com.k3d.engine.core.Screen;
import com.k3d.engine.display.node.Node;
import com.renroro.paper.cache.DaoManager;
import com.renroro.paper.cache.SpaceCache;
import com.renroro.paper.gallery.GalleryPanel;
import com.renroro.paper.gallery.PicListParams;
import com.renroro.paper.gallery.PicListScene;
import com.renroro.paper.gallery.PicMenu;
import com.renroro.paper.gallery.ScrollLayer;
import com.renroro.paper.gallery.ThumbnailSprite;

import ixtafen.drawboard.AppState;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as a user would and works it through the engine's view: waits, taps and drags. */
public class AppDriver {

    public ActivityController<Main> controller;
    public Main main;

    /** Starts Main and waits until the gallery shows. */
    public static AppDriver start() {
        // The DAO context and the space cache are shared state; resetting them gives each start an
        // empty cache.
        DaoManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        SpaceCache.getInstance().reset();
        AppDriver app = new AppDriver();
        app.controller = Robolectric.buildActivity(Main.class).setup();
        app.main = app.controller.get();
        app.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The gallery counts as shown once its panel exists and has been added to the
                // scene.
                return app.main.scene.panel != null && app.main.scene.panel.getParent() != null;
            }
        });
        return app;
    }

    public GalleryPanel gallery() {
        return main.scene.panel;
    }

    /** Taps the gallery's first space and waits until its pictures have flown in. */
    public PicListScene openSpace() {
        // Cleared first, so the wait below cannot end on a scene left by an earlier test.
        AppState.picListScene = null;
        tap(((PicListParams) gallery().layer.content.getChildAt(0)).getCoverSprite());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                if (AppState.picListScene == null) return false;
                ScrollLayer board = (ScrollLayer) AppState.picListScene.getChildAt(0);
                // The last child is skipped; every other visible tile must have at least three
                // children before its pictures count as loaded.
                for (int i = 0; i < board.content.getChildCount() - 1; i++) {
                    if (board.content.getChildAt(i).isVisible() && board.content.getChildAt(i).getChildCount() < 3) return false;
                }
                return true;
            }
        });
        // A further second of looper time lets the fly-in animations finish.
        idle(1000);
        return AppState.picListScene;
    }

    public ThumbnailSprite tile(int index) {
        return (ThumbnailSprite) ((ScrollLayer) AppState.picListScene.getChildAt(0)).content.getChildAt(index);
    }

    /** Taps a picture's tile, then the item of its menu (in PicMenu's order). */
    public void menu(int tile, int item) {
        tap(tile(tile));
        // The tile's menu is taken to be the last child added to the scene.
        PicMenu menu = (PicMenu) AppState.picListScene.getChildAt(AppState.picListScene.getChildCount() - 1);
        tap(menu.getChildAt(item));
    }

    /** Runs the main looper, with background tasks, until the condition holds. */
    public void waitFor(Callable<Boolean> condition) {
        // Twenty seconds of wall-clock time, not looper time, bound the wait.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
                // idle moves the looper clock 50 ms, and the short sleep gives background threads
                // real time to run.
                idle(50);
                Thread.sleep(5);
            }
        } catch (Exception e) {
            // Exceptions from the condition are wrapped; the timeout AssertionError is an Error,
            // so it passes through unwrapped.
            throw new AssertionError(e);
        }
        // Runs any tasks that are due now, once the condition is met.
        idle(0);
    }

    /** Lets the given time pass on the main looper. */
    public void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public void tap(Node node) {
        // Node positions are relative to the screen centre, so half the screen is added: a node at
        // 0, 0 is tapped at the middle.
        float x = Screen.width / 2 + ViewUtil.getGlobalX(node), y = Screen.height / 2 + ViewUtil.getGlobalY(node);
        drag(x, y, x, y);
    }

    public void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // A tap is a drag whose move repeats the down point.
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        idle(20);
        touch(MotionEvent.ACTION_UP, x1, y1);
        idle(1000);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The uptime serves as both down time and event time, which matches how the looper clock
        // is used.
        Engine.getGlView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
