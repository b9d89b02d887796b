/*
 * Collects a year's day grids in a list, searched linearly by each grid's own day field.
 * addDayGrid keeps the first grid given for a day and ignores later ones. For a new day it sets
 * the grid's day before appending, so lookups by that number find it. setDayGrids stores the list
 * as given.
 */
package soa.api.profiler.heat;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import soa.api.common.services.ResourceId;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GeoHeatGridAccount extends ResourceId {
	
	private String year = null;
	private List<DayHeatGrid> dayGrids = null;

	private DayHeatGrid searchDay(int day) {
		if (dayGrids != null) {
			for (DayHeatGrid gh : dayGrids) {
				if (gh.getDay() == day) {
					return gh;
				}
			}
		}
		return null;
	}

	public void addDayGrid(int day, DayHeatGrid grid) {
		boolean alreadyInserted = false;
		
		if (dayGrids == null) {
			dayGrids = new ArrayList<>();
		} else {
			alreadyInserted = searchDay(day) != null;
		}
		
		if (!alreadyInserted) {
			grid.setDay(day);
			dayGrids.add(grid);
		}
	}

	public DayHeatGrid getDay(int day) {
		return (dayGrids != null) ? searchDay(day) : null;
	}

	public List<DayHeatGrid> getDayGrids() {
		return dayGrids;
	}

	public String getYear() {
		return year;
	}

	public void setDayGrids(List<DayHeatGrid> dayGrids) {
		this.dayGrids = dayGrids;
	}

	public void setYear(String year) {
		this.year = year;
	}
	
	
}
