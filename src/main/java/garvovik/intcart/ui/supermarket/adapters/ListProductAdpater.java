/*
 * Backs a list of products whose rows let the user change cart quantities with plus and minus
 * buttons. The shared Status.cart map, keyed by source SKU, is updated at once on each tap, and
 * the row text and cart icon follow it. When a user is signed in, each tap goes through
 * checkLastTouch, which waits one second for further taps on the same SKU. After that quiet
 * second, addMofifyDelete sends a single add, update or delete call to CartBussiness. The host
 * must be a SuperMarketActivity or a SearchActivity; the helpers below dispatch to whichever one
 * is set.
 */
package garvovik.intcart.ui.supermarket.adapters;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garvovik.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.util.SWLog;
import garvovik.intcart.Status;
import garvovik.intcart.activity.BaseActivity;
import garvovik.intcart.controller.CartBussiness;
import garvovik.intcart.controller.ProductBusiness;
import garvovik.intcart.customview.SWImageView;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.cart.ItemCart;
import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.service.cart.param.CartParam;
import garvovik.intcart.service.cart.param.ItemCartParam;
import garvovik.intcart.ui.product.ProductActivity;
import garvovik.intcart.ui.search.SearchActivity;
import garvovik.intcart.ui.supermarket.SuperMarketActivity;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.product.Sort;
import garvovik.intcart.util.product.UtilProduct;
import garvovik.intcart.util.tracking.TrackEvent;

public class ListProductAdpater extends BaseAdapter {

	private List<Product> items;
	private LayoutInflater inflater;

	private SuperMarketActivity superMarketActivity;
	private SearchActivity searchActivity;
	/**
	 * Order applied to items on every notifyDataSetChanged; it is never changed inside this class.
	 */
	private Sort sort = Sort.BACKEND;

	/**
	 * One fair permit that guards every read and write of timer from the debounce threads.
	 */
	private Semaphore semaphore;
	/**
	 * Per SKU, the latest tap time and the quantity from before the current burst of taps.
	 */
	private HashMap<String, CartTime> timer = new HashMap<String, CartTime>();

	public ListProductAdpater(List<Product> items, Activity act) {
		this.items = items;
		setActivity(act);
		inflater = act.getLayoutInflater();
		semaphore = new Semaphore(1, true);
	}

	/**
	 * Only one of the two activity fields is set. Any other activity type leaves both null, so
	 * getActivity returns null.
	 */
	private void setActivity(Activity activity) {
		if (activity instanceof SuperMarketActivity) {
			superMarketActivity = (SuperMarketActivity) activity;
		} else if (activity instanceof SearchActivity) {
			searchActivity = (SearchActivity) activity;
		}
	}

	private BaseActivity getActivity() {
		if (superMarketActivity != null) {
			return superMarketActivity;
		} else if (searchActivity != null) {
			return searchActivity;
		} else {
			return null;
		}

	}

	public void setItems(List<Product> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void addItems(List<Product> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Sorting here means setItems and addItems both re-sort before the list redraws.
	 */
	@Override
	public void notifyDataSetChanged() {
		UtilProduct.sort(sort, items);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Product getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Reuses a recycled row and its cached ViewHolder, so setItem must reset every view and
		// listener for the new product.
		if (null == convertView) {

			convertView = inflater.inflate(R.layout.row_product_list, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.setItem(getItem(position));
		return convertView;
	}

	public class ViewHolder {

		private SWTextView quantityTV, priceTV, unitPriceTV, nameTV, brandTV, amountTV;
		private ImageView plusButton, minusButton;
		private SWImageView image;
		private View overView;

		public ViewHolder(View convertView) {
			quantityTV = (SWTextView) convertView.findViewById(R.id.quantityTV_product_list);
			image = (SWImageView) convertView.findViewById(R.id.image_product_list);
			brandTV = (SWTextView) convertView.findViewById(R.id.brand_product_list);
			nameTV = (SWTextView) convertView.findViewById(R.id.productName_product_list);
			amountTV = (SWTextView) convertView.findViewById(R.id.amountTV_product_list);
			priceTV = (SWTextView) convertView.findViewById(R.id.price_product_list);
			unitPriceTV = (SWTextView) convertView.findViewById(R.id.unitPrice_product_list);
			minusButton = (ImageView) convertView.findViewById(R.id.minusButton_product_list);
			plusButton = (ImageView) convertView.findViewById(R.id.plusButton_product_list);
			overView = convertView.findViewById(R.id.overView_product_list);
		}

		public void setItem(final Product product) {
			int quantity = 0;
			// A SKU missing from the cart shows quantity 0.
			if (Status.cart.containsKey(product.getSourceSku())) {
				quantity = Status.cart.get(product.getSourceSku());
			}
			quantityTV.setText(Integer.toString(quantity));
			brandTV.setText(product.getBrand());
			nameTV.setText(product.getName());
			amountTV.setText(product.getNetWeight());
			priceTV.setText(product.getPriceLabel());
			unitPriceTV.setText(product.getBasePrice());

			image.setErrorImageResIdAndDefault(R.drawable.category_product_placeholder, R.drawable.category_product_placeholder);
			// The row image URL is the product image base with "-product.jpg" appended.
			image.setImageUrl(product.getImageUrl() + "-product.jpg");

			// set plusButton color
			plusButton.setBackgroundResource(product.getMaxArticle() > Integer.parseInt(quantityTV.getText().toString()) ? R.drawable.qty_green_bar_right : R.drawable.qty_gray_bar_right);

			// send to product view
			View.OnClickListener sendProduct = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (superMarketActivity != null) {
						ProductActivity.startActivity(superMarketActivity, product, "LIST");
					} else {
						ProductActivity.startActivity(searchActivity, product, "Search");
					}
				}
			};
			brandTV.setOnClickListener(sendProduct);
			nameTV.setOnClickListener(sendProduct);
			image.setOnClickListener(sendProduct);

			minusButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The red flash shows only when something can be removed, but onClickMinus
					// still runs and re-greens the plus button.
					if (Integer.parseInt(quantityTV.getText().toString()) != 0) {

						overView.setBackgroundColor(getActivity().getResources().getColor(R.color.red_blinking));
						overView.setVisibility(View.VISIBLE);

						// Shows the overlay for about 100 ms: the background task just sleeps, and
						// onPostExecute hides the overlay on the UI thread.
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								overView.setVisibility(View.GONE);
							}

						}.execute();
					}

					onClickMinus(product);
				}
			});

			plusButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The displayed quantity is compared with the product limit. For example, with
					// a limit of 3 and "2" shown, the tap is allowed and raises the quantity to 3.
					if (product.getMaxArticle() > Integer.parseInt(quantityTV.getText().toString())) {
						plusButton.setBackgroundResource(R.drawable.qty_green_bar_right);
						overView.setBackgroundColor(getActivity().getResources().getColor(R.color.green_blinking));
						overView.setVisibility(View.VISIBLE);

						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								overView.setVisibility(View.GONE);
							}

						}.execute();

						onClickPlus(product);

						// Reaching the limit after the increment turns the plus button gray,
						// matching the check made when the row is bound.
						if (product.getMaxArticle() == Integer.parseInt(quantityTV.getText().toString())) {
							plusButton.setBackgroundResource(R.drawable.qty_gray_bar_right);
						}
					} else {
						// Uses the plural message when the limit is above 1 and the singular one
						// otherwise, passing the limit as the format argument.
						SWToast.shortToast(getActivity().getString(product.getMaxArticle() > 1 ? R.string.maxItems_product : R.string.maxItem_product, product.getMaxArticle()));
					}
				}
			});
		}

		/**
		 * Decrements the cart and the label together and records the quantity from before this
		 * tap. A quantity of 0 changes nothing except the plus button colour.
		 */
		private void onClickMinus(Product product) {
			final String sku = product.getSourceSku();
			final long time = System.currentTimeMillis();

			plusButton.setBackgroundResource(R.drawable.qty_green_bar_right);

			final int quantity = Integer.parseInt(quantityTV.getText().toString());
			if (quantity > 0) {
				Status.cart.put(product.getSourceSku(), quantity - 1);
				quantityTV.setText(Integer.toString(quantity - 1));
				updateNumberOfCartIcon();

				// The backend is synced only for a signed-in user. Otherwise the change lives only
				// in Status.cart.
				if (Status.user != null) {
					checkLastTouch(sku, time, quantity, product);
				}

				TrackEvent.removeToCart(getActivity(), product, 1);
			}
		}

		private void onClickPlus(Product product) {
			final String sku = product.getSourceSku();
			final long time = System.currentTimeMillis();

			// Reads the old quantity from the label, so the label and Status.cart must agree when
			// the row is bound.
			Status.cart.put(product.getSourceSku(), Integer.parseInt(quantityTV.getText().toString()) + 1);

			quantityTV.setText(Integer.toString(Integer.parseInt(quantityTV.getText().toString()) + 1));

			updateNumberOfCartIcon();

			if (Status.user != null) {
				// Passes the quantity from before this tap, i.e. the new cart value minus 1.
				checkLastTouch(sku, time, Status.cart.get(sku) - 1, product);
			}

			if (Status.cart.containsKey(sku)) {
				TrackEvent.addToCart(getActivity(), product, 1);
			}

			ProductBusiness.addUpdateProductDB(product);
		}

	}

	/**
	 * Pairs a tap timestamp with the quantity the backend is assumed to hold for that SKU.
	 */
	class CartTime {

		private long time;
		private int quantity;

		CartTime(long time, int quantity) {
			this.time = time;
			this.quantity = quantity;
		}

		public int getQuantity() {
			return quantity;
		}

		public long getTime() {
			return time;
		}
	}

	/**
	 * Debounces taps per SKU on a new thread. Example: the quantity is 2, plus is tapped at t=0
	 * (entry 0/2) and again at t=400 (entry 400/2, old quantity kept). The first thread wakes at
	 * 1000, sees 400, and does nothing. The second wakes at 1400 and calls addMofifyDelete with 2
	 * while the cart holds 4.
	 */
	private void checkLastTouch(final String sku, final long time, final int oldQuanity, final Product product) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					semaphore.acquire();
					// A burst already in progress keeps its first old quantity; only the time
					// moves forward.
					if (timer.containsKey(sku)) {
						timer.put(sku, new CartTime(time, timer.get(sku).getQuantity()));
					} else {
						timer.put(sku, new CartTime(time, oldQuanity));
					}
					semaphore.release();

					Thread.sleep(1000);

					semaphore.acquire();
					// Only the thread of the latest tap finds its own time still stored, so only
					// it syncs and clears the entry.
					if (time == timer.get(sku).getTime()) {
						addMofifyDelete(timer.get(sku).getQuantity(), product);
						timer.remove(sku);
					}
					semaphore.release();
				} catch (InterruptedException e) {
					SWLog.e("SEMAPHORE", e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Compares the quantity from before the burst with the current cart value. If they are equal,
	 * for example after plus then minus, nothing is sent.
	 */
	private void addMofifyDelete(final int oldQuantity, final Product product) {

		String sourceSku = product.getSourceSku();
		int newQuantity = Status.cart.containsKey(sourceSku) ? Status.cart.get(sourceSku) : 0;
		final CartParam cartToSent = new CartParam(new ItemCartParam(sourceSku, newQuantity));
		if (oldQuantity != cartToSent.getProducts().get(0).getQuantity()) {
			// An old quantity of 0 means the item was not in the backend cart, so it is added.
			if (oldQuantity != 0) {
				// Delete is chosen only when the SKU has no cart entry. An entry of 0 goes through
				// updateProduct.
				if (Status.cart.containsKey(sourceSku)) {
					// Every callback shows a toast and refreshes the host activity. On success,
					// both happen only when a non-null list comes back.
					CartBussiness.updateProduct(cartToSent, oldQuantity, new BusinessBackendListener<List<ItemCart>>() {

						@Override
						public void onServerSuccess(List<ItemCart> object) {
							if (object != null) {
								SWToast.shortToast(getActivity().getString(R.string.updatedToast_cart));
								updateUI();
							}
						}

						@Override
						public void onFailure(Failure failure) {
							SWToast.shortToast(getActivity().getString(R.string.error_product, product.getName()));
							updateUI();
						}
					});
				} else {
					CartBussiness.deleteProduct(sourceSku, oldQuantity, new BusinessBackendListener<List<ItemCart>>() {

						@Override
						public void onServerSuccess(List<ItemCart> object) {
							if (object != null) {
								SWToast.shortToast(getActivity().getString(R.string.updatedToast_cart));
								updateUI();
							}
						}

						@Override
						public void onFailure(Failure failure) {
							SWToast.shortToast(getActivity().getString(R.string.error_product, product.getName()));
							updateUI();
						}
					});
				}
			} else {
				CartBussiness.addProduct(cartToSent, new BusinessBackendListener<List<ItemCart>>() {

					@Override
					public void onServerSuccess(List<ItemCart> object) {
						if (object != null) {
							SWToast.shortToast(getActivity().getString(R.string.updatedToast_cart));
							updateUI();
						}
					}

					@Override
					public void onFailure(Failure failure) {
						SWToast.shortToast(getActivity().getString(R.string.error_product, product.getName()));
						updateUI();
					}
				});
			}
		}
	}

	private void updateUI() {
		if (superMarketActivity != null) {
			superMarketActivity.updateUI();
		} else if (searchActivity != null) {
			searchActivity.updateUI();
		}
	}

	/**
	 * The search screen has no cart icon here, so it marks its result OK for the activity that
	 * opened it.
	 */
	private void updateNumberOfCartIcon() {
		if (superMarketActivity != null) {
			superMarketActivity.updateNumberOfCartIcon();
		} else if (searchActivity != null) {
			searchActivity.setResult(Activity.RESULT_OK);
		}
	}
}
