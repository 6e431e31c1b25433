/*
 * Moves success handling off the UI thread. onResponse starts an AsyncTask that runs
 * onSuccessBackground on the shared thread pool and turns an SQLException into a Failure through
 * DatabaseErrorHandler. Back on the UI thread it calls either onFailure or onSuccessUi with the
 * background result, then onFinish.
 */
package garvovik.common.listener.service;

import android.os.AsyncTask;

import java.sql.SQLException;

import garvovik.common.database.DatabaseErrorHandler;
import garvovik.common.listener.BaseListenerI;
import garvovik.common.restservice.error.Failure;

public abstract class ServiceAsyncListener<T> extends BaseServiceListener<T> implements ServiceAsyncListenerI<T>, ServiceListenerI<T> {

    public ServiceAsyncListener() {
        super();
    }

    public ServiceAsyncListener(BaseListenerI nextListener) {
        super(nextListener);
    }

    @Override
    public final void onResponse(final T response, final Boolean fromCache) {
        new AsyncTask<T, Void, T>() {

            private Failure failure;

            @Override
            protected T doInBackground(T... params) {
                try {
                    // Whatever onSuccessBackground returns, possibly a different object, is what
                    // onSuccessUi receives.
                    return onSuccessBackground(params[0], fromCache);
                } catch (SQLException e) {
                    failure = DatabaseErrorHandler.parseError(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(T result) {
                if (failure != null) {
                    onFailure(failure);
                } else {
                    onSuccessUi(result);
                }
                onFinish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
    }
}
