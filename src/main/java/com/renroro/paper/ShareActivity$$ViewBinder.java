/*
 * ButterKnife.bind uses this binder to find the required R.id.im view, cast it to ImageView and
 * store it in im; unbind clears that field.
 */
package com.renroro.paper;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import ixtafen.drawboard.R;

public class ShareActivity$$ViewBinder<T extends ShareActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
       target.im = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.im, "field 'im'"), R.id.im, "field 'im'");
    }

    @Override
    public void unbind(T target) {
       target.im = null;
    }
}
