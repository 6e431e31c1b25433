/*
 * Runs a product search screen. The action bar holds a search field: an empty field shows stored
 * recent searches, and more than two characters fetch suggestions. Picking a suggestion or recent
 * entry, pressing the keyboard search action, or opening the screen with extras calls search().
 * search() shows a loader, fills the product fragment, records the query as a recent search and
 * swaps the search panel for the results panel. Back and cancel return from results to the search
 * panel before leaving. Quantities returned under request code 9462 update the shared Status.cart
 * map and, when a user is set, the remote cart.
 */
package garvovik.intcart.ui.search;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvovik.android.R;

import java.util.ArrayList;
import java.util.List;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.listener.business.BusinessDatabaseListener;
import garvovik.common.restservice.error.Failure;
import garvovik.intcart.Config;
import garvovik.intcart.Status;
import garvovik.intcart.activity.ABarActivity;
import garvovik.intcart.controller.CartBussiness;
import garvovik.intcart.controller.SearchBussiness;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.customview.imageedittext.InterfaceTextWatcher;
import garvovik.intcart.customview.imageedittext.SWImageEditText;
import garvovik.intcart.model.cart.ItemCart;
import garvovik.intcart.model.search.Recent;
import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.service.cart.param.CartParam;
import garvovik.intcart.service.cart.param.ItemCartParam;
import garvovik.intcart.service.search.SearchParam;
import garvovik.intcart.ui.search.adapter.RecentAdapter;
import garvovik.intcart.ui.search.adapter.SuggestionAdapter;
import garvovik.intcart.ui.search.fragment.ProductSearchFragment;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.tracking.TrackEvent;

public class SearchActivity extends ABarActivity implements
		View.OnClickListener, TextView.OnEditorActionListener, InterfaceTextWatcher {

	/**
	 * Starts with request code 3843 so the caller can recognise this screen's result, which
	 * becomes RESULT_OK once onResultProduct handles a returned quantity.
	 */
	public static void startActivity(Activity activity) {
		activity.startActivityForResult(new Intent(activity,
				SearchActivity.class), 3843);
	}

	/**
	 * Uses the same request code; the "search" extra makes onCreate run that query straight away
	 * with the soft keyboard hidden.
	 */
	public static void startActivity(Activity activity, String search) {
		Intent intent = new Intent(activity, SearchActivity.class);
		intent.putExtra("search", search);
		activity.startActivityForResult(intent, 3843);
	}

	private RelativeLayout searchLayout;
	private SWImageEditText searchEditText;
	private RecentAdapter recentAdapter;
	private SuggestionAdapter suggestionAdapter;
	private ListView recentList, suggestionList;
	private LinearLayout recentLayout, headerRecent, producsLayout,
			reloadLayout;
	/**
	 * Starts false and is flipped on each list/grid tap; it only chooses the button drawable,
	 * while the fragment toggles its own layout.
	 */
	private boolean isGridVisible = false;
	private ProductSearchFragment productFragment;
	private SWTextView deleteRecent, nameSearch;
	private RelativeLayout noProductLayout;
	private ImageView listGridImage, filterImage, reloadImage;
	/**
	 * Holds the query of the last failed search so onRetryDialog can replay it; it stays null
	 * until a search fails.
	 */
	private String searchQuery;
	private RelativeLayout noInternetLayout, internetLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// CustomView
		RelativeLayout actionBarlayout = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.layout_search_bar, null, false);

		// The search field lives in the custom action bar view rather than the content layout, so
		// it must be looked up on actionBarlayout.
		searchEditText = (SWImageEditText) actionBarlayout
				.findViewById(R.id.editText_search);

		// setDisplayOptions replaces every display flag with DISPLAY_SHOW_CUSTOM alone, so only
		// the custom search bar appears in the bar.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(actionBarlayout);
		noInternetLayout = (RelativeLayout) findViewById(R.id.noInternetLayout_noInternet);
		reloadLayout = (LinearLayout) findViewById(R.id.reloadLayout_noInternet);
		reloadImage = (ImageView) findViewById(R.id.reloadImage_noInternet);

		internetLayout = (RelativeLayout) findViewById(R.id.internetLayout_search);
		deleteRecent = (SWTextView) findViewById(R.id.deleteRecent_search);
		noProductLayout = (RelativeLayout) findViewById(R.id.noProductLayout_search);
		recentLayout = (LinearLayout) findViewById(R.id.recentLayout_search);
		suggestionList = (ListView) findViewById(R.id.searchList_search);
		recentList = (ListView) findViewById(R.id.recentList_search);
		producsLayout = (LinearLayout) findViewById(R.id.productsLayout_search);
		nameSearch = (SWTextView) findViewById(R.id.searchName_search);
		listGridImage = (ImageView) findViewById(R.id.listGridImage_search);
		filterImage = (ImageView) findViewById(R.id.filterImage_search);
		searchLayout = (RelativeLayout) findViewById(R.id.searchLayout_search);
		headerRecent = (LinearLayout) findViewById(R.id.recentHeader_search);

		// One fragment instance is kept for the activity's life, and every successful search hands
		// it a new product list through setProducts.
		productFragment = new ProductSearchFragment();

		suggestionAdapter = new SuggestionAdapter(new ArrayList<String>(), this);
		suggestionList.setAdapter(suggestionAdapter);

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.productsContainer_search, productFragment);
		ft.commit();

		// recentAdapter is assigned only inside this callback, and onClickDeleteRecent and the
		// addRecent callback write to it. The header appears only when at least one recent search
		// exists.
		SearchBussiness.getRecent(new BusinessDatabaseListener<List<Recent>>() {

			@Override
			public void onDatabaseSuccess(List<Recent> model) {
				recentAdapter = new RecentAdapter(model, SearchActivity.this);
				recentList.setAdapter(recentAdapter);
				if (model.size() > 0)
					headerRecent.setVisibility(View.VISIBLE);
			}
		});

		// Any extras trigger the initial search, tracked as a typed "Search". The keyboard is
		// hidden because the query did not come from typing.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			search(extras.getString("search"), "Search");
		}

		suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				search(suggestionAdapter.getItem(position),
						"SearchSuggestion");
			}
		});

		recentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Recent rows search by their stored text and are tracked under the same
				// "SearchSuggestion" label as suggestion rows.
				search(recentAdapter.getItem(position).getRecent(), "SearchSuggestion");
			}
		});

		searchEditText.setInterfaceTextWatcher(this);
		searchEditText.setOnEditorActionListener(this);

		deleteRecent.setOnClickListener(this);
		filterImage.setOnClickListener(this);
		listGridImage.setOnClickListener(this);
		reloadLayout.setOnClickListener(this);
	}

	@Override
	public void onNetworkAvailable() {
		// The online and offline panels are shown one at a time; these base-class network
		// callbacks swap them.
		internetLayout.setVisibility(View.VISIBLE);
		noInternetLayout.setVisibility(View.GONE);
	}

	@Override
	public void onNetworkUnavailable() {
		noInternetLayout.setVisibility(View.VISIBLE);
		internetLayout.setVisibility(View.GONE);
	}

	@Override
	public void onRetryDialog() {
		// Replays the query saved by search()'s onFailure, with the suggestion tracking label.
		search(searchQuery, "SearchSuggestion");
	}

	public void onClickCancelAB(View v) {
		// Cancel works in two steps: with text present it clears the field and reshows the search
		// panel, and with an empty field it closes the activity.
		if (searchEditText.getText().isEmpty())
			finish();
		else {
			searchLayout.setVisibility(View.VISIBLE);
			searchEditText.setText("");
		}

	}

	@Override
	public void onTextChanged(View v, String s) {
		// While offline, typing changes no panel and sends no request.
		if (isInternet()) {
			producsLayout.setVisibility(View.GONE);
			// Lengths 1 and 2 only hide the results and send nothing. For example, "ca" fetches
			// nothing and "cat" requests suggestions.
			if (s.length() == 0) {
				suggestionList.setVisibility(View.GONE);
				noProductLayout.setVisibility(View.GONE);
				recentLayout.setVisibility(View.VISIBLE);
			} else if (s.length() > 2) {
				// The panel swap happens only when the list is not already visible, so later
				// keystrokes just refresh its items.
				if (suggestionList.getVisibility() != View.VISIBLE) {
					suggestionList.setVisibility(View.VISIBLE);
					recentLayout.setVisibility(View.GONE);
				}

				// The request reads the field's current text rather than the s argument.
				SearchParam param = new SearchParam(Config.SUPPLIER_ID,
						searchEditText.getText());

				SearchBussiness.suggestion(param,
						new BusinessBackendListener<List<String>>() {
							@Override
							public void onServerSuccess(List<String> model) {
								searchLayout.setVisibility(View.VISIBLE);
								// A null or empty response shows the no-product panel instead of
								// an empty suggestion list.
								if (model == null || model.size() == 0) {
									noProductLayout.setVisibility(View.VISIBLE);
									suggestionList.setVisibility(View.GONE);
								} else {
									suggestionList.setVisibility(View.VISIBLE);
									noProductLayout.setVisibility(View.GONE);
									suggestionAdapter.setItems(model);
								}
							}

							// Failed suggestion requests are ignored, so the previous suggestions
							// stay on screen.
							@Override
							public void onFailure(Failure failure) {
							}
						});

			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// When online, the search action is consumed (returns true) even if the text is too short
		// to search. Other actions, or any action while offline, return false so default handling
		// still runs.
		if (isInternet() && actionId == EditorInfo.IME_ACTION_SEARCH) {
			if (v.getText().toString().length() > 2)
				search(v.getText().toString(), "Search");

			return true;
		}

		return false;
	}

	/**
	 * seachTraking is only the label sent to tracking. loadTime is reset here so the later
	 * screen-view event measures from this call.
	 */
	private void search(final String search, String seachTraking) {
		loadTime = System.currentTimeMillis();
		TrackEvent.searchEvent(seachTraking, search);

		SearchParam param = new SearchParam(Config.SUPPLIER_ID, search);

		SearchBussiness.searchProducts(param,
				new BusinessBackendListener<List<Product>>() {

					@Override
					public void onStart() {
						showLoader();
					}

					@Override
					public void onServerSuccess(List<Product> model) {
						// A null product list leaves every panel unchanged, but the screen view
						// below is still tracked.
						if (model != null) {
							searchEditText.clearFocus();
							// The list that addRecent returns replaces the recent adapter's items,
							// so the new query appears at once.
							SearchBussiness.addRecent(search,
									new BusinessDatabaseListener<List<Recent>>() {
										@Override
										public void onDatabaseSuccess(
												List<Recent> model) {
											recentAdapter.setItems(model);
											headerRecent
													.setVisibility(View.VISIBLE);

										}
									});

							productFragment.setProducts(model);

							// For example, the query "milk" with 12 products shows "milk(12)".
							nameSearch.setText(search + "(" + model.size() + ")");

							producsLayout.setVisibility(View.VISIBLE);
							searchLayout.setVisibility(View.GONE);
						}
						TrackEvent.screenView("SearchResults", "Catalog",
								loadTime, "");
					}

					@Override
					public void onFailure(Failure failure) {
						// Saved only on failure, for onRetryDialog.
						searchQuery = search;
						showGeneralError();
					}

					@Override
					public void onFinish() {
						// Hides the loader that onStart showed, whether the request succeeded or
						// failed.
						hideLoader();
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Back from the results returns to the search panel; only from the search panel does it
		// leave the activity.
		if (producsLayout.getVisibility() == View.VISIBLE) {
			searchLayout.setVisibility(View.VISIBLE);
			producsLayout.setVisibility(View.GONE);
		} else
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.deleteRecent_search)
			onClickDeleteRecent();
		else if (v.getId() == R.id.listGridImage_search)
			onClickListGrid();
		else if (v.getId() == R.id.filterImage_search)
			onClickFilter();
		else if (v.getId() == R.id.reloadLayout_noInternet)
			onClickReload();
	}

	/**
	 * Clears the stored recents, then empties the adapter locally instead of waiting for a reload.
	 */
	private void onClickDeleteRecent() {
		SearchBussiness.deleteAllRecent();
		recentAdapter.setItems(new ArrayList<Recent>());
		headerRecent.setVisibility(View.GONE);
	}

	private void onClickListGrid() {
		isGridVisible = !isGridVisible;

		// When isGridVisible is true the list button is shown, so the icon offers the mode not
		// currently selected.
		listGridImage
				.setBackgroundResource(isGridVisible ? R.drawable.listview_button
						: R.drawable.gridview_button);

		productFragment.changeToGridOrListView();
	}

	private void onClickFilter() {

	}

	private void onClickReload() {
		reloadImage.setVisibility(View.VISIBLE);
		Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotation);
		// A repeat count of 4 gives five rotations. The layout stays disabled from start to end,
		// so taps during the spin are ignored.
		rotation.setRepeatCount(4);
		rotation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				reloadLayout.setEnabled(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				reloadImage.setVisibility(View.GONE);
				reloadLayout.setEnabled(true);

			}
		});

		reloadImage.startAnimation(rotation);
	}

	public void updateUI() {
		productFragment.updateUI();
	}

	/**
	 * Only request code 9462 is handled, and it needs RESULT_OK, a non-null intent, a QUANTITY
	 * extra (-1 when absent) and a PRODUCT extra.
	 */
	@Override
	protected void onActivityResult2(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case 9462:
				if(resultCode == RESULT_OK && data != null) {
					int quantity = data.getIntExtra("QUANTITY", -1);
					Product product = (Product) data.getSerializableExtra("PRODUCT");
					if(quantity != -1 && product != null)
						onResultProduct(quantity, product);
				}
				break;
		}
	}

	private void onResultProduct(int newQuantity, final Product product) {
		// Marks this activity's own result as OK, so the caller started with code 3843 sees a cart
		// change.
		setResult(RESULT_OK);
		// oldQuantity stays 0 when the SKU is not yet in the local cart.
		int oldQuantity = 0;
		if(Status.cart.containsKey(product.getSourceSku()))
			oldQuantity = Status.cart.get(product.getSourceSku());
		// The remote cart is touched only when a user is set; the local map below changes in every
		// case.
		if(Status.user != null) {
			if (newQuantity != 0) {
				CartParam cartParam = new CartParam(new ItemCartParam(product.getSourceSku(), newQuantity));
				// A SKU already in the local cart is updated with its previous quantity; a new SKU
				// is added.
				if (Status.cart.containsKey(product.getSourceSku())) {
					CartBussiness.updateProduct(cartParam, oldQuantity, new BusinessBackendListener<List<ItemCart>>() {
						@Override
						public void onServerSuccess(List<ItemCart> model) {
							if (model != null) {
								SWToast.shortToast(getString(R.string.updatedToast_cart));
								updateUI();
							}
						}

						@Override
						public void onFailure(Failure failure) {
							errorProduct(product.getName());
						}
					});
				} else {

					CartBussiness.addProduct(cartParam, new BusinessBackendListener<List<ItemCart>>() {
						@Override
						public void onServerSuccess(List<ItemCart> model) {
							if (model != null) {
								SWToast.shortToast(getString(R.string.updatedToast_cart));
								updateUI();
							}
						}

						@Override
						public void onFailure(Failure failure) {
							errorProduct(product.getName());
						}
					});
				}
			} else {
				// A new quantity of 0 deletes the line, passing the quantity being removed.
				CartBussiness.deleteProduct(product.getSourceSku(), oldQuantity, new BusinessBackendListener<List<ItemCart>>() {
					@Override
					public void onServerSuccess(List<ItemCart> model) {
						if (model != null) {
							SWToast.shortToast(getString(R.string.updatedToast_cart));
							updateUI();
						}
					}

					@Override
					public void onFailure(Failure failure) {
						errorProduct(product.getName());
					}
				});
			}
		}

		// The local map and tracking change at once, without waiting for the server callbacks. For
		// example, old 3 and new 5 track adding 2, old 5 and new 2 track removing 3, a new SKU
		// with 4 tracks adding 4, and equal quantities track removing 0.
		if(newQuantity != 0) {
			boolean isModified = Status.cart.containsKey(product.getSourceSku());
			Status.cart.put(product.getSourceSku(), newQuantity);
			if(isModified) {
				if (newQuantity > oldQuantity)
					TrackEvent.addToCart(this, product, newQuantity - oldQuantity);
				else
					TrackEvent.removeToCart(this, product, oldQuantity - newQuantity);
			} else
				TrackEvent.addToCart(this, product, newQuantity);
		} else {
			Status.cart.remove(product.getSourceSku());
			// Tracks removal of the old quantity, which is 0 if the SKU was not in the cart.
			TrackEvent.removeToCart(this, product, oldQuantity);
		}
		// The UI refreshes now for the local change and again in each remote success callback.
		updateUI();
	}

	private void errorProduct(String nameProduct) {
		// The error_product string is formatted with the product's name.
		SWToast.shortToast(getString(R.string.error_product, nameProduct));
	}
}
