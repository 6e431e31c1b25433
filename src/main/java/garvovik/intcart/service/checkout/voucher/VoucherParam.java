/*
 * Supplier id and coupon code for a voucher request, read only when VoucherREST writes it to JSON.
 */
package garvovik.intcart.service.checkout.voucher;

public class VoucherParam {

    private String supplierId;
    private String couponCode;

    public VoucherParam(String supplierId, String couponCode) {
        this.supplierId = supplierId;
        this.couponCode = couponCode;
    }
}
