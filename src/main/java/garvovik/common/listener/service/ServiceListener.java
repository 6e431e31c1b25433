/*
 * Handles a parsed response directly on the calling thread: onSuccessUi receives it, then onFinish
 * runs, with no background step involved.
 */
package garvovik.common.listener.service;

import garvovik.common.listener.BaseListenerI;

public abstract class ServiceListener<T> extends BaseServiceListener<T> implements ServiceListenerI<T> {

    public ServiceListener() {
        super(null);
    }

    public ServiceListener(BaseListenerI nextListener) {
        super(nextListener);
    }

    @Override
    public void onResponse(T response, Boolean fromCache) {
        onSuccessUi(response);
        onFinish();
    }
}
