/*
 * Runs the delivery date and time step of checkout. One ListView switches between a date adapter
 * and a time adapter. The host passes in slots through setDateTimeList, and the date list keeps
 * one entry per equal group. Picking a date rebuilds and opens the matching times, and picking a
 * time shows the note area and enables the continue button. Continue sends the selected slot's id
 * in a summary request and, on success, moves the host to page 3. The lists and adapters are
 * fields, so they outlive the views that onCreateView rebuilds.
 */
package garvovik.intcart.ui.checkout.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garvovik.android.R;

import java.util.ArrayList;
import java.util.List;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.intcart.Config;
import garvovik.intcart.controller.CheckOutBusiness;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWEditText;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.checkout.DateTime;
import garvovik.intcart.service.checkout.summary.SummaryParam;
import garvovik.intcart.service.checkout.summary.SummaryResponse;
import garvovik.intcart.ui.checkout.activities.CheckOutActivity;
import garvovik.intcart.ui.checkout.adapter.DateTimeAdapter;
import garvovik.intcart.util.tracking.TrackEvent;

public class TimeCheckOutFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach, before onCreateView runs. All page changes, tracking, the shipping address,
     * the loader and error display go through it.
     */
    private CheckOutActivity checkOutActivity;

    private LinearLayout headerLayout;
    private RelativeLayout dateTimeLayout;
    private ListView listView;
    private SWButton bottomButton;
    private SWEditText optionalEditText;
    private RelativeLayout dateLayout;
    private SWTextView dateTitle;
    private SWTextView dateTV;
    private ImageView bigArrow;
    private RelativeLayout timeLayout;
    private SWTextView timeTitle;
    private SWTextView timeTV;
    private LinearLayout optionalLayout;
    private LinearLayout bigBorder;

    /**
     * The full slot list from the host. setDateTimeList assigns the reference, and onClickTime
     * filters it for each date pick.
     */
    private List<DateTime> dateTimes = new ArrayList<>();
    /**
     * Distinct entries of dateTimes by equals, in first-seen order, and the backing list of the
     * date adapter. This class only appends to it.
     */
    private List<DateTime> dates = new ArrayList<>();

    /**
     * Both adapters are created in onCreateView and kept across view recreation so their
     * selections survive. The date adapter is built with true and the time adapter with false, and
     * the click listener tells them apart with isDate().
     */
    private DateTimeAdapter dateAdapter;
    private DateTimeAdapter timeAdapter;

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a CheckOutActivity.
        checkOutActivity = (CheckOutActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View RootView = inflater.inflate(R.layout.fragment_checkout_2, container, false);

        headerLayout = (LinearLayout) RootView.findViewById(R.id.headerLayout_checkoutFrag2);
        dateTimeLayout = (RelativeLayout) RootView.findViewById(R.id.dateTimeLayout_checkoutFrag2);
        dateLayout = (RelativeLayout) RootView.findViewById(R.id.dateLayout_checkoutFrag2);
        dateTitle = (SWTextView) RootView.findViewById(R.id.dateTitle_checkoutFrag2);
        dateTV = (SWTextView) RootView.findViewById(R.id.dateOptions_checkoutFrag2);
        bigArrow = (ImageView) RootView.findViewById(R.id.bigArrow_checkoutFrag2);
        timeLayout = (RelativeLayout) RootView.findViewById(R.id.timeLayout_checkoutFrag2);
        timeTitle = (SWTextView) RootView.findViewById(R.id.timeTitle_checkoutFrag2);
        timeTV = (SWTextView) RootView.findViewById(R.id.timeOptions_checkoutFrag2);
        bigBorder = (LinearLayout) RootView.findViewById(R.id.bigBorder_checkoutFrag2);
        optionalLayout = (LinearLayout) RootView.findViewById(R.id.optionalLayout_checkoutFrag2);
        optionalEditText = (SWEditText) RootView.findViewById(R.id.optionalEditText_checkoutFrag2);
        listView = (ListView) RootView.findViewById(R.id.dateTimeList_checkoutFrag2);
        bottomButton = (SWButton) RootView.findViewById(R.id.bottomButton_checkoutFrag2);

        // Parsed as (both adapters null) || (no date selected) || (no time selected): a first view
        // creation or an unfinished date and time pick rebuilds the lists, while a recreated view
        // with both selections kept goes to the restore branch instead.
        if (dateAdapter == null && timeAdapter == null || dateAdapter.getPosSelected() == -1 || timeAdapter.getPosSelected() == -1) {
            // Removes duplicates by equals. For example, dateTimes [A1, A2, B1], with A1 equal to
            // A2, gives dates [A1, B1].
            for (DateTime dateTime : dateTimes) {
                if (!dates.contains(dateTime)) {
                    dates.add(dateTime);
                }
            }
            dateAdapter = new DateTimeAdapter(getActivity(), dates, true);
            // Starts empty. onClickTime fills it after a date is picked.
            timeAdapter = new DateTimeAdapter(getActivity(), new ArrayList<DateTime>(), false);
            listView.setAdapter(dateAdapter);
        } else {
            // Restore branch: both selections exist, so the labels are refilled from the adapters
            // and the note area is shown instead of the list.
            dateTV.setText(dateAdapter.getStringRow(dateAdapter.getPosSelected()));
            timeTV.setText(timeAdapter.getItem(timeAdapter.getPosSelected()).getTime());
            dateTitle.setFont("light");
            dateTitle.setTextColor(getActivity().getResources().getColor(R.color.gray_main_font));
            dateTV.setFont("light");
            timeTitle.setFont("light");
            timeTitle.setTextColor(getActivity().getResources().getColor(R.color.gray_main_font));
            timeTV.setFont("light");
            timeTV.setTextColor(getActivity().getResources().getColor(R.color.green_garvovik));
            showOptional(true);
        }

        // One listener serves both adapters because listView swaps between them. The branch is
        // chosen from the adapter attached at click time.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                checkOutActivity.setNumberPage(2);
                DateTimeAdapter dateTimeAdapter = (DateTimeAdapter) parent.getAdapter();
                if (dateTimeAdapter.isDate()) {
                    // A new date clears the time pick and disables continue, so a time chosen for
                    // another date can't be submitted. onClickTime then shows the times for this
                    // date.
                    dateTimeAdapter.setSelected(position);
                    timeAdapter.setSelected(-1);
                    timeLayout.setEnabled(true);
                    bottomButton.setEnabled(false);
                    dateTV.setText(dateTimeAdapter.getStringRow(position));
                    timeTV.setText(getString(R.string.timeOptions_checkout2));
                    onClickTime();
                    TrackEvent.checkout("3a - Delivery Date Selected", 3, checkOutActivity.getCheckOutInit().getOrder().getItems());
                } else {
                    // A time pick completes the step: continue is enabled and showOptional(true)
                    // replaces the list with the note area.
                    timeAdapter.setSelected(position);
                    bottomButton.setEnabled(true);
                    showOptional(true);
                    timeTitle.setFont("light");
                    timeTitle.setTextColor(getActivity().getResources().getColor(R.color.gray_main_font));
                    timeTV.setFont("light");
                    timeTV.setText(timeAdapter.getItem(position).getTime());
                    TrackEvent.checkout("3b - Delivery Time Selected", 4, checkOutActivity.getCheckOutInit().getOrder().getItems());
                }
            }
        });

        // The time header is clickable only while the note area is visible. That visibility comes
        // from the branch above or from the layout.
        timeLayout.setEnabled(optionalLayout.getVisibility() == View.VISIBLE);
        // Enabled only when both adapters hold a selection other than -1.
        bottomButton.setEnabled(!(dateAdapter.getPosSelected() == -1 || timeAdapter.getPosSelected() == -1));
        // The touch listeners return false, so the click listeners registered below still fire
        // after the press feedback.
        dateLayout.setOnTouchListener(onTouchDate());
        timeLayout.setOnTouchListener(onTouchTime());
        dateLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        return RootView;
    }

    @Override
    public void onClick(View view) {
        // All three clickable views share this handler, so it dispatches on the view id.
        if (view.getId() == R.id.dateLayout_checkoutFrag2) {
            onClickDate();
        } else if (view.getId() == R.id.timeLayout_checkoutFrag2) {
            onClickTime();
        } else if (view.getId() == R.id.bottomButton_checkoutFrag2) {
            onClickBottom();
        }
    }

    /**
     * Shows the date list with the date header highlighted. The date and time selections are left
     * unchanged.
     */
    private void onClickDate() {
        listView.setAdapter(dateAdapter);
        dateTitle.setFont("medium");
        dateTitle.setTextColor(getActivity().getResources().getColor(R.color.green_garvovik));
        dateTV.setFont("medium");
        timeTitle.setFont("light");
        timeTitle.setTextColor(getActivity().getResources().getColor(R.color.gray_main_font));
        timeTV.setFont("light");
        showOptional(false);
    }

    private void onClickTime() {
        // Collects every slot equal to the selected date. With dateTimes [A1, A2, B1] and A1
        // selected, times becomes [A1, A2].
        List<DateTime> times = new ArrayList<>();
        DateTime dateSelected = dateAdapter.getSelected();
        for (DateTime dateTime : dateTimes) {
            if (dateTime.equals(dateSelected)) {
                times.add(dateTime);
            }
        }
        timeAdapter.setItems(times);
        // Swaps the list to times and highlights the time header. Hiding the note area makes the
        // list visible again.
        listView.setAdapter(timeAdapter);
        dateTitle.setFont("light");
        dateTitle.setTextColor(getActivity().getResources().getColor(R.color.gray_main_font));
        dateTV.setFont("light");
        timeTitle.setFont("medium");
        timeTitle.setTextColor(getActivity().getResources().getColor(R.color.green_garvovik));
        timeTV.setFont("medium");
        timeTV.setTextColor(getActivity().getResources().getColor(R.color.green_garvovik));
        showOptional(false);
    }

    private void onClickBottom() {
        // Reached only when continue is enabled, which onCreateView and the click listener allow
        // only after a time pick. That makes getDateTime() the selected slot.
        TrackEvent.checkout("3c - Delivery Date and Time Submitted", 5, checkOutActivity.getCheckOutInit().getOrder().getItems());
        // The request carries the supplier id from Config, the chosen shipping address id, the
        // slot's time slot id and an empty string.
        CheckOutBusiness.summary(new SummaryParam(Config.SUPPLIER_ID, checkOutActivity.getShippingAddress().getId(), getDateTime().getTimeSlotId(), ""),
                new BusinessBackendListener<SummaryResponse>() {
                    @Override
                    public void onStart() {
                        // Closes the keyboard opened for the note field before the loader covers
                        // the screen.
                        hideKeyboard();
                        checkOutActivity.showLoader();
                    }

                    @Override
                    public void onServerSuccess(SummaryResponse object) {
                        // Stores the grand total and shipping amount on the host before moving to
                        // page 3, so the next page can read them.
                        checkOutActivity.setGrandTotal(object.getGrandTotal());
                        checkOutActivity.setDeliveryPrice(object.getShippingAmount());
                        checkOutActivity.hideLoader();
                        checkOutActivity.nextPage(3);
                    }

                    @Override
                    public void onFailure(Failure failure) {
                        // On failure the loader is removed and a general error is shown. The user
                        // stays on this page with the selections intact.
                        checkOutActivity.hideLoader();
                        checkOutActivity.showGeneralError();
                    }
                });
    }

    /**
     * Called before onCreateView, it only stores the list, and onCreateView later builds dates
     * from it. Afterwards it appends new distinct entries to dates and refreshes the date adapter.
     */
    public void setDateTimeList(List<DateTime> dateTimeList) {
        dateTimes = dateTimeList;
        if (dateAdapter != null && timeAdapter != null) {
            for (DateTime dateTime : dateTimes) {
                if (!dates.contains(dateTime)) {
                    dates.add(dateTime);
                }
            }
            dateAdapter.setItems(dates);
            dateAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The note area and the list are mutually exclusive, and bigBorder is shown or hidden together
     * with the list.
     */
    private void showOptional(boolean show) {
        optionalLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        listView.setVisibility(show ? View.GONE : View.VISIBLE);
        bigBorder.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Clears both selections, restores the placeholder texts and colours, disables continue and
     * returns the list to dates. The views and adapters must already exist, so onCreateView has to
     * have run.
     */
    public void reset() {
        dateTitle.setFont("light");
        dateTitle.setTextColor(getActivity().getResources().getColor(R.color.green_garvovik));
        dateTV.setFont("light");
        dateTV.setTextColor(getActivity().getResources().getColor(R.color.green_garvovik));
        dateTV.setText(getString(R.string.dateOptions_checkout2));
        dateAdapter.setSelected(-1);
        timeTitle.setFont("light");
        timeTitle.setTextColor(getActivity().getResources().getColor(R.color.gray_main_font));
        timeTV.setFont("light");
        timeTV.setTextColor(getActivity().getResources().getColor(R.color.gray_main_font));
        timeTV.setText(getString(R.string.timeOptions_checkout2));
        timeAdapter.setSelected(-1);
        timeLayout.setEnabled(true);
        bottomButton.setEnabled(false);
        showOptional(false);
        listView.setAdapter(dateAdapter);
    }

    /**
     * Press feedback for the date header. ACTION_DOWN shades it and shows the pressed arrow,
     * ACTION_UP and ACTION_CANCEL restore it, and other actions leave it as it is.
     */
    private View.OnTouchListener onTouchDate() {
        return new View.OnTouchListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dateLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_supplier));
                        bigArrow.setImageResource(R.drawable.big_arrow_date_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        dateLayout.setBackgroundColor(getActivity().getResources().getColor(android.R.color.white));
                        bigArrow.setImageResource(R.drawable.big_arrow_date_time);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        dateLayout.setBackgroundColor(getActivity().getResources().getColor(android.R.color.white));
                        bigArrow.setImageResource(R.drawable.big_arrow_date_time);
                        break;
                }
                return false;
            }
        };
    }

    /**
     * Same feedback for the time header, using the time-pressed arrow. Both headers share
     * bigArrow, so each restores it to the common image.
     */
    private View.OnTouchListener onTouchTime() {
        return new View.OnTouchListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        timeLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_supplier));
                        bigArrow.setImageResource(R.drawable.big_arrow_time_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        timeLayout.setBackgroundColor(getActivity().getResources().getColor(android.R.color.white));
                        bigArrow.setImageResource(R.drawable.big_arrow_date_time);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        timeLayout.setBackgroundColor(getActivity().getResources().getColor(android.R.color.white));
                        bigArrow.setImageResource(R.drawable.big_arrow_date_time);
                        break;
                }
                return false;
            }
        };
    }

    /**
     * Hides the header and the date and time rows while the keyboard is up, leaving room for the
     * note field, and shows them again when it closes.
     */
    public void keyboard(boolean isShowing) {
        headerLayout.setVisibility(isShowing ? View.GONE : View.VISIBLE);
        dateTimeLayout.setVisibility(isShowing ? View.GONE : View.VISIBLE);
    }

    /**
     * Uses the note field's window token, so it closes the keyboard opened for that field.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(optionalEditText.getWindowToken(), 0);
    }

    /**
     * Returns the time adapter's selected slot, whose time slot id is sent in the summary request.
     */
    public DateTime getDateTime() {
        return timeAdapter.getSelected();
    }

    /**
     * Returns the free-text note typed in the optional area.
     */
    public String getOrderNote() {
        return optionalEditText.getText().toString();
    }

}
