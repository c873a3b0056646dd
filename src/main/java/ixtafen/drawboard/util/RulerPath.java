package ixtafen.drawboard.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A straight line from a fixed start point, in canvas pixels.
 */
public class RulerPath {

    /** The box a ruler line covers, in canvas pixels. */
    public static class RulerRect {
        public final RectF bounds = new RectF();
    }

    private final float startX;
    private final float startY;

    public RulerPath(float startX, float startY) {
        this.startX = startX;
        this.startY = startY;
    }

    /** Draws the line from the start point to x, y and returns the box it covers. */
    public RulerRect lineTo(Canvas canvas, Paint paint, float x, float y) {
        canvas.drawLine(startX, startY, x, y, paint);
        RulerRect rect = new RulerRect();
        rect.bounds.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
        return rect;
    }
}
