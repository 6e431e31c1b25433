package garvovik.intcart.ui.search.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvovik.android.R;

import java.util.List;

import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.search.Recent;
import garvovik.intcart.ui.search.SearchActivity;

/**
 * The recent search terms, in the order given (RecentDao sorts them). Taps are handled by
 * SearchActivity.
 */
public class RecentAdapter extends BaseAdapter {
    private List<Recent> items;
    private LayoutInflater inflater;

    public RecentAdapter(List<Recent> items, SearchActivity activity) {
        this.items = items;
        this.inflater = activity.getLayoutInflater();
    }

    public void setItems(List<Recent> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Recent getItem(int position) {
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
        ((SWTextView) convertView.findViewById(R.id.text_rowSearch)).setText(getItem(position).getRecent());
        return convertView;
    }
}
