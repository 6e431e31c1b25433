/*
 * Declares the callback that reports a focus change on a compound view.
 */
package garvovik.intcart.customview.imageedittext;

import android.view.View;

public interface InterfaceFocusChange {

    void onFocus(View v, boolean hasFocus);
}
