/*
 * JAXB root element that carries a token, a resource id and a serializer class name, with plain
 * getters and setters and no checks. Message and SimplifiedMessage each hold one of these.
 */
package soa.api.common.services;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Authenticate implements Serializable {

	private String token = null;
	private String serializerClass = null;
	private String resourceId = null;
	
	
	public String getResourceId() {
		return resourceId;
	}
	public String getSerializerClass() {
		return serializerClass;
	}
	public String getToken() {
		return token;
	}
	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}
	public void setSerializerClass(String serializerClass) {
		this.serializerClass = serializerClass;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
