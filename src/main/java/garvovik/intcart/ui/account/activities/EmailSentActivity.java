/*
 * Shows a confirmation screen from its own layout, in a custom-only action bar that shows the x
 * image instead of the back arrow. It is started without a result from any Context.
 */
package garvovik.intcart.ui.account.activities;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvovik.android.R;

import garvovik.intcart.activity.ABarActivity;

public class EmailSentActivity extends ABarActivity {

    public static void startActivity(Context context){
        Intent intent = new Intent(context, EmailSentActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_sent);

        arrowActionBar.setVisibility(View.GONE);
        xImageActionBar.setVisibility(View.VISIBLE);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }
}
