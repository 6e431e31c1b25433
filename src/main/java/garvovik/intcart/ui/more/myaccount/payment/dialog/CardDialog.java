/*
 * Picker dialog whose ListView holds either the month names from R.array.months_array or ten years
 * starting at the current one, and writes the tapped item into an SWTextView supplied by the
 * caller. setSWTextView must be called before the view is created, because onCreateView builds the
 * adapter from monthType and the click handler writes to textView. After a pick it calls
 * isSaveAvailable on the hosting AddPaymentActivity and dismisses itself. Up and down tap areas
 * move the list one row at a time and switch the arrow drawables between active and inactive to
 * show whether more rows lie that way.
 */
package garvovik.intcart.ui.more.myaccount.payment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garvovik.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.ui.more.myaccount.payment.AddPaymentActivity;
import garvovik.intcart.ui.more.myaccount.payment.adapter.CardDialogAdapter;

public class CardDialog extends DialogFragment implements View.OnClickListener {
    private ListView list;
    /**
     * Index of the last tapped item, passed to CardDialogAdapter whenever the view is built; -1
     * means nothing has been picked yet. It lives on the fragment, so showing the same instance
     * again hands the earlier pick to the adapter.
     */
    private int selected = -1;
    private SWTextView textView;
    private ImageView upArrow, botttomArrow;
    /**
     * Set in onAttach by casting the host, so any host that is not an AddPaymentActivity throws
     * ClassCastException there.
     */
    private AddPaymentActivity addPaymentActivity;
    private boolean monthType;
    private CardDialogAdapter adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.addPaymentActivity = (AddPaymentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        final View view = pInflater.inflate(R.layout.dialog_month, pContainer, false);
        upArrow = (ImageView) view.findViewById(R.id.topArrow_monthDialog);
        botttomArrow = (ImageView) view.findViewById(R.id.bottomArrow_monthDialog);
        list = (ListView) view.findViewById(R.id.list_monthDialog);

        adapter = new CardDialogAdapter(getDialogItems(), getActivity(), selected);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent,
                                    final View view,
                                    final int position,
                                    final long id) {
                // Records the pick for the next build of the view, then copies the adapter's
                // string for that position into the caller's text view. The text is set before
                // isSaveAvailable runs.
                selected = position;
                textView.setText(adapter.getItem(position));

                addPaymentActivity.isSaveAvailable();
                getDialog().dismiss();
            }
        });

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            int mPosition = 0, mOffset = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int pScrollState) {
                // The up arrow greys out only when item 0 sits flush with the top. The down arrow
                // greys out when the last item's bottom fits inside the list. The other arrow is
                // made active again.
                if (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == 0) {
                    upArrow.setImageResource(R.drawable.popup_up_inactive);
                    botttomArrow.setImageResource(R.drawable.popup_down_active);
                } else if (list.getLastVisiblePosition() == list.getAdapter().getCount() - 1
                        && list.getChildAt(list.getChildCount() - 1)
                        .getBottom() <= list.getHeight()) {
                    upArrow.setImageResource(R.drawable.popup_up_active);
                    botttomArrow.setImageResource(R.drawable.popup_down_inactive);
                } else {
                    upArrow.setImageResource(R.drawable.popup_up_active);
                    botttomArrow.setImageResource(R.drawable.popup_down_active);
                }
            }

            @Override
            public void onScroll(AbsListView pView, int pFirstVisibleItem, int pVisibleItemCount,
                                 int pTotalItemCount) {

            }

        });

        // Both tap areas go to onClick, which picks onCLickUp or onCLickDown by view id.
        view.findViewById(R.id.topLayout_monthDialog).setOnClickListener(this);
        view.findViewById(R.id.downLayout_monthDialog).setOnClickListener(this);

        return view;
    }

    public void setSWTextView(SWTextView pTextView, boolean monthType) {
        textView = pTextView;
        this.monthType = monthType;
    }

    /**
     * Months come from Arrays.asList, a fixed-size list backed by the resource array. Years are
     * built as strings: if the current year is Y, the items are Y, Y+1, and so on through Y+9.
     */
    private List<String> getDialogItems() {
        final List<String> items;

        if (monthType) {
            items = Arrays.asList(getActivity().getResources().getStringArray(R.array.months_array));
        } else {
            items = new ArrayList<String>();
            final int year = Calendar.getInstance().get(Calendar.YEAR);

            for (int i = 0; i < 10; i++)
                items.add(Integer.toString(year + i));
        }
        return items;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topLayout_monthDialog)
            onCLickUp();
        else if (v.getId() == R.id.downLayout_monthDialog)
            onCLickDown();
    }

    /**
     * While rows lie above, it selects the row one before the first visible one. The up arrow
     * greys when getFirstVisiblePosition() minus 1 is 0, for example a reading of 1; a reading of
     * 3 leaves it active. At the top it reselects row 0 and greys the arrow.
     */
    private void onCLickUp() {
        if (list.getFirstVisiblePosition() > 0) {
            list.setSelection(list.getFirstVisiblePosition() - 1);
            upArrow.setImageResource(list.getFirstVisiblePosition() - 1 == 0 ? R.drawable.popup_up_inactive
                                     : R.drawable.popup_up_active);
            botttomArrow.setImageResource(R.drawable.popup_down_active);
        } else {
            list.setSelection(0);
            upArrow.setImageResource(R.drawable.popup_up_inactive);
        }
    }

    /**
     * While the last row is not yet visible, it selects the row one after the first visible one.
     * The down arrow greys when getLastVisiblePosition() plus 1 is the last index: with the ten
     * years that index is 9, so a reading of 8 greys it. Otherwise it jumps to the last row and
     * greys the arrow.
     */
    private void onCLickDown() {
        if (list.getLastVisiblePosition() < adapter.getCount() - 1) {
            list.setSelection(list.getFirstVisiblePosition() + 1);
            botttomArrow.setImageResource(list.getLastVisiblePosition() + 1 == adapter.getCount() - 1 ? R.drawable.popup_down_inactive
                                          : R.drawable.popup_down_active);
            upArrow.setImageResource(R.drawable.popup_up_active);
        } else {
            list.setSelection(adapter.getCount() - 1);
            botttomArrow.setImageResource(R.drawable.popup_down_inactive);
        }
    }
}
