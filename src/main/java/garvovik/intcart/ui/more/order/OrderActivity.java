/*
 * Shows the logged-in user's current and previous orders in one list, taking them from the backend
 * and falling back to the local database. The base activity's network callbacks drive loading.
 * onNetworkAvailable fetches from the backend, while a backend failure or onNetworkUnavailable
 * goes to getOrdersDB. The shared adapter field records whether a list is already on screen.
 * Reorder is enabled for lists built from a backend success or from a database read after a
 * backend failure, and disabled in offline mode. A reorder chosen in a child screen comes back
 * through onActivityResult2 and is passed up to this screen's caller, and then the screen closes.
 */
package garvovik.intcart.ui.more.order;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garvovik.android.R;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.task.DatabaseTask;
import garvovik.intcart.activity.ABarActivity;
import garvovik.intcart.controller.OrderBusiness;
import garvovik.intcart.database.dao.OrderDao;
import garvovik.intcart.model.order.Order;
import garvovik.intcart.service.order.OrderWrapper;
import garvovik.intcart.ui.more.order.adapter.OrderAdapter;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.tracking.TrackEvent;

public class OrderActivity extends ABarActivity {
	private OrderAdapter adapter;

	// header
	private LinearLayout noInternetLayout;
	private ListView orderList;
	private RelativeLayout noOrders;

	/**
	 * Launches with request code 7564; the caller receives the REORDER result that onReorder sets.
	 */
	public static void startActivity(Activity activity) {
		Intent intent = new Intent(activity, OrderActivity.class);
		activity.startActivityForResult(intent, 7564);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders);

		// action bar
		titleActionBar.setVisibility(View.VISIBLE);
		titleActionBar.setText(getString(R.string.title_order));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// header
		noInternetLayout = (LinearLayout) findViewById(R.id.noInternetLayout_checkout);
		orderList = (ListView) findViewById(R.id.list_orders);
		noOrders = (RelativeLayout) findViewById(R.id.noOrders_orders);

		// Stop if user is not logged
		if (garvovik.intcart.Status.user == null) {
			finish();
		}
	}

	@Override
	public void onNetworkAvailable() {
		noInternetLayout.setVisibility(View.GONE);

		// get orders from backend
		OrderBusiness.getOrders(new BusinessBackendListener<OrderWrapper>() {
			@Override
			public void onStart() {
				showLoader();
			}

			@Override
			public void onServerSuccess(OrderWrapper object) {
				// A null wrapper and a wrapper with two empty lists both lead to the empty-state
				// branch.
				if (object != null && (object.getOrdersCurrent().size() > 0 || object.getOrdersPrevious().size() > 0)) {
					List<Order> currentOrder = object.getOrdersCurrent();
					List<Order> previousOrder = object.getOrdersPrevious();

					// sort orders
					if (object.getOrdersCurrent().size() > 0) {
						// Negating compareTo sorts by latest delivery time first, so a later
						// delivery appears above an earlier one.
						Collections.sort(currentOrder, new Comparator<Order>() {
							@Override
							public int compare(Order order, Order t1) {
								return -order.getDeliveryTime().compareTo(t1.getDeliveryTime());
							}
						});
					}

					if (object.getOrdersPrevious().size() > 0) {
						Collections.sort(object.getOrdersPrevious(), new Comparator<Order>() {
							@Override
							public int compare(Order order, Order t1) {
								return -order.getDeliveryTime().compareTo(t1.getDeliveryTime());
							}
						});
					}

					// set adapter
					adapter = new OrderAdapter(currentOrder, previousOrder, OrderActivity.this, true);
					// Setting the adapter field here also makes an offline database read that is
					// still running drop its result.
					orderList.setAdapter(adapter);
					// An earlier offline empty state gives way to the list.
					noOrders.setVisibility(View.GONE);
					orderList.setVisibility(View.VISIBLE);
				} else {
					noOrders.setVisibility(View.VISIBLE);
					orderList.setVisibility(View.GONE);
				}

				TrackEvent.screenView("MyOrders", "MyOrders", loadTime, "");
			}

			@Override
			public void onFailure(Failure failure) {
				// On a backend failure the database copy is shown instead, with reorder left
				// enabled (true).
				SWToast.shortToast(getString(R.string.noUpdated_order));

				// get orders from DB
				getOrdersDB(true);
			}

			@Override
			public void onFinish() {
				hideLoader();
			}
		});
	}

	@Override
	public void onNetworkUnavailable() {
		noInternetLayout.setVisibility(View.VISIBLE);
		SWToast.shortToast(getString(R.string.toast_noInternet));

		// When nothing is shown yet, the local copy is loaded with reorder off. An existing list
		// only has reorder disabled in place.
		if (adapter == null) {
			// get orders from DB
			getOrdersDB(false);
		} else {
			adapter.setReorderEnable(false);
		}
	}

	/**
	 * reOrder is passed to the adapter and also marks the read as coming from a backend failure
	 * (true) or from offline mode (false).
	 */
	private void getOrdersDB(final boolean reOrder) {
		new DatabaseTask<Void, Boolean>(null) {
			private OrderAdapter dbAdapter;

			@Override
			protected Boolean dbOperation(Void... params) throws SQLException {
				boolean success;

				OrderDao orderDao = new OrderDao();
				// Both lists are read for Status.user, which this code dereferences without a
				// check.
				List<Order> currentOrders = orderDao.getCurrentOrders(garvovik.intcart.Status.user.getIdUser());
				List<Order> previousOrders = orderDao.getPreviousOrders(garvovik.intcart.Status.user.getIdUser());

				if (currentOrders.size() > 0 || previousOrders.size() > 0) {
					// The adapter is built here but kept and attached only in doPostExecute.
					dbAdapter = new OrderAdapter(currentOrders, previousOrders, OrderActivity.this, reOrder);
					success = true;
				} else {
					success = false;
				}

				return success;
			}

			@Override
			protected void doPostExecute(Boolean result) {
				// An offline read that ends after the backend's list is shown leaves that list.
				if (!reOrder && adapter != null) return;

				// A false result means both stored lists were empty, so the empty state is shown
				// instead.
				if (result) {
					adapter = dbAdapter;
					orderList.setAdapter(adapter);
				} else {
					noOrders.setVisibility(View.VISIBLE);
					orderList.setVisibility(View.GONE);
				}

				TrackEvent.screenView("MyOrders", "MyOrders", loadTime, "");
			}
		}.execute();
	}

	@Override
	protected void onActivityResult2(int requestCode, int resultCode, Intent data) {
		// 8302 is the code OrderDetailsActivity.startActivity uses. For both codes, the REORDER
		// extra is forwarded only on RESULT_OK with non-null data.
		switch (requestCode) {
			case 8302:
				if (resultCode == RESULT_OK) {
					// reorder
					if (data != null) {
						onReorder(data);
					}
				}

				break;
			case 8634:
				if (resultCode == RESULT_OK) {
					// reorder
					if (data != null) {
						onReorder(data);
					}
				}

				break;
		}
	}

	/**
	 * Copies the REORDER string into a new result for this activity's own caller and closes, which
	 * passes the reorder one level up.
	 */
	private void onReorder(Intent data) {
		Intent intent = new Intent();
		intent.putExtra("REORDER", data.getStringExtra("REORDER"));
		setResult(RESULT_OK, intent);
		finish();
	}
}
