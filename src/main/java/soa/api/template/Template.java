/*
 * Describes a template file by name, description, type, subtype and url, on top of the resource id
 * inherited from ResourceId. Every field is a plain string that is set independently and starts
 * null. NON_NULL leaves the unset fields out of the JSON, so a template may be sent with only some
 * of them filled.
 */
package soa.api.template;

import com.fasterxml.jackson.annotation.JsonInclude;

import soa.api.common.services.ResourceId;

/**
 * A template file kept by the server.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Template extends ResourceId {
	private String name = null;
	private String description = null;
	private String type = null;
	private String subType = null;
	private String url = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
