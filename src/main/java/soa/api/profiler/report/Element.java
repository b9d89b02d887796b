/*
 * A report row with an optional resource id, name, integer value and description. formatToRecord
 * turns it into a four-column string record that lines up with formatHeader, and Jackson leaves
 * null fields out when serializing.
 */
package soa.api.profiler.report;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import soa.api.common.services.ResourceId;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Element extends ResourceId {
	private String name 			 	= null; 
	private Integer value 				= null;
	private String description			= null;
	
	/**
	 * The column order here must match the order formatToRecord adds values, so a change to one
	 * needs the same change to the other.
	 */
	public static String[] formatHeader(){
		return new String[]{
				"id",
				"Name",
				"Value",
				"Description"
		};
	}
	
	public Element(){
		super();
	}
	
	public Element(String resourceId, String name, Integer value, 
			String description) {
		super(resourceId);
		this.name = name;
		this.value = value;
		this.description = description;
	}

	/**
	 * This runs the parent's no-argument constructor implicitly, so no resource id is set, and the
	 * description stays null.
	 */
	public Element(String name, Integer value){
		this.name = name;
		this.value = value;
	}
	
	@Override
	public String[] formatToRecord(){
		List<String> list = new ArrayList<String>();
		list.add(this.getResourceId() == null ? "" : this.getResourceId());
		list.add(this.getName() == null ? "" : this.getName());
		// A null field becomes an empty cell, and the Integer is turned into decimal text by
		// concatenation; for example, 42 gives "42".
		list.add(this.getValue() == null ? "" : this.getValue()+"");
		list.add(this.getDescription() == null ? "" : this.getDescription());
		return list.toArray(new String[list.size()]);
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public Integer getValue() {
		return value;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Integer value) {
		this.value = value;
	}
	
	
}
