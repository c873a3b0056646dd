package ixtafen.drawboard;

import android.graphics.PointF;

/**
 * Follows a handle that starts where the first moveTo puts it; the result is how far the
 * handle has been dragged since, in view pixels.
 */
public class MoveTool {

    private PointF start;
    private final PointF result = new PointF();

    public void moveTo(float x, float y) {
        if (start == null) {
            start = new PointF(x, y);
        }
        result.set(x - start.x, y - start.y);
    }

    public PointF getResult() {
        return result;
    }

    public void reset() {
        start = null;
        result.set(0, 0);
    }
}
