/*
 * Draws a ruler stroke as one straight line from the down point to the latest sample, working in
 * canvas pixels because isAbsolute is true. startStroke must come first, since it creates the
 * RulerPath that addPoint draws through; each later point wipes the cache and redraws the whole
 * line.
 */
package ixtafen.drawboard.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import ixtafen.drawboard.TouchPoint;
import ixtafen.drawboard.drawpad.DrawingView;
import ixtafen.drawboard.util.RulerPath;

import java.util.List;

/**
 * Draws one straight line from the down point to the latest point, in canvas pixels.
 */
public class RulerBrush extends Brush {

    private RulerPath path;
    private RulerPath.RulerRect rulerRect;

    public RulerBrush(DrawingView view) {
        super(view, 1);
        // The width is set once and not multiplied by the zoom, because this brush draws in canvas
        // pixels.
        paint.setStrokeWidth(getSize());
    }

    @Override
    public void startStroke(float x, float y, long time) {
        path = new RulerPath(toCanvasX(x), toCanvasY(y));
        rulerRect = null;
    }

    @Override
    public void addPoint(Canvas canvas, TouchPoint point) {
        // Clearing the cache first leaves only the newest line on it; without this, every earlier
        // line from the down point would remain.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        rulerRect = path.lineTo(canvas, paint, toCanvasX(point.x), toCanvasY(point.y));
    }

    @Override
    public void drawPoints(Canvas canvas, List<TouchPoint> points, TouchPoint end) {
        // Only the end sample matters for a straight line, so the samples in between are skipped.
        addPoint(canvas, end);
    }

    @Override
    public boolean isAbsolute() {
        return true;
    }

    public RulerPath.RulerRect getRulerRect() {
        return rulerRect;
    }

    /**
     * Inverts the view matrix: with imageX 100 and scale 2, view x 300 maps to canvas x 100.
     */
    private float toCanvasX(float x) {
        return (x - view.getImageX()) / view.getScale();
    }

    private float toCanvasY(float y) {
        return (y - view.getImageY()) / view.getScale();
    }
}
