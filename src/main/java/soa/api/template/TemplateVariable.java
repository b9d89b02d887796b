package soa.api.template;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * A variable of a template and the value that replaces it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TemplateVariable implements Serializable {
	private String name = null;
	private String value = null;

	public TemplateVariable() {
	}

	public TemplateVariable(String name, String value) {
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
