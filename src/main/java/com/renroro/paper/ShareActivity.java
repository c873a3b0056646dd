/*
 * Builds one PNG of the current picture for sharing, then hands it to an app the user picks. An
 * AsyncTask does the rendering. It paints the background color, the optional background photo, the
 * drawing layers named in the extra_text extra and the picture's first text item, then writes the
 * result to a cache file. When the task completes it shows the image and sets ready, which onClick
 * checks before any share because sharing needs imageFile to exist. Fields written by the
 * background task are read on the main thread only after that completion.
 */
package com.renroro.paper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.k3d.engine.Engine;
import com.k3d.engine.bitmap.BitmapTools;
import com.renroro.paper.cache.SpaceCache;
import com.umeng.analytics.MobclickAgent;

import ixtafen.drawboard.LoadingView;
import ixtafen.drawboard.R;
import ixtafen.drawboard.Log2;
import ixtafen.drawboard.AppState;
import ixtafen.drawboard.util.SocialMedia;
import ixtafen.drawboard.util.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends FragmentActivity {
    /**
     * The cache file the render writes; sharing turns it into a content URI through FileProvider.
     */
    File imageFile = null;
    Bitmap shareBitmap;
    @Bind(R.id.im)
    ImageView im;
    LoadingView progressView;
    Uri photoUri;
    /**
     * Set only when the render completes; onClick and onDestroy both check it.
     */
    Boolean ready = false;

    /**
     * Set in the background when the background photo cannot be loaded, and turned into a toast
     * once the render completes.
     */
    Boolean photoMissing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        setContentView(R.layout.activity_share);
        ButterKnife.bind(this);

        progressView = (LoadingView) findViewById(R.id.progress);

        // Started after binding, so im and progressView exist by the time the render completes.
        renderShareImage();

        MobclickAgent.onEvent(this, "share");
    }

    @Override
    public void onDetachedFromWindow() {
    }

    private void renderShareImage() {
        (new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected void onPostExecute(Void p) {
                onRenderDone(p);
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                return renderInBackground(arg0);
            }

            protected Void renderInBackground(Void... arg0) {
                // A fresh canvas-sized bitmap is made on each render. Later layers draw over
                // earlier ones in the order below.
                shareBitmap = Bitmap.createBitmap(AppState.canvasWidth, AppState.canvasHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(shareBitmap);

                if (AppState.currentPicture.getBgColor() != null) {
                    // The stored color is a decimal string parsed into an ARGB int. Without one, a
                    // fixed opaque light color is used.
                    canvas.drawColor(Integer.valueOf(AppState.currentPicture.getBgColor()));
                } else {
                    canvas.drawColor(Color.argb(255, 244, 243, 239));
                }

                if (AppState.currentPicture.getIsHaveBg() == 1) {
                    Bitmap im = BitmapLoader.load(AppState.currentPicture.getBgUrl());
                    if (im != null) {
                        // The photo is first scaled to fit the canvas, and then the stored scale
                        // and offset are applied on top of that.
                        im = BitmapTools.scale(im, computeFitScale(im.getWidth(), im.getHeight(), AppState.canvasWidth, AppState.canvasHeight));

                        Matrix m2 = new Matrix();
                        m2.postScale(AppState.currentPicture.getBgScale(), AppState.currentPicture.getBgScale());
                        m2.postTranslate(AppState.currentPicture.getBgX(), AppState.currentPicture.getBgY());
                        Paint paint = new Paint();
                        // The stored alpha is a percentage. For example, 50 gives 127 after the
                        // cast.
                        paint.setAlpha((int)((AppState.currentPicture.getBgAlpha() / 100.0f * 255)));
                        canvas.drawBitmap(im, m2, paint);
                    } else {
                        photoMissing = true;
                    }
                }

                // The extra is expected to be a JSON object whose "big" array lists the layers.
                // Anything else goes to the JSONException branch below.
                String extraTemp = getIntent().getStringExtra("extra_text");
                try {
                    // String.valueOf turns a missing extra into the text null, which is not a JSON
                    // object. That case also reaches the JSONException branch, where both
                    // fallbacks fail and no layer is drawn.
                    JSONArray mCurList = new JSONObject(String.valueOf(extraTemp)).getJSONArray("big");
                    for (int i = 0; i < mCurList.length(); i++) {
                        // Only entries whose display is 0 are drawn, each at the canvas origin;
                        // all other entries are skipped.
                        if ((new JSONObject(mCurList.get(i).toString())).getInt("display") == 0) {
                            Bitmap copyBitmap = null;
                            try {
                                // The "path" value is first tried as a file under getFilesDir().
                                // decodeFile returns null when it cannot decode, so copy() throws
                                // NullPointerException and the entry falls through to the
                                // image-id lookup.
                                Bitmap bitmap = BitmapFactory.decodeFile(Engine.getContext().getFilesDir() + "/" + new JSONObject(mCurList.get(i).toString()).getString("path"));
                                copyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                if (copyBitmap != null) {
                                    canvas.drawBitmap(copyBitmap, 0, 0, null);
                                    copyBitmap.recycle();
                                }
                            } catch (NullPointerException e) {
                                // no such file: load the stored image with this id instead
                                try {
                                    // Here "path" is read as a numeric image id. Any failure
                                    // (not a number, unknown id) skips this layer without notice.
                                    Bitmap bitmap = BitmapLoader.load(SpaceCache.getInstance()
                                            .getImage(Long.valueOf(new JSONObject(mCurList.get(i).toString()).getString("path"))).getPath());
                                    canvas.drawBitmap(bitmap, 0, 0, null);
                                    bitmap.recycle();
                                } catch (Exception e2) {
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The whole extra is tried as a file name, then as an image id. If both fail,
                    // no drawing layer is added.
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(Engine.getContext().getFilesDir() + "/" + extraTemp);
                        Bitmap mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        canvas.drawBitmap(mBitmap, 0, 0, null);
                        mBitmap.recycle();
                    } catch (Exception e2) {
                        // no such file: load the stored image with this id instead
                        try {
                            Bitmap bitmap = BitmapLoader.load(SpaceCache.getInstance().getImage(Long.valueOf(extraTemp)).getPath());
                            canvas.drawBitmap(bitmap, 0, 0, null);
                            bitmap.recycle();
                        } catch (Exception e3) {
                        }
                    }
                }
                // Only the first element of the picture's text array is drawn. A null or empty
                // string skips text entirely.
                String templateJSON = AppState.currentPicture.getText();
                if (templateJSON == null || templateJSON.equals(""))
                    ;
                else {
                    try {
                        JSONArray templateArray = new JSONArray(templateJSON);
                        JSONObject mTemplateObject = (JSONObject) templateArray.get(0);

                        float s = getResources().getDisplayMetrics().density;
                        TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

                        mTextPaint.setColor(mTemplateObject.getInt("fontColor"));
                        // fontSize is multiplied by the screen density, so 20 at density 2 becomes
                        // 40 pixels.
                        mTextPaint.setTextSize(s * mTemplateObject.getInt("fontSize"));
                        try {
                            // fontType names a file in the system fonts folder. If that file
                            // cannot be loaded, the paint keeps its default typeface.
                            String assetPath = "/system/fonts/"+mTemplateObject.getString("fontType");

                            mTextPaint.setTypeface(Typeface.createFromFile(assetPath));
                        } catch (Exception e) {

                        }

                        String text = mTemplateObject.getString("text");
                        // The code maps align 3, 17 and 5 to normal, center and opposite. Any
                        // other value leaves alignment null.
                        Layout.Alignment alignment = null;
                        if (mTemplateObject.getInt("align") == 3)
                            alignment = Layout.Alignment.ALIGN_NORMAL;
                        if (mTemplateObject.getInt("align") == 17)
                            alignment = Layout.Alignment.ALIGN_CENTER;
                        if (mTemplateObject.getInt("align") == 5)
                            alignment = Layout.Alignment.ALIGN_OPPOSITE;
                        // Lines wrap at the stored width w, with no extra line spacing.
                        StaticLayout mStaticLayout = new StaticLayout(text, mTextPaint, mTemplateObject.getInt("w"), alignment, 1f, 0f, false);

                        // The translate comes after every other layer is drawn, so it moves only
                        // the text.
                        canvas.translate(mTemplateObject.getInt("x"), mTemplateObject.getInt("y"));
                        mStaticLayout.draw(canvas);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Each render overwrites the same images/image.png in the cache directory. The
                // share intents expose this file through FileProvider.
                File imagesFilePath = new File(getCacheDir(), "images");
                imagesFilePath.mkdirs();
                imageFile = new File(imagesFilePath, "image.png");
                FileOutputStream output = null;
                try {
                    output = new FileOutputStream(imageFile);
                    // Write errors are only printed. The finally block closes the stream whether
                    // or not compress succeeded.
                    shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }



            protected void onRenderDone(Void result) {
                // Runs on the main thread after the background work. It shows the finished bitmap
                // and unlocks sharing.
                im.setImageBitmap(shareBitmap);

                progressView.setVisibility(View.GONE);
                ready = true;
                if (photoMissing) {
                    Toast.makeText(Engine.getContext(), Engine.getContext().getResources().getText(R.string.tip_photo_lose), Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    /**
     * Both branches end with the smaller of width1/width0 and height1/height0, so the scaled size
     * fits inside the target. Example: 400 by 300 into 400 by 200 first tries 1.0, sees that 300
     * exceeds 200, and returns 200/300, about 0.67.
     */
    public float computeFitScale(final float width0, final float height0,
                                 final float width1, final float height1) {
        float scale;
        if (width0 >= height0) {
            scale = width1 / width0;
            if (scale * height0 > height1) {
                scale = height1 / height0;
            }
        } else {
            scale = height1 / height0;
            if (scale * width0 > width1) {
                scale = width1 / width0;
            }
        }
        return scale;
    }

    /**
     * Packs the three extras and starts this activity; the render reads extra_text.
     */
    public static void start(Context context, long path, String text, String key) {
        Intent intent = new Intent(context, ShareActivity.class).
                putExtra("extra_path", path).putExtra("extra_text", text).
                putExtra("extra_key", key);
        context.startActivity(intent);
    }

    public void onClick(View v) {
        // Every button, including home and back, only shows a toast until the render has finished.
        if (!ready) {
            Toast.makeText(this, R.string.waitforloading, Toast.LENGTH_SHORT).show();
            return;
        }
        SocialMedia m = null;
        // The named targets only set m and log an analytics event here; the sending happens after
        // the switch.
        switch (v.getId()) {
            case R.id.home:
                finish();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.facebook:
                m = SocialMedia.FACEBOOK;
                MobclickAgent.onEvent(this, "facebook");
                break;
            case R.id.twitter:
                m = SocialMedia.TWITTER;
                MobclickAgent.onEvent(this, "twitter");
                break;
            case R.id.instagram:
                m = SocialMedia.INSTAGRAM;
                MobclickAgent.onEvent(this, "instagram");
                break;
            case R.id.google_plus:
                m = SocialMedia.GOOGLE_PLUS;
                MobclickAgent.onEvent(this, "google_plus");
                break;
            case R.id.share:
                // The generic share offers the image plus text to any app that accepts it. The
                // read-URI flag lets the receiver open the cache file.
                photoUri = FileProvider.getUriForFile(ShareActivity.this, "ixtafen.drawboard", imageFile);

                // 设置和定义一个intent
                Intent intent = new Intent(Intent.ACTION_SEND);
                // 设置分享内容的类型
                intent.setType("image/png;text/plain");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_TEXT, "#PaperOne" + "\nhttps://play.google.com/store/apps/details?id=com.example.sketchapp");
                intent.putExtra(Intent.EXTRA_STREAM, photoUri);
                intent = Intent.createChooser(intent, getString(R.string.share));
                final List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, 0);
                // The chooser is started only when at least one activity resolves it.
                if (activities.size() > 0) {
                    startActivity(intent);
                }
                break;
        }
        if (m != null) {
            // A named target is used only when its package is installed; otherwise a toast shows
            // the target's display name.
            if (isPackageInstalled(m.packageName)) {
                photoUri = FileProvider.getUriForFile(ShareActivity.this, "ixtafen.drawboard", imageFile);

                // 设置和定义一个intent
                Intent intent = new Intent(Intent.ACTION_SEND);
                // setPackage limits the chooser to that single app.
                intent.setPackage(m.packageName);
                // 设置分享内容的类型
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_SUBJECT, "#PaperOne");
                intent.putExtra(Intent.EXTRA_TITLE, "#PaperOne" + "\nhttps://play.google.com/store/apps/details?id=com.example.sketchapp");
                intent.putExtra(Intent.EXTRA_TEXT, "#PaperOne" + "\nhttps://play.google.com/store/apps/details?id=com.example.sketchapp");

                intent.putExtra(Intent.EXTRA_STREAM, photoUri);

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                ShareActivity.this.startActivity(Intent.createChooser(intent, "send"));
            } else {
                Toast.makeText(this, getString(R.string.format_no_app, m.displayName), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Until the render is done the bitmap is missing or still being drawn.
        if (ready) shareBitmap.recycle();
        Log2.print("ShareActivity onDestroy ");
    }

    /**
     * Returns true when the package manager knows the package, and false when it throws
     * NameNotFoundException.
     */
    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }
}
