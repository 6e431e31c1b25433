/*
 * Declares the callback that reports a compound view's current text.
 */
package garvovik.intcart.customview.imageedittext;

import android.view.View;

public interface InterfaceTextWatcher {

    void onTextChanged(View v, String text);
}
