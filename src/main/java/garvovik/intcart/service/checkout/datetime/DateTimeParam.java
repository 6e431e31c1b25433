/*
 * Carries the supplier id and address id that DateTimeREST turns into request parameters.
 */
package garvovik.intcart.service.checkout.datetime;

public class DateTimeParam {

    private String supplierId;
    private int addressId;

    public DateTimeParam(String supplierId, int addressId) {
        this.supplierId = supplierId;
        this.addressId = addressId;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public int getAddressId() {
        return addressId;
    }

}
