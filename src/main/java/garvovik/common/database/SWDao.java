package garvovik.common.database;

import android.os.Looper;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RawRowObjectMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.GenericRowMapper;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.ObjectFactory;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Wraps an ORMLite Dao and forwards every call to it. Calls that pass through dbAccess first are
 * refused on the Android main thread unless AllowDatabaseOnMainThread is set, and are counted.
 * Calls that skip dbAccess, such as builders, metadata, connection and cache control, are neither
 * checked nor counted.
 */
public class SWDao<T, ID> implements Dao<T, ID> {

    /**
     * Static, so one total is shared by every SWDao instance in the process. It grows only for
     * checked calls made while the delegate reports auto-commit on, and the code here never resets
     * it.
     */
    private static int dbAccessCount = 0;
    /**
     * Per instance. It is reset to 0 when callBatchTasks starts and grows with checked calls made
     * while auto-commit is off, so after a batch it holds how many checked calls ran inside it. A
     * nested callBatchTasks on the same instance resets it and discards the outer count so far.
     */
    private int dbBatchAccessCount = 0;
    /**
     * Process-wide switch that every instance reads on every checked call. Setting it true lifts
     * the main-thread check for all wrappers at once.
     */
    public static boolean AllowDatabaseOnMainThread = false;

    /**
     * Assigned only in the constructor. A null delegate is not rejected there; the first forwarded
     * call then throws NullPointerException.
     */
    private Dao<T, ID> dao;

    /**
     * Calls made on the delegate directly, rather than through this wrapper, bypass both the
     * main-thread check and the counts.
     */
    public SWDao(Dao<T, ID> dao) {
        this.dao = dao;
    }

    /**
     * Guard run before each checked delegate call. It throws before the counters change, so a
     * refused call is never counted and never reaches the database. The caller builds the funcName
     * text before this runs, which calls toString on the data, query or collection argument; a
     * null argument simply becomes "null".
     */
    protected void dbAccess(String funcName) {

        // Looper.myLooper() is null on a thread without a looper, so such a thread never matches
        // and is allowed. Only the thread that owns the main looper is refused; background threads
        // with their own looper pass.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            // The flag is read on each call, so changing it takes effect on the next checked call
            // without recreating any wrapper.
            if(!AllowDatabaseOnMainThread)
            throw new RuntimeException("No Database stuff on the main thread please");
        }

        // Auto-commit being off is taken to mean a batch or transaction is in progress. Such calls
        // go to this instance's batch count instead of the shared total.
        if(!isInsideBatchCall())
            dbAccessCount++;
        else
            dbBatchAccessCount++;
    }

    /**
     * Used by the methods that pass no label. It checks and counts exactly like the labelled form.
     */
    private void dbAccess() {
        dbAccess("unknown");
    }

    /**
     * Reports true only when the delegate says auto-commit is off. Any Throwable from
     * isAutoCommit, including SQLException or a NullPointerException from a null delegate, is
     * swallowed and treated as outside a batch. Counting therefore never makes the wrapped call
     * fail.
     */
    private boolean isInsideBatchCall() {
        try {
            if(!dao.isAutoCommit())
                return true;
        } catch (Throwable e) {
        }

        return false;
    }

    /**
     * Return an iterator for the Dao class. This allows you to iterate through the rows returned from a query or even
     * the whole table. It is better to use the normal QueryBuilder iterator() method or the
     * {@link #iterator(PreparedQuery)} method where you can pass in prepared statements.
     *
     * <p>
     * WARNING: If you are iterating through the results of a query or, especially, an entire table, you may need to
     * call {@link CloseableIterator#close} in a finally block. Some iterables do not have to be closed but some will
     * have connection resources that require closing. Even if you read all of the results, if the underlying
     * iterator implements the Closeable interface, you should still close it.
     * </p>
     */
    @Override
    public CloseableIterator<T> closeableIterator() {
        // The check and count happen once, when the iterator is created. Rows read through it
        // later are not checked again, so an iterator obtained on a worker thread can still be
        // advanced on the main thread.
        dbAccess();
        return dao.closeableIterator();
    }

    /**
     * Create an empty ForeignCollection that is linked to the object and field name. This can be used to populate the
     * object's ForeignCollection field for an object that you are about to create. Once created, you can then add
     * objects to the collection. The collection can optionally be refreshed after the create to contain all of the
     * associated objects.
     */
    @Override
    public void assignEmptyForeignCollection(T parent, String fieldName) throws SQLException {
        // Not passed through dbAccess, so this is allowed on the main thread and not counted.
        dao.assignEmptyForeignCollection(parent, fieldName);
    }

    /**
     * Call the object's callable inside of a connection-source savepoint.
     *
     * @param callable
     *            Normally creating anonymous inner class to {@link Callable}. You can throw SQLExceptions in your
     *            call() method if you see fit.
     */
    @Override
    public <CT> CT callBatchTasks(Callable<CT> callable) throws Exception {
        // Reset before the callable runs so the count covers only this batch. Calls the callable
        // makes on the delegate directly, or on another SWDao, are not counted here.
        dbBatchAccessCount = 0;
        // The batch is refused on the main thread before any of it runs, as dbAccess refuses a
        // single call. Calls inside it that go through this wrapper are also checked one by one.
        // If the batch throws, no label is built, the exception propagates, and
        // dbBatchAccessCount keeps the partial count.
        if(Looper.myLooper() == Looper.getMainLooper() && !AllowDatabaseOnMainThread)
            throw new RuntimeException("No Database stuff on the main thread please");
        CT result = dao.callBatchTasks(callable);
        // Runs after the batch so the label can carry the count. For example, five checked calls
        // made with auto-commit off give "callBatchTasks 5". If auto-commit is back on by now, the
        // whole batch adds one to the shared total.
        dbAccess("callBatchTasks " + dbBatchAccessCount);

        return result;
    }

    /**
     * Delete all of the objects in the class from the cache.
     */
    @Override
    public void clearObjectCache() {
        dao.clearObjectCache();
    }

    /**
     * If you are streaming results and break out early from the CloseableIterator, this will close the last iterator.
     */
    @Override
    public void closeLastIterator() throws SQLException {
        dao.closeLastIterator();
    }

    /**
     * Issue a database specific "commit" statement. This only needs to be called on a database connection that is not
     * in auto-commit mode. See {@link #startThreadConnection()}.
     */
    @Override
    public void commit(DatabaseConnection connection) throws SQLException {
        // Commit is neither checked nor counted, while rollBack below is both.
        dao.commit(connection);
    }

    /**
     * Return the number of rows associated with this table.
     */
    @Override
    public long countOf() throws SQLException {
        dbAccess("countOf");
        return dao.countOf();
    }

    /**
     * Return the number of rows associated with this query.
     *
     * @param query
     *            Prepared query used to return the count of rows.
     */
    @Override
    public long countOf(PreparedQuery<T> query) throws SQLException {
        // The concatenation calls the query's toString before the count runs.
        dbAccess("countOf " + query);
        return dao.countOf(query);
    }

    /**
     * <p>
     * Create a new row in the database from this data-item. The data-item also has to be refreshed to get any sequenced
     * (auto-increment) fields and collections.
     * </p>
     *
     * <p>
     * WARNING: may update the id field of data based on the number of rows inserted.
     * </p>
     *
     * @return The number of rows inserted, which should be 1.
     */
    @Override
    public int create(T data) throws SQLException {
        // Building the label calls data's toString before the insert. An exception thrown there
        // aborts the call before the database is touched.
        dbAccess("create " + data);
        return dao.create(data);
    }

    /**
     * Create a new row in the database from this object if it does not already exist. The data-item also has to be
     * refreshed to get any sequence'd (auto-increment) fields and collections.
     * </p>
     *
     * <p>
     * WARNING: may update the id field of data based on the number of rows inserted.
     * </p>
     *
     * @return The data object if the item has been created or a matching object from the database, or null if not.
     */
    @Override
    public T createIfNotExists(T data) throws SQLException {
        dbAccess("createIfNotExists " + data);
        return dao.createIfNotExists(data);
    }

    /**
     * Create a new row in the database from this object if it does not already exist, otherwise update the existing
     * row.
     *
     * <p>
     * WARNING: may update the id field of data based on the number of rows inserted.
     * </p>
     *
     * @return The status of if the row was create or updated.
     */
    @Override
    public CreateOrUpdateStatus createOrUpdate(T data) throws SQLException {
        dbAccess("createOrUpdate " + data);
        return dao.createOrUpdate(data);
    }

    /**
     * Delete a data object in the database that matches the id in data.
     *
     * @param data
     *            Data object to delete from the database. This should have its id field set.
     * @return The number of rows updated in the database, which should be 1.
     */
    @Override
    public int delete(T data) throws SQLException {
        dbAccess("delete " + data);
        return dao.delete(data);
    }

    /**
     * Delete a number of data objects in the database.
     *
     * @param datas
     *            Data objects to delete from the database.
     * @return The number of rows updated in the database.
     */
    @Override
    public int delete(Collection<T> datas) throws SQLException {
        // The label is built from the whole collection's toString, so its cost grows with the
        // number of objects being deleted. An empty collection still passes the check and is
        // forwarded.
        dbAccess("delete " + datas);
        return dao.delete(datas);
    }

    /**
     * Delete rows from the query.
     *
     * @return Number of rows deleted.
     */
    @Override
    public int delete(PreparedDelete<T> preparedQuery) throws SQLException {
        dbAccess("delete " + preparedQuery);
        return dao.delete(preparedQuery);
    }

    /**
     * Return a delete builder.
     */
    @Override
    public DeleteBuilder<T, ID> deleteBuilder() {
        // Builders are not checked. The statements they prepare are checked only when handed to
        // query, update, delete, countOf or iterator on this wrapper. They are not checked when
        // run through the builder's own methods, which belong to the delegate.
        return dao.deleteBuilder();
    }

    /**
     * Delete a row from the database by its id.
     *
     * @return The number of rows updated in the database, which should be 1, or 0 if the object has already been
     *         deleted.
     */
    @Override
    public int deleteById(ID id) throws SQLException {
        // Unlabelled: the check and count apply, but the id does not appear in the label.
        dbAccess();
        return dao.deleteById(id);
    }

    /**
     * Delete the rows associated with the array of ids. The Collection can be a list of id values of the id objects.
     *
     * @return The number of rows updated in the database.
     */
    @Override
    public int deleteIds(Collection<ID> ids) throws SQLException {
        dbAccess();
        return dao.deleteIds(ids);
    }

    /**
     * Call at the end of a thread against the data-source if {@link #startThreadConnection()} was called on that
     * thread. This will release the connection associated with the thread but _not_ close the data-source.
     *
     * @param connection
     *            Connection value returned by previous call to {@link #startThreadConnection()}. This should be null or
     *            should be the same connection as the last call.
     */
    @Override
    public void endThreadConnection(DatabaseConnection connection) throws SQLException {
        dao.endThreadConnection(connection);
    }

    /**
     * Executes a raw statement.
     *
     * @return The number of rows affected.
     */
    @Override
    public int executeRaw(String statement, String... arguments) throws SQLException {
        // Raw statements are checked and counted like the typed calls; the statement text is left
        // out of the label.
        dbAccess();
        return dao.executeRaw(statement, arguments);
    }

    /**
     * Execute a raw statement with no arguments.
     */
    @Override
    public int executeRawNoArgs(String statement) throws SQLException {
        dbAccess();
        return dao.executeRawNoArgs(statement);
    }

    /**
     * Extracts the id from a data element.
     */
    @Override
    public ID extractId(T data) throws SQLException {
        // Although this reads a field of the object rather than issuing a query, it is still
        // checked and therefore still throws on the main thread.
        dbAccess();
        return dao.extractId(data);
    }

    /**
     * Return the field type associated with a foreign collection Class.
     */
    @Override
    public FieldType findForeignFieldType(Class<?> clazz) {
        // A metadata lookup that is still checked, so it is refused on the main thread like a
        // query.
        dbAccess();
        return dao.findForeignFieldType(clazz);
    }

    /**
     * Return the connection-source associated with this Dao implementation.
     */
    @Override
    public ConnectionSource getConnectionSource() {
        // Not checked. Work done through the returned connection source gets no check and no
        // count.
        return dao.getConnectionSource();
    }

    /**
     * Return the table class associated with the Dao implementation.
     */
    @Override
    public Class<T> getDataClass() {
        return dao.getDataClass();
    }

    /**
     * Return an empty foreign collection associated with the field name.
     */
    @Override
    public <FT> ForeignCollection<FT> getEmptyForeignCollection(String fieldName) throws SQLException {
        return dao.getEmptyForeignCollection(fieldName);
    }

    /**
     * Returns the Dao's object-cache. To set this, see {@link #setObjectCache(ObjectCache)}.
     */
    @Override
    public ObjectCache getObjectCache() {
        return dao.getObjectCache();
    }

    /**
     * Return a raw row mapper for this Dao's data class.
     */
    @Override
    public RawRowMapper<T> getRawRowMapper() {
        return dao.getRawRowMapper();
    }

    /**
     * Return a row mapper suitable for mapping results from a select * query.
     */
    @Override
    public GenericRowMapper<T> getSelectStarRowMapper() throws SQLException {
        return dao.getSelectStarRowMapper();
    }

    /**
     * Return a one-time-use iterable over the table that can be closed afterwards.
     */
    @Override
    public CloseableWrappedIterable<T> getWrappedIterable() {
        // Neither checked nor counted, unlike iterator(). Iterating the returned iterable reaches
        // the database without the main-thread check.
        return dao.getWrappedIterable();
    }

    /**
     * Return a one-time-use iterable over the results of the prepared query that can be closed afterwards.
     */
    @Override
    public CloseableWrappedIterable<T> getWrappedIterable(PreparedQuery<T> preparedQuery) {
        // Same as the overload above: no check and no count, even though iterating runs the query.
        return dao.getWrappedIterable(preparedQuery);
    }

    /**
     * Returns true if the passed in id exists in the table.
     *
     * @return true if the id exists, else false
     */
    @Override
    public boolean idExists(ID id) throws SQLException {
        dbAccess();
        return dao.idExists(id);
    }

    /**
     * If we are in auto-commit mode or not. See {@link #startThreadConnection()}.
     */
    @Override
    public boolean isAutoCommit() throws SQLException {
        // Not checked. isInsideBatchCall puts the same question to the delegate directly.
        return dao.isAutoCommit();
    }
    /**
     * Return true if the connection is in auto-commit mode, or false otherwise.
     */

    @Override
    public boolean isAutoCommit(DatabaseConnection connection) throws SQLException {
        return dao.isAutoCommit(connection);
    }

    /**
     * Return true if the table already exists or not.
     */
    @Override
    public boolean isTableExists() throws SQLException {
        return dao.isTableExists();
    }

    /**
     * Return whether or not this table is updatable via a SQL UPDATE statement. This is false for a SQL VIEW.
     */
    @Override
    public boolean isUpdatable() {
        return dao.isUpdatable();
    }

    /**
     * Return a closeable iterator of all of the items in the table.
     */
    @Override
    public CloseableIterator<T> iterator() {
        dbAccess();
        return dao.iterator();
    }

    /**
     * Return a closeable iterator of all of the items in the table. The {@link
     * CloseableIterator#close()} method must be called if you do not iterate == exhaust the iterator.
     *
     * <p>
     * WARNING: you should be _very_ careful calling this method, especially if the DAO is a foreign collection. This
     * will return an iterator to <i>every</i> row in the table. So if the database is say 1G or larger, it will attempt
     * to read it all and it is unlikely that this is what you intended. Instead, and especially for a foreign
     * collection, you should instead use something like {@link #iterator(PreparedQuery)} to return the iterator for a
     * sub-query of the table.
     * </p>
     *
     * <p>
     * For a foreign collection, the {@link ForeignCollection#closeableIterator()} should be used instead since it knows
     * what the foreign-key was requested to generate this collection.
     * </p>
     *
     * <p>
     * <b> WARNING: </b> Don't forget to close if you exit early or this will be a resource leak on the underlying
     * database connection.
     * </p>
     */
    @Override
    public CloseableIterator<T> iterator(int resultFlags) {
        // Unlike the other iterator overloads, this one skips dbAccess, so it is allowed on the
        // main thread and not counted.
        return dao.iterator(resultFlags);
    }

    /**
     * Return a closeable iterator of all of the items in the table as specified by the sub-query. The
     * {@link CloseableIterator#close()} method must be called if you do not iterate == exhaust the iterator.
     *
     * <p>
     * If you are using a {@link ForeignCollection} and you are iterating over the results of a query, you can alternate
     * use the {@link ForeignCollection#closeableIterator} method.
     * </p>
     *
     * <p>
     * Another way to do the same thing:
     * </p>
     *
     * <blockquote>
     *
     * <pre>
     * QueryBuilder&lt;Account, Integer&gt; qb = accountDao.queryBuilder();
     * // build your query
     * qb.where().gt(&quot;length&quot;, 6);
     * // get the iterator out
     * CloseableIterator&lt;Account&gt; iterator = qb.iterator();
     * try {
     * 	while (iterator.hasNext()) {
     * 		Account account = iterator.next();
     * 		System.out.println(&quot;Found password: &quot; + account.password);
     * 	}
     * } finally {
     * 	iterator.close();
     * }
     * </pre>
     *
     * </blockquote>
     *
     * <p>
     * <b> NOTE: </b> Unlike the normal iterator from Java, the remove() method may not always be supported when you are
     * iterating over a joined results.
     * </p>
     *
     * <p>
     * <b> WARNING: </b> Don't forget to close if you exit early or this will be a resource leak on the underlying
     * database connection.
     * </p>
     */
    @Override
    public CloseableIterator<T> iterator(PreparedQuery<T> preparedQuery) throws SQLException {
        dbAccess();
        return dao.iterator(preparedQuery);
    }

    /**
     * Return a closeable iterator of all of the items in the table as specified by the sub-query and with the given
     * result flags. The {@link CloseableIterator#close()} method must be called if you do not iterate == exhaust the
     * iterator.
     *
     * <p>
     * <b> WARNING: </b> Don't forget to close if you exit early or this will be a resource leak on the underlying
     * database connection.
     * </p>
     */
    @Override
    public CloseableIterator<T> iterator(PreparedQuery<T> preparedQuery, int resultFlags) throws SQLException {
        dbAccess();
        return dao.iterator(preparedQuery, resultFlags);
    }

    /**
     * Map the current row of select * results to a data object.
     */
    @Override
    public T mapSelectStarRow(DatabaseResults results) throws SQLException {
        // Not checked: it maps a row from results the caller already holds.
        return dao.mapSelectStarRow(results);
    }

    /**
     * Make a string representation of the data object. This is done by pulling the value out of each field and adding
     * to a string.
     */
    @Override
    public String objectToString(T data) {
        return dao.objectToString(data);
    }

    /**
     * Return true if the two objects have equal field values.
     */
    @Override
    public boolean objectsEqual(T data1, T data2) throws SQLException {
        return dao.objectsEqual(data1, data2);
    }

    /**
     * Query for a list of items in this table that match the prepared query.
     */
    @Override
    public List<T> query(PreparedQuery<T> preparedQuery) throws SQLException {
        // The label includes the query's toString, which is built before the query runs.
        dbAccess("query " + preparedQuery);
        return dao.query(preparedQuery);
    }

    /**
     * Create and return a new {@link QueryBuilder} associated with this DAO.
     *
     * <p>
     * For some examples of how you can use a QueryBuilder, see
     * <a href="http://ormlite.com/docs/building-queries">the ORMLite documentation</a>.
     * </p>
     */
    @Override
    public QueryBuilder<T, ID> queryBuilder() {
        return dao.queryBuilder();
    }

    /**
     * Query for all of the items in this table.
     */
    @Override
    public List<T> queryForAll() throws SQLException {
        // A fixed label, so nothing derived from arguments is built here.
        dbAccess("queryForAll");
        return dao.queryForAll();
    }

    /**
     * Query for a list of items in this table that match a single column argument.
     */
    @Override
    public List<T> queryForEq(String fieldName, Object value) throws SQLException {
        dbAccess();
        return dao.queryForEq(fieldName, value);
    }

    /**
     * Query for a list of items that match column argument fieldValues, which maps field names to the values you want.
     * To query for all items in the table use {@link #queryForAll()}.
     */
    @Override
    public List<T> queryForFieldValues(Map<String, Object> fieldValues) throws SQLException {
        dbAccess();
        return dao.queryForFieldValues(fieldValues);
    }

    /**
     * Query for a list of items that match column argument fieldValues, which maps field names to the values you want.
     * The values are passed as SQL arguments. To query for all items in the table use {@link #queryForAll()}.
     */
    @Override
    public List<T> queryForFieldValuesArgs(Map<String, Object> fieldValues) throws SQLException {
        dbAccess();
        return dao.queryForFieldValuesArgs(fieldValues);
    }

    /**
     * Query for the first item in the database table. If no row found then return null. This has a LIMIT 1 on it so
     * only the first item ever is returned.
     */
    @Override
    public T queryForFirst(PreparedQuery<T> preparedQuery) throws SQLException {
        dbAccess("queryForFirst " + preparedQuery);
        return dao.queryForFirst(preparedQuery);
    }

    /**
     * Query for a single item from the table that matches the id argument. If there are many items in the database that
     * match the id then this will generate a SQLException.
     *
     * @return The item if one and only one exists with the id in the database or null if not.
     */
    @Override
    public T queryForId(ID id) throws SQLException {
        // A null id becomes "queryForId null" in the label and is still forwarded to the delegate.
        dbAccess("queryForId " + id);
        return dao.queryForId(id);
    }

    /**
     * Query for a list of items that match data-item. The data-item fields that match are the columns that are non-null.
     * If you have a data object that has all of the scalar fields set then this will query for all items in the table
     * with all of the same fields. In other words, be careful with the fields that are set in the data argument. To
     * query for all items in the table use {@link #queryForAll()}.
     */
    @Override
    public List<T> queryForMatching(T data) throws SQLException {
        dbAccess();
        return dao.queryForMatching(data);
    }

    /**
     * Query for a list of items that match data-item but are compiled with DB arguments (to prevent SQL injection).
     * Unlike {@link #queryForMatching(Object)} which inlines the arguments, this compiles them as DB arguments
     * (?'s) which prevents hackers from putting SQL into your application. The data-item fields that match are the
     * fields that are non-null. If you have a data object that has all of the scalar fields set then this will query for
     * all items in the table with all of the same fields. In other words, be careful with the fields that are set in
     * the data argument. To query for all items in the table use {@link #queryForAll()}.
     *
     * <p>
     * WARNING: Be careful if you set fields that are id or foreign then the query may just return the data argument
     * itself itself.
     * </p>
     */
    @Override
    public List<T> queryForMatchingArgs(T data) throws SQLException {
        dbAccess();
        return dao.queryForMatchingArgs(data);
    }

    /**
     * Query for the item in the database that has the same id as the data argument. The database must have object that
     * already been created with the id and it will then be refreshed with the fields from the database.
     */
    @Override
    public T queryForSameId(T data) throws SQLException {
        dbAccess();
        return dao.queryForSameId(data);
    }

    /**
     * <p>
     * Issue a raw query into the data. This should only be used if your code has very specific query needs that can not
     * be accomplished by calling the queryForXXX() or query() methods. The {@link RawRowMapper} can be used to convert
     * the string[] results.
     * </p>
     *
     * <p>
     * WARNING: If you are selecting from the table, make sure you call {@link #getSelectStarRowMapper} so the correct
     * order of the columns is returned. You must use this instead of the less specific {@link #getRawRowMapper()} which
     * returns columns in non-select * order.
     * </p>
     *
     * <p>
     * WARNING: The iterator returned from this {@link GenericRawResults} object is only valid as long as you do not
     * call any other database methods. This is because we may be caching the results and this changes the state of the
     * iterator.
     * </p>
     */
    @Override
    public GenericRawResults<String[]> queryRaw(String query, String... arguments) throws SQLException {
        // Only this call is checked. Reading rows from the returned results later is not checked
        // again.
        dbAccess();
        return dao.queryRaw(query, arguments);
    }

    /**
     * <p>
     * Issue a raw query into the data. The {@link RawRowMapper} can be used to convert the string[] results into the
     * user objects. This is usually used for advanced {@link Dao} queries where a GROUP_CONCAT or something else has
     * changed the return types. The RawRowMapper should be supplied by the caller on a per-query basis.
     * </p>
     *
     * <p>
     * WARNING: The iterator returned from this {@link GenericRawResults} object is only valid as long as you do not
     * call any other database methods. This is because we may be caching the results and this changes the state of the
     * iterator.
     * </p>
     */
    @Override
    public <UO> GenericRawResults<UO> queryRaw(String query, RawRowMapper<UO> mapper, String... arguments) throws SQLException {
        dbAccess();
        return dao.queryRaw(query, mapper, arguments);
    }

    /**
     * <p>
     * Issue a raw query into the data. The columnTypes array must match the select clause order of the query. The
     * results are returned as Object[] rows typed by columnTypes.
     * </p>
     *
     * <p>
     * WARNING: The iterator returned from this {@link GenericRawResults} object is only valid as long as you do not
     * call any other database methods. This is because we may be caching the results and this changes the state of the
     * iterator.
     * </p>
     */
    @Override
    public GenericRawResults<Object[]> queryRaw(String query, DataType[] columnTypes, String... arguments) throws SQLException {
        dbAccess();
        return dao.queryRaw(query, columnTypes, arguments);
    }

    /**
     * <p>
     * Issue a raw query into the data. The columnTypes array must match the select clause order of the query. The
     * {@link RawRowObjectMapper} can be used to convert the Object[] results into the user objects. This is usually
     * used for advanced {@link SWDao} queries where a GROUP_CONCAT or something else has changed the return types. The
     * RawRowMapper should be supplied by the caller on a per-query basis.
     * </p>
     *
     * <p>
     * WARNING: The iterator returned from this {@link GenericRawResults} object is only valid as long as you do not
     * call any other database methods. This is because we may be caching the results and this changes the state of the
     * iterator.
     * </p>
     */
    @Override
    public <UO> GenericRawResults<UO> queryRaw(String query, DataType[] columnTypes, RawRowObjectMapper<UO> mapper, String... arguments) throws SQLException {
        dbAccess();
        return dao.queryRaw(query, columnTypes, mapper, arguments);
    }

    /**
     * <p>
     * Run a raw query that returns a single value from the database. The query string should select a single value.
     * </p>
     */
    @Override
    public long queryRawValue(String query, String... arguments) throws SQLException {
        // Checked and counted like queryRaw; the query text is not part of the label.
        dbAccess();
        return dao.queryRawValue(query, arguments);
    }

    /**
     * Refresh an object by re-reading all of its fields from the database such that any changed fields will be updated
     * to what the database has.
     *
     * @return The number of rows updated in the database which should be 1.
     */
    @Override
    public int refresh(T data) throws SQLException {
        dbAccess();
        return dao.refresh(data);
    }

    /**
     * Issue a database specific "rollback" statement. This only needs to be called on a database connection that is not
     * in auto-commit mode. See {@link #startThreadConnection()}.
     */
    @Override
    public void rollBack(DatabaseConnection connection) throws SQLException {
        // Rollback is checked and counted, so it throws on the main thread even though commit does
        // not.
        dbAccess();
        dao.rollBack(connection);
    }

    /**
     * Set auto commit value to be true or false depending on whether we want auto-commit turned on or off. See
     * {@link #startThreadConnection()}.
     */
    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // Not checked. If the delegate then reports auto-commit off, later checked calls on this
        // instance count toward dbBatchAccessCount instead of the shared total.
        dao.setAutoCommit(autoCommit);
    }

    /**
     * Set whether or not the connection is in auto-commit mode.
     */
    @Override
    public void setAutoCommit(DatabaseConnection connection, boolean autoCommit) throws SQLException {
        dao.setAutoCommit(connection, autoCommit);
    }

    /**
     * See {@link #setObjectCache(ObjectCache)}.
     */
    @Override
    public void setObjectCache(boolean enabled) throws SQLException {
        dao.setObjectCache(enabled);
    }

    /**
     * Does nothing in this wrapper.
     */
    public void cleanAndInsert(Collection<T> data) throws SQLException {
    }

    /**
     * Turning object-cache on configures the dao to maintain a cache of each of the objects.
     *
     * <p>
     * WARNING: The object cache will only function properly if {@link #equals} and {@link #hashCode} have been
     * implemented to test for equality and equal hash values. If these methods are not implemented then the cache can
     * return invalid values for objects. This is especially noticeable with ORMLite because when instances are created
     * to represent a row for either {@link #refresh}, {@link ForeignCollection}, or {@link ForeignCollection} fetching,
     * a second instance of that same object can be created even though the original id field has not changed.
     * </p>
     *
     * @param objectCache
     *            Cache to use or null to specify no caching.
     *
     * @see #getObjectCache()
     */
    @Override
    public void setObjectCache(ObjectCache objectCache) throws SQLException {
        dao.setObjectCache(objectCache);
    }

    /**
     * Set the factory used to create new data objects.
     */
    @Override
    public void setObjectFactory(ObjectFactory<T> objectFactory) {
        dao.setObjectFactory(objectFactory);
    }

    /**
     * <p>
     * Establish a database connection that will have a longer life span than other connection method calls. The
     * connection must be released in a {@code finally} with {@link #endThreadConnection(DatabaseConnection)}.
     * </p>
     */
    @Override
    public DatabaseConnection startThreadConnection() throws SQLException {
        // Not checked. Work done on the returned connection is outside the wrapper's checks and
        // counts.
        return dao.startThreadConnection();
    }

    /**
     * Update a data object in the database with the id.
     *
     * @return The number of rows updated in the database, which should be 1.
     */
    @Override
    public int update(T data) throws SQLException {
        // The label calls data's toString before the update runs.
        dbAccess("update " + data);
        return dao.update(data);
    }

    /**
     * Update rows in the database.
     */
    @Override
    public int update(PreparedUpdate<T> preparedQuery) throws SQLException {
        dbAccess("update " + preparedQuery);
        return dao.update(preparedQuery);
    }

    /**
     * Return a {@link UpdateBuilder} that can be used to build an SQL UPDATE statement. This should be used if you want
     * to update various fields to various values and can include a WHERE clause, etc.. If possible, you should use the
     * {@link #update(PreparedUpdate)} for normal update operations.
     *
     * <p>
     * For some examples of how you can use a UpdateBuilder, see
     * <a href="http://ormlite.com/docs/building-updates">the ORMLite documentation</a>.
     * </p>
     */
    @Override
    public UpdateBuilder<T, ID> updateBuilder() {
        return dao.updateBuilder();
    }

    /**
     * Update an object in the database to change its id to the newId field. If this is not the current object then
     * nothing will be done.
     *
     * <p>
     * WARNING: This is _not_ a method that should be called on a regular basis. This changes the ID of an object --
     * something that should not normally change. This is part of the ORMLite "white magic" found in the Dao class. If
     * the id is changed in the data parameter, this will update the database and change the id in the database but it
     * will _NOT_ change the id field in data. It does this so we do not have to reload the entire data object from the
     * database.
     * </p>
     *
     * @return The number of rows updated in the database, which should be 1 or 0 if the original id did not exist in
     *         the database.
     */
    @Override
    public int updateId(T data, ID newId) throws SQLException {
        // Unlabelled; checked and counted like the other id-based calls.
        dbAccess();
        return dao.updateId(data, newId);
    }

    /**
     * <p>
     * Update the database by issuing a raw update statement. This should only be used if your code has very specific
     * update needs that can not be accomplished by calling the update() or updateBuilder() method calls.
     * </p>
     *
     * @param arguments
     *            Optional arguments for the substitution, can be primitive objects (like Integer, String, etc.) or
     *            object fields.
     *
     * @return The number of rows changed.
     */
    @Override
    public int updateRaw(String statement, String... arguments) throws SQLException {
        dbAccess();
        return dao.updateRaw(statement, arguments);
    }
}
