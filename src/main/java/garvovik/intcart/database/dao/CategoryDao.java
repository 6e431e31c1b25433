/*
 * Looks up a category's children in the Category table. The parent's ChildrenCategory links are
 * turned into an OR query on categoryId, sorted by the sort column.
 */
package garvovik.intcart.database.dao;

import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import garvovik.common.database.BaseDao;
import garvovik.intcart.model.supermarket.category.Category;
import garvovik.intcart.model.supermarket.category.ChildrenCategory;

public class CategoryDao extends BaseDao<Category, String> {

    /**
     * Returns an empty list if the parent id matches no row or the parent has no child links.
     * Otherwise it returns the child categories in ascending sort order.
     */
    public List<Category> getChildren(String idCategory) throws SQLException {

        Category category = selectById(idCategory);

        List<Category> categories = null;

        if (category == null) {

            categories = new ArrayList<>();

        } else {

            // One eq clause per child goes into this builder, so with three children the loop adds
            // three clauses.
            Where<Category, String> categoryQueryBuilder = dao.queryBuilder().orderBy("sort", true).where();

            for (ChildrenCategory childrenCategory : category.getChildren()) {
                categoryQueryBuilder.eq("categoryId", childrenCategory.getChildren());
            }

            // The builder is queried only when it holds clauses; with no children an empty list is
            // returned instead.
            if (category.getChildren().isEmpty()) {
                categories = new ArrayList<>();
            } else {
                // or(n) joins the last n clauses. For three children this gives categoryId = a OR
                // categoryId = b OR categoryId = c.
                categoryQueryBuilder.or(category.getChildren().size());
                categories = categoryQueryBuilder.query();
            }
        }

        return categories;
    }

}
