package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import soa.api.common.services.ResourceId;

/**
 * This class contains the account information of a grid.
 * Represents the complete geohabit info of all the day (by month grids)
 * 
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class GeoGridConsolidatedAccountNew extends ResourceId {

	private String year = null;
	private List<MonthGrid> monthGrids = null;
	
	/**
	 * Linear scan that returns the first grid whose month matches, or null when the list is unset
	 * or nothing matches.
	 */
	private MonthGrid searchMonth(int month){
		if (monthGrids != null) {
			for (MonthGrid tempMonth : monthGrids) {
				if(tempMonth.getMonth() == month) {
					return tempMonth;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Adds a month grid to consolidated grid (all months grids)
	 * 
	 * @param month the month of the grid
	 * @param monthGrids the month grid to add
	 */
	public void addMonthGrid(int month, MonthGrid monthGrids) {
		// A grid for a month already present is dropped silently, so the first grid added for a
		// month is the one kept.
		boolean duplicate = false;
		
		// The list is created on the first add, so it stays null, and out of the JSON, until then.
		if(this.monthGrids == null) {
			this.monthGrids = new ArrayList<MonthGrid>();
		} else { // search if theres a grid with the same month already added
			MonthGrid tempMonth = searchMonth(month);
			duplicate = tempMonth!=null?true:false;
		}
		if(!duplicate) {
			monthGrids.setMonth(month);
			this.monthGrids.add(monthGrids);
		}
	}
	
	public MonthGrid getMonth(int month) {
		if(monthGrids != null) {
			return searchMonth(month);
		}
		return null;
	}

	public List<MonthGrid> getMonthGrids() {
		return monthGrids;
	}

	public String getYear() {
		return year;
	}

	public void setMonthGrids(List<MonthGrid> monthGrids) {
		this.monthGrids = monthGrids;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
