/*
 * Carries the result of applying a template: its name, type and subtype, plus the resulting text.
 * Unlike Template it has no id or url and does not extend ResourceId. Its fields start null, and
 * any that stay null are dropped from the JSON.
 */
package soa.api.template;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * The text of a template once its variables are applied.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TemplateApplied implements Serializable {
	private String name = null;
	private String type = null;
	private String subType = null;
	private String text = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
