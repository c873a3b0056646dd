/*
 * Robolectric tests for the picture grid of a space, opened from the gallery with app.openSpace.
 * Each picture is a ThumbnailSprite tile in the ScrollLayer that is child 0 of
 * AppState.picListScene, and one more tile, with index -1, follows the pictures and starts a new
 * board. The first space starts with six pictures, so the grid shows seven tiles. The tests check
 * tile order, loading and cancelling thumbnails, each menu entry and the new tile. They also check
 * how a DrawBoardActivity result is brought back into the grid.
 */
package com.renroro.paper.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ixtafen.greendao.PaperSpaceEntity;
import com.ixtafen.greendao.PicaureEntity;
import com.k3d.engine.Engine;
import com.k3d.engine.core.Screen;
import com.k3d.engine.display.sprite.Sprite;
import com.k3d.engine.storage.Preferences;
import com.renroro.paper.AppDriver;
import com.renroro.paper.LoadingFrameLayout;
import com.renroro.paper.ShareActivity;
import com.renroro.paper.cache.DaoManager;
import com.renroro.paper.cache.SpaceCache;
import com.renroro.paper.widget.ScrollContainer;

import ixtafen.drawboard.AppState;
import ixtafen.drawboard.DrawBoardActivity;
import ixtafen.drawboard.Html5Activity;
import ixtafen.drawboard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SpaceTest {

    /**
     * Menu entry indices, passed to app.menu together with a tile index: app.menu(2, OPEN) picks
     * the OPEN entry of tile 2.
     */
    static final int OPEN = 0, SHARE = 1, EXPORT = 2, COPY = 3, DELETE = 4, SET_COVER = 5, TUTORIAL = 6, BACK = 7;

    AppDriver app;
    String spaceId;

    @Before
    public void setUp() {
        app = AppDriver.start();
        spaceId = SpaceCache.getInstance().spaces.get(0).getSpaceId();
    }

    private List<PicaureEntity> pictures() {
        return SpaceCache.getInstance().queryPictures(spaceId);
    }

    /**
     * Tile count: one per picture plus the trailing new tile.
     */
    private int tiles() {
        return ((ScrollLayer) AppState.picListScene.getChildAt(0)).content.getChildCount();
    }

    /**
     * Waits through AppDriver.waitFor until the condition holds, for work that finishes
     * asynchronously, such as thumbnail loading.
     */
    private void until(Callable<Boolean> condition) {
        app.waitFor(condition);
    }

    @Test
    public void aSpaceOpensToItsPicturesInIdOrderAndLoadsThumbnailsInView() throws Exception {
        // Twelve more rows reuse the first picture's path, so the space holds 18 pictures and the
        // grid 19 tiles.
        for (int i = 0; i < 12; i++) {
            DaoManager.getInstance().getPictureEntityDao().insert(new PicaureEntity(null, spaceId, "more", pictures().get(0).getPath(),
                    0, "", null, 0f, 0f, 0f, 0f, null, null));
        }
        app.openSpace();
        List<PicaureEntity> pictures = pictures();
        assertEquals(19, tiles());
        // Tiles follow ascending picture ids, and tile 18, the new tile, is marked by index -1.
        for (int i = 0; i < 18; i++) assertEquals((long) pictures.get(i).getId(), app.tile(i).pictureId);
        assertEquals(-1, app.tile(18).index);
        final ThumbnailSprite first = app.tile(0);
        // A tile has two children until its thumbnail shows as a third.
        until(() -> first.getChildCount() == 3);
        // A load cancelled before its task starts adds nothing, on a tile that scrolled out or one never loaded.
        ThumbnailSprite far = app.tile(17);
        // The second tile is built outside the grid and was never loaded before.
        for (ThumbnailSprite tile : new ThumbnailSprite[]{far, new ThumbnailSprite(pictures.get(0), false)}) {
            tile.loadThumbnail();
            tile.cancelLoad();
        }
        // After a second of idling, far still has two children, so its cancelled load added
        // nothing.
        app.idle(1000);
        assertEquals(2, far.getChildCount());

        ScrollLayer board = (ScrollLayer) AppState.picListScene.getChildAt(0);
        float y = board.content.getY();
        // The first drag has zero length; the second sweeps from near the bottom to near the top
        // and scrolls the content up.
        app.drag(10, Screen.height - 10, 10, Screen.height - 10);
        app.drag(10, Screen.height - 10, 10, 10);
        assertTrue(board.content.getY() < y);
        // The first tile leaves view and drops its thumbnail, back to two children.
        assertFalse(first.isVisible());
        assertEquals(2, first.getChildCount());
        // Dragging back restores the content's y, and the thumbnail loads again.
        app.drag(10, 10, 10, Screen.height - 10);
        assertEquals(y, board.content.getY(), 0.01f);
        until(() -> first.getChildCount() == 3);

        // Nor does one cancelled after its decoding but before its thumbnail shows.
        first.refresh();
        // Sleeping lets the decode run while runOneTask drains main-looper tasks one at a time, so
        // the loop stops as soon as decoding clears, with later tasks still queued.
        while (first.decoding) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        first.cancelLoad();
        // After cancelling, the test idles and then starts a fresh load.
        app.idle(1000);
        first.loadThumbnail();
        until(() -> first.getChildCount() == 3);
        // A further second of idling keeps the count at 3, so the cancelled decode's result never
        // shows as a fourth child.
        app.idle(1000);
        assertEquals(3, first.getChildCount());
    }

    @Test
    public void openZoomsThePictureUpAndStartsTheBoard() {
        app.openSpace();
        // OPEN on tile 2 sets AppState.currentPicture to the third picture, starts
        // DrawBoardActivity for a result and adds a LoadingFrameLayout as the root view's second
        // child.
        app.menu(2, OPEN);
        Intent board = shadowOf(app.main).getNextStartedActivityForResult().intent;
        assertEquals(DrawBoardActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(pictures().get(2).getId(), AppState.currentPicture.getId());
        assertTrue(Engine.getRootView().getChildAt(1) instanceof LoadingFrameLayout);
    }

    @Test
    public void theNewTileStartsAnEmptyBoardAndCountsNewCanvases() {
        app.openSpace();
        // Tile 6 is the new tile, since the space has six pictures.
        app.tap(app.tile(6));
        app.idle(1000);
        // A new board leaves currentPicture null.
        assertNull(AppState.currentPicture);
        assertEquals(DrawBoardActivity.class.getName(), shadowOf(app.main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // new_canvas reads 2, where 1 is only the default passed for an unset key.
        assertEquals(2, Preferences.getInstance().getInt("new_canvas", 1));
    }

    /** The board opened from the grid, drawn on and left: Main puts the result back on the grid. */
    private void draw(int tile, boolean menu, boolean stroke) {
        // menu true opens an existing picture through its OPEN entry; false taps the tile, which
        // on the trailing tile starts an empty board.
        if (menu) app.menu(tile, OPEN);
        else app.tap(app.tile(tile));
        app.idle(1000);
        Intent intent = shadowOf(app.main).getNextStartedActivityForResult().intent;
        // Robolectric records started activities without launching them, so the board is built
        // from Main's intent.
        DrawBoardActivity board = Robolectric.buildActivity(DrawBoardActivity.class, intent).setup().get();
        if (stroke) {
            View content = board.findViewById(android.R.id.content);
            // ACTION_DOWN, ACTION_MOVE and ACTION_UP are 0, 2 and 1, so x = 50 + action * 40 gives
            // 50, 130 and 90 at y 100: a short horizontal stroke.
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                content.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50 + action * 40, 100, 0));
            }
        }
        // Back sets the board's result, and handing that intent to Main as RESULT_OK delivers it
        // as the started activity's result.
        board.onBackPressed();
        shadowOf(app.main).receiveResult(intent, Activity.RESULT_OK, shadowOf(board).getResultIntent());
        app.idle(1000);
        // Only one root child remains, so the LoadingFrameLayout added on open is gone.
        assertEquals(1, Engine.getRootView().getChildCount());
    }

    @Test
    public void theBoardsResultComesBackToTheGrid() {
        app.openSpace();
        // Drawing on the new tile adds a seventh picture at tile 6, moving the new tile to 7 for
        // eight tiles in all.
        draw(6, false, true);
        assertEquals(8, tiles());
        assertEquals(7, pictures().size());
        assertEquals((long) pictures().get(6).getId(), app.tile(6).pictureId);
        assertEquals(-1, app.tile(7).index);
        final ThumbnailSprite drawn = app.tile(6);
        until(() -> drawn.getChildCount() == 3);

        // Drawing again on that picture through its menu swaps the thumbnail's texture and clears
        // currentPicture once the result is back.
        int texture = ((Sprite) drawn.getChildAt(2)).textureId;
        draw(6, true, true);
        assertTrue(((Sprite) drawn.getChildAt(2)).textureId != texture);
        assertNull(AppState.currentPicture);

        // Leaving without a stroke keeps the stored path and adds no tile.
        String path = pictures().get(6).getPath();
        draw(6, true, false);
        assertEquals(path, pictures().get(6).getPath());
        assertEquals(8, tiles());
    }

    @Test
    public void shareStartsTheShareScreenWithThePicturesPath() {
        app.openSpace();
        // SHARE starts ShareActivity directly, not for a result, with the picture's path in
        // extra_text.
        app.menu(1, SHARE);
        Intent share = shadowOf(app.main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(pictures().get(1).getPath(), share.getStringExtra("extra_text"));
    }

    @Test
    public void exportSavesAPngToPaperOneAndSaysSo() throws Exception {
        // A 20 by 20 red PNG is saved as red.png in the files dir.
        Bitmap page = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(new File(app.main.getFilesDir(), "red.png"));
        page.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A drawn picture is added as picture 6; its path is JSON naming a small file and one big
        // page, red.png, with display 0.
        DaoManager.getInstance().getPictureEntityDao().insert(new PicaureEntity(null, spaceId, "drawn",
                "{\"small\":\"s.png\",\"big\":[{\"path\":\"red.png\",\"display\":0}]}", 0, "", null, 0f, 0f, 1f, 100f, null, null));
        app.openSpace();
        // Tile 0 is a plain picture whose path is a single file name.
        app.menu(0, EXPORT);
        // The export lands in PaperOne under external storage, and the wait also needs the root
        // view back to one child.
        final File dir = new File(Environment.getExternalStorageDirectory(), "PaperOne");
        until(() -> dir.exists() && dir.list().length == 1 && Engine.getRootView().getChildCount() == 1);
        assertTrue(dir.listFiles()[0].getName().endsWith(".png"));
        // The save is followed by a media-scanner broadcast and a dialog showing the success
        // string.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(app.main.getString(R.string.successfully_save_to_gallery),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A drawn picture's path lists its pages by file name, and the shown ones are drawn.
        app.menu(6, EXPORT);
        // After sorting by name, the test takes the second file as the drawn picture's export.
        until(() -> dir.list().length == 2 && Engine.getRootView().getChildCount() == 1);
        File[] files = dir.listFiles();
        Arrays.sort(files);
        // A red pixel at (5,5) shows the red.png page was drawn into the export.
        assertEquals(Color.RED, BitmapFactory.decodeFile(files[1].getPath()).getPixel(5, 5));
    }

    @Test
    public void copyAddsAPictureWithFreshFilesAndClosesTheSpace() throws Exception {
        app.openSpace();
        PicaureEntity source = pictures().get(0);
        // COPY adds a seventh picture and closes the space, detaching picListScene.
        app.menu(0, COPY);
        until(() -> pictures().size() == 7 && AppState.picListScene.getParent() == null);
        PicaureEntity copy = pictures().get(6);
        File filesDir = app.main.getFilesDir();
        // The copy's path is JSON.
        JSONObject path = new JSONObject(copy.getPath());
        File page = new File(filesDir, path.getJSONArray("big").getJSONObject(0).getString("path"));
        // The big page has the length of the source file, and the small file matches the source's
        // small_ thumbnail.
        assertEquals(new File(filesDir, source.getPath()).length(), page.length());
        assertEquals(new File(filesDir, "small_" + source.getPath()).length(), new File(filesDir, path.getString("small")).length());
        // Reopening the space shows eight tiles: seven pictures plus the new tile.
        app.idle(2000);
        app.openSpace();
        assertEquals(8, tiles());
    }

    @Test
    public void deleteAsksThenRemovesTheFilesTheRowAndTheTile() {
        app.openSpace();
        PicaureEntity doomed = pictures().get(1);
        File file = new File(app.main.getFilesDir(), doomed.getPath());
        app.menu(1, DELETE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button keeps everything: six pictures and seven tiles.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.idle(100);
        assertEquals(6, pictures().size());
        assertEquals(7, tiles());

        app.menu(1, DELETE);
        // The positive button removes the row, the picture file, its small_ thumbnail and the
        // tile, leaving five pictures and six tiles.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle(100);
        assertEquals(5, pictures().size());
        assertFalse(file.exists());
        assertFalse(new File(app.main.getFilesDir(), "small_" + doomed.getPath()).exists());
        assertEquals(6, tiles());
        // Tile 1 now holds the next picture, and its x matches tile 4's.
        assertEquals((long) pictures().get(1).getId(), app.tile(1).pictureId);
        assertEquals(app.tile(4).getX(), app.tile(1).getX(), 0.01f);
    }

    @Test
    public void setAsCoverShowsThePictureInTheGalleryAfterBack() {
        app.openSpace();
        PicaureEntity picture = pictures().get(3);
        // SET_COVER sets isWork to 1 on the space and stores the picture's path as its coverPath.
        app.menu(3, SET_COVER);
        PaperSpaceEntity space = SpaceCache.getInstance().findSpace(spaceId);
        assertEquals(1, (int) space.getIsWork());
        assertEquals(picture.getPath(), space.getCoverPath());

        // BACK closes the grid.
        app.menu(3, BACK);
        app.idle(2000);
        assertNull(AppState.picListScene.getParent());
        assertTrue(app.gallery().layer.touchable);
        PicListParams params = (PicListParams) app.gallery().layer.content.getChildAt(0);
        // The gallery tile then shows the small_ thumbnail of that picture as its cover, with a
        // texture loaded.
        assertEquals("small_" + picture.getPath(), params.coverPath);
        assertTrue(params.getCoverSprite().textureId != 0);
    }

    @Test
    public void aPresetAfterSetAsCoverKeepsThePicturesFilesAndTheGalleryStartsAgain() {
        app.openSpace();
        PicaureEntity picture = pictures().get(3);
        app.menu(3, SET_COVER);
        app.menu(3, BACK);
        app.idle(2000);
        PicListParams params = (PicListParams) app.gallery().layer.content.getChildAt(0);
        app.tap(params.optionsButton);
        // Child 0 of the options panel's preset strip is picked.
        Sprite preset = (Sprite) ((ScrollContainer) app.gallery().optionsItem.getChildAt(3)).content.getChildAt(0);
        app.tap(preset);
        File filesDir = app.main.getFilesDir();
        // Unlike a custom cover file, the picture's own files survive the preset choice.
        assertTrue(new File(filesDir, picture.getPath()).exists());
        assertTrue(new File(filesDir, "small_" + picture.getPath()).exists());
        // The tile drops coverPath and takes "images/" plus the preset's name.
        assertNull(params.coverPath);
        assertEquals("images/" + preset.getName(), params.coverImage);
        // The preset choice survives a restart, and the picture still opens its board.
        app.controller.pause().stop().destroy();
        app = AppDriver.start();
        params = (PicListParams) app.gallery().layer.content.getChildAt(0);
        assertNull(params.coverPath);
        assertEquals("images/" + preset.getName(), params.coverImage);
        app.openSpace();
        app.menu(3, OPEN);
        assertEquals(DrawBoardActivity.class.getName(), shadowOf(app.main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aTutorialPlaysOnlyForEightCharacterNames() {
        app.openSpace();
        // TUTORIAL on tile 4 starts Html5Activity for a result with extra "4".
        app.menu(4, TUTORIAL);
        Intent tutorial = shadowOf(app.main).getNextStartedActivityForResult().intent;
        assertEquals(Html5Activity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals("4", tutorial.getStringExtra("extra"));

        // Once tile 5 is renamed to the seven-character "picture", its TUTORIAL entry starts
        // nothing.
        app.tile(5).setName("picture");
        app.menu(5, TUTORIAL);
        assertNull(shadowOf(app.main).getNextStartedActivityForResult());
    }
}
