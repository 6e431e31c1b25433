/*
 * Shared tracking string constants, static and reassignable.
 */
package garvovik.intcart.util.tracking.gtagmanager;

public class GTM_VALUE {
    public static String REFERRER = "referrer";
    public static String PUSH = "push";
}
