package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import soa.api.common.services.ResourceId;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GeoGridAccountNew extends ResourceId {

  private String year = null;
  private List<DayGrid> dayGrids = null;

  /**
   * Linear scan that returns the first grid whose day matches. Returns null when the list is null
   * or holds no such day.
   */
  private DayGrid searchDay(int day) {
    if (dayGrids != null) {
      Iterator<DayGrid> iter = dayGrids.iterator();
      while (iter.hasNext()) {
        DayGrid dg = iter.next();
        if (dg.getDay() == day) {
          return dg;
        }
      }
    }
    return null;
  }

  /**
   * Add the DayGrid to the list, unless a DayGrid for the same day exists already
   */
  public void addDayGrid(int day, int dayOfWeek, DayGrid dg) {

    boolean exists = false;
    if (this.dayGrids == null) {
      this.dayGrids = new ArrayList<>();
      exists = false;
    } else {
      DayGrid currentDg = searchDay(day);
      if (currentDg != null) {
        exists = true;
      }
    }
    if (!exists) {
      // The passed grid is changed in place to carry day and dayOfWeek. When the day already
      // exists, dg is left unchanged and unstored, and the earlier grid is kept.
      dg.setDay(day);
      dg.setDayOfWeek(dayOfWeek);
      dayGrids.add(dg);
    }
  }

  /**
   * @return the DayGrid for the day specified
   */
  public DayGrid getDay(int d) {
    DayGrid entry = null;
    if (dayGrids != null) {
      entry = searchDay(d);
    }
    return entry;
  }

  /**
   * @return the dayGrids
   */
  public List<DayGrid> getDayGrids() {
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
  public void setDayGrids(List<DayGrid> dayGrids) {
    // Setting the list directly bypasses the one-grid-per-day check.
    this.dayGrids = dayGrids;
  }

  /**
   * @param year the year to set
   */
  public void setYear(String year) {
    this.year = year;
  }
}
