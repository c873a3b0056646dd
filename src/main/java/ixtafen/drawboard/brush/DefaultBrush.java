package ixtafen.drawboard.brush;

import android.graphics.Canvas;

import ixtafen.drawboard.TouchPoint;
import ixtafen.drawboard.drawpad.DrawingView;

/**
 * A round pen in view pixels whose width follows the zoom, so a stroke is getSize() canvas
 * pixels wide.
 */
public class DefaultBrush extends Brush {

    private TouchPoint last;

    public DefaultBrush(DrawingView view) {
        super(view, 0);
    }

    @Override
    public void startStroke(float x, float y, long time) {
        paint.setStrokeWidth(getSize() * view.getScale());
        last = new TouchPoint(x, y, time);
    }

    @Override
    public void addPoint(Canvas canvas, TouchPoint point) {
        canvas.drawLine(last.x, last.y, point.x, point.y, paint);
        last = point;
    }
}
