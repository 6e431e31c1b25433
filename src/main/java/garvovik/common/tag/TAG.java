/*
 * Declares TAG, a class with no fields or methods.
 */
package garvovik.common.tag;

public class TAG {
}
