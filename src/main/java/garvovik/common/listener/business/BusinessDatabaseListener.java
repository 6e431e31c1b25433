package garvovik.common.listener.business;

import garvovik.common.listener.BaseListener;
import garvovik.common.listener.BaseListenerI;

/**
 * The listener of a database operation. onStart, onFailure and onFinish do nothing unless
 * overridden.
 */
public abstract class BusinessDatabaseListener<T> extends BaseListener implements BusinessDatabaseListenerI<T> {

    private final String description;

    public BusinessDatabaseListener() {
        this(null, null);
    }

    /**
     * @param nextListener receives onStart from this listener, may be null
     * @param description  shown by toString, may be null
     */
    public BusinessDatabaseListener(BaseListenerI nextListener, String description) {
        super(nextListener);
        this.description = description;
    }

    @Override
    public String toString() {
        return "[Database listener description=" + description + "]";
    }
}
