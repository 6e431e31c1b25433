/*
 * Shows an order confirmation with the order number, delivery time and delivery address passed as
 * string extras, and offers two exits: one opens the order screen, the other just closes this one.
 */
package garvovik.intcart.ui.checkout.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.garvovik.android.R;

import garvovik.intcart.customview.SWButton;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.ui.more.order.OrderActivity;

public class SuccessActivity extends Activity implements View.OnClickListener
{
    private SWTextView orderNumber, deliveryTime, deliveryAddress;
    private SWButton notificationBottom;
    private RelativeLayout goCatalog;

    /**
     * The three strings are read back in onCreate under the same keys; the activity is started for
     * a result with request code 0.
     */
    public static void startActivity(Activity ac, String orderNumber, String time, String address)
    {
        Intent intent = new Intent(ac, SuccessActivity.class);
        intent.putExtra("ORDER_NUMBER", orderNumber);
        intent.putExtra("TIME", time);
        intent.putExtra("ADDRESS", address);
        ac.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_success);

        orderNumber = (SWTextView) findViewById(R.id.orderNumber_success);
        notificationBottom = (SWButton) findViewById(R.id.activateNotification_successOrder);
        deliveryTime = (SWTextView) findViewById(R.id.deliveryTime_success);
        deliveryAddress = (SWTextView) findViewById(R.id.deliveryAddress_success);
        goCatalog = (RelativeLayout) findViewById(R.id.goCatalogButton_success);

        Bundle bundle = getIntent().getExtras();

        // Without extras, the three text views keep the text from the layout.
        if (bundle != null)
        {
            orderNumber.setText(bundle.getString("ORDER_NUMBER"));
            deliveryTime.setText(bundle.getString("TIME"));
            deliveryAddress.setText(bundle.getString("ADDRESS"));
        }

        notificationBottom.setOnClickListener(this);
        goCatalog.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The notification button opens the order screen and finishes this one, so back does not
        // return here; the catalog button only finishes, which returns to the caller.
        if (v.getId() == R.id.activateNotification_successOrder)
        {
            OrderActivity.startActivity(this);
            finish();
        }
        else if (v.getId() == R.id.goCatalogButton_success)
        {
            finish();
        }
    }
}
