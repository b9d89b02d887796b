/*
 * A process to run, with an id, a name and an array of Parameters. Both lookups scan the array in
 * order and return the first parameter whose name equals the key, so with duplicate names later
 * entries are never found. Both return null when the array is null or nothing matches.
 */
package soa.api.common.services;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Process implements Serializable {

	private String id = null;
	private String name = null;
	private Parameter[] parameters = null;
	
	
	
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	
	public String getParameter(String key) {
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++) {
				// A null key throws NullPointerException once the array has an entry, and a match
				// whose Value is null throws here too. Only the string side of Value is returned,
				// so an object-only Value yields null.
				if (key.equals(parameters[i].getName())) {
					return parameters[i].getValue().getValue();
				}
			}	
		}
		return null;
	}
	
	public Parameter[] getParameter() {
		return parameters;
	}
	
	public Parameter getParameterObject(String key) {
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++) {
				if (key.equals(parameters[i].getName())) {
					return parameters[i];
				}
			}	
		}
		return null;
	}
	
	
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public void setParameter(Parameter[] parameters) {
		this.parameters = parameters;
	}
	
	
}
