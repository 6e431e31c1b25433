/*
 * Converts dp to pixels, keeps a display size recorded through setSize, and computes the screen
 * diagonal in inches from display metrics.
 */
package garvovik.common.util;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

import garvovik.common.CommonUtil;

public class ScreenUtil {

    private static Point size = new Point();

    public static int convertDpToPx(int dp) {
        // For example, 10 dp at density 1.5 rounds to 15 px.
        return Math.round(dp
                * (CommonUtil.getContext().getResources().getDisplayMetrics().density));
    }

    public static Point getSize() {
        return size;
    }

    public static void setSize(Display display) {
        // getSize returns this shared Point, which reads (0,0) until setSize has run.
        display.getSize(size);
    }

    public static double getSizeInches() {
        DisplayMetrics dm = CommonUtil.getContext().getResources().getDisplayMetrics();
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        return Math.sqrt(x + y);
    }
}
