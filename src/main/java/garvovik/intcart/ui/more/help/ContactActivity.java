/*
 * Shows the contact details held in the shared CMS config and lets the user open the dialer or an
 * email chooser from them. onCreate binds the views, copies the ContactCms from Config.cms into
 * the contactCms field and fills the text views from it. The two click handlers later read that
 * same field, so a tap does nothing when no contact data was found at creation. The phone and
 * email rows share one listener, which dispatches on the view id.
 */
package garvovik.intcart.ui.more.help;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garvovik.android.R;

import garvovik.intcart.Config;
import garvovik.intcart.activity.ABarActivity;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.cms.AddressCms;
import garvovik.intcart.model.cms.ContactCms;
import garvovik.intcart.util.SWToast;

public class ContactActivity extends ABarActivity implements View.OnClickListener {

    /**
     * Uses a plain startActivity, so unlike the other help screens this one is not started for a
     * result.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ContactActivity.class));
    }

    private LinearLayout phoneLayout;
    private LinearLayout emailLayout;

    private SWTextView compnayNameTV;
    private SWTextView phoneTV;
    private SWTextView workingHoursTV;
    private SWTextView emailTV;
    private SWTextView addressTV;
    private SWTextView foundersTV;

    /**
     * Copied from Config.cms in onCreate and stays null when the config or its contact section is
     * absent; both click handlers check it before building an intent.
     */
    private ContactCms contactCms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        titleActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setText(getString(R.string.title_contact));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);


        phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout_contact);
        emailLayout = (LinearLayout) findViewById(R.id.emailLayout_contact);
        phoneTV = (SWTextView) findViewById(R.id.phone_contact);
        workingHoursTV = (SWTextView) findViewById(R.id.workingHours_contact);
        emailTV = (SWTextView) findViewById(R.id.email_contact);
        addressTV = (SWTextView) findViewById(R.id.addressTV_contact);
        foundersTV = (SWTextView) findViewById(R.id.founders_contact);
        compnayNameTV = (SWTextView) findViewById(R.id.companyName_contact);

        // Config.cms is a shared static object that may not be loaded yet; guarding it leaves
        // contactCms null instead of throwing.
        if(Config.cms != null) {
            contactCms = Config.cms.getContactCms();
        }

        // The text views are filled only when an address exists as well, because the address line
        // below dereferences it; with no address every view keeps its layout default, while the
        // click handlers still work since they only check contactCms.
        if(contactCms != null && contactCms.getAddress() != null) {
            phoneTV.setText(contactCms.getPhone());
            workingHoursTV.setText(contactCms.getWorkingHours());
            emailTV.setText(contactCms.getEmail());
            compnayNameTV.setText(contactCms.getCompanyName());
            AddressCms addressCms = contactCms.getAddress();
            // Formatted as "street, city country", e.g. street "1 Main St", city "Springfield",
            // country "AU" gives "1 Main St, Springfield AU".
            addressTV.setText(addressCms.getStreet()+", "+addressCms.getCity()+" "+addressCms.getCountry());
            // The founders view is filled from getABN.
            foundersTV.setText(contactCms.getABN());
        }

        phoneLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Any other view id is ignored.
        if(v.getId() == R.id.phoneLayout_contact) {
            onClickPhone();
        } else if(v.getId() == R.id.emailLayout_contact) {
            onClickEmail();
        }
    }

    private void onClickPhone() {
        if(contactCms != null) {
            // ACTION_DIAL opens the dialer with the number, which needs no call permission.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ contactCms.getPhone()));
            startActivity(callIntent);
        }
    }

    private void onClickEmail() {
        if(contactCms != null) {
            Intent i = new Intent(Intent.ACTION_SEND);
            // The text/plain type lets any app that accepts shared text appear in the chooser, not
            // only email clients.
            i.setType("text/plain");
            // EXTRA_EMAIL takes an array of recipients; here it holds the one address from the
            // CMS.
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{ contactCms.getEmail()});
            try {
                // If no app can handle the intent, the ActivityNotFoundException is caught and
                // turned into a toast instead of crashing the screen.
                startActivity(Intent.createChooser(i, "Send mail..."));
            } catch (ActivityNotFoundException ex) {
                SWToast.shortToast("There are no email clients installed.");
            }
        }
    }
}
