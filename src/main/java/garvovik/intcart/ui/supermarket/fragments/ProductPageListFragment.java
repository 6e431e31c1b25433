/*
 * Shows one category's products in a list and loads them from the backend in pages of 20,
 * appending the next page when the user scrolls to the bottom. getMoreProducts picks the request,
 * the listener callbacks run start, onSuccess and finish, and the page, preLastList and
 * noMoreProducts fields carry the paging state between them. setCategory and onCreateView reset
 * that state. List scrolling also shows or hides the activity's bars by scroll direction.
 */
package garvovik.intcart.ui.supermarket.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.garvovik.android.R;

import java.util.ArrayList;
import java.util.List;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.intcart.Config;
import garvovik.intcart.controller.CategoryBusiness;
import garvovik.intcart.controller.ProductBusiness;
import garvovik.intcart.model.supermarket.category.Category;
import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.service.product.ProductResponse;
import garvovik.intcart.service.product.param.ProductParam;
import garvovik.intcart.ui.supermarket.SuperMarketActivity;
import garvovik.intcart.ui.supermarket.adapters.ListProductAdpater;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.tracking.TrackEvent;

/**
 * This class is used to show special fragment for each page of ViewPager in ProductListFragment
 */
public class ProductPageListFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {

    private ListProductAdpater listAdpater;
    private ListView lisView;
    private Category category;
    private ProgressWheel progressWheel;
    private SuperMarketActivity superMarketActivity;
    private Button tryButton;
    /**
     * Time the current request started, reported with the first page's tracking event.
     */
    private long loadTime;
    /**
     * Item count at which the last load was triggered, so repeated scroll callbacks at the same
     * bottom start only one request.
     */
    private int preLastList;
    /**
     * Next page to request, starting at 1; it advances only after a full page of 20.
     */
    private int page;
    private boolean noMoreProducts;

    private int mLastFirstVisibleItem = 0;



    @Override
    public void onAttach(Activity activity) {
        superMarketActivity = (SuperMarketActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_page_product, container, false);

        lisView = (ListView) view.findViewById(R.id.listProduct_listPageproduct);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progressWheel_listPageProduct);
        tryButton = (Button) view.findViewById(R.id.try_listPageProduct);

        listAdpater = new ListProductAdpater(new ArrayList<Product>(), getActivity());
        lisView.setAdapter(listAdpater);

        preLastList = 0;
        page = 1;
        noMoreProducts = false;

        // No request is made for a missing category or for id -1, the id ProductListFragment gives
        // its appended next-category tab; the spinner stays up instead.
        if (category == null || category.getCategoryId().equals("-1")) {
            progressWheel.setVisibility(View.VISIBLE);
            lisView.setVisibility(View.GONE);
            tryButton.setVisibility(View.GONE);
        }
        else {
            getMoreProducts();
        }

        lisView.setOnScrollListener(this);
        tryButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lisView != null) {
            lisView.setSelectionAfterHeaderView();
        }
    }

    public void refresh() {
        if (listAdpater != null) {
            listAdpater.notifyDataSetChanged();
        }
    }

    public void getMoreProducts() {
        if (category.getCategoryId().equals("Previous orders")) {
            // The first page of "Previous orders" comes from the category's top products without a
            // request; page moves to 2 and noMoreProducts stays false, so reaching the bottom then
            // requests page 2 from the backend.
            if (page == 1) {
                listAdpater.setItems(category.getTopProducts());
                listAdpater.notifyDataSetChanged();
                lisView.setSelectionAfterHeaderView();
                page++;
                return;
            }

            ProductParam productParam = new ProductParam(category.getCategoryId(), Config.SUPPLIER_ID, page);
            CategoryBusiness.previousOrdersCategory(productParam, new BusinessBackendListener<List<Product>>() {
                // Records a failure so onFinish can pass it to finish; each call creates a new
                // listener with its own flag.
                private boolean fail = false;

                @Override
                public void onStart() {
                    ProductPageListFragment.this.start();
                }

                @Override
                public void onServerSuccess(List<Product> products) {
                    ProductPageListFragment.this.onSuccess(products);
                }

                @Override
                public void onFailure(Failure failure) {
                    SWToast.shortToast("Error Try again");
                    fail = true;
                }

                @Override
                public void onFinish() {
                    fail = ProductPageListFragment.this.finish(fail);
                }
            });
            return;
        }


        // Only the part of the id before the first dash is sent: "12-3" becomes "12", and an id
        // without a dash is sent whole.
        ProductParam param = new ProductParam(category.getCategoryId().split("-")[0], Config.SUPPLIER_ID, page);
        ProductBusiness.retrieveProduct(param, new BusinessBackendListener<ProductResponse>() {
            private boolean fail = false;

            @Override
            public void onStart() {
                ProductPageListFragment.this.start();
            }

            @Override
            public void onServerSuccess(ProductResponse productsResponse) {
                ProductPageListFragment.this.onSuccess(productsResponse.getProducts());
            }

            @Override
            public void onFailure(Failure failure) {
                SWToast.shortToast("Error Try again");
                fail = true;
            }

            @Override
            public void onFinish() {
                fail = ProductPageListFragment.this.finish(fail);
            }
        });

    }

    private void start() {
        loadTime = System.currentTimeMillis();
        // Only the first page swaps the list for the spinner; later pages load while the rows
        // already shown stay visible.
        if (page == 1) {
            progressWheel.setVisibility(View.VISIBLE);
            lisView.setVisibility(View.GONE);
        }
    }

    private void onSuccess(List<Product> productList) {
        // A page shorter than 20 is taken as the last, so onScroll stops loading.
        if (productList.size() < 20) {
            noMoreProducts = true;
        }

        // The first page replaces the adapter's items; later pages are appended.
        if (page == 1) {
            listAdpater.setItems(productList);
        }
        else {
            listAdpater.addItems(productList);
        }

        listAdpater.notifyDataSetChanged();
        if (page == 1) {
            TrackEvent
                    .catalogScreen(superMarketActivity.getCurrentCategory().getName() + "/" + category.getName(),
                            loadTime, "", productList, category.getName(), category.getCategoryId());
            lisView.setSelectionAfterHeaderView();
        }

        // Exactly 20 products move page forward: 20 returned on page 1 makes the next request ask
        // for page 2, while 13 returned leaves page at 1 with noMoreProducts set.
        if (productList.size() == 20) {
            page++;
        }
        
    }

    /**
     * Always hides the spinner, and hides the list after a failed first page. The retry button
     * appears only when the first page failed, since later pages already have rows shown.
     */
    private boolean finish(boolean fail) {
        progressWheel.setVisibility(View.GONE);
        lisView.setVisibility(fail && page == 1 ? View.GONE : View.VISIBLE);
        if (fail && page == 1) {
            tryButton.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    public String getCategoryId() {
        return category == null ? "" : category.getCategoryId();
    }

    public void setCategory(Category c) {
        // Resets paging for the new category but starts no request itself.
        category = c;
        preLastList = 0;
        page = 1;
        noMoreProducts = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        superMarketActivity.setBlockBar(false);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!noMoreProducts) {
            int lastItem = firstVisibleItem + visibleItemCount;
            // Loads once per item count when the last visible row is the last item: with 20 items
            // and rows 15 to 19 visible, lastItem is 20, a request starts and preLastList becomes
            // 20, so later callbacks at 20 do nothing until more rows arrive.
            if (lastItem == totalItemCount) {
                if (preLastList != lastItem) {
                    preLastList = lastItem;
                    getMoreProducts();
                    SWToast.shortToast(getActivity().getString(R.string.moreProducts_product));
                }
            }
        }

        // At the top of the list, with the first row's top at 0 or no row at all, the bars are
        // shown.
        if (firstVisibleItem == 0) {
            View v = lisView.getChildAt(0);
            if ((v == null ? 0 : v.getTop()) == 0) {
                superMarketActivity.showBars();
            }
        }

        // A larger first visible index than last time means scrolling down and hides the bars; a
        // smaller one means scrolling up and shows them.
        if (mLastFirstVisibleItem < firstVisibleItem) {
            superMarketActivity.hideBars();
        }
        if (mLastFirstVisibleItem > firstVisibleItem) {
            superMarketActivity.showBars();
        }
        mLastFirstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.try_listPageProduct) {
            // The retry button only appears after a failed first page, so page is still 1 and the
            // first page is requested again.
            getMoreProducts();
            tryButton.setVisibility(View.GONE);
        }
    }
}
