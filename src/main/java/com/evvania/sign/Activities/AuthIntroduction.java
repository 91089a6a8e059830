/*
 * Shows the first-run introduction as a swipeable pager with a row of dot indicators. The selected
 * page also sets the status bar, navigation bar and background colour from the colors array. Page
 * changes, whether swiped or driven by a timed runnable, go through the page change listener,
 * which keeps dots and colours in step. The adapter must have no more pages than colors has
 * entries, since both are indexed by page position.
 */
package com.evvania.sign.Activities;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.evvania.sign.Adapters.Auth_IntroductionAdapter;
import com.evvania.sign.R;

public class AuthIntroduction extends MainActivity {
    int dots_count;
    int page_position = 0;
    String[] colors={"#00802b","#0080FF","#8000FF"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authintroduction);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The flag is stored as soon as the screen opens, before the user logs in.
        putShared("APP_INTRO","Y");
        RelativeLayout introduction_rl=findViewById(R.id.introduction_rl);
        getWindow().setNavigationBarColor(Color.parseColor(colors[0]));
        getWindow().setStatusBarColor(Color.parseColor(colors[0]));
        introduction_rl.setBackgroundColor(Color.parseColor(colors[0]));
        findViewById(R.id.login).setOnClickListener(v -> startActivityFade(AuthLogin.class));
        ViewPager slider = findViewById(R.id.slider);
        LinearLayout sliderDotspanel = findViewById(R.id.slider_dots);
        Auth_IntroductionAdapter viewPagerAdapter = new Auth_IntroductionAdapter(this);
        slider.setAdapter(viewPagerAdapter);
        dots_count = viewPagerAdapter.getCount();
        ImageView[] dots = new ImageView[dots_count];
        for (int i = 0; i < dots_count; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dot_inactive));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30,15 );
            params.setMargins(10, 0, 10, 0);
            sliderDotspanel.addView(dots[i], params);
        }
        // The pager starts on page 0, so the first dot is marked active before any selection event
        // arrives.
        dots[0].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dot_active));
        slider.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset before the selected one is marked, so only one stays active.
                for (int i = 0; i < dots_count; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dot_inactive));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.dot_active));
                getWindow().setNavigationBarColor(Color.parseColor(colors[position]));
                getWindow().setStatusBarColor(Color.parseColor(colors[position]));
                introduction_rl.setBackgroundColor(Color.parseColor(colors[position]));


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // auto-advance the slides every 5 seconds, wrapping back to the first, until the screen is gone
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                if (!isDestroyed()) handler.postDelayed(this, 5000);
                // Wraps at the last page: with three pages the sequence is 0, 1, 2, 0.
                // page_position tracks only the timer, so after a manual swipe the next tick moves
                // relative to the timer's own count.
                page_position= (page_position == dots_count - 1) ? 0 : page_position+1;
                // Animated moves fire onPageSelected, which updates the dots and colours.
                slider.setCurrentItem(page_position, true);
            }
        };
        handler.postDelayed(Update, 5000);
    }
}
