/*
 * Describes a statistics query or result for one API and service over a range, grouped by a time
 * unit, with its data as a list of Serie objects. It is a Jackson bean on top of ResourceId that
 * omits null fields.
 */
package soa.api.platform.app.stats;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import soa.api.common.services.ResourceId;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Stats extends ResourceId {
  private  String name = null;
  private String api = null;
  private String service = null;
  private String range = null;
  /**
   * Defaults to "day", so unlike the other fields it is serialized even when never set. The full
   * constructor overwrites it with whatever is passed; if that is null, the field is then omitted.
   */
  private String timeGroupBy = "day";
  private List<Serie> series = null;

  public Stats() {
  }

  public Stats(String name, String api, String service, String range, String timeGroupBy, List<Serie> series) {
    this.name = name;
    this.api = api;
    this.service = service;
    this.range = range;
    this.timeGroupBy = timeGroupBy;
    this.series = series;
  }

  public String getApi() {
    return api;
  }

  public String getName() {
    return name;
  }

  public String getRange() {
    return range;
  }

  public List<Serie> getSeries() {
    return series;
  }

  public String getService() {
    return service;
  }

  public String getTimeGroupBy() {
    return timeGroupBy;
  }

  public void setApi(String api) {
    this.api = api;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setRange(String range) {
    this.range = range;
  }

  public void setSeries(List<Serie> series) {
    this.series = series;
  }

  public void setService(String service) {
    this.service = service;
  }

  public void setTimeGroupBy(String timeGroupBy) {
    this.timeGroupBy = timeGroupBy;
  }
}
