/*
 * Draws three custom view helpers into bitmaps and measures pixels and decoration offsets. draw
 * measures and lays out with exact sizes, so views work without a window. The list numbers below
 * follow from a decoration of 12 px horizontal and 10 px vertical spacing.
 */
package com.lorvivik.carskin.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvivik.carskin.MediumBoldTextView
import com.lorvivik.carskin.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** CenterImageSpan, SpacesItemDecoration and MediumBoldTextView, drawn for real. */
@RunWith(RobolectricTestRunner::class)
class ViewHelpersTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun draw(view: View, width: Int, height: Int): Bitmap {
        // EXACTLY specs force the given size whatever the content, and layout at 0,0 makes bitmap
        // pixels equal view coordinates.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    @Test
    fun centerImageSpanCentresItsDrawableOnTheText() {
        val paint = Paint().apply { textSize = 40f }
        val bitmap = Bitmap.createBitmap(60, 120, Bitmap.Config.ARGB_8888)
        // The span is drawn at x = 10 on a line whose top is 0, baseline 80 and bottom 120.
        CenterImageSpan(context, R.drawable.ic_back).draw(Canvas(bitmap), "车", 0, 1, 10f, 0, 80, 120, paint)
        // Column 20 is scanned for the drawable's #333333 pixels to find its rows.
        val rows = (0 until 120).filter { bitmap.getPixel(20, it) == Color.parseColor("#333333") }
        val metrics = paint.fontMetricsInt
        assertEquals(24, rows.size)
        // The drawable, 24 rows tall, must have its middle within 1 px of the text's middle,
        // halfway between baseline + ascent and baseline + descent.
        assertEquals((80 + metrics.ascent + 80 + metrics.descent) / 2.0, (rows.first() + rows.last() + 1) / 2.0, 1.0)
        // x = 9 lies left of the span's x, so it must stay empty.
        assertEquals(0, bitmap.getPixel(9, rows.first()))
    }

    private class Items : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Six items, 40 px tall each, enough to show first-row, middle and last-item cases.
         */
        override fun getItemCount() = 6
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(View(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40)
                setBackgroundColor(Color.BLUE)
            }) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    }

    private fun list(manager: RecyclerView.LayoutManager, color: Int) = RecyclerView(context).apply {
        layoutManager = manager
        adapter = Items()
        addItemDecoration(SpacesItemDecoration(12, 10, color))
    }

    /** Left, top, right and bottom offsets of each laid-out item. */
    private fun offsets(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }.map {
        val manager = list.layoutManager!!
        listOf(manager.getLeftDecorationWidth(it), manager.getTopDecorationHeight(it), manager.getRightDecorationWidth(it), manager.getBottomDecorationHeight(it))
    }

    @Test
    fun gridSpacingKeepsColumnsEqual() {
        val grid = list(GridLayoutManager(context, 3), 0)
        draw(grid, 300, 400)
        // In 3 columns each item's left plus right is 16 px, so the columns stay equal: the outer
        // edges get 12, and neighbours meet at 4 + 8 = 12. Only the first row gets a top of 10,
        // and every item gets a bottom of 10, so rows are 10 apart.
        assertEquals(listOf(
            listOf(12, 10, 4, 10), listOf(8, 10, 8, 10), listOf(4, 10, 12, 10),
            listOf(12, 0, 4, 10), listOf(8, 0, 8, 10), listOf(4, 0, 12, 10)), offsets(grid))
    }

    @Test
    fun linearSpacingAndDivider() {
        val linear = list(LinearLayoutManager(context), Color.RED)
        val bitmap = draw(linear, 300, 400)
        // Each item has 12 at both sides and 10 on top, and only the last one also gets 10 below.
        val expected = List(5) { listOf(12, 10, 12, 0) } + listOf(listOf(12, 10, 12, 10))
        assertEquals(expected, offsets(linear))
        // The next item starts 10 px under this one's bottom. The divider fills the middle of that
        // gap but not x = 6 inside the 12 px left margin, and 15 px down is already the next blue
        // item.
        val gap = linear.getChildAt(0).bottom + 5
        assertEquals(Color.RED, bitmap.getPixel(150, gap))
        assertEquals(0, bitmap.getPixel(6, gap))
        assertEquals(Color.BLUE, bitmap.getPixel(150, gap + 10))
    }

    @Test
    fun mediumBoldTextViewInksMoreThanAPlainOne() {
        fun ink(view: TextView): Int {
            view.text = "制作皮肤"
            view.textSize = 20f
            view.setTextColor(Color.BLACK)
            val bitmap = draw(view, 200, 60)
            // Counts pixels with alpha above 128 in the 200×60 view.
            return (0 until 200).sumOf { x -> (0 until 60).count { y -> Color.alpha(bitmap.getPixel(x, y)) > 128 } }
        }
        val plain = ink(AppCompatTextView(context))
        assertTrue(plain > 100)
        // The bold view must ink more than 10 % more pixels than the plain one, using integer
        // arithmetic.
        assertTrue(ink(MediumBoldTextView(context)) > plain * 11 / 10)
    }
}
