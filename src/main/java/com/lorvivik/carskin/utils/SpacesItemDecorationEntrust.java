/*
 * Holds the spacing and optional divider shared by RecyclerView item-spacing strategies;
 * subclasses supply getItemOffsets to reserve space and onDraw to paint into it. The two abstract
 * methods have no access modifier, so they are package-private, and subclasses and callers must be
 * in this package.
 */
package com.lorvivik.carskin.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SpacesItemDecorationEntrust {
    //水平间距
    protected int leftRight;
    //垂直间距
    protected int topBottom;
    //分割线，颜色为0时不创建，即不绘制分割线
    protected Drawable mDivider;

    /**
     * leftRight and topBottom are used directly as pixel offsets in a Rect. dividerColor is a
     * packed ARGB int; 0 is fully transparent, so skipping it draws nothing that would be visible
     * anyway.
     */
    public SpacesItemDecorationEntrust(int leftRight, int topBottom, int dividerColor) {
        this.leftRight = leftRight;
        this.topBottom = topBottom;
        //创建一个颜色填充式的Drawable，即实心背景
        if (dividerColor != 0)
            mDivider = new ColorDrawable(dividerColor);
    }

    /**
     * 绘制间隔样式
     */
    abstract void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state);

    /**
     * 设置Item偏移量
     */
    abstract void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                 RecyclerView.State state);

}
