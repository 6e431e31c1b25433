/*
 * Turns a build-type string into an environment and stores it in Config.ENV, which
 * Config.setConfig later reads.
 */
package garvovik.intcart;

public enum Environment {
  STAGE("staging"),
  QA("qa"),
  LIVE("");


  private String buildType;


  Environment(String buildType) {
    this.buildType = buildType;
  }


  /**
   * Tests run by substring in this order, so "qa-stage" gives STAGE, and unmatched text gives
   * STAGE; null throws.
   */
  public static void setEnvironment(String buildType) {
    if (buildType.contains("stage")) {
      Config.ENV = STAGE;
    } else if (buildType.contains("qa")) {
      Config.ENV = QA;
    } else if (buildType.contains("live")) {
      Config.ENV = LIVE;
    } else {
      Config.ENV = STAGE;
    }
  }
}
