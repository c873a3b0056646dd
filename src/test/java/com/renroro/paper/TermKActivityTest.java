/*
 * Robolectric test that starts TermKActivity and checks two things: its web view loads the bundled
 * terms-of-service page from the app's assets, and its title view shows the index_menu_left_clause
 * string.
 */
package com.renroro.paper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import ixtafen.drawboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermKActivityTest {

    @Test
    public void showsTheBundledTermsWithTheirTitle() {
        TermKActivity activity = Robolectric.setupActivity(TermKActivity.class);
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // The shadow records the last URL handed to the web view, and nothing is rendered.
        assertEquals("file:///android_asset/policy_html/termsofservice.html", shadowOf(webView).getLastLoadedUrl());
        TextView title = (TextView) activity.findViewById(R.id.tvTitle);
        assertEquals(activity.getString(R.string.index_menu_left_clause), title.getText().toString());
    }
}
