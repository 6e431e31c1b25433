/*
 * Shows the main product page. It inflates the product layout, then fills brand, name, net weight,
 * base price, price and image from the Product passed under the "PRODUCT" argument. Tapping the
 * information button opens a ProductDialog. The dialog is created and the click listener
 * registered only when arguments are present, so onClick is reached only after productDialog has
 * been set.
 */
package garvovik.intcart.ui.product.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garvovik.android.R;

import garvovik.intcart.customview.SWImageView;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.ui.product.dialog.ProductDialog;

public class ProductFragment extends Fragment implements View.OnClickListener {

    private SWImageView image;
    private SWTextView amount, brand, name;
    private SWTextView basePrice, price, pfand;
    private ImageView informationButton;
    private Product product;
    private ProductDialog productDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        image = (SWImageView) view.findViewById(R.id.image_product);

        brand = (SWTextView) view.findViewById(R.id.brandTV_product);
        name = (SWTextView) view.findViewById(R.id.nameTV_product);
        amount = (SWTextView) view.findViewById(R.id.quantityTV_product);
        basePrice = (SWTextView) view.findViewById(R.id.basePriceTV_product);
        price = (SWTextView) view.findViewById(R.id.priceTV_product);
        pfand = (SWTextView) view.findViewById(R.id.pfandTV_product);

        image.setErrorImageResIdAndDefault(R.drawable.img_placeholder_product, R.drawable.img_placeholder_product);

        informationButton = (ImageView) view.findViewById(R.id.informationButton_product);

        Bundle bundle = getArguments();
        if(bundle != null) {
            productDialog = new ProductDialog();
            product = (Product)bundle.getSerializable("PRODUCT");
            if(product != null) {
                brand.setText(product.getBrand());
                name.setText(product.getName());
                amount.setText(product.getNetWeight());
                basePrice.setText(product.getBasePrice());
                price.setText(product.getPriceLabel());
                // A zero deposit leaves the pfand view with its layout text, so the label appears
                // only for products that carry a deposit.
                if(product.getPfand() != 0) {
                    pfand.setText(product.getPfandLabel());
                }
                // The suffix is appended to the stored URL, so for example a base ending in p1
                // requests p1-zoom.jpg.
                image.setImageUrl(product.getImageUrl() + "-zoom.jpg");
            }

            informationButton.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.informationButton_product:
                // The dialog is shown with the activity's fragment manager and an empty tag, and
                // the same dialog instance is reused on every tap.
                productDialog.show(getActivity().getFragmentManager(), "");
                break;
        }
    }
}
