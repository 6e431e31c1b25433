/* Stand-in for Google Play services' common API (used by the Tag Manager stand-in): not the real
 * library. */
package com.google.android.gms.common.api;

/**
 * Receives the result of a PendingResult.
 */
public interface ResultCallback<R extends Result> {

  void onResult(R result);
}
