package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import soa.api.common.services.ResourceId;

/**
 * Grids are keyed by the month number passed in; the month is not written into the MonthGrid
 * itself.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CopyOfGeoGridConsolidatedAccount extends ResourceId {

  private String year = null;
  private Map<Integer, MonthGrid> monthGrids = null;

  public void addMonthGrid(int monthInt, MonthGrid monthGrid) {
    if (this.monthGrids == null) {
      this.monthGrids = new HashMap<>();
    }
    // A second grid for the same month replaces the first.
    this.monthGrids.put(monthInt, monthGrid);
  }

  /**
   * @return the MonthGrid for the month specified
   */
  public MonthGrid getMonth(int month) {
    // Returns null both when no grid was ever added and when the month is absent.
    if (this.monthGrids != null) {
      return this.monthGrids.get(month);
    }
    return null;
  }

  /**
   * @return the monthGrids
   */
  public Map<Integer, MonthGrid> getMonthGrids() {
    return monthGrids;
  }

  /**
   * @return the year
   */
  public String getYear() {
    return year;
  }

  /**
   * @param monthGrids the monthGrids to set
   */
  public void setMonthGrids(Map<Integer, MonthGrid> monthGrids) {
    this.monthGrids = monthGrids;
  }

  /**
   * @param year the year to set
   */
  public void setYear(String year) {
    this.year = year;
  }
}
