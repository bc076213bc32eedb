package com.bralario.jiu.widght;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int halfSpace = 0;

    public GridSpacingItemDecoration(int space) {
        // Integer division drops odd remainders: space 5 gives halfSpace 2.
        this.halfSpace = space / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Checking left padding avoids resetting padding on every layout pass. With clipToPadding
        // false, items scroll through the padding.
        if (parent.getPaddingLeft() != halfSpace) {
            parent.setPadding(halfSpace, halfSpace, halfSpace, halfSpace);
            parent.setClipToPadding(false);
        }

        // Top stays 0, so rows are halfSpace apart while columns are 2 × halfSpace apart.
        outRect.bottom = halfSpace;
        outRect.left = halfSpace;
        outRect.right = halfSpace;
    }
}
