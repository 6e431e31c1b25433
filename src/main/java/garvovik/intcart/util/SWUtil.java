package garvovik.intcart.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;

import com.garvovik.android.R;

import java.util.Calendar;
import java.util.Locale;

import garvovik.common.util.ScreenUtil;
import garvovik.intcart.Config;

/**
 * Formatting, cache and device helpers. init must run before getVersionName and getDevice.
 */
public class SWUtil {

    private static Context context;

    public static void init(Context c) {
        context = c;
    }

    /**
     * Display price: the currency symbol, then the value with two decimals and a "." separator,
     * e.g. 12.5 gives "$12.50".
     */
    public static String priceFormat(float price) {
        return Config.getCurrencySymbol() + get2Decimals(price);
    }

    /**
     * Plain value with two decimals and a "." separator whatever the device locale, e.g. 9.5 gives
     * "9.50". Used for values sent to the server and to analytics.
     */
    public static String get2Decimals(float value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Seconds from now until the next 03:00 local time, always above zero; the cache lifetime of
     * the category tree and product pages.
     */
    public static Integer getSeconds3am() {
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, 3);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (!next.after(now)) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        long millis = next.getTimeInMillis() - now.getTimeInMillis();
        return (int) ((millis + 999) / 1000);
    }

    /**
     * Tells the user that no location is available, with a button that opens the location
     * settings. Does nothing without an activity (e.g. a detached fragment).
     */
    public static void showLocationDialog(final Activity activity) {
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.noLocation_zipcode)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The app's version name from the package manager, or "" if it cannot be read.
     */
    public static String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Screen diagonal in inches with one decimal, e.g. "5.5".
     */
    public static String getSizeInches() {
        return String.format(Locale.US, "%.1f", ScreenUtil.getSizeInches());
    }

    /**
     * "tablet" for large and extra-large screens, otherwise "phone".
     */
    public static String getDevice() {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }
}
