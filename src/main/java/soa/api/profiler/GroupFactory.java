/*
 * Static helpers that each return a new, empty AndGroup or OrGroup preset to one of three type
 * strings: contains geohabits, contains geohabits with minimum levels, or does not contain
 * geohabits. These are the type options listed on OrGroup.
 */
package soa.api.profiler;

public class GroupFactory {

	public static AndGroup createAndGroupWithGeohabits(){
		return new AndGroup("CONTAINS_GEOHABITS");
	}

	public static AndGroup createAndGroupWithGeohabitsWithMinLevel(){
		return new AndGroup("CONTAINS_GEOHABITS_MIN_LEVELS");
	}
	
	public static AndGroup createAndGroupWithoutGeohabits(){
		return new AndGroup("DO_NOT_CONTAINS_GEOHABITS");
	}

	public static OrGroup createOrGroupWithGeohabits(){
		return new OrGroup("CONTAINS_GEOHABITS");
	}
	public static OrGroup createOrGroupWithGeohabitsWithMinLevel(){
		return new OrGroup("CONTAINS_GEOHABITS_MIN_LEVELS");
	}
	
	public static OrGroup createOrGroupWithoutGeohabits(){
		return new OrGroup("DO_NOT_CONTAINS_GEOHABITS");
	}
}
