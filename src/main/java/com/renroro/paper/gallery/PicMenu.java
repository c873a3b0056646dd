/*
 * A full-screen, half-transparent black sprite that adds itself to the given scene and stacks one
 * white label per entry of ITEMS around its centre. Tapping a label removes the menu and then
 * calls the listener method that matches the label's string id. Tapping the backdrop only removes
 * the menu.
 */
package com.renroro.paper.gallery;

import android.graphics.Color;

import com.k3d.engine.Engine;
import com.k3d.engine.EngineUtils;
import com.k3d.engine.core.Screen;
import com.k3d.engine.display.core.input.InteractiveObject;
import com.k3d.engine.display.sprite.Sprite;
import com.k3d.engine.text.FontCache;

import ixtafen.drawboard.R;

/**
 * The menu of a picture in a space, over the whole scene. An item closes the menu and tells the
 * listener; a tap beside the items only closes it.
 */
public class PicMenu extends Sprite {

    public interface OnMenuListener {
        void onOpen();
        void onShare();
        void onExport();
        void onCopy();
        void onDelete();
        void onSetCover();
        void onPlayTutorial();
        void onBack();
    }

    /**
     * The array order sets the labels' stacking order, and select maps each id to its callback.
     */
    static final int[] ITEMS = {R.string.pic_menu_open, R.string.pic_menu_share, R.string.pic_menu_export,
            R.string.pic_menu_copy, R.string.pic_menu_delete, R.string.pic_menu_set_cover,
            R.string.pic_menu_tutorial, R.string.pic_menu_back};

    OnMenuListener listener;

    public PicMenu(PicListScene scene) {
        super(Screen.width, Screen.height, 1, 1);
        setColor(0f, 0f, 0f);
        alpha = 0.5f;
        touchable = true;
        setTouchListener(new InteractiveObject.TouchListener() {
            @Override
            public void onClick() {
                removeFromParent();
            }
        });
        for (int i = 0; i < ITEMS.length; i++) {
            final int item = ITEMS[i];
            Sprite label = new Sprite(FontCache.createTextBitmap(EngineUtils.scaledSize(60), "sans",
                    Engine.getContext().getString(item), Color.WHITE));
            // Centres the stack with a spacing of 1.8 label heights. With 8 items, i=0 gives
            // (0-4+0.5)=-3.5 and i=7 gives 3.5, each times 1.8 label heights.
            label.setY((i - ITEMS.length / 2f + 0.5f) * label.height * 1.8f);
            label.touchable = true;
            label.setTouchListener(new InteractiveObject.TouchListener() {
                @Override
                public void onClick() {
                    // The menu is removed first, so it is gone whatever the callback does next.
                    removeFromParent();
                    select(item);
                }
            });
            addChild(label);
        }
        scene.addChild(this);
    }

    public void setOnMenuListener(OnMenuListener listener) {
        this.listener = listener;
    }

    void select(int item) {
        // Matches the string ids in ITEMS; pic_menu_back and any other id go to onBack. A listener
        // must be set before a label is tapped.
        if (item == R.string.pic_menu_open) listener.onOpen();
        else if (item == R.string.pic_menu_share) listener.onShare();
        else if (item == R.string.pic_menu_export) listener.onExport();
        else if (item == R.string.pic_menu_copy) listener.onCopy();
        else if (item == R.string.pic_menu_delete) listener.onDelete();
        else if (item == R.string.pic_menu_set_cover) listener.onSetCover();
        else if (item == R.string.pic_menu_tutorial) listener.onPlayTutorial();
        else listener.onBack();
    }
}
