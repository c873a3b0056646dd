/*
 * Stand-in for the k3d engine's off-screen rendering (the engine is a renderer that no registry
 * serves). Nothing is drawn: a texture is a blank bitmap, and rendering a node into a render target
 * records the node that the target shows.
 */
package com.k3d.engine.core;

import android.graphics.Bitmap;

import com.k3d.engine.Engine;
import com.k3d.engine.display.node.Node;

import java.util.HashMap;

public class FrameBuffer {

    private final HashMap<String, Node> rendered = new HashMap<>();
    private int nextFrameId = 1;

    public int createTexture(int width, int height) {
        return Engine.getTextureManager().add(Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888));
    }

    public int[] createFrameBuffer(int width, int height, int textureId) {
        return new int[]{nextFrameId++, nextFrameId++};
    }

    public void renderToTexture(Node node, String key, float scale) {
        rendered.put(key, node);
    }

    /** The node last rendered into the target. */
    public Node getRenderedNode(String key) {
        return rendered.get(key);
    }
}
