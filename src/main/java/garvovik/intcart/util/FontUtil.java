/*
 * Maps the short names "light", "medium" and "regular" to Roboto asset paths and builds a new
 * Typeface on each getFont call; init must run first, or the null context throws.
 */
package garvovik.intcart.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontUtil {
    private static Context context;
    private static HashMap<String, String> fonts = new HashMap<>();

    public static void init(Context c){
        context = c;
        fonts.put("light", "fonts/Roboto-Light.ttf");
        fonts.put("medium", "fonts/Roboto-Medium.ttf");
        fonts.put("regular", "fonts/Roboto-Regular.ttf");
    }

    public static Typeface getFont(String font){
        return Typeface.createFromAsset(context.getAssets(), fonts.get(font));
    }

}
