package com.renroro.paper.effect;

import com.k3d.engine.display.sprite.Sprite;

/**
 * Takes a deleted picture's tile off the grid and frees its textures.
 */
public class PicRecordDeleter {

    public PicRecordDeleter(Sprite tile) {
        tile.removeFromParent();
        tile.dispose();
    }
}
