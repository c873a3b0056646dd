/*
 * Stand-in for the k3d engine's textured plane (the engine is a renderer that no registry serves):
 * it keeps a texture id and a size, and draws nothing.
 */
package com.k3d.engine.display.sprite;

import android.graphics.Bitmap;

import com.k3d.engine.Engine;
import com.k3d.engine.core.TextureInfo;
import com.k3d.engine.display.core.input.InteractiveObject;

public class Sprite extends InteractiveObject {

    /** 0 is no texture. */
    public int textureId;
    /** The texture is released with the sprite. */
    public boolean ownsTexture = true;
    public boolean depthTest = true;
    public float anchorX = 0.5f, anchorY = 0.5f;
    public boolean twoSided;
    /** Tint, each 0 to 255. */
    public float red = 255f, green = 255f, blue = 255f;

    public Sprite() {
    }

    public Sprite(float width, float height, int segmentsW, int segmentsH) {
        setSize(width, height);
    }

    public Sprite(Bitmap bitmap) {
        this(new TextureInfo(bitmap, true));
    }

    public Sprite(int drawableId) {
        this(new TextureInfo(drawableId, true));
    }

    public Sprite(int drawableId, int segmentsW, int segmentsH) {
        this(drawableId);
    }

    private Sprite(TextureInfo texture) {
        this(texture.getWidth(), texture.getHeight(), 1, 1);
        textureId = texture.getTextureId();
    }

    public void setTexture(int textureId) {
        this.textureId = textureId;
    }

    /** Shows a render target made by the frame buffer. */
    public void setTextureKey(String key) {
        textureId = Engine.getTextureManager().getRenderTarget(key);
    }

    /** Takes a new texture and releases the one it owned. */
    public void replaceTexture(int textureId) {
        if (ownsTexture && this.textureId != textureId) Engine.getTextureManager().release(this.textureId);
        this.textureId = textureId;
        ownsTexture = true;
    }

    public void setColor(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public void setAnchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public void setTwoSided(boolean twoSided) {
        this.twoSided = twoSided;
    }

    /** Closes the sprite: it leaves the scene. */
    public void close() {
        removeFromParent();
    }

    @Override
    public void dispose() {
        if (ownsTexture) Engine.getTextureManager().release(textureId);
    }
}
