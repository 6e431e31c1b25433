/*
 * Wraps AsyncTask so an optional listener is told when work starts, before doInBackground, and
 * when it finishes, in onPostExecute. A null listener skips both calls.
 */
package garvovik.common.task;

import android.os.AsyncTask;

import garvovik.common.listener.BaseListenerI;
import garvovik.common.listener.business.ListenerUtil;

public abstract class SWAsyncTask<P, T> extends AsyncTask<P, Void, T> {
    private final BaseListenerI listener;

    public SWAsyncTask(BaseListenerI listener) {
        this.listener = listener;
    }

    final protected void onPreExecute() {
        if (listener != null) {
            ListenerUtil.start(listener);
        }
    }

    /**
     * Subclasses that override this must call super, or the finish callback never fires.
     */
    protected void onPostExecute(T result) {
        if (listener != null) {
            ListenerUtil.finish(listener);
        }
    }

    @Override
    protected abstract T doInBackground(P... params);
}
