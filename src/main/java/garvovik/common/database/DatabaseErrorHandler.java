/*
 * Logs the SQLException, then packs it into a DATABASE_ERROR Failure whose response text is the
 * exception's message.
 */
package garvovik.common.database;

import java.sql.SQLException;

import garvovik.common.restservice.error.Failure;
import garvovik.common.restservice.error.FailureType;
import garvovik.common.util.SWLog;

/**
 * Turns a database exception into a Failure. Not android.database.DatabaseErrorHandler.
 */
public final class DatabaseErrorHandler {

    private DatabaseErrorHandler() {
    }

    public static Failure parseError(SQLException e) {
        SWLog.e("Database", "Database error: " + e);

        Failure failure = new Failure();
        failure.setType(FailureType.DATABASE_ERROR);
        failure.setThrowable(e);
        // No volley error is set, so getResponseObject returns null for this failure.
        failure.setResponse(e.getMessage());
        return failure;
    }
}
