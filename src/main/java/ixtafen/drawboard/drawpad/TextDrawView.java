/*
 * Reads the open picture's text list once, at construction, and builds a wrapped StaticLayout from
 * its first entry. onDraw then maps canvas pixels to view pixels with the matrix given by
 * setIVMatrix and draws the layout at the entry's x, y. With no text, or with bad JSON before the
 * layout is built, the layout stays null and nothing is drawn.
 */
package ixtafen.drawboard.drawpad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import ixtafen.drawboard.AppState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the open picture's first text entry over the canvas, at its x, y in canvas pixels and
 * wrapped at its w, through the board's view matrix.
 */
public class TextDrawView extends View {

    private StaticLayout layout;
    private int textX;
    private int textY;
    private Matrix ivMatrix;

    public TextDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String text = AppState.currentPicture == null ? null : AppState.currentPicture.getText();
        if (text == null || text.equals("")) {
            return;
        }
        try {
            JSONObject obj = new JSONArray(text).getJSONObject(0);
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(obj.getInt("fontColor"));
            // fontSize is stored in sp and turned into pixels with the screen's display metrics.
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    obj.getInt("fontSize"), getResources().getDisplayMetrics()));
            // A font file that cannot be loaded leaves the paint's default typeface, and the text
            // is still drawn.
            try {
                paint.setTypeface(Typeface.createFromFile("/system/fonts/" + obj.getString("fontType")));
            } catch (Exception e) {
            }
            int align = obj.getInt("align");
            // The width w sets the wrap point; align 17 centres the lines, 5 aligns them opposite,
            // and any other value, such as 99, keeps normal alignment.
            layout = new StaticLayout(obj.getString("text"), paint, obj.getInt("w"),
                    align == 17 ? Layout.Alignment.ALIGN_CENTER : align == 5 ? Layout.Alignment.ALIGN_OPPOSITE
                            : Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            textX = obj.getInt("x");
            textY = obj.getInt("y");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setIVMatrix(Matrix matrix) {
        ivMatrix = matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layout != null) {
            canvas.save();
            canvas.concat(ivMatrix);
            // The translate follows the matrix, so x and y are canvas pixels and move with the
            // zoom.
            canvas.translate(textX, textY);
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
