/* Stand-in for the Accengage SDK (marketing service): not the real SDK. The application base class
 * only hands start-up over to the app's onApplicationCreate(). */
package com.ad4screen.sdk;

import android.app.Application;

/**
 * Application base class: onCreate() runs the subclass's onApplicationCreate().
 */
public abstract class A4SApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    onApplicationCreate();
  }

  /**
   * Start-up of the app, run once from onCreate().
   */
  public abstract void onApplicationCreate();
}
