package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class contains the information of the Or Group
 * Represents the group for al the OR sentence. It has the type ,list of geohabit, geohabit level and geohabit with metadata
 * In the type it has the next options:
 * CONTAINS_GEOHABITS 
 * CONTAINS_GEOHABITS_MIN_LEVELS 
 * DO_NOT_CONTAINS_GEOHABITS 
 * 
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class OrGroup extends Group {

	private String type = null;
	private List<Integer> geohabits = null;
	private Map<Integer, String> levels = null;
	private Map<Integer, List<String>> metadataValues = null;

	/**
	 * Leaves type null; Jackson can use this constructor when reading JSON.
	 */
	public OrGroup(){
		
	}
	
	public OrGroup(String type) {
		this.type = type;
	}
	
	/**
	 * Adds geohabit without any level definition.
	 *
	 * @param geoHabits the geohabit id
	 * @return Or group
	 */
	public OrGroup addGeoHabit(Integer geoHabits){
		// The single-id overloads wrap the id in a one-element array and delegate to the array
		// versions.
		return addGeoHabit(new Integer[]{geoHabits});
	}
	
	/**
	 * Adds geohabit with level definition.
	 *
	 * @param geoHabits the geohabit id
	 * @param level the geohabit level
	 * @return Or group
	 */
	public OrGroup addGeoHabit(Integer geoHabits, String level){
		return addGeoHabit(new Integer[]{geoHabits}, level);
	}
	
	/**
	 * Adds geohabit with level and metadata definition.
	 *
	 * @param geoHabits the geohabit id
	 * @param level the geohabit level
	 * @param metadataValues the metadata for the geohabit
	 * @return Or group
	 */
	public OrGroup addGeoHabit(Integer geoHabits, String level, String[] metadataValues){
		return addGeoHabit(new Integer[]{geoHabits}, level, metadataValues);
	}
	
	/**
	 * Adds geohabit with metadata definition.
	 *
	 * @param geoHabits the geohabit id
	 * @param metadataValues the metadata for the geohabit
	 * @return Or group
	 */
	public OrGroup addGeoHabit(Integer geoHabits, String[] metadataValues){
		return addGeoHabit(new Integer[]{geoHabits}, metadataValues);
	}
	
	/**
	 * Add list of geohabits without any level definition.
	 *
	 * @param geoHabits the geohabits id list
	 * @return Or group
	 */
	public OrGroup addGeoHabit(Integer[] geoHabits){
		// Ids are appended with no duplicate check, so adding the same id twice lists it twice.
		// The levels map is untouched here.
		if(this.geohabits == null) {
			this.geohabits = new ArrayList<Integer>();
		}
		
		for(int i = 0; i < geoHabits.length; i++) {
			this.geohabits.add(geoHabits[i]);
		}
		
		return this;
	}
	
	/**
	 * Add list of geohabits with level definition.
	 *
	 * @param geoHabits the geohabits id list
	 * @param level the level for every geohabit
	 * @return Or group
	 */
	public OrGroup addGeoHabit(Integer[] geoHabits, String level){
		if(this.geohabits == null) {
			this.geohabits = new ArrayList<Integer>();
		}
		
		// Only overloads that take a level create this map, so it stays null, and absent from
		// JSON, when no level is ever given.
		if(this.levels == null) {
			this.levels = new HashMap<Integer, String>();
		}

		for(int i = 0; i < geoHabits.length; i++) {
			this.geohabits.add(geoHabits[i]);
			// One level per id: a later call for the same id overwrites the earlier level, even
			// though the list holds the id twice.
			this.levels.put(geoHabits[i], level);
		}
		
		return this;
	}
	
	/**
	 * Add list of geohabits with level and metadata definition.
	 * 
	 * @param geoHabits the geohabits id list
	 * @param level the level for every geohabit
	 * @param metadataValues the metadata for every geohabit
	 * @return Or group
	 */
	public OrGroup addGeoHabit(Integer[] geoHabits, String level, String[] metadataValues){
		// metadataValues must not be null, since Arrays.asList on a null array throws
		// NullPointerException.
		if(this.geohabits == null) {
			this.geohabits = new ArrayList<Integer>();
		}
			
		if(this.levels == null) {
			this.levels = new HashMap<Integer, String>();
		}

		if(this.metadataValues == null) {
			this.metadataValues = new HashMap<Integer, List<String>>();
		}
			
		for(int i = 0; i < geoHabits.length; i++) {
			this.geohabits.add(geoHabits[i]);
			this.levels.put(geoHabits[i], level);
			// Each id gets its own ArrayList copy, so changing one id's metadata leaves the other
			// ids and the caller's array untouched.
			this.metadataValues.put(geoHabits[i], new ArrayList<String>(Arrays.asList(metadataValues)));
		}
		
		return this;
	}
	
	/**
	 * Add list of geohabits with metadata definition.
	 * 
	 * @param geoHabits the geohabits id list
	 * @param metadataValues the metadata for every geohabit
	 * @return Or group
	 */
	public OrGroup addGeoHabit(Integer[] geoHabits, String[] metadataValues){
		if(this.geohabits == null) {
			this.geohabits = new ArrayList<Integer>();
		}
			
		// Same as above: metadataValues must not be null, and a repeated id has its metadata
		// replaced by the latest call.
		if(this.metadataValues == null) {
			this.metadataValues = new HashMap<Integer, List<String>>();
		}
			
		for(int i = 0; i < geoHabits.length; i++) {
			this.geohabits.add(geoHabits[i]);
			this.metadataValues.put(geoHabits[i], new ArrayList<String>(Arrays.asList(metadataValues)));
		}
		
		return this;
	}
	
	public List<Integer> getGeohabits() {
		return geohabits;
	}
	public Map<Integer, String> getLevels() {
		return levels;
	}
	public Map<Integer, List<String>> getMetadataValues() {
		return metadataValues;
	}
	public String getType() {
		return type;
	}
	public void setGeohabits(List<Integer> geoHabits) {
		this.geohabits = geoHabits;
	}
	public void setLevels(Map<Integer, String> levels) {
		this.levels = levels;
	}
	public void setMetadataValues(Map<Integer, List<String>> metadataValues) {
		this.metadataValues = metadataValues;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
