/*
 * A Button that applies the typeface named by the custom font attribute when inflated from XML;
 * the one-argument constructor has no attributes and keeps the default typeface.
 */
package garvovik.intcart.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import garvovik.intcart.R;
import garvovik.intcart.util.FontUtil;

public class SWButton extends Button {

	public SWButton(Context context) {
		super(context);
	}
	
	public SWButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context.obtainStyledAttributes(attrs, R.styleable.custom_attrs));
	}
	
	public SWButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context.obtainStyledAttributes(attrs, R.styleable.custom_attrs));
	}
	
	private void init(TypedArray typed) {
		String font = typed.getString(R.styleable.custom_attrs_font);
		if (font != null) {
			setTypeface(FontUtil.getFont(font));
		}		
		// The TypedArray is recycled after the read, whether or not a font was given.
		typed.recycle();
	}	

}
