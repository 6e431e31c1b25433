/*
 * Collects a report of a product missing from a store: name, brand, package size, store, zip code
 * and free text. It has setters only, so its values leave the object only when MissingProductREST
 * serializes it.
 */
package garvovik.intcart.service.product.param;

public class MissingProductParam {

    private String additionalInfo;
    private String packageSize;
    private String productBrand;
    private String productName;
    private String store;
    private String zipCode;

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setStore(String store) {
        this.store = store;
    }

    /**
     * Note the lower-case b in this setter's name; it still fills productBrand.
     */
    public void setProductbrand(String productbrand) {
        this.productBrand = productbrand;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}
