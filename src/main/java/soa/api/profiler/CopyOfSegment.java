package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import soa.api.common.services.ResourceId;

/**
 * The three groups share one shape: a list of Geohabit, a list of level strings and a type string.
 * No setter checks that a group's geohabits and levels have matching sizes.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CopyOfSegment extends ResourceId {

  private String name = null;
  private String description = null;
  /**
   * Setters keep the list passed in, so later changes made by the caller show through the getters.
   * Groups left null are omitted from the JSON.
   */
  private List<Geohabit> geohabitsFirstGroup = null;
  private List<String> geohabitsLevelsFirstGroup = null;
  private String geohabitsTypeFirstGroup = null;
  private List<Geohabit> geohabitsSecondGroup = null;
  private List<String> geohabitsLevelsSecondGroup = null;
  private String geohabitsTypeSecondGroup = null;
  private List<Geohabit> geohabitsThirdGroup = null;
  private List<String> geohabitsLevelsThirdGroup = null;
  private String geohabitsTypeThirdGroup = null;

  /**
   * @return the description
   */
  public String getDescription() {
    return description;
  }

  /**
   * @return the geohabitsFirstGroup
   */
  public List<Geohabit> getGeohabitsFirstGroup() {
    return geohabitsFirstGroup;
  }

  /**
   * @return the geohabitsLevelsFirstGroup
   */
  public List<String> getGeohabitsLevelsFirstGroup() {
    return geohabitsLevelsFirstGroup;
  }

  /**
   * @return the geohabitsLevelsSecondGroup
   */
  public List<String> getGeohabitsLevelsSecondGroup() {
    return geohabitsLevelsSecondGroup;
  }

  /**
   * @return the geohabitsLevelsThirdGroup
   */
  public List<String> getGeohabitsLevelsThirdGroup() {
    return geohabitsLevelsThirdGroup;
  }

  /**
   * @return the geohabitsSecondGroup
   */
  public List<Geohabit> getGeohabitsSecondGroup() {
    return geohabitsSecondGroup;
  }

  /**
   * @return the geohabitsThirdGroup
   */
  public List<Geohabit> getGeohabitsThirdGroup() {
    return geohabitsThirdGroup;
  }

  /**
   * @return the geohabitsTypeFirstGroup
   */
  public String getGeohabitsTypeFirstGroup() {
    return geohabitsTypeFirstGroup;
  }

  /**
   * @return the geohabitsTypeSecondGroup
   */
  public String getGeohabitsTypeSecondGroup() {
    return geohabitsTypeSecondGroup;
  }

  /**
   * @return the geohabitsTypeThirdGroup
   */
  public String getGeohabitsTypeThirdGroup() {
    return geohabitsTypeThirdGroup;
  }

  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * @param description the description to set
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * @param geohabitsFirstGroup the geohabitsFirstGroup to set
   */
  public void setGeohabitsFirstGroup(List<Geohabit> geohabitsFirstGroup) {
    this.geohabitsFirstGroup = geohabitsFirstGroup;
  }

  /**
   * @param geohabitsLevelsFirstGroup the geohabitsLevelsFirstGroup to set
   */
  public void setGeohabitsLevelsFirstGroup(List<String> geohabitsLevelsFirstGroup) {
    this.geohabitsLevelsFirstGroup = geohabitsLevelsFirstGroup;
  }

  /**
   * @param geohabitsLevelsSecondGroup the geohabitsLevelsSecondGroup to set
   */
  public void setGeohabitsLevelsSecondGroup(List<String> geohabitsLevelsSecondGroup) {
    this.geohabitsLevelsSecondGroup = geohabitsLevelsSecondGroup;
  }

  /**
   * @param geohabitsLevelsThirdGroup the geohabitsLevelsThirdGroup to set
   */
  public void setGeohabitsLevelsThirdGroup(List<String> geohabitsLevelsThirdGroup) {
    this.geohabitsLevelsThirdGroup = geohabitsLevelsThirdGroup;
  }

  /**
   * @param geohabitsSecondGroup the geohabitsSecondGroup to set
   */
  public void setGeohabitsSecondGroup(List<Geohabit> geohabitsSecondGroup) {
    this.geohabitsSecondGroup = geohabitsSecondGroup;
  }

  /**
   * @param geohabitsThirdGroup the geohabitsThirdGroup to set
   */
  public void setGeohabitsThirdGroup(List<Geohabit> geohabitsThirdGroup) {
    this.geohabitsThirdGroup = geohabitsThirdGroup;
  }

  /**
   * @param geohabitsTypeFirstGroup the geohabitsTypeFirstGroup to set
   */
  public void setGeohabitsTypeFirstGroup(String geohabitsTypeFirstGroup) {
    this.geohabitsTypeFirstGroup = geohabitsTypeFirstGroup;
  }

  /**
   * @param geohabitsTypeSecondGroup the geohabitsTypeSecondGroup to set
   */
  public void setGeohabitsTypeSecondGroup(String geohabitsTypeSecondGroup) {
    this.geohabitsTypeSecondGroup = geohabitsTypeSecondGroup;
  }

  /**
   * @param geohabitsTypeThirdGroup the geohabitsTypeThirdGroup to set
   */
  public void setGeohabitsTypeThirdGroup(String geohabitsTypeThirdGroup) {
    this.geohabitsTypeThirdGroup = geohabitsTypeThirdGroup;
  }

  /**
   * @param name the name to set
   */
  public void setName(String name) {
    this.name = name;
  }
}
