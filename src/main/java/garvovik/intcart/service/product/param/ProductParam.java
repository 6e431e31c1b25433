/*
 * Query input for ProductREST. Category, supplier and page are set only in the constructor and
 * read through getters.
 */
package garvovik.intcart.service.product.param;

public class ProductParam {

    private String categoryId;
    private String supplierId;
    private int page;

    /**
     * Argument order is category, supplier, page. Swapping the two strings still compiles but
     * sends the category as the supplier.
     */
    public ProductParam(String categoryId, String supplier, int page) {
        this.categoryId = categoryId;
        this.supplierId = supplier;
        this.page = page;
    }

    @Override
    public String toString() {
        return "ProductParam{" +
                "supplierId='" + supplierId + '\'' +
                ", page=" + page +
                ", categoryId='" + categoryId + '\'' +
                '}';
    }

    /**
     * Named getSupplier but returns supplierId, which ProductREST puts into the URL path.
     */
    public String getSupplier() {
        return supplierId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getPage() {
        return page;
    }
}
