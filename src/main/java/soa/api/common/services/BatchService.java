/*
 * Record of one batch run. It holds caller details (auth type, API name and key, device, account,
 * token, ticket, user agent, timezone), what to run (a process name, a Process object and extra
 * data) and three timestamps: pending, processing and ended. The long constructor fills the
 * request side and the pending time. accountId, message and the processing and ended times are set
 * only through their setters. With Jackson NON_NULL, null strings and objects are dropped from
 * JSON, but the primitive timestamps and authType are always written.
 */
package soa.api.common.services;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class BatchService implements Serializable {

	/**
	 * Primitive longs are 0 until set, so 0 here means no time has been recorded for that stage.
	 */
	private long pendingTimestamp;
	private long processingTimestamp;
	private long endedTimestamp;
	/**
	 * Starts at -1, and the no-arg constructor leaves it there; the long constructor replaces it.
	 */
	private int authType = -1;
	private String apiname = null;
	private String apikey = null;
	private String mobileDeviceId = null;	
	private String accountId = null;
	private String token = null;
	private String ticket = null;
	private String userAgent = null;
	private String timezone = null;
	private String extra = null;
	private String process = null;
	/**
	 * Kept next to the process string. The constructor sets both, and nothing here ties one to the
	 * other.
	 */
	private Process proc = null;
	private soa.api.common.services.Message message = null;
	
	
	/**
	 * Leaves every field at its default, with authType at -1, the timestamps at 0 and the rest
	 * null, so setters must fill anything needed.
	 */
	public BatchService() {		
	}
	
	
	/**
	 * accountId is not a parameter, so it stays null here, and processingTimestamp and
	 * endedTimestamp stay 0.
	 */
	public BatchService(long pendingTimestamp, int authType, String apiname, String apikey, String mobileDeviceId, String token, String ticket,
			String userAgent, String timezone, String process,	Process proc, String extra) { 
		this.pendingTimestamp = pendingTimestamp; 
		this.authType = authType;
		this.apiname = apiname;
		this.apikey = apikey;
		this.mobileDeviceId = mobileDeviceId;
		this.token = token;
		this.ticket = ticket;
		this.userAgent = userAgent;
		this.timezone = timezone;
		this.extra = extra;
		this.process = process;
		this.proc = proc;
	}


	public String getAccountId() {
		return accountId;
	}


	public String getApikey() {
		return apikey;
	}


	public String getApiname() {
		return apiname;
	}


	public int getAuthType() {
		return authType;
	}


	public long getEndedTimestamp() {
		return endedTimestamp;
	}


	public String getExtra() {
		return extra;
	}


	public Message getMessage() {
		return message;
	}


	public String getMobileDeviceId() {
		return mobileDeviceId;
	}


	public long getPendingTimestamp() {
		return pendingTimestamp;
	}


	

	public Process getProc() {
		return proc;
	}


	public String getProcess() {
		return process;
	}


	public long getProcessingTimestamp() {
		return processingTimestamp;
	}


	public String getTicket() {
		return ticket;
	}


	public String getTimezone() {
		return timezone;
	}


	public String getToken() {
		return token;
	}


	public String getUserAgent() {
		return userAgent;
	}


	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}


	public void setApikey(String apikey) {
		this.apikey = apikey;
	}


	public void setApiname(String apiname) {
		this.apiname = apiname;
	}


	public void setAuthType(int authType) {
		this.authType = authType;
	}


	public void setEndedTimestamp(long endedTimestamp) {
		this.endedTimestamp = endedTimestamp;
	}


	public void setExtra(String extra) {
		this.extra = extra;
	}


	


	public void setMessage(Message message) {
		this.message = message;
	}


	public void setMobileDeviceId(String mobileDeviceId) {
		this.mobileDeviceId = mobileDeviceId;
	}


	public void setPendingTimestamp(long pendingTimestamp) {
		this.pendingTimestamp = pendingTimestamp;
	}


	


	public void setProc(Process proc) {
		this.proc = proc;
	}


	public void setProcess(String process) {
		this.process = process;
	}


	public void setProcessingTimestamp(long processingTimestamp) {
		this.processingTimestamp = processingTimestamp;
	}


	public void setTicket(String ticket) {
		this.ticket = ticket;
	}


	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}


	public void setToken(String token) {
		this.token = token;
	}


	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	
	
}
