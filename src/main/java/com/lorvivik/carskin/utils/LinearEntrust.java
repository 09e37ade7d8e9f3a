/*
 * Spacing and divider rules for a RecyclerView using a LinearLayoutManager. getItemOffsets
 * reserves leftRight and topBottom around each item, adding a gap after the last item only along
 * the scroll axis. onDraw paints the inherited divider into the gap after each visible child
 * except the last. Both methods cast the layout manager, so it must be a LinearLayoutManager or a
 * subclass, or the cast throws. When the base class made no divider (colour 0), onDraw draws
 * nothing.
 */
package com.lorvivik.carskin.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearEntrust extends SpacesItemDecorationEntrust {

    public LinearEntrust(int leftRight, int topBottom, int dividerColor) {
        super(leftRight, topBottom, dividerColor);
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A null layout manager makes the next line throw, so this must only run once one is set.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        // The loops below read parent.getChildCount(), and stopping at childCount - 1 leaves the
        // last visible child without a divider after it.
        if (mDivider != null && layoutManager.getChildCount() != 0) {
            // 对每一个子View绘制分割线
            final int childCount = parent.getChildCount();
            // 横向布局绘制竖线，纵向布局绘制横线
            if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {
                // 遍历每个Item，分别获取它们的位置信息，然后再绘制对应的分割线
                for (int i = 0; i < childCount - 1; i++) {
                    // 获取每个Item的位置
                    final View child = parent.getChildAt(i);
                    // 分割线相对Item底部的偏移
                    final float dividerY = (layoutManager.getTopDecorationHeight(child) + 1 - topBottom) / 2;
                    // 获取分割线的起始横坐标与结束横坐标
                    final int left = layoutManager.getLeftDecorationWidth(child);
                    // The right edge mirrors the left one using the left decoration width; this is
                    // symmetric because getItemOffsets gives left and right the same leftRight.
                    final int right = parent.getWidth() - layoutManager.getLeftDecorationWidth(child);
                    // 获取分割线的起始纵坐标与结束纵坐标
                    final int top = (int) (child.getBottom() + dividerY);
                    // When the child's top decoration equals topBottom, dividerY is (topBottom + 1
                    // - topBottom) / 2, which integer division makes 0. Example: child bottom 300
                    // and topBottom 16 give a bar from 300 to 316, filling the gap before the next
                    // item's top offset.
                    final int bottom = top + topBottom;
                    mDivider.setBounds(left, top, right, bottom);
                    // 绘制每个item间隔
                    mDivider.draw(c);
                }
            } else {
                // 遍历每个Item，分别获取它们的位置信息，然后再绘制对应的分割线
                for (int i = 0; i < childCount - 1; i++) {
                    // 获取每个Item的位置
                    final View child = parent.getChildAt(i);
                    // 分割线相对Item右边的偏移
                    final float dividerX = (layoutManager.getLeftDecorationWidth(child) + 1 - leftRight) / 2;
                    // 获取分割线的起始横坐标与结束横坐标
                    final int left = (int) (child.getRight() + dividerX);
                    // Horizontal counterpart: with a left decoration of leftRight, dividerX is 0,
                    // so the bar spans child.getRight() to getRight() + leftRight.
                    final int right = left + leftRight;
                    // 获取分割线的起始纵坐标与结束纵坐标
                    final int top = layoutManager.getTopDecorationHeight(child);
                    // The vertical extent is inset by the top decoration at both ends, matching
                    // the equal top and bottom offsets set in getItemOffsets.
                    final int bottom = parent.getHeight() - layoutManager.getTopDecorationHeight(child);
                    mDivider.setBounds(left, top, right, bottom);
                    // 绘制每个item间隔
                    mDivider.draw(c);

                }
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets are in pixels and are written into outRect for each view in turn.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        //是否是纵向布局
        if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {
            // Only the last adapter item gets a bottom offset; the others rely on the next item's
            // top offset. Example: 3 items with topBottom 10 give 10 above each item and 10 below
            // the third. getChildAdapterPosition returns NO_POSITION (-1), which matches here only
            // when the item count is 0.
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                // 如果是最后一个，则额外设置底部间隔
                outRect.bottom = topBottom;
            }
            //Rect中的四个int分别为左、上、右、下方向的偏移量。添加了间隔就空出来了
            //设置上方间隔
            outRect.top = topBottom;
            //设置左边间隔
            outRect.left = leftRight;
            //设置右边间隔
            outRect.right = leftRight;
        } else {
            // Same rule along the horizontal axis: each item gets a left gap, and only the last
            // one also gets a right gap.
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                // 如果是最后一个，则额外设置右边间隔
                outRect.right = leftRight;
            }
            //Rect中的四个int分别为左、上、右、下方向的偏移量。添加了间隔就空出来了
            //设置上方间隔
            outRect.top = topBottom;
            //设置左边间隔
            outRect.left = leftRight;
            //设置下方间隔
            outRect.bottom = topBottom;
        }
    }

}
