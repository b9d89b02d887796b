/*
 * Wraps a single resource id string, with a one-column header and row for tabular output. Jackson
 * NON_NULL drops the field from JSON when it is null.
 */
package soa.api.common.services;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ResourceId implements Serializable {

	private String resourceId = null;
	
	public ResourceId() {		
	}
	
	public ResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public static String[] formatHeader() {
		String[] header = {"resourceId"};
		return header;
	}
	
	public String[] formatToRecord() {
		
		List<String> listRecord = new ArrayList<>();
		// A null id becomes an empty cell, so the row always has one element to line up with
		// formatHeader.
		listRecord.add((this.getResourceId() == null) ? "" : this.getResourceId());
		
		String[] record = listRecord.toArray(new String[listRecord.size()]);
		return record;
	}
	

	public String getResourceId() {
		return resourceId;
	}
	
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	
	
}
