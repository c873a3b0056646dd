package ixtafen.drawboard;

/**
 * A touch sample in view pixels, with the time it was taken (0 when unknown).
 */
public class TouchPoint {

    public float x;
    public float y;
    public long time;

    public TouchPoint(float x, float y) {
        this(x, y, 0);
    }

    public TouchPoint(float x, float y, long time) {
        this.x = x;
        this.y = y;
        this.time = time;
    }
}
