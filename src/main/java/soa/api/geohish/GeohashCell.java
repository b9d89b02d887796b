/*
 * Carries one proximity-search result for a place and decides whether it is active now for a given
 * time zone. isActive applies up to three filters in order. The event list comes first, then the
 * weekday list, then the daily hour window, and the window is handed to checkTime only when both
 * timeFrom and timeTo are set. No state is kept between calls, and every check reads the clock
 * again. Jackson leaves every null field out of the output.
 */
package soa.api.geohish;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import soa.api.common.Event;
import soa.api.common.Extra;
import soa.api.common.services.ResourceId;
import soa.api.util.DateFormater;

/**
 * GeohashCell representa los resultados de una consulta por proximidad
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GeohashCell extends ResourceId{
    
	private String placeId = null;
	private String placeOSMType = null;
	private String tag = null;
	private List<Extra> metadata = null;
	private List<Event> events = null;
	/**
	 * timeFrom and timeTo are read by checkTime as "HH:mm": characters 0-1 give the hour and 3-4
	 * the minute, so "07:45" becomes 7 and 45.
	 */
	private String timeFrom = null;
	private String timeTo = null;
	/**
	 * days is matched by an upper-cased substring search for the full English weekday name, so
	 * "Monday,friday" passes on FRIDAY.
	 */
	private String days = null;
	
	
	/**
	 * Can only lower isActive. It returns false when the place's current local time falls outside
	 * today's timeFrom-to-timeTo window, and otherwise returns the flag unchanged. Both times must
	 * be non-null and in HH:mm form: a shorter string throws StringIndexOutOfBoundsException and
	 * non-digits throw NumberFormatException.
	 */
	private boolean checkTime(String timezone, boolean isActive) {
		
		Calendar systemNow = Calendar.getInstance();
		Calendar placeNow = Calendar.getInstance();
		String dateTo = DateFormater.getFechaTimezone(systemNow.getTime(), "yyyy-MM-dd HH:mm:ss", timezone);
		// placeNow is built from the current instant rendered for timezone and read back with the
		// same pattern, so both window bounds below are placed on that same date.
		placeNow.setTime(DateFormater.getFecha(dateTo, "yyyy-MM-dd HH:mm:ss"));
		long currentTimestamp = placeNow.getTimeInMillis();
		
		// The clones keep placeNow's date, seconds and milliseconds and change only hour and
		// minute, so each end is inclusive to the minute. With 09:00-18:00 and a current time of
		// 18:00:40, the end becomes 18:00:40, which is not greater, so the result stays active.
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
	
    public String getDays() {
		return days;
	}
    
	public List<Event> getEvents() {
		return events;
	}
	
	public List<Extra> getMetadata() {
		return metadata;
	}
	
	public String getPlaceId() {
		return placeId;
	}

	public String getPlaceOSMType() {
		return placeOSMType;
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
	
	/**
	 * Starts at true, and each later filter can only clear it. The event loop is the exception: it
	 * resets the flag to false and sets it true on the first event whose range contains the
	 * current UTC instant. A null event list skips that filter, while an empty non-null list
	 * leaves the result false.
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
				
				// Both ends are inclusive. The break stops at the first matching event, so a later
				// event that is already over cannot clear the flag.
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
			
			// With both times set, a day mismatch fails at once, and a match or a missing day list
			// goes on to checkTime. With either time missing, only the day list is checked.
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
	
	public void setDays(String days) {
		this.days = days;
	}
	
	public void setEvents(List<Event> events) {
		this.events = events;
	}
	
	public void setMetadata(List<Extra> metadata) {
		this.metadata = metadata;
	}
	
	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}
	
	public void setPlaceOSMType(String placeOSMType) {
		this.placeOSMType = placeOSMType;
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
	
}
