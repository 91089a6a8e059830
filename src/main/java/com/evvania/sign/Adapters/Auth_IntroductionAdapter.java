/*
 * Supplies the intro slider pages; each page is inflated from row_introslider and filled with a
 * heading, an animation and a subheading taken from parallel arrays at the same position. getCount
 * uses the length of heads, so all three arrays must stay the same size. Each page view is added
 * to the container and returned as its own key, which isViewFromObject compares by identity and
 * destroyItem removes.
 */
package com.evvania.sign.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.evvania.sign.R;

public class Auth_IntroductionAdapter extends PagerAdapter {

    LayoutInflater layoutInflater;
    /**
     * Raw Lottie animation resources, indexed by page position in step with heads and subheads.
     */
    int[] imgs = new int[]{R.raw.dream, R.raw.collaborate, R.raw.sign};
    String[] heads = new String[]{"Dream", "Collaborate", "Digitally Sign"},
            subheads = new String[]{"Dream a stunning project.","Collaborate and make it real.","Digitally sign and secure with legal terms."};
    Context context;

    public Auth_IntroductionAdapter(Context c) {
        this.context = c;
    }

    @Override
    public int getCount() {
        return heads.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        //layout inflation
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.row_introslider, null);

        //heading
        TextView head = view.findViewById(R.id.head);
        head.setText(heads[position]);

        //image
        LottieAnimationView lottieView = view.findViewById(R.id.lottie);
        ImageView imageView = view.findViewById(R.id.img);
        // All three current positions take the Lottie branch; the ImageView branch is reached only
        // if more pages are added, and its resource must then be a drawable.
        if (position <= 2) {
            lottieView.setVisibility(View.VISIBLE);
            lottieView.setAnimation(imgs[position]);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(imgs[position]);
        }
        //subhead
        TextView subhead = view.findViewById(R.id.subhead);
        subhead.setText(subheads[position]);

        container.addView(view, 0);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

}
