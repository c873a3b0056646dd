/*
 * A FrameLayout that fills itself from the loadingframelayout layout resource as soon as it is
 * created in code.
 */
package com.renroro.paper;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import ixtafen.drawboard.R;

/**
 * 描述:  加载中布局
 */
public class LoadingFrameLayout  extends FrameLayout  {

    public LoadingFrameLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.loadingframelayout, this);
    }
}
