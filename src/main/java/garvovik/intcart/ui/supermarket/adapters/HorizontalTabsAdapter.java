/*
 * Shows categories as horizontal tabs tied to a ViewPager, drawing the selected tab in a heavier
 * font with an underline. The selected index is kept in the adapter. It changes through
 * setSelected, through setItems (which resets it to 0) or through a tab tap, and each change is
 * followed by a full refresh. A category whose id is "-1" is drawn with an arrow; tapping it asks
 * the SuperMarketActivity to go to the next category instead of paging. Taps are only handled when
 * a ViewPager was supplied.
 */
package garvovik.intcart.ui.supermarket.adapters;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garvovik.android.R;

import java.util.ArrayList;
import java.util.List;

import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.supermarket.category.Category;
import garvovik.intcart.ui.supermarket.SuperMarketActivity;

public class HorizontalTabsAdapter extends BaseAdapter {
    private List<Category> items;
    private SuperMarketActivity activity;
    private LayoutInflater inflater;
    /**
     * The first tab is highlighted until something changes it.
     */
    private int selected = 0;
    private ViewPager viewPager;

    public HorizontalTabsAdapter(List<Category> categoryList, ViewPager pViewPager, SuperMarketActivity act) {
        this.items = categoryList;
        this.activity = act;
        inflater = activity.getLayoutInflater();
        this.viewPager = pViewPager;
    }

    public void setItems(ArrayList<Category> categoryList) {
        // The old list object is emptied before the field is replaced with a shallow copy of the
        // argument, so later edits to the argument do not change the tabs.
        items.clear();
        items = (ArrayList<Category>) categoryList.clone();
        // Every new list starts with its first tab selected.
        selected = 0;
        notifyDataSetChanged();
    }

    public List<Category> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Category getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setSelected(int pSelected) {
        // Accepts any index; one outside the list highlights no tab.
        this.selected = pSelected;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_tab_horizontal, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.setItem(position);

        return convertView;
    }

    public class ViewHolder {
        private SWTextView categoryName;
        private ImageView arrowsImage;
        private View underlineView, view;

        public ViewHolder(View convertView) {
            categoryName = (SWTextView) convertView.findViewById(R.id.categoryName_horizontalTab);
            arrowsImage = (ImageView) convertView.findViewById(R.id.arrow_horizontalTab);
            underlineView = convertView.findViewById(R.id.selectedTab_horizontalTab);
            view = convertView;
        }

        public void setItem(final int position) {

            final Category category = getItem(position);
            categoryName.setText(category.getName());
            // The selected tab uses the regular font and the others the light font.
            categoryName.setFont(position == selected ? "regular" : "light");

            underlineView.setVisibility(position == selected ? View.VISIBLE : View.GONE);
            // Only the "-1" category shows the arrow; every other tab hides it.
            arrowsImage.setVisibility(category.getCategoryId().equals("-1") ? View.VISIBLE : View.GONE);

            // Without a ViewPager no listener is attached, so none of this adapter's tabs respond
            // to taps.
            if (viewPager != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The bar is blocked before either branch runs, so both the arrow tab and
                        // normal tabs set it.
                        activity.setBlockBar(true);
                        if (category.getCategoryId().equals("-1")) {
                            activity.gotoNextCategory();
                        } else {
                            // Moves the pager to the tapped page and sets the highlight here
                            // directly.
                            viewPager.setCurrentItem(position);
                            selected = position;
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }
}
