/*
 * An EditText that shows its hint in one typeface and typed text in another, both read from XML
 * attributes, and reports text changes to an optional InterfaceTextWatcher. The switch happens in
 * onTextChanged, which overrides TextView's own text-change hook, so it runs on each edit without
 * a registered watcher.
 */
package garvovik.intcart.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import garvovik.intcart.R;
import garvovik.intcart.customview.imageedittext.InterfaceTextWatcher;
import garvovik.intcart.util.FontUtil;

public class SWEditText extends EditText implements TextWatcher{
	
	private InterfaceTextWatcher interfaceTextWatcher;

	private String font, fontHint;
	
	public SWEditText(Context context) {
		super(context);
	}

    public SWEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context.obtainStyledAttributes(attrs, R.styleable.custom_attrs));
    }

    public SWEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context.obtainStyledAttributes(attrs, R.styleable.custom_attrs));
    }
    
    private void init(TypedArray typed) {
    	font = typed.getString(R.styleable.custom_attrs_font);
    	fontHint = typed.getString(R.styleable.custom_attrs_fontHint);
		// The field starts empty, so the hint typeface is applied first.
		if (fontHint != null) {
			setTypeface(FontUtil.getFont(fontHint));
		}		
		typed.recycle();
	}
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
    		int after) {
    	
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	// Both typefaces must be set for the switch and for the callback. Typing the first
    	// character selects font, and deleting the last one returns to fontHint.
    	if (font != null && fontHint != null) {
    		setTypeface(FontUtil.getFont(s.length() > 0?font:fontHint));
    		if (interfaceTextWatcher != null) {
    			interfaceTextWatcher.onTextChanged(SWEditText.this, s.toString());
    		}
    	}
    }
    
    @Override
    public void afterTextChanged(Editable s) {
    	
    }
    
    public void setInterfaceTextWatcher(InterfaceTextWatcher interfaceTextWatcher) {
    	this.interfaceTextWatcher = interfaceTextWatcher;
    }
}
