/*
 * Splits a user's orders by status. Current orders are those with status exportable or exported;
 * previous orders are all others. Both lists are sorted by deliveryTime, latest first.
 */
package garvovik.intcart.database.dao;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

import garvovik.common.database.BaseDao;
import garvovik.intcart.model.order.Order;

public class OrderDao extends BaseDao<Order, Integer> {

    public List<Order> getCurrentOrders(int userId) throws SQLException {

        // Clauses stack up in order; or(2) and and(2) each combine the most recent clauses on the
        // stack.
        Where<Order, Integer> orderQueryBuilder = dao.queryBuilder().orderBy("deliveryTime", false).where();
        orderQueryBuilder.eq("status", "exportable");
        orderQueryBuilder.eq("status", "exported");
        orderQueryBuilder.or(2);

        // and(2) joins the OR group built above with this userId clause, giving (exportable OR
        // exported) AND userId.
        orderQueryBuilder.eq("userId", userId);
        orderQueryBuilder.and(2);

        return orderQueryBuilder.query();
    }

    public List<Order> getPreviousOrders(int userId) throws SQLException {

        Where<Order, Integer> orderQueryBuilder = dao.queryBuilder().orderBy("deliveryTime", false).where();

        // Each not() negates the clause that follows it, so three clauses are stacked: NOT
        // exportable, NOT exported and the userId match.
        orderQueryBuilder.not();
        orderQueryBuilder.eq("status", "exportable");
        orderQueryBuilder.not();
        orderQueryBuilder.eq("status", "exported");

        orderQueryBuilder.eq("userId", userId);
        // and(3) joins all three clauses, so an order with status "cancelled" for this user is
        // returned and one with "exported" is not.
        orderQueryBuilder.and(3);

        return orderQueryBuilder.query();
    }

    /**
     * No ordering is applied, unlike the two status queries.
     */
    public List<Order> getAllUserOrder(int userId) throws SQLException {
        return dao.queryBuilder().where().eq("userId",userId).query();
    }
}
