/*
 * A Glide transformation that turns a loaded image into a blurred backdrop. transform passes the
 * source to circleCrop, which scales the image up by a whole-number factor toward a 1920-pixel
 * width, paints it through a shader into an oval on a 1920-wide canvas, and blurs that canvas with
 * radius 100. All instances share one cache key, built from the class name.
 */
package com.ms.smartsoundbox.SkillList;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.ms.smartsoundbox.utils.Logger;

import jp.wasabeef.glide.transformations.BitmapTransformation;
import jp.wasabeef.glide.transformations.internal.FastBlur;
import jp.wasabeef.glide.transformations.internal.RSBlur;

public class GlideImageForm extends BitmapTransformation {

    public GlideImageForm(Context context) {
    }

    @Override
    protected Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                               int outWidth, int outHeight) {
        // outWidth and outHeight are not passed on, so the output size depends only on the source
        // bitmap.
        return circleCrop(context, pool, toTransform);
    }

    private static Bitmap circleCrop(Context context, BitmapPool pool, Bitmap source) {
        if (source == null)
            return null;
        else {
            int width = source.getWidth();
            int height = source.getHeight();
            Logger.e("TAG", "宽》》》》" + width);
            Logger.e("TAG", "高》》》》" + height);
            int phoneWidth = 1920;
            // Integer division gives a whole factor of at least 1. A 640-wide source gives
            // 1920/640 = 3, a 1000-wide source gives 1, and anything wider than 1920 is raised
            // from 0 to 1.
            int scale = Math.max(1, phoneWidth / width);
            Logger.e("TAG", "缩放比》》》》" + scale);
            Matrix mMatrix = new Matrix();
            mMatrix.postScale(scale, scale);
            source = Bitmap.createBitmap(source, 0, 0, width, height, mMatrix, false);
            // The target is 1920 wide and scale times the source height tall, so a 640x360 source
            // gives a 1920x1080 scaled copy and target.
            Bitmap resultBitmap = pool.get(phoneWidth, scale * height, Bitmap.Config.ARGB_8888);
            if (resultBitmap == null) {
                resultBitmap = Bitmap.createBitmap(1920, scale * height, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(resultBitmap);
            Paint mPaint = new Paint();
            mPaint
                    .setColor(Color.GRAY);
            mPaint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            mPaint.setAntiAlias(true);
            // The oval bounds are fixed pixels that start left of and above the canvas, so the
            // painted area does not follow the bitmap size; pixels outside it keep whatever the
            // target held.
            canvas.drawOval(new RectF(-420,-688,1500,600), mPaint);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    // RenderScript blur is tried from API 18 up, and FastBlur takes over if it
                    // throws RSRuntimeException.
                    resultBitmap = RSBlur.blur(context, resultBitmap, 100);
                } catch (RSRuntimeException e) {
                    resultBitmap = FastBlur.blur(resultBitmap, 100, true);
                }
            } else {
                resultBitmap = FastBlur.blur(resultBitmap, 100, true);
            }
            return resultBitmap;
        }
    }

    @Override
    public void updateDiskCacheKey(@NonNull java.security.MessageDigest messageDigest) {
        messageDigest.update(key().getBytes());
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances are equal, in line with hashCode and the disk key, which both come
        // only from the class name.
        return o instanceof GlideImageForm;
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    public String key() {
        return getClass().getName();
    }
}
