// Replaces ImageViewer of the frescoimageviewer library (full-screen image browser). Fresco cannot
// run here, so the images are loaded with Picasso 2.5.2. Written from its callers
// (ItemBaseFragment.showImageBrowser, VerticalExtensibleList_conversation).
package ImageBrowser;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows a list of image URLs full screen, one per page of a swipeable ViewPager, in a Dialog.
 * Back closes it.
 */
public class ImageViewer {

    public interface OnImageChangeListener {
        void onImageChange(int position);
    }

    private final Builder builder;
    private final Dialog dialog;

    private ImageViewer(Builder builder) {
        this.builder = builder;

        int theme = builder.hideStatusBar
                ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
                : android.R.style.Theme_Black_NoTitleBar;
        dialog = new Dialog(builder.context, theme);

        ViewPager pager = new ViewPager(builder.context);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new ImagesAdapter(builder.urls));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (ImageViewer.this.builder.imageChangeListener != null) {
                    ImageViewer.this.builder.imageChangeListener.onImageChange(position);
                }
            }
        });
        pager.setCurrentItem(builder.startPosition, false);

        dialog.setContentView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void show() {
        if (builder.urls.isEmpty()) {
            return;
        }
        dialog.show();
        if (builder.imageChangeListener != null) {
            builder.imageChangeListener.onImageChange(builder.startPosition);
        }
    }

    private static class ImagesAdapter extends PagerAdapter {
        private final List<String> urls;

        ImagesAdapter(List<String> urls) {
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            String url = urls.get(position);
            if (url != null && !url.isEmpty()) {
                Picasso.with(container.getContext()).load(url).into(imageView);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView imageView = (ImageView) object;
            Picasso.with(container.getContext()).cancelRequest(imageView);
            container.removeView(imageView);
        }
    }

    public static class Builder {
        private final Context context;
        private final List<String> urls;
        private int startPosition = 0;
        private boolean hideStatusBar = true;
        private OnImageChangeListener imageChangeListener;

        public Builder(Context context, List<String> urls) {
            this.context = context;
            this.urls = new ArrayList<>(urls);
        }

        public Builder(Context context, String[] urls) {
            this(context, Arrays.asList(urls));
        }

        public Builder setStartPosition(int position) {
            this.startPosition = position;
            return this;
        }

        public Builder hideStatusBar(boolean hide) {
            this.hideStatusBar = hide;
            return this;
        }

        public Builder setImageChangeListener(OnImageChangeListener listener) {
            this.imageChangeListener = listener;
            return this;
        }

        public ImageViewer show() {
            ImageViewer viewer = new ImageViewer(this);
            viewer.show();
            return viewer;
        }
    }
}
