/*
 * Fluent builder for Segment: each setter and add method stores a value and returns this so calls
 * can be chained, and build copies everything onto a new Segment. Each add method creates its list
 * on first use, so a list never added to stays null and is left out of the JSON by Segment's
 * NON_NULL setting.
 */
package soa.api.profiler;

import java.util.ArrayList;
import java.util.List;

public class SegmentBuilder {

	private String type = null;
	private String id = null;
	private String name = null;
	private String description = null;
	private List<String> sectors = null;
	private List<AndGroup> andGroups = null;
	private List<OrGroup> orGroups = null;
	private List<String> categories = null;
	private String tagName = null;
	
	public SegmentBuilder addAndGroup(AndGroup group){
		if(this.andGroups == null) {
			this.andGroups = new ArrayList<AndGroup>();
		}
		
		this.andGroups.add(group);
		
		return this;
	}
	public SegmentBuilder addCategory(String category){
		if(this.categories == null) {
			this.categories = new ArrayList<String>();
		}
		
		this.categories.add(category);
		
		return this;
	}
	public SegmentBuilder addOrGroup(OrGroup group){
		if(this.orGroups == null) {
			this.orGroups = new ArrayList<OrGroup>();
		}
		
		this.orGroups.add(group);
		
		return this;
	}
	public SegmentBuilder addSector(String sector){
		if(this.sectors == null) {
			this.sectors = new ArrayList<String>();
		}
		
		this.sectors.add(sector);
		
		return this;
	}
	/**
	 * Each call makes a new Segment but passes the builder's own list objects to it. Adding to the
	 * builder after build therefore also changes lists held by segments already built. The type is
	 * passed even when null, which replaces Segment's OR_TYPE default.
	 */
	public Segment build(){
		Segment segment = new Segment();
		
		// The id is stored on the ResourceId base class.
		segment.setResourceId(this.id);
		
		segment.setName(this.name);
		
		segment.setDescription(this.description);
	
		segment.setType(type);
		
		segment.setSectors(sectors);
		
		segment.setCategories(categories);

		segment.setTagName(tagName);
		
		segment.setAndGroups(andGroups);

		segment.setOrGroups(orGroups);

		return segment;
	}
	public SegmentBuilder setDescription(String description){
		this.description = description;
		return this;
	}
	public SegmentBuilder setId(String id){
		this.id = id;
		return this;
	}
	public SegmentBuilder setName(String name){
		this.name = name;
		return this;
	}
	public SegmentBuilder setTagName(String tagName){
		this.tagName = tagName;
		return this;
	}
	public SegmentBuilder setType(String type){
		this.type = type;
		return this;
	}

}
