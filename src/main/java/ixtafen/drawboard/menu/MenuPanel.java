/*
 * Covers the screen with a half-transparent black sprite and puts one text item for the terms on
 * it. A tap on the backdrop removes the panel; a tap on the item removes it too, then starts
 * TermKActivity.
 */
package ixtafen.drawboard.menu;

import android.content.Intent;
import android.graphics.Color;

import com.k3d.engine.Engine;
import com.k3d.engine.EngineUtils;
import com.k3d.engine.core.Screen;
import com.k3d.engine.display.core.input.InteractiveObject;
import com.k3d.engine.display.sprite.Sprite;
import com.k3d.engine.text.FontCache;
import com.renroro.paper.TermKActivity;

import ixtafen.drawboard.R;

/**
 * The gallery's menu over the whole screen: the terms item opens the terms; a tap elsewhere closes it.
 */
public class MenuPanel extends Sprite {

    public MenuPanel() {
        super(Screen.width, Screen.height, 1, 1);
        setColor(0f, 0f, 0f);
        alpha = 0.5f;
        touchable = true;
        // A tap anywhere on the backdrop closes the panel.
        setTouchListener(new InteractiveObject.TouchListener() {
            @Override
            public void onClick() {
                removeFromParent();
            }
        });

        Sprite clause = new Sprite(FontCache.createTextBitmap(EngineUtils.scaledSize(54), "sans",
                Engine.getContext().getString(R.string.index_menu_left_clause), Color.WHITE));
        clause.touchable = true;
        clause.setTouchListener(new InteractiveObject.TouchListener() {
            @Override
            public void onClick() {
                removeFromParent();
                // The activity start is posted to the engine's handler, so it runs after the click
                // handling returns.
                Engine.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Engine.getContext().startActivity(new Intent(Engine.getContext(), TermKActivity.class));
                    }
                });
            }
        });
        addChild(clause);
    }
}
