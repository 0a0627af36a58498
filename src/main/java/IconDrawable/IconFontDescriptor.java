package IconDrawable;

/**
 * An interface definition for Icons which are added to Android project as .ttf files into assets directory.
 * Every implemented class should provide information about icons inside the font file.
 */
public interface IconFontDescriptor {

    /**
     * @return ttf file name that is the name of the icon font file placed into assets/ directory of the project.
     */
    String ttfFileName();

    /**
     * @return Available characters in the asset font
     */
    Icon[] characters();
}
