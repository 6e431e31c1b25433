package garvovik.common.listener.business;

import garvovik.common.listener.BaseListenerI;
import garvovik.common.restservice.error.Failure;

/**
 * Calls the listener callbacks, each skipped for a null listener. The calls are synchronous, so
 * the order of the calls is the order of the callbacks.
 */
public final class ListenerUtil {

    private ListenerUtil() {
    }

    public static void start(BaseListenerI listener) {
        if (listener != null) {
            listener.onStart();
        }
    }

    public static void finish(BaseListenerI listener) {
        if (listener != null) {
            listener.onFinish();
        }
    }

    public static <T> void success(BusinessBackendListenerI<T> listener, T result) {
        if (listener != null) {
            listener.onServerSuccess(result);
        }
    }

    public static <T> void databaseSuccess(BusinessDatabaseListenerI<T> listener, T result) {
        if (listener != null) {
            listener.onDatabaseSuccess(result);
        }
    }

    /**
     * A backend failure also ends the call: the controllers call finish only after a success.
     */
    public static void failure(BusinessBackendListenerI<?> listener, Failure failure) {
        if (listener != null) {
            listener.onFailure(failure);
            listener.onFinish();
        }
    }

    /**
     * A database failure only reports the failure: DatabaseTask calls finish afterwards.
     */
    public static void failure(BusinessDatabaseListenerI<?> listener, Failure failure) {
        if (listener != null) {
            listener.onFailure(failure);
        }
    }
}
