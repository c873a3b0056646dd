/*
 * Grid tile that loads a picture's thumbnail in the background and fades it in. loadThumbnail
 * posts to the main looper, which starts an AsyncTask. The task decodes off the UI thread, and its
 * onPostExecute posts to the GL thread to attach the sprite. loading, decoding and loadTask are
 * shared with cancelLoad, so that a cancelled or repeated request neither starts twice nor adds a
 * stale thumbnail. loadingSprite is set from outside; while it is null, a finished load adds
 * nothing.
 */
package com.renroro.paper.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.ixtafen.greendao.PicaureEntity;
import com.k3d.engine.Engine;
import com.k3d.engine.EngineUtils;
import com.k3d.engine.core.Screen;
import com.k3d.engine.display.sprite.Sprite;
import com.k3d.engine.tween.TweenParam;
import com.k3d.engine.tween.Tweener;
import ixtafen.drawboard.util.BitmapLoader;

import org.json.JSONException;

public class ThumbnailSprite extends Sprite {

    protected Sprite thumbnail;
    public Sprite loadingSprite;

    /**
     * loading stays true from request until cancelLoad; decoding stays true until the decoded
     * bitmap reaches onPostExecute.
     */
    boolean loading = false;
    String path;

    long pictureId=-1;
    /** The tile's place in the grid; -1 is the "new picture" tile. */
    public int index;
    PicaureEntity picture;
    boolean fromFile;

    private AsyncTask loadTask;
    boolean decoding = false;
    public ThumbnailSprite() {
        super();
    }

    public ThumbnailSprite(PicaureEntity picture, boolean fromFile){
        this.picture = picture;
        this.fromFile = fromFile;
    }

    public ThumbnailSprite(int i){
        super(i, 1, 1);
    }

    public void loadThumbnail(){
        // Repeated calls while a load is active do nothing. Tiles built without a picture (the
        // no-argument and int constructors) never load.
        if (loading)return;
        if (picture==null)return;
        loading = true;
        decoding = true;
        final Runnable doRun = new Runnable(){
            @Override
            public void run() {
                // A load cancelled before this runs, or already started by an earlier post, starts
                // nothing.
                if (!loading || loadTask != null) return;
                loadTask = new AsyncTask(){

                    @Override
                    protected Object doInBackground(Object[] params) {
                        return loadBitmap((Void[])params);
                    }
                    @Override
                    protected void onPostExecute(Object result){
                        onBitmapLoaded((Bitmap)result);
                    }

                    protected Bitmap loadBitmap(Void... params){
                        Bitmap bitmap=null;
                        try{
                            if (fromFile){
                                // The asset name is the entity's string form plus ".png".
                                bitmap = EngineUtils.loadBitmap(Engine.getContext(), picture+".png");
                                return bitmap;
                            }
                            // Thumbnail bytes stored on the entity are used before any file on
                            // disk.
                            byte[] data = picture.getSmallPath();
                            if (data!=null){
                                bitmap = BitmapLoader.decode(data);
                                return bitmap;
                            }
                            final String smallPath = getSmallPath(picture.getPath());
                            // Any failure, such as decodeFile returning null for a missing file,
                            // is swallowed by the catch, and the result stays null.
                            bitmap = BitmapFactory.decodeFile(Engine.getContext().getFilesDir()+"/"+smallPath).copy(Bitmap.Config.ARGB_8888, true);
                        }
                        catch(Exception ex){}
                        return bitmap;
                    }

                    protected void onBitmapLoaded(final Bitmap bitmap){
                        // Cleared on the main thread, so a cancelLoad from this point on removes
                        // the thumbnail instead of cancelling the task.
                        decoding = false;
                        final AsyncTask task = this;
                        Engine.getGlThread().post(new Runnable(){
                            @Override
                            public void run() {
                                // A load cancelled meanwhile adds no thumbnail.
                                if (loadTask != task) return;
                                try{
                                    // Throws while loadingSprite is null, and in that case no
                                    // thumbnail is attached.
                                    loadingSprite.setVisible(false);
                                }
                                catch(Exception ex){
                                    return;
                                }
                                // A failed decode still adds an empty sprite, so the tile counts
                                // as loaded until it is cancelled.
                                if (bitmap == null) {
                                    thumbnail = new Sprite();
                                } else {
                                    thumbnail = new Sprite(bitmap);
                                    // Scales the image to a quarter of the screen width: a
                                    // 540-pixel bitmap on a 1080-wide screen gets 270/540 = 0.5.
                                    float s = (Screen.width*0.25f)/bitmap.getWidth();
                                    thumbnail.setScale(s, s);
                                }
                                addChild(thumbnail);
                                thumbnail.alpha = 0.0f;
                                Tweener.to(thumbnail, 0.5f, new TweenParam[]{new TweenParam("alpha", 1.0f)});
                            }
                        });

                        // Asks for a new frame so the queued GL work gets drawn.
                        Engine.getGlView().requestRender();
                    }
                };
                loadTask.execute(new Void[0]);
            }
        };
        // The AsyncTask is created and executed on the main looper.
        new Handler(Looper.getMainLooper()).post(doRun);
    }

    // The path is either a JSON object with a "small" entry or a plain file name
    static String getSmallPath(String path){
        try {
            org.json.JSONObject info = new org.json.JSONObject(path);
            return info.getString("small");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return "small_"+path;
    }

    /**
     * While decoding, the task is cancelled, and a cancelled AsyncTask skips onPostExecute. After
     * decoding, the thumbnail is removed and the loading sprite shown again. Resetting loading
     * lets a later loadThumbnail start over, and dropping loadTask keeps a cancelled load from
     * starting or adding its thumbnail.
     */
    public void cancelLoad(){
        if (!loading)return;
        // The else branch also runs when no task exists yet. In that case it just shows the
        // loading sprite again.
        if (decoding && loadTask != null)loadTask.cancel(true);
        else{
            if (thumbnail!=null) {
                thumbnail.removeFromParent();
                thumbnail = null;
            }
            try{
                loadingSprite.setVisible(true);
            }
            catch(Exception ex){
                return;
            }
        }
        loadTask = null;
        loading = false;
    }

    /**
     * Swaps the texture of the current thumbnail, which must already exist.
     */
    public void setThumbnailPath(int textureId, String thumbnailName){
        thumbnail.setTexture(textureId);
    }

    /** Loads the thumbnail again. */
    public void refresh(){
        cancelLoad();
        loadThumbnail();
    }
}
