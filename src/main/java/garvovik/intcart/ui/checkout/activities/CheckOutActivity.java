/*
 * Drives a four-step checkout in a ViewPager: address, delivery time, payment and summary at
 * indexes 0 to 3. nextPage copies the choices of the step being left into fields, sets the
 * adapter's page count and moves forward. setNumberPage changes the count again, and selecting the
 * summary page hands every saved choice to its fragment. Choosing an address goes through
 * goToPage2, which fetches delivery slots before opening the time page, and results from other
 * activities are routed by request code to the matching fragment. A global checkout flag is held
 * while the activity lives, and a 30-minute window from creation is checked on every page change.
 */
package garvovik.intcart.ui.checkout.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.garvovik.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.intcart.Status;
import garvovik.intcart.activity.KeyboardActivity;
import garvovik.intcart.controller.CheckOutBusiness;
import garvovik.intcart.model.account.Address;
import garvovik.intcart.model.checkout.CheckOutInit;
import garvovik.intcart.model.checkout.DateTime;
import garvovik.intcart.model.checkout.Payment;
import garvovik.intcart.model.checkout.Voucher;
import garvovik.intcart.service.checkout.datetime.DateTimeParam;
import garvovik.intcart.ui.checkout.adapter.CheckOutFragmentPageAdapter;
import garvovik.intcart.ui.checkout.dialog.ExpiredDialog;
import garvovik.intcart.ui.checkout.dialog.ShopperDialog;
import garvovik.intcart.ui.checkout.fragment.AddressCheckOutFragment;
import garvovik.intcart.ui.checkout.fragment.PaymentCheckOutFragment;
import garvovik.intcart.ui.checkout.fragment.SummaryCheckOutFragment;
import garvovik.intcart.ui.checkout.fragment.TimeCheckOutFragment;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.tracking.TrackEvent;

public class CheckOutActivity extends KeyboardActivity implements ViewPager.OnPageChangeListener
{
    private ViewPager viewPager;
    private CheckOutFragmentPageAdapter pageAdapter;
    private ProgressBar progressBar;
    private CheckOutInit checkOutInit;
    /**
     * Creation time in milliseconds; onPageSelected compares it with the current time and shows
     * the expiry dialog once 1800000 ms (30 minutes) have passed.
     */
    private long expired;
    private ExpiredDialog expireDialog;
    /**
     * Last keyboard state reported by onSoftKeyboardShown; onPageSelected uses it to close the
     * keyboard in the time and payment fragments when the page changes.
     */
    private boolean isKeyboard;

    /**
     * Customer addresses from CheckOutInit, sorted compatible-first in onCreate; the same list
     * object is given to the address fragment and later to the payment fragment.
     */
    private List<Address> addresses;
    /**
     * Fields from here to voucher are filled by nextPage as each step is left, and they are read
     * together when the summary page is selected.
     */
    private Address shippingAddress;
    private DateTime dateTime;
    private String orderNote;

    private Address billingAddress;
    private Payment payment;
    private Voucher voucher;

    /**
     * grandTotal starts as the order's total; other code can replace either value through the
     * setters below.
     */
    private float grandTotal, deliveryPrice;

    private LinearLayout noInternetLayout;
    private ShopperDialog shopperDialog;

    /**
     * Passes the checkout data as the serializable extra "ITEM", which onCreate reads back, and
     * starts for a result with request code 9853.
     */
    public static void startActivity(Activity ac, CheckOutInit checkOutInit)
    {
        Intent intent = new Intent(ac, CheckOutActivity.class);
        intent.putExtra("ITEM", checkOutInit);
        ac.startActivityForResult(intent, 9853);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_checkout;
    }

    @Override
    public void onSoftKeyboardShown(boolean isShowing) 
    {
        // Stored for onPageSelected; the time fragment is only told when getActiveFragment finds
        // it.
        this.isKeyboard = isShowing;
        if (pageAdapter.getActiveFragment(viewPager, 1 ) != null)
        {
            TimeCheckOutFragment timeCheckOutFragment = ((TimeCheckOutFragment)pageAdapter.getActiveFragment(viewPager, 1));
            timeCheckOutFragment.keyboard(isShowing);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        titleActionBar.setText(getString(R.string.title_checkout1));
        titleActionBar.setVisibility(View.VISIBLE);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        //get the resource from xml
        progressBar = (ProgressBar) findViewById(R.id.progresbar_checkout);
        viewPager = (ViewPager) findViewById(R.id.viewPager_checkout);
        noInternetLayout = (LinearLayout) findViewById(R.id.noInternetLayout_checkout);
        // Global flag, cleared again in onDestroy.
        Status.checkout = true;

        Bundle bundle = getIntent().getExtras();
        // Without extras, checkOutInit, addresses and grandTotal keep their default values.
        if (bundle != null)
        {
            checkOutInit = (CheckOutInit) bundle.getSerializable("ITEM");
            addresses = checkOutInit.getCustomer().getAddress();
            // Stable sort that puts compatible addresses first and keeps the original order inside
            // each group: [A incompatible, B compatible, C compatible] becomes B, C, A.
            Collections.sort(addresses, new Comparator<Address>()
            {
                @Override
                public int compare(Address lhs, Address rhs)
                {
                    return lhs.isCompatible() == rhs.isCompatible() ? 0 : lhs.isCompatible() ? -1 : 1;
                }
            });

            grandTotal = checkOutInit.getOrder().getGrandTotal();
        }
        expireDialog = new ExpiredDialog();
        shopperDialog = new ShopperDialog();
        // The activity opens on page 0, so the progress bar starts at the same 25 percent that
        // onPageSelected sets for that page.
        progressBar.setProgress(25);
        // Starts the 30-minute checkout window.
        expired = System.currentTimeMillis();

        //create pageAdapter
        pageAdapter = new CheckOutFragmentPageAdapter(getFragmentManager());
        // The address fragment gets its list through the adapter's getter before the adapter is
        // attached, not through getActiveFragment.
        pageAdapter.getAddressCheckOutFragment().setAddresses(addresses);
        viewPager.setAdapter(pageAdapter);

        // Every page change after this runs onPageSelected below.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onNetworkAvailable()
    {
        noInternetLayout.setVisibility(View.GONE);
        setBottomButton(true);
    }

    @Override
    public void onNetworkUnavailable()
    {
        noInternetLayout.setVisibility(View.VISIBLE);
        setBottomButton(false);
        SWToast.shortToast(getString(R.string.toast_noInternet));
    }

    /**
     * Enables or disables the address page's bottom button; this is skipped when that fragment
     * does not exist yet.
     */
    private void setBottomButton(boolean enable)
    {
        if (pageAdapter.getActiveFragment(viewPager, 0) != null)
        {
            AddressCheckOutFragment addressFragment = (AddressCheckOutFragment)pageAdapter.getActiveFragment(viewPager, 0);
            addressFragment.enableBottomButton(enable);
        }
    }

    @Override
    public void onRetryDialog()
    {
        // Repeats the action that needs the network on the current page, which is the address
        // page's bottom button or the summary's buy; on pages 1 and 2 nothing happens.
        if (viewPager.getCurrentItem() == 0)
        {
            ((AddressCheckOutFragment)pageAdapter.getActiveFragment(viewPager, 0)).onClickBottomButton();
        }
        else if (viewPager.getCurrentItem() == 3)
        {
            ((SummaryCheckOutFragment)pageAdapter.getActiveFragment(viewPager, 3)).onClickBuy();
        }
    }

    public CheckOutInit getCheckOutInit()
    {
        return this.checkOutInit;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // expired is not moved forward here, so after 30 minutes every later page change opens the
        // dialog again.
        if ((expired + 1800000) < System.currentTimeMillis())
        {
            openDialogFragment(expireDialog);
        }

        // Both fragments that take keyboard input are told to hide it, each only if it exists.
        if (isKeyboard)
        {
            if (pageAdapter.getActiveFragment(viewPager, 1) != null)
                ((TimeCheckOutFragment)pageAdapter.getActiveFragment(viewPager, 1)).hideKeyboard();
            if (pageAdapter.getActiveFragment(viewPager, 2) != null)
                ((PaymentCheckOutFragment)pageAdapter.getActiveFragment(viewPager, 2)).hideKeyboard();
        }

        // Title and progress follow the page index in quarters: index 2 gives the third title and
        // 75 percent.
        switch (position)
        {
            case 0:
                titleActionBar.setText(getString(R.string.title_checkout1));
                progressBar.setProgress(25);
                break;

            case 1:
                titleActionBar.setText(getString(R.string.title_checkout2));
                progressBar.setProgress(50);
                break;

            case 2:
                titleActionBar.setText(getString(R.string.title_checkout3));
                progressBar.setProgress(75);
                break;

            case 3:
                titleActionBar.setText(getString(R.string.title_checkout4));
                progressBar.setProgress(100);

                // The summary gets the values nextPage saved as the earlier steps were left.
                SummaryCheckOutFragment summary = (SummaryCheckOutFragment)pageAdapter.getActiveFragment(viewPager, 3);
                summary.setSummary(shippingAddress, dateTime, orderNote, billingAddress, payment, voucher);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onClickArrowAB(View v)
    {
        onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        // Back steps one page toward the address page and only leaves the activity from page 0;
        // the page count set by nextPage is not lowered.
        if (viewPager.getCurrentItem() != 0)
        {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
        else
        {
            super.onBackPressed();
        }
    }

    public void goToPage2(int idAddress)
    {
        // Delivery slots are looked up for the current supplier and the chosen address id.
        DateTimeParam param = new DateTimeParam(Status.currentSupplier.getIdSupplier(), idAddress);
        CheckOutBusiness.dateTime(param, new BusinessBackendListener<List<DateTime>>()
        {
            @Override
            public void onStart()
            {
                showLoader();
            }

            @Override
            public void onServerSuccess(List<DateTime> result)
            {
                boolean gotDelivery = false;
                // A null or empty slot list opens the shopper dialog and stays on the address
                // page.
                if (result == null || result.size() == 0)
                {
                    openDialogFragment(shopperDialog);
                }
                else
                {
                    // If the time page has not been created yet, the slots and the payment page's
                    // data go to the adapter's fragments ahead of time; otherwise the live time
                    // fragment is updated.
                    if (pageAdapter.getActiveFragment(viewPager, 1) == null)
                    {
                        pageAdapter.getPaymentCheckOutFragment().setPaymentAddress(checkOutInit.getCustomer().getPayment(), addresses);
                        pageAdapter.getTimeCheckOutFragment().setDateTimeList(result);
                    }
                    else
                    {
                        ((TimeCheckOutFragment) pageAdapter.getActiveFragment(viewPager, 1)).setDateTimeList(result);
                    }
                    // nextPage(2) saves the selected shipping address and moves to the time page.
                    nextPage(2);
                    gotDelivery = true;
                }
                // Both tracking calls also run for an empty result, with gotDelivery false.
                TrackEvent.screenView("DeliveryTime", "Checkout", System.currentTimeMillis(), "");
                TrackEvent.deliveryDatesLoaded(gotDelivery);
            }

            @Override
            public void onFailure(Failure failure)
            {
                // Any backend failure shows the general error; onFinish hides the loader in both
                // cases.
                showGeneralError();
            }

            @Override
            public void onFinish()
            { hideLoader(); }
        });
    }

    /**
     * nPage is the 1-based number of pages to show, and the step being left is nPage - 1, so
     * nextPage(3) saves the time page's date and note and then opens index 2.
     */
    public void nextPage(int nPage)
    {
        // save data
        switch (nPage - 1)
        {
            case 1: // address page
                shippingAddress = ((AddressCheckOutFragment) pageAdapter.getActiveFragment(viewPager, 0)).getSelectAddress();
                break;

            case 2: // time page
                dateTime = ((TimeCheckOutFragment) pageAdapter.getActiveFragment(viewPager, 1)).getDateTime();
                orderNote = ((TimeCheckOutFragment) pageAdapter.getActiveFragment(viewPager, 1)).getOrderNote();
                break;

            case 3: // payment page
                billingAddress = ((PaymentCheckOutFragment) pageAdapter.getActiveFragment(viewPager, 2)).getAddress();
                payment = ((PaymentCheckOutFragment) pageAdapter.getActiveFragment(viewPager, 2)).getPayment();
                voucher = ((PaymentCheckOutFragment) pageAdapter.getActiveFragment(viewPager, 2)).getVoucher();
                break;

            default:
                break;
        }

        // Data is saved before the page count changes and the pager moves.
        pageAdapter.setnPage(nPage);
        pageAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(nPage - 1);
    }

    /**
     * Sets the page count to noOfPage and jumps to its last page; dropping to a single page also
     * resets the time fragment. Nothing happens when the count already matches.
     */
    public void setNumberPage(int noOfPage)
    {
        if (pageAdapter.getCount() != noOfPage)
        {
            if (noOfPage == 1)
            {
                TimeCheckOutFragment timeFragment = (TimeCheckOutFragment) pageAdapter.getActiveFragment(viewPager, 1);
                timeFragment.reset();
            }

            // The current page is moved to the last kept index before the adapter's count changes.
            viewPager.setCurrentItem(noOfPage - 1);
            pageAdapter.setnPage(noOfPage);
            pageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult2(int requestCode, int resultCode, Intent data)
    {
        // Each request code is handled only for RESULT_OK with non-null data, and the new object
        // is read from that case's extra key.
        switch (requestCode)
        {
            case 8968:
                // new address added
                if (resultCode == RESULT_OK && data != null)
                {
                    onActivityAddress(data);
                }
                break;

            case 9562:
                // new card added
                if (resultCode == RESULT_OK && data != null)
                {
                    onActivityAddCard(data);
                }
                break;

            case 5682:
                // paypal
                if (resultCode == RESULT_OK && data != null)
                {
                    onActivityPaypal(data);
                }
                break;

            case 9046:
                // address added on payment page
                if (resultCode == RESULT_OK && data != null)
                {
                    PaymentCheckOutFragment fragment = (PaymentCheckOutFragment) pageAdapter.getActiveFragment(viewPager, 2);
                    fragment.addAddress((Address) data.getSerializableExtra("ADDRESS"));
                }
                break;

            default:
                break;
        }
    }

    private void onActivityAddress(Intent data)
    {
        Address address = (Address) data.getSerializableExtra("ADDRESS_CHECKOUT");
        // When dates is absent, only the address is added and the pager stays where it is.
        List<DateTime> dates = (ArrayList<DateTime>) data.getSerializableExtra("DATE_TIME");
        ((AddressCheckOutFragment) pageAdapter.getActiveFragment(viewPager, 0)).addItemSelected(address);
        if (dates != null)
        {
            if (pageAdapter.getActiveFragment(viewPager, 1) == null)
            {
                pageAdapter.getPaymentCheckOutFragment().setPaymentAddress(checkOutInit.getCustomer().getPayment(), addresses);
                pageAdapter.getTimeCheckOutFragment().setDateTimeList(dates);
            }
            else
            {
                // If a time page already exists, the pager first drops back to one page, which
                // resets that page, before the new slots are set and nextPage(2) reopens it.
                setNumberPage(1);
                ((TimeCheckOutFragment) pageAdapter.getActiveFragment(viewPager, 1)).setDateTimeList(dates);
            }
            nextPage(2);
        }
        // Tracked whether or not dates came back.
        TrackEvent.checkout("2 - Delivery Address Set", 2, checkOutInit.getOrder().getItems());
    }

    private void onActivityAddCard(Intent data)
    {
        Payment card = (Payment) data.getSerializableExtra("PAYMENT");
        ((PaymentCheckOutFragment) pageAdapter.getActiveFragment(viewPager, 2)).addPayment(card);
    }

    private void onActivityPaypal(Intent data)
    {

        // The URL extra is passed to the summary fragment's PayPal order call.
        String url = data.getStringExtra("URL");
        ((SummaryCheckOutFragment) pageAdapter.getActiveFragment(viewPager, 3)).getPaypalOrder(url);
    }

    @Override
    protected void onDestroy()
    {
        // Clears the flag set in onCreate.
        Status.checkout = false;
        super.onDestroy();
    }

    public DateTime getDateTime()
    {
        return dateTime;
    }

    public Address getShippingAddress()
    {
        return shippingAddress;
    }

    /**
     * Seeded from the order in onCreate; setGrandTotal can change it later.
     */
    public float getGrandTotal()
    {
        return grandTotal;
    }

    public void setGrandTotal(float grandTotal)
    {
        this.grandTotal = grandTotal;
    }

    public float getDeliveryPrice()
    {
        return deliveryPrice;
    }

    public void setDeliveryPrice(float deliveryPrice)
    {
        this.deliveryPrice = deliveryPrice;
    }

}
