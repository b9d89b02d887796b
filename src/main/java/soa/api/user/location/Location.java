/*
 * Holds either a user's location, as latitude, longitude and accuracy strings, or a country,
 * region or city with a count of locations in it. Nothing in the class ties particular fields
 * together. Fields start null and any still null are left out of the JSON, so each form serializes
 * only what was set.
 */
package soa.api.user.location;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * A location of a user, or a country, region or city with the number of locations counted in it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Location implements Serializable {
	private String latitude = null;
	private String longitude = null;
	private String accuracy = null;
	private String country = null;
	private String region = null;
	private String city = null;
	/**
	 * A boxed Long lets a plain location leave the count null and omit it, instead of writing 0.
	 */
	private Long count = null;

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

	public String getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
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

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}
}
