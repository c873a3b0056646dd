/*
 * Scroll container that, on every scroll update, hides children far from view and cancels their
 * image loads, and shows and loads the rest. While a drag is in progress, it moves the content by
 * the touch distance from where the drag started. In horizontal mode each child must be a
 * PicListParams, and in vertical mode a ThumbnailSprite, because of the casts.
 */
package com.renroro.paper.gallery;

import com.k3d.engine.EngineUtils;
import com.renroro.paper.widget.ScrollContainer;

public class ScrollLayer extends ScrollContainer {

    public ScrollLayer(int width, int height){
        super(width, height);
    }
    @Override
    public void updateScroll(){
        // Only items near the visible area keep their images loaded
        for (int i=0;i<this.content.getChildCount();i++) {
            if (this.horizontal) {
                // A child's centre on the layer is content x + width/2 + child x. Horizontally,
                // the margin allows two widths to the right and one to the left: with width 1000,
                // content x -3000 and child x 5000, the centre is 2500 and a 200-wide child's left
                // edge is at 2400, which is over 2000, so it is hidden.
                if ((((this.content.getX() + width / 2) + this.content.getChildAt(i).getX()) - this.content.getChildAt(i).width / 2 > width * 2)
                    || (((this.content.getX() + width / 2) + this.content.getChildAt(i).getX() + this.content.getChildAt(i).width / 2 < -width))) {
                    ((PicListParams)this.content.getChildAt(i)).cancelLoad();
                    this.content.getChildAt(i).setVisible(false);
                } else {
                    ((PicListParams)this.content.getChildAt(i)).loadThumbnail();
                    this.content.getChildAt(i).setVisible(true);
                }
            }

            if (this.vertical) {
                // Vertically there is no margin: a child is hidden once it lies fully below height
                // or fully above 0.
                if ((((this.content.getY() + height / 2) + this.content.getChildAt(i).getY()) - this.content.getChildAt(i).height / 2 > this.height)
                    || (((this.content.getY() + this.height / 2) + this.content.getChildAt(i).getY() + this.content.getChildAt(i).height / 2 < 0))) {
                    ((ThumbnailSprite)this.content.getChildAt(i)).cancelLoad();
                    this.content.getChildAt(i).setVisible(false);
                } else {
                    ((ThumbnailSprite)this.content.getChildAt(i)).loadThumbnail();
                    this.content.getChildAt(i).setVisible(true);
                }
            }
        }
        if (this.dragging) {
            if (this.horizontal) {
                // Absolute positioning from the values saved at drag start, so missed frames do
                // not add up drift.
                float posX = this.startX + (EngineUtils.touchX - this.touchStartX);
                    this.content.setX(posX);
            }

            if (this.vertical) {
                float posY = this.startY + (EngineUtils.touchY - this.touchStartY);
                    this.content.setY(posY);
            }

            // moved only ever goes from false to true here, once either axis moves more than
            // dragThreshold.
            if ((Math.abs(EngineUtils.touchX-touchStartX)>dragThreshold)||(Math.abs(EngineUtils.touchY-touchStartY)>dragThreshold)){
                if (!moved)moved = true;
            }
        }
    }
}
