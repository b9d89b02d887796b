/*
 * Lighter form of Message. It keeps Bean's response fields, type, authentication, ticket and
 * paging, but carries an arbitrary data object in place of a Process and has no base class field.
 */
package soa.api.common.services;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SimplifiedMessage extends Bean {

	private String type = null;
	private Authenticate authenticate = null;
	/**
	 * No type is recorded with this payload, so readers need to know its runtime type to use it.
	 */
	private Object data = null;
	private String ticket = null;
	private Paging paging = null;
	
	public Authenticate getAuthenticate() {
		return authenticate;
	}
	
	public Object getData() {
		return data;
	}
	public Paging getPaging() {
		return paging;
	}
	
	public String getTicket() {
		return ticket;
	}
	
	public String getType() {
		return type;
	}
	public void setAuthenticate(Authenticate authenticate) {
		this.authenticate = authenticate;
	}
	public void setData(Object data) {
		this.data = data;
	}
	
	public void setPaging(Paging paging) {
		this.paging = paging;
	}
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
}
