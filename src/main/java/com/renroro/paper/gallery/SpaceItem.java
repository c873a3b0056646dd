/*
 * Popup panel for editing one space, shown over a blurred board. It slides up from y 100 while
 * fading in. It stacks three buttons: pick a custom cover (enabled only when "unlock_all" is set),
 * one whose click only closes the panel, and rename. Below them is a horizontal strip of the 15
 * preset covers, each wired to ClearCoverAction, with a marker on the space's current cover. The
 * two button textures are shared by the buttons and released in dispose. close removes the panel
 * and fades out the blur that the constructor added.
 */
package com.renroro.paper.gallery;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import com.ixtafen.greendao.PaperSpaceEntity;
import com.k3d.engine.Density;
import com.k3d.engine.Engine;
import com.k3d.engine.EngineUtils;
import com.k3d.engine.core.Screen;
import com.k3d.engine.core.TextureInfo;
import com.k3d.engine.display.animation.Animation;
import com.k3d.engine.display.core.input.InteractiveObject;
import com.k3d.engine.display.sprite.Sprite;
import com.k3d.engine.storage.Preferences;
import com.k3d.engine.text.FontCache;
import com.k3d.engine.tween.TweenParam;
import com.k3d.engine.tween.Tweener;
import com.renroro.paper.FirstRunScene;
import com.renroro.paper.Main;
import com.renroro.paper.cache.SpaceCache;
import com.renroro.paper.widget.ScrollContainer;
import ixtafen.drawboard.Log2;
import ixtafen.drawboard.R;

import me.nereo.multi_image_selector.MultiImageSelector;

public class SpaceItem extends Sprite {

    PicListParams paper;
    String spaceId;
    FirstRunScene board;
    PaperSpaceEntity spaceEntity;

    TextureInfo normalCover;
    TextureInfo vipCover;

    int selectedIndex;

    public SpaceItem(FirstRunScene board, PicListParams space){
        this.paper = space;
        spaceId = paper.spaceId;
        this.board = board;
        // The blur is added before the panel, so the panel draws on top of it.
        this.board.addBlurBackground();
        this.board.addChild(this);

        Engine.getDisposables().add(this);

        alpha = 0.0f;
        setY(100f);
        Tweener.to(this, 0.55f, new TweenParam[]{new TweenParam("y", 0.0f), new TweenParam("alpha", 1f)});
        // The space must be in SpaceCache, because parseCoverIndex dereferences this entity at the
        // end of the constructor.
        spaceEntity = SpaceCache.getInstance().findSpace(space.spaceId);
        normalCover = new TextureInfo(R.drawable.editname_item_bg, true);
        vipCover = new TextureInfo(R.drawable.editname_item_bg_vip, true);
        // Sized from normalCover but drawn with vipCover, which is why both textures must stay
        // alive for the panel's lifetime.
        Sprite newOne = new Sprite(normalCover.getWidth(), normalCover.getHeight(), 1, 1);
        newOne.ownsTexture = false;
        newOne.setTexture(vipCover.getTextureId());
        newOne.touchable = true;
        newOne.setTouchListener(new InteractiveObject.TouchListener(){
            @Override
            public void onClick() {
                pickCoverImage();
            }
        });
        // Buttons sit at y 0.7h (custom cover), 2.2h (second button) and -0.7h (rename), where h
        // is the button height; the cover strip goes at -2.5h.
        newOne.setY(newOne.height/2+ newOne.height*0.2f);
        addChild(newOne);
        // The custom cover button only works when everything is unlocked
        if (Preferences.getInstance().getBoolean("unlock_all", false)){
            newOne.alpha = 1.0f;
            newOne.touchable = true;
        }
        else{
            newOne.alpha = 0.3f;
            newOne.touchable = false;
        }

        Sprite selectTf = new Sprite(FontCache.createTextBitmap(EngineUtils.scaledSize(54), "sans", Engine.getContext().getString(R.string.customcover), Color.rgb(76, 76, 76)));
        newOne.addChild(selectTf);

        Sprite icon = new Sprite(R.drawable.icon_customcover);
        // Places the icon just left of the centred label: it is moved by half the label width plus
        // half its own width.
        icon.setX(-selectTf.width/2-icon.width/2);
        newOne.addChild(icon);

        newOne = new Sprite(normalCover.getWidth(), normalCover.getHeight(), 1, 1);
        newOne.ownsTexture = false;
        newOne.setTexture(normalCover.getTextureId());
        newOne.touchable = true;
        newOne.setY(newOne.height* 2 + newOne.height*0.2f);
        addChild(newOne);

        Sprite clearTf = new Sprite(FontCache.createTextBitmap(EngineUtils.scaledSize(54), "sans", Engine.getContext().getString(R.string.delete_sapce), Color.rgb(76, 76, 76)));
        newOne.addChild(clearTf);
        newOne.setTouchListener(new InteractiveObject.TouchListener(){
            @Override
            public void onClick() {
                close();
            }
        });

        Sprite clearLabel = new Sprite(R.drawable.icon_delete);
        clearLabel.setX(-clearTf.width/2-clearLabel.width/2);
        newOne.addChild(clearLabel);

        newOne = new Sprite(normalCover.getWidth(), normalCover.getHeight(), 1, 1);
        newOne.ownsTexture = false;
        newOne.setTexture(normalCover.getTextureId());
        newOne.touchable = true;
        newOne.setTouchListener(new InteractiveObject.TouchListener(){
            @Override
            public void onClick() {
                renameSpace();
            }
        });

        newOne.setY(-newOne.height / 2 - newOne.height * 0.2f);
        addChild(newOne);

        selectTf = new Sprite(FontCache.createTextBitmap(EngineUtils.scaledSize(54), "sans", Engine.getContext().getString(R.string.rename), Color.rgb(76, 76, 76)));
        newOne.addChild(selectTf);

        icon = new Sprite(R.drawable.icon_edit_name);
        icon.setX(-selectTf.width/2-icon.width/2);
        // The icon is parented to the label rather than the button, so its x is relative to the
        // label's centre.
        selectTf.addChild(icon);

        selectedIndex = parseCoverIndex(spaceEntity);
        buildCovers();
    }

    final void pickCoverImage(){

        // Without storage permission, this only requests it on the main looper with request code
        // 1, and the user must tap again. Otherwise it opens a single-image picker whose result is
        // tagged with request code 1003.
        if (ActivityCompat.checkSelfPermission(Engine.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions((Activity)Engine.getContext(),
                            Main.STORAGE_PERMISSIONS,
                            1);
                }
            });
        } else {
            MultiImageSelector.create(Engine.getContext()).showCamera(false).count(1).single().start((Activity) Engine.getContext(), 1003);
        }
    }

    // Cover keys have the form "cover<index>"
    private int parseCoverIndex(PaperSpaceEntity spaceEntity){
        // For example, "cover7" gives substring "7" and returns 7. A key shorter than five
        // characters, or without digits after them, throws.
        String cover = spaceEntity.getCover();
        String index = cover.substring(5);
        Log2.log("index:"+index);
        return Integer.parseInt(index);

    }
    private void buildCovers(){
        // Sizes are density-independent values multiplied by Density.scale.
        float coverHeight = 225*Density.scale;
        float coverPadding = 30*Density.scale;
        float coverWidth = Density.scale*162;
        ScrollContainer layer = new ScrollContainer((int)Screen.width, (int)coverHeight);
        layer.horizontal = true;

        Sprite sprite;
        for (int i=0;i<15;i++){
            sprite = new Sprite(EngineUtils.loadBitmap(Engine.getContext(), "images/s_cover"+(i+1)+".png"));
            sprite.setName("cover"+(i+1));
            // The x of cover i is w + (w + padding) * i, so the first cover sits at w, the second
            // at 2w + padding, and so on.
            sprite.setX(sprite.width+ (sprite.width+coverPadding)*i);
            sprite.setY(sprite.height/2);
            layer.content.addChild(sprite);
            sprite.touchable = true;
            sprite.setTouchListener(new ClearCoverAction(this, sprite));
        }
        layer.setY(-normalCover.getHeight()*2.5f);
        addChild(layer);
        // Content width allows 15 slots of padding plus cover width, plus one extra cover width
        // for the leading offset.
        layer.setContentSize((int)(15*(coverPadding+coverWidth) + coverWidth), (int)(coverHeight));
        // Marker on the currently selected cover, scrolled into view
        sprite = new Sprite(R.drawable.editname_cover_selecticon);
        layer.content.addChild(sprite);
        // selectedIndex is 1-based, so subtracting one gives the child index. Children 0 to 14 are
        // the covers, because the marker is added after them.
        sprite.setX(layer.content.getChildAt(selectedIndex-1).getX());
        sprite.setY(coverHeight/2);
        // Scrolls the strip so the selected cover lands at the layer's origin.
        layer.content.setX(-layer.content.getChildAt(selectedIndex-1).getX());
    }

    final void renameSpace() {
        // Looked up before close, and captured for the dialog callback.
        final PaperSpaceEntity space = SpaceCache.getInstance().findSpace(spaceId);
            close();
            Sprite fake = new Sprite();
            // The tween on an unattached sprite serves only as a 0.31 s delay before the dialog
            // opens.
            Tweener.to(fake, 0.31f, new TweenParam[]{new TweenParam("x", 1.4f)}).setOnCompleteListener(new Animation.OnCompleteListener() {
                @Override
                public void onComplete() {
                    NameInputDialog dlg = new NameInputDialog(board, Engine.getContext().getString(R.string.edit_space_name), space.getName());
                    dlg.setOnConfirmListener(new NameInputDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm(String space_name) {
                            // Changes the cached entity, writes it to the database, and then
                            // updates the visible title.
                            space.setName(space_name);
                            SpaceCache.getInstance().updateSpace(space);
                            paper.setTitle(space_name);
                        }
                    });
                }
            });
    }


    @Override
    public void close() {
        removeFromParent();
        board.fadeOutBlur();
    }

    @Override
    public void dispose(){
        // The textures were loaded with TextureInfo, and every button set ownsTexture false, so
        // they are released only here.
        normalCover.release();
        vipCover.release();
    }
}
