package soa.api.common;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * A period when something is active, its bounds as "yyyy-MM-dd HH:mm:ss" in UTC.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Event implements Serializable {
	private String from = null;
	private String to = null;

	public Event() {
	}

	public Event(String from, String to) {
		this.from = from;
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
