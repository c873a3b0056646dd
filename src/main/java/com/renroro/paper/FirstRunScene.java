/*
 * Shows a welcome icon that fades in, then on the first launch turns six bundled sample images
 * into pictures of a new space while a progress bar fills, and finally swaps in the gallery panel.
 * A stored preference flag picks the path: when it is already set, the scene goes straight to the
 * gallery. Rendering is a chain, not a loop. Each background task draws one sample into the shared
 * renderBitmap, saves it and a thumbnail, and inserts a database row. Its completion then advances
 * sampleIndex and starts the next task. The blur, message and panel helpers all work on panel, so
 * they need the gallery to exist first.
 */
package com.renroro.paper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixtafen.greendao.PaperSpaceEntity;
import com.ixtafen.greendao.PicaureEntity;
import com.k3d.engine.Engine;
import com.k3d.engine.EngineUtils;
import com.k3d.engine.Density;
import com.k3d.engine.bitmap.BitmapTools;
import com.k3d.engine.core.Screen;
import com.k3d.engine.display.animation.Animation;
import com.k3d.engine.display.node.Node;
import com.k3d.engine.display.sprite.Sprite;
import com.k3d.engine.storage.Preferences;
import com.k3d.engine.text.FontCache;
import com.k3d.engine.tween.Tweener;
import com.k3d.engine.tween.TweenParam;
import com.k3d.engine.ui.Scene;
import com.k3d.engine.vos.RGBA;
import com.renroro.paper.cache.DaoManager;
import com.renroro.paper.cache.SpaceCache;
import com.renroro.paper.effect.BlurHelper;
import com.renroro.paper.gallery.GalleryPanel;

import ixtafen.drawboard.AppState;
import ixtafen.drawboard.Log2;
import ixtafen.drawboard.R;
import ixtafen.drawboard.menu.MenuPanel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class FirstRunScene extends Scene {
    /**
     * Number of samples to import. Sample files are numbered from 1 to this value, and sampleIndex
     * reaching it ends the import.
     */
    int sampleCount = 6;
	/**
	 * Canvas-sized bitmap reused by every sample render. It is cleared before each draw and
	 * recycled once the import ends, and it stays null when the import is skipped.
	 */
	Bitmap renderBitmap = null;

	public GalleryPanel panel;

    Sprite firstRunGroup;
	Sprite progressBar;
	Sprite container;
	Sprite blurBackground;
	
	PaperSpaceEntity album;
	/**
	 * Zero-based index of the sample being rendered. It also goes into the picture name, so the
	 * rows are named picture0 through picture5.
	 */
	int sampleIndex = 0;

	public FirstRunScene(float gridUnit, float wrapUnit, int width, int height) {
		super(gridUnit, wrapUnit, width, height);
        Engine.getKeyDispatcher().setBackListener(this);


        container = new Sprite(Screen.width, Screen.height, 1, 1);
		addChild((Node) container);

		Sprite icon = new Sprite(R.drawable.welcome_ic);
		container.addChild((Node) icon);

        firstRunGroup = new Sprite();
		container.addChild((Node) firstRunGroup);

		icon.alpha = 0;
		// The intro starts only when the one-second fade of the icon completes.
		Tweener.to(icon, 1f, new TweenParam[]{new TweenParam("Ease", 27), new TweenParam("alpha", 1f)}).setOnCompleteListener(new Animation.OnCompleteListener() {
			@Override
			public void onComplete() {
				startIntro();
			}
		});
	}

	/**
	 * Builds the hint text and a two-layer progress bar inside firstRunGroup, with each piece
	 * placed relative to the screen center. It must run before updateProgress tweens progressBar.
	 */
	private void buildFirstRunHint() {
		Sprite txt;
		txt = new Sprite(FontCache.createTextBitmap((int) (38 * Density.scale), "", Engine.getContext().getString(R.string.firstrun)));
		// The text is placed 2.5 text heights from center and the bar 1 text height, so they sit
		// 1.5 text heights apart.
		txt.setY(Screen.height / 2.0f - Screen.topOffset - txt.height * 2.5f);
		firstRunGroup.addChild((Node) txt);

		Sprite progressBg = new Sprite(Screen.width, 28 * Density.scale, 1,1);
		progressBg.setColor(230f, 230f, 230f);
		progressBg.setY(Screen.height / 2.0f - Screen.topOffset - txt.height);
		firstRunGroup.addChild((Node) progressBg);

		progressBar = new Sprite(Screen.width, 18 * Density.scale, 1,1);
		// The bar starts half the screen width from center, at the left edge, so the progress
		// tween can move it from there.
		progressBar.setX(-Screen.width / 2.0f);
		progressBar.setColor(168f, 168f, 168f);
		progressBar.setY(Screen.height / 2.0f - Screen.topOffset - txt.height);
		progressBar.setAnchor(0f, 1f);

		firstRunGroup.addChild((Node) progressBar);

        Sprite spacer = new Sprite();
        firstRunGroup.addChild((Node) spacer);
    }
	
	private void startIntro() {
		// The flag is stored right after the hint is built, before any sample renders, so a later
		// launch takes the else branch even if this run stopped partway.
		if (!Preferences.getInstance().getBoolean("initPaperOne", false)) {
			
			buildFirstRunHint();

            Preferences.getInstance().putBoolean("initPaperOne", true);
			// Every imported picture row is attached to this space's id.
			album = SpaceCache.getInstance().createSpace("案例");

			renderBitmap = Bitmap.createBitmap(AppState.canvasWidth, AppState.canvasHeight, Bitmap.Config.ARGB_8888);

			renderNextSample();

        } else {
            // Setting sampleIndex equal to sampleCount makes updateProgress go straight to the
            // gallery without rendering. renderBitmap is still null here, so nothing is recycled.
            sampleCount = 6;
			sampleIndex = sampleCount;
            updateProgress();
        }
    }
	
	/**
	 * Starts one asynchronous render of the sample at sampleIndex. The next render starts only
	 * from this one's completion, so at most one task uses renderBitmap at a time.
	 */
	private void renderNextSample() {
		// For sampleIndex 0 this reads sample/1.png.
		final String  samplePath = "sample/" + (sampleIndex + 1) + ".png";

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
				Bitmap temp = EngineUtils.loadBitmap(Engine.getContext(), samplePath);
				// Clears the pixels left by the previous sample, since the same bitmap is reused.
				renderBitmap.eraseColor(0);

				Canvas canvas = new Canvas(renderBitmap);

				// The matrix scales by fitScale's result and then centers the image. For example,
				// if it returns 0.5 for an 800 by 600 image on a 1000 by 1000 canvas, the image
				// becomes 400 by 300 and is shifted by 300 and 350.
				float scale = EngineUtils.fitScale(temp.getWidth(), temp.getHeight(), AppState.canvasWidth, AppState.canvasHeight);

				Matrix m = new Matrix();

				m.postScale(scale, scale);

				m.postTranslate((AppState.canvasWidth - temp.getWidth() * scale) / 2, (AppState.canvasHeight - temp.getHeight() * scale) / 2);

				canvas.drawBitmap(temp, m, null);
				
				// A null path makes saveBitmap pick a random file name. The thumbnail is written
				// under that name with a prefix, and the row stores the full-size name.
				String path = saveBitmap(renderBitmap, null);
				saveThumbnail(renderBitmap, path);

                PicaureEntity picture = new PicaureEntity(null, album.getSpaceId(), "picture"+sampleIndex, path, 0, "",null,0f,0f,0f,0f, null, null);
                DaoManager.getInstance().getPictureEntityDao().insert(picture);
				
				temp.recycle();
				
				return null;
			}
			
			protected void onRenderDone(Void result) {
				// This runs after the background work, so the index moves on only once this
				// sample's file and row exist.
				sampleIndex ++;
				updateProgress();
            }
			
        }).execute();		
	}
	
	private void updateProgress() {
		// Example with sampleCount 6: after the sixth render sampleIndex is 6 and the gallery is
		// built. At 3, the bar tweens to scaleX 0.5 and to x of minus a quarter of the screen
		// width.
		if (sampleIndex == sampleCount) {
            // The node changes are posted to the engine's GL thread instead of being made in this
            // callback.
            Engine.getGlThread().post(new Runnable() {
                @Override
                public void run() {
                    container.removeFromParent();
                    panel = new GalleryPanel(FirstRunScene.this);
                    addChild((Node) panel);
                    Engine.getGlView().requestRender();
                }
            });
			Engine.getGlView().requestRender();
			// Recycled after the post, because no further render will draw into it.
			if (renderBitmap != null) {
				renderBitmap.recycle();
			}
		} else {
			Tweener.to(progressBar, 0.5f, new TweenParam[]{new TweenParam("Ease", 27), new TweenParam("scaleX", (float)sampleIndex / sampleCount),
					 new TweenParam("x", -Screen.width / 2.0f + (float)sampleIndex / sampleCount * Screen.width / 2.0f)});
			renderNextSample();
		}
	}
		
	/**
	 * Writes the bitmap as a PNG into the app's files directory, replacing any file with that
	 * name. The name is returned whether or not writing succeeded, since I/O errors are only
	 * printed.
	 */
	public String saveBitmap(Bitmap bitmap, String path) {
		if (path == null) {
			// Example: a null path becomes a random UUID followed by .png.
			path = UUID.randomUUID() + ".png";
		}

		File file = new File(Engine.getContext().getFilesDir(), path);
		if (file.exists()) {
			file.delete();
		}

		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			Log2.print("保存图片成功");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return path;
	}

	/**
	 * Writes a copy made by scaleWithBackground with a 0.25 factor and an opaque background color.
	 * The file uses the given name with a small_ prefix, and that prefixed name is returned.
	 */
	public String saveThumbnail(Bitmap bitmap, String path) {
		path = "small_" + path;

		File file = new File(Engine.getContext().getFilesDir(), path);
		if (file.exists()) {
			file.delete();
		}

		try {
			FileOutputStream out = new FileOutputStream(file);
			Bitmap thumb = BitmapTools.scaleWithBackground(bitmap, 0.25f, Color.argb(255, 244, 243, 239), false);
			thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			thumb.recycle();
			Log2.print("保存图片成功");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return path;
	}	

	public void addMenuPanel() {
		addChild((Node) new MenuPanel());
	}

    public void addBlurBackground() {
        // Needs panel to be built already, because the blur is made from it. The cache key
        // includes the current Node.instanceCount.
        String cacheKey = "blurBg" + Node.instanceCount;
        blurBackground = BlurHelper.createBlur(panel, cacheKey, Screen.fullWidth, Screen.fullHeight, new RGBA(255, 255, 255, 255), false);
        addChild((Node) blurBackground);
    }

	/**
	 * -1 means back has not been pressed yet, so the first press can never count as the second.
	 */
	private long lastBackPressTime = -1;

	// a second press within two seconds asks to exit
	@Override
	public void onBackPressed() {
		// Example: a press at time 5000 followed by one at 6500 gives a gap of 1500, which sends
		// message 1014. A press at 7100 instead gives 2100, which shows the toast again and
		// restarts the window.
		if (EngineUtils.currentTime - lastBackPressTime <= 2000L && lastBackPressTime != -1) {
            Engine.getHandler().sendEmptyMessage(1014);
        } else {
            Runnable showT = new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(Engine.getContext(), "再按一次退出程序", Toast.LENGTH_SHORT);
                    toast.show();
                }
            };

            // The toast is built inside a runnable posted to the engine handler, not shown
            // directly from here.
            Engine.getHandler().post(showT);

            lastBackPressTime = EngineUtils.currentTime;
            
            Engine.getKeyDispatcher().setBackListener(this);
		}
	}

    @Override
    public  void onHide() {

    }

	/**
	 * Requires addBlurBackground to have run first. The blur fades to zero alpha over a quarter
	 * second and removes itself when done, while the panel becomes active at once instead of after
	 * the fade.
	 */
	public void fadeOutBlur(){
        final Tweener tween = Tweener.to(blurBackground, 0.25f, new TweenParam[]{new TweenParam("alpha", 0f), new TweenParam("Ease", 1)});
        tween.setOnCompleteListener(new Animation.OnCompleteListener() {
            @Override
            public void onComplete() {
                tween.target.removeFromParent();
            }
        });
        panel.setActive(true);
	}

	/**
	 * Both this and showPanel forward to panel, so they need the gallery built by updateProgress.
	 */
	public void showMessage(String message){
		panel.showMessage(message);
	}

	public void showPanel(){
		panel.show();
	}

}
