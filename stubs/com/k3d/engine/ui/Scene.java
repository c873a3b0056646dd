/*
 * Stand-in for the k3d engine's scene (the engine is a renderer that no registry serves): a sprite
 * that the key dispatcher can hand the back key to.
 */
package com.k3d.engine.ui;

import com.k3d.engine.display.sprite.Sprite;

public class Scene extends Sprite {

    public Scene(float gridUnit, float wrapUnit, int width, int height) {
        super(width, height, 1, 1);
    }

    public void onBackPressed() {
    }

    public void onHide() {
    }
}
