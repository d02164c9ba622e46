/*
 * Stands in for the scrolling part of the two-way grid library's com.jess.ui.TwoWayAbsListView:
 * a view that scrolls sideways over a row of item views and tells its OnScrollListener which
 * items show, as a list view does (when the listener is set, on every layout and on every
 * scroll).
 */
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class TwoWayAbsListView extends HorizontalScrollView {
    /** The row that holds one view per item. */
    final LinearLayout mRow;
    private OnScrollListener mOnScrollListener;
    /** 0 idle, 1 scrolled by touch. */
    private int mScrollState;

    public TwoWayAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRow = new LinearLayout(context);
        addView(mRow, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
        reportScroll();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        reportScroll();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        reportScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            // Only idle (0) and touch scroll (1) are reported; the real view also reports a fling
            // (2).
            setScrollState(1);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setScrollState(0);
        }
        return super.onTouchEvent(ev);
    }

    private void setScrollState(int state) {
        if (state != mScrollState) {
            mScrollState = state;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    /** Tells the listener the first item in sight, how many are in sight, and how many there are. */
    private void reportScroll() {
        if (mOnScrollListener == null) {
            return;
        }
        int first = -1, visible = 0, left = getScrollX(), right = left + getWidth();
        for (int i = 0; i < mRow.getChildCount(); i++) {
            View child = mRow.getChildAt(i);
            if (child.getRight() > left && child.getLeft() < right) {
                if (first < 0) {
                    first = i;
                }
                visible++;
            }
        }
        mOnScrollListener.onScroll(this, Math.max(first, 0), visible, mRow.getChildCount());
    }

    /** Told when the view scrolls, and when its items change. */
    public interface OnScrollListener {
        void onScrollStateChanged(TwoWayAbsListView view, int scrollState);

        void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount);
    }
}
