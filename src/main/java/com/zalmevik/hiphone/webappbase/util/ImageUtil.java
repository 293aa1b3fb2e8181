/*
 * Loads an image from a URL into an ImageView through Glide, showing one bundled drawable both
 * while it loads and when it fails, and logging each outcome.
 */
package com.zalmevik.hiphone.webappbase.util;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalmevik.hiphone.webappbase.R;

public class ImageUtil {
    public static void loadImg(Context context, String imgUrl, ImageView imageView) {
        // A null argument makes the call do nothing: no request is made and the view keeps
        // whatever it already shows.
        if(context == null || imgUrl == null || imageView == null) {
            return;
        }
        Glide.with(context).load(imgUrl)
                .placeholder(R.drawable.edu_download_default)
                .error(R.drawable.edu_download_default)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e("GLIDE", "exception ", e);
                        // Returning false lets Glide go on with its own failure handling, which
                        // puts the error drawable into the view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.e("GLIDE ", "RESOURCE READY " + model);
                        // Returning false lets Glide place the loaded drawable into the view as
                        // usual.
                        return false;
                    }
                })
                .into(imageView);
    }
}
