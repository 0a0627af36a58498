/*
 * Feeds a ViewPager with one page per banner. Each page is a centered LinearLayout holding a
 * full-size image loaded through HP_image, and tapping the image reports the banner and its
 * position to an optional listener. The pager calls instantiateItem to build a page and
 * destroyItem to remove it. The layout itself serves as the page key, which isViewFromObject
 * compares by identity. The constructor keeps a reference to the caller's banner list rather than
 * a copy.
 */
package ImageSlider;

import GlobalObjects.obj_banner;

import Helper.HP_image;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

public class MainSliderAdapter extends PagerAdapter {

    Context mContext;
    List<obj_banner> items;
    private OnItemClickListener mItemClickListener;

    public MainSliderAdapter(Context ctx, List<obj_banner> items){
        this.mContext = ctx;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // This works because instantiateItem returns the very layout it added to the container.
        return v == obj;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public Object instantiateItem(ViewGroup container, final int i) {
        final Context ctx = mContext;
        ImageView image = new ImageView(ctx);
        HP_image.setImage(items.get(i).image, image);
        // FIT_XY stretches the image to fill the view, ignoring its aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        image.setLayoutParams(params);
        // The listener field is read at tap time, so a listener set after pages are built still
        // receives taps.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(items.get(i), i);
                }
            }
        });
        LinearLayout layout = new LinearLayout(ctx);
        layout.setLayoutParams(new ViewPager.LayoutParams());
        layout.setGravity(Gravity.CENTER);
        layout.addView(image);
        container.addView(layout, 0);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int i, Object obj) {
        container.removeView((LinearLayout) obj);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(obj_banner item, int position);
    }
}
