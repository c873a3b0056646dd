package ixtafen.drawboard.drawpad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import ixtafen.drawboard.AppState;

/**
 * A canvas-sized bitmap shown through the board's view matrix (canvas pixels * scale + image
 * position). The matrix is null until the board's first layout.
 */
public class DrawLayer extends View {

    private Bitmap bitmap;
    private Canvas canvas;
    Matrix ivMatrix;

    public DrawLayer(Context context) {
        this(context, null);
    }

    public DrawLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBitmap(Bitmap.createBitmap(AppState.canvasWidth, AppState.canvasHeight, Bitmap.Config.ARGB_8888));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        canvas = new Canvas(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void setIVMatrix(Matrix matrix) {
        ivMatrix = matrix;
    }

    /**
     * Moves the layer's content by a drag in view pixels: its undo entries are shifted and the
     * ones not undone are replayed. save marks the drawing as changed.
     */
    public void applyMove(PointF offset, boolean save) {
        DrawingView board = AppState.drawingView;
        bitmap.eraseColor(Color.TRANSPARENT);
        int active = board.strokeBitmaps.size() + board.getUndoCount();
        for (int i = 0; i < board.strokeBitmaps.size(); i++) {
            if (board.strokeBitmaps.get(i).layer == this) {
                board.strokeBitmaps.get(i).x += offset.x / board.getScale();
                board.strokeBitmaps.get(i).y += offset.y / board.getScale();
                if (i < active) {
                    board.strokeBitmaps.get(i).draw(canvas);
                }
            }
        }
        if (save) {
            board.dirty = true;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(ivMatrix);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
    }
}
