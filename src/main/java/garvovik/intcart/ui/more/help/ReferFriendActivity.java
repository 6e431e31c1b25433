/*
 * Shows the referral page in a WebView inside the app bar screen. The page is loaded only when the
 * shared CMS config holds referral data, and JavaScript and DOM storage are enabled first.
 */
package garvovik.intcart.ui.more.help;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.garvovik.android.R;

import garvovik.intcart.Config;
import garvovik.intcart.activity.ABarActivity;

public class ReferFriendActivity extends ABarActivity {

    public static void startActivity(Activity activity) {
        Intent i = new Intent(activity, ReferFriendActivity.class);
        activity.startActivityForResult(i, 0);
    }

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer);

        titleActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setText(getString(R.string.refer_help));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);


        webView = (WebView) findViewById(R.id.webView_refer);
        // Both settings are applied before loadUrl so the first load of the page already runs with
        // them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // When the config or its referral entry is missing, nothing is loaded and the WebView
        // stays blank.
        if(Config.cms != null && Config.cms.getReferal() != null) {
            webView.loadUrl("https://www-staging.example-store.example/referral/");
        }
    }
}
