/*
 * Attaches initThrowable as the cause of the deepest throwable in the chain. A null argument, or a
 * throwable that rejects initCause, leaves the chain unchanged.
 */
package garvovik.common.util;

public class ErrorUtil {
    public static void setLowestCause(Throwable throwable, Throwable initThrowable) {
        if(throwable!=null&&initThrowable!=null) {
            Throwable t = throwable;
            try {
                while (t.getCause() != null) {
                    t = t.getCause();
                }
                t.initCause(initThrowable);
            } catch (Throwable ignored) {
            }
        }
    }
}
