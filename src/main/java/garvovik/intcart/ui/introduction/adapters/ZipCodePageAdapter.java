package garvovik.intcart.ui.introduction.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import garvovik.intcart.ui.introduction.fragments.ZipCodePageFragment;

/**
 * One page, the zip-code entry, for the pager GarvovikActivity shows alone when no zip code is
 * stored. TutorialFragmentPageAdapter serves the same fragment as its last page.
 */
public class ZipCodePageAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;

    public ZipCodePageAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        return new ZipCodePageFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }

    /**
     * The fragment the pager has attached at position, or null while it is not created yet.
     */
    public Fragment getActiveFragment(ViewPager container, int position) {
        return fragmentManager.findFragmentByTag("android:switcher:" + container.getId() + ":" + position);
    }
}
