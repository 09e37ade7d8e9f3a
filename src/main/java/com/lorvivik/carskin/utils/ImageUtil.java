/*
 * Static helpers that turn drawables and views into bitmaps, convert dp to pixels, and paint text
 * onto a fresh ARGB_8888 copy of a source bitmap. Each text-drawing method draws src onto a new
 * canvas and paints over that copy, so src is left as it was, and a null src gives null. The
 * watermark helpers turn a corner or centre placement, with corner margins given in dp and
 * converted by dp2px, into one x/y pair for a shared private drawer. createSloganBmp picks
 * hard-coded pixel positions for each MODEL and shifts each string left by a width estimate from
 * getLength.
 */
package com.lorvivik.carskin.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.lorvivik.carskin.App;

public class ImageUtil {


    /**
     * Layout choices for createSloganBmp. Each of the ten constants has its own branch there,
     * which fixes positions, colours and sizes; a null model matches no branch, so the result is a
     * plain copy of src.
     */
    public enum MODEL {
        MODEL1,
        MODEL1_2,
        MODEL1_3,
        MODEL2,
        MODEL3,
        MODEL4,
        MODEL5,
        MODEL6,
        MODEL7,
        MODEL8
    }

    /**
     * Drawable转成Bitmap
     *
     * @param drawable ${@link Drawable}
     * @return Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // getIntrinsicWidth/Height are -1 for drawables without an intrinsic size, such as a
        // ColorDrawable, and createBitmap then throws, so only sized drawables work here.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Only a drawable reporting OPAQUE gets RGB_565, which has no alpha and uses 2 bytes per
        // pixel; translucent, transparent or unknown opacity keeps ARGB_8888 so alpha survives.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ?
                Bitmap.Config.ARGB_8888 :
                Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, because a drawable draws inside its current bounds and
        // would otherwise paint into whatever rectangle it last had.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Margins are in dp. The result is passed on as the x and y of the drawn text, and y is the
     * text baseline, not its top edge.
     */
    public static Bitmap createWaterMaskLeftTop(
            Bitmap src, Bitmap watermark, int marginLeft, int marginTop) {

        return createWaterMaskBitmap(src, watermark,
                ImageUtil.dp2px(marginLeft), ImageUtil.dp2px(marginTop));
    }

    /**
     * x and y are measured back from the far edges, e.g. src 1080 wide, watermark 200 wide,
     * marginRight 10 at density 3 gives x = 1080 - 200 - 30 = 850.
     */
    public static Bitmap createWaterMaskRightBottom(Bitmap src, Bitmap watermark,
                                                    int marginRight, int marginBottom) {
        return createWaterMaskBitmap(src, watermark,
                src.getWidth() - watermark.getWidth() - ImageUtil.dp2px(marginRight),
                src.getHeight() - watermark.getHeight() - ImageUtil.dp2px(marginBottom));
    }

    public static Bitmap createWaterMaskRightTop(
            Bitmap src, Bitmap watermark, int marginRight, int marginTop) {
        return createWaterMaskBitmap(src, watermark,
                src.getWidth() - watermark.getWidth() - ImageUtil.dp2px(marginRight),
                ImageUtil.dp2px(marginTop));
    }

    public static Bitmap createWaterMaskLeftBottom(Bitmap src, Bitmap watermark,
                                                   int marginLeft, int marginBottom) {
        return createWaterMaskBitmap(src, watermark, ImageUtil.dp2px(marginLeft),
                src.getHeight() - watermark.getHeight() - ImageUtil.dp2px(marginBottom));
    }

    /**
     * Integer division floors the centring offset, e.g. (1080 - 201) / 2 = 439; a watermark larger
     * than src gives a negative position.
     */
    public static Bitmap createWaterMaskCenter(Bitmap src, Bitmap watermark) {
        return createWaterMaskBitmap(src, watermark,
                (src.getWidth() - watermark.getWidth()) / 2,
                (src.getHeight() - watermark.getHeight()) / 2);
    }

    /**
     * Draws a fixed text in white, bold sans serif, at 56 px (not density-scaled), with its left
     * edge at paddingLeft and its baseline at paddingTop.
     */
    private static Bitmap createWaterMaskBitmap(Bitmap src, Bitmap watermark,
                                                int paddingLeft, int paddingTop) {
        if (src == null) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();

        // ARGB_8888 is used whatever src's config is, so the copy keeps an alpha channel and the
        // same pixel size as src.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(56);
        paint.setTypeface(
                Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText("我是水印", paddingLeft, paddingTop, paint);

        canvas.save();
        canvas.restore();
        return bitmap;
    }


    /**
     * Same drawing as the watermark helper but with the caller's text; paddingLeft and paddingTop
     * are raw pixels used as the left edge and the baseline of the text.
     */
    public static Bitmap createTextBitmap(Bitmap src, String text, int paddingLeft, int paddingTop) {

        if (src == null) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();

        Log.i("createTextBitmap", "width:" + width + ";height:" + height);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // 56 is in pixels, so the text looks smaller on denser screens relative to dp-sized UI.
        paint.setTextSize(56);
        paint.setTypeface(
                Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, paddingLeft, paddingTop, paint);

        canvas.save();
        canvas.restore();
        return bitmap;
    }

    /**
     * Draws the slogan, plate number and station onto a copy of src. Coordinates are fixed pixels
     * picked by model and are scaled neither to density nor to the source size. A null text throws
     * in getLength.
     */
    public static Bitmap createSloganBmp(Bitmap src, String slogan, String plateNumber, String station, MODEL model) {

        if (src == null) {
            return null;
        }
        int width = src.getWidth();
        int height = src.getHeight();


        // Only the log tag is shared with createTextBitmap; it reports which layout branch is
        // about to run.
        Log.i("createTextBitmap", "model:" + model);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // Starting size and the white colour set above carry into any branch that does not change
        // them before its first drawText.
        paint.setTextSize(30);

        // The font is loaded from assets on every call, which needs App.context to be set;
        // Typeface.createFromAsset throws a RuntimeException if the asset file is missing.
        paint.setTypeface(Typeface.createFromAsset(App.context.getAssets(), "font/YouSheBiaoTiHei.ttf"));

        paint.setStyle(Paint.Style.FILL);


        // setFlags replaces the whole flag set with anti-aliasing only, and setAntiAlias then sets
        // that same bit again.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);


        // Every branch places a string at anchor - (length - 1) * step, which moves longer text
        // left. Example: station "ABCD" has length 4 * 0.7 = 2.8, so the MODEL1 x is 490 - 1.8 *
        // 14 = 464.8. Three CJK characters give length 3 and x = 490 - 28 = 462.
        if (model == MODEL.MODEL1) {

            paint.setColor(Color.parseColor("#DDCF68"));

            // Station and plate number share step 14 and size 30 in this branch, both in the
            // colour parsed above.
            canvas.drawText(station, 490 - ((float) getLength(station) - 1) * 14, 206, paint);
            canvas.drawText(plateNumber, 490 - ((float) getLength(plateNumber) - 1) * 14, 320, paint);

            // Size and colour change after station and plate are drawn, so only the two slogan
            // copies use size 38 and white.
            paint.setTextSize(38);


            paint.setColor(Color.WHITE);
            float sloganLength = (float) getLength(slogan);


            canvas.drawText(slogan, 420 - (sloganLength - 1) * 14, 620, paint);
            canvas.drawText(slogan, 520 - (sloganLength - 1) * 14, 894, paint);

        } else if (model == MODEL.MODEL2) {
            // No colour is set before these draws, so station is drawn twice in the starting white
            // at size 30; the plate number then uses size 22 with a narrower step of 10.
            float stationLength = (float) getLength(station);
            canvas.drawText(station, 120 - (stationLength - 1) * 14, 400, paint);
            canvas.drawText(station, 400 - (stationLength - 1) * 14, 430, paint);
            
            paint.setTextSize(22);
            float plateNumberLength = (float) getLength(plateNumber);
            canvas.drawText(plateNumber, 126 - (plateNumberLength - 1) * 10, 460, paint);

            paint.setTextSize(38);
            paint.setColor(Color.WHITE);
            float sloganLength = (float) getLength(slogan);

            canvas.drawText(slogan, 490 - (sloganLength - 1) * 14, 660, paint);
            canvas.drawText(slogan, 490 - (sloganLength - 1) * 14, 924, paint);
        } else if (model == MODEL.MODEL3) {
            // This color is never reset in this branch, so slogan below is drawn in it too, at size
            // 38.
            paint.setColor(Color.parseColor("#2E765A"));
            float stationLength = (float) getLength(station);
            canvas.drawText(station, 880 - (stationLength - 1) * 14, 228, paint);
            canvas.drawText(station, 600 - (stationLength - 1) * 14, 290, paint);

            paint.setTextSize(26);
            float plateNumberLength = (float) getLength(plateNumber);
            canvas.drawText(plateNumber, 880 - (plateNumberLength - 1) * 10, 310, paint);

            paint.setTextSize(38);
            float sloganLength = (float) getLength(slogan);

            canvas.drawText(slogan, 180 - (sloganLength - 1) * 14, 600, paint);
            canvas.drawText(slogan, 740 - (sloganLength - 1) * 14, 910, paint);

        } else if (model == MODEL.MODEL4) {
            float stationLength = (float) getLength(station);
            canvas.drawText(station, 128 - (stationLength - 1) * 14, 590, paint);
            canvas.drawText(station, 128 - (stationLength - 1) * 14, 930, paint);

            paint.setTextSize(22);
            float plateNumberLength = (float) getLength(plateNumber);
            canvas.drawText(plateNumber, 138 - (plateNumberLength - 1) * 10, 620, paint);

            paint.setTextSize(38);
            paint.setColor(Color.WHITE);
            float sloganLength = (float) getLength(slogan);

            canvas.drawText(slogan, 660 - (sloganLength - 1) * 14, 640, paint);
            canvas.drawText(slogan, 540 - (sloganLength - 1) * 14, 906, paint);
        } else if (model == MODEL.MODEL5) {
            // Both lengths are computed up front, and the slogan is drawn twice at the starting
            // size 30 in white; white stays in use for the whole branch.
            float sloganLength = (float) getLength(slogan);
            float plateNumberLength = (float) getLength(plateNumber);

            canvas.drawText(slogan, 336 - (sloganLength - 1) * 14, 118, paint);
            canvas.drawText(slogan, 550 - (sloganLength - 1) * 14, 406, paint);

            paint.setTextSize(26);
            // Here plateNumber uses step 12 at size 26, and station below keeps size 26.
            canvas.drawText(plateNumber, 166 - (plateNumberLength - 1) * 12, 886, paint);

            float stationLength = (float) getLength(station);

            canvas.drawText(station, 550 - (stationLength - 1) * 14, 814, paint);
            canvas.drawText(station, 166 - (stationLength - 1) * 14, 750, paint);

        } else if (model == MODEL.MODEL6) {
            float stationLength = (float) getLength(station);
            canvas.drawText(station, 204 - (stationLength - 1) * 14, 320, paint);

            paint.setTextSize(22);
            float plateNumberLength = (float) getLength(plateNumber);
            canvas.drawText(plateNumber, 204 - (plateNumberLength - 1) * 10, 420, paint);

            paint.setTextSize(38);
            paint.setColor(Color.WHITE);
            float sloganLength = (float) getLength(slogan);

            canvas.drawText(slogan, 490 - (sloganLength - 1) * 14, 690, paint);
            canvas.drawText(slogan, 490 - (sloganLength - 1) * 14, 906, paint);
        } else if (model == MODEL.MODEL7) {
            float stationLength = (float) getLength(station);
            canvas.drawText(station, 540 - (stationLength - 1) * 14, 631, paint);
            canvas.drawText(station, 156 - (stationLength - 1) * 14, 760, paint);

            paint.setTextSize(22);
            float plateNumberLength = (float) getLength(plateNumber);
            canvas.drawText(plateNumber, 156 - (plateNumberLength - 1) * 10, 870, paint);

            paint.setTextSize(38);
            paint.setColor(Color.WHITE);
            float sloganLength = (float) getLength(slogan);

            canvas.drawText(slogan, 540 - (sloganLength - 1) * 14, 190, paint);
            canvas.drawText(slogan, 540 - (sloganLength - 1) * 14, 466, paint);

        } else if (model == MODEL.MODEL8) {
            float stationLength = (float) getLength(station);
            canvas.drawText(station, 535 - (stationLength - 1) * 14, 890, paint);
            canvas.drawText(station, 156 - (stationLength - 1) * 14, 786, paint);

            paint.setTextSize(22);
            float plateNumberLength = (float) getLength(plateNumber);
            canvas.drawText(plateNumber, 156 - (plateNumberLength - 1) * 10, 900, paint);

            paint.setTextSize(38);
            paint.setColor(Color.WHITE);
            float sloganLength = (float) getLength(slogan);

            canvas.drawText(slogan, 580 - (sloganLength - 1) * 14, 190, paint);
            canvas.drawText(slogan, 340 - (sloganLength - 1) * 14, 490, paint);
        } else if (model == MODEL.MODEL1_3) {
            // Station and plate number are drawn at size 30 in this parsed colour; the colour
            // returns to white only for the size-38 slogan.
            paint.setColor(Color.parseColor("#42874A"));
            float stationLength = (float) getLength(station);
            canvas.drawText(station, 490 - (stationLength - 1) * 14, 200, paint);
            canvas.drawText(station, 150 - (stationLength - 1) * 14, 365, paint);

            canvas.drawText(plateNumber, 490 - ((float) getLength(plateNumber) - 1) * 14, 320, paint);

            paint.setTextSize(38);
            paint.setColor(Color.WHITE);
            float sloganLength = (float) getLength(slogan);

            canvas.drawText(slogan, 600 - (sloganLength - 1) * 14, 610, paint);
            canvas.drawText(slogan, 320 - (sloganLength - 1) * 14, 900, paint);
        } else if (model == MODEL.MODEL1_2) {
            // Paint is already white from the setup above, so this branch differs from MODEL1_3 in
            // colour, in the y of the first station and plate, and in using size 40 for the
            // slogan.
            paint.setColor(Color.WHITE);
            float stationLength = (float) getLength(station);
            canvas.drawText(station, 490 - (stationLength - 1) * 14, 210, paint);
            canvas.drawText(station, 150 - (stationLength - 1) * 14, 365, paint);

            canvas.drawText(plateNumber, 490 - ((float) getLength(plateNumber) - 1) * 14, 316, paint);

            paint.setTextSize(40);
            float sloganLength = (float) getLength(slogan);

            canvas.drawText(slogan, 608 - (sloganLength - 1) * 14, 620, paint);
            canvas.drawText(slogan, 320 - (sloganLength - 1) * 14, 910, paint);
        }


        canvas.save();
        canvas.restore();
        return bitmap;
    }

    /**
     * Width estimate in character units for centring. Example: "AB" plus one CJK character gives
     * 0.7 + 0.7 + 1 = 2.4. An empty string gives 0, so the caller's (0 - 1) * step moves x right
     * by one step, and a null s throws on s.length().
     */
    private static double getLength(String s) {
        double valueLength = 0;
        // The class covers U+4E00 to U+9FA5 only. Each char is one UTF-16 unit, so a
        // surrogate-pair character counts as two non-matches, 1.4.
        String chinese = "[\u4e00-\u9fa5]";
        /* 获取字段值的长度，每个中文字符长度为1，其他字符为0.7 */
        for (int i = 0; i < s.length(); i++) {
            /* 获取一个字符 */
            String temp = s.substring(i, i + 1);
            /* 判断是否为中文字符 */
            if (temp.matches(chinese)) {
                /* 中文字符长度为1 */
                valueLength += 1;
            } else {
                valueLength += 0.7;
            }
        }
        return valueLength;
    }


    /**
     * Uses the system display density, not the app's own resources. Adding 0.5 before truncating
     * rounds positive results half up, e.g. 12 dp at density 2.625 gives 31.5 + 0.5, which becomes
     * 32. Negative values truncate toward zero instead.
     */
    public static int dp2px(final float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Measures the view with UNSPECIFIED in both directions, so it takes its wanted size and not
     * its parent's limits. It is then laid out at the origin, and the view's own drawing-cache
     * bitmap is returned, with the cache left enabled.
     */
    public static Bitmap viewToBitmap(View view) {
        // 启用DrawingCache并创建位图
        view.setDrawingCacheEnabled(true);
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring must come before layout, because layout reads getMeasuredWidth/Height, which
        // are only valid after measure.
        view.measure(w, h);
        //整个View的大小 参数是左上角 和右下角的坐标
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();


    }
}
