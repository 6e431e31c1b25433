/*
 * Handles broadcasts carrying push campaign extras and checks each of three extras on its own, so
 * one broadcast can trigger any combination of them. A UTM value becomes GTMHelper.CAMPAIGN and a
 * push launch is reported, and a rate-the-app button choice goes to TrackEvent. A deep link is
 * stored in the shared Status.uri and passed to Adjust; when Config.nullSystem() is false, the app
 * is also restarted at GarvovikActivity.
 */
package garvovik.intcart.util.tracking.accengage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.adjust.sdk.Adjust;

import garvovik.intcart.Config;
import garvovik.intcart.Status;
import garvovik.intcart.ui.introduction.activities.GarvovikActivity;
import garvovik.intcart.util.tracking.TrackEvent;
import garvovik.intcart.util.tracking.gtagmanager.GTMHelper;

public class AccengageBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String campaign = bundle.getString("UTM");
            if (campaign != null) {
                // Assigned before launchPush runs, so anything that reads GTMHelper.CAMPAIGN
                // during that call sees this campaign.
                GTMHelper.CAMPAIGN = campaign;
                TrackEvent.launchPush();
            }
            String rateButton = bundle.getString("rateTheAppButtonSelected");
            if (rateButton != null) {
                TrackEvent.rateApp(context,rateButton);
            }
            if (bundle.getString("deepLink") != null) {
                // Status.uri keeps the link even when no activity is started below.
                Status.uri = Uri.parse(bundle.getString("deepLink"));
                Adjust.appWillOpenUrl(Status.uri);
                if (!Config.nullSystem()) {
                    Intent intentone = new Intent(context.getApplicationContext(), GarvovikActivity.class);
                    // NEW_TASK is needed because a receiver's context is not an activity. Together
                    // with CLEAR_TASK it wipes the existing task, so GarvovikActivity starts as
                    // its new root.
                    intentone.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intentone);
                }
            }
        }
    }
}
