package com.pelrotro.wfpshop.views.components;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.MapView;

/**
 * The map of the shop forms (R.id.map), where the shop's location is shown and picked
 */
public class CustomMapView extends MapView {

    /**
     * Only passes the inflation arguments on and adds no behaviour to MapView.
     */
    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
