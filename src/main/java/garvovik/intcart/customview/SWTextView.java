/*
 * A TextView that takes its typeface from the custom font attribute or from setFont. It can also
 * turn one substring of a Spannable into a tappable, styled link that runs a given Runnable.
 */
package garvovik.intcart.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import garvovik.intcart.R;
import garvovik.intcart.util.FontUtil;

public class SWTextView extends TextView {

	public SWTextView(Context context) {
		super(context);
	}

    public SWTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context.obtainStyledAttributes(attrs, R.styleable.custom_attrs));
    }

    public SWTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context.obtainStyledAttributes(attrs, R.styleable.custom_attrs));
    }
    
    private void init(TypedArray typed) {
    	String font = typed.getString(R.styleable.custom_attrs_font);
    	setFont(font);
    	typed.recycle();
	}
    
    /**
     * A null name leaves the current typeface unchanged.
     */
    public void setFont(String font) {
		if (font != null) {
			setTypeface(FontUtil.getFont(font));
		}		
	}
    
    public Spannable setLink(Spannable spannable, String link, final Runnable runnable) {
		 // The link range is found with indexOf, so only the first occurrence is styled, and the
		 // link text must occur or the range starts at -1. For example, "Accept the terms" with
		 // link "terms" covers 11 to 16.
		 String text = spannable.toString();
		 
		 spannable.setSpan(new ClickableSpan(){
		     @Override
		     public void onClick(View widget) {
		         runnable.run();
		     }
		 }, text.indexOf(link), text.indexOf(link)+link.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		 
		 // All four spans share one range and use SPAN_EXCLUSIVE_INCLUSIVE, so text inserted right
		 // after the link takes on its styling.
		 spannable.setSpan(new TypefaceSpan(getContext(), "Roboto-Light.ttf"), text.indexOf(link), text.indexOf(link)+link.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		 spannable.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(com.garvovik.android.R.color.green_garvovik)), text.indexOf(link), text.indexOf(link)+link.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		 spannable.setSpan(new UnderlineSpan(), text.indexOf(link), text.indexOf(link)+link.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		 
		 setText(spannable);
		 // Clickable spans respond to taps only when a LinkMovementMethod is installed.
		 setMovementMethod(LinkMovementMethod.getInstance());
		 
		 return spannable;
	 }
}
