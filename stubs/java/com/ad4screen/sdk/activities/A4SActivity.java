/* Stand-in for the Accengage SDK (marketing service): not the real SDK. A plain Activity; it tracks
 * nothing. */
package com.ad4screen.sdk.activities;

import android.app.Activity;

/**
 * Activity base class of the app's screens.
 */
public class A4SActivity extends Activity {
}
