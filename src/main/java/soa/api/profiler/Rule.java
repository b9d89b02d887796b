/*
 * Describes one rule of a geohabit as a bean of string fields: a name and description, a level, a
 * frequency and its type, a dwell time, a from/to time window, days, and a list of Event objects.
 * HIGH, MEDIUM and LOW name the level strings. MonthGrid compares the same literals, ranking high
 * above medium and medium above anything else. All fields start null, and NON_NULL leaves unset
 * ones out of the JSON.
 */
package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import soa.api.common.Event;
import soa.api.common.services.ResourceId;

/**
 * This class contains the information of a rule.
 * Represents the rule's generation criteria
 * 
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class Rule extends ResourceId {

	/**
	 * The high level.
	 */
	public static final String HIGH = "high";
	
	/**
	 * The low level.
	 */
	public static final String LOW = "low";
	
	/**
	 * The medium level.
	 */
	public static final String MEDIUM = "medium";
	
	private String name = null;
	private String description = null;
	/**
	 * Expected to be HIGH, MEDIUM or LOW, but the setter stores any string, including null.
	 */
	private String level = null;
	private String frequency = null;
	private String frequencyType = null;
	private String dwelltime = null;
	private List<Event> events = null;
	/**
	 * The time window bounds and the days are kept as raw strings; nothing here parses them or
	 * checks that the window is in order.
	 */
	private String timeFrom = null;
	private String timeTo = null;
	private String days = null;
	
	public String getDays() {
		return days;
	}
	public String getDescription() {
		return description;
	}
	public String getDwelltime() {
		return dwelltime;
	}
	public List<Event> getEvents() {
		return events;
	}
	public String getFrequency() {
		return frequency;
	}
	public String getFrequencyType() {
		return frequencyType;
	}
	public String getLevel() {
		return level;
	}
	public String getName() {
		return name;
	}
	public String getTimeFrom() {
		return timeFrom;
	}
	public String getTimeTo() {
		return timeTo;
	}
	public void setDays(String days) {
		this.days = days;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setDwelltime(String dwelltime) {
		this.dwelltime = dwelltime;
	}
	public void setEvents(List<Event> events) {
		this.events = events;
	}
	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}
	public void setFrequencyType(String frequencyType) {
		this.frequencyType = frequencyType;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setTimeFrom(String timeFrom) {
		this.timeFrom = timeFrom;
	}
	public void setTimeTo(String timeTo) {
		this.timeTo = timeTo;
	}
}
