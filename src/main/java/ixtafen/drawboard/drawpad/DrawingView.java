/*
 * Runs a zoomable, pannable drawing surface with several layers. A single finger is drawn by the
 * current brush into the shared cache bitmap, and on finger-up a posted task maps that cache into
 * the current layer and, when that layer is visible, keeps a cropped copy as an undo entry. Two
 * fingers change scale and imageX/imageY instead, and updateMatrix pushes the resulting view
 * matrix to the background, cache, layer and text views. strokeBitmaps is the shared history that
 * undo, redo, layer removal and trimStrokeCache all work on, with undoCount counting undone
 * entries from its tail. initViews must run before any touch or layer call, and the matrix exists
 * only after the first layout pass.
 */
package ixtafen.drawboard.drawpad;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.k3d.engine.Engine;
import com.renroro.paper.cache.DaoManager;
import com.renroro.paper.cache.SpaceCache;
import com.nineoldandroids.view.ViewHelper;

import ixtafen.drawboard.AppState;
import ixtafen.drawboard.ColorChooser;
import ixtafen.drawboard.Log2;
import ixtafen.drawboard.MoveTool;
import ixtafen.drawboard.R;
import ixtafen.drawboard.Stroke;
import ixtafen.drawboard.StrokeBitmap;
import ixtafen.drawboard.ToolBar;
import ixtafen.drawboard.TouchPoint;
import ixtafen.drawboard.brush.Brush;
import ixtafen.drawboard.brush.DefaultBrush;
import ixtafen.drawboard.brush.RulerBrush;
import ixtafen.drawboard.util.BitmapLoader;
import ixtafen.drawboard.util.PointUtil;
import ixtafen.drawboard.util.RulerPath;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A RelativeLayout whose DrawLayer children are the paint layers; they are drawn in the order held
 * in layerOrder rather than in the order they were added.
 */
public class DrawingView extends RelativeLayout {

    /**
     * undo, redo, clearStrokes and removeNowLayerStrokes call this without a null check, so
     * setToolBar must run before any of them.
     */
    public ToolBar toolBar;
    private Brush brush;

    DrawingBgView bgView;
    TextDrawView textView;

    Bitmap bgBitmap;
    /**
     * Layer that finished strokes are committed to; addLayer, setNowLayer, selectLayer and
     * removeLayer all set it.
     */
    DrawLayer nowLayer;

    /**
     * Point record of the gesture in progress: the down point, each pending point once drawn, and
     * the finishing point. endStroke computes its bounding box from these points.
     */
    private Stroke currentStroke;
    /**
     * Each finished Stroke is appended in endStroke; nothing in this class removes entries.
     */
    public ArrayList<Stroke> strokes;
    private ArrayList<String> pathNames;
    /**
     * Wraps the cache view's bitmap. Brushes draw live ink into it in view coordinates, and
     * endStroke later maps that ink into the current layer.
     */
    private Canvas strokeCanvas = null;
    /**
     * Set when a stroke finishes, the background photo is closed or the background color changes;
     * initViews clears it.
     */
    public boolean dirty = false;

    int viewWidth;
    int viewHeight;
    /**
     * Copied from AppState when the view is constructed, so later changes to AppState are not
     * picked up here.
     */
    int canvasWidth = AppState.canvasWidth;
    int canvasHeight = AppState.canvasHeight;
    /**
     * Bounds for the pinch zoom; scaleDelta is clamped so that lastScale + scaleDelta stays within
     * them.
     */
    float minScale = 0.2f;
    float maxScale = 10;

    /**
     * Maps canvas to view: scale first, then translate by imageX, imageY. It stays null until the
     * first layout callback creates it.
     */
    Matrix ivMatrix;
    float scale = 1;
    /**
     * Scale at the start of the current gesture; scale is always recomputed as lastScale +
     * scaleDelta, not accumulated event by event.
     */
    float lastScale = 1;
    /**
     * View-space position of the canvas origin, i.e. the translation part of ivMatrix.
     */
    float imageX;
    float imageY;
    /**
     * Image position and finger midpoint captured at the first two-finger move; the pan and zoom
     * math is relative to them.
     */
    float pivotImageX = -1;
    float pivotImageY = -1;
    float pivotX = -1;
    float pivotY = -1;

    /**
     * Finger spacing when the zoom began; 0 means it has not been captured yet, and ACTION_DOWN
     * resets it.
     */
    float startDistance;
    /**
     * Keeps its last applied value while the spacing change is under 10 pixels, so the position
     * math goes on using it.
     */
    float scaleDelta;

    /**
     * Reference point for the move_dis threshold, set at the down event and to the last historical
     * sample drawn by addMovePoints.
     */
    TouchPoint lastPoint;
    TouchPoint downPoint;

    /**
     * Historical samples of the latest move event; they are drawn one event later, in
     * addMovePoints.
     */
    ArrayList<TouchPoint> pendingPoints;

    private int pointerCount = 0;

    /**
     * Heap headroom measured in getMemoryMaxCache; trimStrokeCache merges entries once they use
     * more than 30% of it.
     */
    long availableMemory = 0;
    int maxCache = 8;

    /**
     * Undo history, oldest entry first. Each entry holds its layer, a bitmap, an offset, a scale
     * and an optional transfer mode, and replaying the entries in order onto their layers rebuilds
     * the layer bitmaps.
     */
    ArrayList<StrokeBitmap> strokeBitmaps;
    /**
     * Zero or negative: -n means the last n entries of strokeBitmaps are undone but kept for redo.
     */
    int undoCount = 0;

    private Canvas bgCanvas = null;

    /**
     * Becomes true once addMovePoints has drawn ink for the current gesture; a two-finger move
     * then decides what happens to that ink.
     */
    Boolean clearPending = false;
    /**
     * Set when a two-finger gesture starts. Until the next ACTION_DOWN it blocks single-finger
     * drawing and the commit on ACTION_UP.
     */
    Boolean zooming = false;
    Boolean drawEnabled = true;

    /**
     * False until the first real single-finger draw or zoom. While it is false, small moves are
     * buffered in moveHistory.
     */
    private Boolean moved = false;

    private int bgColor = Color.argb(255, 244, 243, 239);

    /**
     * Down point plus the small moves made before drawing starts. They are replayed into the brush
     * at the first real draw, so the line begins where the finger landed.
     */
    private ArrayList<TouchPoint> moveHistory = new ArrayList<>();

    /**
     * Layers in creation order; layerOrder holds indices into this list.
     */
    private ArrayList<DrawLayer> layers = new ArrayList<>();

    /**
     * Shown while zooming; a click on it calls resetView.
     */
    ImageView reductionView;

    /**
     * Point of the latest move event, drawn on the next move. It is null after a down event and
     * after endStroke.
     */
    private TouchPoint lastPendingPoint = null;

    Boolean moveMode = false;
    MoveTool moveTool;

    /**
     * Entry i is the index of the child drawn i-th, so the last entry is drawn on top.
     */
    private int[] layerOrder = new int[0];

    /**
     * Consulted only after setChildrenDrawingOrderEnabled(true) in the first layout callback. The
     * array must hold one entry per child, or indexing it throws.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return layerOrder[i];
    }

    public DrawingView(Context context) {
        super(context);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stores the views and registers this view in AppState, then creates the history lists and the
     * default brush. It then applies the picture's background color, rebuilds the layers and
     * background photo, and defers the matrix setup until the first layout.
     */
    public void initViews(DrawingBgView bgView, TextDrawView textDrawView) {
        textView = textDrawView;
        this.bgView = bgView;
        dirty = false;
        AppState.drawingView = this;
        pendingPoints = new ArrayList<>();
        strokes = new ArrayList<>();
        pathNames = new ArrayList<>();
        brush = new DefaultBrush(this);
        strokeBitmaps = new ArrayList<StrokeBitmap>();
        // AppState.cacheView must already be set, since the stroke canvas draws straight into its
        // bitmap.
        strokeCanvas = new Canvas(AppState.cacheView.getCacheBitmap());
        getMemoryMaxCache();

        if (AppState.currentPicture != null && AppState.currentPicture.getBgColor() != null) {
            // The saved color is a string, parsed as a decimal integer.
            bgColor = Integer.valueOf(AppState.currentPicture.getBgColor());
            this.bgView.setBgColor(bgColor);
        }
        else {
            this.bgView.setBgColor(bgColor);
        }

        // Runs after the color is known, because restoreLayers fills the new background bitmap
        // with bgColor.
        restoreLayers();

        if (AppState.currentPicture != null && AppState.currentPicture.getIsHaveBg()==1) {
            setBgPhoto(true, AppState.currentPicture.getBgUrl(), AppState.currentPicture.getBgX(), AppState.currentPicture.getBgY(), AppState.currentPicture.getBgScale(), AppState.currentPicture.getBgAlpha());
        }

        // call after onMeasure()
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // retrieve display dimension
                        viewWidth = getWidth();
                        viewHeight = getHeight();

                        // The matrix is created only on the first callback. For example, a
                        // 2000-pixel-wide canvas in a 1000-pixel-wide view starts with imageX =
                        // 1000 - 500 = 500.
                        if (ivMatrix == null) {
                            ivMatrix = new Matrix();
                            setImagePosition(canvasWidth / 2 - viewWidth / 2, canvasHeight / 2 - viewHeight / 2);
                        }

                        updateMatrix();
                        setChildrenDrawingOrderEnabled(true);
                        // The listener removes itself, so viewWidth and viewHeight keep their
                        // first-layout values afterwards.
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    /**
     * Headroom is the maximum heap minus the used heap (total minus free). maxCache is how many
     * full ARGB_8888 canvases fit into 40% of it.
     */
    public void getMemoryMaxCache() {
        Log2.log("---> maxMemory="
                + (int) Runtime.getRuntime().maxMemory() / 1024 / 1024
                + "M,totalMemory="
                + (int) Runtime.getRuntime().totalMemory() / 1024 / 1024
                + "M,freeMemory="
                + (int) Runtime.getRuntime().freeMemory() / 1024 / 1024 + "M");

        ActivityManager am = (ActivityManager) getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        long maxMemory = Runtime.getRuntime().maxMemory()
                - (Runtime.getRuntime().totalMemory() - Runtime.getRuntime()
                .freeMemory());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            am.getLargeMemoryClass();
        } else {
            am.getMemoryClass();
        }

        // Example: 200 MB of headroom (209715200 bytes) and a 1080x1920 canvas (8294400 bytes):
        // 83886080 / 8294400 gives 10.
        maxCache = (int) (maxMemory * 0.4f / (AppState.canvasWidth * AppState.canvasHeight * 4));
        availableMemory = maxMemory;
        Log2.log("MaxCache:" + maxCache);
        Log2.log("maxAvailableMemory:" + maxMemory);
    }

    /**
     * Also sets the toolbar's seek bar to the saved background alpha when a picture is open.
     */
    public void setToolBar(ToolBar toolBar) {
        this.toolBar = toolBar;
        if (AppState.currentPicture != null) {
            toolBar.setSeekBarValue(AppState.currentPicture.getBgAlpha());
        }
    }

    /**
     * The old brush is released before it is replaced.
     */
    public void setBrush(Brush brush) {
        this.brush.release();
        this.brush = brush;
    }

    public Brush getBrush() {
        return this.brush;
    }

    /**
     * Returning false while drawing is disabled leaves the event unconsumed; for a down event the
     * view then gets no further events of that gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawEnabled) {
            return false;
        }
        TouchPoint currentPoint = new TouchPoint(event.getX(),
                event.getY(), System.currentTimeMillis());

        int action = event.getActionMasked();
        switch (action) {
            // In move mode the gesture belongs to moveTool, so no stroke state is touched.
            case MotionEvent.ACTION_DOWN:
                if (moveMode) {
                    break;
                }
                lastPendingPoint = null;
                clearPending = false;
                zooming = false;
                pendingPoints.clear();
                pointerCount = 1;
                startDistance = 0;
                scaleDelta = 0;
                // Snapshot of the zoom at gesture start; any pinch in this gesture scales relative
                // to it.
                lastScale = scale;
                lastPoint = new TouchPoint(event.getX(), event.getY());
                downPoint = new TouchPoint(event.getX(), event.getY());

                // The brush starts at the down point, and the new Stroke records the brush type
                // and AppState.strokeMode.
                brush.startStroke(event.getX(), event.getY(), System.currentTimeMillis());
                currentStroke = new Stroke(brush.type, AppState.strokeMode);
                currentStroke.addPoint(downPoint);

                moved = false;
                moveHistory.clear();
                moveHistory.add(lastPoint);
                break;
            // The pointer count only changes on these events; the zoom branch checks
            // event.getPointerCount() directly.
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerCount++;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pointerCount--;
                break;
            case MotionEvent.ACTION_UP:
                pointerCount = 0;
                if (moveMode) {
                    moveMode = false;
                    // Move mode lasts one gesture: the finger-up applies moveTool's result and
                    // leaves move mode.
                    AppState.moveView.applyMove(moveTool.getResult(), true);
                    moveTool.reset();
                    break;
                }
                // A gesture that became a zoom commits nothing here; ink drawn before the zoom was
                // dealt with when the second finger arrived.
                if (!zooming) {
                    endStroke(currentPoint, event);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (moveMode) {
                    moveTool.moveTo(event.getX(), event.getY());
                    break;
                }

                // Moves closer than move_dis to lastPoint are ignored, except that they are
                // buffered before the first real draw.
                if (PointUtil.distance(currentPoint.x, currentPoint.y,
                        lastPoint.x, lastPoint.y) < getResources()
                        .getDimension(R.dimen.move_dis)) {
                    if (!moved)
                        moveHistory.add(currentPoint);
                } else {
                    if (pointerCount >= 1) {
                        // Two fingers: pan and zoom.
                        if (event.getPointerCount() == 2) {
                            moved = true;
                            // clearPending means single-finger ink was already drawn before the
                            // second finger landed. If the finger is still within move_clear_dis
                            // of the down point, that ink is thrown away; otherwise it goes
                            // through endStroke, whose posted task bakes the cache and then erases
                            // it. Once zooming is set, single-finger moves no longer draw until
                            // the next ACTION_DOWN.
                            if (clearPending) {
                                if (PointUtil.distance(currentPoint.x, currentPoint.y,
                                        downPoint.x, downPoint.y) < getResources().getDimension(
                                        R.dimen.move_clear_dis)) {
                                    AppState.cacheView.getCacheBitmap().eraseColor(Color.TRANSPARENT);
                                    AppState.cacheView.invalidate();
                                } else {
                                    endStroke(lastPoint, event);
                                }

                                clearPending = false;
                            }

                            zooming = true;
                            float x = event.getX(0) - event.getX(1);
                            float y = event.getY(0) - event.getY(1);
                            float cx = (event.getX(0) + event.getX(1)) / 2;
                            float cy = (event.getY(0) + event.getY(1)) / 2;

                            float distance = (float) Math.sqrt(x * x + y * y);

                            // The first two-finger move only captures the pivot data; scaling
                            // starts on later moves.
                            if (startDistance == 0) {
                                startDistance = distance;
                                pivotImageX = imageX;
                                pivotImageY = imageY;
                                pivotX = cx;
                                pivotY = cy;
                            } else {
                                if ((distance - startDistance) >= 10 || (distance - startDistance) <= -10) {
                                    // Example: lastScale 1, startDistance 200 and distance 300
                                    // give scaleDelta = 100 / 200 * 1 = 0.5, so scale becomes 1.5.
                                    scaleDelta = (distance - startDistance) / startDistance * lastScale;

                                    // Example: lastScale 8 with +50% spacing gives a delta of 4,
                                    // which is cut to 2 so the scale stops at maxScale 10.
                                    if (lastScale + scaleDelta > maxScale) {
                                        scaleDelta = maxScale - lastScale;
                                    }

                                    if (lastScale + scaleDelta < minScale) {
                                        scaleDelta = minScale - lastScale;
                                    }
                                    setScale(scaleDelta);
                                }
                            }

                            // px and py express the captured midpoint relative to the view. The
                            // new position pans by the midpoint's travel and shifts to keep the
                            // pinch point still. Example: pivotImageX 0, lastScale 1, viewWidth
                            // 1000, pivotX 500 give px 0; cx 500 and scaleDelta 0.5 give imageX2 =
                            // -250, and canvas x 500 then maps to 1.5 * 500 - 250 = 500.
                            float px = (pivotImageX + lastScale * viewWidth / 2 - pivotX) / (lastScale * viewWidth / 2);
                            float py = (pivotImageY + lastScale * viewHeight / 2 - pivotY) / (lastScale * viewHeight / 2);
                            float imageX2 = pivotImageX - (pivotX - cx) - (1 - px) * (viewWidth / 2) * scaleDelta;
                            float imageY2 = pivotImageY - (pivotY - cy) - (1 - py) * (viewHeight / 2) * scaleDelta;

                            setImagePosition(imageX2, imageY2);
                            updateMatrix();

                            // The reset button appears while zooming and is placed from the canvas
                            // size and its own size.
                            reductionView.setVisibility(View.VISIBLE);

                            ViewHelper.setX(reductionView, AppState.canvasWidth - reductionView.getWidth() * 1.2f);
                            ViewHelper.setY(reductionView, AppState.canvasHeight - reductionView.getHeight() * 2.2f);
                        } else if (event.getPointerCount() == 1 && !zooming) {
                            // The first real draw replays the buffered small moves into the brush
                            // before the new points.
                            if (!moved) {
                                for (int i = 0; i < moveHistory.size(); i++) {
                                    brush.addPoint(strokeCanvas,
                                            moveHistory.get(i));
                                }
                            }
                            moved = true;
                            addMovePoints(currentPoint, event);
                        }
                    }
                }

                break;
            // Any other action, such as ACTION_CANCEL, is reported as not handled.
            default:
                return false;
        }
        return true;
    }

    /**
     * Finishes the brush stroke at once, but posts the commit into the layer to the main looper,
     * so it runs after this event returns. By then lastPendingPoint has been cleared and dirty
     * set.
     */
    private void endStroke(TouchPoint currentPoint, MotionEvent event) {
        pendingPoints.clear();

        strokes.add(currentStroke);
        brush.finishStroke(strokeCanvas, currentPoint);
        currentStroke.addPoint(currentPoint);

        final Bitmap cache = AppState.cacheView.getCacheBitmap();

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Locks the cache bitmap for the whole commit.
                synchronized (cache) {
                    Log2.log("addPointMouseUp");

                    // The crop rect is the stroke's point bounds padded by the brush size on each
                    // side. Example: x from 100 to 300, y from 50 to 80, size 10 and scale 2 give
                    // size 20 and a rect of 80, 30, 240 by 70.
                    float size = brush.getSize();
                    float minX = AppState.canvasWidth;
                    float minY = AppState.canvasHeight;
                    // A fixed-size brush keeps its size regardless of the zoom.
                    if (!getBrush().fixedSize) {
                        size *= scale;
                    }

                    float maxX = 0;
                    float maxY = 0;
                    for (int j = 0; j < currentStroke.points.size(); j++) {
                        minX = currentStroke.points.get(j).x < minX ? currentStroke.points.get(j).x : minX;
                        maxX = currentStroke.points.get(j).x > maxX ? currentStroke.points.get(j).x : maxX;
                        minY = currentStroke.points.get(j).y < minY ? currentStroke.points.get(j).y : minY;
                        maxY = currentStroke.points.get(j).y > maxY ? currentStroke.points.get(j).y : maxY;
                    }
                    int x = (int) (minX - size);
                    int y = (int) (minY - size);
                    int width = (int) ((maxX - minX) + size * 2);
                    int height = (int) ((maxY - minY) + size * 2);

                    if (brush.getName().equals("RulerBrush")) {
                        RulerPath.RulerRect rulerRect = ((RulerBrush) brush).getRulerRect();
                        if (rulerRect != null) {
                            // For the ruler, the rect comes from the ruler bounds instead. (left +
                            // imageX / scale) * scale reduces to left * scale + imageX, which maps
                            // canvas coordinates to view coordinates, then the brush size is added
                            // as padding.
                            x = (int) ((rulerRect.bounds.left + imageX * (1f / scale)) / (1f / scale) - brush.getSize() * scale);
                            y = (int) ((rulerRect.bounds.top + imageY * (1f / scale)) / (1f / scale) - brush.getSize() * scale);
                            width = (int) ((rulerRect.bounds.right + imageX * (1f / scale)) / (1f / scale) - x + brush.getSize() * scale * 2);
                            height = (int) ((rulerRect.bounds.bottom + imageY * (1f / scale)) / (1f / scale) - y + brush.getSize() * scale * 2);
                        }

                    }

                    // Clamped to the canvas so the later crop stays inside the bitmap.
                    if (x < 0) x = 0;
                    if (y < 0) y = 0;
                    if (x + width > AppState.canvasWidth) width = AppState.canvasWidth - x;
                    if (y + height > AppState.canvasHeight) height = AppState.canvasHeight - y;

                    Paint alphaPaint = new Paint();
                    Matrix cutBitMapMatrix = new Matrix();


                    if (!getBrush().isAbsolute()) {
                        // Inverse of ivMatrix, mapping view pixels back to canvas pixels. Example:
                        // scale 2 and imageX -100 map view x 300 to 300 / 2 + 50 = 200.
                        cutBitMapMatrix.postScale((1f / scale), (1f / scale));
                        cutBitMapMatrix.postTranslate(-imageX * (1f / scale), -imageY * (1f / scale));
                    }

                    // Fixed-size brushes always get the inverse mapping, even when isAbsolute() is
                    // true.
                    if (getBrush().fixedSize) {
                        cutBitMapMatrix.reset();
                        cutBitMapMatrix.postScale((1f / scale), (1f / scale));
                        cutBitMapMatrix.postTranslate(-imageX * (1f / scale), -imageY * (1f / scale));
                    }

                    // The brush's transfer mode is used when compositing as well, so a mode such
                    // as erasing acts on the layer's existing pixels.
                    if (brush.getXfermode() != null)
                        alphaPaint.setXfermode(brush.getXfermode());

                    // The ink is composited and recorded only on a visible layer; on a hidden
                    // layer it is discarded when the cache is erased below.
                    if (nowLayer.getVisibility() == VISIBLE) {
                        nowLayer.getCanvas().save();

                        nowLayer.getCanvas().drawBitmap(cache, cutBitMapMatrix, alphaPaint);
                        nowLayer.getCanvas().restore();
                        AppState.cacheView.invalidate();


                        if (getBrush().isAbsolute() && !getBrush().fixedSize) {
                            // The crop rect is converted to canvas coordinates as (x - imageX) /
                            // scale, and the entry is stored unscaled at those coordinates.
                            cutStrokeBitmap(cache, (int) ((x + -imageX) / scale), (int) ((y + -imageY) / scale), (int) (width / scale), (int) (height / scale), brush.getXfermode(), true);
                        } else {
                            cutStrokeBitmap(cache, x, y, width, height, brush.getXfermode(), false);
                        }
                        Log2.log("cutBitMap Rect:" + (int) minX + " " + (int) minY + " " + (int) (maxX - minX) + " " + (int) (maxY - minY));

                    } else {
                        AppState.cacheView.invalidate();
                    }

                    // The cache is cleared after every commit, ready for the next stroke.
                    cache.eraseColor(Color.TRANSPARENT);
                    nowLayer.invalidate();
                    // Trims the history after each new entry.
                    trimStrokeCache();
                }
            }
        });

        lastPendingPoint = null;
        dirty = true;
    }

    /**
     * Bounds the undo history in two ways: by memory, and by a count of 40. In each case the
     * oldest entries are flattened into one full-canvas bitmap per layer, which can no longer be
     * undone one by one.
     */
    private void trimStrokeCache() {
        Log2.log("StrokeBmpCache size:" + strokeBitmaps.size());
        long occupiedMemory = 0;
        for (int i = 0; i < strokeBitmaps.size(); i++) {
            Bitmap bitmap = strokeBitmaps.get(i).bitmap;
            occupiedMemory += bitmap.getWidth() * bitmap.getHeight() * 4;
        }
        Log2.log("StrokeBmpCache Occupied:" + occupiedMemory);

        // the cache takes more than 30% of the available memory
        if (occupiedMemory > availableMemory * 0.3f) {
            // number of full-canvas bitmaps the occupied memory amounts to
            int cachePics = (int) (occupiedMemory / (AppState.canvasWidth * AppState.canvasHeight * 4));

            // cachePics is how many full-canvas bitmaps the used bytes amount to, and that many of
            // the oldest entries are merged. Example: 3 canvases' worth of bytes merges entries 0
            // to 2.
            Paint alphaPaint = new Paint();
            Bitmap newBitmap = null;
            Canvas newCanvas = null;

            int countLayers = 0;

            ArrayList<StrokeBitmap> strokeBitmapsTemp = new ArrayList<StrokeBitmap>();

            // Each layer with at least one entry among the oldest cachePics gets its own merged
            // bitmap. Entries of other layers do not affect it, so grouping by layer keeps the
            // result.
            for (int j = 0; j < layers.size(); j++) {
                int count = 0;

                for (int i = 0; i < cachePics; i++)
                    if (layers.get(j).equals(strokeBitmaps.get(i).layer)) {
                        if (count == 0) {
                            newBitmap = Bitmap.createBitmap(AppState.canvasWidth, AppState.canvasHeight, Bitmap.Config.ARGB_8888);
                            newCanvas = new Canvas(newBitmap);
                        }

                        count++;

                        // Rebuilds each entry's placement, scale then offset, just as undo replays
                        // it.
                        Matrix m = new Matrix();
                        m.postScale(strokeBitmaps.get(i).scale, strokeBitmaps.get(i).scale);
                        m.postTranslate(strokeBitmaps.get(i).x, strokeBitmaps.get(i).y);

                        if (strokeBitmaps.get(i).xfermode != null)
                            alphaPaint.setXfermode(strokeBitmaps.get(i).xfermode);
                        else
                            alphaPaint.setXfermode(null);

                        newCanvas.drawBitmap(strokeBitmaps.get(i).bitmap, m, alphaPaint);
                    }

                if (count > 0) {
                    // The merged entry sits at 0, 0 with scale 1 and no transfer mode, since the
                    // modes were already applied while merging.
                    strokeBitmapsTemp.add(new StrokeBitmap(layers.get(j), newBitmap, 0, 0, 1, null));
                    countLayers++;
                }
            }

            // Inserting from the back keeps the merged entries at the front, in layer order.
            for (int k = strokeBitmapsTemp.size() - 1; k >= 0; k--) {
                strokeBitmaps.add(0, strokeBitmapsTemp.get(k));
            }
            strokeBitmapsTemp.clear();


            // The originals have moved up by countLayers. Example: cachePics 3 and entries on two
            // layers give merged entries at 0 and 1, and indices 4 down to 2 are recycled and
            // removed.
            for (int k = (cachePics - 1) + countLayers; k >= countLayers; k--) {
                strokeBitmaps.get(k).bitmap.recycle();
                strokeBitmaps.remove(k);
            }
            Log2.log("StrokeBmpCache new1:" + cachePics + " " + strokeBitmaps.size());

            // Only asks the VM to collect the recycled bitmaps.
            System.gc();
        }

        // too many cached strokes: merge the oldest 17 per layer
        if (strokeBitmaps.size() > 40) {

            Paint alphaPaint = new Paint();
            Bitmap newBitmap = null;
            Canvas newCanvas = null;

            // Example: 41 entries all on one layer give 1 merged entry plus the 24 untouched ones,
            // 25 entries in all.
            int cachePics = 17;
            int countLayers = 0;

            ArrayList<StrokeBitmap> strokeBitmapsTemp = new ArrayList<StrokeBitmap>();

            for (int j = 0; j < layers.size(); j++) {
                int count = 0;

                for (int i = 0; i < cachePics; i++)
                    if (layers.get(j).equals(strokeBitmaps.get(i).layer)) {
                        if (count == 0) {
                            newBitmap = Bitmap.createBitmap(AppState.canvasWidth, AppState.canvasHeight, Bitmap.Config.ARGB_8888);
                            newCanvas = new Canvas(newBitmap);
                        }

                        count++;

                        Matrix m = new Matrix();
                        m.postScale(strokeBitmaps.get(i).scale, strokeBitmaps.get(i).scale);
                        m.postTranslate(strokeBitmaps.get(i).x, strokeBitmaps.get(i).y);

                        if (strokeBitmaps.get(i).xfermode != null)
                            alphaPaint.setXfermode(strokeBitmaps.get(i).xfermode);
                        else
                            alphaPaint.setXfermode(null);

                        newCanvas.drawBitmap(strokeBitmaps.get(i).bitmap, m, alphaPaint);
                    }

                if (count > 0) {
                    strokeBitmapsTemp.add(new StrokeBitmap(layers.get(j), newBitmap, 0, 0, 1, null));
                    countLayers++;
                }
            }

            for (int k = strokeBitmapsTemp.size() - 1; k >= 0; k--) {
                strokeBitmaps.add(0, strokeBitmapsTemp.get(k));
            }
            strokeBitmapsTemp.clear();


            // Same removal as above, shifted past the merged entries.
            for (int k = (cachePics - 1) + countLayers; k >= countLayers; k--) {
                strokeBitmaps.get(k).bitmap.recycle();
                strokeBitmaps.remove(k);
            }
            System.gc();

            Log2.log("StrokeBmpCache new2:" + cachePics + " " + strokeBitmaps.size());
        }
    }


    /**
     * Stores the given rect of the stroke bitmap as a new history entry for nowLayer and clears
     * the stroke bitmap. scaleSaved means the rect is already in canvas coordinates; otherwise it
     * is in view coordinates and the entry stores the mapping back.
     */
    private void cutStrokeBitmap(Bitmap strokeBitmap, int x, int y, int width, int height, Xfermode xferMode, boolean scaleSaved) {
        Log2.log("undoCount1:" + undoCount + ":" + pathNames.size() + "StrokeBmpCache:" + strokeBitmaps.size());

        int cacheIndex = strokeBitmaps.size() - 1;

        // drop the undone strokes before a new one is cached
        if (undoCount < 0) {
            // Example: 5 entries with undoCount -2 remove indices 4 and 3. This happens before the
            // crop, so the redo entries are gone even if the crop fails.
            for (int i = cacheIndex; i > cacheIndex + undoCount; i--) {
                strokeBitmaps.get(i).bitmap.recycle();
                strokeBitmaps.remove(i);
            }
            undoCount = 0;
            Log2.log("undoCount:" + undoCount);
        }

        // An AsyncTask with an empty background step, used only to invalidate from onPostExecute
        // on the main thread later.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        invalidate();
                    }
                };
                task.execute();
            }
        });

        if (x < 0) x = 0;
        if (y < 0) y = 0;

        try {
            // Width and height are cut to the bitmap edge. A rect that ends up empty makes
            // createBitmap throw, and the catch below skips the entry.
            if (x + width > strokeBitmap.getWidth())
                width = strokeBitmap.getWidth() - x;
            if (y + height > strokeBitmap.getHeight())
                height = strokeBitmap.getHeight() - y;

            // The crop is copied as a mutable ARGB_8888 bitmap, so erasing the cache afterwards
            // does not affect it.
            Bitmap cutBitmap = Bitmap.createBitmap(strokeBitmap, x, y, width, height).copy(Bitmap.Config.ARGB_8888, true);

            Log2.log(" x:" + x + " y:" + y + " width:" + width + " height:" + height);

            if (scaleSaved) {
                strokeBitmaps.add(new StrokeBitmap(nowLayer, cutBitmap, x, y, 1f, xferMode));
            } else {
                // The view-space crop is stored at (x - imageX) / scale with scale 1 / scale.
                // Example: x 80, imageX -250 and scale 1.5 give an offset of 220.
                strokeBitmaps.add(new StrokeBitmap(nowLayer, cutBitmap, -(imageX - x) * (1f / scale), -(imageY - y) * (1f / scale), 1f / scale, xferMode));
            }

            strokeBitmap.eraseColor(Color.TRANSPARENT);
        } catch (Exception e) {
            Log2.log("StrokeBmpCache error:" + e.toString());
        }
        // Reports the new entry count and undo position to the toolbar.
        if (toolBar != null) {
            toolBar.updateUndoState(strokeBitmaps.size(), undoCount);
        }
    }


    /**
     * Drawing lags one event behind. The previous event's point and its historical samples are
     * drawn now, and this event's data waits for the next move. The last held samples are dropped
     * by endStroke, which ends the line at the finishing point.
     */
    private void addMovePoints(TouchPoint currentPoint, MotionEvent event) {

        if (lastPendingPoint != null) {
            // Marks that ink for this gesture is now on the cache.
            clearPending = true;

            // Each held sample is drawn as a point, and lastPoint follows it for the move_dis
            // threshold.
            for (int i = 0; i < pendingPoints.size(); i++) {
                float x = pendingPoints.get(i).x;
                float y = pendingPoints.get(i).y;
                lastPoint = new TouchPoint(x, y, pendingPoints.get(i).time);
                brush.drawPoint(strokeCanvas, lastPoint);
            }
            brush.drawPoints(strokeCanvas, pendingPoints, lastPendingPoint);
            brush.addPoint(strokeCanvas, lastPendingPoint);
            // Only the held point goes into the stroke record, not the historical samples.
            currentStroke.addPoint(lastPendingPoint);
        }

        lastPendingPoint = currentPoint;
        pendingPoints.clear();

        // Historical samples are the positions batched into this event since the previous one.
        int historySize = event.getHistorySize();
        for (int p = 0; p < historySize; p++) {
            final float x = event.getHistoricalX(p);
            final float y = event.getHistoricalY(p);

            pendingPoints.add(new TouchPoint(x, y));
        }
    }

    /**
     * Relative to the gesture's starting scale, so repeated moves do not compound.
     */
    private void setScale(float scaleAppend) {
        scale = lastScale + scaleAppend;
    }

    private void setImagePosition(float x, float y) {
        imageX = x;
        imageY = y;
    }

    /**
     * Rebuilds the canvas-to-view matrix, scale then translation, and gives it to every view that
     * draws canvas content. ivMatrix must exist, which is only true after the first layout.
     */
    protected void updateMatrix() {
        ivMatrix.reset();
        ivMatrix.postScale(scale, scale);

        ivMatrix.postTranslate(imageX, imageY);
        bgView.setIVMatrix(ivMatrix);
        AppState.cacheView.setIVMatrix(ivMatrix);
        bgView.invalidate();

        for (int i = 0; i < layers.size(); i++) {
            layers.get(i).setIVMatrix(ivMatrix);
            layers.get(i).invalidate();
        }
        textView.setIVMatrix(ivMatrix);
        textView.invalidate();

    }

    /**
     * Undo first erases every layer, then replays every entry that is still active onto its own
     * layer. Example: 5 entries and undoCount 0 become undoCount -1, and entries 0 to 3 are
     * replayed. Images restored by restoreLayers are entries too, so they can be undone.
     */
    public void undo() {
        // redraw every layer from the strokes that are not undone
        if (strokeBitmaps.size() + undoCount != 0) {
            undoCount--;
            Log2.log("undo:" + strokeBitmaps.size() + " " + (strokeBitmaps.size() - 1 + undoCount));

            for (int i = 0; i < layers.size(); i++) {
                layers.get(i).getBitmap()
                        .eraseColor(Color.TRANSPARENT);
            }

            Paint paint = new Paint();
            for (int i = 0; i < strokeBitmaps.size() + undoCount; i++) {
                paint.reset();
                Matrix m = new Matrix();
                m.postScale(strokeBitmaps.get(i).scale, strokeBitmaps.get(i).scale);
                m.postTranslate(strokeBitmaps.get(i).x, strokeBitmaps.get(i).y);

                if (strokeBitmaps.get(i).xfermode != null)
                    paint.setXfermode(strokeBitmaps.get(i).xfermode);
                else
                    paint.setXfermode(null);

                strokeBitmaps.get(i).layer.getCanvas().drawBitmap(strokeBitmaps.get(i).bitmap, m, paint);
            }
            toolBar.updateUndoState(strokeBitmaps.size(), undoCount);
            invalidate();
        }
    }

    /**
     * Redo draws only the entry just restored on top of its layer, without a full replay. Example:
     * 5 entries and undoCount -2 become -1, and index 5 - 1 - 1 = 3 is drawn.
     */
    public void redo() {
        if (undoCount != 0) {
            undoCount++;

            int path = pathNames.size() - 1 + undoCount;
            Log2.log("redo:" + pathNames.size() + ":" + path + ":" + undoCount);

            StrokeBitmap element = strokeBitmaps.get(strokeBitmaps.size() - 1 + undoCount);
            Bitmap bitmap = element.bitmap;
            Matrix m = new Matrix();
            m.postScale(element.scale, element.scale);
            m.postTranslate(element.x, element.y);
            Paint paint = new Paint();
            if (element.xfermode != null)
                paint.setXfermode(element.xfermode);
            element.layer.getCanvas().drawBitmap(bitmap, m, paint);
            invalidate();
            toolBar.updateUndoState(strokeBitmaps.size(), undoCount);

        }
    }

    public int getUndoCount() {
        return undoCount;
    }

    /**
     * Rebuilds the background bitmap and the layers from AppState.currentPicture. The paper data is
     * first read as a JSON object. One layer is created per element of "big" before any image
     * loads, so layer indices match the entries even when an image fails and is skipped. Each
     * loaded image becomes an undo entry of its layer.
     */
    public void restoreLayers() {
        // The background bitmap is canvas-sized and filled with bgColor.
        bgBitmap = Bitmap.createBitmap(AppState.canvasWidth, AppState.canvasHeight, Bitmap.Config.ARGB_8888);

        bgView.setBitmap(bgBitmap);
        bgCanvas = bgView.getCanvas();
        bgCanvas.drawColor(bgColor);

        Log2.log("savecheck count:" + DaoManager.getInstance().getImageEntityDao().count());

        String imagePath = null;
        Bitmap image = null;

        if (AppState.currentPicture != null) {
            try {
                JSONObject jsonObject = new JSONObject(AppState.currentPicture.getPath());
                JSONArray jsonArray = jsonObject.getJSONArray("big");
                // All layers are added first. Since addLayer makes each new layer current, the
                // last one is current after the restore.
                for (int i = 0; i < jsonArray.length(); i++) {
                    addLayer();
                }

                for (int i = 0; i < jsonArray.length(); i++) {
                    DrawLayer layer = layers.get(i);
                    try {
                        // Each entry's "path" is first tried as a cache id.
                        long id = Long.valueOf(new JSONObject(jsonArray.get(i).toString()).getString("path"));
                        Log2.log("savecheck pathid:" + id);

                        image = BitmapLoader.load(SpaceCache.getInstance().getImage(id).getPath());
                    } catch (Exception e) {
                        try {
                            Log2.log("savecheck fuck");
                            // If that fails, the same "path" is read as a file name in the app's
                            // files directory.
                            imagePath = Engine.getContext().getFilesDir() + "/" + new JSONObject(jsonArray.get(i).toString()).getString("path");
                            image = BitmapFactory.decodeFile(imagePath).copy(Bitmap.Config.ARGB_8888,
                                    true);
                        } catch (Exception e2) {
                            Log2.log("Exception:" + e2.toString());
                            // The entry is skipped, so its layer stays empty.
                            continue;
                        }
                    }

                    try {
                        layer.getCanvas().drawBitmap(image, 0, 0, null);

                        // The restored image becomes the layer's first undo entry.
                        strokeBitmaps.add(new StrokeBitmap(layers.get(i), image, 0, 0, 1, null));

                        // A "display" of 0 makes the layer visible; any other value hides it. If
                        // it is missing, the exception is logged and the layer keeps its
                        // visibility.
                        if (new JSONObject(jsonArray.get(i).toString()).getInt("display") == 0) {
                            layers.get(i).setVisibility(View.VISIBLE);
                        } else {
                            layers.get(i).setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        Log2.log("Exception:" + e.toString());
                    }
                }
            } catch (JSONException e) {
                // This is reached only when the outer JSON or its "big" array cannot be read,
                // before any layer was added. The path is then a single id or file name for one
                // layer.
                e.printStackTrace();

                addLayer();
                DrawLayer layer = layers.get(0);

                try {
                    image = BitmapLoader.load(SpaceCache.getInstance().getImage(Long.valueOf(AppState.currentPicture.getPath())).getPath());
                    layer.getCanvas().drawBitmap(image, 0, 0, null);

                    strokeBitmaps.add(new StrokeBitmap(layers.get(0), image, 0, 0, 1, null));
                } catch (Exception e2) {
                    try {
                        imagePath = Engine.getContext().getFilesDir() + "/" + AppState.currentPicture.getPath();
                        image = BitmapFactory.decodeFile(imagePath).copy(Bitmap.Config.ARGB_8888,
                                true);

                        layer.getCanvas().drawBitmap(image, 0, 0, null);

                        strokeBitmaps.add(new StrokeBitmap(layers.get(0), image, 0, 0, 1, null));
                    } catch (Exception e3) {

                    }

                }
            }
        } else {
            // A new drawing starts with one empty layer.
            addLayer();
        }

        // When called from initViews, ivMatrix is still null; the real matrix arrives through
        // updateMatrix at first layout.
        bgView.setIVMatrix(ivMatrix);
        invalidate();
    }

    /**
     * Draws the visible layers, bottom to top in drawing order, into the background view's canvas,
     * then the first text entry, and returns bgBitmap. Each call draws into the same canvas again.
     */
    public Bitmap renderText(String views) {

        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(layerOrder[i]).getVisibility() == View.VISIBLE) {
                bgCanvas.drawBitmap(layers.get(layerOrder[i]).getBitmap(), 0, 0, null);
            }
        }

        if (views != null && !views.equals("")) {

            try {
                JSONArray array = new JSONArray(views);

                // only the first text entry is drawn
                JSONObject obj = (JSONObject) array.get(0);
                TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setColor(obj.getInt("fontColor"));
                textPaint.setTextSize(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP,
                        obj.getInt("fontSize"),
                        getResources().getDisplayMetrics()));

                try {
                    textPaint.setTypeface(Typeface.createFromFile("/system/fonts/" + obj.getString("fontType")));
                } catch (Exception e) {
                }

                String str = obj.getString("text");
                Layout.Alignment align = null;

                // Only the values 3, 17 and 5 set an alignment; any other value leaves align null.
                if (obj.getInt("align") == 3) {
                    align = Layout.Alignment.ALIGN_NORMAL;
                }
                if (obj.getInt("align") == 17) {
                    align = Layout.Alignment.ALIGN_CENTER;
                }
                if (obj.getInt("align") == 5) {
                    align = Layout.Alignment.ALIGN_OPPOSITE;
                }

                // The text wraps at the entry's w, with single line spacing and no extra padding.
                StaticLayout staticLayout = new StaticLayout(str, textPaint,
                        obj.getInt("w"), align, 1.0F, 0.0F, false);

                // The text is drawn at the entry's x, y and wraps at its w. The shared canvas then
                // gets its matrix back for the next composite.
                bgCanvas.save();
                bgCanvas.translate(obj.getInt("x"), obj.getInt("y"));

                staticLayout.draw(bgCanvas);
                bgCanvas.restore();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return bgBitmap;
    }

    /**
     * Always the first created layer, not the current one.
     */
    public Bitmap getBitmap() {
        return layers.get(0).getBitmap();
    }

    public int getIsHaveBg() {
        return bgView.getIsHaveBg();
    }

    public void setChooserColor(ColorChooser colorChooser) {
        brush.setColor(colorChooser.getSelectedColor());
    }

    /**
     * Recycles and forgets the whole history and resets undo. Layer bitmaps are not erased.
     */
    public void clearStrokes() {

        for (int i = strokeBitmaps.size() - 1; i >= 0; i--) {
            strokeBitmaps.get(i).bitmap.recycle();
            Log2.log("StrokeBmpCache:" + i + " recycle");
        }
        strokeBitmaps.clear();

        undoCount = 0;
        toolBar.updateUndoState(strokeBitmaps.size(), 0);
    }

    /**
     * Drops every history entry of nowLayer and erases that layer's bitmap. The bitmap is erased
     * only if the layer had at least one entry.
     */
    public void removeNowLayerStrokes() {
        int lastIndex = strokeBitmaps.size() - 1;

        // Counts the undone tail entries that belong to this layer, so undoCount stays right after
        // they are removed. Example: 6 entries with undoCount -3 check indices 3 to 5; if 2 of
        // them are on this layer, undoCount becomes -1.
        int i = -undoCount - 1;
        int undoneOnLayer = 0;
        while (i >= 0) {
            if (strokeBitmaps.get(lastIndex - i).layer.equals(nowLayer)) {
                undoneOnLayer++;
            }
            i--;
        }
        undoCount += undoneOnLayer;

        for (int k = strokeBitmaps.size() - 1; k >= 0; k--) {
            if (strokeBitmaps.get(k).layer.equals(nowLayer)) {
                strokeBitmaps.get(k).bitmap.recycle();
                // The layer reference is cleared before the entry is dropped.
                strokeBitmaps.get(k).layer = null;
                Log2.log("StrokeBmpCache:" + k + " recycle");
                strokeBitmaps.remove(k);

                nowLayer.getBitmap().eraseColor(Color.TRANSPARENT);
            }
        }

        // The matrix is given to the background and cache views again, and every layer is redrawn.
        bgView.setIVMatrix(ivMatrix);
        AppState.cacheView.setIVMatrix(ivMatrix);
        bgView.invalidate();

        for (int j = 0; j < layers.size(); j++) {
            layers.get(j).invalidate();
        }

        toolBar.updateUndoState(strokeBitmaps.size(), undoCount);
        System.gc();
    }

    /**
     * Recycles the background bitmap and the history bitmaps, and drops the layer list and the
     * canvases.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bgBitmap.recycle();
        bgCanvas = null;
        layers.clear();

        strokeCanvas = null;

        for (int i = strokeBitmaps.size() - 1; i >= 0; i--) {
            strokeBitmaps.get(i).bitmap.recycle();
            Log2.log("StrokeBmpCache:" + i + " recycle");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The reduction button resets zoom and position when clicked.
     */
    public void setReduction(ImageView reduction) {
        reductionView = reduction;
        reductionView.setClickable(true);
        reductionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetView();
            }
        });
    }

    /**
     * Returns to scale 1 with the canvas origin at the view's top-left corner, not the position
     * chosen at first layout, and hides the button.
     */
    public void resetView() {
        scaleDelta = 0;
        scale = 1;
        setImagePosition(0, 0);
        updateMatrix();
        reductionView.setVisibility(View.GONE);
    }

    /**
     * Only closing the photo marks the drawing dirty; opening it only passes the values on.
     */
    public void setBgPhoto(Boolean open, String path, float x, float y, float scale, float alpha) {
        if (!open) {
            dirty = true;
        }
        bgView.setBgPhoto(open, path, x, y, scale, alpha);
    }

    public boolean hasBgPhoto() {
        return bgView.hasBgPhoto();
    }

    /**
     * Edit mode turns off touch drawing while the background view handles editing.
     */
    public void setDrawMode(boolean edit) {
        if (edit) {
            drawEnabled = false;
            bgView.enterEditMode();
        } else {
            drawEnabled = true;
            bgView.exitEditMode();
        }
    }

    public void hideTextView() {
        textView.setVisibility(View.INVISIBLE);
    }

    public void showTextView() {
        textView.setVisibility(View.VISIBLE);
        textView.invalidate();
    }

    public void refreshTextView() {
        textView.invalidate();
    }

    public Matrix getIVMatrix() {
        return ivMatrix;
    }

    public void setBgPhotoAlpha(int alpha) {
        bgView.setPhotoAlpha(alpha);
    }

    public String getBgPath() {
        return bgView.getBgPath();
    }

    public float getBgX() {
        return bgView.getBgX();
    }

    public float getBgY() {
        return bgView.getBgY();
    }

    public float getScale() {
        return scale;
    }

    public float getBgScale() {
        return bgView.getBgScale();
    }

    public void resetBgPhoto() {
        bgView.resetPhoto();
    }

    public float getBgAlpha() {
        return bgView.getBgAlpha();
    }

    public void resetToolBarState() {
        toolBar.reset();
    }

    /**
     * Draws the saved picture file into the stroke cache, not into a layer. Any failure, such as a
     * missing file where decodeFile returns null, is logged and nothing is drawn.
     */
    public void drawSavedBitmap() {
        Bitmap bmp = null;
        try {
            bmp = BitmapFactory.decodeFile(Engine.getContext().getFilesDir() + "/" + AppState.currentPicture.getPath()).copy(Bitmap.Config.ARGB_8888, true);
            strokeCanvas.drawBitmap(bmp, 0, 0, null);
            bmp.recycle();
        } catch (Exception e) {
            Log2.log("Exception:" + e.toString());
        }
        invalidate();
    }

    public float getImageX() {
        return imageX;

    }

    public float getImageY() {
        return imageY;
    }

    /**
     * Touches then drive moveTool, which starts at the canvas center, until the next finger-up
     * applies its result and ends move mode.
     */
    public void enterMoveMode() {
        if (!moveMode) {
            moveMode = true;
            moveTool = new MoveTool();
            moveTool.moveTo(AppState.canvasWidth / 2, AppState.canvasHeight / 2);
        }
    }

    public Bitmap getBgBitmap() {
        return bgBitmap;
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * Changes only the background view's color; bgBitmap, filled in restoreLayers, is not
     * repainted here.
     */
    public void setBgColor(int color) {
        bgColor = color;
        bgView.setBgColor(bgColor);
        bgView.invalidate();

        dirty = true;
    }

    /**
     * The new layer is added as the top child and the last list entry, and becomes current.
     * Resetting layerOrder drops any custom order set earlier.
     */
    public DrawLayer addLayer() {
        nowLayer = new DrawLayer(getContext());
        addView(nowLayer);
        layers.add(nowLayer);
        nowLayer.setIVMatrix(ivMatrix);
        resetLayerOrder();
        return nowLayer;
    }

    public void setNowLayer(DrawLayer layer) {
        nowLayer = layer;
    }

    /**
     * Selects the layer so that removeNowLayerStrokes drops its history, then detaches it and
     * resets the drawing order to creation order.
     */
    public void removeLayer(DrawLayer layer) {
        nowLayer = layer;
        removeNowLayerStrokes();
        removeView(layer);
        layers.remove(layer);
        resetLayerOrder();
    }

    /**
     * Returns the layers in drawing order, bottom first, as a new list.
     */
    public ArrayList<DrawLayer> getNewOrderLayerData() {
        ArrayList<DrawLayer> newToOldLayers = new ArrayList<>();
        for (int i = 0; i < layers.size(); i++) {
            newToOldLayers.add(layers.get(layerOrder[i]));
        }
        return newToOldLayers;
    }

    public ArrayList<DrawLayer> getLayerData() {
        return layers;
    }

    /**
     * The given array is stored as is and replaces the current order. It must be a permutation
     * with one entry per child.
     */
    public void setLayerOrder(int[] layersOrder) {
        layerOrder = layersOrder;
        postInvalidate();
    }

    public void selectLayer(DrawLayer layer) {
        nowLayer = layer;
    }

    /**
     * Identity order: children are drawn in creation order.
     */
    private void resetLayerOrder() {
        layerOrder = new int[layers.size()];
        for (int i = 0; i < layers.size(); i++) {
            layerOrder[i] = i;
        }
    }
}
