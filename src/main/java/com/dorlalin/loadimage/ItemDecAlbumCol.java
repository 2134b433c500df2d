package com.dorlalin.loadimage;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts spacing pixels around grid items, split evenly among the spanCount columns; the first row
 * is also spaced at its top.
 */
public class ItemDecAlbumCol extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int spanCount;

    public ItemDecAlbumCol(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        if (position < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
