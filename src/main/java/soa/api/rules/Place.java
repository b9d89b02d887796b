/*
 * Names a rule's place as country, region and city strings, each set on its own; any left null is
 * omitted when written as JSON, so a place may carry only some of the three.
 */
package soa.api.rules;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * The place a rule applies to.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Place implements Serializable {
	private String country = null;
	private String region = null;
	private String city = null;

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
