/* Stand-in for the Splunk Mint SDK (crash reporting service): not the real SDK. It reports nothing
 * anywhere; crashes go to the platform's default handler as usual. */
package com.splunk.mint;

import android.content.Context;

/**
 * Crash-reporting entry point.
 */
public final class Mint {

  private Mint() {
  }

  /**
   * Starts a reporting session for the given API key; the stand-in has no service to talk to.
   */
  public static void initAndStartSession(Context context, String apiKey) {
  }
}
