/*
 * Backs a list of one-line search rows: subclasses only turn each item into its text, and this
 * class inflates, recycles and fills the rows. setItems swaps the whole list and redraws.
 */
package garvovik.intcart.ui.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvovik.android.R;

import java.util.List;

import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.ui.search.SearchActivity;

/**
 * A list of search rows, one line of text each. Taps are handled by SearchActivity.
 */
abstract class SearchRowAdapter<T> extends BaseAdapter {
    private List<T> items;
    private LayoutInflater inflater;

    SearchRowAdapter(List<T> items, SearchActivity activity) {
        this.items = items;
        this.inflater = activity.getLayoutInflater();
    }

    /**
     * The text the row shows for the item.
     */
    abstract String text(T item);

    /**
     * Keeps the given list itself, not a copy; notifyDataSetChanged makes the list view redraw,
     * and a null list would make getCount throw.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is none to recycle; its text is reset on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_text_search, parent, false);
        }
        ((SWTextView) convertView.findViewById(R.id.text_rowSearch)).setText(text(getItem(position)));
        return convertView;
    }
}
