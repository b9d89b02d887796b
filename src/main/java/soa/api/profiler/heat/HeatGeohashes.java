/*
 * Holds the geohashes for morning, afternoon and night as three lists and renders them as one
 * CSV-style row. formatHeader gives the column names in the same order that formatToRecord fills
 * the columns. Each column is its list joined by commas, or an empty string when the list is null.
 */
package soa.api.profiler.heat;

import java.util.ArrayList;
import java.util.List;

public class HeatGeohashes {
	
	private List<String> morningHeats = null;
	private List<String> afternoonHeats = null;
	private List<String> nightHeats = null;
	
	public HeatGeohashes() {
		super();
	}

	public HeatGeohashes(List<String> morningHeats, List<String> afternoonHeats, List<String> nightHeats) {
		super();
		this.morningHeats = morningHeats;
		this.afternoonHeats = afternoonHeats;
		this.nightHeats = nightHeats;
	}
	
	/**
	 * Static, so a header can be written before any record exists.
	 */
	public static String[] formatHeader() {
		String[] headers = { "MorningHeats", "AfternoonHeats", "NightHeats" };
		return headers;
	}
	
	public String[] formatToRecord() {

		List<String> cols = new ArrayList<>();
		cols.add((getMorningHeats() == null) ? "" : getAsList(getMorningHeats()));
		cols.add((getAfternoonHeats() == null) ? "" : getAsList(getAfternoonHeats()));
		cols.add((getNightHeats() == null) ? "" : getAsList(getNightHeats()));

		return cols.toArray(new String[cols.size()]);
	}

	public List<String> getAfternoonHeats() {
		return afternoonHeats;
	}

	/**
	 * Puts a comma between items, so ["abc", "def"] becomes "abc,def"; an empty list yields an
	 * empty string.
	 */
	public String getAsList(List<String> geohashes) {
		String str = "";
		for (String geohash : geohashes) {
			if (!"".equals(str)) {
				str = new StringBuilder(str).append(",").toString();
			}
			str = new StringBuilder(str).append(geohash).toString();
		}
		return str;
	}

	public List<String> getMorningHeats() {
		return morningHeats;
	}

	public List<String> getNightHeats() {
		return nightHeats;
	}

	public void setAfternoonHeats(List<String> afternoonHeats) {
		this.afternoonHeats = afternoonHeats;
	}

	public void setMorningHeats(List<String> morningHeats) {
		this.morningHeats = morningHeats;
	}

	public void setNightHeats(List<String> nightHeats) {
		this.nightHeats = nightHeats;
	}

}
