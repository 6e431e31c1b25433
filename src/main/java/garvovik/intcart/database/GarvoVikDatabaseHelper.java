/*
 * Creates and migrates the app's local ORMLite database. A static block fills a shared map of
 * per-version raw SQL changes before any instance exists. onUpgrade runs each change whose version
 * lies above oldVersion and at or below newVersion, then hands over to the base class's upgradeDB.
 * onCreate builds the tables from tableList instead.
 */
package garvovik.intcart.database;

import android.content.Context;

import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import garvovik.common.database.DatabaseHelper;
import garvovik.common.util.SWLog;
import garvovik.intcart.model.account.Address;
import garvovik.intcart.model.account.OrderAddress;
import garvovik.intcart.model.cart.ItemCart;
import garvovik.intcart.model.order.Order;
import garvovik.intcart.model.order.OrderItem;
import garvovik.intcart.model.search.Recent;
import garvovik.intcart.model.supermarket.CategoryProduct;
import garvovik.intcart.model.supermarket.category.Category;
import garvovik.intcart.model.supermarket.category.ChildrenCategory;
import garvovik.intcart.model.supermarket.product.Filter;
import garvovik.intcart.model.supermarket.product.Product;

/**
 * Helper for garvovik.db at schema version 4. tableList holds the classes whose tables are
 * created on a fresh install.
 */
public class GarvoVikDatabaseHelper extends DatabaseHelper {
    protected static final Class<?>[] tableList = new Class<?>[] { Product.class, Category.class, ChildrenCategory.class, CategoryProduct.class, ItemCart.class, Address.class, OrderAddress.class, Order.class, OrderItem.class, Recent.class, Filter.class };
    /**
     * Static and shared by all instances; maps a target schema version to its changes, in the
     * order they were registered.
     */
    private static Map<Integer, List<UpdateRunnable>> updateRunnable = new HashMap<Integer, List<UpdateRunnable>>();
    private File dbFile;
    public GarvoVikDatabaseHelper(Context context) {
        super(context, "garvovik.db", 4);
        dbFile = context.getDatabasePath("garvovik.db");
    }

    /**
     * Creates the list for a version on first use; later registrations for the same version are
     * appended and run after the earlier ones.
     */
    protected static void setUpdateRunnable(Integer version, UpdateRunnable runnable) {
        if (!updateRunnable.containsKey(version)) {
            updateRunnable.put(version, new ArrayList<UpdateRunnable>());
        }
        updateRunnable.get(version).add(runnable);
    }

    static {
        // Adds totalItemCount to Category. Any exception is only printed, so a failed ALTER, for
        // example one whose column already exists, doesn't stop the upgrade.
        GarvoVikDatabaseHelper.setUpdateRunnable(2, new UpdateRunnable() {
            @Override
            public void update(DatabaseHelper dbHelper) {
                try {
                    dbHelper.getDao(Category.class)
                            .executeRaw("ALTER TABLE `Category` ADD COLUMN totalItemCount INTEGER;");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Adds maxArticle to Product; failures are printed and ignored, as for version 2.
        GarvoVikDatabaseHelper.setUpdateRunnable(3, new UpdateRunnable() {
            @Override
            public void update(DatabaseHelper dbHelper) {
                try {
                    dbHelper.getDao(Product.class)
                            .executeRaw("ALTER TABLE `Product` ADD COLUMN maxArticle INTEGER;");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Adds active to the Order table; raw SQL is not tied to the entity whose DAO runs it.
        GarvoVikDatabaseHelper.setUpdateRunnable(4, new UpdateRunnable() {
            @Override
            public void update(DatabaseHelper dbHelper) {
                try {
                    dbHelper.getDao(Product.class)
                            .executeRaw("ALTER TABLE `Order` ADD COLUMN active INTEGER;");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Copies tableList into a new ArrayList, so the static array itself is never handed to the
        // base class.
        super.createDB(database, connectionSource, new ArrayList<Class<?>>(Arrays.asList(tableList)));
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        SWLog.d("Nilo", "upgradeDB " + oldVersion + " -> " + newVersion);
        // check which updates must run before reaching the current version

        for (int updateVersion : updateRunnable.keySet()) {
            // Example: upgrading from 2 to 4 runs the version 3 and version 4 changes and skips
            // version 2.
            if (oldVersion < updateVersion && newVersion >= updateVersion) {
                List<UpdateRunnable> list = updateRunnable.get(updateVersion);
                // A registered version always has a list; this check only protects against a
                // missing entry.
                if (list != null) {
                    for (UpdateRunnable runnable : list) {
                        SWLog.d("Nilo", "Running update for " + updateVersion);
                        runnable.update(this);
                    }
                }
            }
        }

        // upgrade DB to current version
        super.upgradeDB(database, connectionSource, oldVersion, newVersion, new ArrayList<Class<?>>());
    }

    /**
     * Receives the helper itself, so a change can obtain DAOs through getDao.
     */
    protected interface UpdateRunnable {
        void update(DatabaseHelper dbHelper);
    }
}
