// Stand-in for the Supersonic ad SDK's SupersonicError: why an ad unit call failed.
package com.supersonic.mediationsdk.logger;

/**
 * The SDK's getErrorCode is missing here, so the code shows only in toString.
 */
public class SupersonicError {
  private final int errorCode;
  private final String errorMessage;

  public SupersonicError(int errorCode, String errorMessage) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  @Override
  public String toString() {
    return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
  }
}
