/*
 * Holds the reply to an Adyen order call: the new order's id, read from the id_sales_order key.
 */
package garvovik.intcart.service.order.addorder.adyen;

import com.google.gson.annotations.SerializedName;

public class AddOrderResponse {

    @SerializedName("id_sales_order")
    private int idSalesOrder;


    public int getIdSalesOrder() {
        return idSalesOrder;
    }
}
