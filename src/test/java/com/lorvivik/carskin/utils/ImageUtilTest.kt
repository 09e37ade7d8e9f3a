/*
 * Runs ImageUtil's drawing helpers on plain black bitmaps and finds what they drew as the bounding
 * box of the pixels that are no longer black. The watermark is black as well, so the only ink is
 * text, which assertTextAt places by its left edge and baseline. The source bitmaps must stay
 * black, since the helpers draw on new bitmaps.
 */
package com.lorvivik.carskin.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ShapeDrawable
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ImageUtilTest {

    private fun black(width: Int, height: Int) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }

    /** The bounds of the pixels that differ from the plain black source. */
    private fun ink(bitmap: Bitmap): Rect {
        val box = Rect(Int.MAX_VALUE, Int.MAX_VALUE, -1, -1)
        for (x in 0 until bitmap.width) for (y in 0 until bitmap.height) {
            if (bitmap.getPixel(x, y) != Color.BLACK) box.union(x, y)
        }
        return box
    }

    /** Text starts at x and sits on the baseline y. */
    private fun assertTextAt(bitmap: Bitmap, x: Int, y: Int) {
        val box = ink(bitmap)
        // The left edge may sit up to 8 px right of x, the bottom from 4 px above to 12 px below
        // the baseline (for descenders), and the top 30 to 60 px above the baseline.
        assertTrue("left $box", box.left in x..x + 8)
        assertTrue("baseline $box", box.bottom in y - 4..y + 12)
        assertTrue("height $box", box.top in y - 60..y - 30)
    }

    @Test
    fun watermarksLandAtTheirPlacesAndLeaveTheSource() {
        val src = black(600, 400)
        val watermark = black(100, 50)
        // Expected places follow from the 600×400 source and the 100×50 watermark: right-top x =
        // 600 − 100 − 10 = 490, left-bottom y = 400 − 50 − 10 = 340, and the centre is (500 / 2,
        // 350 / 2) = (250, 175).
        assertTextAt(ImageUtil.createWaterMaskLeftTop(src, watermark, 10, 80), 10, 80)
        assertTextAt(ImageUtil.createWaterMaskRightTop(src, watermark, 10, 80), 490, 80)
        assertTextAt(ImageUtil.createWaterMaskLeftBottom(src, watermark, 10, 10), 10, 340)
        assertTextAt(ImageUtil.createWaterMaskRightBottom(src, watermark, 10, 10), 490, 340)
        assertTextAt(ImageUtil.createWaterMaskCenter(src, watermark), 250, 175)
        assertEquals(Rect(Int.MAX_VALUE, Int.MAX_VALUE, -1, -1), ink(src))
    }

    @Test
    fun createTextBitmapDrawsOnACopy() {
        val src = black(300, 200)
        val result = ImageUtil.createTextBitmap(src, "Hi", 20, 100)
        assertTextAt(result, 20, 100)
        // This pixel lies inside the text area of the result, yet the source keeps it black.
        assertEquals(Color.BLACK, src.getPixel(30, 80))
        assertEquals(null, ImageUtil.createTextBitmap(null, "Hi", 20, 100))
    }

    @Test
    fun drawableToBitmapKeepsSizeColourAndAlpha() {
        val opaque = ShapeDrawable().apply { intrinsicWidth = 30; intrinsicHeight = 20; paint.color = Color.RED }
        val bitmap = ImageUtil.drawableToBitmap(opaque)
        // An opaque drawable gives RGB_565 and a translucent one ARGB_8888; the size comes from
        // the intrinsic width and height.
        assertEquals(Bitmap.Config.RGB_565, bitmap.config)
        assertEquals(30, bitmap.width)
        assertEquals(20, bitmap.height)
        assertEquals(Color.RED, bitmap.getPixel(15, 10))
        opaque.paint.color = 0x80FF0000.toInt()
        assertEquals(Bitmap.Config.ARGB_8888, ImageUtil.drawableToBitmap(opaque).config)
    }

    @Test
    @Config(qualifiers = "hdpi")
    fun dp2pxRoundsHalfUp() {
        // At hdpi the density is 1.5: 1 → 1.5 → 2, 3 → 4.5 → 5, 0.3 → 0.45 → 0. −0.8 → −1.2 gives
        // 0, which is what adding 0.5 and truncating toward zero yields, −0.7 → 0.
        assertEquals(2, ImageUtil.dp2px(1f))
        assertEquals(5, ImageUtil.dp2px(3f))
        assertEquals(0, ImageUtil.dp2px(0.3f))
        assertEquals(0, ImageUtil.dp2px(-0.8f))
    }

    @Test
    fun viewToBitmapDrawsAnUnattachedView() {
        // The view is never attached or laid out, so viewToBitmap has to measure it itself; its
        // minimum size is what sets 40×30.
        val view = View(RuntimeEnvironment.getApplication()).apply {
            minimumWidth = 40
            minimumHeight = 30
            setBackgroundColor(Color.BLUE)
        }
        val bitmap = ImageUtil.viewToBitmap(view)
        assertEquals(40, bitmap.width)
        assertEquals(30, bitmap.height)
        assertEquals(Color.BLUE, bitmap.getPixel(20, 15))
    }
}
