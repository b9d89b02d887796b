/*
 * Reports the state of one running instance: its type and group, its start and update times as
 * strings, and whether it holds the master role overall and within its group, with the time each
 * role began. It has only the implicit no-arg constructor, so every value comes through setters.
 */
package soa.api.platform.cloud;

import com.fasterxml.jackson.annotation.JsonInclude;

import soa.api.common.services.ResourceId;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Instance extends ResourceId {
  private String type = null;
  private String group = null;
  private String lastStartTime = null;
  private String lastUpdateTime = null;
  /**
   * Primitive flags default to false and are never null, so the NON_NULL rule always writes them
   * out. By bean naming, their isAmI... getters expose them as amIMaster and amIGroupMaster.
   */
  private boolean amIMaster = false;
  private String masterSinceTime = null;
  private boolean amIGroupMaster = false;
  private String groupMasterSinceTime = null;

  public String getGroup() {
    return group;
  }

  public String getGroupMasterSinceTime() {
    return groupMasterSinceTime;
  }

  public String getLastStartTime() {
    return lastStartTime;
  }

  public String getLastUpdateTime() {
    return lastUpdateTime;
  }

  public String getMasterSinceTime() {
    return masterSinceTime;
  }

  public String getType() {
    return type;
  }

  public boolean isAmIGroupMaster() {
    return amIGroupMaster;
  }

  public boolean isAmIMaster() {
    return amIMaster;
  }

  public void setAmIGroupMaster(boolean amIGroupMaster) {
    this.amIGroupMaster = amIGroupMaster;
  }

  public void setAmIMaster(boolean amIMaster) {
    this.amIMaster = amIMaster;
  }

  public void setGroup(String group) {
    this.group = group;
  }

  public void setGroupMasterSinceTime(String groupMasterSinceTime) {
    this.groupMasterSinceTime = groupMasterSinceTime;
  }

  public void setLastStartTime(String lastStartTime) {
    this.lastStartTime = lastStartTime;
  }

  public void setLastUpdateTime(String lastUpdateTime) {
    this.lastUpdateTime = lastUpdateTime;
  }

  public void setMasterSinceTime(String masterSinceTime) {
    this.masterSinceTime = masterSinceTime;
  }

  public void setType(String type) {
    this.type = type;
  }
}
