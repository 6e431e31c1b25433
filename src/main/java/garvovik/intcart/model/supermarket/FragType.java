package garvovik.intcart.model.supermarket;

/**
 * Application fragment type
 */
public enum FragType {
    /**
     * Append new kinds at the end wherever ordinal() or declaration order is relied on.
     */
    CATEGORY,
    PRODUCT,
    SUPPLIER,
    ZIPCODE,
}
