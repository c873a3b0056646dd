/*
 * Stand-in for the k3d engine's text textures (the engine is a renderer that no registry serves):
 * the text drawn into a bitmap just large enough to hold it.
 */
package com.k3d.engine.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class FontCache {

    public static Bitmap createTextBitmap(int size, String font, String text) {
        return createTextBitmap(size, font, text, Color.BLACK);
    }

    public static Bitmap createTextBitmap(int size, String font, String text, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(size);
        paint.setColor(color);
        paint.setTypeface(Typeface.create(font, Typeface.NORMAL));
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
