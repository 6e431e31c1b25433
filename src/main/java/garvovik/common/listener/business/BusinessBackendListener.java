package garvovik.common.listener.business;

import garvovik.common.listener.BaseListener;

/**
 * The screen's listener for a backend call. onStart, onFailure and onFinish do nothing unless
 * overridden.
 */
public abstract class BusinessBackendListener<T> extends BaseListener implements BusinessBackendListenerI<T> {

    public BusinessBackendListener() {
        super(null);
    }
}
