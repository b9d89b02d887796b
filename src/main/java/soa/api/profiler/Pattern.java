package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * A pattern of a geohabit: the place type it is seen at, and when.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Pattern implements Serializable {
	private String type = null;
	private String from = null;
	private String to = null;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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
