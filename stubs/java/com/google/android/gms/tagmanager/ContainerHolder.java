/* Stand-in for Google Tag Manager (analytics service): not the real SDK. */
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Holds the container a load produced and the status of that load. The stand-in never fetches a
 * newer container, so the listener is kept but not called.
 */
public final class ContainerHolder implements Result {

  /**
   * Told when a newer version of the container is available.
   */
  public interface ContainerAvailableListener {
    void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
  }

  private final Status status;
  private final Container container;
  private ContainerAvailableListener containerAvailableListener;

  ContainerHolder(Status status, Container container) {
    this.status = status;
    this.container = container;
  }

  @Override
  public Status getStatus() {
    return status;
  }

  /**
   * The loaded container, or null when the load failed.
   */
  public Container getContainer() {
    return container;
  }

  public void setContainerAvailableListener(ContainerAvailableListener listener) {
    this.containerAvailableListener = listener;
  }
}
