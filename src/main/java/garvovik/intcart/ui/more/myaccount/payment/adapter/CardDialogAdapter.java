package garvovik.intcart.ui.more.myaccount.payment.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garvovik.android.R;

import java.util.List;

import garvovik.intcart.customview.SWTextView;

/**
 * Rows of CardDialog: the months or the years. The row at selected is drawn picked (medium font
 * and a tick); -1 picks none. Taps are handled by CardDialog.
 */
public class CardDialogAdapter extends BaseAdapter {
    private List<String> items;
    private LayoutInflater inflater;
    private int selected;

    public CardDialogAdapter(List<String> items, Activity activity, int selected) {
        this.items = items;
        this.inflater = activity.getLayoutInflater();
        this.selected = selected;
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
            convertView = inflater.inflate(R.layout.row_text_dialog, parent, false);
        }
        SWTextView text = (SWTextView) convertView.findViewById(R.id.text_rowTextDialog);
        ImageView tick = (ImageView) convertView.findViewById(R.id.tick_rowTextDialog);

        text.setText(getItem(position));
        text.setFont(selected == position ? "medium" : "light");
        // INVISIBLE keeps the rows the same width.
        tick.setVisibility(selected == position ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
