package garvovik.intcart.customview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.HashMap;
import java.util.Map;

/**
 * Span that draws its text with a font from the assets folder "fonts/", e.g. "Roboto-Light.ttf".
 * Each font is loaded once and kept, since spans are built on every bind.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private static final Map<String, Typeface> cache = new HashMap<>();

    private final Typeface typeface;

    public TypefaceSpan(Context context, String fontFileName) {
        synchronized (cache) {
            Typeface tf = cache.get(fontFileName);
            if (tf == null) {
                tf = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + fontFileName);
                cache.put(fontFileName, tf);
            }
            typeface = tf;
        }
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
