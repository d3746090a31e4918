/*
 * Copies a source bitmap onto a new one through a Canvas and draws watermarks over it. It can draw
 * white shadowed text and a resource icon near the bottom-right corner, or a wrapped text block
 * centred at the bottom, or a text block in an area added under the image. Wrapped text uses a
 * StaticLayout that is centred by its longest line from getStaticLayoutMaxWidth.
 * createWatermarkBitmap builds a separate white text strip that bitmapAppend can stack under an
 * image, and saveBitmapToFile writes any result as JPEG. Every method is static and no mutable
 * state is shared.
 */
package com.galdazo.graffiti;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WaterMakeTool {
    private static final String TAG = "WaterMarkTool";


    /**
     * 根据原图添加文字和图片水印
     *
     * @param src    原图
     * @param text   文字，尺寸超过原图1/3时返回原图
     * @param resId  图片水印资源id,限制同text，为0则不加
     * @return 加上水印后的图片，若text为空且图片id为0则返回原图
     */
    public static Bitmap createWatermark(Context context, Bitmap src, String text, int resId) {
        // With nothing to draw, the caller gets back the same src instance, not a copy.
        if (TextUtils.isEmpty(text) && resId == 0) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        //存储最终合成大小的图
        Bitmap watermarkBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(watermarkBitmap);
        //加载资源
        canvas.drawBitmap(src, 0, 0, null);
        float textY = 0;     //文字绘制的纵坐标，图标以此为基准放置
        if (!TextUtils.isEmpty(text)) {
            Paint textPaint = new Paint();
            Rect bounds = new Rect();
            textPaint.setTextSize(20);//字体大小
            textPaint.setShadowLayer(0.5f, 0, 1, Color.BLACK);//实现阴影效果
            textPaint.setAntiAlias(true);
            // Bounds are measured at text size 20; the colour set next does not change them.
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            textPaint.setColor(Color.WHITE);//采用的颜色
            //if text is so large ,this operation can create neither water mark
            //this is  water mark text
            if (bounds.width() > w / 3 || bounds.height() > h / 3) {
                return src;
            }
            //根据实际微调，以调整文字靠边的距离
            float textX = w - bounds.width() - 10;
            // drawText takes the baseline as y, so with h 300 and a bounds height of 15 the
            // baseline lands at 291, and textX leaves a 10 px right margin.
            textY = h - bounds.height() + 6;
            canvas.drawText(text, textX, textY, textPaint);
        }

        if(resId != 0) {
            //this is  water mark icon
            Bitmap iconbitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            // The same one-third limit as the text; returning src here also drops text already
            // drawn on watermarkBitmap.
            if (iconbitmap.getWidth() > w / 3 || iconbitmap.getHeight() > h / 3) {
                return src;
            }
            //根据icon距离文字的距离适当的微调，以调整与文字对齐
            float iconx = w - iconbitmap.getWidth() - 10;
            // The icon's bottom sits 20 px above the text baseline, for example textY 291 and an
            // icon 40 high put its top at 231.
            float icony = textY - iconbitmap.getHeight() - 20;
            canvas.drawBitmap(iconbitmap, iconx, icony, null);
        }
        // save followed at once by restore leaves the canvas state as it was.
        canvas.save();
        canvas.restore();
        return watermarkBitmap;
    }

    /**
     * 在图片底部添加一条半透明背景
     * 图片最底部中间添加指定文字
     *
     * @param src 原图
     * @param text 文字
     * @return 加上水印后的图片
     */
    public static Bitmap createWatermark2(Context context, Bitmap src, String text) {
        int w = src.getWidth();
        int h = src.getHeight();

        // RGB_565 has no alpha, so any transparency in src is flattened, while the translucent
        // strip is blended as it is drawn.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);

        // Unlike createWatermark there is no early return, so empty text still yields a copy of
        // src.
        if (!TextUtils.isEmpty(text)) {
            TextPaint textPaint = new TextPaint();
            Rect bounds = new Rect();
            textPaint.setTextSize(30);//字体大小
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            textPaint.setShadowLayer(0.5f, 0, 1, Color.BLACK);//实现阴影效果
            textPaint.setAntiAlias(true);
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            textPaint.setColor(Color.WHITE);//采用的颜色

            // Lines wrap at w - 30 px, with line spacing multiplier 1, extra spacing 0.5 and font
            // padding included.
            StaticLayout mDescriptionLayout = new StaticLayout(text, 0, text.length(),
                    textPaint, w - 30, Layout.Alignment.ALIGN_NORMAL, 1f, 0.5f, true);

            drawTranslucentBg(canvas, mDescriptionLayout);
            canvas.translate((w - getStaticLayoutMaxWidth(mDescriptionLayout)) / 2,
                    h - mDescriptionLayout.getHeight() - 10);
            mDescriptionLayout.draw(canvas);
        }

        canvas.save();
        canvas.restore();
        return result;
    }

    /**
     * 在图片下方扩展区域添加文字
     * 修改图片大小为(w, h + 文字高度 + 16dp)
     *
     * @param src 原图
     * @param text 文字
     * @return 加上水印后的图片，若text为空则返回原图，不处理
     */
    public static Bitmap createWatermarkTM(Context context, Bitmap src, String text) {
        if (TextUtils.isEmpty(text)) {
            return src;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        Resources resources = context.getResources();
        // density turns the 16dp gap and the 8 offset into pixels.
        float density = resources.getDisplayMetrics().density;

        TextPaint textPaint = new TextPaint();

        Rect bounds = new Rect();
        textPaint.setTextSize(30);//字体大小
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setShadowLayer(0.5f, 0, 1, Color.GREEN);//实现阴影效果
        textPaint.setAntiAlias(true);
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        textPaint.setColor(Color.WHITE);//采用的颜色

        StaticLayout mDescriptionLayout = new StaticLayout(text, 0, text.length(),
                textPaint, w - 30, Layout.Alignment.ALIGN_NORMAL, 1f, 0.5f, true);
        // The new height is h plus layout height plus 16dp, for example density 2 and a layout 80
        // high give h + 112.
        Bitmap result = Bitmap.createBitmap(w, h + (int) (mDescriptionLayout.getHeight()
                + 16 * density), Bitmap.Config.RGB_565); //额外增加16dp间隔

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);

        Paint bgPaint = new Paint();
        bgPaint.setARGB(128, 0,0,0);
        // The strip covers the bottom layout height + 20 px, so at density 2 (extension 112, strip
        // 100) it starts 12 px below the source image.
        canvas.drawRect(new Rect(0, canvas.getHeight() - mDescriptionLayout.getHeight() - 20, canvas.getWidth(),
                canvas.getHeight()), bgPaint);

        int textLeft = (w - getStaticLayoutMaxWidth(mDescriptionLayout)) / 2;
        // sp2px(density, 8) is 8dp in pixels, for example 16 at density 2, so the text starts 8dp
        // below the source and leaves 8dp below it.
        canvas.translate(0, src.getHeight() + sp2px(density,8));
        mDescriptionLayout.draw(canvas);
        canvas.save();
        canvas.restore();
        return result;
    }

    /**
     * 生成图片的水印底边，宽度需要与原图一致,
     * 图片底部中间添加指定的文字， 图片颜色为白色， 文字颜色为黑色
     *
     * @param context
     * @param w     原图 画布宽度
     * @param text  文字, 无文字直接返回null
     * @return Bitmap    新生成水印底边的图片
     */
    public static Bitmap createWatermarkBitmap(Context context, int w, String text) {
        if (TextUtils.isEmpty(text)) {
            // Returns null, not a bitmap, for empty text, so callers must check before passing the
            // result to bitmapAppend, which reads its height.
            return null;
        }

        TextPaint textPaint = new TextPaint();
        Rect bounds = new Rect();
        textPaint.setTextSize(30);//字体大小
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setShadowLayer(0.5f, 0, 1, Color.WHITE);//实现阴影效果
        textPaint.setAntiAlias(true);
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        textPaint.setColor(Color.BLACK);//采用的颜色

        StaticLayout descriptionLayout = new StaticLayout(text, 0, text.length(),
                textPaint, w - 30, Layout.Alignment.ALIGN_NORMAL, 1f, 0.5f, true);

        // Layout height plus 20 leaves 10 px above and below the text once the translate below is
        // applied.
        Bitmap textBitmap = Bitmap.createBitmap(w, descriptionLayout.getHeight() + 20, Bitmap.Config.RGB_565);
        textBitmap.eraseColor(Color.WHITE);

        int src_w = textBitmap.getWidth();
        int src_h = textBitmap.getHeight();

        // The text is drawn onto this copy, not onto textBitmap.
        Bitmap result = Bitmap.createBitmap(src_w, src_h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(textBitmap, 0, 0, null);

        canvas.translate((src_w - getStaticLayoutMaxWidth(descriptionLayout)) / 2,
                src_h - descriptionLayout.getHeight() - 10);
        descriptionLayout.draw(canvas);
        canvas.save();
        canvas.restore();
        return result;
    }


    /**
     * Draws half-transparent black (alpha 128) across the full width for the bottom layout height
     * + 20 px, so the text drawn after it sits on the strip.
     */
    private static void drawTranslucentBg(Canvas canvas, StaticLayout layout) {
        Paint bgPaint = new Paint();
        bgPaint.setARGB(128, 0,0,0);
        canvas.drawRect(new Rect(0, canvas.getHeight() - layout.getHeight() - 20, canvas.getWidth(),
                canvas.getHeight()), bgPaint);
    }


    /**
     * 多行水印的StaticLayout需要设置Canvas的跳转位置，及左边距离，以居中显示
     * @param layout
     * @return 最长的行宽
     */
    private static int getStaticLayoutMaxWidth(StaticLayout layout) {
        // Each line width is truncated to int, and a layout with no lines gives 0.
        int maxWidth = 0;
        int lineCount = layout.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            int lineWidth = (int) layout.getLineWidth(i);
            if(lineWidth >= maxWidth) {
                maxWidth = lineWidth;
            }
        }
        return maxWidth;
    }

    /**
     * 将两张图片拼接
     * @param bitmap1 原图
     * @param bitmap2 拼接在下方的图片
     * @return 返回处理后图片
     */
    public static Bitmap bitmapAppend(Bitmap bitmap1, Bitmap bitmap2) {
        // The result takes bitmap1's width, so any part of bitmap2 wider than that is clipped, and
        // bitmap2 starts at row src_h.
        int src_w = bitmap1.getWidth();
        int src_h = bitmap1.getHeight();
        int alpha_h = bitmap2.getHeight();
        Bitmap result = Bitmap.createBitmap(src_w, src_h + alpha_h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap1, 0, 0, null);
        //合并两张图片
        canvas.drawBitmap(bitmap2, 0, src_h, null);
        return result;
    }



    /**
     * 保存图片到文件
     *
     * @param file
     * @param bitmap
     * @throws Exception
     */
    public static void saveBitmapToFile(File file, Bitmap bitmap) throws Exception {
        FileOutputStream fileOutputStream = null;
        try {
            // Opening the stream creates or overwrites the file, and a failure here or in compress
            // reaches the caller.
            fileOutputStream = new FileOutputStream(file);
            // JPEG at quality 100 drops any alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
        } finally {
            if (fileOutputStream != null) {
                try {
                    // A failure on close is only printed, so it is not passed to the caller.
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Multiplies by the given factor and rounds half up, for example 8 x 1.33 = 10.64, plus 0.5,
     * cast to 11.
     */
    private static int sp2px(float fontScale, float spValue) {
        return (int) (spValue * fontScale + 0.5f);
    }
}
