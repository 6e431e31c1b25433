/*
 * Wraps the checkout REST calls: initial checkout, delivery date and time slots, voucher check and
 * order summary. Each result or Failure is passed to the caller's listener through ListenerUtil,
 * with success followed by finish, or failure alone. Only initCheckOut changes local state. On
 * success it rebuilds the supplier's cart from the order items the server returns and stores the
 * payment methods in Config. On a minimum-total error it rebuilds the cart from the items in the
 * error notice before the failure is reported. mergeCart keeps the database rows for
 * Config.SUPPLIER_ID and the in-memory Status.cart holding the same items.
 */
package garvovik.intcart.controller;

import android.os.AsyncTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garvovik.common.listener.business.BusinessBackendListenerI;
import garvovik.common.listener.business.ListenerUtil;
import garvovik.common.listener.service.ServiceAsyncListener;
import garvovik.common.listener.service.ServiceListener;
import garvovik.common.restservice.error.Failure;
import garvovik.intcart.Config;
import garvovik.intcart.Status;
import garvovik.intcart.database.dao.ItemCartDao;
import garvovik.intcart.database.dao.ProductDao;
import garvovik.intcart.model.cart.ItemCart;
import garvovik.intcart.model.checkout.CheckOutInit;
import garvovik.intcart.model.checkout.DateTime;
import garvovik.intcart.model.checkout.Voucher;
import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.service.checkout.datetime.DateTimeParam;
import garvovik.intcart.service.checkout.datetime.DateTimeREST;
import garvovik.intcart.service.checkout.init.CheckOutInitParam;
import garvovik.intcart.service.checkout.init.InitCheckOutREST;
import garvovik.intcart.service.checkout.summary.SummaryParam;
import garvovik.intcart.service.checkout.summary.SummaryREST;
import garvovik.intcart.service.checkout.summary.SummaryResponse;
import garvovik.intcart.service.checkout.voucher.VoucherParam;
import garvovik.intcart.service.checkout.voucher.VoucherREST;
import garvovik.intcart.service.error.ErrorMessage;

/**
 * Esta classe faz a execução dos serviços para realização do pedido, e armazena as informações atualizadas do carrinho
 * no bd local.
 */
public class CheckOutBusiness {

    /**
     * Daos de produtos e de itens do carrinho.
     */
    private static ProductDao productDao = new ProductDao();
    /**
     * Shared by mergeCart for reading, deleting and rewriting the supplier's cart rows.
     */
    private static ItemCartDao itemCartDao = new ItemCartDao();

    /**
     * Serviço do checkout inicial.
     * @param checkOutInitParam
     * @param listener
     */
    public static void initCheckOut(CheckOutInitParam checkOutInitParam, final BusinessBackendListenerI<CheckOutInit> listener) {
        // The server's order is treated as the current cart, so the local cart is overwritten with
        // it before the listener hears of success.
        new InitCheckOutREST().execute(checkOutInitParam, new ServiceAsyncListener<CheckOutInit>(listener) {

            @Override
            public CheckOutInit onSuccessBackground(CheckOutInit checkOutInit, Boolean isCached) throws SQLException {
                // The cart is merged before the payment methods are stored. If mergeCart throws
                // SQLException, the exception leaves this method before Config is updated.
                mergeCart(checkOutInit.getOrder().getItems());
                // The payment methods go into Config here and are not passed to the listener
                // separately, although they still travel inside checkOutInit.
                Config.setPaymentMethod(checkOutInit.getPaymentMethods());
                return checkOutInit;
            }

            @Override
            public void onSuccessUi(CheckOutInit object) {
                // Gets the same CheckOutInit object that the background step returned, after its
                // items were written locally.
                ListenerUtil.success(listener, object);
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(final Failure failure) {
                // On GRAND_TOTAL_BELLOW_MINIMUM the notice carries the cart items, and these are
                // merged on a separate AsyncTask. The failure reaches the listener only in
                // onPostExecute, after the merge. Other failures are passed on directly.
                if(failure.getResponseObject() instanceof ErrorMessage){
                    // The error code is read on the calling thread and captured as final so the
                    // AsyncTask below can use it.
                    final String error = ((ErrorMessage)failure.getResponseObject()).getMessages().getError();

                    new AsyncTask<Void, Void, Void>(){
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                // Only this error code leads to a merge. Any other ErrorMessage
                                // still passes through the AsyncTask and reaches the listener
                                // unchanged.
                                if (error.equals("GRAND_TOTAL_BELLOW_MINIMUM")) {
                                    mergeCart(((ErrorMessage) failure.getResponseObject()).getMessages().getNotice());
                                }
                            }catch (SQLException e) {    }

                            // A SQLException from the merge is caught above, so onPostExecute
                            // still runs and the listener always gets the failure.
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            // onPostExecute runs after doInBackground, so the listener sees the
                            // failure only once the cart tables already reflect the notice.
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
     * Serviço que obtém as informações de data e hora disponíveis para escolha do cliente
     * @param dateTimeParam
     * @param listener
     */
    public static void dateTime(DateTimeParam dateTimeParam, final BusinessBackendListenerI<List<DateTime>> listener) {
        // Results are forwarded as they arrive. Nothing is stored locally and there is no
        // background step.
        new DateTimeREST().execute(dateTimeParam, new ServiceListener<List<DateTime>>(listener) {
            @Override
            public void onSuccessUi(List<DateTime> object) {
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
     * Serviço para verificação de um código de voucher
     * @param voucherParam
     * @param listener
     */
    public static void checkVoucher(VoucherParam voucherParam, final BusinessBackendListenerI<Voucher> listener) {
        // The voucher result goes straight to the listener, and nothing about it is kept in this
        // class.
        new VoucherREST().execute(voucherParam, new ServiceListener<Voucher>(listener) {
            @Override
            public void onSuccessUi(Voucher object) {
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
     * Serviço para cálculo do total da compra atual
     * @param summaryParam
     * @param listener
     */
    public static void summary(SummaryParam summaryParam, final BusinessBackendListenerI<SummaryResponse> listener) {
        // Forwards the computed summary unchanged, and a failure only through
        // ListenerUtil.failure.
        new SummaryREST().execute(summaryParam, new ServiceListener<SummaryResponse>(listener) {
            @Override
            public void onSuccessUi(SummaryResponse object) {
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
     * Método auxiliar para atualizar os itens do carrinho no bd local de acordo com a lista informada
     * @param itemsCart
     */
    private static void mergeCart(List<ItemCart> itemsCart) throws SQLException {

        // A null list is treated as empty, so the supplier's cart is wiped from the database and
        // from Status.cart and nothing is added back.
        itemsCart = itemsCart != null ? itemsCart : new ArrayList<ItemCart>();

        List<Product> products = new ArrayList<>();
        // The old rows are read before they are deleted so that each surviving item can keep its
        // original date.
        List<ItemCart> itemsCartAux = itemCartDao.getCartbySupplier(Config.SUPPLIER_ID);

        // Only this supplier's rows are removed. Cart rows for other suppliers stay in the
        // database.
        itemCartDao.removeCartbySupplier(Config.SUPPLIER_ID);
        Status.cart.clear();
        for (ItemCart itemCart : itemsCart) {
            Product product = itemCart.getProductDetails();
            // Each product takes its supplier from its cart item, so the batch write below stores
            // products under the right supplier.
            product.setSupplierId(itemCart.getSupplierId());
            products.add(product);
            // The item's sourceSku is copied from its product so the sku match below and the
            // Status.cart key use the same value.
            itemCart.setSourceSku(product.getSourceSku());

            // The first stored item with the same sku donates its date. For example, if "A" was
            // stored earlier and the server returns "A" and "B", then "A" keeps its stored date
            // and "B" falls through to the next check.
            for (ItemCart icAux : itemsCartAux)
                if (icAux.getSourceSku().equals(itemCart.getSourceSku())) {
                    itemCart.setDate(icAux.getDate());
                    break;
                }

            // Only items with no date after the match get the current time. An item that matched
            // gets the stored date even if the server sent its own.
            if (itemCart.getDate() == null)
                itemCart.setDate(new Date());

            // Each item is written as it is processed, but the products are written only once, as
            // a batch, after the loop.
            itemCartDao.createOrUpdate(itemCart);
            // Status.cart is filled with sku and quantity as each item is written, so it ends up
            // with exactly the incoming items.
            Status.cart.putNoBD(itemCart.getSourceSku(), itemCart.getQuantity());
        }
        productDao.createOrUpdate(products);
    }
}
