/*
 * Serves the search screen. Two methods call REST services for suggestions and product results and
 * pass the outcome to the caller's listener. Three methods keep a local table of recent searches
 * through one shared RecentDao, each inside a DatabaseTask. Recent entries count how often the
 * same text was searched, and getRecent returns at most MAX_RECENT of them ordered by that count.
 */
package garvovik.intcart.controller;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.listener.business.BusinessBackendListenerI;
import garvovik.common.listener.business.BusinessDatabaseListenerI;
import garvovik.common.listener.business.ListenerUtil;
import garvovik.common.listener.service.ServiceAsyncListener;
import garvovik.common.listener.service.ServiceListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.task.DatabaseTask;
import garvovik.intcart.database.dao.RecentDao;
import garvovik.intcart.model.search.Recent;
import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.service.search.SearchParam;
import garvovik.intcart.service.search.SearchProductREST;
import garvovik.intcart.service.search.SuggestionREST;

public class SearchBussiness {

	/**
	 * Upper bound on how many recent searches getRecent hands back.
	 */
	private static int MAX_RECENT = 10;
	
	private static RecentDao recentDao = new RecentDao();

	public static void suggestion(SearchParam param, BusinessBackendListener<List<String>> listener) {
		new SuggestionREST().execute(param, new ServiceListener<List<String>>(listener){
			@Override
			public void onSuccessUi(List<String> object) {
				ListenerUtil.success(listener, object);
				ListenerUtil.finish(listener);
			}
			@Override
			public void onFailure(Failure failure) {
				ListenerUtil.failure(listener, failure);
			}
		});
	}

	public static void searchProducts(SearchParam param, BusinessBackendListenerI<List<Product>> listener){
		new SearchProductREST().execute(param, new ServiceAsyncListener<List<Product>>(listener){
			@Override
			public List<Product> onSuccessBackground(List<Product> object,
					Boolean isCached) throws SQLException {
				// Results are passed on unchanged; unlike product retrieval, no post-processing
				// happens in this step.
				return object;
			}
			@Override
			public void onSuccessUi(List<Product> object) {
				ListenerUtil.success(listener, object);
				ListenerUtil.finish(listener);
			}
			@Override
			public void onFailure(Failure failure) {
				ListenerUtil.failure(listener, failure);
			}
		});
	}
	
	public static void getRecent(BusinessDatabaseListenerI<List<Recent>> listener) {
		new DatabaseTask<Void, List<Recent>>(listener){

			@Override
			protected List<Recent> dbOperation(Void... params) throws SQLException {
				List<Recent> recentList = recentDao.selectAllByFrequency();
				// Keeps the first ten entries of the frequency-ordered list, so 14 stored searches
				// yield the 10 most frequent. subList returns a view backed by the DAO's list.
				if (recentList.size() > MAX_RECENT) {
					recentList = recentList.subList(0, MAX_RECENT);
				}
				return recentList;
			}
		}.execute();
	}
	
	public static void addRecent(final String search, BusinessDatabaseListenerI<List<Recent>> listener) {
		new DatabaseTask<Void, List<Recent>>(listener){

			@Override
			protected List<Recent> dbOperation(Void... params) throws SQLException {
				// The search text serves as the entry's id. A repeated search raises its frequency
				// by one, a new search starts at 1, and both refresh the date before the upsert.
				Recent recent = recentDao.selectById(search);
				if (recent != null) {
					recent.setFrequency(recent.getFrequency()+1);
				} else {
					recent = new Recent();
					recent.setFrequency(1);
				}
				recent.setRecent(search);
				recent.setDate(new Date());
				recentDao.createOrUpdate(recent);
				// Returns every stored entry, neither capped to MAX_RECENT nor explicitly
				// reordered, so the result can differ from what getRecent returns.
				return recentDao.selectAll();
			}
		}.execute();
	}
	
	public static void deleteAllRecent() {
		// Runs without a listener, so callers learn nothing about completion.
		new DatabaseTask<Void, Void>(null){

			@Override
			protected Void dbOperation(Void... params) throws SQLException {
				recentDao.deleteAll();
				return null;
			}
		}.execute();
	}
}
