/*
 * A LinearLayout of equal-weight swatches, one per entry of COLORS, with black selected first.
 * Tapping a swatch records its colour, scales it to full height and every other swatch to half,
 * then calls the listener with the chooser itself, which reads getSelectedColor.
 */
package ixtafen.drawboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of colour swatches; a tap selects one, which stands full height, and tells the listener.
 */
public class ColorChooser extends LinearLayout {

    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.GRAY, Color.RED,
            Color.rgb(255, 152, 0), Color.YELLOW, Color.GREEN, Color.BLUE, Color.rgb(156, 39, 176)};

    private int selectedColor = COLORS[0];
    private OnClickListener listener;

    public ColorChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (final int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            // Only the initial selection, COLORS[0], starts at full height.
            swatch.setScaleY(color == selectedColor ? 1 : 0.5f);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = color;
                    for (int i = 0; i < getChildCount(); i++) {
                        // Views are compared by identity, so only the tapped swatch is raised even
                        // if two swatches share a colour.
                        getChildAt(i).setScaleY(getChildAt(i) == v ? 1 : 0.5f);
                    }
                    if (listener != null) {
                        // Passes the chooser, not the swatch; ToolBar's onClick switches on the
                        // chooser's id.
                        listener.onClick(ColorChooser.this);
                    }
                }
            });
            addView(swatch, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorListener(OnClickListener listener) {
        this.listener = listener;
    }
}
