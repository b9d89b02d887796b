package soa.api.template;

import soa.api.common.Extra;

/**
 * A variable of a template and the value that replaces it.
 */
public class TemplateVariable extends Extra {

	public TemplateVariable() {
	}

	public TemplateVariable(String name, String value) {
		super(name, value);
	}
}
