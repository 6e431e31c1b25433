/*
 * Request body for starting checkout. It is filled through setters and written to JSON by
 * InitCheckOutREST, and fields never set stay null.
 */
package garvovik.intcart.service.checkout.init;

import java.util.List;

import garvovik.intcart.service.cart.param.ItemCartParam;

public class CheckOutInitParam {

    private String supplierId;
    /**
     * The total is kept as a String, so it is sent as whatever text the caller formats.
     */
    private String grandTotal;
    private List<ItemCartParam> order;

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public void setGrandTotal(String grandTotal) {
        this.grandTotal = grandTotal;
    }

    public void setOrder(List<ItemCartParam> order) {
        this.order = order;
    }

}
