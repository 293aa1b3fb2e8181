/*
 * Maps animation progress onto a cosine ease-in-out curve: getInterpolation passes progress to
 * easeInOut with begin 0, change 1 and duration 1, so 0.5 gives 0.5.
 */
package com.ms.smartsoundbox.anim;

import android.view.animation.Interpolator;

public class EaseInOutInterprolator implements Interpolator {
    public EaseInOutInterprolator() {
    }

    public static float easeInOut(float time, float begin, float change, float duration) {
        return -change / 2.0F * ((float) Math.cos(Math.PI * (double) time / (double) duration) - 1.0F) + begin;
    }

    @Override
    public float getInterpolation(float v) {
        return easeInOut(v, 0.0F, 1.0F, 1.0F);
    }
}
