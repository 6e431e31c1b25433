/* Stand-in for Google Tag Manager (analytics service): not the real SDK. It fetches nothing and
 * sends nothing: a container "loads" from the default container resource bundled with the app, and
 * what is pushed stays in the in-memory DataLayer. */
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * One process-wide instance that loads containers and owns the data layer.
 */
public final class TagManager {

  private static final String TAG = "TagManager";

  private static TagManager instance;

  private final Context context;
  private final DataLayer dataLayer = new DataLayer();
  private boolean verboseLoggingEnabled;

  private TagManager(Context context) {
    this.context = context;
  }

  public static synchronized TagManager getInstance(Context context) {
    if (instance == null) {
      instance = new TagManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
    return instance;
  }

  public void setVerboseLoggingEnabled(boolean enable) {
    this.verboseLoggingEnabled = enable;
  }

  public DataLayer getDataLayer() {
    return dataLayer;
  }

  /**
   * Sends the queued hits at once; the stand-in has no service, so there is nothing to send.
   */
  public void dispatch() {
  }

  /**
   * Loads the container from the default container resource (there is no saved or network version
   * here). The load fails when the resource can't be read.
   */
  public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
    ContainerHolder holder;
    try {
      byte[] data = readResource(defaultContainerResourceId);
      if (verboseLoggingEnabled) {
        Log.v(TAG, "Container " + containerId + " loaded from its default resource (" + data.length + " bytes)");
      }
      holder = new ContainerHolder(Status.RESULT_SUCCESS, new Container());
    } catch (IOException | Resources.NotFoundException e) {
      Log.w(TAG, "Container " + containerId + " could not be loaded", e);
      holder = new ContainerHolder(Status.RESULT_INTERNAL_ERROR, null);
    }
    return new LoadedResult(holder);
  }

  private byte[] readResource(int resourceId) throws IOException {
    try (InputStream in = context.getResources().openRawResource(resourceId)) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int n;
      while ((n = in.read(buffer)) != -1) {
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    }
  }

  /**
   * A result that is complete already; the callback still gets it later, from the main looper.
   */
  private static final class LoadedResult implements PendingResult<ContainerHolder> {

    private final ContainerHolder holder;

    LoadedResult(ContainerHolder holder) {
      this.holder = holder;
    }

    @Override
    public void setResultCallback(final ResultCallback<ContainerHolder> callback, long time, TimeUnit unit) {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          callback.onResult(holder);
        }
      });
    }
  }
}
