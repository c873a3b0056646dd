/*
 * Paints the background colour into the layer's bitmap and draws an optional photo over it through
 * its own matrix, built on each draw. setBgPhoto loads the photo and its placement; the edit-mode
 * calls gate onTouchEvent, which changes bgX, bgY and bgScale, and onDraw reads them back. The
 * getters return the placement for saving.
 */
package ixtafen.drawboard.drawpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ixtafen.drawboard.AppState;
import ixtafen.drawboard.util.BitmapLoader;
import ixtafen.drawboard.util.PointUtil;

/**
 * The board's background: its colour bitmap and an optional photo. The photo is fitted inside
 * the canvas, then scaled by bgScale and placed at bgX, bgY (canvas pixels), with bgAlpha in
 * percent, as the gallery's export draws it. In edit mode one finger moves the photo and two
 * fingers scale it.
 */
public class DrawingBgView extends DrawLayer {

    private Bitmap photo;
    private String bgPath;
    private float bgX;
    private float bgY;
    private float bgScale = 1;
    private float bgAlpha = 100;
    private boolean editMode = false;
    private float lastX;
    private float lastY;
    /**
     * Finger spacing at the previous two-finger event; 0 means no pinch is under way.
     */
    private float lastDistance;

    public DrawingBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBgColor(int color) {
        getBitmap().eraseColor(color);
    }

    public void setBgPhoto(boolean open, String path, float x, float y, float scale, float alpha) {
        // load returns null for a null path or a file that fails to decode, so hasBgPhoto stays
        // false and nothing is drawn.
        photo = open ? BitmapLoader.load(path) : null;
        bgPath = open ? path : null;
        bgX = x;
        bgY = y;
        bgScale = scale;
        bgAlpha = alpha;
        invalidate();
    }

    public boolean hasBgPhoto() {
        return photo != null;
    }

    public int getIsHaveBg() {
        return hasBgPhoto() ? 1 : 0;
    }

    public void setPhotoAlpha(int alpha) {
        bgAlpha = alpha;
        invalidate();
    }

    public void resetPhoto() {
        bgX = 0;
        bgY = 0;
        bgScale = 1;
        invalidate();
    }

    public void enterEditMode() {
        editMode = true;
    }

    public void exitEditMode() {
        editMode = false;
    }

    public String getBgPath() {
        return bgPath;
    }

    public float getBgX() {
        return bgX;
    }

    public float getBgY() {
        return bgY;
    }

    public float getBgScale() {
        return bgScale;
    }

    public float getBgAlpha() {
        return bgAlpha;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (photo != null) {
            // The fit keeps the aspect ratio: on a 200 by 300 canvas a 400 by 400 photo gets
            // min(0.5, 0.75) = 0.5 and covers 200 by 200 at bgScale 1.
            float fit = Math.min((float) AppState.canvasWidth / photo.getWidth(), (float) AppState.canvasHeight / photo.getHeight());
            Matrix m = new Matrix();
            // The order matters: scale the photo, move it in canvas pixels, then map canvas to
            // view pixels like the layer bitmap.
            m.postScale(fit * bgScale, fit * bgScale);
            m.postTranslate(bgX, bgY);
            m.postConcat(ivMatrix);
            Paint paint = new Paint();
            // Percent to the 0 to 255 paint range: 100 gives 255 and 50 gives 127.
            paint.setAlpha((int) (bgAlpha / 100f * 255));
            canvas.drawBitmap(photo, m, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go on to the views below when the photo is not being
        // edited.
        if (!editMode || photo == null) {
            return false;
        }
        float viewScale = AppState.drawingView.getScale();
        if (event.getPointerCount() == 2) {
            float distance = PointUtil.distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            // The first two-finger event only records the spacing; a move from 100 to 150 pixels
            // then multiplies bgScale by 1.5.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && lastDistance > 0) {
                bgScale *= distance / lastDistance;
            }
            lastDistance = distance;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // A drag in view pixels is divided by the zoom, so at scale 2 a 10-pixel drag moves
            // the photo 5 canvas pixels.
            bgX += (event.getX() - lastX) / viewScale;
            bgY += (event.getY() - lastY) / viewScale;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // Resetting makes the next pinch start from a fresh spacing instead of one from the
            // last gesture.
            lastDistance = 0;
        }
        lastX = event.getX();
        lastY = event.getY();
        invalidate();
        return true;
    }
}
