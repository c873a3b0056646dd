/*
 * Stand-in for the multi-image-selector library, which no registry serves: only the members that
 * the app calls. It opens the system's image picker; the chosen image comes back to the activity as
 * the result's data URI.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class MultiImageSelector {

    private boolean showCamera = true;
    private int count = 9;
    private boolean single = false;

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    /** One image only. */
    public MultiImageSelector single() {
        single = true;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single && count > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
