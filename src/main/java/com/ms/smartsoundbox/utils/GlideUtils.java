/*
 * Loads images into ImageViews through Glide, using one shared instance with many glideLoad
 * overloads. The overloads differ by host (Context, Activity, androidx or platform Fragment), by
 * source (URL string, drawable resource id or ColorDrawable) and by request options. Each overload
 * first checks that its host can be used, then builds RequestOptions that choose a transform
 * (GlideCircleTransform or a caller-supplied Transformation), an error drawable and a placeholder,
 * and sends the request into the view. When no drawable id is passed, the error and placeholder
 * drawables are both a ColorDrawable of R.color.image_loading. A host that fails its check only
 * produces a log line, and an exception thrown while building the request is printed and
 * swallowed, so the caller never sees it.
 */
package com.ms.smartsoundbox.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.SkillList.GlideCircleTransform;

public class GlideUtils {
    /**
     * Tag for the Logger.i messages written when a host fails its check and no request is started.
     */
    private String TAG = "ImageLoader";

    /**
     * Returns the shared instance. The JVM initialises GlideLoadUtilsHolder, and so creates
     * INSTANCE, only when this method first touches the holder class.
     */
    public static GlideUtils getInstance() {
        return GlideLoadUtilsHolder.INSTANCE;
    }

    private static class GlideLoadUtilsHolder {
        private static final GlideUtils INSTANCE = new GlideUtils();
    }

    /**
     * 加载图片
     *
     * @param mContext
     * @param url
     * @param view
     */
    public void glideLoad(Context mContext, String url, ImageView view) {
        // Loads the URL center-cropped. The error and placeholder are both the image_loading
        // colour, so a failed load looks the same as one still in progress. The context is needed
        // both by Glide.with and for reading the colour, so a null context leads only to a log
        // line.
        try {
            if (mContext != null) {
                Glide.with(mContext).load(url)
                        .apply(new RequestOptions()
                                .centerCrop()//居中裁剪显示方式
                                .error(new ColorDrawable(mContext.getResources().getColor(R.color.image_loading)))//显示错误的默认图片
                                .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.image_loading)))//设置占位图
                        ).into(view);
            } else {
                // When the load is skipped the view is not cleared, so it keeps whatever it showed
                // before this call.
                Logger.i(TAG, "Picture loading failed,context is null");
            }

        } catch (Exception e) {
            // An exception from any step of the chain, including a missing colour resource or
            // Glide refusing the host, stops here and the method returns normally.
            e.printStackTrace();
        }
    }

    /**
     * 加载本地资源图片
     *
     * @param activity
     * @param rawGifResId 本地资源id
     * @param view
     */
    public void glideLoad(Activity activity, @DrawableRes int rawGifResId, ImageView view) {
        // Loads the drawable resource as it is, with no transform, error or placeholder options.
        try {
            // Activities that are destroyed or finishing are skipped, because Glide rejects
            // requests bound to a destroyed activity. Both cases log the same "context is null"
            // text.
            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                Glide.with(activity).load(rawGifResId).into(view);
            } else {
                Logger.i(TAG, "Picture loading failed,context is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载图片,并转成圆形图片
     *
     * @param mContext
     * @param url
     * @param error
     * @param view
     */
    public void glideLoad(Context mContext, String url, @DrawableRes int error, ImageView view) {
        // Same URL path as the first overload, adding GlideCircleTransform before centerCrop. The
        // error drawable is the caller's resource id, so only the placeholder falls back to the
        // image_loading colour.
        try {
            if (mContext != null) {
                Glide.with(mContext).load(url)
                        .apply(new RequestOptions().bitmapTransform(new GlideCircleTransform(mContext))
                                .centerCrop()
                                .error(error)
                                .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.image_loading)))
                        ).into(view);
            } else {
                Logger.i(TAG, "Picture loading failed,context is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void glideLoad(Context mContext, String url, @DrawableRes int error, @DrawableRes int placeholder, ImageView view) {
        // Both error and placeholder are caller-supplied resource ids, so this overload reads no
        // colour from R.
        try {
            if (mContext != null) {
                Glide.with(mContext).load(url)
                        .apply(new RequestOptions().bitmapTransform(new GlideCircleTransform(mContext))
                                .centerCrop()
                                .error(error)
                                .placeholder(placeholder)
                        ).into(view);
            } else {
                Logger.i(TAG, "Picture loading failed,context is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void glideLoad(Activity mActivity, String url, @DrawableRes int error, @DrawableRes int placeholder, ImageView view) {
        try {
            // Activity form of the previous overload. It skips a null or finishing activity but
            // does not call isDestroyed, unlike most Activity overloads here.
            if (mActivity != null && !mActivity.isFinishing()) {
                Glide.with(mActivity).load(url)
                        .apply(new RequestOptions().bitmapTransform(new GlideCircleTransform(mActivity))
                                .centerCrop()
                                .error(error)
                                .placeholder(placeholder)
                        ).into(view);
            } else {
                Logger.i(TAG, "Picture loading failed,context is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载图片,并自定义转换(请继承BitmapTransformation)
     *
     * @param mContext
     * @param url
     * @param view
     * @param transformation
     */
    public void glideLoad(Context mContext, String url, ImageView view, Transformation<Bitmap> transformation) {
        // Applies the caller's Transformation and no centerCrop. The doc comment asks for a
        // BitmapTransformation subclass. Error and placeholder are the image_loading colour.
        try {
            if (mContext != null) {
                Glide.with(mContext).load(url)
                        .apply(new RequestOptions()
                                .bitmapTransform(transformation)
                                .error(new ColorDrawable(mContext.getResources().getColor(R.color.image_loading)))
                                .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.image_loading)))
                        ).into(view);
            } else {
                Logger.i(TAG, "Picture loading failed,context is null");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void glideLoad(Context mContext, ColorDrawable color, ImageView view) {
        try {
            if (mContext != null) {
                // The source is a ColorDrawable the caller already built, not a URL, so Glide only
                // has to draw it. The image_loading colour is still set as error and placeholder.
                Glide.with(mContext).load(color)
                        .apply(new RequestOptions()
                                .error(new ColorDrawable(mContext.getResources().getColor(R.color.image_loading)))//显示错误的默认图片
                                .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.image_loading)))//设置占位图
                        ).into(view);
            } else {
                Logger.i(TAG, "Picture loading failed,context is null");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void glideLoad(Context mContext, ColorDrawable color, ImageView view, Transformation<Bitmap> transformation) {
        try {
            if (mContext != null) {
                // Same as the previous overload, but the caller's Transformation is applied to the
                // colour drawable.
                Glide.with(mContext).load(color)
                        .apply(new RequestOptions()
                                .bitmapTransform(transformation)
                                .error(new ColorDrawable(mContext.getResources().getColor(R.color.image_loading)))
                                .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.image_loading)))
                        ).into(view);
            } else {
                Logger.i(TAG, "Picture loading failed,context is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void glideLoad(Context mContext, @DrawableRes int resId, ImageView view, Transformation<Bitmap> transformation) {
        try {
            if (mContext != null) {
                // Resource-id source passed through the caller's Transformation, with the
                // image_loading colour as error and placeholder.
                Glide.with(mContext).load(resId)
                        .apply(new RequestOptions()
                                .bitmapTransform(transformation)
                                .error(new ColorDrawable(mContext.getResources().getColor(R.color.image_loading)))
                                .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.image_loading)))
                        ).into(view);
            } else {
                Logger.i(TAG, "Picture loading failed,context is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void glideLoad(Activity activity, @DrawableRes int resId, ImageView view, Transformation<Bitmap> transformation) {
        try {
            // Activity form of the previous overload. Only a destroyed activity is skipped, so one
            // that is finishing but not yet destroyed still gets the request.
            if (activity != null && !activity.isDestroyed()) {
                Glide.with(activity).load(resId)
                        .apply(new RequestOptions()
                                .bitmapTransform(transformation)
                                .error(new ColorDrawable(activity.getResources().getColor(R.color.image_loading)))
                                .placeholder(new ColorDrawable(activity.getResources().getColor(R.color.image_loading)))
                        ).into(view);
            } else {
                Logger.i(TAG, "Picture loading failed,context is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity中加载图片,并转成圆形图片
     *
     * @param mActivity
     * @param url
     * @param view
     */
    @TargetApi(17)
    public void glideLoad(Activity mActivity, String url, ImageView view) {
        try {
            // Circle overload for activities, without the centerCrop that the Context version
            // adds. Activity.isDestroyed exists only from API 17, which matches the @TargetApi(17)
            // annotation on these Activity overloads.
            if (mActivity != null && !mActivity.isDestroyed()) {
                Glide.with(mActivity).load(url)
                        .apply(new RequestOptions().bitmapTransform(new GlideCircleTransform(mActivity))
                                .error(new ColorDrawable(mActivity.getResources().getColor(R.color.image_loading)))//显示错误的默认图片
                                .placeholder(new ColorDrawable(mActivity.getResources().getColor(R.color.image_loading)))
                        ).into(view);
            } else {
                Logger.i(TAG, "Picture loading failed,activity is Destroyed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(17)
    public void glideLoad(Activity mActivity, String url, ImageView view, @DrawableRes int error) {
        try {
            if (mActivity != null && !mActivity.isDestroyed()) {
                // Plain URL load with no transform. The caller's resource id is the error drawable
                // and the image_loading colour is the placeholder.
                Glide.with(mActivity)
                        .load(url)
                        .apply(new RequestOptions()
                                .error(error)// load fail image
                                .placeholder
                                        (new ColorDrawable(mActivity.getResources().getColor(R.color.image_loading))) //占位图
                        ).into(view);
            } else {
                Logger.i(TAG, "Picture loading failed,activity is Destroyed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(17)
    public void glideLoad(Activity mActivity, String url, ImageView view, @DrawableRes int error, @DrawableRes int placeholder) {
        try {
            if (mActivity != null && !mActivity.isDestroyed()) {
                // Error and placeholder both come from the caller, so this request reads no
                // resources itself.
                Glide.with(mActivity)
                        .load(url)
                        .apply(new RequestOptions()
                                .error(error)// load fail image
                                .placeholder(placeholder) //占位图
                        ).into(view);
            } else {
                Logger.i(TAG, "Picture loading failed,activity is Destroyed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity中加载图片,并自定义转换(请继承BitmapTransformation)
     *
     * @param mActivity
     * @param url
     * @param view
     * @param transformation
     */
    @TargetApi(17)
    public void glideLoad(Activity mActivity, String url, ImageView view, Transformation<Bitmap> transformation) {
        try {
            if (mActivity != null && !mActivity.isDestroyed()) {
                // Caller's Transformation with the image_loading colour as both error and
                // placeholder. The activity must be non-null and not destroyed.
                Glide.with(mActivity).load(url)
                        .apply(new RequestOptions()
                                .bitmapTransform(transformation)//自定义转换
                                .error(new ColorDrawable(mActivity.getResources().getColor(R.color.image_loading)))//显示错误的默认图片
                                .placeholder(new ColorDrawable(mActivity.getResources().getColor(R.color.image_loading)))
                        ).into(view);
            } else {
                Logger.i(TAG, "Picture loading failed,activity is Destroyed");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(17)
    public void glideLoad(Activity mActivity, String url, ImageView view, @DrawableRes int error, Transformation<Bitmap> transformation) {
        try {
            if (mActivity != null && !mActivity.isDestroyed()) {
                // Like the previous overload, except the error drawable is the caller's resource
                // id.
                Glide.with(mActivity).load(url)
                        .apply(new RequestOptions()
                                .bitmapTransform(transformation)
                                .error(error)
                                .placeholder(new ColorDrawable(mActivity.getResources().getColor(R.color.image_loading)))
                        ).into(view);
            } else {
                Logger.i(TAG, "Picture loading failed,activity is Destroyed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(17)
    public void glideLoad(Context mContext, String url, ImageView view, @DrawableRes int error, Transformation<Bitmap> transformation) {
        try {
            if (mContext != null) {
                // Context counterpart of the previous overload. The only check is that the context
                // is non-null.
                Glide.with(mContext).load(url)
                        .apply(new RequestOptions()
                                .bitmapTransform(transformation)
                                .error(error)
                                .placeholder(new ColorDrawable(mContext.getResources().getColor(R.color.image_loading)))
                        ).into(view);
            } else {
                Logger.i(TAG, "Picture loading failed,activity is Destroyed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fragment中加载图片,并转成圆形图片(androidx.fragment.app.Fragment)
     *
     * @param mFragment
     * @param url
     * @param view
     */
    public void glideLoad(Fragment mFragment, String url, ImageView view) {
        try {
            // The fragment's host activity is the Glide context, so a fragment with no activity
            // (getActivity() null) is skipped. The error colour is read through the activity and
            // the placeholder through the fragment, and both resolve R.color.image_loading.
            if (mFragment != null && mFragment.getActivity() != null) {
                Glide.with(mFragment.getActivity()).load(url)
                        .apply(new RequestOptions()
                                .bitmapTransform(new GlideCircleTransform(mFragment.getActivity()))//圆形弧度
                                .error(new ColorDrawable(mFragment.getActivity().getResources().getColor(R.color.image_loading)))//显示错误的默认图片
                                .placeholder(new ColorDrawable(mFragment.getResources().getColor(R.color.image_loading)))
                        ).into(view);
            } else {
                Logger.i(TAG, "Picture loading failed,fragment is null");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fragment中加载图片,并转成圆形图片(android.app.Fragment)
     *
     * @param mFragment
     * @param url
     * @param view
     */
    public void glideLoad(android.app.Fragment mFragment, String url, ImageView view) {
        try {
            if (mFragment != null && mFragment.getActivity() != null) {
                // This platform-Fragment overload branches on the URL, unlike the androidx circle
                // overload above, which sends any URL through the full request.
                if (url != null && !url.isEmpty()) {
                    Glide.with(mFragment.getActivity()).load(url)
                            .apply(new RequestOptions()
                                    .bitmapTransform(new GlideCircleTransform(mFragment.getActivity()))//圆形弧度
                                    .error(new ColorDrawable(mFragment.getActivity().getResources().getColor(R.color.image_loading)))//显示错误的默认图片
                                    .placeholder(new ColorDrawable(mFragment.getResources().getColor(R.color.image_loading)))
                            ).into(view);
                } else {
                    // A null or empty URL is still handed to Glide, but only with
                    // GlideCircleTransform; no error or placeholder drawable is set on this path.
                    Glide.with(mFragment.getActivity()).load(url)
                            .apply(new RequestOptions()
                                    .bitmapTransform(new GlideCircleTransform(mFragment.getActivity())))
                            .into(view);
                }
            } else {
                Logger.i(TAG, "Picture loading failed,android.app.Fragment is null");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fragment中加载图片,并自定义转换(请继承BitmapTransformation)(androidx.fragment.app.Fragment)
     *
     * @param mFragment
     * @param url
     * @param view
     * @param Transformation
     */
    public void glideLoad(Fragment mFragment, String url, ImageView view, Transformation<Bitmap> Transformation) {
        try {
            if (mFragment != null && mFragment.getActivity() != null) {
                // A non-empty URL takes the normal path: the caller's Transformation, with the
                // image_loading colour as error and placeholder.
                if (url != null && !url.isEmpty()) {
                    Glide.with(mFragment.getActivity()).load(url)
                            .apply(new RequestOptions()
                                    .bitmapTransform(Transformation)
                                    .error(new ColorDrawable(mFragment.getActivity().getResources().getColor(R.color.image_loading)))//显示错误的默认图片
                                    .placeholder(new ColorDrawable(mFragment.getResources().getColor(R.color.image_loading)))
                            ).into(view);
                } else {
                    // For a null or empty URL, the image_loading ColorDrawable itself becomes the
                    // source and goes through the same Transformation. For example, "" ends with
                    // the loading colour drawn through the caller's transform instead of a failed
                    // URL request.
                    Glide.with(mFragment.getActivity()).load(new ColorDrawable(mFragment.getActivity().getResources().getColor(R.color.image_loading)))
                            .apply(new RequestOptions()
                                    .bitmapTransform(Transformation)
                                    .error(new ColorDrawable(mFragment.getActivity().getResources().getColor(R.color.image_loading)))//显示错误的默认图片
                                    .placeholder(new ColorDrawable(mFragment.getResources().getColor(R.color.image_loading)))
                            ).into(view);
                }
            } else {
                Logger.i(TAG, "Picture loading failed,android.app.Fragment is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
