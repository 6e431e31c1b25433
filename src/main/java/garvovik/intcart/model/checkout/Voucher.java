/*
 * Holds a coupon's code and money value together with a grand total. Only getters exist, and
 * cuponMoneyLabel turns the money value into display text.
 */
package garvovik.intcart.model.checkout;

import garvovik.intcart.util.SWUtil;

public class Voucher {
    private float grandTotal;
    private String couponCode;
    private float couponMoneyValue;

    @Override
    public String toString() {
        return "Voucher{" +
                "grandTotal=" + grandTotal +
                ", couponCoude='" + couponCode + '\'' +
                ", couponMoneyValue='" + couponMoneyValue + '\'' +
                '}';
    }

    public float getCouponMoneyValue() {
        return couponMoneyValue;
    }

    /**
     * Formats couponMoneyValue through SWUtil.priceFormat; unlike Order's coupon label, it adds no
     * minus sign.
     */
    public String cuponMoneyLabel() {
        return SWUtil.priceFormat(couponMoneyValue);
    }

    public float getGrandTotal() {
        return grandTotal;
    }

    public String getCouponCode() {
        return couponCode;
    }
}
