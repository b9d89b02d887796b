/*
 * Wraps a total item count kept as a string, with a one-column header and a matching row for
 * tabular output. Jackson NON_NULL omits totalItems from JSON when it is null.
 */
package soa.api.common.services;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Count implements Serializable {

	private String totalItems = null;

	public Count() {		
	}
	
	public Count(String totalItems) {
		this.totalItems = totalItems;
	}

	public static String[] formatHeader() {
		String[] header = {"TotalItems"};
		return header;
	}
	
	public String[] formatToRecord() {
		
		List<String> listRecord = new ArrayList<>();
		// A null total becomes an empty cell, so the row always has one element; toString on a
		// String returns the same text.
		listRecord.add(this.getTotalItems() == null ? "" : this.getTotalItems().toString());
		
		String[] record = listRecord.toArray(new String[listRecord.size()]);
		return record;
	}
	

	public String getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(String totalItems) {
		this.totalItems = totalItems;
	}
	
	
	
}
