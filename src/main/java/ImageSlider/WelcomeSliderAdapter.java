/*
 * Supplies a ViewPager with three fixed welcome pages, each a centered LinearLayout holding one
 * drawable resource. The layout returned by instantiateItem is the page key, matched by identity
 * in isViewFromObject and removed again in destroyItem.
 */
package ImageSlider;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teldabex.android.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomeSliderAdapter extends PagerAdapter {

    Context mContext;
    List<Integer> items;

    public WelcomeSliderAdapter(Context ctx){
        this.mContext = ctx;
        this.items = new ArrayList<>();
        // The order of insertion is the page order, so index 0 shows welcome_1.
        items.add(R.drawable.welcome_1);
        items.add(R.drawable.welcome_2);
        items.add(R.drawable.welcome_3);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == obj;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public Object instantiateItem(ViewGroup container, int i) {
        Context ctx = mContext;
        ImageView image = new ImageView(ctx);
        image.setImageResource(items.get(i));
        // CENTER_INSIDE scales the image down only when it is larger than the view, keeping its
        // aspect ratio.
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout layout = new LinearLayout(ctx);
        layout.setLayoutParams(new ViewPager.LayoutParams());
        layout.setGravity(Gravity.CENTER);
        layout.addView(image);
        container.addView(layout, 0);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int i, Object obj) {
        // The cast assumes obj is the LinearLayout created in instantiateItem.
        container.removeView((LinearLayout) obj);
    }
}
