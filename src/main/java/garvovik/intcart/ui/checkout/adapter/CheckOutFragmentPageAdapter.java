/*
 * Serves the checkout steps to a ViewPager. The address, time and payment fragments are created
 * once and reused, a summary fragment is made on each request, and unknown positions give null.
 * Only nPage pages are exposed, starting with one, so later steps appear as setnPage raises the
 * count. getActiveFragment finds a page in the FragmentManager by the tag FragmentPagerAdapter
 * gives it.
 */
package garvovik.intcart.ui.checkout.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import garvovik.intcart.ui.checkout.fragment.AddressCheckOutFragment;
import garvovik.intcart.ui.checkout.fragment.PaymentCheckOutFragment;
import garvovik.intcart.ui.checkout.fragment.SummaryCheckOutFragment;
import garvovik.intcart.ui.checkout.fragment.TimeCheckOutFragment;

public class CheckOutFragmentPageAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;

    private int nPage = 1;
    private AddressCheckOutFragment addressCheckOutFragment;
    private TimeCheckOutFragment timeCheckOutFragment;
    private PaymentCheckOutFragment paymentCheckOutFragment;

    public CheckOutFragmentPageAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        this.addressCheckOutFragment = new AddressCheckOutFragment();
        this.timeCheckOutFragment = new TimeCheckOutFragment();
        this.paymentCheckOutFragment = new PaymentCheckOutFragment();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0: fragment = this.addressCheckOutFragment; break;
            case 1: fragment = this.timeCheckOutFragment; break;
            case 2: fragment = this.paymentCheckOutFragment; break;
            // FragmentPagerAdapter calls getItem only when the manager holds no fragment under
            // that page's tag, so a new summary fragment is made only in that case.
            case 3: fragment = new SummaryCheckOutFragment(); break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return nPage;
    }

    public Fragment getActiveFragment(ViewPager container, int position) {
        String name = makeFragmentName(container.getId(), position);
        return  fragmentManager.findFragmentByTag(name);
    }

    private static String makeFragmentName(int viewId, int index) {
        // Matches the "android:switcher:<pager id>:<position>" tag format that
        // FragmentPagerAdapter uses, so the lookup finds the instance the pager attached.
        return "android:switcher:" + viewId + ":" + index;
    }

    /**
     * Setting the count alone does not notify the pager.
     */
    public void setnPage(int nPage) {
        this.nPage = nPage;
    }

    public AddressCheckOutFragment getAddressCheckOutFragment() {
        return addressCheckOutFragment;
    }

    public TimeCheckOutFragment getTimeCheckOutFragment() {
        return timeCheckOutFragment;
    }

    public PaymentCheckOutFragment getPaymentCheckOutFragment() {
        return paymentCheckOutFragment;
    }
}
