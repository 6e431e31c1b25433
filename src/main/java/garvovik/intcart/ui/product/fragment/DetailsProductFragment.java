/*
 * Shows the detail page for a product. It inflates the details layout and looks up a scroll view,
 * a progress wheel and the layouts and text views for ingredients, allergens, nutrition, producer
 * and further details. It then reads the Product from its arguments. Only the description text is
 * filled from the Product here, and the other references are kept as fields. The hosting activity
 * is cast and stored in onAttach, which runs before the view is created.
 */
package garvovik.intcart.ui.product.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.garvovik.android.R;

import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.supermarket.product.Product;
import garvovik.intcart.ui.product.ProductActivity;

public class DetailsProductFragment extends Fragment {

    // Activity Reference
    private ProductActivity productActivity;

    // Fragment's Fields
    private ScrollView scrollView;
    private ProgressWheel progressWheel;

    /**
     * These layout and text-view references are set only in onCreateView. They are null before its
     * first call and are replaced each time the view is inflated again.
     */
    private LinearLayout ingredientsLayout, allergensLayout, specialConditionLayout;
    private LinearLayout nutritionLayout, energyLayout, fatLayout, carboLayout, proteinLayout, saltLayout;
    private LinearLayout producerLayout, nameProducerLayout, addressProducerLayout, countryProducerLayout;
    private LinearLayout moreDetailsLayout, alcoholLayout, legalLayout;

    private SWTextView descriptionTV, ingredientesTV, allergensTV, specialConditionTV;
    private SWTextView energyTV, fatTV, saturatesTV, carbohydratesTV, sugarsTV, proteinTV, saltTV;
    private SWTextView nameProducerTV, addressProducerTV, countryProducerTV;
    private SWTextView alcoholTV, legalNameTV;

    // Fragment's Data
    private Product product;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type, so only a ProductActivity can host this fragment.
        this.productActivity = (ProductActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the framework adds the returned
        // view to the container itself.
        View view = inflater.inflate(R.layout.fragment_details_product, container, false);

        // Init Fragment's Fields
        scrollView = (ScrollView) view.findViewById(R.id.scroll_productDetails);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progressWheel_productDetails);

        // Init TextViews
        descriptionTV = (SWTextView) view.findViewById(R.id.descriptionTV_details);

        // Each section is looked up as a container layout followed by its text view.
        ingredientsLayout = (LinearLayout) view.findViewById(R.id.ingredientsLayout_productDetails);
        ingredientesTV = (SWTextView) view.findViewById(R.id.ingredientsTV_details);

        allergensLayout = (LinearLayout) view.findViewById(R.id.allergensLayout_productDetails);
        allergensTV = (SWTextView) view.findViewById(R.id.allergensTV_details);

        specialConditionLayout = (LinearLayout) view.findViewById(R.id.specialConditionsLayout_productDetails);
        specialConditionTV = (SWTextView) view.findViewById(R.id.specialConditionsTV_details);

        nutritionLayout = (LinearLayout) view.findViewById(R.id.nutritionLayout_producerDetails);

        energyLayout = (LinearLayout) view.findViewById(R.id.energyLayout_productDetails);
        energyTV = (SWTextView) view.findViewById(R.id.energyTV_details);

        fatLayout = (LinearLayout) view.findViewById(R.id.fatLayout_productDetails);
        fatTV = (SWTextView) view.findViewById(R.id.fatTV_details);
        // Saturates is looked up alongside fat without a layout of its own, as sugars is with
        // carbohydrates below.
        saturatesTV = (SWTextView) view.findViewById(R.id.saturatesTV_details);

        carboLayout = (LinearLayout) view.findViewById(R.id.carbohydratesLayout_productDetails);
        carbohydratesTV = (SWTextView) view.findViewById(R.id.carbohydratesTV_details);
        sugarsTV = (SWTextView) view.findViewById(R.id.sugarsTV_details);

        proteinLayout = (LinearLayout) view.findViewById(R.id.proteinLayout_productDetails);
        proteinTV = (SWTextView) view.findViewById(R.id.proteinTV_details);

        saltLayout = (LinearLayout) view.findViewById(R.id.saltLayout_productDetails);
        saltTV = (SWTextView) view.findViewById(R.id.saltTV_details);

        producerLayout = (LinearLayout) view.findViewById(R.id.producerLayout_productDetails);

        nameProducerLayout = (LinearLayout) view.findViewById(R.id.nameProducerLayout_productDetails);
        nameProducerTV = (SWTextView) view.findViewById(R.id.nameProducerTV_details);

        addressProducerLayout = (LinearLayout) view.findViewById(R.id.addressProducerLayout_productDetails);
        addressProducerTV = (SWTextView) view.findViewById(R.id.addressProducerTV_details);

        countryProducerLayout = (LinearLayout) view.findViewById(R.id.countryProducerLayout_productDetails);
        countryProducerTV = (SWTextView) view.findViewById(R.id.countryProducerTV_details);

        moreDetailsLayout = (LinearLayout) view.findViewById(R.id.moreDetails_productDetails);

        alcoholLayout = (LinearLayout) view.findViewById(R.id.alcoholLayout_productDetails);
        alcoholTV = (SWTextView) view.findViewById(R.id.alcoholTV_details);

        legalLayout = (LinearLayout) view.findViewById(R.id.legalLayout_productDetails);
        legalNameTV = (SWTextView) view.findViewById(R.id.legalTV_details);

        // The arguments come from the Bundle built by ProductTabsAdapter, with the Product stored
        // under "PRODUCT". Without arguments, product stays null and the description keeps
        // whatever the layout defines.
        Bundle bundle = getArguments();
        if (bundle != null) {
            product = (Product) bundle.getSerializable("PRODUCT");
            // The description is the only Product value shown by this fragment.
            descriptionTV.setText(product.getDescription());
        }
        return view;
    }
}
