package com.renroro.paper.effect;

import com.k3d.engine.display.sprite.Sprite;

/**
 * Fits a shadow sprite around a tile. The engine would bend the shadow's mesh so that its border
 * keeps its size; here the sprite takes the whole size.
 */
public class ShadowHelper {

    public static void warp(Sprite shadow, int border, int width, int height, int segmentsW, int segmentsH) {
        shadow.setSize(width, height);
    }
}
