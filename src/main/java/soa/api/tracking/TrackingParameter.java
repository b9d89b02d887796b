package soa.api.tracking;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * A parameter of a tracking: a name and a value.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TrackingParameter implements Serializable {
	private String name = null;
	private String value = null;

	public TrackingParameter() {
	}

	public TrackingParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
