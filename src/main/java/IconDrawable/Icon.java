package IconDrawable;

/**
 * Maps a named icon to its single glyph character in an icon font.
 */
public interface Icon {

    /**
     * @return Character string associated with the icon inside the font
     */
    String key();

    /**
     * @return Character associated with the icon inside the font
     */
    char character();
}
