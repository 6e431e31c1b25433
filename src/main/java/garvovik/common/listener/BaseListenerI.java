package garvovik.common.listener;

import garvovik.common.restservice.error.Failure;

/**
 * Every call gives onStart, then a success or onFailure, then onFinish once.
 */
public interface BaseListenerI {

    void onStart();

    void onFinish();

    void onFailure(Failure failure);
}
