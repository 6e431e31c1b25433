/*
 * Hosts search results as a product grid and a product list that share one product list, each
 * backed by its own adapter. The host must be a SearchActivity: onAttach casts it, and
 * onCreateView passes it to both adapters. setProducts may run before or after the views exist.
 * Before, the list is only stored and handed to the adapters when they are built; after, both
 * adapters receive it directly. changeToGridOrListView swaps which view is shown and carries the
 * scroll position across, and updateUI refreshes both adapters.
 */
package garvovik.intcart.ui.search.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.garvovik.android.R;

import java.util.ArrayList;
import java.util.List;

import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.ui.search.SearchActivity;
import garvovik.intcart.ui.supermarket.adapters.GridProductAdapter;
import garvovik.intcart.ui.supermarket.adapters.ListProductAdpater;

public class ProductSearchFragment extends Fragment {

    private SearchActivity activity;
    private ProgressWheel progressWheel;
    private GridView gridProduct;
    private ListView listProduct;
    private GridProductAdapter gridAdapter;
    private ListProductAdpater listAdpater;
    private boolean gridVisible;
    /**
     * Starts empty so the adapters built in onCreateView have a list even if setProducts has not
     * run yet.
     */
    private List<Product> productList = new ArrayList<>();

    public ProductSearchFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        this.activity = (SearchActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_product, container, false);

        progressWheel = (ProgressWheel) rootView.findViewById(R.id.progressWheel_searchProduct);
        gridProduct = (GridView) rootView.findViewById(R.id.gridProduct_searchProduct);
        listProduct = (ListView) rootView.findViewById(R.id.listProduct_searchProduct);

        progressWheel.setVisibility(View.GONE);
        // Only the list is set visible here; the grid's starting visibility comes from the layout,
        // and the toggle below reads it.
        listProduct.setVisibility(View.VISIBLE);

        gridAdapter = new GridProductAdapter(productList, activity);
        gridProduct.setAdapter(gridAdapter);
        listAdpater = new ListProductAdpater(productList, activity);
        listProduct.setAdapter(listAdpater);

        gridVisible = false;
        gridProduct.setSelection(0);
        listProduct.setSelection(0);

        return rootView;
    }

    public void changeToGridOrListView() {
        if (gridProduct.getVisibility() == View.GONE) {
            gridProduct.setVisibility(View.VISIBLE);
            listProduct.setVisibility(View.GONE);
            // Keeps roughly the same item in view: if list row 8 was the first visible row, the
            // grid scrolls to item 8.
            gridProduct.smoothScrollToPosition(listProduct.getFirstVisiblePosition());
            gridAdapter.notifyDataSetChanged();
        } else {
            listProduct.setVisibility(View.VISIBLE);
            gridProduct.setVisibility(View.GONE);
            listProduct.setSelection(gridProduct.getFirstVisiblePosition());
            listAdpater.notifyDataSetChanged();
        }
        gridVisible = !gridVisible;
    }

    public void setProducts(List<Product> products) {
        this.productList = products;
        // The adapters are null until onCreateView runs, so these checks let results arrive before
        // the views exist.
        if (gridAdapter != null) {
            gridAdapter.setItems(productList);
        }
        if (listAdpater != null) {
            listAdpater.setItems(productList);
        }
    }

    /**
     * Only valid after onCreateView, because both adapters are used without null checks.
     */
    public void updateUI() {
        gridAdapter.notifyDataSetChanged();
        listAdpater.notifyDataSetChanged();
    }
}
