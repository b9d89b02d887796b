package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import soa.api.common.Extra;
import soa.api.common.services.ResourceId;

/**
 * This class contains the information of a month grid. 
 * Represents the scope for a month
 * 
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MonthGrid extends ResourceId {

	private int month = 0;
	private List<Integer> geohabits = null;
	private Map<Integer, String> levels = null;
	private Map<Integer, List<Extra>> metadata = null;
	
	// checks if the grid contains the geohabit id
		private boolean containsGeogabit(int geohabitId){
			boolean result = false;
			
			if(geohabits != null) {
				for(int tempGeohabit : geohabits) {
					if(tempGeohabit == geohabitId) {
						result = true;
					}
				}
			}
			
			return result;
		}
		
		/**
		 * Only "high" and "medium" can win, compared case-sensitively; any other or null left
		 * level returns false. Example: stored "low", new "medium" gives true; stored "high", new
		 * "medium" gives false.
		 */
		private boolean isGreater(String leftLevel, String rightLevel){
			if("high".equals(leftLevel) || ("medium".equals(leftLevel) && !"high".equals(rightLevel))) {
				return true;
			}
			
			return false;
		}
		
		/**
		 * Add geo habit to month. If geohabit exists updates level if necessary. If geohabit does not 
		 * exists adds id and level. The metadata list is put when given.
		 * 
		 * @param geohabitId the geohabit id
		 * @param level the geohabit level
		 * @param values the metadata for the geohabit
		 */
		public void addGeohabit(int geohabitId, String level, List<Extra> values) {
			
			if(this.geohabits == null){
				this.geohabits = new ArrayList<Integer>();
			}
			
			if(this.levels == null) {
				this.levels = new HashMap<Integer, String>();
			}
			
			if(this.metadata == null) {
				this.metadata = new HashMap<Integer, List<Extra>>();
			}

			// A repeated id never gets a second list entry, and its level can only rise, never
			// fall.
			if(!containsGeogabit(geohabitId)){ // adds to the geohabit list to the grid
				geohabits.add(geohabitId);
				// adds geohabit with critical level
				levels.put(geohabitId, level);
			} else { // geohabit already assigned to the grid, so updates level if necessary
				if(isGreater(level, levels.get(geohabitId))) {
					levels.put(geohabitId, level);
				}
			}
			
			// Non-null metadata replaces whatever was stored for this id; null keeps the earlier
			// metadata.
			if(values != null) { // add metadata
				metadata.put(geohabitId, values);
			}
		}
		
		public List<Integer> getGeohabits() {
			return geohabits;
		}

		public Map<Integer, String> getLevels() {
			return levels;
		}
		
		public Map<Integer, List<Extra>> getMetadata() {
			return metadata;
		}

		public int getMonth() {
			return month;
		}

		public void setGeohabits(List<Integer> geohabits) {
			this.geohabits = geohabits;
		}

		public void setLevels(Map<Integer, String> levels) {
			this.levels = levels;
		}
	
		public void setMetadata(Map<Integer, List<Extra>> metadata) {
			this.metadata = metadata;
		}
		
		public void setMonth(int month) {
			this.month = month;
		}
}
