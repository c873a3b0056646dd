/*
 * Hosts the drawing views from activity_draw_board and, in onCreate, wires shared state and the
 * toolbar. A picked photo arrives in onActivityResult, is copied into private storage and set as
 * the background. On back, a dirty board is saved: each layer and a quarter-size thumbnail are
 * written as PNG files, their names are stored as JSON on the picture entity, and the entity is
 * inserted or updated.
 */
package ixtafen.drawboard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixtafen.greendao.PicaureEntity;
import com.renroro.paper.cache.DaoManager;

import ixtafen.drawboard.drawpad.CacheView;
import ixtafen.drawboard.drawpad.DrawLayer;
import ixtafen.drawboard.drawpad.DrawingBgView;
import ixtafen.drawboard.drawpad.DrawingView;
import ixtafen.drawboard.drawpad.TextDrawView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The draw board for AppState.currentPicture, or for a new picture in AppState.spaceId when it
 * is null. Leaving saves what changed and returns RESULT_OK with extras "changed" and, after a
 * save, "isNew", "path" and "id"; AppState.currentPicture is then the saved picture.
 */
public class DrawBoardActivity extends Activity {

    /** The image picker's answer: the chosen background photo. */
    public static final int REQUEST_PHOTO = 2;

    private DrawingView drawingView;
    private ToolBar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_board);
        // Published in AppState so that code outside this activity can reach the stroke cache
        // view.
        AppState.cacheView = (CacheView) findViewById(R.id.cache_view);
        drawingView = (DrawingView) findViewById(R.id.drawing_view);
        drawingView.initViews((DrawingBgView) findViewById(R.id.bg_view), (TextDrawView) findViewById(R.id.text_view));
        drawingView.setReduction((ImageView) findViewById(R.id.reduction));
        toolBar = (ToolBar) findViewById(R.id.tool_bar);
        // The toolbar and the drawing view hold each other: init gives the toolbar the board, and
        // setToolBar gives the board the toolbar.
        toolBar.init(this, drawingView);
        drawingView.setToolBar(toolBar);
    }

    /** Copies the chosen photo into the files dir and shows it fitted, fully opaque. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled picker and an empty result.
        if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null) {
            return;
        }
        // A timestamped name gives each picked photo its own file.
        String file = "bg_" + System.currentTimeMillis();
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            FileOutputStream out = openFileOutput(file, MODE_PRIVATE);
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns 0 or -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (Exception e) {
            Log2.log("photo copy failed:" + e.toString());
            return;
        }
        drawingView.setBgPhoto(true, new File(getFilesDir(), file).getPath(), 0, 0, 1, 100);
        // Keeps the alpha control in step with the 100 passed above.
        toolBar.setSeekBarValue(100);
        // Marked dirty so that leaving the board saves the new background.
        drawingView.dirty = true;
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("changed", false);
        if (drawingView.dirty) {
            // Read before save, because save replaces AppState.currentPicture with the saved
            // entity.
            boolean isNew = AppState.currentPicture == null;
            try {
                PicaureEntity picture = save();
                data.putExtra("changed", true).putExtra("isNew", isNew)
                        .putExtra("path", picture.getPath()).putExtra("id", (long) picture.getId());
            } catch (Exception e) {
                Log2.log("save failed:" + e.toString());
            }
        }
        // RESULT_OK is returned even when nothing changed, so callers read the changed extra.
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Writes each layer in display order and the thumbnail to the files dir, then inserts or
     * updates the picture with the path JSON {"small":..., "big":[{"path":..., "display":0|1}]}.
     */
    private PicaureEntity save() throws Exception {
        // One timestamp names all the files of this save, so each save writes new file names.
        String name = String.valueOf(System.currentTimeMillis());
        JSONArray big = new JSONArray();
        ArrayList<DrawLayer> layers = drawingView.getNewOrderLayerData();
        for (int i = 0; i < layers.size(); i++) {
            String file = name + "_" + i + ".png";
            writePng(layers.get(i).getBitmap(), file);
            // display is 0 for a visible layer and 1 otherwise.
            big.put(new JSONObject().put("path", file).put("display", layers.get(i).getVisibility() == View.VISIBLE ? 0 : 1));
        }
        PicaureEntity picture = AppState.currentPicture;
        if (picture == null) {
            picture = new PicaureEntity();
            picture.setSpaceId(AppState.spaceId);
            picture.setName("picture");
        }
        // The thumbnail is the board rendered with the picture's text, shrunk to a quarter in each
        // dimension; for example, 1200x1600 becomes 300x400.
        Bitmap full = drawingView.renderText(picture.getText());
        Bitmap small = Bitmap.createScaledBitmap(full, full.getWidth() / 4, full.getHeight() / 4, true);
        String smallFile = "small_" + name + ".png";
        // setSmallPath receives the PNG bytes that writePng returns, while the file name goes into
        // the path JSON.
        picture.setSmallPath(writePng(small, smallFile));
        picture.setPath(new JSONObject().put("small", smallFile).put("big", big).toString());
        picture.setBgColor(String.valueOf(drawingView.getBgColor()));
        picture.setIsHaveBg(drawingView.getIsHaveBg());
        picture.setBgUrl(drawingView.getBgPath());
        picture.setBgX(drawingView.getBgX());
        picture.setBgY(drawingView.getBgY());
        picture.setBgScale(drawingView.getBgScale());
        picture.setBgAlpha(drawingView.getBgAlpha());
        // A null id means the entity has never been stored, so it is inserted; otherwise its row
        // is updated.
        if (picture.getId() == null) {
            DaoManager.getInstance().getPictureEntityDao().insert(picture);
        } else {
            DaoManager.getInstance().getPictureEntityDao().update(picture);
        }
        AppState.currentPicture = picture;
        return picture;
    }

    private byte[] writePng(Bitmap bitmap, String file) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Compresses once into memory, writes those bytes to the private file and returns them.
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        FileOutputStream out = openFileOutput(file, MODE_PRIVATE);
        out.write(bytes.toByteArray());
        out.close();
        return bytes.toByteArray();
    }
}
