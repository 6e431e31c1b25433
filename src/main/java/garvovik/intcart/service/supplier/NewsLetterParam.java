/*
 * Newsletter signup request, handed whole to the JSON serialiser as the POST body; it carries an
 * email and a delivery area code.
 */
package garvovik.intcart.service.supplier;

public class NewsLetterParam {
    private String email;
    private String deliveryAreaCode;

    public NewsLetterParam(String email, String deliveryAreaCode) {
        this.email = email;
        this.deliveryAreaCode = deliveryAreaCode;
    }

    public String getDeliveryAreaCode() {
        return deliveryAreaCode;
    }
}
