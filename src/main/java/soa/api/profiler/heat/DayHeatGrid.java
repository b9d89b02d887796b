/*
 * Tracks, for one day, how often each geohash is seen in three periods (morning, afternoon,
 * night), together with the latest capture time of each. Every period has a count map and a
 * timestamp map, created together on first use and reached through the period switches.
 * addHeatGeohash counts visits; once a period holds ten geohashes, it evicts the least-seen one
 * before inserting a new one, breaking ties by the oldest capture time. Setting a count map
 * replaces its timestamps with an empty map.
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
public class DayHeatGrid extends ResourceId {
	
	public final static int MORNING = 1;
	public final static int AFTERNOON = 2;
	public final static int NIGHT = 3;
	
	/**
	 * Cap on geohashes kept per period; reaching it triggers eviction in addHeatGeohash.
	 */
	private final static int MAX_LIST_SIZE = 10;

	private int day = 1;
	
	private Map<String, Integer> geohashMorning = null;
	private Map<String, Long> geohashMorningTimestamp = null;
	private Map<String, Integer> geohashAfternoon = null;
	private Map<String, Long> geohashAfternoonTimestamp = null;
	private Map<String, Integer> geohashNight = null;
	private Map<String, Long> geohashNightTimestamp = null;
	
	private void createList(int period) {

		switch (period) {
		case MORNING:
			geohashMorning = new HashMap<>();
			geohashMorningTimestamp = new HashMap<>();
			break;
		case AFTERNOON:
			geohashAfternoon = new HashMap<>();
			geohashAfternoonTimestamp = new HashMap<>();
			break;
		case NIGHT:
			geohashNight = new HashMap<>();
			geohashNightTimestamp = new HashMap<>();
			break;
		}
	}
	
	/**
	 * Picks the geohash to evict: first the lowest count, then, if several share it, the one with
	 * the earliest capture time, where a missing time counts as 0. Example: counts {a=1, b=3, c=1}
	 * with times a=500 and c=200 give c. Equal times keep the first key in map iteration order.
	 */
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
				if ((worstKey == null) || (collectionTimestamp.getOrDefault(key, 0L) < earliest)) {
					earliest = collectionTimestamp.getOrDefault(key, 0L);
					worstKey = key;
				}
			}
			return worstKey;
		} 
		return forbidden.get(0);
	}
	
	/**
	 * Returns null for a period other than the three constants; addHeatGeohash then throws inside
	 * its try, and the call changes nothing.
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

	private Map<String, Long> getListTimestamp(int period) {
		switch (period) {
		case MORNING:
			return geohashMorningTimestamp;
		case AFTERNOON:
			return geohashAfternoonTimestamp;
		case NIGHT:
			return geohashNightTimestamp;
		}
		return null;
	}

	/**
	 * A repeat geohash gets its count raised by one and its time refreshed. Example with morning
	 * full at ten entries and a new geohash: the worst entry leaves both maps, the new one goes in
	 * with count 1, and its time is stored.
	 */
	public void addHeatGeohash(int period, String geohash, long capturedAt) {
		try {
			if (getList(period) == null) {
				createList(period);
			}
			if (getList(period).containsKey(geohash)) {
				// Geohash already in the list (increase occurrences)
				int occurrences = getList(period).get(geohash);
				occurrences++;
				getList(period).put(geohash, occurrences);
			} else {
				// Geohash not in the list (add new entry)
				
				// The list is full: evict the worst geohash
				if (getList(period).size() == MAX_LIST_SIZE) {
					String worstGeohash = findWorstGeohash(getList(period), getListTimestamp(period));
					getList(period).remove(worstGeohash);
					getListTimestamp(period).remove(worstGeohash);
				}
				getList(period).put(geohash, 1); // Insert with 1 occurrence
			}
			// Runs on both branches, so the stored time is the most recent capture, which is what
			// tie-breaking compares.
			getListTimestamp(period).put(geohash, capturedAt); // Record the latest capture time
		} catch (Exception e) {
		}
	}

	public int getDay() {
		return day;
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

	public void setDay(int day) {
		this.day = day;
	}

	public void setGeohashAfternoon(Map<String, Integer> geohashAfternoon) {
		this.geohashAfternoon = geohashAfternoon;
		// Times for the replaced counts are dropped, so these geohashes tie-break as time 0 until
		// they are captured again.
		this.geohashAfternoonTimestamp = new HashMap<>();
	}

	public void setGeohashMorning(Map<String, Integer> geohashMorning) {
		this.geohashMorning = geohashMorning;
		this.geohashMorningTimestamp = new HashMap<>();
	}

	public void setGeohashNight(Map<String, Integer> geohashNight) {
		this.geohashNight = geohashNight;
		this.geohashNightTimestamp = new HashMap<>();
	}

}
