package garvovik.intcart.database.dao;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import garvovik.common.database.BaseDao;
import garvovik.intcart.model.supermarket.product.Product;

public class ProductDao extends BaseDao<Product, String> {

    /**
     * One eq clause per id, joined by or(n), so n ids match up to n products by sourceSku. No ids
     * match no products.
     */
    public List<Product> getProducts(List<String> ids) throws SQLException {
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        Where<Product, String> where = dao.queryBuilder().where();
        for (String id : ids) {
            where.eq("sourceSku", id);
        }
        where.or(ids.size());
        return where.query();
    }

}
