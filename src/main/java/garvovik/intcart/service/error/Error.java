/*
 * Error body content: a message string plus a list of cart items under notice, read by Gson as
 * part of ErrorMessage.
 */
package garvovik.intcart.service.error;

import java.util.List;

import garvovik.intcart.model.cart.ItemCart;

public class Error {

    private String error;
    private List<ItemCart> notice;

    public String getError() {
        return error;
    }

    public List<ItemCart> getNotice() {
        return notice;
    }

}
