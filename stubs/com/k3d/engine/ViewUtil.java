/*
 * Stand-in for the k3d engine's layout helpers (the engine is a renderer that no registry serves).
 */
package com.k3d.engine;

import com.k3d.engine.display.node.Node;

public class ViewUtil {

    /** The node's x on the stage, whose origin is the screen's centre. */
    public static float getGlobalX(Node node) {
        float x = node.getX();
        for (Node p = node.getParent(); p != null; p = p.getParent()) x = p.getX() + x * p.scaleX;
        return x;
    }

    /** The node's y on the stage, whose origin is the screen's centre. */
    public static float getGlobalY(Node node) {
        float y = node.getY();
        for (Node p = node.getParent(); p != null; p = p.getParent()) y = p.getY() + y * p.scaleY;
        return y;
    }

    /** The even gap around count cells of the given size across the total. */
    public static float getGap(int total, int cell, int count) {
        return (total - cell * count) / (float) (count + 1);
    }
}
