/*
 * DAO for Address rows keyed by an integer id, adding nothing to BaseDao.
 */
package garvovik.intcart.database.dao;

import garvovik.common.database.BaseDao;
import garvovik.intcart.model.account.Address;

public class AddressDao extends BaseDao<Address, Integer> {
}
