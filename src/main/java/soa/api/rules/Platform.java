/*
 * Wraps one platform string for a rule; it stays null until the constructor or setter gives it a
 * value, and is left out of the JSON while null.
 */
package soa.api.rules;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * The platform a rule applies to.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Platform implements Serializable {
	private String platform = null;

	public Platform() {
	}

	public Platform(String platform) {
		this.platform = platform;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}
}
