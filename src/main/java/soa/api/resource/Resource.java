package soa.api.resource;

import com.fasterxml.jackson.annotation.JsonInclude;

import soa.api.common.services.ResourceId;

/**
 * A resource the server keeps, such as an app or a scheduled task.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Resource extends ResourceId {
	private String name = null;
	private String type = null;
	private String url = null;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
