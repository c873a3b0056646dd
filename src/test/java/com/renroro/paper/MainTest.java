/*
 * Runs the whole app through AppDriver and checks three things: the first start seeds the samples
 * and a second start does not repeat it, the gallery menu opens the terms, and the back key exits
 * only on a second press close enough to the first.
 */
package com.renroro.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ixtafen.greendao.PaperSpaceEntity;
import com.ixtafen.greendao.PicaureEntity;
import com.renroro.paper.cache.SpaceCache;
import com.renroro.paper.gallery.PicListParams;

import ixtafen.drawboard.menu.MenuPanel;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** The README's start command runs this: it prints what the gallery shows. */
    @Test
    public void startRendersTheSamplesOnceThenShowsTheGallery() {
        AppDriver app = AppDriver.start();
        List<PaperSpaceEntity> spaces = SpaceCache.getInstance().spaces;
        // The first start makes one space, named as checked below, holding six pictures.
        assertEquals(1, spaces.size());
        assertEquals("案例", spaces.get(0).getName());
        List<PicaureEntity> pictures = SpaceCache.getInstance().queryPictures(spaces.get(0).getSpaceId());
        assertEquals(6, pictures.size());
        for (PicaureEntity p : pictures) {
            // Each picture has its full image and a copy under the small_ prefix.
            assertTrue(new File(app.main.getFilesDir(), p.getPath()).exists());
            assertTrue(new File(app.main.getFilesDir(), "small_" + p.getPath()).exists());
        }
        for (int i = 0; i < app.gallery().layer.content.getChildCount(); i++) {
            PicListParams space = (PicListParams) app.gallery().layer.content.getChildAt(i);
            System.out.println("Gallery: " + space.title + " (" + space.pictureCount + " pictures)");
        }
        assertEquals(6, ((PicListParams) app.gallery().layer.content.getChildAt(0)).pictureCount);

        // The activity is destroyed and started again; one space and one gallery entry show the
        // samples were not added twice.
        app.controller.pause().stop().destroy();
        AppDriver again = AppDriver.start();
        assertEquals(1, SpaceCache.getInstance().spaces.size());
        assertEquals(1, again.gallery().layer.content.getChildCount());
    }

    @Test
    public void theMenuOpensTheTerms() {
        AppDriver app = AppDriver.start();
        // Tapping the gallery's second child is expected to put a MenuPanel on top of the scene.
        app.tap(app.gallery().getChildAt(1));
        MenuPanel menu = (MenuPanel) app.main.scene.getChildAt(app.main.scene.getChildCount() - 1);
        app.tap(menu.getChildAt(0));
        assertEquals(TermKActivity.class.getName(), shadowOf(app.main).getNextStartedActivity().getComponent().getClassName());
        // After the tap the panel is gone from the top of the scene.
        assertFalse(app.main.scene.getChildAt(app.main.scene.getChildCount() - 1) instanceof MenuPanel);
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        AppDriver app = AppDriver.start();
        // The first press only shows the exit toast.
        app.main.onBackPressed();
        app.idle(100);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // After 2.5 s the earlier press has expired, so this press only shows the toast again.
        app.idle(2500);
        app.main.onBackPressed();
        app.idle(100);
        assertFalse(app.main.isFinishing());
        // A press 100 ms later falls within the window and finishes the activity.
        app.main.onBackPressed();
        app.idle(100);
        assertTrue(app.main.isFinishing());
    }
}
