/*
 * Groups the month grids of one year in a map keyed by month number, created on the first add.
 * Adding under an existing month replaces the earlier grid. The map key is kept apart from the
 * grid's own month field, which is not set here, and getMonth returns null when the month is
 * absent.
 */
package soa.api.profiler.heat;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;

import soa.api.common.services.ResourceId;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GeoHeatGridConsolidatedAccount extends ResourceId {

	private String year = null;
	private Map<Integer, MonthHeatGrid> MonthHeatGrids = null;

	public void addMonthHeatGrid(int month, MonthHeatGrid grid) {
		if (MonthHeatGrids == null) {
			MonthHeatGrids = new HashMap<>();
		}
		MonthHeatGrids.put(month, grid);
	}

	public MonthHeatGrid getMonth(int month) {
		if (MonthHeatGrids != null) {
			return MonthHeatGrids.get(month);
		}
		return null;
	}

	public Map<Integer, MonthHeatGrid> getMonthHeatGrids() {
		return MonthHeatGrids;
	}

	public String getYear() {
		return year;
	}

	public void setMonthHeatGrids(Map<Integer, MonthHeatGrid> monthHeatGrids) {
		this.MonthHeatGrids = monthHeatGrids;
	}

	public void setYear(String year) {
		this.year = year;
	}

}
