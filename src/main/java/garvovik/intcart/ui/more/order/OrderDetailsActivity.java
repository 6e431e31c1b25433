/*
 * Shows one stored order as a header, a price breakdown, delivery and payment details, and a list
 * of item rows. The order is looked up in the local database by the order number passed in the
 * launch extras. Each of the three sections opens and closes from its header, and its borders and
 * chevron follow its state. The reorder button follows network state and opens ReorderActivity for
 * active orders. A RESULT_OK reply under request code 8634 becomes this screen's result, which
 * OrderActivity receives under 8302 and passes on. The order field stays null until the database
 * lookup succeeds, and setUI reads it throughout.
 */
package garvovik.intcart.ui.more.order;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.garvovik.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import garvovik.common.listener.business.BusinessDatabaseListener;
import garvovik.intcart.Config;
import garvovik.intcart.activity.ABarActivity;
import garvovik.intcart.controller.OrderBusiness;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWImageView;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.checkout.Payment;
import garvovik.intcart.model.order.Order;
import garvovik.intcart.model.order.OrderItem;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.SWUtil;
import garvovik.intcart.util.tracking.TrackEvent;

public class OrderDetailsActivity extends ABarActivity implements View.OnClickListener {
	// header
	private LinearLayout noInternetLayout;
	private SWTextView orderNo;
	private SWTextView articlesNo;
	private SWButton reorderbutton;

	// scroll order details
	private ScrollView scrollView;

	// total price
	private SWTextView totalPrice;

	// payment price
	private RelativeLayout paymentHeader;
	private ImageView paymentArrow;
	private LinearLayout paymentLayout;
	private SWTextView subTotal;
	private SWTextView deliveryPrice;
	private RelativeLayout pfandLayout;
	private SWTextView pfandPrice;
	private RelativeLayout couponLayout;
	private SWTextView couponDiscount;
	private SWTextView totalPricePayment;
	private View paymentBorder;
	private View paymentBorder2;

	// order details
	private RelativeLayout orderHeader;
	private ImageView orderArrow;
	private LinearLayout orderLayout;
	private SWTextView supermarket;
	private SWTextView deliveryDate;
	private SWTextView deliveryHour;
	private SWTextView deliveryAddress;
	private SWTextView deliveryZipCityAddress;
	private SWTextView invoiceAddress;
	private SWTextView invoiceZipCityAddress;
	private SWTextView paymentMethod;
	private ImageView paymentImage;
	private SWTextView instructions;
	private View borderOrder;

	// cart
	private RelativeLayout cartHeader;
	private ImageView cartArrow;
	private LinearLayout cartLayout;
	private View borderCart;

	// order
	private Order order;

	/**
	 * OrderActivity.onActivityResult2 watches request code 8302 for a forwarded reorder.
	 */
	public static void startActivity(Activity activity, int orderN) {
		Intent intent = new Intent(activity, OrderDetailsActivity.class);
		intent.putExtra("ORDERNo", orderN);
		activity.startActivityForResult(intent, 8302);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);

		// action bar
		titleActionBar.setVisibility(View.VISIBLE);
		titleActionBar.setText(getString(R.string.title_orderDetail));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// header
		noInternetLayout = (LinearLayout) findViewById(R.id.noInternetLayout_checkout);
		orderNo = (SWTextView) findViewById(R.id.orderNumber_orderDetails);
		articlesNo = (SWTextView) findViewById(R.id.numberArticles_orderDetails);

		// total price
		totalPrice = (SWTextView) findViewById(R.id.totalPrice_orderDetails);

		// payment price
		paymentHeader = (RelativeLayout) findViewById(R.id.paymentHeader_orderDetails);
		paymentArrow = (ImageView) findViewById(R.id.paymentArrow_orderDetails);
		paymentLayout = (LinearLayout) findViewById(R.id.paymentLayout_orderDetails);
		subTotal = (SWTextView) findViewById(R.id.subtotal_orderDetails);
		deliveryPrice = (SWTextView) findViewById(R.id.deliver_orderDetails);
		pfandLayout = (RelativeLayout) findViewById(R.id.pfandLayout_orderDetails);
		pfandPrice = (SWTextView) findViewById(R.id.pfand_orderDetails);
		couponDiscount = (SWTextView) findViewById(R.id.coupon_orderDetails);
		couponLayout = (RelativeLayout) findViewById(R.id.couponLayout_orderDetails);
		totalPricePayment = (SWTextView) findViewById(R.id.pricePayment_orderDetails);
		paymentBorder = findViewById(R.id.paymentBorder_orderDetails);
		paymentBorder2 = findViewById(R.id.paymentBorder2_orderDetails);

		// order details
		orderHeader = (RelativeLayout) findViewById(R.id.orderHeader_orderDetails);
		orderArrow = (ImageView) findViewById(R.id.orderDownImage_orderDetails);
		orderLayout = (LinearLayout) findViewById(R.id.orderLayour_orderDetails);
		supermarket = (SWTextView) findViewById(R.id.supermarket_orderDetails);
		deliveryDate = (SWTextView) findViewById(R.id.deliveryDate_orderDetails);
		deliveryHour = (SWTextView) findViewById(R.id.deliveryHour_orderDetails);
		deliveryAddress = (SWTextView) findViewById(R.id.deliverAddress_orderDetails);
		deliveryZipCityAddress = (SWTextView) findViewById(R.id.deliverZipCity_orderDetails);
		invoiceAddress = (SWTextView) findViewById(R.id.invoiceAddress_orderDetails);
		invoiceZipCityAddress = (SWTextView) findViewById(R.id.invoiceZipCity_orderDetails);
		paymentMethod = (SWTextView) findViewById(R.id.paymentMethod_orderDetails);
		paymentImage = (ImageView) findViewById(R.id.visaImage_orderDetails);
		instructions = (SWTextView) findViewById(R.id.instructions_orderDetails);
		borderOrder = findViewById(R.id.borderOrder_orderDetails);

		// cart
		cartHeader = (RelativeLayout) findViewById(R.id.cartHeader_orderDetails);
		cartArrow = (ImageView) findViewById(R.id.cartArrow_orderDetails);
		cartLayout = (LinearLayout) findViewById(R.id.cartDetails_orderDetails);
		borderCart = findViewById(R.id.borderCart_orderDetails);

		// button
		reorderbutton = (SWButton) findViewById(R.id.reorderButton_orderDetails);

		// scroll
		scrollView = (ScrollView) findViewById(R.id.scroll_orderDetails);

		// Get order number from intent
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when the key is missing from a non-null bundle, so in that case the
			// lookup runs with order number 0.
			int orderNo = extras.getInt("ORDERNo");
			// The scroll view is made visible only after setUI has filled the views from the
			// loaded order.
			OrderBusiness.getOrderDB(orderNo, new BusinessDatabaseListener<Order>() {
				@Override
				public void onDatabaseSuccess(Order object) {
					order = object;
					setUI();
					scrollView.setVisibility(View.VISIBLE);

					TrackEvent.screenView("OrderDetails", "MyOrders", loadTime, "");
				}
			});
		}

		// listeners
		paymentHeader.setOnClickListener(this);
		orderHeader.setOnClickListener(this);
		cartHeader.setOnClickListener(this);
		reorderbutton.setOnClickListener(this);
	}

	@Override
	public void onNetworkAvailable() {
		// The button's enabled state follows connectivity, so reorder can be tapped only while the
		// network is reported available.
		reorderbutton.setEnabled(true);
		noInternetLayout.setVisibility(View.GONE);
	}

	@Override
	public void onNetworkUnavailable() {
		reorderbutton.setEnabled(false);
		noInternetLayout.setVisibility(View.VISIBLE);
	}

	private void setUI() {
		// header
		orderNo.setText(getString(R.string.orderNo_orderDetail) + " " + order.getOrderNr());

		String art;
		// Only counts above one use the plural string, so 0 and 1 both read as singular. For
		// example, three items give "3 " followed by the plural text.
		if (order.getItems().size() > 1) {
			art = getString(R.string.articles_orderDetail);
		} else {
			art = getString(R.string.article_orderDetail);
		}
		articlesNo.setText(order.getItems().size() + " " + art);

		// total price
		totalPrice.setText(order.isCanceled() ? SWUtil.priceFormat(0.0F) : order.getGrandTotalLabel());

		// payment price
		String deliver;
		// A shipping amount of exactly 0 prints the literal FREE in place of the price label. The
		// color choice below checks that same literal and picks green for it.
		if (order.getShippingAmount() == 0) {
            deliver = "FREE";
        } else {
            deliver = order.getDeliveryPriceLabel();
        }

		subTotal.setText(order.getsubtotalLabel());
		deliveryPrice.setText(deliver);
		deliveryPrice.setTextColor(getResources().getColor(deliver.equals("FREE") ? R.color.green_garvovik : R.color.gray_bg_and_font));
		pfandPrice.setText(order.getPfandLabel());
		// The deposit row is hidden when Config.isAustralia() is true and shown otherwise.
		pfandLayout.setVisibility(Config.isAustralia() ? View.GONE : View.VISIBLE);
		couponDiscount.setText(order.getCouponMoneyLabel());
		// The coupon row appears only for a discount above zero.
		couponLayout.setVisibility(order.getCouponMoney() > 0 ? View.VISIBLE : View.GONE);
		// As with the header total, a canceled order shows a formatted zero in place of its grand
		// total.
		totalPricePayment.setText(order.isCanceled() ? SWUtil.priceFormat(0.0F) : order.getGrandTotalLabel());

		// delivery date
		String dateFormat;
		// DateUtils.isToday compares against the device's current day. If the delivery time minus
		// one day falls on today, delivery is tomorrow. Any other day, past or later, falls back
		// to the abbreviated weekday name for the default locale from pattern E.
		if (DateUtils.isToday(order.getDeliveryTime().getTime())) {
			dateFormat = getString(R.string.today_orderDetail);
		} else if (DateUtils.isToday(order.getDeliveryTime().getTime() - TimeUnit.DAYS.toMillis(1))) {
			dateFormat = getString(R.string.tomorrow_orderDetail);
		} else {
			dateFormat = new SimpleDateFormat("E").format(order.getDeliveryTime());
		}
		dateFormat += ", ";

		// order details
		supermarket.setText(order.getSupermarket());
		// The label becomes the day text, a comma, the abbreviated month, a dot and the two-digit
		// day, so day 5 of a month prints as 05.
		deliveryDate.setText(dateFormat + DateFormat.format("MMM", order.getDeliveryTime()) + ". " + DateFormat.format("dd", order.getDeliveryTime()));
		// The delivery window is always one hour long (DateUtils.HOUR_IN_MILLIS), for example
		// "09.00 am - 10.00 am". The replace calls only lowercase markers written exactly as "AM"
		// or "PM".
		deliveryHour.setText(DateFormat.format("hh.mm aa", order.getDeliveryTime()).toString().replace("AM", "am").replace("PM", "pm") + " - " + DateFormat.format("hh.mm aa", new Date(
		        order.getDeliveryTime().getTime() + DateUtils.HOUR_IN_MILLIS))
				.toString().replace("AM", "am").replace("PM", "pm"));
		deliveryAddress.setText(order.getAddressShipping().getAddress());
		deliveryZipCityAddress.setText(order.getAddressShipping().getPostcode() + " " + order.getAddressShipping().getCity());
		invoiceAddress.setText(order.getAddressBilling().getAddress());
		invoiceZipCityAddress.setText(order.getAddressBilling().getPostcode() + " " + order.getAddressBilling().getCity());
		paymentMethod.setText(order.getPaymentMethod());
		// The payment icon is chosen from the same method string that is shown as text.
		paymentImage.setImageResource(Payment.getPaymentImage(order.getPaymentMethod()));
		instructions.setText(order.getDeliveryInstructions());

		// cart
		for (OrderItem orderItem : order.getItems()) {
			// Rows are appended, not replaced, so each setUI call adds one row per item to
			// whatever cartLayout already holds.
			cartLayout.addView(orderItemRow(orderItem));
		}
	}

	/**
	 * Builds one cart row. Inflating with cartLayout as parent but without attaching gives the row
	 * that parent's layout params, and the caller adds it to the layout.
	 */
	private LinearLayout orderItemRow(OrderItem orderItem) {
		// instantiate order item layout
		LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.row_product_order_details, cartLayout, false);

		// find views
		SWTextView number = (SWTextView) row.findViewById(R.id.number_orderDetailsRow);
		SWImageView image = (SWImageView) row.findViewById(R.id.image_orderDetailsRow);
		SWTextView name = (SWTextView) row.findViewById(R.id.nameTV_orderDetailsRow);
		SWTextView brand = (SWTextView) row.findViewById(R.id.brandTV_orderDetailsRow);
		SWTextView amount = (SWTextView) row.findViewById(R.id.amountTV_orderDetailsRow);
		SWTextView price = (SWTextView) row.findViewById(R.id.priceTV_orderDetailsRow);

		// load data
		number.setText(Integer.toString(orderItem.getQuantity()));
		name.setText(orderItem.getName());
		brand.setText(orderItem.getBrand());
		amount.setText(orderItem.getNetWeight());
		// The same placeholder drawable is passed for both the error image and the default image.
		image.setErrorImageResIdAndDefault(R.drawable.category_product_placeholder, R.drawable.category_product_placeholder);
		// The image URL is the item's image value with -product.jpg appended.
		image.setImageUrl(orderItem.getImage() + "-product.jpg");

		return row;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.paymentHeader_orderDetails) {
			onClickPaymentHeader();
		} else if (v.getId() == R.id.orderHeader_orderDetails) {
			onClickOrderHeader();
		} else if (v.getId() == R.id.cartHeader_orderDetails) {
			onClickCartHeader();
		} else if (v.getId() == R.id.reorderButton_orderDetails) {
			onClickReorder();
		}
	}

	private void onClickPaymentHeader() {
		// The layout is flipped first and the next lines read its new visibility, so the borders
		// show and the chevron points up exactly when the section is open.
		paymentLayout.setVisibility(paymentLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		paymentBorder.setVisibility(paymentLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
		paymentBorder2.setVisibility(paymentLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
		paymentArrow.setImageResource(paymentLayout.getVisibility() == View.VISIBLE ? R.drawable.ic_chevron_up_green : R.drawable.ic_chevron_down_green);
	}

	private void onClickOrderHeader() {
		// Same pattern as the payment section, with a single border.
		orderLayout.setVisibility(orderLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		borderOrder.setVisibility(orderLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
		orderArrow.setImageResource(orderLayout.getVisibility() == View.VISIBLE ? R.drawable.ic_chevron_up_green : R.drawable.ic_chevron_down_green);
	}

	private void onClickCartHeader() {
		// Same pattern again for the cart rows added by setUI.
		cartLayout.setVisibility(cartLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		borderCart.setVisibility(cartLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
		cartArrow.setImageResource(cartLayout.getVisibility() == View.VISIBLE ? R.drawable.ic_chevron_up_green : R.drawable.ic_chevron_down_green);
	}

	private void onClickReorder() {
		// Only active orders can be reordered
		if (order.isActive()) {
			// ReorderActivity is given the order number. onActivityResult2 forwards a RESULT_OK
			// reply that arrives under request code 8634.
			ReorderActivity.startActivity(this, order.getOrderNr());
		} else {
			SWToast.shortToast(getString(R.string.noAvailable_order));
		}
	}

	@Override
	protected void onActivityResult2(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK the REORDER extra is copied into this screen's own result and the screen
		// closes, so OrderActivity receives it under 8302 and passes it further up. Other codes
		// and other result codes are ignored.
		switch (requestCode) {
			case 8634:
				if (resultCode == RESULT_OK) {
					Intent intent = new Intent();
					intent.putExtra("REORDER", data.getStringExtra("REORDER"));
					setResult(RESULT_OK, intent);
					finish();
				}

				break;
		}
	}
}
