/*
 * Hosts a ViewPager of category pages and a horizontal tab strip that share one category list.
 * setCategoryList swaps in a new list, optionally with an extra next-category tab, then rebinds
 * live page fragments, hands the list to both adapters and syncs the selected position. Page
 * swipes move the tab strip through the OnPageChangeListener callbacks. The adapters exist only
 * after onCreateView, so an earlier setCategoryList just stores the list for onCreateView to use.
 */
package garvovik.intcart.ui.supermarket.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvovik.android.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import garvovik.intcart.model.supermarket.category.Category;
import garvovik.intcart.ui.supermarket.SuperMarketActivity;
import garvovik.intcart.ui.supermarket.adapters.HorizontalTabsAdapter;
import garvovik.intcart.ui.supermarket.adapters.ProductListPageAdapter;

public class ProductListFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private HorizontalTabsAdapter horizontalTabAdapter;
    private ViewPager viewPager;
    private List<Category> categoryList;
    private HListView tabList;
    private ProductListPageAdapter pageAdapter;
    private SuperMarketActivity superMarketActivity;

    /**
     * Last scroll state reported by the pager; -1 until the first report, which matches none of
     * the ViewPager states.
     */
    private int state;

    public ProductListFragment() {
    	categoryList = new ArrayList<Category>();
        state = -1;
	}

	@Override
    public void onAttach(Activity activity) {
        superMarketActivity = (SuperMarketActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_product_list, container, false);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager_listProduct);
        tabList = (HListView) view.findViewById(R.id.horizontalTabs_listProduct);

        pageAdapter = new ProductListPageAdapter(getFragmentManager(), categoryList);
        horizontalTabAdapter = new HorizontalTabsAdapter(categoryList, viewPager, superMarketActivity);

        viewPager.setAdapter(pageAdapter);
        tabList.setAdapter(horizontalTabAdapter);

        viewPager.setOnPageChangeListener(this);

        return view;
    }

    public void setCategoryList(List<Category> pCategoryList, int position, String nextCategory) {
        categoryList = pCategoryList;
        if (nextCategory != null) {
            // Appends a sentinel tab with id -1, which ProductPageListFragment treats as a
            // placeholder that shows only its spinner; it goes into the caller's own list, since
            // categoryList is the same reference. Without an attached activity the name is just
            // "NEXT:" with no category name.
            Category cat = new Category();
            cat.setCategoryId("-1");
            cat.setName(getActivity() == null ? "NEXT:" : getActivity().getString(R.string.next_category) + " " + nextCategory);
            categoryList.add(cat);
        }

        if (horizontalTabAdapter != null) {
            // The list has shrunk, so pager children past the new size are removed, from the last
            // down so that a removal shifts no child still to be visited. The remaining children
            // are rebound, using the child index as the page index, where that page's fragment
            // exists.
            if (pageAdapter.getCount() > categoryList.size()) {
                for ( int i = viewPager.getChildCount() - 1; i >= 0; i --) {
                    if (i >= categoryList.size()) {
                        viewPager.removeViewAt(i);
                    }
                    else if (pageAdapter.getActiveFragment(viewPager, i) != null) {
                        pageAdapter.getActiveFragment(viewPager, i).setCategory(categoryList.get(i));
                    }
                }
            }
            else {
                // The list kept its size or grew, so each index that already has a page fragment
                // is rebound to its new category.
                for (int i = 0; i < categoryList.size(); i ++) {
                    if (pageAdapter.getActiveFragment(viewPager, i) != null) {
                        pageAdapter.getActiveFragment(viewPager, i).setCategory(categoryList.get(i));
                    }
                }
            }

            // The cast requires the list to be an ArrayList. The tab adapter is given the list
            // with the sentinel still in it, and the sentinel is removed before the page adapter
            // is given it.
            horizontalTabAdapter.setItems((ArrayList<Category>) categoryList);

            if (nextCategory != null) {
                categoryList.remove(categoryList.size() - 1);
            }

            pageAdapter.setItems(categoryList);
            // Setting the adapter again makes the pager rebuild its pages from the updated items.
            viewPager.setAdapter(pageAdapter);

            viewPager.setCurrentItem(position);
            horizontalTabAdapter.setSelected(position);
            tabList.smoothScrollToPosition(position);

            // For the first tab the strip is also scrolled so item 0 sits flush at the left edge.
            if (position == 0) {
                tabList.smoothScrollToPositionFromLeft(0, 0);
            }
        }

    }

    public void refresh() {
    	// Refreshes the current page and, because the pager keeps adjacent pages alive, its
    	// neighbours, skipping a side that does not exist: on page 0 of 3 only pages 0 and 1 are
    	// refreshed.
    	pageAdapter.getActiveFragment(viewPager, viewPager.getCurrentItem()).refresh();
        if (viewPager.getCurrentItem() != 0) {
            pageAdapter.getActiveFragment(viewPager, viewPager.getCurrentItem() - 1).refresh();
        }
        if (viewPager.getCurrentItem() != pageAdapter.getCount() - 1) {
            pageAdapter.getActiveFragment(viewPager, viewPager.getCurrentItem() + 1).refresh();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A drag resting on the last page with zero offset is a swipe past the end, so the tab
        // strip is pushed 1000 pixels right, with zero duration, to show its last tabs.
        if (position == pageAdapter.getCount() - 1 && positionOffset == 0 && state == ViewPager.SCROLL_STATE_DRAGGING) {
            tabList.smoothScrollBy(1000, 0);
        }
    }

    @Override
    public void onPageSelected(int position) {

        // The fragment kept for this page may still show another category; it is rebound only when
        // its category id differs from the list entry.
        if (pageAdapter.getActiveFragment(viewPager, position) != null) {
            if (!categoryList.get(position).getCategoryId().equals(pageAdapter.getActiveFragment(viewPager, position).getCategoryId())) {
                pageAdapter.getActiveFragment(viewPager, position).setCategory(categoryList.get(position));
            }
        }

        horizontalTabAdapter.setSelected(position);
        tabList.smoothScrollToPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Every pager state change sets the activity's bar block, and ProductPageListFragment
        // clears it when its list scrolls.
        superMarketActivity.setBlockBar(true);
        this.state = state;
    }

    public List<Category> getTabList() {
        // Only valid after onCreateView, since the tab adapter is created there.
        return horizontalTabAdapter.getItems();
    }
}
