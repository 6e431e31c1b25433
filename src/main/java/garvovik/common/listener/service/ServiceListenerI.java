/*
 * Declares the success callback that receives the parsed response.
 */
package garvovik.common.listener.service;

import garvovik.common.listener.BaseListenerI;

public interface ServiceListenerI<T> extends BaseListenerI {

    public void onSuccessUi(T response);
}
