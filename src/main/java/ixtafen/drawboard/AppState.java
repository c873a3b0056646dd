package ixtafen.drawboard;

import android.content.Context;

import com.ixtafen.greendao.PicaureEntity;

/**
 * State shared between the gallery, the draw board and the share screen.
 */
public class AppState {

    public static Context context;

    /** The picture that is open, or null for a new canvas. */
    public static PicaureEntity currentPicture;

    /** The space that is open. */
    public static String spaceId;

    /** Size of a picture's layers in pixels. */
    public static int canvasWidth;
    public static int canvasHeight;

    /** Size of the screen in pixels. */
    public static int screenWidth;
    public static int screenHeight;
}
