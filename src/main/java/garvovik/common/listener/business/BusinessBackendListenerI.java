package garvovik.common.listener.business;

import garvovik.common.listener.BaseListenerI;

public interface BusinessBackendListenerI<T> extends BaseListenerI {

    /**
     * Receives the result the backend call produced.
     */
    void onServerSuccess(T result);
}
