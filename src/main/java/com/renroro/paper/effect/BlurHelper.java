package com.renroro.paper.effect;

import com.k3d.engine.Engine;
import com.k3d.engine.display.node.Node;
import com.k3d.engine.display.sprite.Sprite;
import com.k3d.engine.vos.RGBA;

/**
 * A blurred copy of a node, as a sprite over it: the node is rendered into a render target under
 * the key, and the sprite shows that target tinted with the colour.
 */
public class BlurHelper {

    public static Sprite createBlur(Node source, String key, float width, float height, RGBA tint, boolean mipmap) {
        int textureId = Engine.getFrameBuffer().createTexture((int) width, (int) height);
        int[] frameIds = Engine.getFrameBuffer().createFrameBuffer((int) width, (int) height, textureId);
        Engine.getTextureManager().addRenderTarget(key, (int) width, (int) height, textureId, frameIds);
        Engine.getFrameBuffer().renderToTexture(source, key, 1f);
        Sprite blur = new Sprite(width, height, 1, 1);
        blur.setTextureKey(key);
        blur.setColor(tint.r, tint.g, tint.b);
        blur.alpha = tint.a / 255f;
        return blur;
    }
}
