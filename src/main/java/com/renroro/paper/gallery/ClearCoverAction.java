package com.renroro.paper.gallery;

import com.k3d.engine.Engine;
import com.k3d.engine.display.core.input.InteractiveObject;
import com.k3d.engine.display.sprite.Sprite;
import com.renroro.paper.cache.DaoManager;

import java.io.File;

// Applies a preset cover to the space, dropping any custom cover image
class ClearCoverAction extends InteractiveObject.TouchListener {

    final Sprite sprite;
    final SpaceItem spaceItem;

    /**
     * TouchListener is an inner class of InteractiveObject, so it needs an enclosing instance, and
     * the SpaceItem supplies it.
     */
    ClearCoverAction(SpaceItem spaceItem, Sprite sprite) {
        spaceItem.super();
        this.spaceItem = spaceItem;
        this.sprite = sprite;
    }

    @Override
    public void onClick() {
        // The custom cover file in the app files dir is deleted (a picture set as the cover keeps
        // its file), and its path cleared on both the entity and the paper, so the preset is what shows.
        if (spaceItem.spaceEntity.getCoverPath() != null) {
            File file = new File(Engine.getContext().getFilesDir() + "/" + spaceItem.spaceEntity.getCoverPath());
            if (file.exists() && spaceItem.spaceEntity.getIsWork() != 1) file.delete();
            spaceItem.spaceEntity.setIsWork(0);
            spaceItem.spaceEntity.setCoverPath(null);
            spaceItem.paper.setCoverPath(null);
        }
        // Both the paper and the entity take the preset's "cover<n>" name.
        spaceItem.paper.setCoverImage("images/" + sprite.getName());
        spaceItem.spaceEntity.setCover(sprite.getName());
        DaoManager.getInstance().getPaperSpaceDao().update(spaceItem.spaceEntity);
        spaceItem.close();
    }
}
