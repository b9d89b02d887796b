package soa.api.platform.core;

import java.io.Serializable;

/**
 * An element of the platform, known by its name. The field has its own JSON key, so that a
 * subclass may keep a name of its own.
 */
public class ApiElement implements Serializable {
	private String elementName = null;

	public ApiElement() {
	}

	public ApiElement(String name) {
		this.elementName = name;
	}

	public String getName() {
		return elementName;
	}
}
