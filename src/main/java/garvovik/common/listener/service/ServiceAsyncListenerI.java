/*
 * Adds a background step that may transform the response or throw SQLException.
 */
package garvovik.common.listener.service;

import java.sql.SQLException;

public interface ServiceAsyncListenerI<T> extends ServiceListenerI<T> {

    public T onSuccessBackground(T response, Boolean fromCache) throws SQLException;
}
