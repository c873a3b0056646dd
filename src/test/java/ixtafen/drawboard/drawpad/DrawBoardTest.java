/*
 * Robolectric tests that drive the drawing board the way a user would and check what it shows,
 * keeps and saves. Each test calls open to start the app, reach a space and launch
 * DrawBoardActivity with the intent the app builds, which fills activity and board. Touches go to
 * the activity's content view as MotionEvents, followed by an idle main looper, so every assertion
 * sees the work those events posted. Results are read from the board's strokeBitmaps, undo count,
 * layer lists and scale, from view states, and from the rows and files that leaving the board
 * writes.
 */
package ixtafen.drawboard.drawpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.ixtafen.greendao.PicaureEntity;
import com.renroro.paper.AppDriver;
import com.renroro.paper.gallery.ScrollLayer;
import com.renroro.paper.cache.DaoManager;
import com.renroro.paper.cache.SpaceCache;

import ixtafen.drawboard.AppState;
import ixtafen.drawboard.DrawBoardActivity;
import ixtafen.drawboard.R;
import ixtafen.drawboard.TouchPoint;
import ixtafen.drawboard.brush.DefaultBrush;
import ixtafen.drawboard.brush.RulerBrush;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * The Robolectric runner supplies the Android classes, shadows and the main looper that touch
 * idles after each event.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawBoardTest {

    /**
     * Set in setUp; its files directory holds the pages that writePage makes and the files that
     * saving writes.
     */
    private Application app;
    /**
     * Both are replaced on every open, so after a second open they refer to the newly built board
     * and not the one that was left.
     */
    private Activity activity;
    private DrawingView board;

    @Before
    public void setUp() {
        // Every test reaches files and the application through this one object.
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens a new canvas from the app's start: the first space, then its "new picture" tile. */
    private void open() {
        open(null);
    }

    /** Opens the picture, stored as the first space's newest, from the app's start: the space, its tile and its menu's open item. */
    private void open(PicaureEntity picture) {
        // With a picture, its space id is set to the first cached space and the row is stored
        // before the space is opened, so the list shows it as the newest entry, next to the last
        // tile.
        AppDriver driver = AppDriver.start();
        if (picture != null) {
            picture.setSpaceId(SpaceCache.getInstance().spaces.get(0).getSpaceId());
            DaoManager.getInstance().getPictureEntityDao().insertOrReplace(picture);
        }
        driver.openSpace();
        // The tile count is read from the first child of the picture list scene; the last tile
        // creates a new picture and the one before it is the newest stored picture.
        int tiles = ((ScrollLayer) AppState.picListScene.getChildAt(0)).content.getChildCount();
        if (picture == null) driver.tap(driver.tile(tiles - 1));
        else driver.menu(tiles - 2, 0);
        // The wait lets the tap or menu action finish and start the board, so the
        // started-for-result intent exists when it is read next.
        driver.idle(1000);
        Intent intent = shadowOf(driver.main).getNextStartedActivityForResult().intent;
        // Building from the captured intent gives the board the same extras the app sent; setup
        // runs it through to resume, and the board is then read from AppState.
        activity = Robolectric.buildActivity(DrawBoardActivity.class, intent).setup().get();
        board = AppState.drawingView;
    }

    /** How far the canvas, centred in the board, lies below the board's top. */
    private float top() {
        // A board 900 high with a 470-high canvas gives (900 - 470) / 2 = 215, which tests add to
        // touched y values to get canvas y values.
        return (board.getHeight() - AppState.canvasHeight) / 2f;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** One event with a pointer at each x, y pair, sent to the board's screen. */
    private void touch(int action, float... xy) {
        // Pointers are taken in pairs; an odd trailing value is dropped because n rounds down.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // All pointers share one event at time 0, and pointer ids follow their index, so a
        // pointer-down action must carry the new pointer's index in its action bits.
        MotionEvent e = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.findViewById(android.R.id.content).dispatchTouchEvent(e);
        e.recycle();
        // Idling here runs whatever the touch posted to the main looper before the caller asserts
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A one-finger drag through the x, y pairs. */
    private void drag(float... xy) {
        // It needs at least one pair; with a single pair it sends only DOWN and UP at that point.
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        // UP is sent at the last pair, the same place as the last MOVE, so lifting adds no
        // distance.
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    private String writePage(String name) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), name));
        // A blank 320 x 470 PNG is written; the name returned is relative to the files directory,
        // in the form the picture's stored paths use.
        Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return name;
    }

    private Intent leave() {
        click(R.id.tool_back);
        // Leaving must report RESULT_OK; the returned intent carries the changed, isNew, id and
        // path extras.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void penWaitsForMoveDisThenReplaysTheShortMovesInTheChosenColour() {
        open();
        final List<TouchPoint> drawn = new ArrayList<>();
        final int[] color = {0};
        // The subclass records every point the brush draws and catches the colour sent to it
        // without passing it on.
        board.setBrush(new DefaultBrush(board) {
            @Override
            public void addPoint(Canvas canvas, TouchPoint point) {
                drawn.add(point);
                super.addPoint(canvas, point);
            }

            @Override
            public void setColor(int c) {
                color[0] = c;
            }
        });
        ViewGroup swatches = (ViewGroup) activity.findViewById(R.id.color_chooser);
        // Before any choice the first swatch is at full scale; choosing swatch 3 sends red to the
        // brush, raises that swatch to full scale and shrinks the first.
        assertEquals(1, swatches.getChildAt(0).getScaleY(), 0);
        swatches.getChildAt(3).performClick();
        assertEquals(Color.RED, color[0]);
        assertEquals(1, swatches.getChildAt(3).getScaleY(), 0);
        assertTrue(swatches.getChildAt(0).getScaleY() < 1);

        touch(MotionEvent.ACTION_DOWN, 50, 100);
        // A 2-pixel move stays under the brush's move distance, so nothing is drawn yet.
        touch(MotionEvent.ACTION_MOVE, 52, 101);
        assertTrue(drawn.isEmpty());
        touch(MotionEvent.ACTION_MOVE, 100, 120);
        // Passing the move distance replays the held points, so the down point and the short move
        // at x 52 arrive together.
        assertEquals(2, drawn.size());
        assertEquals(52, drawn.get(1).x, 0);
        touch(MotionEvent.ACTION_MOVE, 150, 140);
        touch(MotionEvent.ACTION_UP, 150, 140);
        assertEquals(1, board.strokeBitmaps.size());
        // The stroke's bitmap starts 8 left of the leftmost touched x: 50 - 8 = 42.
        assertEquals(42, board.strokeBitmaps.get(0).x, 0.5f);
    }

    @Test
    public void rulerDrawsOneStraightLineFromTheDownPoint() {
        open();
        assertTrue(activity.findViewById(R.id.tool_pen).isSelected());
        click(R.id.tool_ruler);
        assertTrue(activity.findViewById(R.id.tool_ruler).isSelected());
        assertFalse(activity.findViewById(R.id.tool_pen).isSelected());
        // The middle point at 120, 250 is left out of the line, whose box spans only the down
        // point and the last point.
        drag(60, 100, 120, 250, 200, 300);
        assertEquals(new RectF(60, 100 + top(), 200, 300 + top()), ((RulerBrush) board.getBrush()).getRulerRect().bounds);
        assertEquals(1, board.strokeBitmaps.size());
        // As with the pen, the stroke's bitmap starts 8 left of its leftmost x: 60 - 8 = 52.
        assertEquals(52, board.strokeBitmaps.get(0).x, 0.5f);
    }

    @Test
    public void theCanvasShowsWholeAboveTheToolBarAndItsLastRowsTakeStrokes() {
        open();
        int[] bar = new int[2], view = new int[2];
        activity.findViewById(R.id.tool_bar).getLocationOnScreen(bar);
        board.getLocationOnScreen(view);
        // The canvas bottom is checked against the tool bar's top twice, before and after the
        // reduction click.
        for (int i = 0; i < 2; i++) {
            RectF canvas = new RectF(0, 0, AppState.canvasWidth, AppState.canvasHeight);
            board.getIVMatrix().mapRect(canvas);
            assertTrue(view[1] + canvas.bottom <= bar[1]);
            activity.findViewById(R.id.reduction).performClick();
        }
        float y = AppState.canvasHeight - 2;
        drag(50, y, 100, y, 150, y);
        assertEquals(1, board.strokeBitmaps.size());
        // A stroke on the canvas's second-last row is still recorded, and its bitmap starts 8
        // above it.
        assertEquals(y - 8, board.strokeBitmaps.get(0).y, 0.5f);
    }

    @Test
    public void undoStopsAtTheFirstEntryAndANewStrokeDropsTheUndone() {
        open();
        View undo = activity.findViewById(R.id.tool_undo);
        View redo = activity.findViewById(R.id.tool_redo);
        drag(50, 100, 100, 100, 150, 100);
        drag(50, 200, 100, 200, 150, 200);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        // Three undos on two strokes stop at -2, one step for each stroke, and then disable undo.
        for (int i = 0; i < 3; i++) {
            click(R.id.tool_undo);
        }
        assertEquals(-2, board.getUndoCount());
        assertFalse(undo.isEnabled());
        click(R.id.tool_redo);
        assertEquals(-1, board.getUndoCount());
        assertTrue(redo.isEnabled());
        // A new stroke after an undo drops the undone stroke, so the count stays at 2, the newest
        // stroke's bitmap starts at 300 - 8 + top(), and redo is disabled.
        drag(50, 300, 100, 300, 150, 300);
        assertEquals(2, board.strokeBitmaps.size());
        assertEquals(292 + top(), board.strokeBitmaps.get(1).y, 0.5f);
        assertFalse(redo.isEnabled());
    }

    @Test
    public void moreThanFortyUndoEntriesMergeTheOldestSeventeen() {
        open();
        // Each of the 41 strokes is a row 7 pixels below the last, so no two share a row.
        for (int i = 0; i < 41; i++) {
            drag(20, 10 + i * 7, 60, 10 + i * 7, 100, 10 + i * 7);
        }
        // Merging the oldest 17 strokes into one full-width bitmap leaves 41 - 17 + 1 = 25
        // entries.
        assertEquals(25, board.strokeBitmaps.size());
        assertEquals(320, board.strokeBitmaps.get(0).bitmap.getWidth());
        // The entry after the merged one is stroke 17, whose row is 10 + 17 * 7 and whose bitmap
        // starts 8 above it.
        assertEquals(10 + 17 * 7 - 8 + top(), board.strokeBitmaps.get(1).y, 0.5f);
    }

    @Test
    public void pinchZoomsWithinItsLimitsAndResetPutsTheViewBack() {
        open();
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        // The second pointer goes down at index 1, shifted into the action's pointer bits.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 90, 200, 210, 200);
        touch(MotionEvent.ACTION_MOVE, 40, 200, 260, 200);
        // The scale follows the span at the first move, 120, not the one at pointer down: 220 /
        // 120 = 1 + 100 / 120.
        assertEquals(1 + 100 / 120f, board.getScale(), 0.01f);
        touch(MotionEvent.ACTION_MOVE, -3000, 200, 3300, 200);
        // A span far beyond the others holds the scale at its limit of 10.
        assertEquals(10, board.getScale(), 0);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, -3000, 200, 3300, 200);
        touch(MotionEvent.ACTION_UP, -3000, 200);
        // Two-finger zooming leaves no stroke behind.
        assertTrue(board.strokeBitmaps.isEmpty());

        View reset = activity.findViewById(R.id.reduction);
        // The reset button shows only while the view is zoomed; clicking it brings the scale back
        // to 1 and hides it.
        assertEquals(View.VISIBLE, reset.getVisibility());
        reset.performClick();
        assertEquals(1, board.getScale(), 0);
        assertEquals(View.GONE, reset.getVisibility());

        // Ink drawn before a second finger lands far from the down point is kept as a stroke.
        touch(MotionEvent.ACTION_DOWN, 50, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 150, 100);
        // The cache is painted red so the kept stroke can be shown to take its pixels from it.
        AppState.cacheView.getCacheBitmap().eraseColor(Color.RED);
        // The second finger lands at 250, 100, far from the down point at 50, 100.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 150, 100, 250, 100);
        touch(MotionEvent.ACTION_MOVE, 160, 100, 260, 100);
        assertEquals(1, board.strokeBitmaps.size());
        Bitmap ink = board.strokeBitmaps.get(0).bitmap;
        assertEquals(Color.RED, ink.getPixel(ink.getWidth() / 2, ink.getHeight() / 2));
    }

    @Test
    public void openingLoadsEachPageKeepsHiddenOnesHiddenAndSkipsOneThatFails() throws Exception {
        // Invalid image data is refused, so lost.png, which is never written, fails to load.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        String pages = "[{'path':'" + writePage("a.png") + "','display':0},{'path':'lost.png','display':0},"
                + "{'path':'" + writePage("b.png") + "','display':1}]";
        PicaureEntity picture = new PicaureEntity(null, null, "picture", "{'small':'s.png','big':" + pages + "}",
                0, "", null, 0f, 0f, 1f, 100f, String.valueOf(Color.BLUE), null);
        open(picture);
        // Each of the three pages gets a layer, but only the two that loaded get a stroke bitmap;
        // the last page's display 1 hides its layer.
        assertEquals(3, board.getLayerData().size());
        assertEquals(2, board.strokeBitmaps.size());
        assertEquals(board.getLayerData().get(2), board.strokeBitmaps.get(1).layer);
        assertEquals(View.INVISIBLE, board.getLayerData().get(2).getVisibility());
        assertEquals(Color.BLUE, board.getBgColor());

        // A plain file name as the path, not JSON, opens as a single page.
        picture.setPath("a.png");
        open(picture);
        assertEquals(1, board.getLayerData().size());
        assertEquals(1, board.strokeBitmaps.size());
    }

    @Test
    public void leavingSavesANewPictureThenUpdatesItAndReportsNoChangeWhenUntouched() throws Exception {
        open();
        drag(50, 100, 100, 100, 150, 100);
        Intent data = leave();
        assertTrue(data.getBooleanExtra("changed", false));
        assertTrue(data.getBooleanExtra("isNew", false));
        long id = data.getLongExtra("id", -1);
        PicaureEntity saved = DaoManager.getInstance().getPictureEntityDao().load(id);
        assertEquals(AppState.spaceId, saved.getSpaceId());
        assertEquals(saved.getPath(), data.getStringExtra("path"));
        assertEquals(id, (long) AppState.currentPicture.getId());
        JSONObject path = new JSONObject(saved.getPath());
        // The stored path is JSON: a small image and a big array of pages, each with its own file
        // and display flag.
        assertTrue(new File(app.getFilesDir(), path.getString("small")).exists());
        JSONObject page = path.getJSONArray("big").getJSONObject(0);
        assertEquals(0, page.getInt("display"));
        assertTrue(new File(app.getFilesDir(), page.getString("path")).exists());
        assertTrue(saved.getSmallPath().length > 0);
        // A new picture is saved with this background colour, since no colour was chosen.
        assertEquals(String.valueOf(Color.argb(255, 244, 243, 239)), saved.getBgColor());

        open(saved);
        // Leaving without a stroke reports no change.
        assertFalse(leave().getBooleanExtra("changed", true));

        open(saved);
        drag(50, 200, 100, 200, 150, 200);
        data = leave();
        // After a new stroke, isNew is false and the id is the first save's, so the second leave
        // updates that row.
        assertFalse(data.getBooleanExtra("isNew", true));
        assertEquals(id, data.getLongExtra("id", -1));
        assertEquals(7, DaoManager.getInstance().getPictureEntityDao().count());
    }

    @Test
    public void layersAreAddedSelectedHiddenRaisedAndSavedInDisplayOrder() throws Exception {
        open();
        DrawLayer first = board.getLayerData().get(0);
        // Adding a layer also selects it, so the next stroke lands on the second layer.
        click(R.id.layer_add);
        DrawLayer second = board.getLayerData().get(1);
        drag(50, 100, 100, 100, 150, 100);
        assertEquals(second, board.strokeBitmaps.get(0).layer);
        click(R.id.layer_next);
        click(R.id.layer_show);
        click(R.id.layer_up);
        // Raising a layer changes the display order only, which is what the new-order list
        // returns.
        assertEquals(Arrays.asList(second, first), board.getNewOrderLayerData());
        JSONArray big = new JSONObject(leave().getStringExtra("path")).getJSONArray("big");
        // Pages are saved in display order, and the layer hidden by layer_show is saved with
        // display 1.
        assertEquals(0, big.getJSONObject(0).getInt("display"));
        assertEquals(1, big.getJSONObject(1).getInt("display"));
    }

    @Test
    public void clearingALayerKeepsTheUndoneCountRightAndRemovingOneResetsTheOrder() {
        open();
        List<DrawLayer> layers = board.getLayerData();
        drag(50, 100, 100, 100, 150, 100);
        click(R.id.layer_add);
        drag(50, 150, 100, 150, 150, 150);
        click(R.id.layer_next);
        drag(50, 200, 100, 200, 150, 200);
        click(R.id.tool_undo);
        click(R.id.tool_undo);
        // Clearing the selected layer also removes its undone strokes from the count, so two undos
        // leave -2, the clear moves it to -1, and one redo returns it to 0.
        click(R.id.layer_clear);
        assertEquals(-1, board.getUndoCount());
        assertEquals(1, board.strokeBitmaps.size());
        // Only one stroke remains after the clear, and it is the one drawn on layer 1.
        assertEquals(layers.get(1), board.strokeBitmaps.get(0).layer);
        click(R.id.tool_redo);
        assertEquals(0, board.getUndoCount());

        click(R.id.layer_add);
        List<DrawLayer> kept = Arrays.asList(layers.get(1), layers.get(2));
        click(R.id.layer_next);
        click(R.id.layer_up);
        // After the raise and the removal, the order is expected to be the two kept layers in
        // their list order.
        click(R.id.layer_remove);
        assertEquals(kept, board.getNewOrderLayerData());
    }

    @Test
    public void moveModeMovesTheCurrentLayerOnceThenDrawingResumes() {
        open();
        drag(50, 100, 100, 100, 150, 100);
        click(R.id.tool_move);
        // One drag in move mode moves the layer; the second drag draws a new stroke.
        drag(100, 100, 170, 245);
        // The move's handle starts at the canvas centre.
        assertEquals(42 + 170 - AppState.canvasWidth / 2, board.strokeBitmaps.get(0).x, 0.5f);
        // The layer moves by the last touch point minus the canvas centre, not minus the down
        // point, starting from the stroke's 42, 92 + top().
        assertEquals(92 + top() + 245 - AppState.canvasHeight / 2, board.strokeBitmaps.get(0).y, 0.5f);
        drag(50, 200, 100, 200, 150, 200);
        assertEquals(2, board.strokeBitmaps.size());
    }

    @Test
    public void backgroundColourAndPhotoAreEditedSavedAndShownAgainUnderTheText() throws Exception {
        // The path is a plain file, and the text is a JSON array of one text item at 10, 20.
        PicaureEntity picture = new PicaureEntity(null, null, "picture", writePage("a.png"), 0,
                "[{'text':'hi','fontColor':-16777216,'fontSize':20,'fontType':'x','align':3,'w':200,'x':10,'y':20}]",
                null, 0f, 0f, 1f, 100f, null, null);
        open(picture);
        View text = activity.findViewById(R.id.text_view);
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        text.draw(canvas);
        // Drawing the text view into a canvas shows the saved text is rendered again.
        assertEquals("hi", shadowOf(canvas).getDrawnTextEvent(0).text);
        ((ViewGroup) activity.findViewById(R.id.color_chooser)).getChildAt(2).performClick();
        click(R.id.bg_color);
        click(R.id.photo_pick);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The photo is chosen by answering the picker intent that the photo button started.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(app.getFilesDir(), writePage("photo.png")))));
        SeekBar alpha = (SeekBar) activity.findViewById(R.id.seek_alpha);
        shadowOf(alpha).getOnSeekBarChangeListener().onProgressChanged(alpha, 40, true);
        click(R.id.photo_edit);
        // While editing the photo, the text is hidden and the edit button is selected.
        assertEquals(View.INVISIBLE, text.getVisibility());
        assertTrue(activity.findViewById(R.id.photo_edit).isSelected());
        // A drag from 100, 100 to 160, 120 moves the photo by 60, 20, the saved offsets read
        // below.
        drag(100, 100, 130, 100, 160, 120);
        click(R.id.photo_edit);
        assertEquals(View.VISIBLE, text.getVisibility());
        drag(50, 200, 100, 200, 150, 200);
        // The page loaded from a.png and the new stroke make two stroke bitmaps.
        assertEquals(2, board.strokeBitmaps.size());

        PicaureEntity saved = DaoManager.getInstance().getPictureEntityDao().load(leave().getLongExtra("id", -1));
        assertEquals(String.valueOf(Color.GRAY), saved.getBgColor());
        assertEquals(1, (int) saved.getIsHaveBg());
        // The saved offsets are the photo drag's 60, 20, and the alpha is the 40 set on the seek
        // bar.
        assertEquals(60, saved.getBgX(), 0.01f);
        assertEquals(20, saved.getBgY(), 0.01f);
        assertEquals(40, saved.getBgAlpha(), 0.01f);
        open(saved);
        assertTrue(board.hasBgPhoto());
        assertEquals(60, board.getBgX(), 0.01f);
        click(R.id.photo_reset);
        // Reset puts the photo's x back to 0, and close then removes the photo.
        assertEquals(0, board.getBgX(), 0);
        click(R.id.photo_close);
        assertFalse(board.hasBgPhoto());
    }
}
