/* Stand-in for Google Play services' common API (used by the Tag Manager stand-in): not the real
 * library. */
package com.google.android.gms.common.api;

/**
 * The outcome of an asynchronous call.
 */
public interface Result {

  Status getStatus();
}
