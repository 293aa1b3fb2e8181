package com.ms.smartsoundbox;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.ms.smartsoundbox.homepage.HomaPageActivity;
import com.ms.smartsoundbox.soudboxsetup.SetupSoundboxActivity;
import com.ms.smartsoundbox.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): Robolectric, as the app's host, creates SmartBoxApplication and launches
 * LauncherActivity as a phone does (permissions granted, a network, the stand-in account app),
 * then follows the screens the app opens: welcome, sign in, speaker set-up (skipped), the home
 * page and each of its tabs. Prints each screen's class and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class Start {
    @Test
    public void start() throws Exception {
        AppStart.grantPermissions();
        com.zalmevik.cloud.LoopbackServer.start(); // the network: the maker's plain-HTTP servers are on this machine
        Activity screen = AppStart.show(Robolectric.buildActivity(LauncherActivity.class));
        for (int step = 0; step < 8 && screen != null; step++) {
            AppStart.await(() -> false, 1000);
            print(screen);
            View next = null;
            if (screen instanceof WelcomeActivity) {
                next = screen.findViewById(R.id.btn_signin);
            } else if (screen instanceof SetupSoundboxActivity) {
                next = screen.findViewById(R.id.tv_skip);
            } else if (screen instanceof HomaPageActivity) {
                FragmentTabHost tabs = screen.findViewById(android.R.id.tabhost);
                for (int i = 1; i < 4; i++) {
                    tabs.setCurrentTab(i);
                    AppStart.await(() -> false, 2000);
                    print(screen);
                }
                Intent offered = AppStart.nextScreen(1000); // what the home page's own checks opened (self upgrade)
                if (offered != null) {
                    print(AppStart.open(offered));
                }
                return;
            }
            if (next != null) {
                next.performClick();
            }
            Intent intent = AppStart.nextScreen(15000);
            screen = intent == null ? null : AppStart.open(intent);
        }
    }

    private static void print(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getName());
        System.out.println("   " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
