/*
 * Describes the icon font file at fonts/fontello.ttf and offers every FontAwesomeIcons constant as
 * its characters.
 */
package IconDrawable.module;

import IconDrawable.Icon;
import IconDrawable.IconFontDescriptor;

public class FontAwesomeModule implements IconFontDescriptor {
    @Override
    public String ttfFileName() {
        return "fonts/fontello.ttf";
    }

    @Override
    public Icon[] characters() {
        return FontAwesomeIcons.values();
    }
}
