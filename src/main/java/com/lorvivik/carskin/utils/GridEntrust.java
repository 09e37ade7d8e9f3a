/*
 * Spaces and divides the cells of a grid RecyclerView. getItemOffsets reserves leftRight and
 * topBottom gaps around each cell, and onDraw paints mDivider into those gaps between rows and
 * between neighbouring cells. Both methods cast the layout manager to GridLayoutManager and mirror
 * their logic for horizontal orientation. They use the span size lookup to get each cell's row
 * (span group) and column (span index). onDraw reads the offsets back through the layout manager's
 * decoration sizes, so the two methods have to stay consistent.
 */
package com.lorvivik.carskin.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class GridEntrust extends SpacesItemDecorationEntrust {

    public GridEntrust(int leftRight, int topBottom, int color) {
        super(leftRight, topBottom, color);
    }

    @Override
    public void onDraw(Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
        // Nothing is drawn without a divider or with no attached children.
        if (mDivider == null || layoutManager.getChildCount() == 0) {
            return;
        }
        final int spanCount = layoutManager.getSpanCount();
        final int childCount = parent.getChildCount();

        if (layoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                // Removes the reserved side gap from the cell's two side decorations to leave a
                // small correction. For spanCount 2 and leftRight 10, each cell's sides sum to 15,
                // giving 15*2/3 + 1 - 10 = 1, so the half is 0.5.
                final float horizontalSpacing = (float) (layoutManager.getLeftDecorationWidth(child) + layoutManager.getRightDecorationWidth(child)) * spanCount / (spanCount + 1) + 1 - leftRight;
                final float horizontalSpacing_2 = horizontalSpacing / 2.0f;

                final int verticalSpacing = layoutManager.getBottomDecorationHeight(child) + 1 - topBottom;
                // Integer division: the bottom decoration equals topBottom, so verticalSpacing is
                // 1 and 1/2 gives 0.
                final float verticalSpacing_2 = verticalSpacing / 2;

                final int position = parent.getChildAdapterPosition(child);
                final int span = spanSizeLookup.getSpanSize(position);
                final int spanIndex = spanSizeLookup.getSpanIndex(position, layoutManager.getSpanCount());
                boolean isNotFirst = layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) != 0;
                // 顶部

                if (isNotFirst && spanIndex == 0) {
                    final int left = layoutManager.getLeftDecorationWidth(child);
                    final int right = parent.getWidth() - layoutManager.getLeftDecorationWidth(child);
                    final int top = (int) (child.getTop() - verticalSpacing_2) - topBottom;
                    final int bottom = top + topBottom;
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }

                // For example, with spanCount 3, a cell at index 1 spanning 2 columns ends on 3,
                // so it is last.
                boolean lastItemInRow = spanIndex + span == spanCount;
                // 右侧
                if (!lastItemInRow) {
                    // A vertical bar leftRight wide starts just past the cell's right edge, inside
                    // the gap it shares with the next cell. The last cell in each row gets no bar.
                    final int left = (int) (child.getRight() + horizontalSpacing_2);
                    final int right = left + leftRight;

                    final int top = isNotFirst ? (int) (child.getTop() - verticalSpacing_2) : child.getTop();
                    final int bottom = (int) (child.getBottom() + verticalSpacing_2);

                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
        } else {
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                // The right decoration equals leftRight, so the integer half comes out as 0.
                float horizontalSpacing_2 = (layoutManager.getRightDecorationWidth(child) + 1 - leftRight) / 2;
                float verticalSpacing_2 = (float) (layoutManager.getTopDecorationHeight(child) + layoutManager.getBottomDecorationHeight(child)) * spanCount / (spanCount + 1) - topBottom;
                verticalSpacing_2 = verticalSpacing_2 / 2;
                int position = parent.getChildAdapterPosition(child);
                int span = spanSizeLookup.getSpanSize(position);
                int spanIndex = spanSizeLookup.getSpanIndex(position, layoutManager.getSpanCount());
                // 左侧
                boolean isNotFirst = layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) != 0;
                // In horizontal orientation span groups are columns, so this draws one vertical
                // bar before each column after the first, nearly the parent's full height.
                if (isNotFirst && spanIndex == 0) {

                    int left = (int) (child.getLeft() - horizontalSpacing_2) - leftRight;
                    int right = left + leftRight;
                    int top = layoutManager.getTopDecorationHeight(child);
                    int bottom = parent.getHeight() - layoutManager.getTopDecorationHeight(child);
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
                boolean lastItemInRow = spanIndex + span == spanCount;
                // 底部
                if (!lastItemInRow) {

                    // A topBottom-tall bar is drawn below each cell except the last one in its
                    // column.
                    int left = isNotFirst ? (int) (child.getLeft() - horizontalSpacing_2) : child.getLeft();
                    int right = (int) (child.getRight() + verticalSpacing_2);
                    int top = (int) (child.getBottom() + horizontalSpacing_2);
                    int bottom = top + topBottom;
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) view.getLayoutParams();

        int position = parent.getChildAdapterPosition(view);

        final int spanCount = layoutManager.getSpanCount();
        if (layoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
            // Only the first row gets a top gap. Every row gets a bottom gap, so each gap between
            // rows is a single topBottom.
            if (layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0) {
                outRect.top = topBottom;
            }
            outRect.bottom = topBottom;
            if (layoutParams.getSpanSize() == spanCount) {
                outRect.left = leftRight;
                outRect.right = leftRight;
            } else {
                // Splits spanCount+1 gaps among spanCount cells, so every cell loses the same
                // width. For spanCount 3 and leftRight 12, the left/right pairs are 12/4, 8/8 and
                // 4/12. That makes the outer edges 12 and each inner gap 4+8 = 12.
                outRect.left = (int) ((spanCount - layoutParams.getSpanIndex()) / (spanCount * 1.0f) * leftRight);
                outRect.right = (int) (leftRight * (spanCount + 1) / (spanCount * 1.0f) - outRect.left);
            }
            // The item at the position equal to the data list's size, just past the data items,
            // gets no spacing at all.
            if (parent.getAdapter() instanceof BaseQuickAdapter) {
                if (position == ((BaseQuickAdapter) parent.getAdapter()).getData().size()) {
                    outRect.left = 0;
                    outRect.right = 0;
                    outRect.top = 0;
                    outRect.bottom = 0;
                }
            }
        } else {
            // Horizontal mirror of the above: the first column gets a left gap, every column gets
            // a right gap, and the same formula splits top and bottom.
            if (layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0) {
                outRect.left = leftRight;
            }
            outRect.right = leftRight;
            if (layoutParams.getSpanSize() == spanCount) {
                outRect.top = topBottom;
                outRect.bottom = topBottom;
            } else {
                outRect.top = (int) ((spanCount - layoutParams.getSpanIndex()) / (spanCount * 1.0f) * topBottom);
                outRect.bottom = (int) (topBottom * (spanCount + 1) / (spanCount * 1.0f) - outRect.top);
            }
        }
    }


}
