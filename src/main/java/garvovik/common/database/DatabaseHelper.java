package garvovik.common.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.sql.SQLException;
import java.util.List;

import garvovik.common.database.requestcache.RequestCache;

/**
 * The app's ORMLite open helper, on Android's SQLite: the database is not encrypted. Its Android
 * hooks call the SQLCipher-typed hooks the app overrides, with a null database, since those only
 * work through the ConnectionSource. SQLCipher's native library is never loaded.
 */
public abstract class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * The helper last constructed; the DAOs take their ORMLite DAOs from it.
     */
    private static volatile DatabaseHelper helper;

    public DatabaseHelper(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
        helper = this;
    }

    public static DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * Creates the tables of a fresh install.
     */
    public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    /**
     * Brings an existing database from oldVersion to newVersion.
     */
    public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion);

    @Override
    public final void onCreate(android.database.sqlite.SQLiteDatabase database, ConnectionSource connectionSource) {
        SQLiteDatabase noCipherDatabase = null;
        onCreate(noCipherDatabase, connectionSource);
    }

    @Override
    public final void onUpgrade(android.database.sqlite.SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        SQLiteDatabase noCipherDatabase = null;
        onUpgrade(noCipherDatabase, connectionSource, oldVersion, newVersion);
    }

    /**
     * Creates a table for each class, and the common layer's RequestCache table.
     */
    protected void createDB(SQLiteDatabase database, ConnectionSource connectionSource, List<Class<?>> tables) {
        try {
            for (Class<?> table : tables) {
                TableUtils.createTable(connectionSource, table);
            }
            TableUtils.createTableIfNotExists(connectionSource, RequestCache.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs after the app's migrations: creates the listed tables and the RequestCache table where
     * they are missing.
     */
    protected void upgradeDB(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion, List<Class<?>> tables) {
        try {
            for (Class<?> table : tables) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
            TableUtils.createTableIfNotExists(connectionSource, RequestCache.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
