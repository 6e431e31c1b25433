/*
 * Shows the products of a past order so the user can put them back into the cart. The caller
 * passes an order number through startActivity. onCreate loads that order from the local database,
 * then getReorderProducts asks the backend which of its items can be reordered and fills the
 * ReorderAdapter. Row changes go through modifyDeleteOrderItem, which refreshes the header through
 * updateUI. Pressing the button sends the adapter's items to the cart service, rebuilds
 * Status.cart from the stored supplier cart and finishes with a REORDER result of GO_CART or
 * NEW_SUPPLIER.
 */
package garvovik.intcart.ui.more.order;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.pnikosis.materialishprogress.ProgressWheel;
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
import garvovik.intcart.controller.OrderBusiness;
import garvovik.intcart.controller.SupplierBusiness;
import garvovik.intcart.customview.CustomListView;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.account.OrderAddress;
import garvovik.intcart.model.cart.ItemCart;
import garvovik.intcart.model.order.Order;
import garvovik.intcart.model.order.OrderItem;
import garvovik.intcart.model.supplier.Supplier;
import garvovik.intcart.service.cart.param.ItemCartParam;
import garvovik.intcart.ui.more.order.adapter.ReorderAdapter;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.SWUtil;
import garvovik.intcart.util.SharedPreferencesData;
import garvovik.intcart.util.tracking.TrackEvent;

/**
 * The action bar fields used in onCreate and the overridden dialog and network callbacks come from
 * the ABarActivity hierarchy, not from this class.
 */
public class ReorderActivity extends ABarActivity implements View.OnClickListener {

    private SWTextView nameZipcode;
    private SWTextView numberArticle;
    private SWTextView articleText;
    private SWTextView totalPrice;
    private CustomListView listView;
    private SWButton reorderButton;
    private LinearLayout noInternetLayout;
    private ProgressWheel progressWheel;
    private ReorderAdapter reorderAdapter;

    /**
     * Stays null until the database lookup in onCreate returns. updateUI, the tracking calls and
     * the reorder flow all read it, so they depend on that callback having run first.
     */
    private Order order;

    /**
     * Set on the first call to modifyDeleteOrderItem, so the "Products Updated" event is tracked
     * at most once per activity instance.
     */
    private boolean isChangeProduct = false;

    /**
     * Uses startActivityForResult so the calling activity receives the REORDER extra set in
     * onClickReorder. The order number travels under the ORDERNo key that onCreate reads back.
     */
    public static void startActivity(Activity activity, int orderN) {
        Intent intent = new Intent(activity, ReorderActivity.class);
        intent.putExtra("ORDERNo", orderN);
        activity.startActivityForResult(intent, 8634);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reorder);

        // ACTIONBAR
        titleActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setText(getString(R.string.title_reorder));
        arrowActionBar.setVisibility(View.GONE);
        xImageActionBar.setVisibility(View.VISIBLE);
        // Only the custom action bar view is displayed, with the close icon shown in place of the
        // back arrow.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        // FIND VIEWS
        nameZipcode = (SWTextView) findViewById(R.id.nameZipcodeTV_reorder);
        numberArticle = (SWTextView) findViewById(R.id.numberArticles_reorder);
        articleText = (SWTextView) findViewById(R.id.articleText_reorder);
        totalPrice = (SWTextView) findViewById(R.id.totalPrice_reorder);
        listView = (CustomListView) findViewById(R.id.listView_reorder);
        reorderButton = (SWButton) findViewById(R.id.reorderButton_reorder);
        noInternetLayout = (LinearLayout) findViewById(R.id.noInternetLayout_checkout);

        progressWheel = (ProgressWheel) findViewById(R.id.progressWheel_reorder);

        // The adapter starts with an empty list and is filled by getReorderProducts once the
        // backend answers.
        reorderAdapter = new ReorderAdapter(new ArrayList<OrderItem>(), this, listView);
        listView.setAdapter(reorderAdapter);

        // Without extras nothing is loaded: order stays null, the list stays empty and no request
        // is made.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int orderNo = extras.getInt("ORDERNo");
            // The backend call is chained inside the database callback because getReorderProducts
            // needs the order number and the stored order's item count.
            OrderBusiness.getOrderDB(orderNo, new BusinessDatabaseListener<Order>() {

                @Override
                public void onDatabaseSuccess(Order object) {
                    order = object;
                    getReorderProducts();
                }
            });
        }

        reorderButton.setOnClickListener(this);
    }

    /**
     * Fetches the reorderable items for the loaded order. The button is disabled in onStart and
     * enabled again in onFinish, so it is not pressed while the request runs.
     */
    private void getReorderProducts() {
        OrderBusiness.reorder(order.getOrderNr(), new BusinessBackendListener<List<OrderItem>>() {
            @Override
            public void onStart() {
                reorderButton.setEnabled(false);
            }

            @Override
            public void onServerSuccess(List<OrderItem> orderItems) {
                progressWheel.setVisibility(View.GONE);
                if (orderItems != null) {
                    reorderAdapter.setItems(orderItems);
                    updateUI();

                    // The price is read from the adapter after setItems, so the event reports the
                    // total of the items the backend actually returned.
                    TrackEvent.reorder("1 - Reorder Initialized", reorderAdapter.getPriceCart(),
                            order.getSupplierId(), order.getSupermarket());

                    TrackEvent.screenView("ReOrder", "MyOrders", loadTime, "");

                    // If the backend returns fewer items than the stored order held, the code only
                    // shows a notice and keeps the list. The empty-list exit is reached only when
                    // the sizes match, that is when the stored order also had no items. For
                    // example, 3 stored items and 0 returned take the first branch.
                    if (order.getItems().size() != orderItems.size()) {
                        SWToast.shortToast(getString(R.string.lessItems_order));
                    } else if (orderItems.size() == 0) {
                        SWToast.shortToast(getString(R.string.noItems_order));
                        finish();
                    }
                } else {
                    // A null list is treated like an order with nothing to reorder: the user is
                    // notified and the screen closes.
                    SWToast.shortToast(getString(R.string.noItems_order));
                    finish();
                }
            }

            @Override
            public void onFailure(Failure failure) {
                showGeneralError();
            }

            @Override
            public void onFinish() {
                reorderButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onRetryDialog() {
        // Repeats only the backend step, because the order was already loaded before the first
        // request was made.
        getReorderProducts();
    }

    @Override
    public void onCancelDialog() {
        finish();
    }

    @Override
    public void onNetworkAvailable() {
        noInternetLayout.setVisibility(View.GONE);
        // The button is enabled again only once an order exists, since the reorder flow reads it.
        if (order != null) {
            reorderButton.setEnabled(true);
        }
    }

    @Override
    public void onNetworkUnavailable() {
        noInternetLayout.setVisibility(View.VISIBLE);
        reorderButton.setEnabled(false);
    }

    /**
     * Rebuilds the header from the order and the adapter's current items. The label is plural only
     * for more than one row: both 1 and 0 get the singular text. The button is disabled when the
     * adapter is empty, and notifyDataSetChanged redraws the rows after a modify or remove.
     */
    public void updateUI() {
        OrderAddress shippingAddress = order.getAddressShipping();
        nameZipcode.setText(shippingAddress.getPostcode() + " - " + order.getSupermarket());
        numberArticle.setText(Integer.toString(reorderAdapter.getCount()));
        articleText.setText(getString(reorderAdapter.getCount() > 1 ? R.string.articles_cart : R.string.article_cart));

        totalPrice.setText(SWUtil.priceFormat(reorderAdapter.getPriceCartFloat()));
        reorderButton.setEnabled(!reorderAdapter.isEmpty());

        reorderAdapter.notifyDataSetChanged();
    }

    /**
     * Applies a quantity change for one row. A quantity of 0 or less removes the item, any higher
     * quantity replaces it, and the totals are then refreshed.
     */
    public void modifyDeleteOrderItem(OrderItem orderItem) {
        if (orderItem.getQuantity() > 0) {
            reorderAdapter.modifyItem(orderItem);
        } else {
            reorderAdapter.removeItem(orderItem);
        }
        updateUI();

        if (!isChangeProduct) {
            TrackEvent.reorder("Products Updated", reorderAdapter.getPriceCart(),
                    order.getSupplierId(), order.getSupermarket());
            isChangeProduct = true;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the reorder button is routed here. Any other id falls through the switch with no
        // action.
        switch (view.getId()) {
            case R.id.reorderButton_reorder:
                onClickReorder();
                break;
        }
    }

    private void onClickReorder() {
        // Each remaining adapter row becomes one cart parameter of source SKU and quantity, so
        // rows removed earlier are not sent.
        List<ItemCartParam> param = new ArrayList<>();
        for (OrderItem item : reorderAdapter.getItems()) {
            param.add(new ItemCartParam(item.getSourceSku(), item.getQuantity()));
        }
        TrackEvent.reorder("2 - Products added to cart", reorderAdapter.getPriceCart(),
                order.getSupplierId(), order.getSupermarket());

        CartBussiness.updateCart(param, new BusinessBackendListener<List<ItemCart>>() {

            @Override
            public void onStart() {
                showLoader();
            }

            @Override
            public void onServerSuccess(List<ItemCart> object) {
                // After the server update, the supplier's cart is read from the local database and
                // used to rebuild the in-memory Status.cart. The cart is cleared first so entries
                // from earlier state do not remain.
                CartBussiness.getSupplierCartDB(order.getSupplierId(),
                        new BusinessDatabaseListener<List<ItemCart>>() {

                            @Override
                            public void onDatabaseSuccess(List<ItemCart> itemList) {
                                final Intent resultIntent = new Intent();
                                Status.cart.clear();
                                for (ItemCart ic : itemList) {
                                    Status.cart.putNoBD(ic.getSourceSku(), ic.getQuantity());
                                }

                                // An order from the supplier in Config.SUPPLIER_ID goes straight
                                // to the cart. An order from another supplier first loads the
                                // supplier list for the order's postcode and stores that postcode
                                // and supplier id in preferences before finishing.
                                if (Config.SUPPLIER_ID.equals(order.getSupplierId())) {
                                    resultIntent.putExtra("REORDER", "GO_CART");
                                    hideLoader();
                                    setResult(Activity.RESULT_OK, resultIntent);
                                    finish();
                                } else {
                                    SupplierBusiness.retrieveSuppliers(order.getAddressShipping().getPostcode(),
                                            new BusinessBackendListener<List<Supplier>>() {

                                                @Override
                                                public void onServerSuccess(List<Supplier> object) {
                                                    SharedPreferencesData.setZipCode(order.getAddressShipping().getPostcode());
                                                    SharedPreferencesData.setSupplierId(order.getSupplierId());

                                                    // The toast names the listed supplier whose id
                                                    // equals Config.SUPPLIER_ID. If none matches, no
                                                    // toast is shown, but the result is still
                                                    // NEW_SUPPLIER.
                                                    for (Supplier s : object) {
                                                        if (s.getIdSupplier().equals(Config.SUPPLIER_ID)) {
                                                            SWToast.shortToast(getString(R.string.changeToast_reorder, s.getNameCompany(), order.getAddressShipping().getPostcode()));
                                                            break;
                                                        }
                                                    }
                                                    resultIntent.putExtra("REORDER", "NEW_SUPPLIER");
                                                    setResult(Activity.RESULT_OK, resultIntent);
                                                    finish();
                                                }

                                                @Override
                                                public void onFailure(Failure failure) {
                                                    hideLoader();
                                                    showGeneralError();
                                                }

                                                @Override
                                                public void onFinish() {
                                                    // The loader is also hidden here once the supplier
                                                    // request ends, besides the hide call in onFailure.
                                                    hideLoader();
                                                }
                                            });
                                }
                            }
                        });
            }

            @Override
            public void onFailure(Failure failure) {
                hideLoader();
                showGeneralError();
            }
        });
    }
}
