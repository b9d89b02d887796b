/*
 * Records, for one month, up to five distinct geohashes per period (morning, afternoon, night) in
 * maps from geohash to a count. Each period map is created on first use and chosen through a
 * switch on the period constant. addHeatGeohash only registers new geohashes, with a count of 0,
 * and reports how many the period now holds; it never raises a count.
 */
package soa.api.profiler.heat;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import soa.api.common.services.ResourceId;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class MonthHeatGrid extends ResourceId {
	
	public final static int MORNING = 1;
	public final static int AFTERNOON = 2;
	public final static int NIGHT = 3;
	
	/**
	 * Once a period holds five geohashes, further new ones are dropped rather than replacing an
	 * existing entry.
	 */
	private final static int MAX_LIST_SIZE = 5;

	private int month = 1;
	
	private Map<String, Integer> geohashMorning = null;
	private Map<String, Integer> geohashAfternoon = null;
	private Map<String, Integer> geohashNight = null;
	
	private void createList(int period) {

		switch (period) {
		case MORNING:
			geohashMorning = new HashMap<>();
			break;
		case AFTERNOON:
			geohashAfternoon = new HashMap<>();
			break;
		case NIGHT:
			geohashNight = new HashMap<>();
			break;
		}
	}
	
	private String findWorstGeohash(Map<String, Integer> collection, Map<String, Long> collectionTimestamp) {
		Set<String> keySet = collection.keySet();
		
		List<String> forbidden = new ArrayList<>();
		
		String worstKey = null;
		int worstOccurrences = 0;
		for (String key : keySet) { // Find the lowest value
			if ((worstKey == null) || (collection.get(key) < worstOccurrences)) {
				worstOccurrences = collection.get(key);
				worstKey = key;
			}
		}
		
		for (String key : keySet) { // Find the keys equal to worstOccurrences
			if (collection.get(key) == worstOccurrences) {
				forbidden.add(key);
			}
		}
		
		if (forbidden.size() != 1) { // We have more than one element with the lowest value
			worstKey = null;
			long earliest = 0;
			for (String key : forbidden) { // Find the oldest
				if ((worstKey == null) || (collectionTimestamp.get(key) < earliest)) {
					earliest = collectionTimestamp.get(key);
					worstKey = key;
				}
			}
			return worstKey;
		} else {
			return forbidden.get(0);
		}
	}
	
	/**
	 * Returns null for an unknown period, which makes addHeatGeohash throw inside its try and
	 * return 0.
	 */
	private Map<String, Integer> getList(int period) {
		switch (period) {
		case MORNING:
			return geohashMorning;
		case AFTERNOON:
			return geohashAfternoon;
		case NIGHT:
			return geohashNight;
		}
		return null;
	}

	/**
	 * Returns the size of the period map after the call. Example: with four morning geohashes, a
	 * new one is stored with 0 and 5 is returned; with five, another new one is ignored and 5 is
	 * returned again.
	 */
	public int addHeatGeohash(int period, String geohash) {
		int total = 0;
		
		try {
			if (getList(period) == null) {
				createList(period);
			}
			// A known geohash is left as it is, and its count is not raised.
			if (getList(period).containsKey(geohash)) {
				// Geohash already in the list
			} else {
				// Geohash not in the list (add new entry)
				
				// Only add while the list is below the max size
				if (getList(period).size() < MAX_LIST_SIZE) {
					getList(period).put(geohash, 0); // Insert with 0 occurrences
				}
			}
			// Counted after the insert, so the result includes the geohash just added.
			total = getList(period).size();
		} catch (Exception e) {
		}
		return total;
	}

	public Map<String, Integer> getGeohashAfternoon() {
		return geohashAfternoon;
	}

	public Map<String, Integer> getGeohashMorning() {
		return geohashMorning;
	}

	public Map<String, Integer> getGeohashNight() {
		return geohashNight;
	}

	public int getMonth() {
		return month;
	}

	public void setGeohashAfternoon(Map<String, Integer> geohashAfternoon) {
		this.geohashAfternoon = geohashAfternoon;
	}

	public void setGeohashMorning(Map<String, Integer> geohashMorning) {
		this.geohashMorning = geohashMorning;
	}

	public void setGeohashNight(Map<String, Integer> geohashNight) {
		this.geohashNight = geohashNight;
	}

	public void setMonth(int month) {
		this.month = month;
	}

}
