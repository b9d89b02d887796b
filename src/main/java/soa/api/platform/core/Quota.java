/*
 * Describes a usage quota: a type (unlimited, calendar or rolling) kept both as a string and as an
 * int code, a time unit with an interval, an allowed call count and a start time. The setters for
 * type and time unit derive the int type and the window length in hours from the strings they are
 * given. Those derived values therefore reflect only what the setters last received.
 */
package soa.api.platform.core;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Quota extends ApiElement {
  public static final int QUOTA_TYPE_UNLIMITED = 1;
  public static final String QUOTA_TYPE_UNLIMITED_STR = "unlimited";
  public static final int QUOTA_TYPE_CALENDAR = 2;
  public static final String QUOTA_TYPE_CALENDAR_STR = "calendar";
  public static final int QUOTA_TYPE_ROLLING = 3;
  public static final String QUOTA_TYPE_ROLLING_STR = "rolling";
  public static final int QUOTA_TIME_UNIT_DAY = 1;
  public static final String QUOTA_TIME_UNIT_DAY_STR = "day";
  public static final int QUOTA_TIME_UNIT_WEEK = 7;
  public static final String QUOTA_TIME_UNIT_WEEK_STR = "week";
  public static final int QUOTA_TIME_UNIT_MONTH = 30;
  public static final String QUOTA_TIME_UNIT_MONTH_STR = "month";

  private String type = null;           //unlimited, calendar-based or rolling-based
  private int intType = QUOTA_TYPE_UNLIMITED;
  private String timeUnit = null;       // day, week, month
  private int interval = 1;
  /**
   * Recomputed only in setTimeUnit, so a later setInterval does not change it; it stays 1 if no
   * known unit is ever set.
   */
  private int timeUnitInHours = 1;
  private long allowCount = 0L;
  private Date startTime = null;

  public Quota() {
  }

  public Quota(String name) {
    super(name);
  }

  public Quota(String name, String type, String timeUnit, int interval, long allowCount, Date startTime) {
    super(name);
    this.setType(type);
    // interval must be set before the time unit, which uses it
    this.interval = interval;
    this.setTimeUnit(timeUnit);
    this.allowCount = allowCount;
    this.startTime = startTime;
  }

  public long getAllowCount() {
    return allowCount;
  }

  public int getIntType() {
    return intType;
  }

  public int getInterval() {
    return interval;
  }

  public Date getStartTime() {
    return startTime;
  }

  public String getTimeUnit() {
    return timeUnit;
  }

  public int getTimeUnitInHours() {
    return timeUnitInHours;
  }

  public String getType() {
    return type;
  }

  public void setAllowCount(long allowCount) {
    this.allowCount = allowCount;
  }

  public void setInterval(int interval) {
    this.interval = interval;
  }

  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  /**
   * Multiplies the unit's day count by interval and by 24: "week" with interval 2 gives 7 * 2 * 24
   * = 336 hours, and "month" with interval 1 gives 720. A null unit throws, since equals is called
   * on it, and an unknown unit keeps the previous value.
   */
  public void setTimeUnit(String timeUnit) {
    this.timeUnit = timeUnit;
    if (timeUnit.equals(QUOTA_TIME_UNIT_DAY_STR)) {
      timeUnitInHours = QUOTA_TIME_UNIT_DAY * this.getInterval() * 24;
    } else if (timeUnit.equals(QUOTA_TIME_UNIT_WEEK_STR)) {
      timeUnitInHours = QUOTA_TIME_UNIT_WEEK * this.getInterval() * 24;
    } else if (timeUnit.equals(QUOTA_TIME_UNIT_MONTH_STR)) {
      timeUnitInHours = QUOTA_TIME_UNIT_MONTH * this.getInterval() * 24;
    }
  }

  /**
   * Maps the string to its int code. An unknown string keeps the previous intType (unlimited by
   * default), and a null type throws because equals is called on it.
   */
  public void setType(String type) {
    this.type = type;
    if (type.equals(QUOTA_TYPE_UNLIMITED_STR)) {
      this.intType = QUOTA_TYPE_UNLIMITED;
    } else if (type.equals(QUOTA_TYPE_CALENDAR_STR)) {
      this.intType = QUOTA_TYPE_CALENDAR;
    } else if (type.equals(QUOTA_TYPE_ROLLING_STR)) {
      this.intType = QUOTA_TYPE_ROLLING;
    }
  }

}
