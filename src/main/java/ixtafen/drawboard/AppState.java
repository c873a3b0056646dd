package ixtafen.drawboard;

import android.content.Context;

import com.ixtafen.greendao.PicaureEntity;
import com.renroro.paper.gallery.PicListScene;

import ixtafen.drawboard.drawpad.CacheView;
import ixtafen.drawboard.drawpad.DrawLayer;
import ixtafen.drawboard.drawpad.DrawingView;

/**
 * State shared between the gallery, the draw board and the share screen.
 */
public class AppState {

    public static Context context;

    /** The picture that is open, or null for a new canvas. */
    public static PicaureEntity currentPicture;

    /** The space that is open, and its scene. */
    public static String spaceId;
    public static PicListScene picListScene;

    /** Size of a picture's layers in pixels. */
    public static int canvasWidth;
    public static int canvasHeight;

    /** Size of the screen in pixels. */
    public static int screenWidth;
    public static int screenHeight;

    /** The draw board's views while it is open. */
    public static DrawingView drawingView;

    /** Holds the stroke in progress until it is baked into the current layer. */
    public static CacheView cacheView;

    /** The layer that the next move-mode drag moves. */
    public static DrawLayer moveView;

    /** Kept with each stroke: the mode it was drawn in. */
    public static int strokeMode;
}
