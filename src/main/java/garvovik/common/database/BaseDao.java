package garvovik.common.database;

import com.j256.ormlite.dao.Dao;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import garvovik.common.util.ReflectionUtil;

/**
 * DAO of the entity T with id type ID, named by the subclass's type arguments. Every call goes
 * through SWDao, so it is refused on the main thread; constructing one makes no database call.
 */
public class BaseDao<T, ID> {

    protected Dao<T, ID> dao;

    private Dao<T, ID> swDao;

    /**
     * The DAOs are made in static initialisers that run before the application opens the database
     * (Status is read first in onApplicationCreate), so dao only looks up the helper's DAO at its
     * first call.
     */
    @SuppressWarnings("unchecked")
    public BaseDao() {
        final Class<T> entityClass = (Class<T>) ReflectionUtil.getRawClass(getTypeArguments()[0]);
        dao = (Dao<T, ID>) Proxy.newProxyInstance(Dao.class.getClassLoader(), new Class<?>[]{Dao.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        synchronized (BaseDao.this) {
                            if (swDao == null) {
                                swDao = new SWDao<>(DatabaseHelper.getHelper().<Dao<T, ID>, T>getDao(entityClass));
                            }
                        }
                        try {
                            return method.invoke(swDao, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }

    /**
     * The type arguments given to BaseDao by this class or one of its superclasses.
     */
    private Type[] getTypeArguments() {
        Class<?> clazz = getClass();
        while (!(clazz.getGenericSuperclass() instanceof ParameterizedType
                && ((ParameterizedType) clazz.getGenericSuperclass()).getRawType() == BaseDao.class)) {
            clazz = clazz.getSuperclass();
        }
        return ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments();
    }

    /**
     * @return the row with this id, or null
     */
    public T selectById(ID id) throws SQLException {
        return dao.queryForId(id);
    }

    public List<T> selectAll() throws SQLException {
        return dao.queryForAll();
    }

    public void create(T data) throws SQLException {
        dao.create(data);
    }

    /**
     * Stores each item; one already stored under its id is replaced, since the caller (adding an
     * address) is handed the whole list back, its earlier rows included.
     */
    public void create(List<T> data) throws SQLException {
        createOrUpdate(data);
    }

    public void createOrUpdate(T data) throws SQLException {
        dao.createOrUpdate(data);
    }

    public void createOrUpdate(final List<T> data) throws SQLException {
        inBatch(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (T item : data) {
                    dao.createOrUpdate(item);
                }
                return null;
            }
        });
    }

    public void delete(T data) throws SQLException {
        dao.delete(data);
    }

    public void delete(List<T> data) throws SQLException {
        dao.delete(data);
    }

    public void deleteAll() throws SQLException {
        dao.delete(dao.deleteBuilder().prepare());
    }

    /**
     * Replaces the whole table with data, in one batch.
     */
    public void cleanAndInsert(final List<T> data) throws SQLException {
        inBatch(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                dao.delete(dao.deleteBuilder().prepare());
                for (T item : data) {
                    dao.create(item);
                }
                return null;
            }
        });
    }

    private void inBatch(Callable<Void> task) throws SQLException {
        try {
            dao.callBatchTasks(task);
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException(e);
        }
    }
}
