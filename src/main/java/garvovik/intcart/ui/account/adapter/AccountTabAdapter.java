package garvovik.intcart.ui.account.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import garvovik.intcart.ui.account.fragment.LoginFragment;
import garvovik.intcart.ui.account.fragment.RegisterFragment;

/**
 * Two pages, register then login: AccountActivity casts positions 0 and 1 to those fragments.
 * Both are told whether the screen is a step before checkout.
 */
public class AccountTabAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private boolean isCheckout;

    public AccountTabAdapter(FragmentManager fm, boolean isCheckout) {
        super(fm);
        this.fragmentManager = fm;
        this.isCheckout = isCheckout;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = position == 0 ? new RegisterFragment() : new LoginFragment();
        // The fragments read this boolean under the same key as the activity's String extra.
        Bundle data = new Bundle();
        data.putBoolean("GRAND_TOTAL", isCheckout);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * The fragment the pager has attached at position, or null while it is not created yet.
     */
    public Fragment getActiveFragment(ViewPager container, int position) {
        return fragmentManager.findFragmentByTag("android:switcher:" + container.getId() + ":" + position);
    }
}
