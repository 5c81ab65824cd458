/*
 * Adds 16dp of space below every item except the one at the adapter's last position, so gaps
 * appear only between items.
 */
package com.brarovex.videotray.utility;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public VerticalSpaceItemDecoration(Context context) {
        spacing = (int) VideoTrayUtility.dpToPx(context, 16);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemCount = parent.getAdapter().getItemCount();
        int position = parent.getChildAdapterPosition(view);

        if (position != (itemCount - 1)) {
            outRect.bottom = spacing;
        }
    }
}
