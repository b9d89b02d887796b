package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import soa.api.common.services.ResourceId;

/**
 * This class contains the account information of a grid.
 * Represents the complete geohabit info of all the day (by day grids)
 * 
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GeoLocationsAccount extends ResourceId {

	private String year = null;
	private List<DayGridLocations> dayGridLocations = null;
	
	/**
	 * Returns the first day grid with a matching day, or null when the list is unset or nothing
	 * matches.
	 */
	private DayGridLocations searchDay(int day){
		if (dayGridLocations != null) {
			for (DayGridLocations temDays : dayGridLocations) {
				if(temDays.getDay() == day) {
					return temDays;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Adds a day grid to consolidated grid (all day grids)
	 * 
	 * @param day the day of the grid
	 * @param dayGrid the day grid to add
	 */
	public void addDayGrid(int day, DayGridLocations dayGrid) {
		// A grid for a day already present is ignored, so the earlier grid for that day is kept.
		boolean duplicate = false;
		
		if(this.dayGridLocations == null) {
			this.dayGridLocations = new ArrayList<DayGridLocations>();
		} else { // search if theres a grid with the same day already added
			DayGridLocations tempMonth = searchDay(day);
			duplicate = tempMonth!=null?true:false;
		}
		if(!duplicate) {
			dayGrid.setDay(day);
			this.dayGridLocations.add(dayGrid);
		}
	}
	
	public DayGridLocations getDay(int day) {
		if(dayGridLocations != null) {
			return searchDay(day);
		}
		return null;
	}

	/**
	 * Jackson takes the property name from these accessors, so the JSON uses dayGrids rather than
	 * dayGridLocations.
	 */
	public List<DayGridLocations> getDayGrids() {
		return dayGridLocations;
	}

	public String getYear() {
		return year;
	}

	public void setDayGrids(List<DayGridLocations> dayGrids) {
		this.dayGridLocations = dayGrids;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
