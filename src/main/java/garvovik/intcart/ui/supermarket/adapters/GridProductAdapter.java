/*
 * Shows products as grid cells with brand, name, net weight, price, image and a cart quantity
 * badge, and opens a product screen when a cell is tapped. It can serve a SuperMarketActivity or a
 * SearchActivity. The constructor stores whichever type it receives in the matching field, and
 * that choice later picks the activity to launch from and the source label passed along. Every
 * refresh goes through the overridden notifyDataSetChanged, which sorts the list before redrawing,
 * so both setItems and outside callers see sorted data. The badge reads the shared Status.cart map
 * on each bind.
 */
package garvovik.intcart.ui.supermarket.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvovik.android.R;

import java.util.List;

import garvovik.intcart.Status;
import garvovik.intcart.customview.SWImageView;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.ui.product.ProductActivity;
import garvovik.intcart.ui.search.SearchActivity;
import garvovik.intcart.ui.supermarket.SuperMarketActivity;
import garvovik.intcart.util.product.Sort;
import garvovik.intcart.util.product.UtilProduct;

public class GridProductAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Product> items;
    private SuperMarketActivity superMarketActivity;
    private SearchActivity searchActivity;
    /**
     * The sort mode is fixed; no method here changes it.
     */
    private Sort sort = Sort.BACKEND;

    public GridProductAdapter(List<Product> products, Activity act){
        this.items = products;
        // An activity of any other type leaves both fields null, and getActivity then returns
        // null.
        setActivity(act);
        // The inflater is taken from the activity whatever its type.
        inflater = act.getLayoutInflater();
    }

    private void setActivity(Activity activity) {
        if (activity instanceof SuperMarketActivity) {
            this.superMarketActivity = (SuperMarketActivity) activity;
        } else if (activity instanceof SearchActivity) {
            this.searchActivity = (SearchActivity) activity;
        }
    }

    private Activity getActivity() {
        return superMarketActivity != null ? superMarketActivity : searchActivity != null ? searchActivity : null;
    }

    public void setItems(List<Product> products){
        this.items = products;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting happens on refresh, not in the constructor, so the list is unsorted until the
        // first setItems or notifyDataSetChanged call.
        UtilProduct.sort(sort, items);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Product getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.row_product_grid, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.setItem(getItem(position));

        return convertView;
    }
    public class ViewHolder{
        private SWImageView image;
        private SWTextView brand,name,amount,price,quantity;
        private View view;

        public ViewHolder(View convertView){
            image = (SWImageView)convertView.findViewById(R.id.image_horizontal);
            brand = (SWTextView)convertView.findViewById(R.id.brand_product_grid);
            name = (SWTextView)convertView.findViewById(R.id.nameTV_product_grid);
            amount = (SWTextView)convertView.findViewById(R.id.amountTV_product_grid);
            price = (SWTextView)convertView.findViewById(R.id.priceTV_product_grid);
            quantity = (SWTextView)convertView.findViewById(R.id.quantityTV_horizontal);
            view= convertView;
        }
        public void setItem(final Product product){
            brand.setText(product.getBrand());
            name.setText(product.getName());
            amount.setText(product.getNetWeight());
            price.setText(product.getPriceLabel());

            // Status.cart maps a product's source SKU to its count in the cart. A count of 3 shows
            // "3", and a product missing from the map hides the badge.
            if(Status.cart.containsKey(product.getSourceSku())){
                quantity.setText(Integer.toString(Status.cart.get(product.getSourceSku())));
                quantity.setVisibility(View.VISIBLE);
            }else {
                // Needed because a recycled cell may still show the badge of the product it last
                // displayed.
                quantity.setVisibility(View.GONE);
            }
            image.setErrorImageResIdAndDefault(R.drawable.category_product_placeholder, R.drawable.category_product_placeholder);
            // The image address is the product's base URL with "-product.jpg" appended.
            image.setImageUrl(product.getImageUrl() + "-product.jpg");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The source label is "Search" when hosted by a SearchActivity and "catalog"
                    // otherwise.
                    ProductActivity.startActivity(getActivity(), product, searchActivity != null ? "Search" : "catalog");
                }
            });
        }
    }
}
