/*
 * Carries the push settings of a mobile app as a Jackson bean on top of ResourceId: an APNS
 * environment, a P12 file password for each environment and a GCM key. Every field starts null and
 * is omitted from JSON while null.
 */
package soa.api.platform.app;

import com.fasterxml.jackson.annotation.JsonInclude;

import soa.api.common.services.ResourceId;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class MobileAppConfig extends ResourceId {
  /**
   * These are the intended values for apnsEnvironment, but the setter does not check them, so it
   * stores any string.
   */
  public static final String APNS_ENVIRONMENT_DEVELOPMENT = "development";
  public static final String APNS_ENVIRONMENT_PRODUCTION = "production";

  private String apnsEnvironment = null;
  private String apnsDevelopmentP12FilePassword = null;
  private String apnsProductionP12FilePassword = null;
  private String gcmKey = null;

  public MobileAppConfig() {
  }

  /**
   * Takes the values in field order; the inherited resource id is not set here.
   */
  public MobileAppConfig(String apnsEnvironment, String apnsDevelopmentP12FilePassword, String apnsProductionP12FilePassword, String gcmKey) {
    this.apnsEnvironment = apnsEnvironment;
    this.apnsDevelopmentP12FilePassword = apnsDevelopmentP12FilePassword;
    this.apnsProductionP12FilePassword = apnsProductionP12FilePassword;
    this.gcmKey = gcmKey;
  }

  public String getApnsDevelopmentP12FilePassword() {
    return apnsDevelopmentP12FilePassword;
  }

  public String getApnsEnvironment() {
    return apnsEnvironment;
  }

  public String getApnsProductionP12FilePassword() {
    return apnsProductionP12FilePassword;
  }

  public String getGcmKey() {
    return gcmKey;
  }

  public void setApnsDevelopmentP12FilePassword(String apnsDevelopmentP12FilePassword) {
    this.apnsDevelopmentP12FilePassword = apnsDevelopmentP12FilePassword;
  }

  public void setApnsEnvironment(String apnsEnvironment) {
    this.apnsEnvironment = apnsEnvironment;
  }

  public void setApnsProductionP12FilePassword(String apnsProductionP12FilePassword) {
    this.apnsProductionP12FilePassword = apnsProductionP12FilePassword;
  }

  public void setGcmKey(String gcmKey) {
    this.gcmKey = gcmKey;
  }
}
