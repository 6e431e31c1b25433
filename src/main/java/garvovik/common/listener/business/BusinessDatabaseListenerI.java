package garvovik.common.listener.business;

import garvovik.common.listener.BaseListenerI;

public interface BusinessDatabaseListenerI<T> extends BaseListenerI {

    /**
     * Receives the result of the database operation.
     */
    void onDatabaseSuccess(T result);
}
