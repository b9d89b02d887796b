/*
 * Wraps one language string for a rule; it stays null until the constructor or setter gives it a
 * value, and is left out of the JSON while null.
 */
package soa.api.rules;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * The language a rule applies to.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Language implements Serializable {
	private String language = null;

	public Language() {
	}

	public Language(String language) {
		this.language = language;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
