/*
 * Loads the live or test Tag Manager container on init, and sends each pushEvent call either
 * straight into the data layer or into an in-memory list. The shared static dataLayer decides
 * which: it stays null until the load callback fires, so events pushed earlier are held and then
 * pushed in their original order from inside that callback. init must run before pushEvent,
 * because the list and the TagManager instance are only created there.
 */
package garvovik.intcart.util.tracking.gtagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import garvovik.common.util.SWLog;
import garvovik.intcart.Config;
import garvovik.intcart.Constants;

/**
 * Static wrapper around the Tag Manager data layer. Events pushed before the container loads are
 * queued, then replayed in order once the load ends, whether it succeeds or not.
 */
public class GTMHelper {

    private static TagManager tagManager;
    private static List<Event> events;
    private static DataLayer dataLayer;
    public static String CAMPAIGN = "";

    public static void init(final Context context) {
        tagManager = TagManager.getInstance(context);
        // Verbose Tag Manager logging is on only for non-live builds.
        tagManager.setVerboseLoggingEnabled(!Config.isLive());
        events = new ArrayList<>();

        // Config.isLive() selects both the container id and the bundled raw rules file, so live
        // and stage settings are always chosen together.
        PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferNonDefault(Config.isLive() ? Constants.GTM_LIVE_KEY : Constants.GTM_TEST_KEY, Config.isLive() ? com.garvovik.android.R.raw.gtm_rules_live : com.garvovik.android.R.raw.gtm_rules_stage);

        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder containerHolder) {
                // Stored before the status check, so the holder is kept even when loading failed.
                SWContainerHolder.setContainerHolder(containerHolder);
                // On failure (or timeout) the data layer is still taken, so queued and later events
                // are sent.
                if (!containerHolder.getStatus().isSuccess()) {
                    SWLog.e("GTM","Failure loading container");
                } else {
                    containerHolder.setContainerAvailableListener(new SWContainerLoadedCallback());
                }
                dataLayer = TagManager.getInstance(context).getDataLayer();
                // Flush events queued before the data layer was ready
                for (Event event: events) {
                    // dataLayer is already set here, so pushEvent sends each event directly
                    // instead of queuing it again.
                    pushEvent(event.getName(), event.getAttributes());
                }
                events.clear();
            }
        },2, TimeUnit.SECONDS);
    }

    public static void pushEvent(String nameEvent, Map<String, Object> attributes) {
        if (dataLayer != null) {
            dataLayer.pushEvent(nameEvent, attributes);
            // Transactions are dispatched at once instead of waiting for the next batched send.
            if (nameEvent.equals(GTM_Event.TRANSACTION))
                tagManager.dispatch();
        }
        else {
            events.add(new Event(nameEvent, attributes));
        }
    }

    private static class SWContainerLoadedCallback implements ContainerHolder.ContainerAvailableListener {
        @Override
        public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
            Container container = containerHolder.getContainer();
            registerCallbacksForContainer(container);
        }

        public static void registerCallbacksForContainer(Container container) {
            SWLog.e("SWContainerLoadedCallback","registerCallbacksForContainer");
        }
    }
}
