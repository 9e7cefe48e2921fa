/*
 * A LinearLayout that inflates one child per adapter item, all at once, in place of a scrolling
 * list. Each child receives the stored touch listener, so setOnTouchListener must be called before
 * setAdapter to take effect.
 */
package com.autonavi.minimap.group.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class GroupLayoutAsListView extends LinearLayout {

    BaseAdapter mAdapter;

    OnTouchListener mTouchListener = null;

    public GroupLayoutAsListView(Context context) {
        super(context);
    }

    public GroupLayoutAsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calls getView with a null convertView and parent, and existing children are not removed, so
     * a second bind appends another full set.
     */
    public void bindView() {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View v = mAdapter.getView(i, null, null);
            v.setOnTouchListener(mTouchListener);
            addView(v, i);
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
        bindView();
    }

    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Stores the listener for future children instead of attaching it to this layout itself.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        mTouchListener = listener;
    }

    public OnTouchListener getListener() {
        return mTouchListener;
    }

}
