/*
 * Tests ShareActivity on its own, without Main: each test stores a picture, starts the activity
 * from the intent that ShareActivity.start records, and controls when the render runs. AsyncTask
 * work goes to a paused executor and only runs at runAll, followed by an idle of the main looper
 * to deliver the results. The checks read the shared bitmap, the PNG saved in the cache dir, the
 * toasts shown and the intents started.
 */
package com.renroro.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.ixtafen.greendao.ImageEntity;
import com.ixtafen.greendao.PicaureEntity;
import com.k3d.engine.Engine;
import com.renroro.paper.cache.DaoManager;
import com.renroro.paper.cache.SpaceCache;

import ixtafen.drawboard.AppState;
import ixtafen.drawboard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private Activity main;
    private File files;
    private ActivityController<ShareActivity> controller;
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DaoManager.getInstance().setContext(app);
        SpaceCache.getInstance().reset();
        // A 200 by 300 canvas; the saved image's width of 200 checked below comes from here.
        AppState.canvasWidth = AppState.screenWidth = 200;
        AppState.canvasHeight = AppState.screenHeight = 300;
        // Paused, so a test can act while the render is still pending, as the buttons test does.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Missing files decode to null, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // FileProvider keeps its roots in a static cache, which would hold an earlier test's cache dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Reflection is needed because the cache field is private.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        main = Robolectric.setupActivity(Activity.class);
        // The engine needs a context and a main-looper handler before ShareActivity runs.
        Engine.start(main, new Handler(Looper.getMainLooper()));
        files = app.getFilesDir();
    }

    /** Writes a square PNG of one colour into the files dir and returns its name. */
    private String png(String name, int size, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        FileOutputStream out = new FileOutputStream(new File(files, name));
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return name;
    }

    private PicaureEntity picture(String path) {
        // Inserting the entity gives it an id; only the path varies between tests.
        PicaureEntity p = new PicaureEntity(null, "s", "p", path, 0, "", null, 0f, 0f, 1f, 100f, null, null);
        DaoManager.getInstance().getPictureEntityDao().insert(p);
        return p;
    }

    private String imageId(String name) {
        // An image row maps a numeric id to a file; a picture path may give that id in place of a
        // file name.
        ImageEntity image = new ImageEntity(null, new File(files, name).getPath());
        DaoManager.getInstance().getImageEntityDao().insert(image);
        return String.valueOf(image.getId());
    }

    private ShareActivity share(PicaureEntity p) {
        AppState.currentPicture = p;
        ShareActivity.start(main, 0L, p.getPath(), null);
        // The start is only recorded by the shadow, so the test builds the activity from that
        // intent.
        controller = Robolectric.buildActivity(ShareActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        return controller.get();
    }

    private ShareActivity rendered(PicaureEntity p) {
        ShareActivity a = share(p);
        // Runs the render on the paused executor, then idles the looper so its result reaches the
        // UI.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private Bitmap savedImage(ShareActivity a) {
        // The render writes its output to images/image.png under the cache dir.
        return BitmapFactory.decodeFile(new File(a.getCacheDir(), "images/image.png").getPath());
    }

    @Test
    public void rendersThePictureIntoTheCachedImageAndShowsIt() throws Exception {
        PicaureEntity p = picture(png("a.png", 20, Color.RED));
        p.setBgColor(String.valueOf(Color.GREEN));
        ShareActivity a = rendered(p);
        assertSame(a.shareBitmap, ((BitmapDrawable) a.im.getDrawable()).getBitmap());
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
        // The shadow bitmap records its draw calls, so the background colour shows up as a draw
        // color call.
        assertTrue(shadowOf(a.shareBitmap).getDescription().contains("draw color " + Color.GREEN));
        Bitmap saved = savedImage(a);
        assertEquals(200, saved.getWidth());
        // The 20-pixel red picture covers pixel 1, 1 of the 200-wide output.
        assertEquals(Color.RED, saved.getPixel(1, 1));
    }

    @Test
    public void jsonPathDrawsTheShownPagesInOrderAndReadsImageIds() throws Exception {
        // Three pages: red 40 px and green 20 px shown, blue 60 px hidden by display 1; the third
        // path is an image id.
        String big = "[{\"path\":\"" + png("a.png", 40, Color.RED) + "\",\"display\":0},"
                + "{\"path\":\"" + png("b.png", 60, Color.BLUE) + "\",\"display\":1},"
                + "{\"path\":\"" + imageId(png("c.png", 20, Color.GREEN)) + "\",\"display\":0}]";
        Bitmap b = rendered(picture("{\"small\":\"s.png\",\"big\":" + big + "}")).shareBitmap;
        // Shown pages are drawn in list order, so green covers red at 1, 1, red shows at 30, 30
        // beyond the green, and the hidden blue is absent at 50, 50.
        assertEquals(Color.GREEN, b.getPixel(1, 1));
        assertEquals(Color.RED, b.getPixel(30, 30));
        assertFalse(b.getPixel(50, 50) == Color.BLUE);
    }

    @Test
    public void aPlainPathThatIsNoFileIsAnImageId() throws Exception {
        // The path names no file, so it is read as an image id and the blue image is drawn.
        assertEquals(Color.BLUE, rendered(picture(imageId(png("b.png", 20, Color.BLUE)))).shareBitmap.getPixel(1, 1));
    }

    @Test
    public void aMissingPhotoIsToldAndAnUnknownAlignStillRenders() throws Exception {
        PicaureEntity p = picture("none.png");
        p.setIsHaveBg(1);
        p.setBgUrl(new File(files, "lost.jpg").getPath());
        // align 99 maps to no known alignment, and the font file does not exist.
        p.setText("[{\"text\":\"hi\",\"fontColor\":-16777216,\"fontSize\":10,\"fontType\":\"x.ttf\",\"align\":99,\"w\":100,\"x\":5,\"y\":6}]");
        ShareActivity a = rendered(p);
        // A lost photo is reported by toast, but the render still finishes and saves the
        // full-width image.
        assertTrue(a.ready);
        assertEquals(a.getString(R.string.tip_photo_lose), ShadowToast.getTextOfLatestToast());
        assertEquals(200, savedImage(a).getWidth());
    }

    @Test
    public void buttonsWaitForTheRenderButTheBackKeyLeavesAndTheRenderEnds() {
        // No runAll here, so the render is still pending when the button is pressed.
        ShareActivity a = share(picture("a.png"));
        a.findViewById(R.id.home).performClick();
        assertEquals(a.getString(R.string.waitforloading), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // The activity is left and destroyed first; the render then runs without recycling the
        // bitmap and still saves the file.
        a.onBackPressed();
        controller.pause().stop().destroy();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.shareBitmap.isRecycled());
        assertEquals(200, savedImage(a).getWidth());
    }

    @Test
    public void homeAndBackClose() {
        // Once rendered, both home and back finish the activity.
        for (int id : new int[]{R.id.home, R.id.back}) {
            ShareActivity a = rendered(picture("a.png"));
            a.findViewById(id).performClick();
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void socialButtonsSendToTheInstalledAppElseNameIt() {
        ShareActivity a = rendered(picture("a.png"));
        // With the app not installed, the click names it in a toast and starts nothing.
        a.findViewById(R.id.twitter).performClick();
        assertEquals(a.getString(R.string.format_no_app, "Twitter"), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.twitter.android";
        shadowOf(a.getPackageManager()).installPackage(info);
        a.findViewById(R.id.twitter).performClick();
        // After the package is installed, the started intent carries an ACTION_SEND intent aimed
        // at that package.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", send.getPackage());
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }

    @Test
    public void shareOpensAChooserWithAFileProviderUri() {
        ShareActivity a = rendered(picture("a.png"));
        // Registers a match for the chooser action so the chooser intent resolves.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), new ResolveInfo());
        a.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI uses the FileProvider authority and the images path of the saved file.
        assertEquals("content://ixtafen.drawboard/images/image.png", uri.toString());
    }
}
