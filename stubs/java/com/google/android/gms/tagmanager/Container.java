/* Stand-in for Google Tag Manager (analytics service): not the real SDK. */
package com.google.android.gms.tagmanager;

/**
 * A loaded container.
 */
public final class Container {

  Container() {
  }
}
