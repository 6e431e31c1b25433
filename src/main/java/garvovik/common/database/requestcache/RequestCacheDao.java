package garvovik.common.database.requestcache;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import garvovik.common.database.BaseDao;

public class RequestCacheDao extends BaseDao<RequestCache, Integer> {

    /**
     * The newest stored response of this request, or null when there is none or it has expired. A
     * null argument matches only a NULL column.
     */
    public RequestCache selectByRequest(String url, String params, String headers, String body) throws SQLException {
        QueryBuilder<RequestCache, Integer> query = dao.queryBuilder();
        query.orderBy("date", false);
        whereRequest(query, url, params, headers, body);

        RequestCache cache = dao.queryForFirst(query.prepare());
        return cache != null && cache.isValid(System.currentTimeMillis()) ? cache : null;
    }

    /**
     * Deletes the stored responses of this request, with the same matching as selectByRequest.
     */
    public void deleteByRequest(String url, String params, String headers, String body) throws SQLException {
        DeleteBuilder<RequestCache, Integer> delete = dao.deleteBuilder();
        whereRequest(delete, url, params, headers, body);
        dao.delete(delete.prepare());
    }

    private static void whereRequest(StatementBuilder<RequestCache, Integer> builder, String url, String params, String headers, String body) throws SQLException {
        Where<RequestCache, Integer> where = builder.where();
        matches(where, "url", url);
        matches(where, "params", params);
        matches(where, "headers", headers);
        matches(where, "body", body);
        where.and(4);
    }

    private static void matches(Where<RequestCache, Integer> where, String column, String value) throws SQLException {
        if (value == null) {
            where.isNull(column);
        } else {
            where.eq(column, new SelectArg(value));
        }
    }
}
