/*
 * Spaces the items of a list or grid. On every call it converts space and edge from dp to pixels,
 * then works out each item's offsets from its position, the span count and the item count.
 */
package com.sk.weichat.util;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表或网格的间距：项与项之间 space dp，四周 edge dp；orientation 是列表滚动的方向
 */
public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int edge;
    private final int orientation;

    public ItemSpaceDecoration(int space, int edge, int orientation) {
        this.space = space;
        this.edge = edge;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        float density = parent.getResources().getDisplayMetrics().density;
        // dp to px, rounded. For example, 8 dp at density 2.75 gives 22 px.
        int space = Math.round(this.space * density);
        int edge = Math.round(this.edge * density);
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // A layout manager that is not a grid counts as one span.
        int spans = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        int position = parent.getChildAdapterPosition(view);
        // 同一行的每一项分到一样多的间距，各项才一样宽
        int share = (2 * edge + (spans - 1) * space) / spans;
        // In the same example, column 0 gets start 16 and end -2, column 1 gets 10 and 4, and
        // column 3 gets -2 and 16, so every gap between items adds up to 8.
        int start = edge + position % spans * (space - share);
        int before = position < spans ? edge : space;
        // Only the last row gets edge after it. With 8 items and 4 spans, (8 - 1) / 4 = 1, so
        // positions 4 to 7 get it.
        int after = position / spans == (state.getItemCount() - 1) / spans ? edge : 0;
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(start, before, share - start, after);
        } else {
            outRect.set(before, start, after, share - start);
        }
    }
}
