/*
 * DAO for OrderAddress rows keyed by an integer id, with no extra queries.
 */
package garvovik.intcart.database.dao;

import garvovik.common.database.BaseDao;
import garvovik.intcart.model.account.OrderAddress;

public class OrderAddressDao extends BaseDao<OrderAddress, Integer> {
}
