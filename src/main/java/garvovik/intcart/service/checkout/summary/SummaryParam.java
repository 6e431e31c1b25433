/*
 * Holds the supplier, address, time slot and coupon code that SummaryREST writes to JSON as an
 * order summary request body. It has no getters, so only that serialization reads its fields.
 */
package garvovik.intcart.service.checkout.summary;

public class SummaryParam {

    private String supplierId;
    private int addressId;
    private String timeSlotId;
    private String couponCode;

    public SummaryParam(String supplierId, int addressId, String timeSlotId, String couponCode) {
        this.supplierId = supplierId;
        this.addressId = addressId;
        this.timeSlotId = timeSlotId;
        this.couponCode = couponCode;
    }

    /**
     * Quotes every value, including the int addressId, and prints null fields as null.
     */
    @Override
    public String toString() {
        return "SummaryParam{" +
                "supplierId='" + supplierId + '\'' +
                ", addressId='" + addressId + '\'' +
                ", timeSlotId='" + timeSlotId + '\'' +
                ", couponCode='" + couponCode + '\'' +
                '}';
    }

}
