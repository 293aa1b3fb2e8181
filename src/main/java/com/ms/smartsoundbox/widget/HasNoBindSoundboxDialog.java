/*
 * Shows a two-line prompt whose right button opens SetupSoundboxActivity, marked as coming from
 * "setting"; touching outside the prompt closes it.
 */
package com.ms.smartsoundbox.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ms.smartsoundbox.soudboxsetup.SetupSoundboxActivity;

/**
 * Told when a job needs a speaker but none is bound to the account: offers to set one up.
 */
public class HasNoBindSoundboxDialog {

    public static void show(final Activity activity) {
        // Does nothing for a missing or finishing activity, so no dialog is attached to a window
        // that is going away.
        if (activity == null || activity.isFinishing()) return;
        new Dialog.Builder3(activity)
                .setBlackText("您还没有绑定音箱")
                .setGrayText("绑定音箱后才能使用此功能")
                .setButtonRight("去绑定", new Dialog.ClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent in = new Intent(activity, SetupSoundboxActivity.class);
                        in.putExtra(SetupSoundboxActivity.TAG_FROM, "setting");
                        activity.startActivity(in);
                    }
                })
                .setCanceledOnTouchOutside(true)
                .show();
    }
}
