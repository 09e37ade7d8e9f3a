package com.lorvivik.carskin.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item spacing and dividers for a RecyclerView. The work goes to GridEntrust for a
 * GridLayoutManager and to LinearEntrust for any other, chosen from the first layout manager seen.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int leftRight;
    private final int topBottom;
    private final int mDividerColor;
    private SpacesItemDecorationEntrust mEntrust;

    /**
     * @param leftRight    horizontal spacing in pixels
     * @param topBottom    vertical spacing in pixels
     * @param dividerColor divider colour; 0 draws no divider
     */
    public SpacesItemDecoration(int leftRight, int topBottom, int dividerColor) {
        this.leftRight = leftRight;
        this.topBottom = topBottom;
        this.mDividerColor = dividerColor;
    }

    private SpacesItemDecorationEntrust getEntrust(RecyclerView.LayoutManager manager) {
        if (mEntrust == null) {
            mEntrust = manager instanceof GridLayoutManager
                    ? new GridEntrust(leftRight, topBottom, mDividerColor)
                    : new LinearEntrust(leftRight, topBottom, mDividerColor);
        }
        return mEntrust;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        getEntrust(parent.getLayoutManager()).onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        getEntrust(parent.getLayoutManager()).getItemOffsets(outRect, view, parent, state);
    }
}
