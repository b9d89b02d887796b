/*
 * Holds one tracking record as a serializable bean: page URL, process name, user agent, auth code,
 * site id, visitor id, location strings and a list of name/value parameters. Jackson's NON_NULL
 * setting leaves unset object fields out of the JSON, but trackingSiteId is a primitive int, so it
 * is always written, as -1 when never set.
 */
package soa.api.tracking;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class Tracking implements Serializable 
{
	/**
	 * Stays null until the first addParameter call, so a record with no parameters has no
	 * "parameters" key in its JSON rather than an empty array.
	 */
	private List<TrackingParameter> parameters = null; 
	private String pageURL = null;
	private String processName = null;
	private String userAgent = null;
	private String authCode = null;
	/**
	 * -1 marks "not set", because a primitive int cannot be null.
	 */
	private int trackingSiteId = -1;
	private String visitorId = null;
	/**
	 * Latitude and longitude are kept as the strings given; nothing here parses or range-checks
	 * them.
	 */
	private String latitude = null;
	private String longitude = null;
	private String country = null;
	private String region = null;
	private String city = null;

	/**
	 * Sets every field to the same default as its initializer.
	 */
	public Tracking()
	{
		this.parameters = null;
		this.authCode = null;
		this.trackingSiteId = -1;
		this.visitorId = null;
		this.latitude = null;
		this.longitude = null;
		this.country = null;
		this.region = null;
		this.city = null;
		this.pageURL = null;
		this.processName = null;
		this.userAgent = null;
	}
	
	
	
	/**
	 * Only the three given fields are set; all others keep their "unset" defaults.
	 */
	public Tracking(String p_pageURL, String p_processName, String p_userAgent)
	{
		this.pageURL = p_pageURL;
		this.processName = p_processName;
		this.userAgent = p_userAgent;
		this.parameters = null;
		this.authCode = null;
		this.trackingSiteId = -1;
		this.visitorId = null;
		this.latitude = null;
		this.longitude = null;
		this.country = null;
		this.region = null;
		this.city = null;
	}



	/**
	 * Creates the list lazily, then appends. Names are not checked for duplicates: calling
	 * addParameter("a","1") twice leaves two entries, in insertion order.
	 */
	public void addParameter(String p_name, String p_value)
	{
		if(this.parameters == null)
		{
			this.parameters = new ArrayList<TrackingParameter>();
		}
		
		TrackingParameter track = new TrackingParameter(p_name, p_value);
		
		this.parameters.add(track);
	}
	
	
	
	public String getAuthCode() 
	{
		return authCode;
	}

	public String getCity() 
	{
		return city;
	}

	public String getCountry() 
	{
		return country;
	}

	public String getLatitude() 
	{
		return latitude;
	}

	public String getLongitude() 
	{
		return longitude;
	}

	public String getPageURL() 
	{
		return pageURL;
	}

	/**
	 * Returns the field itself, so it is null when no parameter was added, and changes to the
	 * returned list change this record.
	 */
	public List<TrackingParameter> getParameters() 
	{
		return parameters;
	}

	public String getProcessName() 
	{
		return processName;
	}

	public String getRegion() 
	{
		return region;
	}



	public int getTrackingSiteId() 
	{
		return trackingSiteId;
	}



	public String getUserAgent() 
	{
		return userAgent;
	}



	public String getVisitorId() 
	{
		return visitorId;
	}



	public void setAuthCode(String authCode) 
	{
		this.authCode = authCode;
	}
	
	

	public void setCity(String city) 
	{
		this.city = city;
	}



	public void setCountry(String country) 
	{
		this.country = country;
	}



	public void setLatitude(String latitude) 
	{
		this.latitude = latitude;
	}



	public void setLongitude(String longitude) 
	{
		this.longitude = longitude;
	}
	


	public void setPageURL(String pageURL) 
	{
		this.pageURL = pageURL;
	}
	


	public void setProcessName(String processName) 
	{
		this.processName = processName;
	}



	public void setRegion(String region) 
	{
		this.region = region;
	}



	public void setTrackingSiteId(int trackingSiteId) 
	{
		this.trackingSiteId = trackingSiteId;
	}


	public void setUserAgent(String userAgent) 
	{
		this.userAgent = userAgent;
	}



	public void setVisitorId(String visitorId) 
	{
		this.visitorId = visitorId;
	}
}
