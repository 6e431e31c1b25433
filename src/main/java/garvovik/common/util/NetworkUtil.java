package garvovik.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import garvovik.common.CommonUtil;

/**
 * Network state, and listeners told when it changes. A connectivity receiver is registered with
 * the application's first listener; it runs on the main thread and calls every registered listener
 * when the state differs from the one last seen.
 */
public final class NetworkUtil {

    public interface NetworkAvailableListener {
        void onNetworkAvailable();

        void onNetworkUnavailable();
    }

    private static final Set<NetworkAvailableListener> listeners = new LinkedHashSet<>();
    /**
     * The application context the receiver is registered on; a new application registers anew.
     */
    private static Context receiverContext;
    private static boolean lastAvailable;

    private NetworkUtil() {
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) CommonUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Calls the listener once, now, with the current state.
     */
    public static void fireListener(NetworkAvailableListener l) {
        if (isNetworkAvailable()) {
            l.onNetworkAvailable();
        } else {
            l.onNetworkUnavailable();
        }
    }

    public static synchronized void addListener(NetworkAvailableListener l) {
        listeners.add(l);
        if (receiverContext != CommonUtil.getContext()) {
            receiverContext = CommonUtil.getContext();
            lastAvailable = isNetworkAvailable();
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onConnectivityChanged();
                }
            };
            receiverContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void removeListener(NetworkAvailableListener l) {
        listeners.remove(l);
    }

    private static void onConnectivityChanged() {
        boolean available = isNetworkAvailable();
        ArrayList<NetworkAvailableListener> copy;
        synchronized (NetworkUtil.class) {
            if (available == lastAvailable) {
                return;
            }
            lastAvailable = available;
            copy = new ArrayList<>(listeners);
        }
        // A copy, so a listener may add or remove listeners while being called.
        for (NetworkAvailableListener l : copy) {
            fireListener(l);
        }
    }
}
