/*
 * Builds a scrollable three-column grid of picture thumbnails for one paper space, with a trailing
 * "new picture" tile, and handles what a tap on a tile leads to. The constructor loads the space's
 * records from SpaceCache, builds one ThumbnailSprite per record with a shadow and a loading icon,
 * and places them with refreshLayout and layoutItems. Tapping the new tile calls openPicture,
 * which zooms a copy of the tile to full width and then starts the drawing activity; tapping any
 * other tile opens PicMenu, whose callbacks set the cover, delete, copy, share, export, go back or
 * open. openPicture and showPictureMenu set the shared currentPic, currentSprite and
 * AppState.currentPicture, which closePicture, updateCurrentPicture, addPicture and the menu
 * callbacks read later, so those calls expect a tile to have been opened or chosen first. Export
 * composes the record into a bitmap on a background task and saves it as a PNG.
 */
package com.renroro.paper.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import com.ixtafen.greendao.PaperSpaceEntity;
import com.ixtafen.greendao.PicaureEntity;
import com.k3d.engine.Engine;
import com.k3d.engine.ViewUtil;
import com.k3d.engine.app.PendingTask;
import com.k3d.engine.storage.Preferences;
import com.k3d.engine.core.Screen;
import com.k3d.engine.core.TextureInfo;
import com.k3d.engine.bitmap.BitmapTools;
import com.k3d.engine.display.animation.Animation;
import com.k3d.engine.display.core.input.InteractiveObject;
import com.k3d.engine.display.sprite.Sprite;
import com.k3d.engine.tween.Tweener;
import com.k3d.engine.tween.TweenParam;
import com.renroro.paper.LoadingFrameLayout;
import com.renroro.paper.ShareActivity;
import com.renroro.paper.cache.DaoManager;
import com.renroro.paper.cache.SpaceCache;
import com.renroro.paper.effect.PicRecordDeleter;
import com.renroro.paper.effect.ShadowHelper;
import com.umeng.analytics.MobclickAgent;

import ixtafen.drawboard.AppState;
import ixtafen.drawboard.DrawBoardActivity;
import ixtafen.drawboard.Html5Activity;
import ixtafen.drawboard.Log2;
import ixtafen.drawboard.MessageDialog;
import ixtafen.drawboard.R;
import ixtafen.drawboard.util.BitmapLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scene sprite that owns the scroll board of tiles and the full-screen zoom sprite. It also owns
 * the export bitmap.
 */
public class PicListScene extends Sprite {

    /**
     * Tile last opened or chosen from the menu. closePicture tweens back to it, the menu actions
     * act on it, and delete sets it to null.
     */
    public ThumbnailSprite currentPic;

    /**
     * Callbacks to the owner. onSpaceReady receives a full-screen sprite textured with a snapshot
     * of this scene when it closes. onReady is called by the menu's back action just before close.
     */
    public interface SceneListener {
        void onSpaceReady(Sprite image);
        void onReady();
    }

    SceneListener listener;
    /**
     * Tile i sits in row i / columns and column i % columns in both layout methods and in the
     * content height.
     */
    int columns = 3;
    float scrollY, scrollOffset, headerHeight;
    /**
     * Each cell is this fraction of the screen width and of the height left after the tool bar and
     * status bar.
     */
    float scale = 0.25f;
    /**
     * On a 1080-pixel-wide screen this gives 1080 * 0.25 = 270.
     */
    float cellWidth = Screen.width * scale;
    ScrollLayer board;
    TextureInfo loadingIcon;
    TextureInfo shadowImage;
    private List<PicaureEntity> pictureRecords;

    /**
     * The dimension resource is read in pixels and truncated to an int.
     */
    int toolHeight = (int) Engine.getContext().getResources().getDimension(R.dimen.tool_h);
    /**
     * Example: a 1920-pixel-high screen with a 144-pixel tool bar and a 72-pixel status bar gives
     * (1920 - 144 - 72) * 0.25 = 426.
     */
    float cellHeight = (Screen.height - toolHeight - Screen.statusBarHeight) * scale;
    Sprite currentSprite;

    /**
     * Registers itself in AppState and with the scene manager before building, so other code can
     * reach the scene through AppState.picListScene. It also stores the space id globally, because
     * later record queries use AppState.spaceId rather than the params.
     */
    public PicListScene(PicListParams picListParams) {
        AppState.picListScene = this;
        Engine.getSceneManager().addScene(this);
        AppState.spaceId = picListParams.spaceId;
        headerHeight = picListParams.height;

        scrollOffset = ViewUtil.getGlobalX(picListParams);
        scrollY = ViewUtil.getGlobalY(picListParams);

        shadowImage = new TextureInfo(R.drawable.shadow, true);
        // This two-column gap is used only for the first content size below. refreshLayout
        // replaces that size using the three-column gap.
        float cellMargin = ViewUtil.getGap((int) Screen.width, (int) cellWidth, 2);

        // The order of this list fixes each tile's index and its grid slot.
        pictureRecords = SpaceCache.getInstance().queryPictures(picListParams.spaceId);
        board = new ScrollLayer((int) Screen.width, (int) Screen.height);
        board.vertical = true;

        addChild(board);
        board.clipContent = true;

        loadingIcon = new TextureInfo(R.drawable.imageload, true);
        Log.e("K3dEngine", "picObjs:" + pictureRecords.size());
        // Runs one step past the record count, so the last pass builds the new-picture tile and
        // that tile is always the final child of the board.
        for (int i = 0; i < pictureRecords.size() + 1; i++) {
            ThumbnailSprite image = null;
            if (i == pictureRecords.size()) {
                image = new ThumbnailSprite(R.drawable.icon_new_pic);
                // Index -1 marks the new-picture tile. The click handler uses it to start a blank
                // canvas instead of opening the menu.
                image.index = -1;
            } else {
                image = new ThumbnailSprite(pictureRecords.get(i), false);
                image.index = i;
                image.pictureId = pictureRecords.get(i).getId();
                image.path = pictureRecords.get(i).getPath();

            }

            // Only record tiles get the cell size, a name, a shadow and a loading icon; the new
            // tile keeps the size of its own texture. openPicture later reads a record tile's
            // texture from child 2, so the order of these addChild calls matters.
            if (i != pictureRecords.size()) {
                image.setSize(cellWidth, cellHeight);
                image.setName(pictureRecords.get(i).getName());

                Sprite shadow = new Sprite(shadowImage.getWidth(), shadowImage.getHeight(), 10, 10);
                shadow.setTexture(shadowImage.getTextureId());
                shadow.depthTest = false;

                image.addChild(shadow);
                // The size is taken from the cell plus half the shadow texture on each axis.
                // addPicture passes the same arguments, so new tiles match the ones built here.
                ShadowHelper.warp(shadow, shadowImage.getHeight() / 2, (int) (cellWidth + shadowImage.getWidth() / 2), (int) cellHeight + shadowImage.getHeight() / 2, 10, 10);

                Sprite loadingSprite = new Sprite(loadingIcon.getWidth(), loadingIcon.getHeight(), 1, 1);
                loadingSprite.depthTest = false;
                loadingSprite.setTexture(loadingIcon.getTextureId());
                image.loadingSprite = loadingSprite;
                image.addChild(loadingSprite);
            }
            // Final copy so the anonymous listener below can capture this iteration's tile.
            final ThumbnailSprite _image = image;
            board.content.addChild(image);

            image.setX(0);
            // Only a starting point, since refreshLayout below overwrites x and y for every tile.
            image.setY(0 - picListParams.height / 2f);
            image.touchable = true;

            // The new tile clears AppState.currentPicture so that the drawing activity starts with
            // no record. Any other tile opens the menu for its record.
            image.setTouchListener(new InteractiveObject.TouchListener() {
                public void onClick() {
                    if (_image.index == -1) {
                        AppState.currentPicture = null;
                        openPicture(_image);
                    } else {
                        showPictureMenu(_image);
                    }
                }
            });
        }

        // Initial scroll height. refreshLayout replaces it on the next line, adding the new tile's
        // row and the status bar.
        board.setContentSize((int) Screen.width, (int) (pictureRecords.size() / columns * (cellHeight + cellMargin)));

        // refreshLayout snaps every tile into its slot. layoutItems then re-animates any tile
        // whose isNew reports true.
        refreshLayout();
        layoutItems();
        Sprite background = new Sprite();
        background.touchable = true;
        addChild(background);
    }

    @Override
    public void dispose() {
        shadowImage.release();
    }

    /**
     * Places tile i at x = cellWidth/2 + g + (g + cellWidth) * column and y = cellHeight/2 + g +
     * row * (g + cellHeight), with g the gap from ViewUtil.getGap. Example with cellWidth 270:
     * tile 4 is in column 1, row 1, so x = 135 + g + (g + 270).
     */
    private void layoutItems() {
        float cellMarginX = ViewUtil.getGap((int) Screen.width, (int) cellWidth, columns);

        for (int i = 0; i < board.content.getChildCount(); i++) {
            Sprite image = (Sprite) board.content.getChildAt(i);

            // New tiles start at the screen centre, turned by -30 degrees per index, and tween to
            // their slot and upright over 0.5 s. Other tiles jump straight to their slot.
            if (board.content.getChildAt(i).isNew()) {// appear animation

                image.setX(Screen.width / 2f);
                image.setY(Screen.height / 2f);
                image.setRotationZ(-i * 30);
                Tweener.to(image, 0.5f, new TweenParam[]{
                        new TweenParam("x", cellWidth / 2f + cellMarginX + (cellMarginX + cellWidth) * (i % columns)),
                        new TweenParam("y", cellHeight / 2f + cellMarginX + (i / columns) * (cellMarginX + cellHeight)),
                        new TweenParam("rotationZ", 0f)});
            }
            else{
                image.setX(cellWidth/2f + cellMarginX + (cellMarginX + cellWidth) * (i % columns));
                image.setY(cellHeight/2f + cellMarginX + (i / columns) *(cellMarginX + cellHeight));
            }
        }
    }

    /**
     * Snaps all tiles without animation, then sets the scroll height from the child count n. (n -
     * 1) / columns is integer division before Math.ceil, so the row count is floor((n - 1) / 3) +
     * 1. Example: three records plus the new tile make n = 4, which gives 2 rows and a height of g
     * + 2 * (cellHeight + g) + statusBarHeight.
     */
    private void refreshLayout() {
        float cellMarginX = ViewUtil.getGap((int) Screen.width, (int) cellWidth, columns);
        for (int i = 0; i < board.content.getChildCount(); i++) {
            Sprite image = (Sprite) board.content.getChildAt(i);
            image.setX(cellWidth/2f + cellMarginX + (cellMarginX + cellWidth) * (i % columns));
            image.setY(cellHeight/2f + cellMarginX + (i / columns)*(cellMarginX + cellHeight));
        }
        board.setContentSize((int) Screen.width, (int) (cellMarginX + Math.ceil((board.content.getChildCount() - 1) / columns + 1) * (cellHeight + cellMarginX) + Screen.statusBarHeight));
    }

    /**
     * Must be called before close or the back menu action, since both call the listener without a
     * null check.
     */
    public void setSceneListener(SceneListener listener) {
        this.listener = listener;
    }

    /**
     * Renders this scene into a new offscreen texture registered under a unique random key. It
     * wraps that texture in a screen-sized sprite for the listener, then detaches the scene. The
     * key is unique per call, so repeated closes never reuse a render target.
     */
    @Override
    public void close() {
        String key = "SpaceView" + UUID.randomUUID();
        int w = (int) Screen.width;
        int h = (int) Screen.height;
        int textureId = Engine.getFrameBuffer().createTexture(w, h);
        int[] frameIds = Engine.getFrameBuffer().createFrameBuffer(w, h, textureId);
        Engine.getTextureManager().addRenderTarget(key, w, h, textureId, frameIds);
        Engine.getFrameBuffer().renderToTexture(this, key, 512f / h);

        Sprite image = new Sprite(w, h, 1, 1);
        image.setTextureKey(key);
        listener.onSpaceReady(image);
        removeFromParent();
    }


    /**
     * Set by the copy action to the inserted record's id and its new path JSON.
     */
    Long savedId;
    String savedJson;

    /**
     * Reverses openPicture by tweening the zoom sprite back to the current tile's global position
     * over 0.5 s and removing it when the tween ends. Touch on the board is restored at once. Any
     * exception around the pictureId check, such as currentPic being null, is ignored.
     */
    public void closePicture() {
        try {
            if (currentPic.pictureId == -1) {
                currentPic.setTexture(0);
            }

        } catch (Exception ex) {
        }

        float closeScale = 1f;
        // Shrinks back to full tile size when a record is current, and to nothing when none is, as
        // after starting a blank canvas.
        if (AppState.currentPicture == null) {

            closeScale = 0f;
        }

        // Cleared before the tween starts, so callers must read AppState.currentPicture before
        // calling this method.
        AppState.currentPicture = null;
        board.setTouchable(true);
        final Tweener animator = Tweener.to(currentSprite, 0.5f, new TweenParam[]{
                new TweenParam("scaleX", closeScale), new TweenParam("scaleY", closeScale),
                new TweenParam("alpha", 1.0f), new TweenParam("x", ViewUtil.getGlobalX(currentPic)),
                new TweenParam("y", ViewUtil.getGlobalY(currentPic)),
                new TweenParam("rotationZ", 0)});

        animator.setOnCompleteListener(new Animation.OnCompleteListener() {
            @Override
            public void onComplete() {
                animator.target.removeFromParent();
            }
        });
    }

    /**
     * Runs on the GL thread because it creates textures. It decodes the current record's small
     * image and shows it on both the tile and the zoom sprite, so the shrink animation already
     * shows the new thumbnail. closePicture comes last because it clears AppState.currentPicture,
     * which the lines before it read.
     */
    public void updateCurrentPicture() {

        Engine.getGlThread().post(new Runnable() {
            public void run() {
                Bitmap image = BitmapLoader.decode(AppState.currentPicture.getSmallPath());
                TextureInfo textureInfo = new TextureInfo(image, true);
                currentPic.setThumbnailPath(textureInfo.getTextureId(), null);
                currentPic.path = AppState.currentPicture.getPath();
                currentSprite.replaceTexture(textureInfo.getTextureId());
                closePicture();
            }
        });
    }

    /**
     * Returns the "small" entry when the path is a JSON record, or otherwise prefixes the plain
     * path. Example: "a.png" gives "small_a.png".
     */
    private String getSmallFileName(String path) {
        String smallPath;
        try {
            JSONObject record = new JSONObject(path);
            smallPath = record.getString("small");
        } catch (JSONException e) {
            smallPath = "small_" + path;
            e.printStackTrace();
        }
        return smallPath;
    }

    /**
     * Adds a tile for the record held in AppState.currentPicture and inserts it just before the
     * new-picture tile. The records are reloaded first so that findRecordById can find the new id
     * when the tile is tapped later.
     */
    public void addPicture(String path, long picId) {
        getSmallFileName(path);
        pictureRecords = SpaceCache.getInstance().queryPictures(AppState.spaceId);
        Engine.getGlThread().post(new Runnable() {
            public void run() {
                Bitmap image = BitmapLoader.decode(AppState.currentPicture.getSmallPath());
                final ThumbnailSprite item = new ThumbnailSprite(AppState.currentPicture, false);
                item.index = getChildCount() - 1;
                item.pictureId = picId;
                item.path = path;
                item.setSize(cellWidth, cellHeight);
                Sprite shadow = new Sprite(shadowImage.getWidth(), shadowImage.getHeight(), 10, 10);
                shadow.setTexture(shadowImage.getTextureId());
                shadow.depthTest = false;

                item.addChild(shadow);
                ShadowHelper.warp(shadow, shadowImage.getHeight() / 2, (int) (cellWidth + shadowImage.getWidth() / 2), (int) cellHeight + shadowImage.getHeight() / 2, 10, 10);

                Sprite loadingSprite = new Sprite(loadingIcon.getWidth(), loadingIcon.getHeight(), 1, 1);
                loadingSprite.depthTest = false;
                loadingSprite.setTexture(loadingIcon.getTextureId());
                item.addChild(loadingSprite);
                item.loadingSprite = loadingSprite;
                item.setScale(1f,1f);
                // Inserting at the index of the last child keeps the new-picture tile at the end
                // of the grid.
                board.content.addChild(item, board.content.getChildCount() - 1);
                item.touchable = true;
                item.setTouchListener(new InteractiveObject.TouchListener() {
                    public void onClick() {
                        if (item.index == -1) {
                            AppState.currentPicture = null;
                            openPicture(item);
                        } else {
                            showPictureMenu(item);
                        }
                    }
                });

                // Becomes the target of closePicture, so the zoom sprite shrinks into the freshly
                // added tile.
                currentPic = item;
                try {
                    // Any exception from clearing the zoom sprite's texture is ignored.
                    currentSprite.setTexture(0);
                } catch (Exception ex) {
                }
                item.refresh();
                TextureInfo textureInfo = new TextureInfo(image, true);
                currentSprite.replaceTexture(textureInfo.getTextureId());
                // Runs before closePicture so that the tile's global position, used as the tween
                // target, is already its final grid slot.
                refreshLayout();
                closePicture();
            }
        });

    }

    /**
     * Sets currentPic and AppState.currentPicture before the menu opens, so every callback acts on
     * the chosen tile's record. The record is null if the id is missing from pictureRecords.
     */
    private void showPictureMenu(final ThumbnailSprite picture) {
        currentPic = picture;
        AppState.currentPicture = findRecordById(picture.pictureId);
        PicMenu menuDialog = new PicMenu(this);
        menuDialog.setOnMenuListener(new PicMenu.OnMenuListener() {

            @Override
            public void onSetCover() {
                // Marks the space as having work and makes the chosen tile's path its cover, then
                // writes the space through the DAO.
                PaperSpaceEntity space = SpaceCache.getInstance().findSpace(AppState.spaceId);
                space.setIsWork(1);
                space.setCoverPath(currentPic.path);
                DaoManager.getInstance().getPaperSpaceDao().update(space);
            }

            @Override
            public void onDelete() {
                // The confirm dialog is built in a runnable posted to the engine handler, and the
                // file and record deletion is posted to the GL thread because it changes the
                // sprite tree.
                PendingTask.runnable = new Runnable() {
                    public void run() {
                        MessageDialog dialog = new MessageDialog(Engine.getContext(),
                                Engine.getContext().getString(R.string.delete), true);

                        dialog.setOnDialogListener(new MessageDialog.OnDialogListener() {

                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                Engine.getGlThread().post(new Runnable() {
                                    public void run() {
                                        try {
                                            // A JSON path holds a "small" thumbnail name and a
                                            // "big" array of pages, each with its own "path". All
                                            // of these are file names under the app's files
                                            // directory.
                                            final JSONObject path = new JSONObject(currentPic.path);
                                            final JSONArray pageArray = path.getJSONArray("big");
                                            File bigfile;
                                            File smallfile = new File(Engine.getContext().getFilesDir() + "/" + path.getString("small"));
                                            if (smallfile.exists()) {
                                                smallfile.delete();
                                            }
                                            for (int i = 0; i < pageArray.length(); i++) {
                                                bigfile = new File(Engine.getContext().getFilesDir() + "/" + new JSONObject(pageArray.get(i).toString()).getString("path"));
                                                if (bigfile.exists()) {
                                                    bigfile.delete();
                                                }
                                                try {
                                                    // A page path is also tried as an image id. Paths
                                                    // that are not numbers throw, and the exception is
                                                    // ignored.
                                                    long imageId = Long.valueOf(new JSONObject(pageArray.get(i).toString()).getString("path"));
                                                    DaoManager.getInstance().getImageEntityDao().deleteByKey(imageId);
                                                } catch (Exception ex) {
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // A path that is not JSON is a single plain file name
                                            // with a "small_"-prefixed thumbnail, and both files
                                            // are deleted.
                                            File pageViewFile = new File(Engine.getContext().getFilesDir() + "/small_" + currentPic.path);
                                            if (pageViewFile.exists()) {
                                                pageViewFile.delete();
                                            }
                                            pageViewFile = new File(Engine.getContext().getFilesDir() + "/" + currentPic.path);
                                            if (pageViewFile.exists()) {
                                                pageViewFile.delete();
                                            }
                                        }
                                        // The record row is deleted last, after its files.
                                        DaoManager.getInstance().getPictureEntityDao().deleteByKey(currentPic.pictureId);
                                        // PicRecordDeleter receives the tile before currentPic is
                                        // cleared on the next line.
                                        new PicRecordDeleter(currentPic);
                                        currentPic = null;
                                        // The records are reloaded so that later id lookups no
                                        // longer find the deleted picture.
                                        pictureRecords = SpaceCache.getInstance().queryPictures(AppState.spaceId);
                                        refreshLayout();
                                        Engine.getGlView().requestRender();
                                    }
                                });
                                Engine.getGlView().requestRender();
                            }
                        });
                    }
                };
                Engine.getHandler().post(PendingTask.runnable);
            }

            @Override
            public void onOpen() {
                openPicture(picture);
            }

            @Override
            public void onShare() {
                PendingTask.runnable = new Runnable() {
                    public void run() {
                        // Shares the chosen tile's stored path, with 0 as the id argument.
                        ShareActivity.start(Engine.getContext(), 0L, currentPic.path, null);
                    }
                };
                Engine.getHandler().post(PendingTask.runnable);

            }

            @Override
            public void onExport() {
                renderToBitmap();
            }

            @Override
            public void onBack() {
                // The owner is told first, then close snapshots the scene for it.
                listener.onReady();
                close();
            }

            @Override
            public void onCopy() {
                PendingTask.runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Copies off the main thread because it copies files. Each page file and
                        // the thumbnail get fresh UUID names, and a new record is stored in the
                        // same space with the source's background and text settings. Example:
                        // {"small":"s","big":[{"path":"p","display":0}]} becomes
                        // {"small":"<uuid1>","big":[{"display":0,"path":"<uuid2>"}]}.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                PicaureEntity source = AppState.currentPicture;
                                JSONObject oldPathJson = null;
                                JSONArray oldBigArr;
                                try {
                                    oldPathJson = new JSONObject(source.getPath());
                                    oldBigArr = oldPathJson.getJSONArray("big");
                                } catch (JSONException e1) {
                                    // A plain path is one shown page whose thumbnail is "small_" + path.
                                    HashMap<String, Object> page = new HashMap<String, Object>();
                                    page.put("path", source.getPath());
                                    page.put("display", 0);
                                    // The page list is built the same way as a parsed record, so
                                    // the copy loop below handles both forms alike.
                                    oldBigArr = new JSONArray(java.util.Collections.singletonList(page));
                                    oldPathJson = new JSONObject(java.util.Collections.singletonMap("small", "small_" + source.getPath()));
                                }

                                JSONObject newPathJson = new JSONObject();
                                JSONArray newBigArr = new JSONArray();
                                try {
                                    newPathJson.put("small", UUID.randomUUID().toString());
                                    for (int i = 0; i < oldBigArr.length(); i++) {
                                        JSONObject c = new JSONObject();
                                        String uuid = UUID.randomUUID().toString();
                                        copyFile(((JSONObject) oldBigArr.get(i)).getString("path"),uuid);
                                        c.put("display", ((JSONObject) oldBigArr.get(i)).getInt("display"));
                                        c.put("path",uuid);
                                        newBigArr.put(c);
                                    }
                                    newPathJson.put("big",newBigArr);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    copyFile(oldPathJson.getString("small"), newPathJson.getString("small"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // The id is passed as null so that the DAO assigns one on insert,
                                // which makes copy.getId() valid afterwards.
                                PicaureEntity copy = new PicaureEntity(null, AppState.spaceId, "picture", newPathJson.toString(),
                                        source.getIsHaveBg(), source.getText(), source.getBgUrl(),
                                        source.getBgX(), source.getBgY(), source.getBgScale(), source.getBgAlpha(),
                                        source.getBgColor(), null);

                                DaoManager.getInstance().getPictureEntityDao().insert(copy);
                                savedJson = newPathJson.toString();
                                savedId = copy.getId();
                                return null;
                            }

                            protected void onPostExecute(Void result) {
                                // close renders the scene to a texture, so it is posted to the GL
                                // thread instead of running here.
                                Engine.getGlThread().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        close();
                                        Engine.getGlView().requestRender();
                                    }
                                });
                                Engine.getGlView().requestRender();
                            }
                        }.execute();

                    }
                };
                Engine.getHandler().post(PendingTask.runnable);
            }

            @Override
            public void onPlayTutorial() {
                MobclickAgent.onEvent(Engine.getContext(), "playtutorial");

                // Only names exactly eight characters long start the tutorial. Their eighth
                // character is passed to Html5Activity as "extra", so a name ending in "5" passes
                // "5".
                if(currentPic.getName() != null && currentPic.getName().length() == 8){
                    Log2.debug(currentPic.getName());
                    final String extra = currentPic.getName().substring(7, 8);
                    PendingTask.runnable = new Runnable() {
                        public void run() {
                            Intent intent = new Intent(Engine.getContext(),
                                    Html5Activity.class);
                            intent.putExtra("extra", extra);

                            ((Activity) Engine.getContext()).startActivityForResult(intent,
                                    1);
                            ((Activity) Engine.getContext())
                                    .overridePendingTransition(0, 0);
                        }
                    };
                    Engine.getHandler().post(PendingTask.runnable);
                }

            }

        });

    }

    /**
     * Copies one file to another inside the app's files directory in 5 KB chunks and overwrites
     * the target. A missing source throws FileNotFoundException to the caller.
     */
    public static void copyFile(String sourceFileName, String targetFileName)
            throws IOException {
        Log2.debug("sourceFileName:" + sourceFileName);
        File inputFile = new File(Engine.getContext().getFilesDir(), sourceFileName);

        File outputFile = new File(Engine.getContext().getFilesDir(), targetFileName);

        FileInputStream fis = new FileInputStream(inputFile);
        BufferedInputStream bis = new BufferedInputStream(fis);
        FileOutputStream fos = new FileOutputStream(outputFile);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        byte[] buffer = new byte[5 * 1024];
        int c;
        while ((c = bis.read(buffer)) != -1) {
            bos.write(buffer, 0, c);
        }
        bos.flush();
        bis.close();
        bos.close();
        fos.close();
        fis.close();
    }

    private void openPicture(final ThumbnailSprite
                                     picture) {

        // Disables touch on the board while the zoom sprite covers it. closePicture turns it back
        // on.
        currentPic = picture;
        board.setTouchable(false);

        // The zoom sprite is a separate tile-sized copy placed at the tile's global position, so
        // the tile itself stays in the grid.
        currentSprite = new Sprite(cellWidth,
                cellHeight, 1, 1);
        currentSprite.depthTest = false;
        if (picture.pictureId == -1L) {
            currentSprite.setTexture(picture.textureId);
        } else {
            // A record tile's picture texture is taken from its child 2, which depends on the
            // order in which children were added.
            currentSprite.setTexture(((Sprite) picture.getChildAt(2)).textureId);
        }
        currentSprite.setX(ViewUtil.getGlobalX(picture));
        currentSprite.setY(ViewUtil.getGlobalY(picture));
        addChild(currentSprite);
        if (picture.pictureId == -1L) {//新建时添加白色背景

            Sprite background = new Sprite(cellWidth, cellHeight, 1, 1);
            background.setColor(
                    244.0F,
                    243.0F,
                    239.0F);
            currentSprite.addChild(background);
            AppState.currentPicture = null;

            // Counts new canvases in preferences, starting at 1. It sends the current count with
            // the "new_canvas" event and then stores the count plus one.
            int newPicCount = Preferences.getInstance().getInt("new_canvas", 1);
            HashMap<String, String> event = new HashMap<String, String>();
            event.put("canvasCount", String.valueOf(newPicCount));
            MobclickAgent.onEvent(Engine.getContext(), "new_canvas", event);
            Preferences.getInstance().putInt("new_canvas", newPicCount + 1);
        } else {

            AppState.currentPicture = findRecordById(picture.pictureId);
        }
        // Example: a 270-pixel-wide sprite on a 1080-pixel screen gives a scale of 4. With a
        // height of 426 and a 1920-pixel screen, the y target is -(1920 - 4 * 426) / 2 = -108.
        float scale2 = Screen.width / (float) currentSprite.width;

        Tweener.to(currentSprite, 0.5f, new TweenParam[]{new TweenParam("x", 0),
                new TweenParam("y", 0 - (Screen.height - scale2 * currentSprite.height) / 2.0f),
                new TweenParam("scaleX", Screen.width / (float) currentSprite.width),
                new TweenParam("scaleY", Screen.width / (float) currentSprite.width)}).setOnCompleteListener(new Animation.OnCompleteListener() {

            @Override
            public void onComplete() {
                // The activity is started only when the zoom tween completes, and a loading
                // overlay is added to the root view first.
                PendingTask.runnable = new Runnable() {
                    public void run() {
                        LoadingFrameLayout v = new LoadingFrameLayout(Engine.getContext());
                        Engine.getRootView().addView(v);
                        Intent intent = new Intent(Engine.getContext(), DrawBoardActivity.class);
                        ((Activity) Engine.getContext()).startActivityForResult(intent, 1);
                        ((Activity) Engine.getContext()).overridePendingTransition(0, 0);
                    }
                };
                Engine.getHandler().post(PendingTask.runnable);
            }
        });

        Tweener.to(new Sprite(), 0.6f,
                new TweenParam[]{new TweenParam("x", 0)})
                .setOnCompleteListener(new Animation.OnCompleteListener() {

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Linear search of the loaded records. It returns null when the id is not among them, for
     * example if the list was not reloaded after an insert.
     */
    private PicaureEntity findRecordById(long pictureId) {
        for (int i = 0; i < pictureRecords.size(); i++) {
            if (pictureId == pictureRecords.get(i).getId()) {
                return pictureRecords.get(i);
            }
        }
        return null;
    }

    /**
     * Sends message 1011 to the engine handler, then composes the current record on a background
     * task, and sends 1012 when the task finishes. AppState.currentPicture must be set, because
     * every layer reads it.
     */
    private void renderToBitmap() {
        Engine.getHandler().sendEmptyMessage(1011);
        new AsyncTask<Void, Void, Void>() {

            protected void onPreExecute() {
            }

            protected Void doInBackground(Void... params) {
                photoLost = false;
                exportBitmap = Bitmap.createBitmap(AppState.canvasWidth,
                        AppState.canvasHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(exportBitmap);
                // The stored background colour is an integer written as a string. Without one, a
                // fixed light tone is used.
                if (AppState.currentPicture.getBgColor() != null) {
                    canvas.drawColor(Integer.valueOf(AppState.currentPicture.getBgColor()));
                } else {
                    canvas.drawColor(Color.argb(255, 244, 243, 239));
                }

                if (AppState.currentPicture.getIsHaveBg() == 1) {
                    Bitmap bg = BitmapLoader.load(AppState.currentPicture.getBgUrl());
                    if (bg != null) {
                        // The image is first fitted inside the canvas, then scaled and moved by
                        // the record's own background settings.
                        float bgScale = fitScale(bg.getWidth(), bg.getHeight(), AppState.canvasWidth, AppState.canvasHeight);
                        bg = BitmapTools.scale(bg, bgScale);

                        Matrix matrix = new Matrix();
                        matrix.postScale(AppState.currentPicture.getBgScale(), AppState.currentPicture.getBgScale());
                        matrix.postTranslate(AppState.currentPicture.getBgX(), AppState.currentPicture.getBgY());

                        Paint paint = new Paint();
                        // Background alpha is stored as a percentage. Example: 50 / 100 * 255 =
                        // 127.5, which becomes 127.
                        paint.setAlpha((int) (AppState.currentPicture.getBgAlpha() / 100f * 255));
                        canvas.drawBitmap(bg, matrix, paint);
                    } else {
                        photoLost = true;
                    }
                }
                String path = AppState.currentPicture.getPath();
                try {
                    JSONArray bigArray = new JSONObject(path).getJSONArray("big");
                    for (int i = 0; i < bigArray.length(); i++) {
                        if (new JSONObject(bigArray.get(i).toString()).getInt("display") == 0) {// visible
                            Bitmap item = null;
                            try {
                                // decodeFile returns null for a missing or unreadable file, so the
                                // copy below then throws and the catch tries the image-id route.
                                item = BitmapFactory
                                        .decodeFile(Engine
                                                .getContext()
                                                .getFilesDir()
                                                + "/"
                                                + new JSONObject(
                                                bigArray
                                                        .get(
                                                                i)
                                                        .toString())
                                                .getString("path"));
                                item = item.copy(
                                        Bitmap.Config.ARGB_8888, true);
                                canvas.drawBitmap(item, 0, 0, null);
                                item.recycle();
                            } catch (Exception e) {
                                try {
                                    // If the page file cannot be decoded, its path is tried as an
                                    // image id, and that image is drawn instead. A failure there
                                    // draws nothing for the page.
                                    item = BitmapLoader.load(SpaceCache.getInstance().getImage(Long.valueOf(new JSONObject(bigArray.get(i).toString()).getString("path"))).getPath());
                                    canvas.drawBitmap(item, 0, 0, null);
                                    item.recycle();
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // If the path is not a JSON record, it is treated as one plain file name. If
                    // that file fails to decode, the path is tried as an image id.
                    e.printStackTrace();
                    Bitmap item = null;
                    try {
                        item = BitmapFactory.decodeFile(Engine.getContext().getFilesDir()
                                + "/" + path);
                        item = item.copy(Bitmap.Config.ARGB_8888, true);
                        canvas.drawBitmap(item, 0, 0, null);
                        item.recycle();
                    } catch (Exception ex) {
                        try {
                            item = BitmapLoader.load(SpaceCache.getInstance().getImage(Long.valueOf(path)).getPath());
                            canvas.drawBitmap(item, 0, 0, null);
                            item.recycle();
                        } catch (Exception ex2) {
                        }
                    }
                }
                String content = AppState.currentPicture.getText();
                if (content != null && !content.equals("")) {//文本json数据
                    try {
                        // Only the first element of the text array is drawn.
                        JSONArray ja = new JSONArray(content);

                        JSONObject item = (JSONObject) ja.get(0);
                        String text;
                        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                        textPaint.setColor(item.getInt("fontColor"));
                        // fontSize is read in sp and converted to pixels with the device's display
                        // metrics.
                        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, item.getInt("fontSize"), Engine.getContext().getResources().getDisplayMetrics()));
                        try {
                            // fontType is a file name under /system/fonts. If loading it fails,
                            // the paint keeps its default typeface.
                            Typeface tf = Typeface.createFromFile("/system/fonts/"
                                    + item.getString("fontType"));
                            textPaint.setTypeface(tf);
                        } catch (Exception ex) {
                        }
                        text = item.getString("text");
                        Layout.Alignment alignment = null;
                        // Only the values 3, 17 and 5 set an alignment. Any other value leaves it
                        // null.
                        if (item.getInt("align") == 3) {
                            alignment = Layout.Alignment.ALIGN_NORMAL;
                        }
                        if (item.getInt("align") == 17) {
                            alignment = Layout.Alignment.ALIGN_CENTER;
                        }
                        if (item.getInt("align") == 5) {
                            alignment = Layout.Alignment.ALIGN_OPPOSITE;
                        }
                        // The text wraps at the stored width "w", with a line-spacing multiplier
                        // of 1 and no extra spacing.
                        StaticLayout staticLayout = new StaticLayout(text, textPaint, item.getInt("w"), alignment, 1, 0, false);

                        // The translate moves the origin to the text box. Nothing is drawn after
                        // it, so the canvas is not restored.
                        canvas.translate(item.getInt("x"), item.getInt("y"));
                        staticLayout.draw(canvas);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // Called inside doInBackground, so the PNG is written off the main thread.
                saveBitmapToGallery();
                return null;
            }

            protected void onPostExecute(Void result) {
                Engine.getHandler().sendEmptyMessage(1012);
                // photoLost is set when the background image could not be loaded, and only the
                // user is told.
                if (photoLost) {
                    Toast.makeText(Engine.getContext(),
                            Engine.getContext().getResources().getText(R.string.tip_photo_lose),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Shared between the export task and saveBitmapToGallery. photoLost is read back in
     * onPostExecute.
     */
    Bitmap exportBitmap = null;
    Boolean photoLost = false;

    /**
     * Writes the export bitmap as a PNG, named by the current time in milliseconds, into a
     * "PaperOne" folder at the root of external storage. It recycles the bitmap afterwards, so the
     * bitmap is good for one save only. A write failure is printed, and the scan and success
     * dialog are still posted.
     */
    private void saveBitmapToGallery() {
        File appDir = new File(Environment.getExternalStorageDirectory(), "PaperOne");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".png";
        final File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect.
            exportBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        exportBitmap.recycle();
        // 通知图库更新
        PendingTask.runnable = new Runnable() {
            public void run() {
                Engine
                        .getContext()
                        .sendBroadcast(
                                new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.parse("file://" + file.getPath())));
                new MessageDialog(Engine.getContext(), Engine.getContext()
                        .getResources().getString(R.string.successfully_save_to_gallery), false);
            }
        };
        Engine.getHandler().post(PendingTask.runnable);
    }

    /**
     * Returns the largest scale that keeps the whole source inside the destination with its aspect
     * ratio kept. Both branches work out to the smaller of dstWidth/srcWidth and
     * dstHeight/srcHeight. Example: 2000x1000 into 1080x1920 gives 0.54, and 1000 * 0.54 = 540
     * fits the height.
     */
    public float fitScale(float srcWidth, float srcHeight, float dstWidth, float dstHeight) {
        if (srcWidth >= srcHeight) {
            float scale = dstWidth / srcWidth;
            if (scale * srcHeight > dstHeight) {
                scale = dstHeight / srcHeight;
            }
            return scale;
        } else {
            float scale = dstHeight / srcHeight;
            if (scale * srcWidth > dstWidth) {
                scale = dstWidth / srcWidth;
            }
            return scale;
        }
    }
}
