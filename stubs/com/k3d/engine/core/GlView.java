/*
 * Stand-in for the k3d engine's GL view (the engine is a renderer that no registry serves): a plain
 * view that draws nothing. requestRender runs one frame over the scene graph on the main looper;
 * touches are hit-tested against the nodes as the engine would, so a tap reaches the top-most
 * touchable node under the finger and a drag reaches the nodes that hold it.
 */
package com.k3d.engine.core;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.k3d.engine.Engine;
import com.k3d.engine.EngineUtils;
import com.k3d.engine.display.core.input.InteractiveObject;
import com.k3d.engine.display.node.Node;

import java.util.ArrayList;
import java.util.List;

public class GlView extends View {

    private boolean framePending = false;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            framePending = false;
            EngineUtils.currentTime = SystemClock.uptimeMillis();
            for (Node root : Engine.getSceneManager().getRoots()) root.frame();
        }
    };

    private Node target;
    private final ArrayList<InteractiveObject> pressed = new ArrayList<>();
    private float downX, downY;

    public GlView(Context context) {
        super(context);
    }

    public void requestRender() {
        if (framePending) return;
        framePending = true;
        Engine.getGlThread().post(frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        EngineUtils.touchX = event.getX();
        EngineUtils.touchY = event.getY();
        EngineUtils.currentTime = SystemClock.uptimeMillis();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                target = hitTest(downX - Screen.width / 2, downY - Screen.height / 2);
                pressed.clear();
                for (Node n = target; n != null; n = n.getParent()) {
                    if (n instanceof InteractiveObject && ((InteractiveObject) n).touchable) pressed.add((InteractiveObject) n);
                }
                for (InteractiveObject o : pressed) o.onTouchDown();
                break;
            case MotionEvent.ACTION_UP:
                for (InteractiveObject o : pressed) o.onTouchUp();
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (target instanceof InteractiveObject && Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    ((InteractiveObject) target).onTap();
                }
                pressed.clear();
                target = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                for (InteractiveObject o : pressed) o.onTouchUp();
                pressed.clear();
                target = null;
                break;
        }
        requestRender();
        return true;
    }

    private Node hitTest(float x, float y) {
        List<Node> roots = Engine.getSceneManager().getRoots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            Node hit = roots.get(i).hitTest(x, y);
            if (hit != null) return hit;
        }
        return null;
    }
}
