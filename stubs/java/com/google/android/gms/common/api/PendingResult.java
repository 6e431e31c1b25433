/* Stand-in for Google Play services' common API (used by the Tag Manager stand-in): not the real
 * library. */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/**
 * A result that is handed to a callback once it is there.
 */
public interface PendingResult<R extends Result> {

  /**
   * Delivers the result to the callback on the main thread. The stand-in's results are complete
   * when the PendingResult is made, so the time limit never runs out.
   */
  void setResultCallback(ResultCallback<R> callback, long time, TimeUnit unit);
}
