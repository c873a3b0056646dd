package ixtafen.drawboard.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes pictures into mutable bitmaps; returns null when there is nothing to decode.
 */
public class BitmapLoader {

    /** Decodes the image file at the path. */
    public static Bitmap load(String path) {
        if (path == null) return null;
        return mutable(BitmapFactory.decodeFile(path));
    }

    /** Decodes image bytes, such as a picture's stored thumbnail. */
    public static Bitmap decode(byte[] data) {
        if (data == null) return null;
        return mutable(BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    private static Bitmap mutable(Bitmap bitmap) {
        if (bitmap == null || bitmap.isMutable()) return bitmap;
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        bitmap.recycle();
        return copy;
    }
}
