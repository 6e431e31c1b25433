/*
 * Holds the supplier list found under the JSON "supplier" key.
 */
package garvovik.intcart.model.supplier;

import java.util.List;

public class SupplierWrapper {

    private List<Supplier> supplier;

    public List<Supplier> getSupplier() {
        return supplier;
    }

}
