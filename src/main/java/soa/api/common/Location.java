package soa.api.common;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * A place on the map, as the server's geolocation of an address gives it: its coordinates and the country, region and city it lies in.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Location implements Serializable {
	private String latitude = null;
	private String longitude = null;
	private String country = null;
	private String region = null;
	private String city = null;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
