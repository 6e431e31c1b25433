/*
 * Lists checkout delivery choices, shown either as dates or as time strings depending on the flag
 * given at construction, and tracks one selected position. The selection starts at -1, meaning
 * none. setSelected stores a position and redraws, so the chosen row shows a tick and medium font.
 * getSelected and getStringRow let callers read the choice back. Dates are labelled today,
 * tomorrow or by weekday name, followed by month and day.
 */
package garvovik.intcart.ui.checkout.adapter;

import android.app.Activity;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garvovik.android.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.checkout.DateTime;

public class DateTimeAdapter extends BaseAdapter {
    private List<DateTime> items;
    private LayoutInflater inflater;
    private Activity activity;

    /**
     * Position into items, where -1 means nothing has been chosen yet.
     */
    private int selected = -1;
    private boolean isDate;

    public DateTimeAdapter(Activity activity, List<DateTime> items, boolean date) {
        this.items = items;
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.isDate = date;
    }

    public DateTime getSelected() {
        // Falls back to the first item for -1, for position 0 and for any index past the end, so
        // the first item is returned both when nothing is picked and when it is picked. With an
        // empty list, items.get(0) throws.
        return this.selected > 0 && this.selected < items.size() ? items.get(selected) : items.get(0);
    }

    public int getPosSelected() {
        return selected;
    }

    public String getStringRow(int position) {
        DateTime item = getItem(position);

        String dayName;
        // Today is checked first. For tomorrow, subtracting one day from the timestamp must land
        // in today: a slot at 10:00 tomorrow becomes 10:00 today. Any other date uses the full
        // weekday name in the default locale.
        if (DateUtils.isToday(item.getDate().getTime())) {
            dayName = activity.getString(R.string.today_orderDetail);
        } else if (DateUtils.isToday(item.getDate().getTime() - TimeUnit.DAYS.toMillis(1))) {

            dayName = activity.getString(R.string.tomorrow_orderDetail);
        } else {
            dayName = new SimpleDateFormat("EEEE").format(item.getDate());
        }
        // The result has the form "<weekday>, <short month> <two-digit day>".
        CharSequence stringMonth = DateFormat.format("MMM", item.getDate());
        CharSequence stringDate = DateFormat.format("dd", item.getDate());

        return dayName + ", " + stringMonth + " " + stringDate;
    }

    public void setSelected(int position) {
        this.selected = position;
        this.notifyDataSetChanged();
    }

    public boolean isDate(){
        return isDate;
    }

    /**
     * Swaps the list without notifying and leaves selected as it is, so the index can point at a
     * different item in the new list.
     */
    public void setItems(List<DateTime> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DateTime getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_date_time_checkout2, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.setItem(position);

        return convertView;
    }

    public class ViewHolder {
        private SWTextView dateTimeTV;
        private ImageView tickImage;
        private View borderLayout;

        public ViewHolder(View view) {
            this.dateTimeTV = (SWTextView) view.findViewById(R.id.dateTime_rowCheckout2);
            this.tickImage = (ImageView) view.findViewById(R.id.tickImage_rowCheckout2);
            this.borderLayout = view.findViewById(R.id.border_rowCheckout2);
        }

        /**
         * Each bind resets the font, tick and border because rows are recycled.
         */
        public void setItem(int position) {
            DateTime item = getItem(position);

            dateTimeTV.setFont(position == selected ? "medium" : "light");
            tickImage.setVisibility(position == selected ? View.VISIBLE : View.GONE);

            if (isDate) {
                String dayName;
                if (DateUtils.isToday(item.getDate().getTime())) {
                    dayName = activity.getString(R.string.today_orderDetail);
                } else if (DateUtils.isToday(item.getDate().getTime() - TimeUnit.DAYS.toMillis(1))) {

                    dayName = activity.getString(R.string.tomorrow_orderDetail);
                } else {
                    dayName = new SimpleDateFormat("EEEE").format(item.getDate());
                }
                CharSequence stringMonth = DateFormat.format("MMM", item.getDate());
                CharSequence stringDate = DateFormat.format("dd", item.getDate());

                dateTimeTV.setText(dayName + ", " + stringMonth + " " + stringDate);
            } else {
                // Time rows show getTime as it is, with no formatting.
                dateTimeTV.setText(item.getTime());
            }

            // Only the last row shows the border layout.
            borderLayout.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
        }

    }
}
