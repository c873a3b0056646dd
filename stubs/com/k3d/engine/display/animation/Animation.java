/*
 * Stand-in for the k3d engine's animation types (the engine is a renderer that no registry serves).
 */
package com.k3d.engine.display.animation;

public class Animation {

    public interface OnCompleteListener {
        void onComplete();
    }
}
