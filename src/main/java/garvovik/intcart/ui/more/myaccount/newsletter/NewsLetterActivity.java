/*
 * Lets the user build a list of postcodes on screen. Text typed into the image edit text enables
 * the Enter button only while non-empty. Each Enter click appends a row showing that text to the
 * postcode layout. Each row carries its own remove button, which drops just that row. The two
 * check image views are looked up but given no behaviour here.
 */
package garvovik.intcart.ui.more.myaccount.newsletter;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvovik.android.R;

import garvovik.intcart.activity.ABarActivity;
import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.customview.imageedittext.InterfaceTextWatcher;
import garvovik.intcart.customview.imageedittext.SWImageEditText;

public class NewsLetterActivity extends ABarActivity implements View.OnClickListener, InterfaceTextWatcher {

    private ImageView newsletterCheck;
    private ImageView marketingCheck;
    private SWImageEditText imageEditText;
    private SWButton enterButton;
    private LinearLayout postalcodeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newsletter);

        titleActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setText(getString(R.string.title_newsletter));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);


        newsletterCheck = (ImageView) findViewById(R.id.newletterCheck_newsletter);
        marketingCheck = (ImageView) findViewById(R.id.marketingCheck_newsletter);
        imageEditText = (SWImageEditText) findViewById(R.id.editImage_newsletter);
        enterButton = (SWButton) findViewById(R.id.enterButton_newsletter);
        postalcodeLayout = (LinearLayout) findViewById(R.id.codepostalLayout_newsletter);

        enterButton.setOnClickListener(this);
        imageEditText.setInterfaceTextWatcher(this);
    }

    private LinearLayout createRow(String postcode) {
        // Inflated with attachToRoot false so the parent's layout params apply while onClickEnter
        // does the adding; row is final so the remove listener can detach exactly this row.
        final LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.row_newsletter, postalcodeLayout, false);
        SWTextView postcodeTV = (SWTextView) row.findViewById(R.id.postcode_newsletterRow);
        ImageView removeButton = (ImageView) row.findViewById(R.id.removeButton_newsletterRow);
        postcodeTV.setText(postcode);
        removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                postalcodeLayout.removeView(row);
            }

        });
        return row;
    }

    @Override
    public void onClick(View v) {
        // Only the Enter button is registered with this listener, in onCreate.
        if (v.getId() == R.id.enterButton_newsletter) onClickEnter();
    }

    private void onClickEnter() {
        // Every click adds a new row, so the same postcode entered twice appears twice.
        postalcodeLayout.addView(createRow(imageEditText.getText()));
    }

    @Override
    public void onTextChanged(View v, String text) {
        // Keeps Enter disabled for empty input; whitespace-only text still counts as non-empty.
        enterButton.setEnabled(text.length() > 0);
    }
}
