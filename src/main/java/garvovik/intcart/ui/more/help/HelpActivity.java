package garvovik.intcart.ui.more.help;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garvovik.android.R;

import garvovik.intcart.activity.ABarActivity;
import garvovik.intcart.customview.SWTextView;

public class HelpActivity extends ABarActivity implements View.OnClickListener {

    /**
     * Started for a result with request code 0; this screen sets no result of its own.
     */
    public static void startActivity(Activity activity) {
        Intent i = new Intent(activity, HelpActivity.class);
        activity.startActivityForResult(i, 0);
    }

    private SWTextView copyrightTV;
    /**
     * Must be found in activity_help, since both network callbacks use it without a null check.
     */
    private LinearLayout noInternetLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        titleActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setText(getString(R.string.title_help));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);


        noInternetLayout = (LinearLayout) findViewById(R.id.noInternetLayout_checkout);
        copyrightTV = (SWTextView) findViewById(R.id.copyrightTV_help);

        copyrightTV.setText(getString(R.string.copyright_help)+"1.2.1");

        // All rows share this activity as listener; onClick tells them apart by id, so a new row
        // needs both a registration here and a branch there.
        findViewById(R.id.missingLayout_help).setOnClickListener(this);
        findViewById(R.id.referLayout_help).setOnClickListener(this);
        findViewById(R.id.FAQLayout_help).setOnClickListener(this);
        findViewById(R.id.termsCondLayout_help).setOnClickListener(this);
        findViewById(R.id.privacyLayout_help).setOnClickListener(this);
        findViewById(R.id.contactLayout_help).setOnClickListener(this);
        findViewById(R.id.aboutLayout_help).setOnClickListener(this);
    }

    @Override
    public void onNetworkAvailable() {
        // Hides the banner when the network comes back; onNetworkUnavailable shows it again.
        noInternetLayout.setVisibility(View.GONE);
    }

    @Override
    public void onNetworkUnavailable() {
        noInternetLayout.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        // An id that matches none of the branches does nothing.
        if(v.getId() == R.id.missingLayout_help) {
            onClickMissing();
        } else if(v.getId() == R.id.referLayout_help) {
            onClickRefer();
        } else if(v.getId() == R.id.FAQLayout_help) {
            onClickFAQ();
        } else if(v.getId() == R.id.termsCondLayout_help) {
            onClickTermsCond();
        } else if(v.getId() == R.id.privacyLayout_help) {
            onClickPrivacy();
        } else if(v.getId() == R.id.contactLayout_help) {
            onClickContact();
        } else if(v.getId() == R.id.aboutLayout_help) {
            onClickAbout();
        }
    }

    private void onClickMissing() {
        MissingProductActivity.startActivity(this);
    }

    private void onClickRefer() {
        ReferFriendActivity.startActivity(this);
    }

    private void onClickFAQ() {
        // The key decides both the title and the body TemplateCmsActivity loads; FAQ, terms,
        // privacy and about all go through that one screen.
        TemplateCmsActivity.startActivity(this,	TemplateCmsActivity.CMS_APP_FAQ);
    }

    private void onClickTermsCond() {
        TemplateCmsActivity.startActivity(this,	TemplateCmsActivity.CMS_TERMS_COND);
    }

    private void onClickContact() { ContactActivity.startActivity(this); }

    private void onClickPrivacy() {
        TemplateCmsActivity.startActivity(this,	TemplateCmsActivity.CMS_PRIVACY);
    }

    private void onClickAbout() {
        TemplateCmsActivity.startActivity(this,	TemplateCmsActivity.CMS_ABOUT);
    }
}
