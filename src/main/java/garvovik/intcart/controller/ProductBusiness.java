/*
 * Connects product screens to the REST services and to the local product table. The two network
 * methods run a request and turn its callbacks into success, finish and failure calls on the
 * caller's listener. retrieveProduct also rewrites each returned product in its background step.
 * The two database methods run a DatabaseTask: one loads the products whose ids are the keys of
 * the shared Status.cart map, the other upserts one product.
 */
package garvovik.intcart.controller;

import java.sql.SQLException;
import java.util.ArrayList;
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
import garvovik.intcart.database.dao.ProductDao;
import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.service.product.MissingProductREST;
import garvovik.intcart.service.product.ProductREST;
import garvovik.intcart.service.product.ProductResponse;
import garvovik.intcart.service.product.param.MissingProductParam;
import garvovik.intcart.service.product.param.ProductParam;

public class ProductBusiness {

	/**
	 * One DAO shared by every static method here; each DatabaseTask uses it inside its own
	 * dbOperation.
	 */
	private static ProductDao productDao = new ProductDao();

	public static void retrieveProduct(ProductParam param, BusinessBackendListenerI<ProductResponse> listener) {

		new ProductREST().execute(param, new ServiceAsyncListener<ProductResponse>(listener){
			@Override
			public ProductResponse onSuccessBackground(ProductResponse productList, Boolean isCached) throws SQLException {
				// Tags each product with this app's supplier and makes its grouped subcategory
				// specific to that supplier. For example, with a supplier id of 7, "dairy" becomes
				// "dairy-7", and a null subcategory becomes "null-7".
				for (Product product : productList.getProducts()) {
					product.setSupplierId(Config.SUPPLIER_ID);
					product.setGroupedSubcategory(product.getGroupedSubcategory()+"-"+Config.SUPPLIER_ID);
				}
				return productList;
			}

			@Override
			public void onSuccessUi(ProductResponse productResponse) {
				ListenerUtil.success(listener, productResponse);
				ListenerUtil.finish(listener);
			}

			@Override
			public void onFailure(Failure failure) {
				ListenerUtil.failure(listener, failure);
			}
		});
	}

	public static void missingProduct(MissingProductParam param, BusinessBackendListenerI<Void> listener) {
		new MissingProductREST().execute(param, new ServiceListener<Void>(listener){
			@Override
			public void onSuccessUi(Void object) {
				ListenerUtil.success(listener, object);
				ListenerUtil.finish(listener);
			}
			@Override
			public void onFailure(Failure failure) {
				ListenerUtil.failure(listener, failure);
			}
		});
	}

	public static void getProductCartDB(BusinessDatabaseListenerI<List<Product>> listener) {
		new DatabaseTask<Void, List<Product>>(listener){
			@Override
			protected List<Product> dbOperation(Void... params) throws SQLException {
				// Copies the cart's keys, which are product ids, into a list for the DAO query; an
				// empty cart gives an empty id list.
				List<String> ids = new ArrayList<>();
				for (String id : garvovik.intcart.Status.cart.keySet()) {
					ids.add(id);
				}
				return productDao.getProducts(ids);
			}
		}.execute();
	}
	
	public static void addUpdateProductDB(final Product product) {
		// No listener is passed, so the caller gets no report of completion or error for the
		// write.
		new DatabaseTask<Void, Void>(null){

			@Override
			protected Void dbOperation(Void... params) throws SQLException {
				productDao.createOrUpdate(product);
				return null;
			}
		}.execute();
	}
}
