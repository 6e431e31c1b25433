/*
 * Value holder for the supplier details request: the supplier id fills the URL path and the
 * zipcode is sent as "zipCode".
 */
package garvovik.intcart.service.supplier;

public class DetailsParam {

    private String supplierId;
    private String zipcode;

    public DetailsParam(String supplierId, String zipcode) {
        this.supplierId = supplierId;
        this.zipcode = zipcode;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public String getZipcode() {
        return zipcode;
    }
}
