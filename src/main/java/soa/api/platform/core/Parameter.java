package soa.api.platform.core;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * A named parameter of an app.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Parameter implements Serializable {
	private String name = null;
	private String value = null;

	public Parameter() {
	}

	public Parameter(String name, String value) {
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
