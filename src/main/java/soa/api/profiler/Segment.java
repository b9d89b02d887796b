/*
 * Defines a segment by a name, description, sectors, categories, a tag name, and lists of AndGroup
 * and OrGroup conditions, with a type of AND_TYPE or OR_TYPE. Most members are plain accessors.
 * isSegmentAffectedByGeohabit scans both group lists to tell whether a geohabit id is referenced
 * anywhere in the segment.
 */
package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import soa.api.common.services.ResourceId;

/**
 * This class contains the information of a Segment
 * Represents the Segment. It has name, description and the And Or Group definition
 * 
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class Segment extends ResourceId {

	/** And type */
	public static final String AND_TYPE = "AND";
	
	/** Or type */
	public static final String OR_TYPE = "OR";
	
	private String name = null;
	private String description = null;
	private List<String> sectors = null;
	private List<AndGroup> andGroups = null;
	private List<OrGroup> orGroups = null;
	/**
	 * Defaults to OR_TYPE. However, SegmentBuilder.build always calls setType, so a built segment
	 * holds null here unless the builder's type was set.
	 */
	private String type = OR_TYPE;
	private List<String> categories = null;
	private String tagName = null;
	
	public List<AndGroup> getAndGroups() {
		return andGroups;
	}
	public List<String> getCategories() {
		return categories;
	}
	public String getDescription() {
		return description;
	}
	public String getName() {
		return name;
	}
	public List<OrGroup> getOrGroups() {
		return orGroups;
	}
	public List<String> getSectors() {
		return sectors;
	}
	public String getTagName() {
		return tagName;
	}
	public String getType() {
		return type;
	}
	
	/**
	 * Checks if a geohabit is affected on the segment
	 * 
	 * @param geohabit the geohabit id
	 * @return true if any And or Or group references the geohabit
	 */
	public boolean isSegmentAffectedByGeohabit(int geohabit) {
		
		// Set true at the first group that references the id; no levels are compared.
		boolean greaterLevel = false;
		
		if(this.andGroups != null) {
			for(AndGroup tempAndRule : andGroups) {
				// A group references the id if the id is in its geohabit list, or is a key in its
				// levels or metadata map. The map checks use get != null, so a key mapped to a
				// null value does not count. The int argument is boxed to Integer for both
				// contains and get.
				if(tempAndRule.getGeohabits() != null && tempAndRule.getGeohabits().contains(geohabit)) {
					greaterLevel = true;
					break;
				} else if(tempAndRule.getLevels() != null && tempAndRule.getLevels().get(geohabit) != null) {
					greaterLevel = true;
					break;
				} else if(tempAndRule.getMetadataValues() != null && tempAndRule.getMetadataValues().get(geohabit) != null) {
					greaterLevel = true;
					break;
				}
			}
		}

		// OR groups are scanned only when no AND group matched. For example, an id found in the
		// second AND group returns true without touching orGroups. If both lists are null, the
		// result is false.
		if(this.orGroups != null && !greaterLevel) {
			for(OrGroup tempAndRule : this.orGroups) {
				if(tempAndRule.getGeohabits() != null && tempAndRule.getGeohabits().contains(geohabit)) {
					greaterLevel = true;
					break;
				} else if(tempAndRule.getLevels() != null && tempAndRule.getLevels().get(geohabit) != null) {
					greaterLevel = true;
					break;
				} else if(tempAndRule.getMetadataValues() != null && tempAndRule.getMetadataValues().get(geohabit) != null) {
					greaterLevel = true;
					break;
				}
			}
		}
		
		return greaterLevel;
	}
	
	public void setAndGroups(List<AndGroup> andGroups) {
		this.andGroups = andGroups;
	}
	public void setCategories(List<String> categories) {
		this.categories = categories;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOrGroups(List<OrGroup> orGroups) {
		this.orGroups = orGroups;
	}
	public void setSectors(List<String> sectors) {
		this.sectors = sectors;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
