/*
 * Drives the baby-profile screen under Robolectric and checks where the profile ends up. Each test
 * signs in through AppStart, clicks BabyActivity's views, and takes the activities the screen
 * starts off the shadow queue with getNextStartedActivity. Picture results go back through
 * receiveResult with the same intent that started them. The first test runs the whole route: habit
 * screen, profile, album, cropper, save, and the habit header again. The second seeds a stored
 * profile before the screen loads it. The third stops once the cropper's intent holds the photo
 * written through the content resolver.
 */
package com.ms.smartsoundbox.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hmct.cloud.sdk.CloudStandIn;
import com.ms.smartsoundbox.AppStart;
import com.ms.smartsoundbox.R;
import com.ms.smartsoundbox.StartApp;
import com.ms.smartsoundbox.habit.HabitActivity;
import com.ms.smartsoundbox.utils.HiCloudSDKWrapper;
import com.ms.smartsoundbox.utils.photo.ClipPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/** The profile (with an album picture, cropped and uploaded) is saved and the habit header reads it back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class BabyJobTest {

    /**
     * The HabitActivity opened here is kept until the end, so the last assertion checks that this
     * same screen refreshes its header after the save.
     */
    @Test
    public void profileWithCroppedAvatarSavedAndShownOnHabits() throws Exception {
        AppStart.signIn();
        shadowOf(AppStart.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        HabitActivity habits = AppStart.open(new Intent(AppStart.app(), HabitActivity.class));
        // Runs the main-looper work posted during start-up before any click, so the views the
        // clicks rely on are in place.
        shadowOf(Looper.getMainLooper()).idle();
        // Empties the started-activity queue, so the next screen read after the click below is the
        // one that click launched.
        shadowOf(AppStart.app()).clearNextStartedActivities();
        habits.findViewById(R.id.layout_no_baby).performClick();
        BabyActivity baby = AppStart.open(AppStart.nextScreen(5000));
        shadowOf(Looper.getMainLooper()).idle();

        ((EditText) baby.findViewById(R.id.edit_name)).setText("小宝");
        baby.findViewById(R.id.tv_birthday).performClick();
        // Confirms the birthday dialog without moving its wheels, so whatever date it opens on is
        // the one saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ensure).performClick();
        // Picking the boy layout is what makes the saved relation's sex equal 1, as checked after
        // the save.
        baby.findViewById(R.id.layout_boy).performClick();

        // the album hands back a picture; the app crops it on its own screen
        baby.findViewById(R.id.riv_user_header).performClick();
        shadowOf(AppStart.app()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.btn_album).performClick();
        // The album request is kept because receiveResult needs the very intent that was started
        // to route the result back to it.
        Intent pick = shadowOf(baby).getNextStartedActivity();
        File picture = new File(baby.getCacheDir(), "album.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The 300×200 bitmap written as a PNG into the cache directory is the picture the
            // album hands back.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(baby).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Handling the album result starts the cropper; its "absolute-path" extra is later used to
        // find the cropped file.
        Intent clip = shadowOf(baby).getNextStartedActivity();
        ClipPictureActivity clipper = Robolectric.buildActivity(ClipPictureActivity.class, clip).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) clipper.findViewById(android.R.id.content)).getChildAt(0);
        // The confirm button is taken by position: the third child of the content root, so a
        // change to that layout's order breaks this click.
        root.getChildAt(2).performClick(); // 确定
        // The cropper's own result code is forwarded with no data, so the profile screen reads the
        // crop from the path it passed out.
        shadowOf(baby).receiveResult(clip, shadowOf(clipper).getResultCode(), null);

        baby.findViewById(R.id.btn_save).performClick();
        // Saving finishes asynchronously; the screen closing itself within 10 s is the sign that
        // it is done.
        assertTrue(AppStart.await(baby::isFinishing, 10000));
        assertEquals(baby.getString(R.string.save_baby_info_success), ShadowToast.getTextOfLatestToast());

        JsonObject saved = CloudStandIn.relations().get(0);
        assertEquals("小宝", saved.get("name").getAsString());
        assertEquals(1, saved.get("sex").getAsInt());
        File clipped = new File(clip.getStringExtra("absolute-path"));
        // The avatar URL stored with the relation is opened and its byte count compared with the
        // cropped file's length, which shows that the cropped file is what was uploaded.
        try (InputStream in = new URL(saved.get("avatar").getAsString()).openStream()) {
            assertEquals(clipped.length(), org.apache.commons.io.IOUtils.toByteArray(in).length);
        }

        TextView name = habits.findViewById(R.id.tv_baby_name);
        // The habit header updates asynchronously, so the name is polled for up to 5 s rather than
        // read once.
        assertTrue(AppStart.await(() -> "小宝".equals(name.getText().toString()), 5000));
    }

    /** A profile with an avatar: a new name alone is saved, and the cached profile keeps its id and avatar. */
    @Test
    public void nameChangeKeepsTheCachedIdAndAvatar() throws Exception {
        AppStart.signIn();
        // Starts from the map the wrapper returns and adds the profile fields to it, then stores
        // it directly so the cloud assigns the id read below.
        HashMap<String, String> profile = HiCloudSDKWrapper.setHiVipEcifServicePublic();
        profile.put("name", "小宝");
        profile.put("birthday", "2020-01-01");
        profile.put("sex", "1");
        profile.put("avatar", "obj1");
        HiCloudSDKWrapper.getHiVipEcifService().relationSave(HiCloudSDKWrapper.DOMAIN_NAME_VIP, false, profile);
        JsonObject stored = CloudStandIn.relations().get(0);
        BabyActivity baby = AppStart.open(new Intent(AppStart.app(), BabyActivity.class));
        EditText name = baby.findViewById(R.id.edit_name);
        // Waits until the screen shows the stored name before editing; setting the text earlier
        // could be overwritten when the profile loads.
        assertTrue(AppStart.await(() -> "小宝".equals(name.getText().toString()), 10000));
        name.setText("大宝");
        baby.findViewById(R.id.btn_save).performClick();
        assertTrue(AppStart.await(baby::isFinishing, 10000));
        assertEquals("大宝", BabyInfo.getInstance().getName());
        // Only the name was edited, so the cached profile must still carry the id and avatar the
        // cloud stored first.
        assertEquals(stored.get("id").getAsInt(), BabyInfo.getInstance().getId());
        assertEquals(stored.get("avatar").getAsString(), BabyInfo.getInstance().getUrl());
    }

    /** The camera writes its photo through the app's file provider (MyProvider); the cropper gets that photo. */
    @Test
    public void cameraPhotoReachesTheCropperThroughTheFileProvider() throws Exception {
        AppStart.signIn();
        shadowOf(AppStart.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        BabyActivity baby = AppStart.open(new Intent(AppStart.app(), BabyActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        baby.findViewById(R.id.riv_user_header).performClick();
        shadowOf(AppStart.app()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.btn_photo).performClick();
        Intent shot = shadowOf(baby).getNextStartedActivity();
        // The camera intent names its output URI; writing through the content resolver reaches the
        // file behind the app's provider.
        Uri target = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ParcelFileDescriptor fd = baby.getContentResolver().openFileDescriptor(target, "w");
        try (FileOutputStream out = new FileOutputStream(fd.getFileDescriptor())) {
            // Width 200 and height 300 differ, so a height of 300 read back from the cropper's
            // "image-path" shows that same file arrived upright.
            Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(baby).receiveResult(shot, Activity.RESULT_OK, null);
        Intent clip = shadowOf(baby).getNextStartedActivity();
        assertEquals(ClipPictureActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals(300, BitmapFactory.decodeFile(clip.getStringExtra("image-path")).getHeight());
    }
}
