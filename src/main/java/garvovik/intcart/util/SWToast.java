/*
 * Shows short toasts through a context stored by init, which must be called before shortToast.
 */
package garvovik.intcart.util;

import android.content.Context;
import android.widget.Toast;

public class SWToast {

    private static Context context;

    public static void init(Context c){
        context = c;
    }

    public static void shortToast(String message){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
