/*
 * Stand-in for the pull-to-refresh widget com.baoyz.widget.PullRefreshLayout, which no registry
 * serves: the members the app calls, on the served SwipeRefreshLayout, which does the pulling.
 */
package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PullRefreshLayout extends SwipeRefreshLayout {

    public static final int STYLE_SMARTISAN = 3;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    /** SwipeRefreshLayout draws one style of spinner, whatever style is asked for. */
    public void setRefreshStyle(int style) {
    }

    public void setColor(int color) {
        setColorSchemeColors(color);
    }
}
