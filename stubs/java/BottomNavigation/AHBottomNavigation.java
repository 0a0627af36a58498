// Replaces AHBottomNavigation of the ahbottomnavigation library (the bottom tab bar), with the
// app's addition setItemDrawable. Written from its callers in ContentActivity; the tabs are the
// present BottomNavigation.AHBottomNavigationItem.
package BottomNavigation;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs (icon, title and a badge each). A tap asks the OnTabSelectedListener, which
 * accepts the selection by returning true.
 */
public class AHBottomNavigation extends LinearLayout {

    public interface OnTabSelectedListener {
        /**
         * @param wasSelected true when the tapped tab was already the selected one
         * @return true to select the tab
         */
        boolean onTabSelected(int position, boolean wasSelected);
    }

    public interface OnNavigationPositionListener {
        /**
         * @param y the vertical translation of the bar (px)
         */
        void onPositionChange(int y);
    }

    private static final int DEFAULT_INACTIVE_COLOR = 0xFF747474;
    private static final int DEFAULT_ACCENT_COLOR = 0xFF3F51B5;

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<ImageView> icons = new ArrayList<>();
    private final List<TextView> titles = new ArrayList<>();
    private final List<TextView> badges = new ArrayList<>();

    private OnTabSelectedListener tabSelectedListener;
    private OnNavigationPositionListener navigationPositionListener;

    private int currentItem = 0;
    private int defaultBackgroundColor = 0xFFFFFFFF;
    private int accentColor = DEFAULT_ACCENT_COLOR;
    private int inactiveColor = DEFAULT_INACTIVE_COLOR;
    private int coloredActiveColor = 0xFFFFFFFF;
    private int coloredInactiveColor = DEFAULT_INACTIVE_COLOR;
    private boolean colored = false;
    private boolean forceTint = false;
    private boolean forceTitlesDisplay = false;
    private int notificationBackgroundColor = 0xFFF63D2B;
    private Typeface titleTypeface;

    public AHBottomNavigation(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(AHBottomNavigationItem item) {
        final int position = items.size();
        items.add(item);

        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(position);
            }
        });

        FrameLayout iconFrame = new FrameLayout(getContext());
        ImageView icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(dp(26), dp(26), Gravity.CENTER);
        iconParams.setMargins(dp(8), dp(4), dp(8), 0);
        iconFrame.addView(icon, iconParams);

        TextView badge = new TextView(getContext());
        badge.setTextColor(0xFFFFFFFF);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth(dp(16));
        badge.setPadding(dp(3), 0, dp(3), 0);
        badge.setVisibility(GONE);
        iconFrame.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.RIGHT));

        TextView title = new TextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);

        tab.addView(iconFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        icons.add(icon);
        titles.add(title);
        badges.add(badge);
        updateItems();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    public void setOnNavigationPositionListener(OnNavigationPositionListener listener) {
        this.navigationPositionListener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Highlights the tab; the listener is not called (the caller switches its content itself).
     */
    public void setCurrentItem(int position) {
        // Unlike the library, whose one-argument setCurrentItem also calls the
        // OnTabSelectedListener, this stub never calls it.
        if (position < 0 || position >= items.size()) {
            return;
        }
        currentItem = position;
        updateItems();
    }

    /**
     * Shows the text as a badge on the tab; an empty or null text removes the badge.
     */
    public void setNotification(String text, int position) {
        if (position < 0 || position >= badges.size()) {
            return;
        }
        TextView badge = badges.get(position);
        if (text == null || text.isEmpty()) {
            badge.setText("");
            badge.setVisibility(GONE);
        } else {
            badge.setText(text);
            badge.setVisibility(VISIBLE);
        }
    }

    public void setItemDrawable(Drawable drawable, int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        items.get(position).setDrawable(drawable);
        updateItems();
    }

    public void setTitleTypeface(Typeface typeface) {
        this.titleTypeface = typeface;
        updateItems();
    }

    /**
     * Bar background when the colored mode is off.
     */
    public void setDefaultBackgroundColor(int color) {
        this.defaultBackgroundColor = color;
        updateItems();
    }

    /**
     * Whether the bar may be moved out of sight on scrolling; this bar is never moved by itself,
     * so there is nothing to switch.
     */
    public void setBehaviorTranslationEnabled(boolean enabled) {
    }

    /**
     * Colour of the selected tab when the colored mode is off.
     */
    public void setAccentColor(int color) {
        this.accentColor = color;
        updateItems();
    }

    /**
     * Paint the icons with the selected/unselected colour instead of their own colours.
     */
    public void setForceTint(boolean forceTint) {
        this.forceTint = forceTint;
        updateItems();
    }

    /**
     * Show every tab's title; otherwise, with more than three tabs, only the selected tab has one.
     */
    public void setForceTitlesDisplay(boolean forceTitlesDisplay) {
        this.forceTitlesDisplay = forceTitlesDisplay;
        updateItems();
    }

    /**
     * Selected and unselected colours of the colored mode.
     */
    public void setColoredModeColors(int colorActive, int colorInactive) {
        this.coloredActiveColor = colorActive;
        this.coloredInactiveColor = colorInactive;
        updateItems();
    }

    /**
     * Colored mode: the bar takes the selected item's own colour as background.
     */
    public void setColored(boolean colored) {
        this.colored = colored;
        updateItems();
    }

    public void setNotificationBackgroundColor(int color) {
        this.notificationBackgroundColor = color;
        updateItems();
    }

    @Override
    public void setTranslationY(float translationY) {
        super.setTranslationY(translationY);
        if (navigationPositionListener != null) {
            navigationPositionListener.onPositionChange((int) translationY);
        }
    }

    private void onTabClick(int position) {
        boolean wasSelected = position == currentItem;
        boolean accepted = tabSelectedListener == null || tabSelectedListener.onTabSelected(position, wasSelected);
        if (accepted && !wasSelected) {
            currentItem = position;
            updateItems();
        }
    }

    private void updateItems() {
        Context context = getContext();
        int activeColor = colored ? coloredActiveColor : accentColor;
        int passiveColor = colored ? coloredInactiveColor : inactiveColor;

        if (colored && currentItem >= 0 && currentItem < items.size()) {
            setBackgroundColor(items.get(currentItem).getColor(context));
        } else {
            setBackgroundColor(defaultBackgroundColor);
        }

        for (int i = 0; i < items.size(); i++) {
            AHBottomNavigationItem item = items.get(i);
            boolean selected = i == currentItem;
            int color = selected ? activeColor : passiveColor;

            Drawable drawable = item.getDrawable(context);
            if (drawable != null) {
                if (forceTint) {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                } else {
                    drawable.clearColorFilter();
                }
            }
            ImageView icon = icons.get(i);
            icon.setImageDrawable(null);
            icon.setImageDrawable(drawable);

            TextView title = titles.get(i);
            title.setText(item.getTitle(context));
            title.setTextColor(color);
            if (titleTypeface != null) {
                title.setTypeface(titleTypeface);
            }
            title.setVisibility(forceTitlesDisplay || items.size() <= 3 || selected ? VISIBLE : GONE);

            GradientDrawable badgeBackground = new GradientDrawable();
            badgeBackground.setCornerRadius(dp(8));
            badgeBackground.setColor(notificationBackgroundColor);
            badges.get(i).setBackgroundDrawable(badgeBackground);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
