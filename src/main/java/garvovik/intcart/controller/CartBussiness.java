package garvovik.intcart.controller;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garvovik.common.listener.business.BusinessBackendListenerI;
import garvovik.common.listener.business.BusinessDatabaseListener;
import garvovik.common.listener.business.BusinessDatabaseListenerI;
import garvovik.common.listener.business.ListenerUtil;
import garvovik.common.listener.service.ServiceAsyncListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.task.DatabaseTask;
import garvovik.intcart.Config;
import garvovik.intcart.Status;
import garvovik.intcart.database.dao.ItemCartDao;
import garvovik.intcart.database.dao.ProductDao;
import garvovik.intcart.model.cart.ItemCart;
import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.service.cart.DeleteProductREST;
import garvovik.intcart.service.cart.PatchCartREST;
import garvovik.intcart.service.cart.PostProductREST;
import garvovik.intcart.service.cart.PutProductREST;
import garvovik.intcart.service.cart.param.CartParam;
import garvovik.intcart.service.cart.param.ItemCartParam;
import garvovik.intcart.service.cart.response.CartResponse;

/**
 * Cart operations send the change to the server, then rebuild the local item and product tables,
 * and Status.cart, from the server response.
 */
public class CartBussiness {

    private static ItemCartDao itemCartDao = new ItemCartDao();
    private static ProductDao productDao = new ProductDao();

    /**
     * Envia o cart do banco de dados ao servidor e atualiza o cart local
     *
     * @param itemCartsAdd itens a adicionar ao carrinho
     * @param listener     retorna o resultado da requisição
     */
    public static void updateCart(final List<ItemCartParam> itemCartsAdd, final BusinessBackendListenerI<List<ItemCart>> listener) {
        // Pegar os itens do banco de dados
        getCartDB(new BusinessDatabaseListener<List<ItemCart>>() {
            @Override
            public void onDatabaseSuccess(List<ItemCart> itemsCart) {

                List<ItemCartParam> itemList;

                // The DB items are appended to a copy of the list passed in. If the caller passes 1
                // item and the DB holds 2 others, the request carries 3 entries. A SKU found in
                // both is sent once, with the caller's quantity.
                if (itemCartsAdd == null) {
                    itemList = new ArrayList<>();
                } else {
                    itemList = new ArrayList<>(itemCartsAdd);
                }

                List<String> sentSkus = new ArrayList<>();
                for (ItemCartParam item : itemList) {
                    sentSkus.add(item.getSourceSku());
                }
                for (ItemCart item : itemsCart) {
                    if (!sentSkus.contains(item.getSourceSku())) {
                        itemList.add(new ItemCartParam(item.getSourceSku(), item.getQuantity()));
                    }
                }

                new PatchCartREST().execute(new CartParam(itemList), new ServiceAsyncListener<CartResponse>(listener) {
                    @Override
                    public CartResponse onSuccessBackground(CartResponse cartResponse, Boolean isCashed) throws SQLException {
                        // With a null response nothing is merged, and onSuccessUi then reports an
                        // empty list.
                        if (cartResponse != null) {
                            mergerCart(cartResponse);
                            for (ItemCart itemCart : itemCartDao.getCartbySupplier(Config.SUPPLIER_ID)) {
                                Status.cart.putNoBD(itemCart.getSourceSku(), itemCart.getQuantity());
                            }
                        }
                        return cartResponse;
                    }

                    @Override
                    public void onSuccessUi(CartResponse object) {
                        ListenerUtil.success(listener, (object != null) ? object.getCart() : new ArrayList<ItemCart>());
                        ListenerUtil.finish(listener);
                    }

                    @Override
                    public void onFailure(Failure errorObject) {
                        ListenerUtil.failure(listener, errorObject);
                    }
                });
            }
        });
    }

    // Unir os carts
    private static void mergerCart(CartResponse cartResponse) throws SQLException {

        // Pegar o carrinho novo da RES
        List<ItemCart> items;

        // Valida se há o carrinho
        if (cartResponse.getCart() != null) {
            // A response without a cart counts as an empty cart. The local cart is then wiped
            // below.
            items = cartResponse.getCart();
        } else {
            items = new ArrayList<>();
        }

        // salvar os dados dos produtos em uma nova lista
        List<Product> products = new ArrayList<>();
        for (ItemCart itemCart : items) {
            // Every item must carry product details, or this line fails.
            Product product = itemCart.getProductDetails();
            // The product row gets the item's supplier, so saved products can be told apart by
            // supplier.
            product.setSupplierId(itemCart.getSupplierId());
            products.add(product);

            // copia o sourceSku do produto para o item
            itemCart.setSourceSku(product.getSourceSku());
        }

        // Coletar o carrinho antigo(Item carrinho)
        List<ItemCart> itemCartsAux = itemCartDao.selectAll();

        // Deleta o carrinho antigo
        itemCartDao.deleteAll();
        // The in-memory cart is emptied together with the table, so neither keeps items the server
        // dropped.
        Status.cart.clear();

        // Atualiza o carrinho novo pegar a Data do antigo, antes de criar entra banco
        for (ItemCart itemCart : items) {

            // The old date is matched by SKU and the first match wins, so a product keeps the date
            // it was first added. Old rows need a non-null SKU.
            for (ItemCart itemCartAux : itemCartsAux) {
                if (itemCartAux.getSourceSku().equals(itemCart.getSourceSku())) {
                    itemCart.setDate(itemCartAux.getDate());
                    break;
                }
            }

            // Sem data, usa a data atual
            if (itemCart.getDate() == null) {
                itemCart.setDate(new Date());
            }
        }

        // salva o carrinho
        itemCartDao.createOrUpdate(items);
        // salva os produtos do carrinho
        productDao.createOrUpdate(products);
    }


    /**
     * Adiciona produtos ao cart
     *
     * @param itemCart produtos a serem adicionados
     * @param listener     retorna o resultado da requisição
     */
    public static void addProduct(CartParam itemCart, final BusinessBackendListenerI<List<ItemCart>> listener) {
        // Each SKU gets a placeholder with quantity 0. On failure these are taken back out of
        // Status.cart.
        final List<ItemCart> oldItems = new ArrayList<>();
        final List<ItemCartParam> products = itemCart.getProducts();
        for (int i = 0; i < products.size(); i++) {
            oldItems.add(new ItemCart(products.get(i).getSourceSku(), 0, Config.SUPPLIER_ID));
        }


        // Mandar um post para o servidor
        new PostProductREST().execute(itemCart, new ServiceAsyncListener<CartResponse>(listener) {
            @Override
            public CartResponse onSuccessBackground(CartResponse cartResponse, Boolean isCashed) throws SQLException {
                if (cartResponse != null) {
                    mergerCart(cartResponse);
                    // Status.cart is rebuilt from the merged table for Config.SUPPLIER_ID only.
                    // Items of other suppliers stay in the DB but not in Status.cart.
                    List<ItemCart> itemList = itemCartDao.getCartbySupplier(Config.SUPPLIER_ID);
                    Status.cart.clear();
                    for (ItemCart itemCart : itemList) {
                        Status.cart.putNoBD(itemCart.getSourceSku(), itemCart.getQuantity());
                    }
                }
                return cartResponse;
            }

            @Override
            public void onSuccessUi(CartResponse object) {
                // A null response reports null here, unlike updateCart, which reports an empty
                // list.
                ListenerUtil.success(listener, (object != null) ? object.getCart() : null);
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(Failure errorObject) {
                Status.cart.removeAll(oldItems);
                ListenerUtil.failure(listener, errorObject);
            }
        });
    }


    /**
     * Atualiza a quantidade de produtos no cart
     *
     * @param itemCart   produtos a serem atualizados
     * @param oldQuanity quantidade anterior, restaurada em caso de erro
     * @param listener     retorna o resultado da requisição
     */
    public static void updateProduct(CartParam itemCart, int oldQuanity, final BusinessBackendListenerI<List<ItemCart>> listener) {
        // Every SKU in the request is given the same oldQuanity. On failure all of them are
        // restored to that value.
        List<ItemCart> oldItems = new ArrayList<>();
        for (ItemCartParam item:itemCart.getProducts()) {
            oldItems.add(new ItemCart(item.getSourceSku(), oldQuanity, Config.SUPPLIER_ID));
        }

        // Mandar um put para o servidor
        new PutProductREST().execute(itemCart, new ServiceAsyncListener<CartResponse>(listener) {
            @Override
            public CartResponse onSuccessBackground(CartResponse cartResponse, Boolean isCashed) throws SQLException {
                if (cartResponse != null) {
                    mergerCart(cartResponse);
                    List<ItemCart> itemList = itemCartDao.getCartbySupplier(Config.SUPPLIER_ID);
                    Status.cart.clear();
                    for (ItemCart itemCart : itemList) {
                        Status.cart.putNoBD(itemCart.getSourceSku(), itemCart.getQuantity());
                    }
                }
                return cartResponse;
            }

            @Override
            public void onSuccessUi(CartResponse object) {
                ListenerUtil.success(listener, (object != null) ? object.getCart() : null);
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(Failure errorObject) {
                // This restores the previous quantities in Status.cart when the server rejects the
                // change.
                Status.cart.putAll(oldItems);
                ListenerUtil.failure(listener, errorObject);
            }
        });
    }


    /**
     * Remove um produto do cart
     *
     * @param sourceSku  id do produto a ser removido
     * @param oldQuanity quantidade anterior, restaurada em caso de erro
     * @param listener     retorna o resultado da requisição
     */
    public static void deleteProduct(String sourceSku, int oldQuanity, final BusinessBackendListenerI<List<ItemCart>> listener) {
        // The item as it was before the delete, so it can be put back into Status.cart on failure.
        final ItemCart oldItem =  new ItemCart(sourceSku, oldQuanity, Config.SUPPLIER_ID);

        // Mandar um delete para o servidor
        new DeleteProductREST().execute(sourceSku, new ServiceAsyncListener<CartResponse>(listener) {
            @Override
            public CartResponse onSuccessBackground(CartResponse cartResponse, Boolean isCashed) throws SQLException {
                if (cartResponse != null) {
                    mergerCart(cartResponse);
                    List<ItemCart> itemList = itemCartDao.getCartbySupplier(Config.SUPPLIER_ID);
                    Status.cart.clear();
                    for (ItemCart itemCart : itemList) {
                        Status.cart.putNoBD(itemCart.getSourceSku(), itemCart.getQuantity());
                    }
                }
                return cartResponse;
            }

            @Override
            public void onSuccessUi(CartResponse object) {
                ListenerUtil.success(listener, (object != null) ? object.getCart() : null);
                ListenerUtil.finish(listener);
            }

            @Override
            public void onFailure(Failure errorObject) {
                Status.cart.put(oldItem.getSourceSku(), oldItem.getQuantity());
                ListenerUtil.failure(listener, errorObject);
            }
        });
    }



    /**
     * Pegar o cart do fornecedor no banco de dados, não cria um novo cart
     *
     * @param listener interface de Callback para new threads
     */
    public static void getSupplierCartDB(final String supplierId, final BusinessDatabaseListenerI<List<ItemCart>> listener) {
        new DatabaseTask<Void, List<ItemCart>>(listener) {
            @Override
            protected List<ItemCart> dbOperation(Void... params) throws SQLException {
                // Only items of the given supplier are returned.
                return itemCartDao.getCartbySupplier(supplierId);
            }
        }.execute();
    }

    /**
     * Pegar o cart do banco de dados, não cria um novo cart
     *
     * @param listener interface de Callback para new threads
     */
    public static void getCartDB(final BusinessDatabaseListenerI<List<ItemCart>> listener) {
        new DatabaseTask<Void, List<ItemCart>>(listener) {
            @Override
            protected List<ItemCart> dbOperation(Void... params) throws SQLException {
                // Items of every supplier are returned, unlike getSupplierCartDB.
                return itemCartDao.selectAll();
            }
        }.execute();
    }


    /**
     * Pegar os produtos do cart do fornecedor atual no banco de dados
     *
     * @param listener interface de Callback para new threads
     */
    public static void getProductCartSortBD(final BusinessDatabaseListenerI<List<Product>> listener) {
        new DatabaseTask<Void, List<Product>>(listener) {
            @Override
            protected List<Product> dbOperation(Void... params) throws SQLException {
                List<ItemCart> itemCarts = itemCartDao.getCartbySupplier(Config.SUPPLIER_ID);
                List<Product> productList = new ArrayList<>();
                for (ItemCart itemCart: itemCarts) {
                    // Items without a SKU are skipped. The list follows cart order, with one
                    // product lookup per item.
                    if (itemCart.getSourceSku() != null) {
                        productList.add(productDao.selectById(itemCart.getSourceSku()));
                    }
                }
                return productList;
            }
        }.execute();
    }
}
