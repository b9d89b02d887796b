package soa.api.storage;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * A property of a stored file.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Property implements Serializable {
	private String name = null;
	private String value = null;

	public Property() {
	}

	public Property(String name, String value) {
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
