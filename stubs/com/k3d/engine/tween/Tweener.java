/*
 * Stand-in for the k3d engine's tweens (the engine is a renderer that no registry serves): moves a
 * node's values to their targets over the duration on the main looper, a frame every 16 ms, then
 * calls the completion listener.
 */
package com.k3d.engine.tween;

import android.os.SystemClock;

import com.k3d.engine.Engine;
import com.k3d.engine.display.animation.Animation;
import com.k3d.engine.display.node.Node;

public class Tweener implements Runnable {

    public final Node target;
    private final long duration;
    private final long start = SystemClock.uptimeMillis();
    private int ease = 0;
    private final String[] names;
    private final float[] from, to;
    private Animation.OnCompleteListener listener;

    private Tweener(Node target, float seconds, TweenParam[] params) {
        this.target = target;
        this.duration = (long) (seconds * 1000);
        int count = 0;
        for (TweenParam p : params) if (!p.name.equals("Ease")) count++;
        names = new String[count];
        from = new float[count];
        to = new float[count];
        int i = 0;
        for (TweenParam p : params) {
            if (p.name.equals("Ease")) {
                ease = (int) p.value;
            } else {
                names[i] = p.name;
                from[i] = target.getProperty(p.name);
                to[i++] = p.value;
            }
        }
    }

    public static Tweener to(Node target, float seconds, TweenParam[] params) {
        Tweener tweener = new Tweener(target, seconds, params);
        Engine.getGlThread().post(tweener);
        return tweener;
    }

    public Tweener setOnCompleteListener(Animation.OnCompleteListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void run() {
        float t = duration <= 0 ? 1f : Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) duration);
        float k = curve(t);
        for (int i = 0; i < names.length; i++) target.setProperty(names[i], from[i] + (to[i] - from[i]) * k);
        Engine.getGlView().requestRender();
        if (t < 1f) {
            Engine.getGlThread().postDelayed(this, 16);
        } else if (listener != null) {
            listener.onComplete();
        }
    }

    /** Ease 1 starts slowly (quadratic in), 27 ends slowly (cubic out); any other is linear. */
    private float curve(float t) {
        switch (ease) {
            case 1: return t * t;
            case 27: return 1 - (1 - t) * (1 - t) * (1 - t);
            default: return t;
        }
    }
}
