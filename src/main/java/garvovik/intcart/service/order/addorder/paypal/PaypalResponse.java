/*
 * Holds the reply to a PayPal order: a URL read from the redirect_url key, which getRedirectUrl
 * returns unchanged and toString prints.
 */
package garvovik.intcart.service.order.addorder.paypal;

import com.google.gson.annotations.SerializedName;

public class PaypalResponse {

    @SerializedName("redirect_url")
    private String redirectUrl;

    @Override
    public String toString() {
        return "PaypalResponse{" +
                "redirectUrl='" + redirectUrl + '\'' +
                '}';
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
