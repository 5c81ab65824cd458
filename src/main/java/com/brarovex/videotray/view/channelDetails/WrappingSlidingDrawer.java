/*
 * Sizes the drawer from its two children rather than from the parent. The handle is measured first
 * under the parent's specs. The content is then bounded by whatever the handle leaves along the
 * sliding axis. The orientation is read once from the layout attributes when the view is built.
 */
package com.brarovex.videotray.view.channelDetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * A SlidingDrawer that takes the size of its handle plus its content instead of filling its
 * parent; vertical unless android:orientation says horizontal.
 */
public class WrappingSlidingDrawer extends SlidingDrawer {
    /**
     * Fixed at construction: true unless the layout's android:orientation holds a value other than
     * vertical.
     */
    private final boolean vertical;

    public WrappingSlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WrappingSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads the raw attribute from the android namespace and falls back to vertical when it is
        // absent, so a drawer declared without orientation slides vertically.
        vertical = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation",
                ORIENTATION_VERTICAL) == ORIENTATION_VERTICAL;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are taken from the specs and their modes are ignored. Both values are
        // overwritten below, so even an EXACTLY request from the parent ends up with the wrapped
        // size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View handle = getHandle();
        View content = getContent();
        measureChild(handle, widthMeasureSpec, heightMeasureSpec);

        // The content gets the room the handle leaves, and the drawer wraps both.
        if (vertical) {
            // Example: a 500 px tall spec and a 60 px handle give the content AT_MOST 440. A
            // handle taller than the spec would make the difference negative, which max(0, …)
            // clamps to zero.
            content.measure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - handle.getMeasuredHeight()), MeasureSpec.AT_MOST));
            // Along the axis the children's sizes add up; across it the wider of the two is kept.
            // For a 60 px handle and 300 px content the drawer is 360 px tall.
            height = handle.getMeasuredHeight() + content.getMeasuredHeight();
            width = Math.max(handle.getMeasuredWidth(), content.getMeasuredWidth());
        } else {
            content.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - handle.getMeasuredWidth()), MeasureSpec.AT_MOST),
                    heightMeasureSpec);
            width = handle.getMeasuredWidth() + content.getMeasuredWidth();
            height = Math.max(handle.getMeasuredHeight(), content.getMeasuredHeight());
        }
        setMeasuredDimension(width, height);
    }
}
