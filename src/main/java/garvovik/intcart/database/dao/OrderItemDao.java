/*
 * DAO for OrderItem rows that adds a lookup of the items belonging to one order.
 */
package garvovik.intcart.database.dao;

import java.sql.SQLException;
import java.util.List;

import garvovik.common.database.BaseDao;
import garvovik.intcart.model.order.OrderItem;

public class OrderItemDao extends BaseDao<OrderItem, Integer> {
    public List<OrderItem> getOrderItembyOrder(Integer orderId) throws SQLException {

        // Filters on the order_id column directly rather than on the field name.
        return dao.queryBuilder().where().eq("order_id", orderId).query();

    }

}
