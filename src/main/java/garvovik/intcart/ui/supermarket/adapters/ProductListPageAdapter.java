/*
 * Pages through product lists with one ProductPageListFragment per category, in list order.
 */
package garvovik.intcart.ui.supermarket.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

import garvovik.intcart.model.supermarket.category.Category;
import garvovik.intcart.ui.supermarket.fragments.ProductPageListFragment;

public class ProductListPageAdapter extends FragmentPagerAdapter {

    private List<Category> items;
    private FragmentManager fragmentManager;

    public ProductListPageAdapter(FragmentManager fm, List<Category> items) {
        super(fm);
        this.items = items;
        fragmentManager = fm;
    }

    /**
     * Creates a fresh fragment only when the pager has no fragment stored for this position.
     */
    @Override
    public Fragment getItem(int position) {
        ProductPageListFragment fragment = new ProductPageListFragment();
        fragment.setCategory(items.get(position));
        return fragment;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Finds the fragment already attached for a page, or returns null if none exists yet. It
     * relies on FragmentPagerAdapter's tag format with the position as item id.
     */
    public ProductPageListFragment getActiveFragment(ViewPager container, int position) {
        String name = makeFragmentName(container.getId(), position);
        return (ProductPageListFragment) fragmentManager.findFragmentByTag(name);
    }

    private static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    public void setItems(List<Category> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
