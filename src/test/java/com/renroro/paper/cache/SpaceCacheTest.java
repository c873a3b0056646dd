/*
 * Robolectric tests for SpaceCache and DaoManager, run against the greenDAO database of the test
 * application. Each test first points DaoManager at the application and resets the cache. It then
 * drives the cache's create, find, query, load and update calls. Results are checked either
 * directly or after another reset, which makes spaces reflect the stored rows. The last test
 * covers where getDatabase finds a context when none was set.
 */
package com.renroro.paper.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.ixtafen.greendao.ImageEntity;
import com.ixtafen.greendao.PaperSpaceEntity;
import com.ixtafen.greendao.PicaureEntity;
import com.k3d.engine.Engine;

import ixtafen.drawboard.AppState;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpaceCacheTest {

    @Before
    public void setUp() {
        // The context is set before reset so that the cache's reload reads from this application's
        // database.
        DaoManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        SpaceCache.getInstance().reset();
    }

    /**
     * Inserts a picture row for spaceId whose path is name + ".png". The null id lets the DAO
     * assign one, and insert writes it back into p, so callers can compare ids.
     */
    private PicaureEntity picture(String spaceId, String name) {
        PicaureEntity p = new PicaureEntity(null, spaceId, name, name + ".png", 0, "", null, 0f, 0f, 0f, 0f, null, null);
        DaoManager.getInstance().getPictureEntityDao().insert(p);
        return p;
    }

    @Test
    public void createdSpacesComeFirstAndStayNewestFirstAfterAReload() {
        // Each new space goes to index 0 of spaces, so b, made second, leads.
        PaperSpaceEntity a = SpaceCache.getInstance().createSpace("a");
        PaperSpaceEntity b = SpaceCache.getInstance().createSpace("b");
        assertSame(b, SpaceCache.getInstance().spaces.get(0));
        // The cover key is "cover" followed by a number from 1 to 15: cover7 matches, but cover0
        // and cover16 do not.
        assertTrue(a.getCover().matches("cover([1-9]|1[0-5])"));

        // After the in-memory list is dropped and reloaded, the newest-first order and the stored
        // cover key must both come back from the rows.
        SpaceCache.getInstance().reset();
        List<PaperSpaceEntity> reloaded = SpaceCache.getInstance().spaces;
        assertEquals(2, reloaded.size());
        assertEquals("b", reloaded.get(0).getName());
        assertEquals(a.getSpaceId(), reloaded.get(1).getSpaceId());
        assertEquals(a.getCover(), reloaded.get(1).getCover());
    }

    @Test
    public void findSpaceReturnsTheMatchOrNull() {
        PaperSpaceEntity a = SpaceCache.getInstance().createSpace("a");
        assertSame(a, SpaceCache.getInstance().findSpace(a.getSpaceId()));
        // An unknown id yields null rather than an exception.
        assertNull(SpaceCache.getInstance().findSpace("none"));
    }

    @Test
    public void queryPicturesReturnsOnlyThatSpacesPicturesInIdOrder() {
        PicaureEntity p1 = picture("s1", "one");
        picture("s2", "other");
        PicaureEntity p3 = picture("s1", "three");
        // The s2 picture lies between p1 and p3 in id order and must be filtered out.
        List<PicaureEntity> pics = SpaceCache.getInstance().queryPictures("s1");
        assertEquals(2, pics.size());
        assertEquals(p1.getId(), pics.get(0).getId());
        assertEquals(p3.getId(), pics.get(1).getId());
        // An unknown space gives an empty list, not null.
        assertTrue(SpaceCache.getInstance().queryPictures("none").isEmpty());
    }

    @Test
    public void picturesAndImagesLoadById() {
        PicaureEntity p = picture("s1", "one");
        ImageEntity image = new ImageEntity(null, "page.png");
        DaoManager.getInstance().getImageEntityDao().insert(image);
        assertEquals("one.png", SpaceCache.getInstance().getPicture(p.getId()).getPath());
        assertEquals("page.png", SpaceCache.getInstance().getImage(image.getId()).getPath());
        // No inserted row has id 9999, so getPicture returns null.
        assertNull(SpaceCache.getInstance().getPicture(9999));
    }

    @Test
    public void updateSpaceWritesTheChangedSpace() {
        PaperSpaceEntity a = SpaceCache.getInstance().createSpace("a");
        a.setName("renamed");
        SpaceCache.getInstance().updateSpace(a);
        SpaceCache.getInstance().reset();
        assertEquals("renamed", SpaceCache.getInstance().spaces.get(0).getName());
    }

    @Test
    public void getDatabaseFallsBackToTheAppStateContextThenToTheEngines() {
        Application app = RuntimeEnvironment.getApplication();
        // With no context set, getDatabase takes AppState.context and stores it in
        // DaoManager.context.
        DaoManager.getInstance().setContext(null);
        AppState.context = app;
        assertTrue(DaoManager.getInstance().getDatabase().isOpen());
        assertSame(app, DaoManager.getInstance().context);

        // With both cleared, the context comes from the engine started on the application.
        DaoManager.getInstance().setContext(null);
        AppState.context = null;
        Engine.start(app, new Handler(Looper.getMainLooper()));
        assertTrue(DaoManager.getInstance().getDatabase().isOpen());
        assertSame(app, DaoManager.getInstance().context);
    }
}
