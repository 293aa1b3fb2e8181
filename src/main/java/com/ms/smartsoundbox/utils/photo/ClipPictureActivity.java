/*
 * Shows a centre-square crop of a picture file and, once confirmed, writes that crop to another
 * file. onCreate decodes the source once into mBitmap and builds the screen in code, with the
 * preview on top and two buttons below it. clip() derives the square from mBitmap both for the
 * preview and again inside save(), so mBitmap has to stay set while the screen is open. The result
 * code tells the caller whether a file was written.
 */
package com.ms.smartsoundbox.utils.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ms.smartsoundbox.widget.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at extra "image-path" to its centre square and writes it as JPEG to extra
 * "absolute-path", then ends with RESULT_OK (RESULT_CANCELED when cancelled or on failure).
 */
public class ClipPictureActivity extends AppCompatActivity {
    private static final int MAX_SIDE = 640;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the file can't be decoded, the screen closes at once without calling setResult, so
        // the caller gets RESULT_CANCELED.
        mBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("image-path"));
        if (mBitmap == null) {
            ToastUtil.showToast(this, "图片无法打开");
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(clip());
        // A height of 0 with weight 1 lets the picture take all the height left over after the two
        // buttons.
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When save() returns false, from a failed write or compress, the caller gets
                // RESULT_CANCELED.
                setResult(save() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                finish();
            }
        });
        root.addView(cancel);
        root.addView(ok);
        setContentView(root);
    }

    /** The centre square of the picture, scaled down to at most MAX_SIDE pixels. */
    private Bitmap clip() {
        // Example: a 1000x800 picture gives side 800 and a crop starting at (100, 0), which is
        // over 640 and so is scaled to 640x640; a 500x300 picture gives an unscaled 300x300 crop
        // from (100, 0).
        int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2,
                (mBitmap.getHeight() - side) / 2, side, side);
        return side > MAX_SIDE ? Bitmap.createScaledBitmap(square, MAX_SIDE, MAX_SIDE, true) : square;
    }

    /**
     * Creates any missing parent folders, then compresses a freshly cut crop rather than the
     * preview bitmap; an IOException is printed and becomes false.
     */
    private boolean save() {
        File out = new File(getIntent().getStringExtra("absolute-path"));
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try (FileOutputStream stream = new FileOutputStream(out)) {
            return clip().compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
