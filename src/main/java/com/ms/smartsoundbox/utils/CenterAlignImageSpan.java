/*
 * ImageSpan that draws its drawable centred on the middle of the font's ascent and descent rather
 * than sitting on the baseline.
 */
package com.ms.smartsoundbox.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

public class CenterAlignImageSpan extends ImageSpan {
    /**
     * 构造器
     *
     * @param drawable drawable，注意：这是一个drawable,不是bitmap
     */
    public CenterAlignImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     @NonNull Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // y is the baseline and ascent is negative, so the first term is the text's middle, and
        // half of bounds.bottom is subtracted from it, which assumes the bounds start at 0.
        // Example: y 100, ascent -30, descent 10 and bottom 40 give 90 - 20 = 70, so the image
        // spans 70 to 110.
        int transY = (fontMetricsInt.descent + y + y + fontMetricsInt.ascent) / 2 - drawable.getBounds().bottom / 2;
        // save and restore keep the translation from moving anything drawn after this span.
        canvas.save();
        canvas.translate(x, transY);// 绘制图片位置
        drawable.draw(canvas);
        canvas.restore();
    }
}
