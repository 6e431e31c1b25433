package garvovik.intcart.model.cart;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import garvovik.common.task.DatabaseTask;
import garvovik.intcart.Config;
import garvovik.intcart.database.dao.ItemCartDao;
import garvovik.intcart.service.cart.param.ItemCartParam;

/**
 * Shopping cart as a map from SKU to quantity. Each change is mirrored into the ItemCart table
 * through a DatabaseTask run by execute(). Writes through put, putAll, remove, removeAll and clean
 * hit both the map and the database. putNoBD and the getters touch only the map.
 */
public class Cart extends HashMap<String, Integer> {

    /**
     * getItemCartDao replaces this with a new ItemCartDao on every database operation.
     */
    private static ItemCartDao itemCartDao = new ItemCartDao();

    @Override
    public String toString() {
        // For a cart holding "a" with quantity 2, this builds "Cart[ , key: a value: 2 ]", with a
        // comma before even the first entry.
        String aux = "Cart[ ";
        for (String key : keySet()) {
            aux += ", key: " + key + " value: " + get(key);
        }
        aux += " ]";
        return aux;
    }

    /**
     * Builds a new list with one ItemCartParam per entry, in the map's iteration order.
     */
    public List<ItemCartParam> getCart() {
        List<ItemCartParam> itemCartParams = new ArrayList<>();

        for (String key : keySet()) {
            itemCartParams.add(new ItemCartParam(key, get(key)));
        }

        return itemCartParams;
    }

    /**
     * Updates the map only, skipping the database write that put performs.
     */
    public void putNoBD(String simpleSku, Integer qnt) {
        super.put(simpleSku, qnt);
    }

    @Override
    public Integer put(String simpleSku, Integer qnt) {

        // A positive quantity is saved under Config.SUPPLIER_ID and stored in the map. Zero or
        // less removes the SKU instead, so put("x", 0) deletes x. A null quantity throws
        // NullPointerException on unboxing.
        if (qnt > 0) {
            addUpdateToDatabase(new ItemCart(simpleSku, qnt, Config.SUPPLIER_ID));
            return super.put(simpleSku, qnt);
        } else {
            return remove(simpleSku);
        }
    }

    public void putAll(List<ItemCart> itemCarts) {

        // The whole list is saved first, then copied into the map. Each item keeps its own
        // supplierId rather than Config.SUPPLIER_ID.
        addUpdateToDatabase(itemCarts);

        for (ItemCart itemCart : itemCarts) {
            super.put(itemCart.getSourceSku(), itemCart.getQuantity());
        }

    }

    @Override
    public Integer remove(Object simpleSku) {
        // The database delete is queued before the map entry is dropped, so super.get still sees
        // the current quantity.
        removeToDatabase(new ItemCart((String) simpleSku, super.get(simpleSku), Config.SUPPLIER_ID));
        return super.remove(simpleSku);
    }


    public void removeAll(List<ItemCart> itemCarts) {

        // Rows are deleted first, then each item's SKU is removed from the map.
        removeToDatabase(itemCarts);

        for (ItemCart itemCart : itemCarts) {
            super.remove(itemCart.getSourceSku());
        }

    }

    public void clean() {
        // Asks the DAO's deleteAll to run, then empties the map.
        cleanDatabase();
        clear();
    }


    private void addUpdateToDatabase(final ItemCart itemCart) {
        new DatabaseTask<Void, Void>(null) {
            @Override
            protected Void dbOperation(Void... params) throws SQLException {
                // Items built by put never carry a date, so each put stamps the time of the latest
                // change. getCartbySupplier then lists recently changed items first.
                if (itemCart.getDate() == null) {
                    itemCart.setDate(new Date());
                }
                getItemCartDao().createOrUpdate(itemCart);
                return null;
            }
        }.execute();
    }

    private void addUpdateToDatabase(final List<ItemCart> itemCarts) {
        new DatabaseTask<Void, Void>(null) {
            @Override
            protected Void dbOperation(Void... params) throws SQLException {

                for (ItemCart itemCart : itemCarts) {
                    // Items that already carry a date keep it; only undated ones are stamped with
                    // the current time.
                    if (itemCart.getDate() == null) {
                        itemCart.setDate(new Date());
                    }
                }

                getItemCartDao().createOrUpdate(itemCarts);
                return null;
            }
        }.execute();
    }

    private void removeToDatabase(final ItemCart itemCart) {
        new DatabaseTask<Void, Void>(null) {
            @Override
            protected Void dbOperation(Void... params) throws SQLException {
                // Runs the delete through the DAO's delete for this item.
                getItemCartDao().delete(itemCart);
                return null;
            }
        }.execute();
    }

    private void removeToDatabase(final List<ItemCart> itemCarts) {
        new DatabaseTask<Void, Void>(null) {
            @Override
            protected Void dbOperation(Void... params) throws SQLException {
                // Passes the whole list to the DAO in one delete call.
                getItemCartDao().delete(itemCarts);
                return null;
            }
        }.execute();
    }

    private void cleanDatabase() {
        new DatabaseTask<Void, Void>(null) {
            @Override
            protected Void dbOperation(Void... params) throws SQLException {
                getItemCartDao().deleteAll();
                return null;
            }
        }.execute();
    }

    /**
     * Creates a new DAO on each call and stores it in the static field before returning it.
     */
    private static ItemCartDao getItemCartDao() {
        itemCartDao =  new ItemCartDao();
        return itemCartDao;
    }
}
