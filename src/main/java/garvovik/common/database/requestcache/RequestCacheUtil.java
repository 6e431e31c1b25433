package garvovik.common.database.requestcache;

import java.sql.SQLException;

import garvovik.common.util.SWLog;

public final class RequestCacheUtil {

    private RequestCacheUtil() {
    }

    /**
     * Stores the response, replacing any stored earlier for the same request. Runs off the main
     * thread; a database error is logged, and the response is then not cached.
     */
    public static void insert(RequestCache cache) {
        try {
            RequestCacheDao dao = new RequestCacheDao();
            dao.deleteByRequest(cache.getUrl(), cache.getParams(), cache.getHeaders(), cache.getBody());
            dao.create(cache);
        } catch (SQLException e) {
            SWLog.e("RequestCache", "Response not cached: " + e);
        }
    }
}
