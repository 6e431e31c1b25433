/*
 * DAO for Recent entries, adding a listing ranked by how often each was used.
 */
package garvovik.intcart.database.dao;

import java.sql.SQLException;
import java.util.List;

import garvovik.common.database.BaseDao;
import garvovik.intcart.model.search.Recent;

public class RecentDao extends BaseDao<Recent, String> {

    /**
     * Sorts by frequency descending; entries with equal frequency are ordered newest date first.
     */
    public List<Recent> selectAllByFrequency() throws SQLException {
        return dao.queryBuilder()
                .orderBy("frequency", false)
                .orderBy("date", false)
                .query();
    }
}
