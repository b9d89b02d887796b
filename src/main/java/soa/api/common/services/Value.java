/*
 * Holds a parameter value either as a string or as an object, and each constructor fills only one
 * of the two. Process.getParameter reads only the string side, so a Value built from an object
 * gives null there.
 */
package soa.api.common.services;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Value implements Serializable {

	private String value = null;
	private Object objectValue = null;
	
	
	public Value() {}
	
	public Value(Object objectValue) {
		this.objectValue = objectValue;
	}
	
	public Value(String value) {
		this.value = value;
	}
	
	public Object getObjectValue() {
		return objectValue;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setObjectValue(Object objectValue) {
		this.objectValue = objectValue;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	
	
}
