package garvovik.intcart.ui.checkout.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvovik.android.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import garvovik.intcart.Config;
import garvovik.intcart.activity.ABarActivity;

/**
 * Shows the PayPal payment page in a WebView. When the page sends the WebView to the shop's return
 * URL, that URL is not loaded here: it goes back to CheckOutActivity (request 5682, extra "URL"),
 * whose summary page GETs it to confirm the order. Back and X cancel without data.
 */
public class PaypalActivity extends ABarActivity {

    /**
     * Where PayPal sends the user back, approved or cancelled; the server tells them apart.
     */
    private static final String RETURN_PATH = "order/paypal/return";

    private WebView webView;
    private ProgressWheel progressWheel;

    public static void startActivity(Activity activity, String redirectUrl) {
        Intent intent = new Intent(activity, PaypalActivity.class);
        intent.putExtra("REDIRECT_URL", redirectUrl);
        activity.startActivityForResult(intent, 5682);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal);

        titleActionBar.setVisibility(View.VISIBLE);
        titleActionBar.setText(getString(R.string.ui_title_paypal));
        arrowActionBar.setVisibility(View.GONE);
        xImageActionBar.setVisibility(View.VISIBLE);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        progressWheel = (ProgressWheel) findViewById(R.id.progressWheel_paypal);
        progressWheel.setBarColor(getResources().getColor(R.color.green_garvovik));
        progressWheel.spin();

        webView = (WebView) findViewById(R.id.webView_paypal);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(Config.BASE_URL + RETURN_PATH)) {
                    Intent data = new Intent();
                    data.putExtra("URL", url);
                    setResult(RESULT_OK, data);
                    finish();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressWheel.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("REDIRECT_URL"));
    }
}
