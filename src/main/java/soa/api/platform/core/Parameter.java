package soa.api.platform.core;

import soa.api.common.Extra;

/**
 * A named parameter of an app.
 */
public class Parameter extends Extra {

	public Parameter() {
	}

	public Parameter(String name, String value) {
		super(name, value);
	}
}
