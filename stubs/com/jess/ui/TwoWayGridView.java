/*
 * Stands in for the two-way grid library's com.jess.ui.TwoWayGridView, as a horizontal grid of
 * one row: the adapter's items stand side by side and scroll sideways, and the row follows the
 * adapter's changes.
 */
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

public class TwoWayGridView extends TwoWayAbsListView {
    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        fill();
    }

    /** Gives each item its view, handing the adapter the view the item had to reuse. */
    private void fill() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = mRow.getChildAt(i);
            // Builds a view for every item, where the real grid makes views only for those in
            // sight.
            View view = mAdapter.getView(i, old, mRow);
            if (view != old) {
                if (old != null) {
                    mRow.removeViewAt(i);
                }
                mRow.addView(view, i);
            }
        }
        if (mRow.getChildCount() > count) {
            mRow.removeViews(count, mRow.getChildCount() - count);
        }
    }
}
