/*
 * Draws a card: a pill-shaped filled background, a stroked rounded border inset to stay inside the
 * view, and a centered filled circle with a stroked ring. Colors, stroke widths and radii are read
 * once from the CardBox styleable attributes at construction. onMeasure stores the spec sizes, and
 * onDraw reads all of these fields on every pass.
 */
package com.ms.smartsoundbox.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ms.smartsoundbox.R;

public class CardBox extends View {

    private int width, height;//宽高
    private float centerLineWidth, outterLineWidth;//边框宽度
    private float centerradius, outterradius;//外部框圆角角度
    private int centerLineColor, outerLineColor;//边框色
    private int centerbgColor, outerbgColor;//背景色

    public CardBox(Context context) {
        this(context,null);
    }

    public CardBox(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CardBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context,attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // Attributes are read by index into R.styleable.CardBox, 0 to 3 as colors and 4 to 7 as
        // dimensions, so the declared attribute order must match; missing widths default to 1
        // pixel and radii to 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CardBox);
        centerLineWidth = typedArray.getDimension(4,1);
        outterLineWidth = typedArray.getDimension(5,1);
        centerradius = typedArray.getDimension(6,0);
        outterradius = typedArray.getDimension(7,0);

        centerLineColor = typedArray.getColor(0, Color.parseColor("#999999"));
        outerLineColor = typedArray.getColor(1, Color.parseColor("#999999"));
        centerbgColor = typedArray.getColor(2, Color.parseColor("#FFFFFF"));
        outerbgColor = typedArray.getColor(3, Color.parseColor("#FFFFFF"));
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The raw spec sizes, not the measured width and height, become the drawing bounds.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        // The background uses corner radius height/2, giving semicircular ends whatever
        // outterradius is; one Paint is reused by switching its style and color between steps.
        paint.setColor(outerbgColor);
        /**绘制最外层背景*/
        canvas.drawRoundRect(0, 0, width, height, height/2,height/2, paint);


        /**绘制最外层空心圆框*/
        paint.setStrokeWidth(outterLineWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(outerLineColor);
        // Insetting by half the stroke keeps the whole border inside the view: width 200 with a
        // 4-pixel stroke gives a rectangle from 2 to 198.
        canvas.drawRoundRect(outterLineWidth/2, outterLineWidth/2, width-outterLineWidth/2, height-outterLineWidth/2, outterradius, outterradius, paint);

        /**绘制中间区域背景**/
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(centerbgColor);
        // Shrinking the radius by half the ring's stroke puts the ring's outer edge at
        // centerradius: radius 40 with width 4 draws at 38, so the ring spans 36 to 40.
        canvas.drawCircle(width/2, height/2, centerradius - centerLineWidth/2,paint);

        /**绘制中间边框**/
        paint.setStrokeWidth(centerLineWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(centerLineColor);
        canvas.drawCircle(width/2, height/2, centerradius - centerLineWidth/2,paint);

    }
}
