/*
 * Paging state for a listing: item count, total and offset are all held as strings and parsed only
 * in next. Like the other beans it offers a header and a row in matching column order. Jackson
 * NON_NULL omits unset fields from JSON, and unlike its neighbours it does not implement
 * Serializable.
 */
package soa.api.common.services;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Paging {

	private String items = null;
	private String totalItems = null;
	private String offset = null;
	
	public Paging() {		
	}
	
	public Paging(String items, String totalItems) {
		this.items = items;
		this.totalItems = totalItems;
	}

	public Paging(String items, String totalItems, String offset) {
		this.items = items;
		this.totalItems = totalItems;
		this.offset = offset;
	}
	
	public static String[] formatHeader() {
		String[] header = {"items", "totalItems", "offset"};
		return header;
	}
	
	public String[] formatToRecord() {
		
		List<String> listRecord = new ArrayList<>();
		// Nulls become empty cells, so the row always lines up with the three headers.
		listRecord.add((this.getItems() == null) ? "" : this.getItems());
		listRecord.add((this.getTotalItems() == null) ? "" : this.getTotalItems());
		listRecord.add((this.getOffset() == null) ? "" : this.getOffset());
		
		String[] record = listRecord.toArray(new String[listRecord.size()]);
		return record;
	}
	

	public String getItems() {
		return items;
	}

	public String getOffset() {
		return offset;
	}

	

	public String getTotalItems() {
		return totalItems;
	}

	// With a known total, more pages remain while offset is below it; otherwise any offset with items set counts as more.
	public boolean next() {
		
		// Integer.parseInt throws NumberFormatException if either string is not an integer. Offset
		// "20" with total "50" gives true; "50" with "50" gives false.
		if (this.offset != null && this.totalItems != null) {
			int offset = Integer.parseInt(this.offset);
			int totalItems = Integer.parseInt(this.totalItems);
			
			if (offset < totalItems) {
				return true;
			} else {
				return false;
			}						
		}
		
		// Reached only when offset or totalItems is null. Items "10" with offset "0" gives true,
		// and a null offset always ends in false.
		if (this.items != null && this.offset != null) {
			return true;
		}
		
		return false;
	}
	
	public void setItems(String items) {
		this.items = items;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public void setTotalItems(String totalItems) {
		this.totalItems = totalItems;
	}
	
	
	
}
