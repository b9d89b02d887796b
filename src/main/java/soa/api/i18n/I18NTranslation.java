/*
 * Pairs a language with the text of a literal in it. The no-argument constructor leaves both null,
 * which NON_NULL serialization omits; the two-argument one sets both at once.
 */
package soa.api.i18n;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * The text of a literal in one language.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class I18NTranslation implements Serializable {
	private String language = null;
	private String text = null;

	public I18NTranslation() {
	}

	public I18NTranslation(String language, String text) {
		this.language = language;
		this.text = text;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
