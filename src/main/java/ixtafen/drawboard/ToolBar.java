/*
 * A LinearLayout whose child buttons, found by id in init, all go through one onClick switch that
 * drives the drawing view. It tracks the current layer itself, starting with the last entry of
 * getLayerData, and passes layer changes to the board through selectLayer. init must run after
 * inflation and before any click; the activity calls it from onCreate. Most edits set board.dirty
 * so that leaving the board saves them.
 */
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
import ixtafen.drawboard.drawpad.DrawLayer;
import ixtafen.drawboard.drawpad.DrawingView;

import java.util.ArrayList;
import java.util.Collections;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * The board's controls, laid out in activity_draw_board: back, the brushes, the colour chooser,
 * undo and redo, the layers (acting on the current one), move, the background colour and photo.
 */
public class ToolBar extends LinearLayout implements View.OnClickListener {

    private Activity activity;
    private DrawingView board;
    private ColorChooser colorChooser;
    private SeekBar seekBar;
    /**
     * The layer that the layer buttons act on; after an add, it is the layer that addLayer
     * returned.
     */
    private DrawLayer layer;
    /**
     * True while touches move and scale the background photo instead of drawing.
     */
    private boolean editingPhoto = false;

    public ToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity activity, DrawingView board) {
        this.activity = activity;
        this.board = board;
        colorChooser = (ColorChooser) findViewById(R.id.color_chooser);
        colorChooser.setOnColorListener(this);
        seekBar = (SeekBar) findViewById(R.id.seek_alpha);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the alpha and mark the board dirty, so the change made by
                // setSeekBarValue is skipped here.
                if (fromUser) {
                    ToolBar.this.board.setBgPhotoAlpha(progress);
                    ToolBar.this.board.dirty = true;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ArrayList<DrawLayer> layers = board.getLayerData();
        layer = layers.get(layers.size() - 1);
        int[] buttons = {R.id.tool_back, R.id.tool_pen, R.id.tool_ruler, R.id.tool_undo, R.id.tool_redo,
                R.id.layer_add, R.id.layer_next, R.id.layer_show, R.id.layer_up, R.id.layer_remove,
                R.id.layer_clear, R.id.tool_move, R.id.bg_color, R.id.photo_pick, R.id.photo_edit,
                R.id.photo_reset, R.id.photo_close};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        // Starts with undo and redo both disabled, since 0+0 is not above 0 and 0 is not below 0.
        updateUndoState(0, 0);
        findViewById(R.id.tool_pen).setSelected(true);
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
            // Reached when ColorChooser calls back with itself; the board takes the chosen colour
            // from it.
            case R.id.color_chooser:
                board.setChooserColor(colorChooser);
                break;
            case R.id.layer_add:
                layer = board.addLayer();
                board.dirty = true;
                break;
            case R.id.layer_next:
                ArrayList<DrawLayer> shown = board.getNewOrderLayerData();
                // Cycles through display order and wraps past the end. With 3 layers and the
                // current one at index 2, (2+1)%3 picks index 0. A layer missing from the list
                // gives -1 and picks index 0.
                selectLayer(shown.get((shown.indexOf(layer) + 1) % shown.size()));
                break;
            case R.id.layer_show:
                layer.setVisibility(layer.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
                board.dirty = true;
                break;
            case R.id.layer_up:
                raiseLayer();
                break;
            case R.id.layer_remove:
                ArrayList<DrawLayer> layers = board.getLayerData();
                // At least one layer is kept. After a removal, the current layer is taken from the
                // end of that list.
                if (layers.size() > 1) {
                    board.removeLayer(layer);
                    selectLayer(layers.get(layers.size() - 1));
                    board.dirty = true;
                }
                break;
            case R.id.layer_clear:
                board.removeNowLayerStrokes();
                board.dirty = true;
                break;
            case R.id.tool_move:
                // Move mode acts on AppState.moveView, so it is set before move mode is entered.
                AppState.moveView = layer;
                board.enterMoveMode();
                break;
            case R.id.bg_color:
                board.setBgColor(colorChooser.getSelectedColor());
                break;
            case R.id.photo_pick:
                MultiImageSelector.create(activity).showCamera(false).count(1).single()
                        .start(activity, DrawBoardActivity.REQUEST_PHOTO);
                break;
            case R.id.photo_edit:
                editPhoto(!editingPhoto);
                break;
            case R.id.photo_reset:
                board.resetBgPhoto();
                board.dirty = true;
                break;
            case R.id.photo_close:
                board.setBgPhoto(false, null, 0, 0, 1, 100);
                break;
        }
    }

    private void selectLayer(DrawLayer layer) {
        this.layer = layer;
        board.selectLayer(layer);
    }

    /** Swaps the current layer with the one above it in the display order. */
    private void raiseLayer() {
        ArrayList<DrawLayer> layers = board.getLayerData();
        ArrayList<DrawLayer> shown = board.getNewOrderLayerData();
        int position = shown.indexOf(layer);
        // The topmost layer has none above it, so nothing changes.
        if (position + 1 < shown.size()) {
            Collections.swap(shown, position, position + 1);
            int[] order = new int[shown.size()];
            for (int i = 0; i < order.length; i++) {
                // Maps display order to storage indexes. With storage [A,B,C] shown as [A,B,C] and
                // B raised, shown becomes [A,C,B] and order becomes [0,2,1].
                order[i] = layers.indexOf(shown.get(i));
            }
            board.setLayerOrder(order);
            board.dirty = true;
        }
    }

    /** While the photo is edited, touches move and scale it instead of drawing, and the text hides. */
    private void editPhoto(boolean edit) {
        editingPhoto = edit;
        findViewById(R.id.photo_edit).setSelected(edit);
        board.setDrawMode(edit);
        if (edit) {
            board.hideTextView();
        } else {
            board.showTextView();
            // Leaving photo edit marks the board dirty, since the photo may have been moved or
            // scaled.
            board.dirty = true;
        }
    }

    private void useBrush(Brush brush) {
        board.setBrush(brush);
        // A new brush gets the chooser's colour at once.
        board.setChooserColor(colorChooser);
        findViewById(R.id.tool_pen).setSelected(brush instanceof DefaultBrush);
        findViewById(R.id.tool_ruler).setSelected(brush instanceof RulerBrush);
    }

    /** Undo needs an entry that is not undone; redo needs an undone one (undoCount below 0). */
    public void updateUndoState(int size, int undoCount) {
        // undoCount is 0 or below. With 5 entries and 2 undone (-2), undo stays enabled because
        // 5-2=3 is above 0, and redo is enabled because -2 is below 0.
        findViewById(R.id.tool_undo).setEnabled(size + undoCount > 0);
        findViewById(R.id.tool_redo).setEnabled(undoCount < 0);
    }

    /** Sets the background photo's alpha control, in percent. */
    public void setSeekBarValue(float value) {
        seekBar.setProgress((int) value);
    }

    /** Back to the pen in the chosen colour, out of photo editing. */
    public void reset() {
        useBrush(new DefaultBrush(board));
        // Leaves photo editing only if it was on; that also shows the text and marks the board
        // dirty.
        if (editingPhoto) {
            editPhoto(false);
        }
    }
}
