package soa.api.storage;

import soa.api.common.Extra;

/**
 * A property of a stored file.
 */
public class Property extends Extra {

	public Property() {
	}

	public Property(String name, String value) {
		super(name, value);
	}
}
