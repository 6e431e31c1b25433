/* Stand-in for Google Play services' common API (used by the Tag Manager stand-in): not the real
 * library. */
package com.google.android.gms.common.api;

/**
 * Status of a call: a code of 0 or less means success.
 */
public final class Status implements Result {

  public static final Status RESULT_SUCCESS = new Status(0);
  public static final Status RESULT_INTERNAL_ERROR = new Status(8);

  private final int statusCode;

  public Status(int statusCode) {
    this.statusCode = statusCode;
  }

  public boolean isSuccess() {
    return statusCode <= 0;
  }

  @Override
  public Status getStatus() {
    return this;
  }
}
