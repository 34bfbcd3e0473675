package com.elnobex.core.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The layout manager of lists laid out inside a scrolling parent.
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {

    public WrapLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
