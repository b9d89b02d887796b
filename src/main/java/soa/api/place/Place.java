/*
 * Holds one place record as a JSON-mapped bean. Its identity comes from the inherited resource id.
 * It carries descriptive text, a position as a geohash and latitude/longitude strings, a radius, a
 * link, a distance, a layer id, and two optional lists of extra values and events. The
 * constructors fill the core fields, the setters replace any field, and the add methods create the
 * lists only when something is first added.
 */
package soa.api.place;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import soa.api.common.Event;
import soa.api.common.Extra;
import soa.api.common.services.ResourceId;

/**
 * NON_NULL makes Jackson drop every field that is still null, so a place built with the short
 * constructor is written without distance, layerId, extra or events.
 */
@JsonInclude( value = JsonInclude.Include.NON_NULL)
public class Place 
	extends ResourceId
{
    private String                   name        = null; 	
    private String                   description = null;	
	private String                   geohash     = null;
	private String                 	 latitude    = null;	
	private String                 	 longitude   = null;	
	private String                 	 radius      = null;
	private String                   url         = null;
	/**
	 * Neither constructor sets this; only setDistance fills it.
	 */
	private String                   distance    = null;
	private List<Extra>              extra       = null;
	private List<Event>   		     events      = null;
	
	/**
	 * Also left out of both constructors, so it stays null until setLayerId is called.
	 */
	private String layerId         = null;
	
	public Place()
	{
		super();
	}
	
	/**
	 * Leaves extra and events null; the first addExtra or addEvent call creates each list.
	 */
	public Place(String resourceId,
			     String name,			    	 
			     String description,		    	 
			     String geohash,
			     String latitude,			
			     String longitude,			
			     String radius,
			     String url)
	{
		setResourceId(resourceId);
		this.name = name;
		this.description = description;
		this.geohash = geohash;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.url = url;
	}
	
	/**
	 * Stores the given lists as they are, so later add calls append to the caller's own list
	 * objects.
	 */
	public Place(String resourceId,
		         String name,			    	 
			     String description,		    	 
			     String geohash,
			     String latitude,			
			     String longitude,			
			     String radius,
			     String url,
			     List<Extra> extra,
			     List<Event> events)
	{
		setResourceId(resourceId);
		this.name = name;
		this.description = description;
		this.geohash = geohash;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.url = url;
		this.extra = extra;
		this.events = events;
	}
	
	/**
	 * Creates the list on first use. For example, two calls on a fresh place leave a two-element
	 * ArrayList, while a place with no events keeps null and is written without the field.
	 */
	public void addEvent(Event event)
	{
		if (this.getEvents() == null)
			this.events = new ArrayList<Event>();
		this.events.add(event);
	}

	/**
	 * Uses the same lazy creation as addEvent, applied to the extra list.
	 */
	public void addExtra(Extra extra)
	{
		if (this.getExtra() == null)
			this.extra = new ArrayList<Extra>();
		this.extra.add(extra);
	}	
	
    public String getDescription()
	{
		return this.description;
	}
	
	public String getDistance()
	{
		return this.distance;
	}
	
	public List<Event> getEvents()
	{
		return this.events;
	}

	public List<Extra> getExtra()
	{
		return this.extra;
	}
	
	public String getGeohash()
	{
		return this.geohash;
	}
	
	public String getLatitude()
	{
		return this.latitude;
	}	
	
	public String getLayerId()
	{
		return this.layerId;
	}
	
	public String getLongitude()
	{
		return this.longitude;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public String getRadius()
	{
		return this.radius;
	}
	
	public String getUrl()
	{
		return this.url;
	}
	
	public void setDescription (String description)
	{
		this.description = description;
	}	
	
	public void setDistance (String distance)
	{
		this.distance = distance;
	}	

	/**
	 * Replaces the list reference; passing null means the next addEvent starts a new list.
	 */
	public void setEvents (List<Event> events)
	{
		this.events = events;
	}

	public void setExtra (List<Extra> extra)
	{
		this.extra = extra;
	}	

	public void setGeohash (String geohash)
	{
		this.geohash = geohash;
	}	
	
	public void setLatitude (String latitude)
	{
		this.latitude = latitude;
	}

	public void setLayerId (String layerId)
	{
		this.layerId = layerId;
	}
		
	public void setLongitude (String longitude)
	{
		this.longitude = longitude;
	}	

	public void setName (String name)
	{
		this.name = name;
	}	
	
	public void setRadius (String radius)
	{
		this.radius = radius;
	}	

	public void setUrl (String url)
	{
		this.url = url;
	}
}
