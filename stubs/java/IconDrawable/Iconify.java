/*
 * Replaces Iconify of the android-iconify library: keeps the icon font modules registered at start
 * (Main_App.onCreate) and the typeface of each, for IconDrawable to draw their glyphs.
 */
package IconDrawable;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Iconify {

    private static final List<IconFontDescriptor> fonts = new ArrayList<>();
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    public static void with(IconFontDescriptor descriptor) {
        fonts.add(descriptor);
    }

    /**
     * The typeface of the first registered font that holds icon, loaded once from the assets file
     * its descriptor names; null when no registered font holds it.
     */
    static synchronized Typeface findTypeface(Context context, Icon icon) {
        for (IconFontDescriptor font : fonts) {
            for (Icon character : font.characters()) {
                if (character == icon) {
                    Typeface typeface = typefaces.get(font.ttfFileName());
                    if (typeface == null) {
                        typeface = Typeface.createFromAsset(context.getAssets(), font.ttfFileName());
                        typefaces.put(font.ttfFileName(), typeface);
                    }
                    return typeface;
                }
            }
        }
        return null;
    }
}
