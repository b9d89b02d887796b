/*
 * Holds an app record as a Jackson bean on top of ResourceId, whose id the constructors set
 * through setResourceId. Every field starts null and, under the NON_NULL rule, any field still
 * null is left out of the JSON. The constructors fill only the id, identifier, description and, in
 * the longer form, type, platform, version and extra fields. creationDate, mobileConfig and
 * customerId can be set only through their setters.
 */
package soa.api.platform.app;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import soa.api.common.Extra;
import soa.api.common.services.ResourceId;

/**
 * NON_NULL drops each unset field from the serialized form, so a client may see any subset of
 * these properties.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class App extends ResourceId {
  private String identifier = null;
  private String description = null;
  private String type = null;
  private String platforms = null;
  private String minVersions = null;
  private String uniqueIdentifier = null;
  private String appVersion = null;
  private String creationDate = null;
  /**
   * The list is held by reference, not copied, so the caller's later changes to it show up here.
   */
  private List<Extra> extra = null;
  /**
   * Serialized as a nested object under mobileConfig, and omitted while null.
   */
  private MobileAppConfig mobileConfig = null;
  private String customerId = null;

  public App() {
  }

  /**
   * Short form for listings: type, platforms, versions, extra and the rest stay null, so they are
   * not serialized.
   */
  public App(String appId, String identifier, String description) {
    this.setResourceId(appId);
    this.identifier = identifier;
    this.description = description;
  }

  public App(String appId, String identifier, String description, String type, String platforms, String minVersions, String uniqueIdentifier,
             String appVersion, List<Extra> extra) {
    this.setResourceId(appId);
    this.identifier = identifier;
    this.description = description;
    this.type = type;
    this.platforms = platforms;
    this.minVersions = minVersions;
    this.uniqueIdentifier = uniqueIdentifier;
    this.appVersion = appVersion;
    this.extra = extra;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public String getCreationDate() {
    return this.creationDate;
  }

  public String getCustomerId() {
    return customerId;
  }

  public String getDescription() {
    return description;
  }

  public List<Extra> getExtra() {
    return this.extra;
  }

  public String getIdentifier() {
    return identifier;
  }

  public String getMinVersions() {
    return this.minVersions;
  }

  public MobileAppConfig getMobileConfig() {
    return mobileConfig;
  }

  public String getPlatforms() {
    return this.platforms;
  }

  public String getType() {
    return type;
  }

  public String getUniqueIdentifier() {
    return this.uniqueIdentifier;
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }

  public void setCreationDate(String creationDate) {
    this.creationDate = creationDate;
  }

  public void setCustomerId(String customerId) {
    this.customerId = customerId;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setExtra(List<Extra> extra) {
    this.extra = extra;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  public void setMinVersions(String minVersions) {
    this.minVersions = minVersions;
  }

  public void setMobileConfig(MobileAppConfig mobileConfig) {
    this.mobileConfig = mobileConfig;
  }

  public void setPlatforms(String platforms) {
    this.platforms = platforms;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setUniqueIdentifier(String uniqueIdentifier) {
    this.uniqueIdentifier = uniqueIdentifier;
  }
}
