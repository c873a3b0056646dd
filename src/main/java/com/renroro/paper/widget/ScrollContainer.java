package com.renroro.paper.widget;

import com.k3d.engine.EngineUtils;
import com.k3d.engine.display.sprite.Sprite;

/**
 * A touchable area that scrolls its content by drag. The content's origin is the area's top-left
 * corner; on release the content is put back within its content size.
 */
public class ScrollContainer extends Sprite {

    public Sprite content = new Sprite();
    public boolean horizontal = false;
    public boolean vertical = false;
    /** Children outside the area are not meant to show. */
    public boolean clipContent = false;

    protected boolean dragging = false;
    protected boolean moved = false;
    protected float startX, startY, touchStartX, touchStartY;
    /** How far a finger goes before a press counts as a drag. */
    protected float dragThreshold = 10;
    protected int contentWidth, contentHeight;

    public ScrollContainer(int width, int height) {
        super(width, height, 1, 1);
        touchable = true;
        content.setX(-width / 2f);
        content.setY(-height / 2f);
        addChild(content);
    }

    public void setContentSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
        if (!touchable) dragging = false;
    }

    @Override
    public void update() {
        updateScroll();
    }

    /** Called on every frame: the content follows a drag. */
    public void updateScroll() {
        if (!dragging) return;
        if (horizontal) content.setX(startX + (EngineUtils.touchX - touchStartX));
        if (vertical) content.setY(startY + (EngineUtils.touchY - touchStartY));
        if (Math.abs(EngineUtils.touchX - touchStartX) > dragThreshold || Math.abs(EngineUtils.touchY - touchStartY) > dragThreshold) {
            moved = true;
        }
    }

    @Override
    public void onTouchDown() {
        dragging = true;
        moved = false;
        startX = content.getX();
        startY = content.getY();
        touchStartX = EngineUtils.touchX;
        touchStartY = EngineUtils.touchY;
    }

    @Override
    public void onTouchUp() {
        updateScroll();
        dragging = false;
        if (horizontal) content.setX(clamp(content.getX(), width, contentWidth));
        if (vertical) content.setY(clamp(content.getY(), height, contentHeight));
    }

    /** Keeps the content's near edge at or before the area's and its far edge at or after it. */
    private static float clamp(float position, float size, float contentSize) {
        float max = -size / 2;
        float min = Math.min(max, size / 2 - contentSize);
        return Math.max(min, Math.min(max, position));
    }
}
