/*
 * Defines an API entry on top of ApiElement: a type, a name pattern, two auth restriction name
 * patterns and an active flag. The strings default to null and are dropped from JSON while null.
 */
package soa.api.platform.core;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Api extends ApiElement {
  private String type = null;
  private String namePattern = null;
  private String applicationAuthRestrictionNamePattern = null;
  private String platformAuthRestrictionNamePattern = null;
  /**
   * Primitive, so it is always serialized and defaults to false; an Api built with the no-arg
   * constructor stays inactive until setActive(true) is called.
   */
  private boolean active = false;

  public Api() {
  }

  /**
   * The enabled argument is stored in active and read back through isActive; name is handed to the
   * ApiElement constructor.
   */
  public Api(String name, String type, String namePattern, String applicationAuthRestrictionNamePattern,
             String platformAuthRestrictionNamePattern, boolean enabled) {
    super(name);
    this.type = type;
    this.namePattern = namePattern;
    this.applicationAuthRestrictionNamePattern = applicationAuthRestrictionNamePattern;
    this.platformAuthRestrictionNamePattern = platformAuthRestrictionNamePattern;
    this.active = enabled;
  }

  public String getApplicationAuthRestrictionNamePattern() {
    return applicationAuthRestrictionNamePattern;
  }

  public String getNamePattern() {
    return namePattern;
  }

  public String getPlatformAuthRestrictionNamePattern() {
    return platformAuthRestrictionNamePattern;
  }

  public String getType() {
    return type;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setApplicationAuthRestrictionNamePattern(String applicationAuthRestrictionNamePattern) {
    this.applicationAuthRestrictionNamePattern = applicationAuthRestrictionNamePattern;
  }

  public void setNamePattern(String namePattern) {
    this.namePattern = namePattern;
  }

  public void setPlatformAuthRestrictionNamePattern(String platformAuthRestrictionNamePattern) {
    this.platformAuthRestrictionNamePattern = platformAuthRestrictionNamePattern;
  }

  public void setType(String type) {
    this.type = type;
  }
}
