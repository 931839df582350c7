package com.drarolin.android.chs.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

/**
 * Round avatar view. The parent turns the drawable into a bitmap once, when it is set, so a
 * crossfade TransitionDrawable (Glide 3, blank first layer) is replaced by its final layer.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable instanceof TransitionDrawable) {
            TransitionDrawable transition = (TransitionDrawable) drawable;
            int layers = transition.getNumberOfLayers();
            if (layers > 0) {
                drawable = transition.getDrawable(layers - 1);
            }
        }
        super.setImageDrawable(drawable);
    }
}
