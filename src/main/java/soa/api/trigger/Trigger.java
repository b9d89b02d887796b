/*
 * Holds the serialized settings of a trigger (place, layer, text, link, template, extras, events
 * and a weekly time window) and decides whether it is active now. isActive applies up to three
 * filters in order: the event windows checked in UTC, then the weekday against days, then the
 * hour-minute range through checkTime. The null-or-list fields are shared by the add methods,
 * which create each list on first use. Jackson leaves null fields out of the JSON output.
 */
package soa.api.trigger;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import soa.api.common.Event;
import soa.api.common.Extra;
import soa.api.common.services.ResourceId;
import soa.api.template.TemplateVariable;
import soa.api.util.DateFormater;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Trigger extends ResourceId{
	
	/**
	 * Possible values of type; isActive never reads type, so these have no effect on activity
	 * here.
	 */
	public static final String TYPE_BEACON = "beacon";
	public static final String TYPE_ONCE_A_DAY = "once-a-day";
	public static final String TYPE_ONLY_ONCE = "only-once";
	public static final String TYPE_ONE_DEVICE_ONLY_AND_DISABLE = "one-device-only-and-disable";
	public static final String TYPE_ONCE_A_MONTH = "once-a-month";
	
	private String placeId = null;
	private String layerId = null;
	private String name = null;
	private String description = null;
	private String type = null;
	private String text = null;
	private String url = null;
	private String template = null;
	private List<TemplateVariable> templateVariables = null;
	private List<Extra> extra = null;
	private List<Event> events = null;
	/**
	 * timeFrom and timeTo are read by checkTime as "HH:mm", with hours at positions 0-1 and
	 * minutes at 3-4.
	 */
	private String timeFrom = null;
	private String timeTo = null;
	/**
	 * Matched by substring against an upper-cased English weekday, so any case and separator work,
	 * for example "monday,friday".
	 */
	private String days = null;

	public Trigger() {	}	
	/**
	 * Leaves events null, so isActive skips the event check for triggers built this way.
	 */
	public Trigger(String id, String name, String description, String type, String text, String url) {
		super(id);
		this.name = name;
		this.description = description;
		this.type = type;
		this.text = text;
		this.url = url;
	}
	
	public Trigger(String id, String name, String description, String type, String text, String url, List<Extra> extra, List<Event> events) {
		super(id);
		this.name = name;
		this.description = description;
		this.type = type;
		this.text = text;
		this.url = url;
		this.extra = extra;
		this.events = events;
	}	

	// Keeps state only if the current time in the given timezone lies within timeFrom..timeTo (HH:mm)
	private boolean checkTime(String timezone, boolean state) {
		
		Calendar calendarNow = Calendar.getInstance();
		calendarNow.setTime(DateFormater.getFecha(DateFormater.getFechaTimezone(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss", timezone), "yyyy-MM-dd HH:mm:ss"));
		long fechaActualMillis = calendarNow.getTimeInMillis();
		
		// The clones keep calendarNow's date, seconds and milliseconds and replace only hour and
		// minute. For example, "09:30" gives hour 9 and minute 30. A value shorter than five
		// characters throws StringIndexOutOfBoundsException, and non-digits throw
		// NumberFormatException.
		Calendar calendarFrom = (Calendar) calendarNow.clone();
		calendarFrom.set(Calendar.HOUR_OF_DAY, Integer.parseInt(getTimeFrom().substring(0, 2)) );
		calendarFrom.set(Calendar.MINUTE, Integer.parseInt(getTimeFrom().substring(3, 5)) );
		long fechaFromMillis = calendarFrom.getTimeInMillis();
		
		Calendar cal3 = (Calendar) calendarNow.clone();			
		cal3.set(Calendar.HOUR_OF_DAY, Integer.parseInt(getTimeTo().substring(0, 2)) );
		cal3.set(Calendar.MINUTE, Integer.parseInt(getTimeTo().substring(3, 5)) );
		long fechaToMillis = cal3.getTimeInMillis();

		// Both bounds are inclusive. Because seconds are carried over, at 17:00:40 with timeTo
		// "17:00" the end also holds 17:00:40, so the trigger is still in range.
		if (fechaActualMillis < fechaFromMillis || fechaActualMillis > fechaToMillis) {
			state = false;
		}
		
		return state;
	}
	
	/**
	 * Appends to the existing list, so a list passed to setEvents is modified in place.
	 */
	public void addEvent(Event event) {
		if(getEvents() == null)
			this.events = new ArrayList<Event>();
		this.events.add(event);
	}
	
	public void addExtra(Extra extra) {
		if(getExtra() == null)
			this.extra = new ArrayList<Extra>();
		this.extra.add(extra);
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

	public String getLayerId() {
		return layerId;
	}
	
	public String getName() {
		return name;
	}	
	
	public String getPlaceId() {
		return placeId;
	}
	
	public String getTemplate() {
		return template;
	}
	
	public List<TemplateVariable> getTemplateVariables() {
		return templateVariables;
	}

	public String getText() {
		return text;
	}
	
	public String getTimeFrom() {
		return timeFrom;
	}
	
	public String getTimeTo() {
		return timeTo;
	}
	
	public String getType() {
		return type;
	}
	
	public String getUrl() {
		return url;
	}

	/**
	 * Returns true when no filter rejects the trigger. With events null, timeFrom/timeTo null and
	 * days null, the result is true.
	 */
	public boolean isActive(String timezone) {
		boolean state = true;
		// A non-null but empty events list leaves state false, so the trigger is inactive
		// regardless of the other settings.
		if (getEvents() != null) {
			// With events present, the trigger is active only while one of them is running
			state = false;
			for (Event e : getEvents()) {
				// All three values are epoch milliseconds, so the UTC zone on the calendars does
				// not change the comparison. Both event bounds are inclusive.
				TimeZone tzUTC = TimeZone.getTimeZone("UTC");
				Calendar calendarFrom = Calendar.getInstance();
				calendarFrom.setTimeZone(tzUTC);
				calendarFrom.setTime(DateFormater.getFechaTimezone(e.getFrom(), "yyyy-MM-dd HH:mm:ss", "UTC"));
				long millisFrom = calendarFrom.getTimeInMillis();
				
				Calendar calendarTo = Calendar.getInstance();
				calendarTo.setTimeZone(tzUTC);
				calendarTo.setTime(DateFormater.getFechaTimezone(e.getTo(), "yyyy-MM-dd HH:mm:ss", "UTC"));
				long millisTo = calendarTo.getTimeInMillis();
				
				Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				long millisNow = cal.getTimeInMillis();

				if(millisFrom <= millisNow && millisNow <= millisTo){
					state = true;
					break;
				}
			}
		}
		
		// Weekday and time checks run only if the event step passed or was skipped, and they can
		// only turn the state off.
		if (state) {

			DateFormat formatDay = new SimpleDateFormat("EEEE", Locale.ENGLISH);
			// This is the full English day name in upper case, such as "MONDAY", in timezone.
			formatDay.setTimeZone(TimeZone.getTimeZone(timezone));
			String today = formatDay.format(Calendar.getInstance().getTime()).toUpperCase();
			
			if (getTimeFrom() != null && getTimeTo() != null) {
				// A time window applies only on matching days. When days is null, every day
				// matches.
				if(getDays() == null || getDays().toUpperCase().contains(today)){
					state = checkTime(timezone, state);
				}
				else{
					state = false;
				}
			}
			else{
				// Without a complete time window, only the day filter decides the result. A window
				// with only one of timeFrom or timeTo set is ignored.
				if(getDays() == null || getDays().toUpperCase().contains(today)){
					state = true;
				}
				else{
					state = false;
				}
			}
		}
		
		return state;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEvents(List<Event> events) {
		this.events = events;
	}

	public void setExtra(List<Extra> extra) {
		this.extra = extra;
	}

	public void setLayerId(String layerId) {
		this.layerId = layerId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	/**
	 * Stored for serialization only; nothing in this class reads the template fields.
	 */
	public void setTemplateVariables(List<TemplateVariable> templateVariables) {
		this.templateVariables = templateVariables;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTimeFrom(String timeFrom) {
		this.timeFrom = timeFrom;
	}

	public void setTimeTo(String timeTo) {
		this.timeTo = timeTo;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}	
}
