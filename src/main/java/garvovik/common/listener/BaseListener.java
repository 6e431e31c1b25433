package garvovik.common.listener;

import garvovik.common.listener.business.ListenerUtil;
import garvovik.common.restservice.error.Failure;

/**
 * Base of the service and business listeners, which are mostly anonymous subclasses: the field is
 * private and no method is named start, finish, success or failure, so names in those bodies still
 * reach the enclosing code.
 */
public class BaseListener implements BaseListenerI {

    /**
     * The listener that receives onStart from this one, for a service listener the business
     * listener of the screen.
     */
    private final BaseListenerI nextListener;

    public BaseListener(BaseListenerI nextListener) {
        this.nextListener = nextListener;
    }

    /**
     * Starts the next listener, so the screen's onStart runs when the request starts.
     */
    @Override
    public void onStart() {
        ListenerUtil.start(nextListener);
    }

    /**
     * Does nothing: the controllers finish the next listener after a success, and
     * ListenerUtil.failure finishes it after a failure.
     */
    @Override
    public void onFinish() {
    }

    @Override
    public void onFailure(Failure failure) {
    }
}
