/*
 * Full service message. It adds to Bean's response fields a type, authentication data, a Process
 * to run, a ticket, paging state and a base class. The MESSAGE_TYPE constants are candidate values
 * for type, but setType accepts any string.
 */
package soa.api.common.services;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Message extends Bean {

	public static String MESSAGE_TYPE_AUTHENTICATE = "AUTHENTICATION";
	public static String MESSAGE_TYPE_TRANSACTION = "TRANSACTION";

	public static String MESSAGE_TYPE_EXECUTE = "EXECUTION";
	public static String MESSAGE_TYPE_BATCH_EXECUTE = "BATCH_EXECUTION";
	
	
	private String type = null;
	private Authenticate authenticate = null;
	private Process process = null;
	private String ticket = null;
	private Paging paging = null;
	/**
	 * A raw Class with no generic bound, so any class can be stored and nothing checks it against
	 * the other fields.
	 */
	private Class baseType = null;
	
	public Authenticate getAuthenticate() {
		return authenticate;
	}
	
	public Class getBaseType() {
		return baseType;
	}
	
	public Paging getPaging() {
		return paging;
	}
	public Process getProcess() {
		return process;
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
	public void setBaseType(Class baseType) {
		this.baseType = baseType;
	}
	
	
	public void setPaging(Paging paging) {
		this.paging = paging;
	}
	public void setProcess(Process process) {
		this.process = process;
	}
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	
}
