/*
 * Stores one day grid per day number for a year, in a map created on the first add. Adding a
 * second grid for the same day replaces the first, and the grid's own day field is left as it was.
 * getDay returns null when no grid was added for that day.
 */
package soa.api.profiler.heat;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import soa.api.common.services.ResourceId;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CopyOfGeoHeatGridAccount extends ResourceId {

	private String year = null;
	private Map<Integer, DayHeatGrid> dayGrids = null;

	public void addDayGrid(int day, DayHeatGrid grid) {
		if (dayGrids == null) {
			dayGrids = new HashMap<>();
		}
		dayGrids.put(day, grid);
	}

	public DayHeatGrid getDay(int day) {
		if (dayGrids != null) {
			return dayGrids.get(day);
		}
		return null;
	}

	public Map<Integer, DayHeatGrid> getDayGrids() {
		return dayGrids;
	}

	public String getYear() {
		return year;
	}

	public void setDayGrids(Map<Integer, DayHeatGrid> dayGrids) {
		this.dayGrids = dayGrids;
	}

	public void setYear(String year) {
		this.year = year;
	}

}
