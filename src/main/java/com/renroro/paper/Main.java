/*
 * Runs the launcher activity, which starts the engine and puts its first scene on screen. onCreate
 * stores this activity and the screen and canvas sizes in AppState's static fields. It then starts
 * the engine with the handler, sets the engine's root view as the content and adds the scene. The
 * handler lets the engine add or remove the loading overlay and finish the activity.
 * onActivityResult passes the draw board's answer to AppState.picListScene, and it copies a picked
 * image into the files dir so the scene's panel can use it as a cover.
 */
package com.renroro.paper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;

import com.k3d.engine.Engine;
import com.k3d.engine.core.Screen;
import com.renroro.paper.cache.DaoManager;

import ixtafen.drawboard.AppState;
import ixtafen.drawboard.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The launcher: starts the engine in this activity and shows the first-run scene, which leads to
 * the gallery.
 */
public class Main extends Activity {

    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    FirstRunScene scene;

    /**
     * Message 1011 adds one LoadingFrameLayout over the root view, 1012 removes every one of them,
     * and 1014 finishes the activity; any other code is ignored.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1011:
                    Engine.getRootView().addView(new LoadingFrameLayout(Main.this));
                    break;
                case 1012:
                    removeLoading();
                    break;
                case 1014:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.context = this;
        DaoManager.getInstance().setContext(this);
        Engine.start(this, handler);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AppState.screenWidth = metrics.widthPixels;
        AppState.screenHeight = metrics.heightPixels;
        AppState.canvasWidth = (int) Screen.width;
        // The canvas is the screen height minus the toolbar and status bar; at 1920 px, with
        // tool_h 150 px and a 72 px status bar, it is 1698.
        AppState.canvasHeight = (int) (Screen.height - getResources().getDimension(R.dimen.tool_h) - Screen.statusBarHeight);

        setContentView(Engine.getRootView());
        scene = new FirstRunScene(1f, 1f, (int) Screen.width, (int) Screen.height);
        Engine.getSceneManager().addScene(scene);
        Engine.getGlView().requestRender();
    }

    @Override
    public void onBackPressed() {
        Engine.getKeyDispatcher().onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The draw board always answers request 1 with data; the tutorial, started with the same
        // code, with none.
        if (requestCode == 1 && data != null) {
            // If "changed" is missing or false, the picture is closed; otherwise "isNew" chooses
            // between adding the picture, with id -1 when none is sent, and updating the current
            // one. The loading overlay is removed in all three cases.
            if (!data.getBooleanExtra("changed", false)) {
                AppState.picListScene.closePicture();
            } else if (data.getBooleanExtra("isNew", false)) {
                AppState.picListScene.addPicture(data.getStringExtra("path"), data.getLongExtra("id", -1));
            } else {
                AppState.picListScene.updateCurrentPicture();
            }
            removeLoading();
        }
        // Runs only when the pick succeeded and the result carries a content URI.
        if (requestCode == 1003 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // A random name keeps each picked image from overwriting an earlier one.
            String fileName = UUID.randomUUID() + ".png";
            // Both streams are closed even when the copy fails, and on failure the method returns
            // before any cover is set.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(getFilesDir() + "/" + fileName)) {
                byte[] buffer = new byte[8192];
                // Copies in chunks of up to 8 KB, writing n bytes each time, until read returns -1
                // at the end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // Passes only the file name, relative to the files dir.
            scene.panel.setCustomCover(fileName);
        }
    }

    /** Takes away the loading layouts over the engine's view. */
    void removeLoading() {
        // Goes from last to first because removing a child moves every later child down one place,
        // so a forward loop would skip the child after each one it removed.
        for (int i = Engine.getRootView().getChildCount() - 1; i >= 0; i--) {
            View child = Engine.getRootView().getChildAt(i);
            if (child instanceof LoadingFrameLayout) Engine.getRootView().removeView(child);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the engine that onCreate started.
        Engine.end();
    }
}
