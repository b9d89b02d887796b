package soa.api.tracking;

import soa.api.common.Extra;

/**
 * A parameter of a tracking: a name and a value.
 */
public class TrackingParameter extends Extra {

	public TrackingParameter() {
	}

	public TrackingParameter(String name, String value) {
		super(name, value);
	}
}
