/*
 * Holds a point as two boxed Double coordinates; each is null until set, and NON_NULL leaves a
 * null coordinate out of the JSON instead of writing it as null.
 */
package soa.api.geohish;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * The point of a place.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Location implements Serializable {
	private Double latitude = null;
	private Double longitude = null;

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
}
