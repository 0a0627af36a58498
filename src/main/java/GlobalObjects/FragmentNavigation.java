/*
 * Contract for whatever hosts fragments: a stack of fragments, a header with a title and left and
 * right icons, and a bottom navigation bar. A fragment can push or pop itself, set header text,
 * drawables and click listeners, and exit through a prompt. Bottom navigation entries are chosen
 * by BottomNavigationType, which sets their drawables, badges and refresh, while
 * hideBottomNavigation shows or hides the whole bar, with or without animation.
 */
package GlobalObjects;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;

public interface FragmentNavigation {
    public void pushFragment(Fragment fragment);

    public void popFragment();

    public void popFragmentAndRefresh();

    public void showExitUserPrompt();

    public void setHeaderTitle(String title);

    public void setHeaderTitleDrawable(Drawable drawable);

    /**
     * The icon is passed as a string, not a drawable, just like setHeaderRightIcon.
     */
    public void setHeaderLeftIcon(String icon_txt);

    public void setOnLeftIconClickListener(View.OnClickListener onClickListener);

    public void setHeaderRightIcon(String icon_txt);

    public void setOnRightIconClickListener(View.OnClickListener onClickListener);

    public void hideBottomNavigation(boolean hide, boolean animate);

    public void changeBottomNavigationDrawable(Drawable drawable, BottomNavigationType type);

    public void setBottomNavigationBadge(String badge, BottomNavigationType type);

    public void removeBottomNavigationBadge(BottomNavigationType type);

    public void refreshIfInPosition(BottomNavigationType type);

}
