/*
 * Runs once when the process starts and sets up shared state before any activity. It records the
 * start time, fixes the environment and base URL, then starts tracking, location, the ORMLite
 * helper, fonts, screen size, Mint and utilities. On live it switches off logging.
 */
package garvovik.intcart;

import android.content.Context;
import android.view.WindowManager;

import com.ad4screen.sdk.A4SApplication;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.splunk.mint.Mint;

import garvovik.common.CommonUtil;
import garvovik.common.util.SWLog;
import garvovik.common.util.ScreenUtil;
import garvovik.intcart.database.GarvoVikDatabaseHelper;
import garvovik.intcart.util.FontUtil;
import garvovik.intcart.util.SWToast;
import garvovik.intcart.util.SWUtil;
import garvovik.intcart.util.location.AbstractLocationSupplier;
import garvovik.intcart.util.tracking.adjust.SWAdjust;
import garvovik.intcart.util.tracking.gtagmanager.GTMHelper;

public class SWApplication extends A4SApplication {


  @Override
  public void onApplicationCreate() {
    Status.appStart = System.currentTimeMillis();
    CommonUtil.init(this);
    SWToast.init(this);
    // The fixed "live" argument sets Config.ENV to LIVE, so every later isLive() check here is
    // true.
    Environment.setEnvironment("live");
    // Must follow setEnvironment because setConfig reads Config.ENV; the garvovik.baseUrl system
    // property can still override the result.
    Config.setConfig();
    /**
     * Add init tracking service libraries here.
     */
    SWAdjust.init(this);
    GTMHelper.init(this);

    /**
     * Init intcart location service
     */
    AbstractLocationSupplier.init(this);

    /**
     * Init Database Helper
     */
    OpenHelperManager.getHelper(this, GarvoVikDatabaseHelper.class);

    /**
     * Init font util
     */
    FontUtil.init(this);

    /**
     * Init screen util
     */
    ScreenUtil.setSize(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());


    /**
     * Data logging Mint
     */
    Mint.initAndStartSession(this, Config.isLive() ? Constants.MINT_LIVE_KEY : Constants.MINT_TEST_KEY);
    /**
     * Init util
     */
    SWUtil.init(this);

    /**
     * Disable log in Live
     */
    if (Config.isLive()) {
      // Runs after Mint starts, so logging is still on during the setup above.
      SWLog.setLoggingEnabled(false);
    }

  }
}
