package ixtafen.drawboard.drawpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import ixtafen.drawboard.AppState;

/**
 * Shows the stroke in progress above the layers. The brush draws in view pixels, or in canvas
 * pixels when it is absolute; the bitmap is shown accordingly.
 */
public class CacheView extends DrawLayer {

    public CacheView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Bitmap getCacheBitmap() {
        return getBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (AppState.drawingView.getBrush().isAbsolute()) {
            super.onDraw(canvas);
        } else {
            canvas.drawBitmap(getBitmap(), 0, 0, null);
        }
    }
}
