/*
 * A SwipeRefreshLayout that adds only the two-argument constructor used when the view is inflated
 * from XML.
 */
package com.dorraro.HindiShayari.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The app's pull-to-refresh container.
 */
public class SwipeToRefresh extends SwipeRefreshLayout {

    public SwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
