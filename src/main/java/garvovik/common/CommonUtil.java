package garvovik.common;

import android.content.Context;

import garvovik.common.sharedpreferences.SWSharedPreferences;

/**
 * Holds the application context for the common layer. init must run first, before any other
 * common class is used.
 */
public final class CommonUtil {

    /**
     * Read from worker threads too (for example OfflineHandler's asset read), hence volatile.
     */
    private static volatile Context context;

    private CommonUtil() {
    }

    /**
     * Stores the application context, then opens the shared preferences, which read it.
     */
    public static void init(Context context) {
        CommonUtil.context = context.getApplicationContext();
        SWSharedPreferences.init();
    }

    public static Context getContext() {
        return context;
    }
}
