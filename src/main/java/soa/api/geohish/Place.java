/*
 * Describes a stored place with its geometry, coordinates, extra data and schedule, and decides
 * whether it is open now for a given time zone. isActive applies the event list, the weekday list
 * and the daily HH:mm window in that order, and calls checkTime for the window only when both
 * bounds are set. Each check reads the clock anew. addEvent and addExtra create their lists on
 * first use, so callers can append without setting a list first. Jackson omits null fields, but
 * the primitive timestamp is always written, as 0 when never set.
 */
package soa.api.geohish;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import soa.api.common.Event;
import soa.api.common.Extra;
import soa.api.common.services.ResourceId;
import soa.api.util.DateFormater;

/**
 * Define información que será devuelta dentro de las respuestas generadas por 
 * métodos HTTP relacionados con los places guardados en GeoHish
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Place extends ResourceId{
	
	private String OSMType = null;
	private String name = null;
	private String description = null;
	private String wkt = null;
	private String geohash = null;
	private String tag = null;
	private String latitude = null;
	private String longitude = null;
	private List<Extra> extra = null;
	private String layerId = null;
	private String country = null;
	private String source = null;
	private List<Event> events = null;
	/**
	 * Read as "HH:mm" by checkTime: "22:15" gives hour 22 and minute 15.
	 */
	private String timeFrom = null;
	private String timeTo = null;
	/**
	 * Compared by upper-cased substring search against the full English weekday name, so "saturday
	 * sunday" matches on SUNDAY.
	 */
	private String days = null;
	private Location location = null;
	/**
	 * Declared with the full name of the common Location class, so it is a different type from the
	 * one held in location.
	 */
	private soa.api.common.Location maxmindLocation = null;
	/**
	 * Primitive, so it is never null and is always serialized, as 0 until setTimestamp is called.
	 */
	private long timestamp = 0;
	
	/**
	 * Returns false when the place's local time now lies outside today's window and otherwise
	 * returns isActive as given, so it never turns an inactive result active. Both times must be
	 * non-null HH:mm strings: shorter text throws StringIndexOutOfBoundsException and non-digits
	 * throw NumberFormatException.
	 */
	private boolean checkTime(String timezone, boolean isActive) {
		
		Calendar systemNow = Calendar.getInstance();
		Calendar placeNow = Calendar.getInstance();
		String dateTo = DateFormater.getFechaTimezone(systemNow.getTime(), "yyyy-MM-dd HH:mm:ss", timezone);
		// The current instant is rendered for timezone and parsed back with the same pattern, and
		// the bounds below are set on that date.
		placeNow.setTime(DateFormater.getFecha(dateTo, "yyyy-MM-dd HH:mm:ss"));
		long currentTimestamp = placeNow.getTimeInMillis();
		
		// Only hour and minute change on the clones, so seconds and milliseconds match placeNow.
		// With a 08:30-12:00 window, 12:00:59 is still active and 12:01:00 is not.
		Calendar timeFrom = (Calendar) placeNow.clone();
		timeFrom.set(Calendar.HOUR_OF_DAY, Integer.parseInt(getTimeFrom().substring(0, 2)));
		timeFrom.set(Calendar.MINUTE, Integer.parseInt(getTimeFrom().substring(3, 5)));
		long fromTimestamp = timeFrom.getTimeInMillis();
		
		Calendar timeTo= (Calendar) placeNow.clone();
		timeTo.set(Calendar.HOUR_OF_DAY, Integer.parseInt(getTimeTo().substring(0, 2)));
		timeTo.set(Calendar.MINUTE, Integer.parseInt(getTimeTo().substring(3, 5)));
		long toTimestamp = timeTo.getTimeInMillis();
		
		if((currentTimestamp < fromTimestamp) || (currentTimestamp > toTimestamp)){
			isActive = false;
		}
		
		return isActive;
		
	}

	
    /**
     * Creates the list only while it is null, then appends. After the first call events is
     * non-null, so isActive reports true only while one of the events is current.
     */
    public void addEvent(Event event) {
		
		if(getEvents() == null){
			this.events = new ArrayList<Event>();
		}
		
		this.events.add(event);
	}
    
    /**
     * Lazily creates the list just as addEvent does. A list given earlier through setExtra is
     * appended to, not replaced.
     */
    public void addExtra(Extra extra) {
		
		if(getExtra() == null){
			this.extra = new ArrayList<Extra>();
		}
		
		this.extra.add(extra);
	}
    
	public String getCountry() {
		return country;
	}
	
	public String getDays() {
		return days;
	}
	
    public String getDescription() {
		return description;
	}

	public List<Event> getEvents() {
		return events;
	}

	public List<Extra> getExtra() {
		return extra;
	}

	public String getGeohash() {
		return geohash;
	}

	public String getLatitude() {
		return latitude;
	}
	
	public String getLayerId() {
		return layerId;
	}
	
    public Location getLocation() {
		return location;
	}
    
	public String getLongitude() {
		return longitude;
	}
	
    public soa.api.common.Location getMaxmindLocation() {
		return maxmindLocation;
	}
	
    public String getName() {
		return name;
	}
	
    public String getOSMType() {
		return OSMType;
	}
	
	public String getSource() {
		return source;
	}
	
    public String getTag() {
		return tag;
	}
    
    public String getTimeFrom() {
		return timeFrom;
	}
    
	public String getTimeTo() {
		return timeTo;
	}
    
	public long getTimestamp() {
		return timestamp;
	}
    
    public String getWkt() {
		return wkt;
	}
	
    /**
     * Starts at true, and the later filters can only clear it. The event loop resets the flag to
     * false and sets it back to true on the first event whose from-to range holds the current UTC
     * instant. A null event list skips the loop; an empty one leaves the result false.
     */
    public boolean isActive(String timezone) {
		
		boolean isActive = true;
		
		if(getEvents() != null){
			// With events, only active while one of them is current.
			isActive = false;
			for (Event event : getEvents()) {
				
				TimeZone UTC = TimeZone.getTimeZone("UTC");
				Calendar paramFrom = Calendar.getInstance(); 
				paramFrom.setTimeZone(UTC);
				paramFrom.setTime(DateFormater.getFechaTimezone(event.getFrom(), "yyyy-MM-dd HH:mm:ss", "UTC"));
				long fromTimestamp = paramFrom.getTimeInMillis(); 
				
				Calendar paramTo = Calendar.getInstance();
				paramTo.setTimeZone(UTC);
				paramTo.setTime(DateFormater.getFechaTimezone(event.getTo(), "yyyy-MM-dd HH:mm:ss", "UTC"));
				long toTimestamp = paramTo.getTimeInMillis();
				
				Calendar currentTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				long currentTimestamp = currentTime.getTimeInMillis();
				
				// The range is inclusive at both ends. The break keeps a later, non-matching event
				// from overwriting a match.
				if(fromTimestamp > currentTimestamp  || currentTimestamp > toTimestamp){
					isActive = false;
				}else {
					isActive = true;
					break;
				}
			}
		}
		
		if(isActive){
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
			// The weekday in timezone, as the hour window, as an upper-case full English name.
			sdf.setTimeZone(TimeZone.getTimeZone(timezone));
			String dayOfTheWeek = sdf.format(Calendar.getInstance().getTime()).toUpperCase();
			
			// A day mismatch fails before the hours are checked. With either time null, the
			// weekday list alone decides, and a null list passes.
			if((getTimeFrom() != null) && (getTimeTo() != null)){

				if((getDays() == null)
					|| getDays().toUpperCase().contains(dayOfTheWeek)){
					isActive = checkTime(timezone, isActive);
				} else {
					isActive = false;
				}
				
			} else {
				if((getDays() != null)
						&& !getDays().toUpperCase().contains(dayOfTheWeek)){
					isActive = false;
				}
			}
		}
		
		return isActive;
	}
    
	public void setCountry(String country) {
		this.country = country;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Passing null removes the event filter from isActive; passing an empty list makes isActive
	 * return false.
	 */
	public void setEvents(List<Event> events) {
		this.events = events;
	}

	public void setExtra(List<Extra> extra) {
		this.extra = extra;
	}

	public void setGeohash(String geohash) {
		this.geohash = geohash;
	}
	
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
	public void setLayerId(String layerId) {
		this.layerId = layerId;
	}
	
	public void setLocation(Location location) {
		this.location = location;
	}
	
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	public void setMaxmindLocation(soa.api.common.Location maxmindLocation) {
		this.maxmindLocation = maxmindLocation;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setOSMType(String oSMType) {
		OSMType = oSMType;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public void setTimeFrom(String timeFrom) {
		this.timeFrom = timeFrom;
	}
	
	public void setTimeTo(String timeTo) {
		this.timeTo = timeTo;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public void setWkt(String wkt) {
		this.wkt = wkt;
	}
	
}
