/*
 * A gallery sprite for one space: a touchable cover, an options label inside the cover's
 * positive-x, positive-y corner, and title and picture-count labels past the cover's edge.
 * setSpace fills the fields from the stored entity and rebuilds the text sprites. loadThumbnail
 * puts a texture on the cover and cancelLoad releases it, with the loaded flag recording which
 * state holds. Changing the cover source through the setters reloads the texture only while it is
 * loaded.
 */
package com.renroro.paper.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.ixtafen.greendao.PaperSpaceEntity;
import com.k3d.engine.Engine;
import com.k3d.engine.EngineUtils;
import com.k3d.engine.core.TextureInfo;
import com.k3d.engine.display.sprite.Sprite;
import com.k3d.engine.text.FontCache;
import com.renroro.paper.cache.SpaceCache;

import ixtafen.drawboard.R;

/**
 * A space in the gallery: its cover, its title and its picture count. The cover is loaded only
 * while the space is near the view.
 */
public class PicListParams extends Sprite {

    public String spaceId;
    public String title;
    public int pictureCount;

    Sprite coverSprite;
    Sprite titleSprite;
    Sprite countSprite;
    Sprite optionsButton;
    String coverPath;
    String coverImage;
    /**
     * True only while coverSprite holds a texture from loadThumbnail. It stops a second load and
     * lets reload skip covers that are not loaded.
     */
    boolean loaded = false;

    public PicListParams(PaperSpaceEntity space, float coverWidth, float coverHeight) {
        super(coverWidth, coverHeight, 1, 1);
        spaceId = space.getSpaceId();
        coverSprite = new Sprite(coverWidth, coverHeight, 1, 1);
        coverSprite.touchable = true;
        addChild(coverSprite);
        optionsButton = new Sprite(FontCache.createTextBitmap(EngineUtils.scaledSize(40), "sans",
                Engine.getContext().getString(R.string.space_options), Color.rgb(76, 76, 76)));
        optionsButton.touchable = true;
        // Offset by the button's own size so that its far edges sit on the cover's half-extent and
        // it stays inside the cover.
        optionsButton.setX(coverWidth / 2 - optionsButton.width);
        optionsButton.setY(coverHeight / 2 - optionsButton.height);
        addChild(optionsButton);
        setSpace(space);
    }

    /** Shows the space as stored: its cover, title and picture count. */
    public void setSpace(PaperSpaceEntity space) {
        // Works (isWork equal to 1) use the small thumbnail path. A null isWork counts as not a
        // work and keeps the stored path.
        coverPath = space.getIsWork() != null && space.getIsWork() == 1
                ? ThumbnailSprite.getSmallPath(space.getCoverPath()) : space.getCoverPath();
        coverImage = "images/" + space.getCover();
        setTitle(space.getName());
        // The count is queried from the cache each time setSpace runs.
        pictureCount = SpaceCache.getInstance().queryPictures(spaceId).size();
        // The old count label is removed and disposed before a new one is made, so repeated calls
        // don't stack labels.
        if (countSprite != null) {
            countSprite.removeFromParent();
            countSprite.dispose();
        }
        countSprite = new Sprite(FontCache.createTextBitmap(EngineUtils.scaledSize(40), "sans", String.valueOf(pictureCount), Color.GRAY));
        // Sits below the title, which is one title height past the cover's edge. This needs
        // titleSprite, which setTitle above always creates.
        countSprite.setY(coverSprite.height / 2 + titleSprite.height * 2.5f);
        addChild(countSprite);
        reload();
    }

    public Sprite getCoverSprite() {
        return coverSprite;
    }

    /** A custom cover: an image file in the files dir, shown before the preset one. */
    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
        reload();
    }

    /** A preset cover: an asset, named without its ".png". */
    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
        reload();
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleSprite != null) {
            titleSprite.removeFromParent();
            titleSprite.dispose();
        }
        titleSprite = new Sprite(FontCache.createTextBitmap(EngineUtils.scaledSize(54), "sans", title, Color.rgb(76, 76, 76)));
        titleSprite.setY(coverSprite.height / 2 + titleSprite.height);
        addChild(titleSprite);
    }

    public void loadThumbnail() {
        if (loaded) return;
        // The custom file is tried first. A null path or a failed decode falls back to the preset
        // asset. If both fail, loaded stays false, so a later call tries again.
        Bitmap cover = coverPath == null ? null : BitmapFactory.decodeFile(Engine.getContext().getFilesDir() + "/" + coverPath);
        if (cover == null) cover = EngineUtils.loadBitmap(Engine.getContext(), coverImage + ".png");
        if (cover == null) return;
        coverSprite.replaceTexture(new TextureInfo(cover, true).getTextureId());
        loaded = true;
    }

    public void cancelLoad() {
        if (!loaded) return;
        // Clears the flag so that the next loadThumbnail decodes the cover again.
        coverSprite.replaceTexture(0);
        loaded = false;
    }

    private void reload() {
        // Only a loaded cover is refreshed. An unloaded one picks up the new source when
        // loadThumbnail is next called.
        if (!loaded) return;
        cancelLoad();
        loadThumbnail();
    }
}
