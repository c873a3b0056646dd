package ixtafen.drawboard;

import java.util.ArrayList;

/**
 * The points of one stroke, with the brush type and stroke mode it was drawn with.
 */
public class Stroke {

    public int type;
    public int mode;
    public ArrayList<TouchPoint> points = new ArrayList<>();

    public Stroke(int type, int mode) {
        this.type = type;
        this.mode = mode;
    }

    public void addPoint(TouchPoint point) {
        points.add(point);
    }
}
