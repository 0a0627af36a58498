/*
 * Caches font wrappers by asset path in a static list: sharedInstance returns the stored wrapper
 * whose name matches, or builds, stores and returns a new one. The private constructor loads the
 * typeface from assets using the static FontName, which sharedInstance sets just before. getFont
 * returns the loaded typeface; when loading threw, the context is never stored either, so it
 * returns null.
 */
package Custom.View;

import android.content.Context;
import android.graphics.Typeface;

import com.teldabex.android.console;

import java.util.ArrayList;

public class FontInstance
{
    /**
     * Shared by all callers; lookup is a linear scan, with one entry per distinct font path.
     */
    private static ArrayList<obj_font> fontInstance = new ArrayList<>();

    private static String FontName = "fonts/Vazir.ttf";
    private Typeface font = null;
    private Context context = null;
    private FontInstance(Context ctx)
    {
        try {
            this.font = Typeface.createFromAsset(ctx.getAssets(), FontName);
            this.context = ctx;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static FontInstance sharedInstance(Context ctx, String fontName)
    {
        for (obj_font item : fontInstance)
        {
            if (item.name.equals(fontName))
            {
                return item.font;
            }
        }

        // The constructor reads this static field, so it has to be set before new
        // FontInstance(ctx) below.
        FontName = fontName;
        obj_font f = new obj_font(new FontInstance(ctx), fontName);
        fontInstance.add(f);

        return f.font;
    }

    public  Typeface getFont()
    {
        if (font != null)
            return font;
        else if (context != null)
        {
            console.d("Icons Font", "Icon font need create instance.");
            return Typeface.createFromAsset(this.context.getAssets(), FontName);
        }

        return null;
    }
}
