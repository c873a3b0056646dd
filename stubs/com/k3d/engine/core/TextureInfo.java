/*
 * Stand-in for the k3d engine's texture (the engine is a renderer that no registry serves): a bitmap
 * kept under an id in the texture manager.
 */
package com.k3d.engine.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.k3d.engine.Engine;

public class TextureInfo {

    private final int textureId;
    private final int width, height;

    public TextureInfo(Bitmap bitmap, boolean mipmap) {
        textureId = Engine.getTextureManager().add(bitmap);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    public TextureInfo(int drawableId, boolean mipmap) {
        this(BitmapFactory.decodeResource(Engine.getContext().getResources(), drawableId), mipmap);
    }

    public int getTextureId() {
        return textureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void release() {
        Engine.getTextureManager().release(textureId);
    }
}
