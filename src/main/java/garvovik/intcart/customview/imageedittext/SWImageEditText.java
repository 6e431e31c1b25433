/*
 * A compound input field that inflates a layout with a left icon, two alternative EditTexts, two
 * underlines, a password eye, a custom icon and error views. The actionBar attribute decides which
 * EditText is shown, and getEditText routes every later call to that one, so that choice is fixed
 * once construction ends. Focus events swap the underline and the left drawable, and text events
 * switch the typeface between the text font and the hint font. Both kinds of event are passed on
 * to the optional callbacks with this view as the source. Other methods show or hide the password
 * toggle, a green tick, the error icon, the error message and a custom icon.
 */
package garvovik.intcart.customview.imageedittext;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import garvovik.common.util.ScreenUtil;
import garvovik.intcart.R;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.util.FontUtil;

public class SWImageEditText extends LinearLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {

    private InterfaceFocusChange interfaceFocusChange;
    private InterfaceTextWatcher interfaceTextWatcher;
    private ImageView image;
    private ImageView errorImage;
    private ImageView customImage;
    private LinearLayout errorLayout;
    private SWTextView erorrTV;
    private ImageView errorArrow;
    /**
     * Only one of the two underlines is visible at a time: the inactive one when unfocused, the
     * active one when focused.
     */
    private View underlineInactive,underlineActive;
    /**
     * Both are inflated, but only the one picked by actionBar is visible and used.
     */
    private EditText editText,editTextActionbar;
    private int noFocusUnderLineColor,focusUnderLineColor;
    private Drawable focusDrawable,noFocusDrawable;
    private boolean actionBar;
    private String font, fontHint;
    private int textColor,maxLength;
    /**
     * Captured before any attribute colour is applied, so hideTick can fall back to the layout's
     * own colours.
     */
    private ColorStateList defaultTextColors;

    private Context context;
    private ImageView passwordImage;
    /**
     * Starts false to match the crossed-eye icon, so the first tap reveals the password.
     */
    private boolean showPassword = false;
    private SWTextView passwordTV;

    /**
     * Skips setConfiguration, so actionBar stays false and the focus drawables stay null.
     */
    public SWImageEditText(Context context) {
        super(context);
        init(context);
    }

    public SWImageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init must run before setConfiguration, because setConfiguration writes to the inflated
        // child views.
        init(context);
        setConfiguration(context.obtainStyledAttributes(attrs, R.styleable.custom_attrs));
    }

    public SWImageEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(context);
        setConfiguration(context.obtainStyledAttributes(attrs, R.styleable.custom_attrs));
    }

    private void init(Context context){
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true for attachToRoot adds the inflated children directly to this LinearLayout.
        inflater.inflate(com.garvovik.android.R.layout.custom_image_edittext, this, true);

        image = (ImageView) findViewById(com.garvovik.android.R.id.left_image_custom);
        editText = (EditText) findViewById(com.garvovik.android.R.id.editText_custom);
        editTextActionbar = (EditText) findViewById(com.garvovik.android.R.id.editTextActionbar_custom);
        defaultTextColors = editText.getTextColors();
        underlineInactive = findViewById(com.garvovik.android.R.id.underlineInactive_custom);
        underlineActive = findViewById(com.garvovik.android.R.id.underlineActive_custom);
        passwordImage = (ImageView) findViewById(com.garvovik.android.R.id.passwordImage_custom);
        errorImage = (ImageView) findViewById(com.garvovik.android.R.id.errorImage_custom);
        customImage = (ImageView) findViewById(com.garvovik.android.R.id.customImage_custom);
        errorLayout = (LinearLayout) findViewById(com.garvovik.android.R.id.errorLayout_custom);
        erorrTV = (SWTextView) findViewById(com.garvovik.android.R.id.errorText_custom);
        errorArrow = (ImageView) findViewById(com.garvovik.android.R.id.errorArrow_custom);
        passwordTV = (SWTextView) findViewById(com.garvovik.android.R.id.passwordTV_custom);

        // Listeners go on both EditTexts, so whichever one is visible reports focus and text
        // changes.
        editText.setOnFocusChangeListener(this);
        editText.addTextChangedListener(this);
        editTextActionbar.setOnFocusChangeListener(this);
        editTextActionbar.addTextChangedListener(this);
        passwordImage.setOnClickListener(this);
    }

    private void setConfiguration(TypedArray typed){
        // Read first, because every getEditText call below depends on it.
        actionBar = typed.getBoolean(R.styleable.custom_attrs_actionBar, false);
        focusUnderLineColor = typed.getColor(R.styleable.custom_attrs_focusUnderLineColor, 0);
        noFocusUnderLineColor = typed.getColor(R.styleable.custom_attrs_noFocusUnderLineColor,0);
        focusDrawable = typed.getDrawable(R.styleable.custom_attrs_focusDrawable);
        noFocusDrawable = typed.getDrawable(R.styleable.custom_attrs_noFocusDrawable);
        // Read as a plain integer number of dp and converted to pixels; the left image's layout
        // params are then replaced with wrap_content ones.
        int marginRight = typed.getInt(R.styleable.custom_attrs_marginRight, 0);
        font = typed.getString(R.styleable.custom_attrs_font);
        fontHint = typed.getString(R.styleable.custom_attrs_fontHint);
        String keyboard = typed.getString(R.styleable.custom_attrs_keyboard);
        String textHint = typed.getString(R.styleable.custom_attrs_textHint);
        textColor = typed.getInt(R.styleable.custom_attrs_textColor, 0);
        int textColorHint = typed.getInt(R.styleable.custom_attrs_textColorHint, 0);
        maxLength = typed.getInt(R.styleable.custom_attrs_maxLength, 0);

        if(marginRight > 0){
            LinearLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, ScreenUtil.convertDpToPx(marginRight), 0);
            image.setLayoutParams(lp);
        }
        // After this, both drawables are non-null, so focus, tick and error changes can swap them
        // freely.
        if(focusDrawable ==null)
            focusDrawable = new ColorDrawable(Color.TRANSPARENT);
        if(noFocusDrawable ==null)
            noFocusDrawable = new ColorDrawable(Color.TRANSPARENT);

        // The field starts empty, so the hint font applies until onTextChanged sees text.
        if(fontHint !=null)
            getEditText().setTypeface(FontUtil.getFont(fontHint));

        // Only these five values change the keyboard; any other value keeps the layout's input
        // type.
        if(keyboard != null){
            if (keyboard.equals("numeric")){
                getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (keyboard.equals("password")){
                // Password mode also shows the crossed eye and the password label.
                getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordImage.setImageResource(com.garvovik.android.R.drawable.ic_eye_crossed);
                passwordTV.setVisibility(VISIBLE);
                passwordImage.setVisibility(VISIBLE);
            } else if(keyboard.equals("email")){
                getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
            }else if(keyboard.equals("autoCap")){
                getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            } else if(keyboard.equals("search")){
                getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
                getEditText().setImeOptions(EditorInfo.IME_ACTION_SEARCH);

            }
        }

        if(textHint != null)
            getEditText().setHint(textHint);

        // A value of 0 counts as unset, so a colour whose integer is 0 (transparent black) can't
        // be chosen here.
        if(textColor != 0)
            getEditText().setTextColor(textColor);


        if(textColorHint != 0){
            getEditText().setHintTextColor(textColorHint);
        }

        // setFilters replaces any filters from the layout with this single length filter.
        if(maxLength > 0){
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(maxLength);
            getEditText().setFilters(fArray);
        }

        editText.setVisibility(actionBar ? GONE : VISIBLE);
        editTextActionbar.setVisibility(actionBar ? VISIBLE : GONE);
        underlineInactive.setBackgroundColor(noFocusUnderLineColor);
        underlineActive.setBackgroundColor(focusUnderLineColor);
        image.setImageDrawable(noFocusDrawable);

        // The TypedArray must not be read after this point.
        typed.recycle();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Example: gaining focus gives the active underline and focusDrawable; losing focus
        // restores the inactive underline and noFocusDrawable.
        underlineInactive.setVisibility(hasFocus ? GONE :VISIBLE);
        underlineActive.setVisibility(hasFocus ? VISIBLE :GONE);
        image.setImageDrawable(hasFocus ? focusDrawable : noFocusDrawable);
        // The callback receives this compound view, not the EditText that changed focus.
        if(interfaceFocusChange != null)
            interfaceFocusChange.onFocus(this, hasFocus);
    }
    public void setInterfaceFocusChange(InterfaceFocusChange interfaceFocusChange){
        this.interfaceFocusChange = interfaceFocusChange;
    }

    public void setInterfaceTextWatcher(InterfaceTextWatcher interfaceTextWatcher) {
        this.interfaceTextWatcher = interfaceTextWatcher;
    }

    public void setText(String text){
        // This fires onTextChanged below, so the typeface and the callback update before the
        // cursor moves to the end.
        getEditText().setText(text);
        lastPositionCursor();
    }

    public String getText(){
        return getEditText().getText().toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: typing the first character switches to font; deleting back to empty returns to
        // fontHint.
        getEditText().setTypeface(s.length() > 0 ? FontUtil.getFont(font):FontUtil.getFont(fontHint));
        if(interfaceTextWatcher != null)
            interfaceTextWatcher.onTextChanged(this, s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == com.garvovik.android.R.id.passwordImage_custom){
            showPassword = !showPassword;
            // Each tap flips between visible-password and hidden-password text input; this also
            // replaces the input type set by any other keyboard attribute.
            getEditText().setInputType(showPassword ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            Editable etext = getEditText().getText();
            // Places the cursor at the end again after the input type is replaced.
            Selection.setSelection(etext, getEditText().length());
            passwordImage.setImageResource(showPassword ? com.garvovik.android.R.drawable.ic_eye_visible : com.garvovik.android.R.drawable.ic_eye_crossed);
        }
    }

    public void showTick(){
        // Reuses the password icon slot for the tick.
        passwordImage.setImageResource(com.garvovik.android.R.drawable.ic_tick_green);
        // Disabled, so tapping the tick no longer reaches onClick.
        passwordImage.setEnabled(false);
        passwordImage.setVisibility(VISIBLE);
        getEditText().setTextColor(context.getResources().getColor(com.garvovik.android.R.color.green_garvovik));

        // Forces the unfocused look regardless of the actual focus.
        underlineInactive.setVisibility(VISIBLE);
        underlineActive.setVisibility(GONE);
        image.setImageDrawable(noFocusDrawable);
    }

    /**
     * Restores the attribute text colour (the inflated one if the layout sets none) and forces
     * the focused look whatever the actual focus.
     */
    public void hideTick(){
        passwordImage.setVisibility(GONE);
        getEditText().setTextColor(textColor != 0 ? ColorStateList.valueOf(textColor) : defaultTextColors);

        underlineInactive.setVisibility(GONE);
        underlineActive.setVisibility(VISIBLE);
        image.setImageDrawable(focusDrawable);
    }

    public void showErrorImage(String textError){
        // Acts only when the icon is hidden, so repeated calls don't shrink the margin more than
        // once.
        if(errorImage.getVisibility() != VISIBLE){
            erorrTV.setText(textError);
            errorImage.setVisibility(VISIBLE);
            // An empty message shows only the icon and the arrow.
            errorLayout.setVisibility(textError.isEmpty() ? GONE : VISIBLE);
            errorArrow.setVisibility(VISIBLE);
            // The cast requires the parent to supply LinearLayout.LayoutParams.
            LayoutParams lp = (LayoutParams) this.getLayoutParams();

            // Example: a 25dp bottom margin becomes 5dp, because the message box takes that space;
            // a margin of 20dp or less is left unchanged.
            if(lp.bottomMargin > ScreenUtil.convertDpToPx(20) ) {
                lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin - ScreenUtil.convertDpToPx(20));
                setLayoutParams(lp);
            }
        }
    }

    public void showErrorImage(){
        // Shows only the icon, with no arrow, message or margin change; hideErrorImage then takes
        // its second branch, which also hides the arrow.
        errorImage.setVisibility(VISIBLE);
    }

    public void hidePasswordWarning(){
        passwordTV.setVisibility(GONE);
    }

    /**
     * If the message box was shown, the bottom margin is set to 25dp whatever it was before, and
     * all error views are hidden. Otherwise only the icon and the arrow are hidden.
     */
    public void hideErrorImage(){
        if(errorLayout.getVisibility() == VISIBLE) {
            LayoutParams lp = (LayoutParams) this.getLayoutParams();
            // Example: a 40dp margin becomes 20dp when the error shows and 25dp here, not the
            // original 40dp.
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin,ScreenUtil.convertDpToPx(25) );
            setLayoutParams(lp);
            errorImage.setVisibility(GONE);
            errorLayout.setVisibility(GONE);
            errorArrow.setVisibility(GONE);
        }else if(errorImage.getVisibility() == VISIBLE){
            errorImage.setVisibility(GONE);
            errorArrow.setVisibility(GONE);
        }
    }

    /**
     * The parameter is a drawable resource id and shadows the image field.
     */
    public void showCustomImage(int image){
        customImage.setImageResource(image);
        customImage.setVisibility(VISIBLE);
    }

    public void hideCustomImage(){
        customImage.setVisibility(GONE);
    }

    /**
     * Fixed after the constructor, because actionBar is only written in setConfiguration.
     */
    public EditText getEditText(){
        return actionBar ? editTextActionbar : editText;
    }

    public void lastPositionCursor(){
        getEditText().setSelection(getEditText().length());
    }

    /**
     * Only the active EditText changes; the layout's own enabled state is left as it was, because
     * super.setEnabled is never called.
     */
    @Override
    public void setEnabled(boolean enabled){
        getEditText().setEnabled(enabled);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener editorActionListener){
        // Attaches only to the active EditText.
        getEditText().setOnEditorActionListener(editorActionListener);
    }

    /**
     * Unlike the attribute path, which skips values of 0 or below, any value is applied here; 0
     * gives a filter that rejects all input.
     */
    public void setMaxLenght(int pMaxLenght){
        maxLength = pMaxLenght;
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(maxLength);
        getEditText().setFilters(fArray);
    }

    /**
     * Returns the last value set by the attribute or by setMaxLenght, or 0 if neither set one.
     */
    public int getMaxLenght(){
        return maxLength;
    }

}
