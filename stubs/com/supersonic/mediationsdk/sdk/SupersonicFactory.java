// Stand-in for the Supersonic ad SDK's SupersonicFactory: hands out the one mediation agent.
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {
  private static final Supersonic instance = new Supersonic();

  public static Supersonic getInstance() {
    return instance;
  }
}
