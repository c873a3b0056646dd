/*
 * Animates opening a space's cover into a full-screen picture page. The sprite starts at the
 * space's global x at targetY and slides to x 0. The cover then swings open around its left edge
 * while the whole sprite zooms to fill the stage. When the zoom ends, a PicListScene is added to
 * the host. When the scene reports its pictures, they are attached under the background and close
 * plays the animation in reverse. The finished flag, set by the scene's onReady, decides whether
 * the host ends up opened or closed.
 */
package com.renroro.paper.gallery;

import com.k3d.engine.Engine;
import com.k3d.engine.EngineUtils;
import com.k3d.engine.ViewUtil;
import com.k3d.engine.core.Screen;
import com.k3d.engine.display.animation.Animation;
import com.k3d.engine.display.sprite.Sprite;
import com.k3d.engine.tween.TweenParam;
import com.k3d.engine.tween.Tweener;

public class PaperPageSprite extends Sprite {

    PicListParams space;
    float targetY;
    GalleryPanel host;
    Sprite coverSprite;

    PicListScene page;
    boolean finished = false;
    public PaperPageSprite(GalleryPanel host, PicListParams space, float targetY) {
        this.host = host;
        this.targetY = targetY;
        this.space = space;

        // Registered with the engine's disposables list.
        Engine.getDisposables().add(this);

        final Sprite bgSprite = new Sprite(EngineUtils.loadBitmap(Engine.getContext(), "images/cover_bg.png"));
        coverSprite = new Sprite(this.space.getCoverSprite().width, this.space.getCoverSprite().height, 1, 1);
        addChild(bgSprite);
        coverSprite.setTexture(this.space.getCoverSprite().textureId);
        // The texture belongs to the space's cover sprite and is only borrowed here.
        coverSprite.ownsTexture = false;
        setX(ViewUtil.getGlobalX(this.space));
        setY(targetY);

        addChild(coverSprite);
        coverSprite.setAnchor(0.0f, 0.5f);
        // With the anchor at x 0, moving left by half the width puts the left edge at the centre,
        // so rotationY turns the cover like a page hinged on that edge.
        coverSprite.setX(-coverSprite.width / 2);
        // Keeps the back face visible once the rotation passes 90 degrees on its way to -120.
        coverSprite.setTwoSided(true);

        // Scale at which the cover fills the whole stage
        final float scale = computeScale(this.space.getCoverSprite().width, this.space.getCoverSprite().height, Screen.width*1.01f, Screen.height*1.01f);
        Tweener.to(this, 0.35f, new TweenParam[]{new TweenParam("x", 0.0f)}).setOnCompleteListener(new Animation.OnCompleteListener(){
            @Override
            public void onComplete() {
                Tweener.to(coverSprite, 0.5f, new TweenParam[]{new TweenParam("Ease", 1), new TweenParam("rotationY", -120.0f)});

                Tweener.to(PaperPageSprite.this, 0.5f, new TweenParam[]{new TweenParam("Ease", 27), new TweenParam("x", 0.0f)
                        , new TweenParam("y", 0.0f), new TweenParam("scaleX", scale), new TweenParam("scaleY", scale)}).setOnCompleteListener(new Animation.OnCompleteListener(){

                    @Override
                    public void onComplete() {
                        page = new PicListScene(space);
                        host.addChild(page);
                        page.setSceneListener(new PicListScene.SceneListener(){

                            @Override
                            public void onSpaceReady(Sprite pictures) {
                                // Dividing by the zoom makes the pictures keep their own size
                                // inside the enlarged background.
                                pictures.setScale(1/scale, 1/scale);
                                bgSprite.addChild(pictures);
                                // Reverses the zoom as soon as the pictures are attached, so the
                                // animation never waits for onReady.
                                PaperPageSprite.this.close();
                            }

                            @Override
                            public void onReady() {
                                finished = true;
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Cover-fit scale: the result is the smallest scale at which both sides reach the target. For
     * example, a 400x600 cover with a 1080x1920 target is portrait, so scale = 1920/600 = 3.2, and
     * 3.2*400 = 1280 already covers 1080, so 3.2 is kept.
     */
    public float computeScale(float width, float height, float targetW, float targetH){
        float scale = 1.0f;
        if (width>=height){
            scale = targetW/width;
            if (scale*height<targetH)scale = targetH/height;
        }else{
            scale = targetH/height;
            if (scale*width<targetW)scale = targetW/width;
        }
        return scale;
    }
    @Override
    public void close() {
        Tweener.to(coverSprite, 0.76f, new TweenParam[]{new TweenParam("Ease", 27), new TweenParam("rotationY", 0.0f)})
                .setOnCompleteListener(new Animation.OnCompleteListener(){
                    @Override
                    public void onComplete() {

                        // Decided when the cover finishes closing, so onReady must have fired by
                        // then for the host to become opened.
                        if (finished) host.setState(GalleryPanel.STATE_OPENED);
                        else host.setState(GalleryPanel.STATE_CLOSED);
                        PaperPageSprite.this.removeFromParent();
                    }
                });
        Tweener.to(this, 0.75f, new TweenParam[]{new TweenParam("Ease", 27), new TweenParam("x", 0.0f)
                , new TweenParam("y", targetY), new TweenParam("scaleX", 1.0f), new TweenParam("scaleY", 1.0f)});
    }

    /**
     * Requires the page, which exists only after the zoom tween has completed.
     */
    public void showPage(){
        page.close();
    }
}
