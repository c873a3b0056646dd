/*
 * Stand-in for the k3d engine's utilities (the engine is a renderer that no registry serves).
 */
package com.k3d.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.k3d.engine.core.Screen;

import java.io.IOException;
import java.io.InputStream;

public class EngineUtils {

    /** The engine's clock in milliseconds, set on each frame and input event. */
    public static long currentTime;
    /** Where the finger is on the engine's view, in pixels. */
    public static float touchX, touchY;

    /** Decodes an asset; null when it can't be read. */
    public static Bitmap loadBitmap(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The largest scale at which width x height fits inside maxWidth x maxHeight. */
    public static float fitScale(float width, float height, float maxWidth, float maxHeight) {
        return Math.min(maxWidth / width, maxHeight / height);
    }

    /** A size given for a 1080-pixel-wide screen, scaled to this one. */
    public static int scaledSize(int size) {
        return Math.round(size * Screen.width / 1080f);
    }
}
