/*
 * Holds one month's list of segment names with a timestamp. GridSegmentsAccount.addMonthGrid
 * assigns the month through setMonth when the grid is added, and skips it if that month is already
 * present.
 */
package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import soa.api.common.services.ResourceId;

/**
 * This class contains the information of a month grid. 
 * Represents the scope for a month
 * 
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MonthSegmentsGrid extends ResourceId {

	private int month = 0;
	private long timestamp = 0;
	private List<String> segments = null;
	
	/**
	 * Replaces rather than appends: the stored list and the timestamp are both overwritten. A null
	 * list is swapped for a new empty one, so after this call the list is empty rather than null.
	 * A non-null list is stored by reference, so later changes by the caller show up here.
	 */
	public void addSegments(List<String> segments, long timestamp) {
		if(segments == null)
			segments = new ArrayList<String>();
		
		this.segments = segments;
		this.timestamp = timestamp;
	}
	
	public int getMonth() {
		return month;
	}
	
	public List<String> getSegments() {
		return segments;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setMonth(int month) {
		this.month = month;
	}
	
	public void setSegments(List<String> segments) {
		this.segments = segments;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
}
