/*
 * Animated intro. The logo text fades in at once, and three more views are made visible and faded
 * in at one, two and three seconds. At four seconds AuthIntroduction opens. Every delay is counted
 * from onCreate, not from the end of the previous animation.
 */
package com.evvania.sign.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evvania.sign.R;

public class Authkms extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authkms);

        // Each view gets its own Animation instance loaded from the same fadein resource, so the
        // staggered starts do not share one animation's state.
        final Animation AnimationFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        final Animation AnimationFadeIn2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        final Animation AnimationFadeIn3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);
        final Animation AnimationFadeIn4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fadein);

        tv(R.id.kmlabs).setText(Html.fromHtml("KM <font color=#0ea691>LABS"));

        findViewById(R.id.kmlabs).startAnimation(AnimationFadeIn);

        // Visibility is set just before the animation starts, so each view appears as its fade
        // begins.
        new Handler().postDelayed(() -> {
            findViewById(R.id.dream).setVisibility(View.VISIBLE);
            findViewById(R.id.dream).startAnimation(AnimationFadeIn2);
        }, 1000);
        new Handler().postDelayed(() -> {
            findViewById(R.id.grow).setVisibility(View.VISIBLE);
            findViewById(R.id.grow).startAnimation(AnimationFadeIn3);
        }, 2000);
        new Handler().postDelayed(() -> {
            findViewById(R.id.together).setVisibility(View.VISIBLE);
            findViewById(R.id.together).startAnimation(AnimationFadeIn4);
        }, 3000);
        // At 4000 ms, one second after the last fade starts, the sequence hands off without any
        // user input.
        new Handler().postDelayed(() -> startActivityFade(AuthIntroduction.class), 4000);
    }
}
