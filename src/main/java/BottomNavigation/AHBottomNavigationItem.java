package BottomNavigation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;

/**
 * This class represents a tab in the bottom tab bar.
 *
 * Quick customization:
 * String title: The title of the tab
 * @DrawableRes drawable: The drawable in the tab
 * @ColorInt int color: The color which will be used to paint the rounded background
 */
public class AHBottomNavigationItem {

	private String title = ""; // Title of the tab
	private int color = 0xFF888888; // Color of the tab, default is grey
	@StringRes private int titleRes = 0; // Resource id of the title
	@DrawableRes private int drawableRes = 0; // Resource id of the drawable
	@ColorRes private int colorRes = 0; // Resource of the color
	private Drawable drawable; // Drawable of the tab

	/**
	 * Class constructor.
	 * Possible quick customization
	 * @param titleRes The string resource
	 * @param drawableRes The drawable resource
	 * @param colorRes The color resource
	 */
	public AHBottomNavigationItem(@StringRes int titleRes, @DrawableRes int drawableRes, @ColorRes int colorRes) {
		this.titleRes = titleRes;
		this.drawableRes = drawableRes;
		this.colorRes = colorRes;
	}

	/**
	 * Class constructor.
	 * Possible quick customization
	 * @param title The title
	 * @param drawableRes The drawable resource
	 */
	public AHBottomNavigationItem(String title, @DrawableRes int drawableRes) {
		this.title = title;
		this.drawableRes = drawableRes;
	}

	/**
	 * Class constructor.
	 * Possible quick customization
	 * @param title The title
	 * @param drawableRes The drawable resource
	 * @param color The color
	 */
	@Deprecated
	public AHBottomNavigationItem(String title, @DrawableRes int drawableRes, @ColorRes int color) {
		this.title = title;
		this.drawableRes = drawableRes;
		// This stores the value as a literal color, even though the parameter is annotated as a
		// color resource.
		this.color = color;
	}

	/**
	 * Class constructor.
	 * Possible quick customization
	 * @param title The title
	 * @param drawable The drawable
	 */
	public AHBottomNavigationItem(String title, Drawable drawable) {
		this.title = title;
		this.drawable = drawable;
	}

	/**
	 * Class constructor.
	 * Possible quick customization
	 * @param title The title
	 * @param drawable The drawable
	 * @param color The color
	 */
	public AHBottomNavigationItem(String title, Drawable drawable, @ColorInt int color) {
		this.title = title;
		this.drawable = drawable;
		this.color = color;
	}

	/**
	 * @return The title of the tab
	 */
	public String getTitle(Context context) {
		// A nonzero resource id takes priority over the literal title; the setters clear whichever
		// one is not in use.
		return titleRes != 0 ? context.getString(titleRes) : title;
	}

	/**
	 * @param title The title of the tab to display
	 */
	public void setTitle(String title) {
		this.title = title;
		this.titleRes = 0;
	}

	/**
	 * @param titleRes The resource id of the title of the tab to display
	 */
	public void setTitle(@StringRes int titleRes) {
		this.titleRes = titleRes;
		this.title = "";
	}

	/**
	 * @return The color of the tab
	 */
	public int getColor(Context context) {
		// As with the title, a nonzero color resource overrides the literal color.
		return colorRes != 0 ? ContextCompat.getColor(context, colorRes) : color;
	}

	/**
	 * @param color The default color of the tab
	 */
	public void setColor(@ColorInt int color) {
		this.color = color;
		this.colorRes = 0;
	}

	/**
	 * @param colorRes The resource id of the default color of the tab
	 */
	public void setColorRes(@ColorRes int colorRes) {
		this.colorRes = colorRes;
		// Clearing the literal color to 0 means it is fully transparent if the resource is later
		// reset to 0.
		this.color = 0;
	}

	/**
	 * @return The drawable of the tab
	 */
	public Drawable getDrawable(Context context) {
		// The vector loader is tried first; if it throws NotFoundException, the regular drawable
		// loader is used instead.
		if (drawableRes != 0) {
			Drawable d;
			try{
				d = VectorDrawableCompat.create(context.getResources(), drawableRes, null);
			}
			catch (Resources.NotFoundException e) {
				d = ContextCompat.getDrawable(context, drawableRes);
			}
			return d;
		}
		return drawable;
	}

	/**
	 * @param drawableRes The resource id of the drawable to display
	 */
	public void setDrawable(@DrawableRes int drawableRes) {
		this.drawableRes = drawableRes;
		this.drawable = null;
	}

	/**
	 * @param drawable The drawable of the tab
	 */
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
		this.drawableRes = 0;
	}

}
