package com.pelrotro.wfpshop.views.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image view of the zoomed picture (template_image_zoomed)
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Only passes the inflation arguments on to AppCompatImageView; no touch handling is added
     * here.
     */
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
