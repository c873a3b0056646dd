package com.renroro.paper.gallery;

import android.graphics.Color;
import android.widget.Toast;

import com.k3d.engine.Engine;
import com.k3d.engine.EngineUtils;
import com.k3d.engine.ViewUtil;
import com.k3d.engine.core.Screen;
import com.k3d.engine.display.core.input.InteractiveObject;
import com.k3d.engine.display.sprite.Sprite;
import com.k3d.engine.text.FontCache;
import com.renroro.paper.FirstRunScene;
import com.renroro.paper.cache.DaoManager;
import com.renroro.paper.cache.SpaceCache;

import ixtafen.drawboard.R;

/**
 * The gallery: a horizontal strip of the spaces, newest first. Tapping a cover opens the space;
 * each space has a button for its options, and a menu button opens the menu.
 */
public class GalleryPanel extends Sprite {

    /** A space closed from its scene (its menu's back). */
    public static final int STATE_OPENED = 1;
    /** A space closed for another reason, such as a copy. */
    public static final int STATE_CLOSED = 2;

    public ScrollLayer layer;
    FirstRunScene board;
    Sprite menuButton;
    SpaceItem optionsItem;

    public GalleryPanel(FirstRunScene board) {
        this.board = board;
        float coverWidth = Screen.width * 0.5f;
        float coverHeight = coverWidth * 4 / 3;
        float gap = Screen.width * 0.1f;
        layer = new ScrollLayer((int) Screen.width, (int) Screen.height);
        layer.horizontal = true;
        addChild(layer);
        for (int i = 0; i < SpaceCache.getInstance().spaces.size(); i++) {
            final PicListParams space = new PicListParams(SpaceCache.getInstance().spaces.get(i), coverWidth, coverHeight);
            space.setX(Screen.width / 2 + i * (coverWidth + gap));
            space.setY(Screen.height / 2);
            layer.content.addChild(space);
            space.getCoverSprite().setTouchListener(new InteractiveObject.TouchListener() {
                @Override
                public void onClick() {
                    openSpace(space);
                }
            });
            space.optionsButton.setTouchListener(new InteractiveObject.TouchListener() {
                @Override
                public void onClick() {
                    setActive(false);
                    optionsItem = new SpaceItem(GalleryPanel.this.board, space);
                }
            });
        }
        layer.setContentSize((int) (Screen.width + (SpaceCache.getInstance().spaces.size() - 1) * (coverWidth + gap)), (int) Screen.height);

        menuButton = new Sprite(FontCache.createTextBitmap(EngineUtils.scaledSize(54), "sans",
                Engine.getContext().getString(R.string.menu), Color.rgb(76, 76, 76)));
        menuButton.touchable = true;
        menuButton.setX(-Screen.width / 2 + menuButton.width);
        menuButton.setY(-Screen.height / 2 + menuButton.height);
        menuButton.setTouchListener(new InteractiveObject.TouchListener() {
            @Override
            public void onClick() {
                GalleryPanel.this.board.addMenuPanel();
            }
        });
        addChild(menuButton);
    }

    void openSpace(PicListParams space) {
        setActive(false);
        addChild(new PaperPageSprite(this, space, ViewUtil.getGlobalY(space)));
    }

    /** An inactive gallery takes no touches. */
    public void setActive(boolean active) {
        layer.setTouchable(active);
        menuButton.touchable = active;
        for (int i = 0; i < layer.content.getChildCount(); i++) {
            PicListParams space = (PicListParams) layer.content.getChildAt(i);
            space.getCoverSprite().touchable = active;
            space.optionsButton.touchable = active;
        }
    }

    /** A space was closed, in either state: the gallery shows the spaces as stored and takes touches again. */
    public void setState(int state) {
        for (int i = 0; i < layer.content.getChildCount(); i++) {
            PicListParams space = (PicListParams) layer.content.getChildAt(i);
            space.setSpace(SpaceCache.getInstance().findSpace(space.spaceId));
        }
        setActive(true);
    }

    /** The picture chosen as the open options' space's custom cover, copied into the files dir. */
    public void setCustomCover(String fileName) {
        optionsItem.spaceEntity.setIsWork(0);
        optionsItem.spaceEntity.setCoverPath(fileName);
        DaoManager.getInstance().getPaperSpaceDao().update(optionsItem.spaceEntity);
        optionsItem.paper.setSpace(optionsItem.spaceEntity);
        optionsItem.close();
    }

    public void showMessage(final String message) {
        Engine.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Engine.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void show() {
        setVisible(true);
        setActive(true);
    }
}
