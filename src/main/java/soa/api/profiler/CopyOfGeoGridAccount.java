package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import soa.api.common.services.ResourceId;

/**
 * Grids are keyed by the day number passed in; unlike GeoGridAccount, the day is not written into
 * the DayGrid itself.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CopyOfGeoGridAccount extends ResourceId {

  private String year = null;
  private Map<Integer, DayGrid> dayGrids = null;

  public void addDayGrid(int dayInt, DayGrid dayGrid) {
    if (this.dayGrids == null) {
      this.dayGrids = new HashMap<>();
    }
    // A second grid for the same day replaces the first.
    this.dayGrids.put(dayInt, dayGrid);
  }

  /**
   * @return the DayGrid for the day specified
   */
  public DayGrid getDay(int dayInt) {
    // Returns null both when no grid was ever added and when the day is absent.
    if (this.dayGrids != null) {
      return this.dayGrids.get(dayInt);
    }
    return null;
  }

  /**
   * @return the dayGrids
   */
  public Map<Integer, DayGrid> getDayGrids() {
    return dayGrids;
  }

  /**
   * @return the year
   */
  public String getYear() {
    return year;
  }

  /**
   * @param dayGrids the dayGrids to set
   */
  public void setDayGrids(Map<Integer, DayGrid> dayGrids) {
    this.dayGrids = dayGrids;
  }

  /**
   * @param year the year to set
   */
  public void setYear(String year) {
    this.year = year;
  }
}
