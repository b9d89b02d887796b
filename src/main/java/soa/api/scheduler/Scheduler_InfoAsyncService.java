/*
 * Queries the remote soa.api.scheduler.info-async service for a given ticket and returns the
 * reply, whose data is a BatchService, through a callback listener. ParametersIn carries the
 * ticket and request settings, and its execute passes them to a Service created by NewInstance.
 * Service runs a ConnectionRunnable on a one-thread executor for an AsyncCallbackListener,
 * otherwise inline. The runnable sends a GET with the ticket as an extra named ticket, parses the
 * JSON into ParametersOut, retries once after a fresh login on message code 1006, and routes the
 * reply by its response value to onSuccess, onWarning or onError.
 */
package soa.api.scheduler;

import com.pelmerex.AsyncCallbackListener;
import com.pelmerex.Error;
import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ICallbackListener;
import com.pelmerex.Utility;
import com.pelmerex.services.IService;
import com.pelmerex.services.IServiceFactory;
import com.pelmerex.services.IServiceParametersIn;
import com.pelmerex.services.IServiceParametersInFactory;
import com.pelmerex.services.IServiceParametersOut;
import com.pelmerex.services.IServiceParametersOutFactory;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.BatchService;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;
import soa.api.scheduler.Scheduler_InfoAsyncService.ParametersOut.SimplifiedMessage;

public interface Scheduler_InfoAsyncService {

	/**
	 * Service name placed after the API name in the request path; no id is appended, so the path
	 * ends here.
	 */
	public static final String SERVICE = "soa.api.scheduler.info-async";
	
	/**
	 * Output passed to onSuccess and onWarning; its message is set on every path before the
	 * listener is called.
	 */
	static public class ParametersOut implements IServiceParametersOut {
	    
	    private SimplifiedMessage message = null;

	    public SimplifiedMessage getMessage() {
	        return this.message;
	    }
	    public void setMessage(SimplifiedMessage message) {
	    	this.message = message;
	    }
	    /**
	     * Gson maps the JSON reply onto these fields by name; data is read as a single
	     * BatchService, and response, code and message text come from Bean.
	     */
	    static public class SimplifiedMessage extends Bean {
    
	    	private String type = null; 
	    	private Authenticate authenticate = null;
	    	private BatchService data = null;
	    	private String ticket = null;
	    	private Paging paging = null;
	    	public Authenticate getAuthenticate() { return authenticate; } 
	    	public BatchService getData() { return data; } 
	    	public Paging getPaging() { return paging; } 
	    	public String getTicket() { return ticket; } 
	    	public String getType() { return type; } 
	    	public void setAuthenticate(Authenticate authenticate) { this.authenticate=authenticate; } 
	    	public void setData(BatchService data) { this.data=data; } 
	    	public void setPaging(Paging paging) { this.paging=paging; } 
	    	public void setTicket(String ticket) { this.ticket=ticket; } 
	    	public void setType(String type) { this.type=type; } 
	    }
	}
	
	/**
	 * Holds the ticket and request settings; setTicket and the with methods return this so calls
	 * can chain before execute.
	 */
	static public class ParametersIn implements IServiceParametersIn {
    
		/**
		 * Static and filled once, so all instances share the same name-to-type table.
		 */
		static private HashMap<String,String> m_hmTypes = new HashMap<String,String>();
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		private String	i_ticket = null;

    	static {
	    	m_hmTypes.put("i_ticket","java.lang.String");
	    }
	    
		@Override
		public String getExtraHeader() {
			return this.extra;
		}
		@Override
		public String getParameterType(String p_strName) { 
			// Returns java.lang.String for i_ticket and null for any other name, because only that
			// key is stored.
			return m_hmTypes!=null?m_hmTypes.get(p_strName):null; 
		}
		@Override
		public String[] getParametersNames() {
			// Same single name as the key in m_hmTypes, in the same order as getParametersTypes.
			return new String[]{"i_ticket"};
		}
		@Override
		public String[] getParametersTypes() {
			return new String[]{"java.lang.String"};
		}
		@Override
		public String getScheduled() {
			return this.scheduled;
		}
		@Override
		public String getTimeZone() {
			return this.timezone;
		}
		@Override
		public boolean isAsync() {
			return this.isAsync;
		}

	    
    	public String getTicket() { return i_ticket; } 
    	/**
    	 * The ticket is not put in the path; the runnable sends it as an extra named ticket, and
    	 * null means no extra is sent.
    	 */
    	public ParametersIn setTicket(String i_ticket) { this.i_ticket=i_ticket; return this; } 

		/**
		 * Creates a fresh Service through NewInstance on every call and runs it with this object
		 * as input; the listener type decides whether this call blocks.
		 */
		public void execute(GeoQAuthenticate p_Auth, ICallbackListener p_Listener) {
			NewInstance.getInstance().execute(p_Auth, this, p_Listener);
		}
		
		public ParametersIn withTimeZone (String p_strTimeZone) {
			this.timezone = p_strTimeZone;
			return this;
		}
		public ParametersIn withExtra(String p_strExtra) {
			this.extra = p_strExtra;
			return this;
		}
		public ParametersIn withScheduleCron(String p_strScheduledCron) {
			this.scheduled = p_strScheduledCron;
			return this;
		}
		/**
		 * Only the flag passed to retrieveGetString changes; the thread used is chosen in
		 * Service.execute from the listener type.
		 */
		public ParametersIn withAsynchronousExecution() {
			this.isAsync = true;
			return this;
		}	    
	}
		
	static public class NewInstance {

		static public ParametersIn getInputData() {
			// The cast relies on getParemetersInInstance naming ParametersIn as the class to
			// create.
			return (ParametersIn) Scheduler_InfoAsyncService.NewInstance.getInstance().getParemetersInInstance();
		}

		/**
		 * Names Service as the implementation on the factory instance before asking it to create
		 * one, so each call returns a new service.
		 */
		static public IService getInstance() {
	        IServiceFactory.ServiceFactory oServiceFactory = IServiceFactory.ServiceFactory.getInstance();
	        oServiceFactory.setImplementationClassName(Service.class.getName());
	        return oServiceFactory.create();
	    }
	
		static public class Service implements IService {
	
		    @Override
		    public void execute(GeoQAuthenticate p_oAuth, IServiceParametersIn p_mapIn, ICallbackListener p_listener) {
		    	// Anything thrown while building the runnable or starting the executor reaches the
		    	// caller's own listener as code -1.
		    	try {
		    		ConnectionRunnable oConnection = new ConnectionRunnable(p_oAuth,p_mapIn,p_listener);
		    		// Only an AsyncCallbackListener gets a background thread; any other listener
		    		// has its callback run before this method returns.
		    		if ( p_listener instanceof AsyncCallbackListener ) {
			    		// Per-call pool: shutdown after submit still runs the submitted task and
			    		// then lets the single thread end.
			    		ExecutorService executor = Executors.newFixedThreadPool(1);
			    		executor.submit(oConnection);
			    		executor.shutdown();
		    		} else {
		    			oConnection.execute();
		    		}
		    	} catch (Exception oException) {
		    		p_listener.onError(new Error("-1","Connection error"));
		    	}
		    }
		    
		    @Override
		    public IServiceParametersIn getParemetersInInstance() {
		        IServiceParametersInFactory.ServiceParametersInFactory oServiceFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
		        oServiceFactory.setImplementationClassName(ParametersIn.class.getName());
		        return oServiceFactory.create();
		    }
		    @Override
		    public IServiceParametersOut getParemetersOutInstance() {
		        IServiceParametersOutFactory.ServiceParametersOutFactory oServiceFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
		        oServiceFactory.setImplementationClassName(ParametersOut.class.getName());
		        return oServiceFactory.create();
		    }
	
		    public class ConnectionRunnable implements Runnable {
				
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;
				
				public ConnectionRunnable(GeoQAuthenticate p_Auth, IServiceParametersIn p_mapIn, ICallbackListener p_Listener) {
					this.auth = p_Auth;
					this.p_mapIn = p_mapIn;
					// Callbacks go through this SingleOutcomeListener wrapper, not straight to the
					// caller's listener.
					this.listener = new com.pelmerex.SingleOutcomeListener(p_Listener);
				}
				
				public void execute () {
				    // Built before the try so the fallback paths below can still attach a message
				    // to it.
				    IServiceParametersOutFactory.ServiceParametersOutFactory oServiceFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
			        oServiceFactory.setImplementationClassName(ParametersOut.class.getName());
			        IServiceParametersOut out = oServiceFactory.create();
					try {	
						// With API name A the URL is getURL() followed directly by
						// json/exec/A/soa.api.scheduler.info-async, so getURL() has to end with a
						// slash.
						String strURL =
							this.auth.getURL() + 
							"json/exec/" + this.auth.getApi() + "/" + 
							Scheduler_InfoAsyncService.SERVICE;
						// Carries the ticket to the request; with ticket T the list holds one
						// Extra named ticket with value T, and it is empty when the ticket is
						// null.
						ArrayList<Extra> arExtra = new ArrayList<Extra>();
						if ( p_mapIn!=null && p_mapIn.getParametersNames()!=null ) {
							if (((ParametersIn)p_mapIn).getTicket()!=null && 
									((ParametersIn)p_mapIn).getTicket().getClass().getName().equals("java.lang.String")) {
								arExtra.add(new Extra("ticket",((ParametersIn)p_mapIn).getTicket().toString()));
							}
						}
						
						Gson oJsonParser = new Gson();
						// A GET with the current token and the caller's settings; a null p_mapIn
						// passes the check above but throws here and ends in the outer catch as
						// code -1.
						String strJson = Utility.getInstance().retrieveGetString(strURL, this.auth.getToken(), 
								p_mapIn.isAsync(),p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(),arExtra);
						if (strJson!=null) {
							try {
								SimplifiedMessage message = oJsonParser.fromJson(strJson, SimplifiedMessage.class);
								((ParametersOut)out).setMessage(message);
								if ("ERROR".equals(message.getResponse())) {
									// Only code 1006 with a non-null token triggers the login and
									// the one retry; the retry's own 1006 is reported as a plain
									// error.
									if ( "1006".equals(message.getMessageCode()) && this.auth.getToken()!=null ) {
										// Log in again with the same identification type, then retry once
										switch (this.auth.getUserType()) {
											case GeoQAuthenticate.APPLICATION_USER_AUTH: {
												this.auth.getLogin().loginAsApplication();
												break;
											}
											case GeoQAuthenticate.REGISTERED_USER_AUTH: {
												this.auth.getLogin().loginAsUser();
												break;
											}
											case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: {
												this.auth.getLogin().loginAsDevice();
												break;
											}
											case GeoQAuthenticate.ANONYMOUS_AUTH: {
												this.auth.getLogin().loginAsAnonymous();
												break;
											}
											// For an unlisted user type no login happens, yet the
											// request is still repeated with the token auth
											// already has.
											default:
												break;
										};
										// Reads getToken() again after the login call, so the
										// retry uses whatever token auth holds now; arExtra is
										// reused, so the ticket is sent again.
										strJson = Utility.getInstance().retrieveGetString(strURL, this.auth.getToken(), 
												p_mapIn.isAsync(),p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(),arExtra);
										// A null reply to the retry is reported like a null first reply.
										if (strJson!=null) {
											try {
												message = oJsonParser.fromJson(strJson, SimplifiedMessage.class);
												((ParametersOut)out).setMessage(message);
												if ("ERROR".equals(message.getResponse())) {
													this.listener.onError(new Error(message.getMessageCode(),message.getMessage()));
												} else {
													if ("WARNING".equals(message.getResponse())) {
											    		this.listener.onWarning(out);
											    	} else {
											    		if ("OK".equals(message.getResponse())) {
													    	this.listener.onSuccess(out);
											    		} else {
											    			this.listener.onError(new Error(message.getMessageCode(), message.getMessage()));
											    		}
													}
												}
											} catch (Exception oException) {
												// The retry's unparseable reply falls back the same
												// way as the first attempt's.
												message = new SimplifiedMessage();
												message.setMessage("ERROR");
												((ParametersOut)out).setMessage(message);
												this.listener.onError(new Error(message.getMessageCode(),message.getMessage()));
											}
										} else {
											message = new SimplifiedMessage();
											message.setMessage("ERROR");
											((ParametersOut)out).setMessage(message);
											this.listener.onError(new Error(message.getMessageCode(),message.getMessage()));
										}
							    	} else {
										// Other error codes, and 1006 with no token, are reported
										// straight away with no login attempt.
										this.listener.onError(new Error(message.getMessageCode(),message.getMessage()));
							    	}
								} else {
							    	if ("WARNING".equals(message.getResponse())) {
							    		this.listener.onWarning(out);
							    	} else {
							    		if ("OK".equals(message.getResponse())) {
									    	this.listener.onSuccess(out);
							    		} else {
							    			this.listener.onError(new Error(message.getMessageCode(), message.getMessage()));
							    		}
									}
								}
							} catch (Exception oException) {
								// Unparseable JSON reports a fresh message with text "ERROR". An
								// exception from a listener callback inside this try lands here too,
								// after its outcome, and is not reported.
								SimplifiedMessage message = new SimplifiedMessage();
								message.setMessage("ERROR");
								((ParametersOut)out).setMessage(message);
								this.listener.onError(new Error(message.getMessageCode(),message.getMessage()));
							}
						} else {
							// A null first reply gets a fresh message with text ERROR, and that
							// message's code and text build the Error.
							SimplifiedMessage message = new SimplifiedMessage();
							message.setMessage("ERROR");
							((ParametersOut)out).setMessage(message);
							this.listener.onError(new Error(message.getMessageCode(),message.getMessage()));
						}
					} catch (Exception oException) {
			    		// Catches failures outside the parse blocks, such as a null auth while
			    		// building the URL or a request call that throws, and reports code -1 with
			    		// Connection error.
			    		this.listener.onError(new Error("-1","Connection error"));
					}
		    	}
				
				@Override
				public void run() {
					// On the executor thread anything escaping execute is discarded; execute
					// already catches Exception and turns it into an onError call.
					try {
						execute();
					} catch (Exception oException) { }
				}
			}
		}
	}
	
}
