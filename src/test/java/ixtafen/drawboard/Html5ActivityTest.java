/*
 * Robolectric test that builds Html5Activity with extra "3". It checks that the first child of the
 * content view, a WebView, loads tutorial/3.html from the assets, and that this asset exists and
 * is readable. It also checks that finishing sets no result intent.
 */
package ixtafen.drawboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Html5ActivityTest {

    @Test
    public void showsTheBundledTutorialOfTheSampleAndReturnsNoData() throws Exception {
        Intent intent = new Intent().putExtra("extra", "3");
        Html5Activity activity = Robolectric.buildActivity(Html5Activity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/tutorial/3.html", shadowOf(webView).getLastLoadedUrl());
        // read() returns the first byte, or -1 for an empty file, so the check fails on an empty
        // asset.
        assertTrue(activity.getAssets().open("tutorial/3.html").read() > 0);
        activity.finish();
        assertNull(shadowOf(activity).getResultIntent());
    }
}
