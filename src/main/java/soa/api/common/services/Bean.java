/*
 * Base response that carries a status string, a message code, a message and an exit event.
 * formatHeader gives column names and formatToRecord gives the matching values in the same order,
 * so the two must change together. Message and SimplifiedMessage extend it to add request data.
 */
package soa.api.common.services;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Bean implements Serializable {

	/**
	 * These are candidate values for the response field; setResponse accepts any string.
	 */
	public static String RESPONSE_OK = "OK";
	public static String RESPONSE_WARNING = "WARNING";
	public static String RESPONSE_ERROR = "ERROR";
	private String response = null;
	private String messageCode = null;
	private String message = null;	
	private String exitEvent = null;
	
	
	public static String[] formatHeader() {
		String[] header = {"Response", "MessageCode", "Message"};
		return header;
	}
	
	/**
	 * Nulls become empty strings, so each row has exactly three cells. For example, response "OK"
	 * with no code or message gives ["OK", "", ""]. exitEvent is not included.
	 */
	public String[] formatToRecord() {
		
		List<String> listRecord = new ArrayList<>();
		listRecord.add((this.getResponse() == null) ? "" : this.getResponse());
		listRecord.add((this.getMessageCode() == null) ? "" : this.getMessageCode());
		listRecord.add((this.getMessage() == null) ? "" : this.getMessage());
		
		String[] record = listRecord.toArray(new String[listRecord.size()]);
		return record;
	}
	

	public String getExitEvent() {
		return exitEvent;
	}
	
	public String getMessage() {
		return message;
	}

	

	public String getMessageCode() {
		return messageCode;
	}

	public String getResponse() {
		return response;
	}

	public void setExitEvent(String exitEvent) {
		this.exitEvent = exitEvent;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMessageCode(String messageCode) {
		this.messageCode = messageCode;
	}

	public void setResponse(String response) {
		this.response = response;
	}
	
	
}
