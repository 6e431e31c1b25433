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
 * The suggestions the server gives for the typed text. Taps are handled by SearchActivity.
 */
public class SuggestionAdapter extends BaseAdapter {
    private List<String> items;
    private LayoutInflater inflater;

    public SuggestionAdapter(List<String> items, SearchActivity activity) {
        this.items = items;
        this.inflater = activity.getLayoutInflater();
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_text_search, parent, false);
        }
        ((SWTextView) convertView.findViewById(R.id.text_rowSearch)).setText(getItem(position));
        return convertView;
    }
}
