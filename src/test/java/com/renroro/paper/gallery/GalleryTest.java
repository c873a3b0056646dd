/*
 * Robolectric tests for the gallery scene that AppDriver starts, where each space is a
 * PicListParams tile in a scrolling layer. setUp starts the app and takes the first tile.
 * openOptions taps that tile's options button, which adds a SpaceItem panel and leaves the layer
 * untouchable; assertClosed checks that both are undone. The tests cover scrolling (covers unload
 * off screen and reload on return), renaming, preset and custom covers, the locked custom cover,
 * an out-of-range cover key and the delete entry.
 */
package com.renroro.paper.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.ixtafen.greendao.PaperSpaceEntity;
import com.k3d.engine.core.Screen;
import com.k3d.engine.display.sprite.Sprite;
import com.k3d.engine.storage.Preferences;
import com.renroro.paper.AppDriver;
import com.renroro.paper.cache.SpaceCache;
import com.renroro.paper.widget.ScrollContainer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * app drives the activity and engine, space is the first gallery tile, and options is set only
     * by openOptions.
     */
    AppDriver app;
    PicListParams space;
    SpaceItem options;

    @Before
    public void setUp() {
        app = AppDriver.start();
        space = (PicListParams) app.gallery().layer.content.getChildAt(0);
    }

    private void openOptions() {
        app.tap(space.optionsButton);
        options = app.gallery().optionsItem;
        // The panel keeps the layer's touchable flag false until it closes.
        assertFalse(app.gallery().layer.touchable);
    }

    private void assertClosed() {
        // Closing detaches the panel from its parent and turns the layer's touchable flag back on.
        assertNull(options.getParent());
        assertTrue(app.gallery().layer.touchable);
    }

    @Test
    public void dragScrollsAndFarSpacesUnloadThenReload() {
        // Five more spaces are written to the database, then the app is restarted so the gallery
        // builds six tiles from the stored rows.
        for (int i = 0; i < 5; i++) SpaceCache.getInstance().createSpace("s" + i);
        app.controller.pause().stop().destroy();
        app = AppDriver.start();
        ScrollLayer layer = app.gallery().layer;
        PicListParams first = (PicListParams) layer.content.getChildAt(0);
        // Idling lets the first cover load; a textureId of 0 means that sprite has no texture
        // loaded.
        app.idle(100);
        assertTrue(first.isVisible() && first.getCoverSprite().textureId != 0);
        float x = layer.content.getX();
        // Each drag sweeps from 90% of the screen width to 0, so three drags move the content left
        // by more than two screen widths.
        app.drag(Screen.width * 0.9f, 100, 0, 100);
        app.drag(Screen.width * 0.9f, 100, 0, 100);
        app.drag(Screen.width * 0.9f, 100, 0, 100);
        assertTrue(layer.content.getX() < x - Screen.width * 2);
        // The first tile, now far off screen, is hidden and its cover texture released, while the
        // sixth tile is shown with its cover loaded.
        assertFalse(first.isVisible());
        assertEquals(0, first.getCoverSprite().textureId);
        PicListParams last = (PicListParams) layer.content.getChildAt(5);
        assertTrue(last.isVisible() && last.getCoverSprite().textureId != 0);
        // One drag of three screen widths to the right brings the content back to its starting x,
        // within 0.01, and the first cover is loaded again.
        app.drag(0, 100, Screen.width * 3, 100);
        assertEquals(x, layer.content.getX(), 0.01f);
        assertTrue(first.isVisible() && first.getCoverSprite().textureId != 0);
    }

    @Test
    public void renameStoresTheNameAndRetitles() {
        openOptions();
        // Child 2 of the options panel is the rename entry; the test idles 500 ms before reading
        // the dialog.
        app.tap(options.getChildAt(2));
        app.idle(500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        // The field is prefilled with the space's current name, here the default name of the first
        // space.
        assertEquals("案例", input.getText().toString());
        input.setText("Sketches");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs the queued main-thread work that applies the new name to the tile.
        app.idle(0);
        assertEquals("Sketches", space.title);
        // Reset rereads the stored name, so this checks that the rename reached the database and
        // not only the tile.
        SpaceCache.getInstance().reset();
        assertEquals("Sketches", SpaceCache.getInstance().spaces.get(0).getName());
        assertClosed();
    }

    @Test
    public void aPresetCoverIsStoredAndDropsTheCustomCover() throws Exception {
        PaperSpaceEntity entity = SpaceCache.getInstance().spaces.get(0);
        // A custom cover file is created in the files dir; setCoverPath changes only the in-memory
        // entity.
        File custom = new File(app.main.getFilesDir(), "custom.png");
        custom.createNewFile();
        entity.setCoverPath("custom.png");
        openOptions();
        ScrollContainer strip = (ScrollContainer) options.getChildAt(3);
        // The cover key is "cover" plus a number, so substring(5) yields the number: for cover7,
        // marker is 7.
        int marker = Integer.parseInt(entity.getCover().substring(5));
        // The strip's preset at child marker - 1 (child 6 for cover7) must share its x with child
        // 15.
        assertEquals(strip.content.getChildAt(marker - 1).getX(), strip.content.getChildAt(15).getX(), 0.01f);
        // Picks a preset other than the current one: child 4 when marker is 3, since child 2 is
        // then the current preset, and child 2 otherwise.
        Sprite cover = (Sprite) strip.content.getChildAt(marker == 3 ? 4 : 2);
        app.tap(cover);
        // Picking a preset deletes the custom cover file, clears coverPath and stores the preset
        // sprite's name as the cover.
        assertFalse(custom.exists());
        SpaceCache.getInstance().reset();
        assertEquals(cover.getName(), SpaceCache.getInstance().spaces.get(0).getCover());
        assertNull(SpaceCache.getInstance().spaces.get(0).getCoverPath());
        assertClosed();
    }

    @Test
    public void aCoverKeyOutsideThePresetsShowsNoCoverAndCannotOpenTheOptions() {
        PaperSpaceEntity entity = SpaceCache.getInstance().spaces.get(0);
        // cover0 lies outside the cover1 to cover15 range that created spaces get.
        entity.setCover("cover0");
        SpaceCache.getInstance().updateSpace(entity);
        app.controller.pause().stop().destroy();
        app = AppDriver.start();
        space = (PicListParams) app.gallery().layer.content.getChildAt(0);
        // After a restart the tile shows no cover texture.
        assertEquals(0, space.getCoverSprite().textureId);
        // Tapping the options button must throw IndexOutOfBoundsException; if the tap returns
        // normally, the thrown AssertionError fails the test.
        try {
            app.tap(space.optionsButton);
            throw new AssertionError("opened");
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void theCustomCoverIsLockedWithoutThePurchase() {
        openOptions();
        Sprite custom = (Sprite) options.getChildAt(0);
        // Child 0 is the custom cover entry, dimmed to alpha 0.3 while locked.
        assertEquals(0.3f, custom.alpha, 0.001f);
        app.tap(custom);
        // A tap on the locked entry starts no activity and requests no permission.
        assertNull(shadowOf(app.main).getNextStartedActivity());
        assertTrue(shadowOf(app.main).getLastRequestedPermission() == null);
    }

    @Test
    public void unlockedTheCustomCoverAsksForStorageThenTakesThePickedPicture() throws Exception {
        // Setting unlock_all in Preferences unlocks the custom cover entry.
        Preferences.getInstance().putBoolean("unlock_all", true);
        openOptions();
        app.tap(options.getChildAt(0));
        // Without the permission held, the first tap only asks for READ_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(app.main).getLastRequestedPermission().requestedPermissions[0]);

        // With WRITE_EXTERNAL_STORAGE granted, the second tap opens an ACTION_GET_CONTENT picker
        // instead of asking again.
        shadowOf(app.main).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.tap(options.getChildAt(0));
        Intent picker = shadowOf(app.main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A three-byte file in the cache dir is handed back as the picker's result.
        File picked = new File(app.main.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(app.main).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        PaperSpaceEntity entity = SpaceCache.getInstance().spaces.get(0);
        assertNotEquals(null, entity.getCoverPath());
        // The picked bytes land in the files dir under the new coverPath, and a length of 3 shows
        // all of them were written.
        assertEquals(3, new File(app.main.getFilesDir(), entity.getCoverPath()).length());
        assertClosed();
    }

    @Test
    public void deleteSpaceOnlyClosesTheOptions() {
        openOptions();
        // Child 1 is the delete entry, which removes nothing: the one space remains and the panel
        // closes.
        app.tap(options.getChildAt(1));
        assertEquals(1, SpaceCache.getInstance().spaces.size());
        assertClosed();
    }
}
