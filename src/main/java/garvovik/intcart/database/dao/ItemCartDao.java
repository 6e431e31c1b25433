/*
 * Adds cart queries scoped to one supplierId: a list of that supplier's items and a bulk delete of
 * them.
 */
package garvovik.intcart.database.dao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import garvovik.common.database.BaseDao;
import garvovik.intcart.model.cart.ItemCart;

public class ItemCartDao extends BaseDao<ItemCart, String> {

    /**
     * Newest first: date descending, so the most recently stamped items come first.
     */
    public List<ItemCart> getCartbySupplier(String supplierId) throws SQLException {

        return dao.queryBuilder()
                .orderBy("date", false)
                .where()
                .eq("supplierId", supplierId)
                .query();

    }

    /**
     * Removes every ItemCart row whose supplierId matches, in one DELETE statement.
     */
    public void removeCartbySupplier(String supplierId) throws SQLException {

        DeleteBuilder<ItemCart, String> deleteBuilder = dao.deleteBuilder();
        Where<ItemCart, String> where = deleteBuilder.where();
        where.eq("supplierId", supplierId);
        deleteBuilder.delete();

    }

}
