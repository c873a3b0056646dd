package ixtafen.drawboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Xfermode;

import ixtafen.drawboard.drawpad.DrawLayer;

/**
 * An undo entry: a cut-out of a stroke (or a loaded page) that is replayed onto its layer's
 * canvas at x, y in canvas pixels, scaled by scale, with the stroke's transfer mode.
 */
public class StrokeBitmap {

    public DrawLayer layer;
    public Bitmap bitmap;
    public float x;
    public float y;
    public float scale;
    public Xfermode xfermode;

    public StrokeBitmap(DrawLayer layer, Bitmap bitmap, float x, float y, float scale, Xfermode xfermode) {
        this.layer = layer;
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.xfermode = xfermode;
    }

    /** Replays the entry onto a canvas. */
    public void draw(Canvas canvas) {
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        m.postTranslate(x, y);
        Paint paint = new Paint();
        paint.setXfermode(xfermode);
        canvas.drawBitmap(bitmap, m, paint);
    }
}
