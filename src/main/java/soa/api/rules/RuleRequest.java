/*
 * Carries up to four optional rule criteria: language, place, platform and time. Jackson omits any
 * of them that are null when it serializes the request.
 */
package soa.api.rules;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class RuleRequest {
	private Language languaje = null;
	private Place place = null;
	private Platform platform = null;
	private Time time = null;
	
	public RuleRequest(){
		
	}
	
	/**
	 * Only language and place are set here, so platform and time stay null and are left out of the
	 * JSON unless their setters are called.
	 */
	public RuleRequest(Language languaje, Place place) {
		this.languaje = languaje;
		this.place = place;
	}


	public Language getLanguaje() {
		return languaje;
	}

	public Place getPlace() {
		return place;
	}

	public Platform getPlatform() {
		return platform;
	}

	public Time getTime() {
		return time;
	}

	public void setLanguaje(Language languaje) {
		this.languaje = languaje;
	}

	public void setPlace(Place place) {
		this.place = place;
	}

	public void setPlatform(Platform platform) {
		this.platform = platform;
	}

	public void setTime(Time time) {
		this.time = time;
	}
	
	
}
