/*
 * Five product orderings: price and name, each descending or ascending, plus BACKEND.
 */
package garvovik.intcart.util.product;

public enum Sort {

    PRICE_DESC,
    PRICE_ASC,
    NAME_DESC,
    NAME_ASC,
    BACKEND

}
