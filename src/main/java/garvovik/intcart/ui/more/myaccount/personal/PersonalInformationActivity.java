/*
 * Shows the user's full name and email from Status.user and opens the name and password editors.
 * While isInternet reports no connection, clicks show a no-internet toast instead of navigating.
 * The base activity's network callbacks toggle a no-internet banner. When EditNameActivity returns
 * RESULT_OK under request code 5892, the name label is rebuilt from Status.user, so the new name
 * appears only if Status.user already holds it.
 */
package garvovik.intcart.ui.more.myaccount.personal;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvovik.android.R;

import garvovik.intcart.Status;
import garvovik.intcart.activity.ABarActivity;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.util.SWToast;

public class PersonalInformationActivity extends ABarActivity implements View.OnClickListener {

    private SWTextView usernameTV;
    private ImageView editname;
    private SWTextView emailTV;
    private RelativeLayout changePassLayout;
    private LinearLayout noInternetLayout;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PersonalInformationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);

        titleActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setText(getString(R.string.title_personalInfo));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        usernameTV = (SWTextView) findViewById(R.id.usernameTV_personalInfo);
        editname = (ImageView) findViewById(R.id.editUsername_personalInfo);
        emailTV = (SWTextView) findViewById(R.id.emailTV_personalInfo);
        changePassLayout = (RelativeLayout) findViewById(R.id.changePass_personalInfo);
        noInternetLayout = (LinearLayout) findViewById(R.id.noInternetLayout_checkout);

        if (Status.user != null) {
            // Joins the names with one space. For example, "Ann" and "Lee" give "Ann Lee".
            usernameTV.setText(Status.user.getFirstName() + " " + Status.user.getLastName());
            emailTV.setText(Status.user.getEmail());
        }

        editname.setOnClickListener(this);
        changePassLayout.setOnClickListener(this);
    }


    @Override
    public void onNetworkAvailable() {
        // The banner is hidden when the connection returns and shown again when it drops.
        noInternetLayout.setVisibility(View.GONE);
    }

    @Override
    public void onNetworkUnavailable() {
        noInternetLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Connectivity is checked before the view id, so any click while offline shows only the
        // toast.
        if (!isInternet()) {
            SWToast.shortToast(getString(R.string.toast_noInternet));
        } else {
            if (v.getId() == R.id.editUsername_personalInfo) {
                onClickUsername();
            } else if (v.getId() == R.id.changePass_personalInfo) {
                onClickChangePass();
            }
        }
    }

    private void onClickUsername() {
        EditNameActivity.startActivity(this);
    }

    private void onClickChangePass() {
        // ChangePasswordActivity starts itself without a request code, so its result never reaches
        // onActivityResult.
        ChangePasswordActivity.startActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 5892 is handled. Any other request code, or a result other than RESULT_OK, leaves
        // the labels unchanged.
        switch (requestCode) {
            // Result of EditNameActivity
            case 5892:
                if (resultCode == RESULT_OK) {
                    usernameTV.setText(Status.user.getFirstName() + " " + Status.user.getLastName());
                }
                break;
        }
    }
}
