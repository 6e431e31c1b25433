/*
 * Supplies a two-page pager holding a product view and a details view, both built once in the
 * constructor from the same Product. The Product is serialized into one shared Bundle under the
 * "PRODUCT" key, which each fragment reads back in its onCreateView.
 */
package garvovik.intcart.ui.product.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;

import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.ui.product.fragment.DetailsProductFragment;
import garvovik.intcart.ui.product.fragment.ProductFragment;

public class ProductTabsAdapter extends FragmentPagerAdapter {

    private ProductFragment productFragment;
    private DetailsProductFragment detailsProductFragment;

    public ProductTabsAdapter(FragmentManager fm, Product product) {
        super(fm);
        Bundle bundle = new Bundle();
        bundle.putSerializable("PRODUCT", product);
        productFragment = new ProductFragment();
        productFragment.setArguments(bundle);
        detailsProductFragment = new DetailsProductFragment();
        detailsProductFragment.setArguments(bundle);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 fall through and return null, and getCount keeps the pager
        // to those two pages.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = productFragment;
                break;
            case 1:
                fragment = detailsProductFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
