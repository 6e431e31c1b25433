/*
 * Async task base with no listener, so no start or finish callbacks fire.
 */
package garvovik.common.task;

public abstract class BackendTask<P, T> extends SWAsyncTask<P, T> {
    protected BackendTask() {
        super(null);
    }
}
