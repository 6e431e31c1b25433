/*
 * Runs a subclass's dbOperation in the background and keeps any SQLException. Back on the main
 * thread, it reports either a parsed failure or the result to the listener, then calls
 * doPostExecute and finally the base finish callback.
 */
package garvovik.common.task;

import java.sql.SQLException;

import garvovik.common.database.DatabaseErrorHandler;
import garvovik.common.listener.business.BusinessDatabaseListenerI;
import garvovik.common.listener.business.ListenerUtil;
import garvovik.common.util.ErrorUtil;

public abstract class DatabaseTask<P, T> extends SWAsyncTask<P, T> {
    private final BusinessDatabaseListenerI<T> listener;
    private final Throwable initThrowable;
    private SQLException sqlException;

    public DatabaseTask(BusinessDatabaseListenerI<T> listener) {
        super(listener);
        this.listener = listener;
        // Records the stack at construction, so an exception from doPostExecute can be traced back
        // to where the task was created.
        this.initThrowable = new Throwable();
    }

    @Override
    protected final T doInBackground(P... params) {
        T result = null;
        try {
            result = dbOperation(params);
        } catch (SQLException ex) {
            // The result stays null here; onPostExecute chooses failure by checking sqlException,
            // not the result.
            sqlException = ex;
        }
        return result;
    }

    protected abstract T dbOperation(P... params) throws SQLException;

    protected void doPostExecute(T result) {
    }

    @Override
    protected final void onPostExecute(T result) {

        if (listener != null) {
            if (sqlException != null) {
                ListenerUtil.failure(listener, DatabaseErrorHandler.parseError(sqlException));
            } else {
                ListenerUtil.databaseSuccess(listener, result);
            }
        }
        try {
            doPostExecute(result);
        } catch (Throwable t) {
            // Chains the creation stack beneath the deepest cause before the exception is
            // rethrown.
            ErrorUtil.setLowestCause(t, this.initThrowable);
            throw new RuntimeException(t);
        }
        super.onPostExecute(result);
    }
}
