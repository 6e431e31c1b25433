/*
 * Wraps the order REST calls: placing an order through Adyen or PayPal, confirming a PayPal order,
 * fetching the user's orders, reordering, and one read of a stored order. Placing an order with
 * Adyen, or confirming a PayPal order, empties the supplier's cart in Status.cart and in the
 * database. A minimum-total error from either way of placing an order rebuilds the cart from the
 * error notice through mergerCart before the failure is delivered. getOrders replaces every
 * locally stored order of Status.user with the server's current and previous orders, together with
 * their addresses and items. The listener always hears of results through ListenerUtil: success
 * then finish, or failure alone.
 */
package garvovik.intcart.controller;

import android.os.AsyncTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garvovik.common.listener.business.BusinessBackendListenerI;
import garvovik.common.listener.business.BusinessDatabaseListenerI;
import garvovik.common.listener.business.ListenerUtil;
import garvovik.common.listener.service.ServiceAsyncListener;
import garvovik.common.listener.service.ServiceListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.task.DatabaseTask;
import garvovik.intcart.Config;
import garvovik.intcart.Status;
import garvovik.intcart.database.dao.ItemCartDao;
import garvovik.intcart.database.dao.OrderAddressDao;
import garvovik.intcart.database.dao.OrderDao;
import garvovik.intcart.database.dao.OrderItemDao;
import garvovik.intcart.database.dao.ProductDao;
import garvovik.intcart.model.cart.ItemCart;
import garvovik.intcart.model.order.Order;
import garvovik.intcart.model.order.OrderItem;
import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.service.error.ErrorMessage;
import garvovik.intcart.service.order.CheckOrderREST;
import garvovik.intcart.service.order.OrderREST;
import garvovik.intcart.service.order.OrderWrapper;
import garvovik.intcart.service.order.ReorderREST;
import garvovik.intcart.service.order.addorder.adyen.AddOrderAdyenREST;
import garvovik.intcart.service.order.addorder.adyen.AddOrderResponse;
import garvovik.intcart.service.order.addorder.adyen.AdyenParam;
import garvovik.intcart.service.order.addorder.paypal.AddOrderPaypalREST;
import garvovik.intcart.service.order.addorder.paypal.PaypalParam;
import garvovik.intcart.service.order.addorder.paypal.PaypalResponse;

/**
 * Classe responsável pela execução dos serviços/ peristência para pedidos.
 */
public class OrderBusiness {

    /**
     * Referência para classes que facilitam o acesso aos dados dos pedidos armazenados localmente.
     */
    private static OrderDao orderDao = new OrderDao();
    /**
     * The address, item, cart and product DAOs are static and shared by every call in this class.
     */
    private static OrderAddressDao orderAddressDao = new OrderAddressDao();
    private static OrderItemDao orderItemDao = new OrderItemDao();
    private static ItemCartDao itemCartDao = new ItemCartDao();
    private static ProductDao productDao = new ProductDao();

    /**
     * Efetua o serviço de finalização de pedido e de inserção do código de transação adyen.
     * @param adyenParam
     * @param listener
     */
    public static void addOrderAdyen(AdyenParam adyenParam, final BusinessBackendListenerI<AddOrderResponse> listener) {
        // A successful Adyen placement finishes the order, so the local cart is emptied before the
        // listener is told.
        new AddOrderAdyenREST().execute(adyenParam, new ServiceAsyncListener<AddOrderResponse>(listener) {
            @Override
            public AddOrderResponse onSuccessBackground(AddOrderResponse object, Boolean isCached) throws SQLException {
                // The in-memory cart is cleared first. If the row delete then throws SQLException,
                // Status.cart is already empty while the rows remain.
                Status.cart.clear();
                itemCartDao.removeCartbySupplier(Config.SUPPLIER_ID);
                return object;
            }

            @Override
            public void onSuccessUi(AddOrderResponse object) {
                ListenerUtil.success(listener, object);
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(final Failure failure) {
                // The same handling as in checkout: only a response carrying an ErrorMessage goes
                // through the AsyncTask, and anything else reaches the listener at once.
                if(failure.getResponseObject() instanceof ErrorMessage){
                    final String error = ((ErrorMessage)failure.getResponseObject()).getMessages().getError();

                    new AsyncTask<Void, Void, Void>(){
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                // Only this error code makes the notice's items replace the whole
                                // local cart. Other codes skip the merge but still wait for
                                // onPostExecute.
                                if (error.equals("GRAND_TOTAL_BELLOW_MINIMUM")) {
                                    mergerCart(((ErrorMessage) failure.getResponseObject()).getMessages().getNotice());
                                }
                            }catch (SQLException e) {    }

                            // A SQLException from mergerCart is caught above, so a database error
                            // here never stops the failure from reaching the listener.
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // Runs after doInBackground ends, so the listener gets the failure
                            // only after the cart has been rebuilt.
                            ListenerUtil.failure(listener, failure);
                        }
                    }.execute();
                }
                else
                    ListenerUtil.failure(listener, failure);
            }
        });
    }

    /**
     * Efetua o serviço de finalização de pedido e de inserção do código de transação paypal.
     * @param paypalParam
     * @param listener
     */
    public static void addOrderPaypal(PaypalParam paypalParam, final BusinessBackendListenerI<PaypalResponse> listener) {
        // No background step here, so a successful PayPal placement leaves the local cart in
        // place. The cart is emptied only when checkPayPalOrder succeeds.
        new AddOrderPaypalREST().execute(paypalParam, new ServiceListener<PaypalResponse>(listener) {
            @Override
            public void onSuccessUi(PaypalResponse object) {
                ListenerUtil.success(listener, object);
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(final Failure failure) {
                if(failure.getResponseObject() instanceof ErrorMessage){
                    final String error = ((ErrorMessage)failure.getResponseObject()).getMessages().getError();

                    // Same merge-then-report sequence as in addOrderAdyen, using the notice items
                    // of this failure.
                    new AsyncTask<Void, Void, Void>(){
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                if (error.equals("GRAND_TOTAL_BELLOW_MINIMUM")) {
                                    mergerCart(((ErrorMessage) failure.getResponseObject()).getMessages().getNotice());
                                }
                            }catch (SQLException e) {    }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            ListenerUtil.failure(listener, failure);
                        }
                    }.execute();
                }else
                    ListenerUtil.failure(listener, failure);

            }
        });
    }

    /**
     * Confirma a finalização do pedido paypal, depois de concluída a transação.
     * @param data
     * @param listener
     */
    public static void checkPayPalOrder(String data, final BusinessBackendListenerI<AddOrderResponse> listener) {
        // The data string is passed to CheckOrderREST unchanged, and the confirmed order clears
        // the cart just as an Adyen success does.
        new CheckOrderREST().execute(data, new ServiceAsyncListener<AddOrderResponse>(listener) {
            @Override
            public AddOrderResponse onSuccessBackground(AddOrderResponse object, Boolean isCached) throws SQLException {
                // Removes only the Config.SUPPLIER_ID cart rows. mergerCart, by contrast, deletes
                // cart rows of every supplier.
                Status.cart.clear();
                itemCartDao.removeCartbySupplier(Config.SUPPLIER_ID);
                return object;
            }

            @Override
            public void onSuccessUi(AddOrderResponse object) {
                ListenerUtil.success(listener, object);
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(Failure failure) {
                ListenerUtil.failure(listener, failure);
            }
        });
    }

    /**
     * Recupera os pedidos do cliente logado e os persiste no bd local
     */
    public static void getOrders(final BusinessBackendListenerI<OrderWrapper> listener) {
        // The request is sent with a null parameter. The user is known locally from Status.user,
        // which is used below to own the stored orders.
        new OrderREST().execute(null, new ServiceAsyncListener<OrderWrapper>(listener) {
            @Override
            public OrderWrapper onSuccessBackground(OrderWrapper orderWrapper, Boolean isCached) throws SQLException {

                // With a null wrapper nothing is deleted or written, and null is still returned to
                // onSuccessUi.
                if (orderWrapper != null) {

                    // Stored orders of the current user are removed before the server's copy is
                    // written, so orders missing from the response do not stay in the database.
                    List<Order> userOrder = orderDao.getAllUserOrder(Status.user.getIdUser());
                    for (Order uOrder : userOrder) {
                        // The address and item rows of each order are deleted before the order
                        // rows themselves.
                        orderAddressDao.delete(uOrder.getAddressBilling());
                        orderAddressDao.delete(uOrder.getAddressShipping());
                        List<OrderItem> userOrderItem = orderItemDao.getOrderItembyOrder(uOrder.getOrderNr());
                        for (OrderItem uOrderItem : userOrderItem)
                            orderItemDao.delete(uOrderItem);
                    }

                    orderDao.delete(userOrder);

                    List<Order> orders = new ArrayList<>();
                    // Current orders come first and previous orders second, both stored the same
                    // way.
                    orders.addAll(orderWrapper.getOrdersCurrent());
                    orders.addAll(orderWrapper.getOrdersPrevious());
                    for (Order order : orders) {
                        // Tagging each order with the user id lets getAllUserOrder find and
                        // replace it on the next call.
                        order.setUserId(Status.user.getIdUser());
                        // The back-references are set before any write, so the address and item
                        // rows are stored linked to their order.
                        order.getAddressBilling().setOrder(order);
                        order.getAddressShipping().setOrder(order);
                        for (OrderItem orderItem : order.getItems()) {
                            orderItem.setOrder(order);
                        }
                        orderAddressDao.createOrUpdate(order.getAddressBilling());
                        orderAddressDao.createOrUpdate(order.getAddressShipping());
                        // The items are written first and then read back by order number, so the
                        // saved order carries its stored item rows.
                        orderItemDao.createOrUpdate(order.getItems());
                        order.setItems(orderItemDao.getOrderItembyOrder(order.getOrderNr()));
                        orderDao.createOrUpdate(order);
                    }
                }
                return orderWrapper;
            }

            @Override
            public void onSuccessUi(OrderWrapper orderWrapper) {
                ListenerUtil.success(listener, orderWrapper);
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(Failure failure) {
                ListenerUtil.failure(listener, failure);
            }
        });

    }

    /**
     * Recupera o carrinho de acordo com um pedido específico
     * @param orderNumber
     * @param listener
     */
    public static void reorder(int orderNumber, final BusinessBackendListenerI<List<OrderItem>> listener){
        // The reorder items go to the listener as received and are not merged into the local cart
        // here.
        new ReorderREST().execute(orderNumber, new ServiceListener<List<OrderItem>>(listener) {
            @Override
            public void onSuccessUi(List<OrderItem> object) {
                ListenerUtil.success(listener, object);
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(Failure failure) {
                ListenerUtil.failure(listener, failure);
            }

        });

    }

    /**
     * Método que faz a atualização dos itens do carrinho de acordo com a lista informada
     * @param itemsCart
     */
    private static void mergerCart(List<ItemCart> itemsCart) throws SQLException {

        // A null list becomes empty, which leaves the item table and Status.cart empty.
        itemsCart = itemsCart != null ? itemsCart : new ArrayList<ItemCart>();

        // Products and skus are collected in a first pass, so every item has its sourceSku before
        // the date matching below.
        List<Product> products = new ArrayList<>();
        for (ItemCart itemCart : itemsCart) {
            Product product = itemCart.getProductDetails();
            product.setSupplierId(itemCart.getSupplierId());
            products.add(product);
            itemCart.setSourceSku(product.getSourceSku());
        }

        // All rows are read before deleteAll, so dates survive for items whose sku reappears.
        // Unlike the checkout merge, this covers every supplier.
        List<ItemCart> itemsCartAux = itemCartDao.selectAll();

        itemCartDao.deleteAll();

        // Status.cart is cleared and rebuilt from the new items, as the database is.
        Status.cart.clear();
        for (ItemCart itemCart : itemsCart) {
            // The first stored row with an equal sku supplies the date. Items with no match and no
            // date get the current time.
            for (ItemCart icAux : itemsCartAux) {
                if (icAux.getSourceSku().equals(itemCart.getSourceSku())) {
                    itemCart.setDate(icAux.getDate());
                    break;
                }
            }
            if (itemCart.getDate() == null)
                itemCart.setDate(new Date());
            Status.cart.putNoBD(itemCart.getSourceSku(), itemCart.getQuantity());
        }
        // Items and products are each written in one batch, after Status.cart has already been
        // refilled.
        itemCartDao.createOrUpdate(itemsCart);
        productDao.createOrUpdate(products);
    }

    /**
     * Recupera do bd local um pedido específico junto com seus itens
     * @param nOrder
     * @param listener
     */
    public static void getOrderDB(final int nOrder, BusinessDatabaseListenerI<Order> listener){
        // DatabaseTask runs dbOperation and reports its result or SQLException to the listener.
        new DatabaseTask<Void, Order>(listener){
            @Override
            protected Order dbOperation(Void... params) throws SQLException {
                Order order = orderDao.selectById(nOrder);
                // The order row does not carry its items, so they are loaded by order number and
                // attached before returning.
                order.setItems(orderItemDao.getOrderItembyOrder(order.getOrderNr()));
                return order;
            }
        }.execute();
    }
}
