/*
 * Stand-in for the k3d engine's bitmap helpers (the engine is not served by any registry).
 */
package com.k3d.engine.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapTools {

    /** A new bitmap of the source scaled by the factor. */
    public static Bitmap scale(Bitmap source, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /** A new bitmap of the source scaled by the factor over a solid colour; recycles the source if asked. */
    public static Bitmap scaleWithBackground(Bitmap source, float scale, int color, boolean recycleSource) {
        Bitmap result = Bitmap.createBitmap(Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(color);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        if (recycleSource) source.recycle();
        return result;
    }
}
