package ixtafen.drawboard;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import ixtafen.drawboard.brush.Brush;
import ixtafen.drawboard.brush.DefaultBrush;
import ixtafen.drawboard.brush.RulerBrush;
import ixtafen.drawboard.drawpad.DrawingView;

/**
 * The board's controls, laid out in activity_draw_board: back, the brushes, the colour chooser,
 * undo and redo.
 */
public class ToolBar extends LinearLayout implements View.OnClickListener {

    private Activity activity;
    private DrawingView board;
    private ColorChooser colorChooser;
    private SeekBar seekBar;

    public ToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity activity, DrawingView board) {
        this.activity = activity;
        this.board = board;
        colorChooser = (ColorChooser) findViewById(R.id.color_chooser);
        colorChooser.setOnColorListener(this);
        seekBar = (SeekBar) findViewById(R.id.seek_alpha);
        int[] buttons = {R.id.tool_back, R.id.tool_pen, R.id.tool_ruler, R.id.tool_undo, R.id.tool_redo};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        updateUndoState(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tool_back:
                activity.onBackPressed();
                break;
            case R.id.tool_pen:
                useBrush(new DefaultBrush(board));
                break;
            case R.id.tool_ruler:
                useBrush(new RulerBrush(board));
                break;
            case R.id.tool_undo:
                board.undo();
                break;
            case R.id.tool_redo:
                board.redo();
                break;
            case R.id.color_chooser:
                board.setChooserColor(colorChooser);
                break;
        }
    }

    private void useBrush(Brush brush) {
        board.setBrush(brush);
        board.setChooserColor(colorChooser);
    }

    /** Undo needs an entry that is not undone; redo needs an undone one (undoCount below 0). */
    public void updateUndoState(int size, int undoCount) {
        findViewById(R.id.tool_undo).setEnabled(size + undoCount > 0);
        findViewById(R.id.tool_redo).setEnabled(undoCount < 0);
    }

    /** Sets the background photo's alpha control, in percent. */
    public void setSeekberValue(float value) {
        seekBar.setProgress((int) value);
    }

    /** Back to the pen in the chosen colour. */
    public void reset() {
        useBrush(new DefaultBrush(board));
    }
}
