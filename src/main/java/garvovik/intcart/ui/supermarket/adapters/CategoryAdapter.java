/*
 * Shows supermarket categories as rows, each with a name, a "(count)" label and a marker on the
 * one selected row. The selected index lives in the adapter, and each row's ViewHolder reads it to
 * choose the font and the marker visibility. Changes to it therefore go through setItems or
 * setSelected, which both refresh every row. Tapping a row updates that index and then tells the
 * SuperMarketActivity which category was picked so it can open its next level.
 */
package garvovik.intcart.ui.supermarket.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvovik.android.R;

import java.util.ArrayList;
import java.util.List;

import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.supermarket.category.Category;
import garvovik.intcart.ui.supermarket.SuperMarketActivity;

public class CategoryAdapter extends BaseAdapter {
    private List<Category> items = new ArrayList<>();
    private SuperMarketActivity activity;
    private LayoutInflater inflater;
    /**
     * Position of the highlighted row; a value outside 0..count-1 simply leaves no row
     * highlighted.
     */
    private int selected;

    public CategoryAdapter(List<Category> categories, SuperMarketActivity act, int pSelected){
        items = categories;
        this.activity = act;
        inflater = activity.getLayoutInflater();
        this.selected = pSelected;
    }
    public void setItems(List<Category> categories, int pSelected){
        items = categories;
        selected = pSelected;
        notifyDataSetChanged();
    }
    public void setSelected(int pSelected){
        selected = pSelected;
        notifyDataSetChanged();
    }
    public List<Category> getItems(){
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
        // Every row reports id 0, so rows can't be told apart by id.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.row_category, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            // A recycled row reuses its holder, and setItem rewrites every field and the click
            // listener, so nothing from the earlier position survives.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.setItem(position);

        return convertView;
    }
    public class ViewHolder{
        private SWTextView categoryTV, numberTV;
        private View limiter,view;
        public ViewHolder(View convertView){
            categoryTV = (SWTextView)convertView.findViewById(R.id.categoryName_category);
            numberTV = (SWTextView)convertView.findViewById(R.id.categoryNumber_category);
            limiter = convertView.findViewById(R.id.limiter_category);
            view = convertView;
        }

        public void setItem(final int position){
            final Category category = getItem(position);
            categoryTV.setText(category.getName());
            // A category with a total of 12 items shows "(12)".
            numberTV.setText("("+category.getTotalItemCount()+")");
            categoryTV.setFont(selected == position?"medium":"regular");
            limiter.setVisibility(selected == position?View.VISIBLE:View.INVISIBLE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The local highlight is set first; then the activity records the index and
                    // opens the category's second level.
                    setSelected(position);
                    activity.setCurrentIndexCategory(position);
                    activity.secondCategoryLevel(category);
                }
            });
        }
    }
}
