/*
 * Holds a rule's date and timezone as plain strings; nothing here parses or checks either, and
 * each is left out of the JSON while it is null.
 */
package soa.api.rules;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * The time a rule applies to.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Time implements Serializable {
	private String date = null;
	private String timezone = null;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
}
