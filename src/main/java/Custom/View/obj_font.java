package Custom.View;

/**
 * Package-private holder that pairs a FontInstance with a name string.
 */
class obj_font{
    public FontInstance font;
    public String name;

    public obj_font(FontInstance font, String name)
    {
        this.font = font;
        this.name = name;

    }
};
