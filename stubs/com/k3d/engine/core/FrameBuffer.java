/*
 * Stand-in for the k3d engine's off-screen rendering (the engine is a renderer that no registry
 * serves). Nothing is drawn: a texture is a blank bitmap, and rendering into a render target
 * leaves it as it is.
 */
package com.k3d.engine.core;

import android.graphics.Bitmap;

import com.k3d.engine.Engine;
import com.k3d.engine.display.node.Node;


public class FrameBuffer {

    private int nextFrameId = 1;

    public int createTexture(int width, int height) {
        return Engine.getTextureManager().add(Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888));
    }

    public int[] createFrameBuffer(int width, int height, int textureId) {
        return new int[]{nextFrameId++, nextFrameId++};
    }

    public void renderToTexture(Node node, String key, float scale) {
    }
}
