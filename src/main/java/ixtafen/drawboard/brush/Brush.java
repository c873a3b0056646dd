package ixtafen.drawboard.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Xfermode;

import ixtafen.drawboard.TouchPoint;
import ixtafen.drawboard.drawpad.DrawingView;

import java.util.List;

/**
 * Draws a stroke in progress onto the canvas DrawingView hands over (the cache bitmap), from
 * touch points in view pixels. An absolute brush draws in canvas pixels instead.
 */
public abstract class Brush {

    public final int type;
    /** The size is in view pixels, whatever the zoom. */
    public boolean fixedSize = false;
    protected final DrawingView view;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float size = 8;

    protected Brush(DrawingView view, int type) {
        this.view = view;
        this.type = type;
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public abstract void startStroke(float x, float y, long time);

    public abstract void addPoint(Canvas canvas, TouchPoint point);

    public void drawPoint(Canvas canvas, TouchPoint point) {
        addPoint(canvas, point);
    }

    /** Stamps the samples between two drawn points, then the end point. */
    public void drawPoints(Canvas canvas, List<TouchPoint> points, TouchPoint end) {
        for (TouchPoint p : points) {
            canvas.drawPoint(p.x, p.y, paint);
        }
        canvas.drawPoint(end.x, end.y, paint);
    }

    public void finishStroke(Canvas canvas, TouchPoint point) {
        addPoint(canvas, point);
    }

    /** Nothing is held beyond the paint, so nothing is freed. */
    public void release() {
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public float getSize() {
        return size;
    }

    public Xfermode getXfermode() {
        return paint.getXfermode();
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public boolean isAbsolute() {
        return false;
    }
}
