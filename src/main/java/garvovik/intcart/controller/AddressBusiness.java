/*
 * Keeps the user's addresses in step between the server and the local database. Each remote method
 * sends its request through a REST class and writes the server's returned address or list into the
 * shared static AddressDao from onSuccessBackground. In onSuccessUi it then reports that same
 * object to the caller's listener, success followed by finish. Failures are forwarded to the
 * listener unchanged and write nothing locally. getAddressDB skips the server and reads only what
 * those writes stored.
 */
package garvovik.intcart.controller;

import java.sql.SQLException;
import java.util.List;

import garvovik.common.listener.business.BusinessBackendListenerI;
import garvovik.common.listener.business.BusinessDatabaseListenerI;
import garvovik.common.listener.business.ListenerUtil;
import garvovik.common.listener.service.ServiceAsyncListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.task.DatabaseTask;
import garvovik.intcart.database.dao.AddressDao;
import garvovik.intcart.model.account.Address;
import garvovik.intcart.service.address.AddressREST;
import garvovik.intcart.service.address.AddressWrapper;
import garvovik.intcart.service.address.DeleteAddressREST;
import garvovik.intcart.service.address.PostAddressREST;
import garvovik.intcart.service.address.PostArrayAddressREST;
import garvovik.intcart.service.address.PutAddressREST;
import garvovik.intcart.service.address.PutArrayAddressREST;
import garvovik.intcart.service.address.param.AddAddressParam;
import garvovik.intcart.service.address.param.AddressParam;

public class AddressBusiness {

    /**
     * One DAO shared by every method here, so all server results land in the same local table that
     * getAddressDB reads.
     */
    private static AddressDao addressDao = new AddressDao();

    /**
     * Fetches the full address list from the server; the listener receives the list taken out of
     * the wrapper, not the wrapper itself.
     */
    public static void getAddress(final BusinessBackendListenerI<List<Address>> listener) {
        new AddressREST().execute(null, new ServiceAsyncListener<AddressWrapper>(listener) {
            @Override
            public AddressWrapper onSuccessBackground(AddressWrapper addressWrapper, Boolean isCashed) throws SQLException {
                // The whole server list goes to cleanAndInsert in a single call, so the local
                // table is rebuilt from this response rather than merged address by address.
                addressDao.cleanAndInsert(addressWrapper.getAddress());
                return addressWrapper;
            }

            @Override
            public void onSuccessUi(AddressWrapper addressWrapper) {
                ListenerUtil.success(listener, addressWrapper.getAddress());
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(Failure errorObject) {
                ListenerUtil.failure(listener, errorObject);
            }
        });
    }

    /**
     * Creates one address on the server; what gets stored locally and reported is the address the
     * server returns, not the request parameter.
     */
    public static void addAddress(AddAddressParam addressParam, final BusinessBackendListenerI<Address> listener) {
        new PostAddressREST().execute(addressParam, new ServiceAsyncListener<Address>(listener) {
            @Override
            public Address onSuccessBackground(Address address, Boolean isCashed) throws SQLException {
                addressDao.create(address);
                return address;
            }

            @Override
            public void onSuccessUi(Address address) {
                ListenerUtil.success(listener, address);
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(Failure errorObject) {
                ListenerUtil.failure(listener, errorObject);
            }
        });
    }

    /**
     * Same flow as addAddress, but the server answers with a list, and the whole list is passed to
     * addressDao.create at once.
     */
    public static void addAddressArray(AddAddressParam addressParam, final BusinessBackendListenerI<List<Address>> listener) {
        new PostArrayAddressREST().execute(addressParam, new ServiceAsyncListener<List<Address>>(listener) {
            @Override
            public List<Address> onSuccessBackground(List<Address> address, Boolean isCashed) throws SQLException {
                addressDao.create(address);
                return address;
            }

            @Override
            public void onSuccessUi(List<Address> address) {
                ListenerUtil.success(listener, address);
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(Failure errorObject) {
                ListenerUtil.failure(listener, errorObject);
            }
        });
    }


    /**
     * Unlike the add methods, the local write uses createOrUpdate, so the returned address is
     * stored whether or not a local copy already exists.
     */
    public static void updateAddress(AddressParam addressParam, final BusinessBackendListenerI<Address> listener) {
        new PutAddressREST().execute(addressParam, new ServiceAsyncListener<Address>(listener) {
            @Override
            public Address onSuccessBackground(Address address, Boolean isCashed) throws SQLException {
                addressDao.createOrUpdate(address);
                return address;
            }
            @Override
            public void onSuccessUi(Address address) {
                ListenerUtil.success(listener, address);
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(Failure errorObject) {
                ListenerUtil.failure(listener, errorObject);
            }
        });
    }


    /**
     * List form of updateAddress: the full returned list goes to createOrUpdate in one call before
     * the listener sees it.
     */
    public static void updateAddressArray(AddressParam addressParam, final BusinessBackendListenerI<List<Address>> listener) {
        new PutArrayAddressREST().execute(addressParam, new ServiceAsyncListener<List<Address>>(listener) {
            @Override
            public List<Address> onSuccessBackground(List<Address> address, Boolean isCashed) throws SQLException {
                addressDao.createOrUpdate(address);
                return address;
            }

            @Override
            public void onSuccessUi(List<Address> address) {
                ListenerUtil.success(listener, address);
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(Failure errorObject) {
                ListenerUtil.failure(listener, errorObject);
            }
        });
    }


    /**
     * id is final because the anonymous listener reads it later, after the server confirms, to
     * find the matching local row.
     */
    public static void deleteAddress(final int id, final BusinessBackendListenerI<Void> listener) {
        new DeleteAddressREST().execute(id, new ServiceAsyncListener<Void>(listener) {
            @Override
            public Void onSuccessBackground(Void object, Boolean isCashed) throws SQLException {
                // The local row is looked up with the same id sent to the server and that entity
                // is deleted; the Void value then passes through unchanged to onSuccessUi.
                addressDao.delete(addressDao.selectById(id));
                return object;
            }

            @Override
            public void onSuccessUi(Void object) {
                ListenerUtil.success(listener, object);
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(Failure errorObject) {
                ListenerUtil.failure(listener, errorObject);
            }
        });
    }


    /**
     * Reads the local table only, with no network call; the result reflects whatever the last
     * getAddress, add, update or delete wrote there.
     */
    public static void getAddressDB(final BusinessDatabaseListenerI<List<Address>> listener) {
        new DatabaseTask<Void, List<Address>>(listener) {
            @Override
            protected List<Address> dbOperation(Void... params) throws SQLException {
                return addressDao.selectAll();
            }
        }.execute();
    }
}
