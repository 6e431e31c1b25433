/*
 * log discards its message; the method body is empty.
 */
package garvovik.common.util;

public class PerformanceUtil {
    public static void log(String msg) {
    }
}
