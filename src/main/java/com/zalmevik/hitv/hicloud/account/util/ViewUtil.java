/*
 * Small view helpers: a short toast and a circular crop of a bitmap.
 */
package com.zalmevik.hitv.hicloud.account.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.Toast;

public class ViewUtil {
	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** The bitmap cut to a circle on its shorter side (head pictures). */
	public static Bitmap toRoundCorner(Bitmap bitmap) {
		// The shader draws the source from its top-left corner, so a 200x100 bitmap gives a
		// 100x100 circle of radius 50 showing the left square.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return out;
	}
}
