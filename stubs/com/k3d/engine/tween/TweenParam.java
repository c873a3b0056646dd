/*
 * Stand-in for the k3d engine's tween parameter (the engine is a renderer that no registry serves):
 * a value to move to, or "Ease" with a curve number.
 */
package com.k3d.engine.tween;

public class TweenParam {

    public final String name;
    public final float value;

    public TweenParam(String name, float value) {
        this.name = name;
        this.value = value;
    }
}
