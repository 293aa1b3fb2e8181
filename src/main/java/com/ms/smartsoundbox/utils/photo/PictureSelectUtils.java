package com.ms.smartsoundbox.utils.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helper that picks an image from the album or camera and can crop it. State stays in
 * static fields between the start call and onActivityResult, so only one pick can be in progress
 * at a time.
 */
public class PictureSelectUtils {

    /**
     * Request codes for startActivityForResult. isPhotoResult and isPhotoCropResult recognise
     * exactly these four.
     */
    public static final int GET_BY_ALBUM = 17;
    public static final int GET_BY_CAMERA = 18;
    public static final int CROP = 19;
    public static final int CROP_SELF = 20;

    private static Uri takePictureUri;
    private static File headIconFile;
    private static Uri outputUri;
    private static File headClipFile;

    public enum CropPhoto{
        NO_OPS,
        DEFAULT_CROP,
        SELF_CROP
    }

    /**
     * 通过相册获取
     *
     */
    public static void getByAlbum(Activity activity) {
        // New file names are made for each pick.
        initFile();
        Intent intent = new Intent(
                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, GET_BY_ALBUM);
    }

    /**
     * Both files go in the headIcon folder on external storage, named by the current time in
     * milliseconds, e.g. 1234567890123.jpg and 1234567890123_clip.jpg. The folder is created here.
     */
    public static void initFile(){
        headIconFile = new File(Environment.getExternalStorageDirectory()
                + File.separator + "headIcon",
                String.format("%d.jpg",System.currentTimeMillis()));
        headClipFile = new File(Environment.getExternalStorageDirectory()
                + File.separator + "headIcon",
                String.format("%d_clip.jpg",System.currentTimeMillis()));
        headIconFile.getParentFile().mkdirs();
    }

    /**
     * 通过相机获取
     */
    public static void getByCamera(Activity activity) {
        initFile();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            takePictureUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".utils.photo.MyProvider", headIconFile);
        } else {
            takePictureUri = Uri.fromFile(headIconFile);
        }
        if (takePictureUri != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, takePictureUri);
            activity.startActivityForResult(intent, GET_BY_CAMERA);
        } else {
            Toast.makeText(activity, "无法保存到相册", Toast.LENGTH_SHORT).show();
        }
    }

    public static String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        return onActivityResult(activity,requestCode, resultCode, data, CropPhoto.NO_OPS);
    }

    /**
     * Returns a path only for a finished pick with no crop, or for a finished crop. Returns null
     * when the result is not OK, when the request code is unknown, or when a crop was just
     * started; in that last case the path arrives with the later CROP or CROP_SELF result. It also
     * returns null for a camera or crop result that reaches a restarted process, where the static
     * file fields are null again.
     */
    public static String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, CropPhoto cropPhoto) {
        String filePath = null;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case GET_BY_ALBUM://相册
                    // A restarted process lost the crop target; a new one is made for it.
                    if (headClipFile == null) initFile();
                    Uri uri = data.getData();
                    if(cropPhoto == CropPhoto.DEFAULT_CROP){
                        activity.startActivityForResult(crop(uri), CROP);
                    }else if(cropPhoto == CropPhoto.SELF_CROP){
                        String path = null;
                        if( uri != null){

                            path = ImageUtils.getImagePathFromUri(activity,uri);
                        }
                        if(path != null && !path.isEmpty()){
                            clipPhotoSelf(activity,path);
                        }

                    } else {
                        String selectedImagePath = ImageUtils.getImagePathFromUri(activity, uri);//图片绝对路径
                        filePath = selectedImagePath;
                    }
                    break;

                case GET_BY_CAMERA://相机
                    // The camera returns no data. The photo is at the URI saved in getByCamera; a
                    // restarted process no longer knows it, so no path is returned.
                    if (headIconFile == null) break;
                    Uri fileUri = takePictureUri;
                    if(cropPhoto == CropPhoto.DEFAULT_CROP){
                        activity.startActivityForResult(crop(fileUri), CROP);
                    }else if(cropPhoto == CropPhoto.SELF_CROP){
                        clipPhotoSelf(activity,headIconFile.getAbsolutePath());
                    } else {
                        filePath = headIconFile.getAbsolutePath();
                    }

                    // Asks the media scanner to index the new photo so it appears in the gallery.
                    activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(headIconFile)));
                    break;
                case CROP:
                    if (outputUri == null) break;
                    dealCrop(activity);
                    // The cropper wrote to outputUri, which crop() pointed at headClipFile.
                    filePath = new File(outputUri.getPath()).getAbsolutePath();
                    break;
                case CROP_SELF:
                    if (headClipFile == null) break;
                    filePath = headClipFile.getAbsolutePath();
                    break;
            }
        }
        return filePath;
    }

    /**
     * 裁切照片
     */
    public static Intent crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 开启裁剪
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // 授权应用读写 Uri
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        //设置裁剪输出图片文件，存到剪切文件
        // Output goes to headClipFile. return-data false below makes the cropper write that file
        // instead of returning a bitmap in the result.
        outputUri = Uri.fromFile(headClipFile);
        intent.putExtra("output", outputUri);
        //设置图片格式
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        //此处为返回uri
        intent.putExtra("return-data", false);
        return intent;
    }


    /**
     * Passes the source path and the target headClipFile path to ClipPictureActivity. Its result
     * comes back as CROP_SELF.
     */
    private static void clipPhotoSelf(Activity activity, String path) {
        Intent intent = new Intent(activity, ClipPictureActivity.class);
        intent.putExtra("image-path", path);
        intent.putExtra("absolute-path",headClipFile.getAbsolutePath());
        activity.startActivityForResult(intent, CROP_SELF);
    }

    /**
     * Returns null when outputUri cannot be opened.
     */
    public static Bitmap dealCrop(Context context) {
        Bitmap cropImage = null;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(outputUri);
            cropImage = BitmapFactory.decodeStream(in);//解析图
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cropImage;
    }

    public static boolean isPhotoResult(int requestCode){
        switch(requestCode){
            case GET_BY_ALBUM:
            case GET_BY_CAMERA:
            case CROP:
            case CROP_SELF:
                return true;
            default:
                return false;
        }
    }

    public static boolean isPhotoCropResult(int requestCode){
        switch(requestCode){
            case CROP:
            case CROP_SELF:
                return true;
            default:
                return false;
        }
    }


}
