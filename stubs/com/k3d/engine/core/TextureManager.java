/*
 * Stand-in for the k3d engine's texture store (the engine is a renderer that no registry serves):
 * bitmaps by id, and render targets by key.
 */
package com.k3d.engine.core;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.util.HashMap;

public class TextureManager {

    private final SparseArray<Bitmap> textures = new SparseArray<>();
    private final HashMap<String, Integer> renderTargets = new HashMap<>();
    private int nextId = 1;

    public int add(Bitmap bitmap) {
        textures.put(nextId, bitmap);
        return nextId++;
    }

    public void release(int textureId) {
        textures.remove(textureId);
    }

    public void addRenderTarget(String key, int width, int height, int textureId, int[] frameIds) {
        renderTargets.put(key, textureId);
    }

    /** The texture id of a render target, or 0 when there is none under the key. */
    public int getRenderTarget(String key) {
        Integer id = renderTargets.get(key);
        return id == null ? 0 : id;
    }
}
