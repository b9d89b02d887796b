/*
 * Deletes a scheduler resource by calling the remote soa.api.scheduler.delete service and reports
 * the outcome to a callback listener. A caller fills a ParametersIn with a resource id and
 * optional async, schedule, time zone and extra header settings, then calls execute, which hands
 * it to the Service built by NewInstance. Service runs a ConnectionRunnable on a fresh one-thread
 * executor when the listener is an AsyncCallbackListener, otherwise on the calling thread. The
 * runnable posts to a URL built from the authentication data, parses the JSON reply into a
 * ParametersOut, may log in again and retry once, and routes the reply to onSuccess, onWarning or
 * onError.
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;
import soa.api.common.services.ResourceId;
import soa.api.scheduler.Scheduler_DeleteService.ParametersOut.SimplifiedMessage;

public interface Scheduler_DeleteService {

	/**
	 * Service name, used as the path segment that follows the API name and comes before any
	 * resource id.
	 */
	public static final String SERVICE = "soa.api.scheduler.delete";
	
	/**
	 * Result holder handed to onSuccess and onWarning. Its message is set before every callback,
	 * including the error paths, although onError receives an Error rather than this object.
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
	     * Gson target for the JSON reply, filled by matching field names. The response, message
	     * code and message text read by the runnable come from Bean; for this service data is a
	     * list of ResourceId.
	     */
	    static public class SimplifiedMessage extends Bean {
    
	    	private String type = null; 
	    	private Authenticate authenticate = null;
	    	private List<ResourceId> data = null;
	    	private String ticket = null;
	    	private Paging paging = null;
	    	public Authenticate getAuthenticate() { return authenticate; } 
	    	public List<ResourceId> getData() { return data; } 
	    	public Paging getPaging() { return paging; } 
	    	public String getTicket() { return ticket; } 
	    	public String getType() { return type; } 
	    	public void setAuthenticate(Authenticate authenticate) { this.authenticate=authenticate; } 
	    	public void setData(List<ResourceId> data) { this.data=data; } 
	    	public void setPaging(Paging paging) { this.paging=paging; } 
	    	public void setTicket(String ticket) { this.ticket=ticket; } 
	    	public void setType(String type) { this.type=type; } 
	    }
	}
	
	/**
	 * Input parameters plus request settings. Each setter and with method returns this so calls
	 * chain, for example
	 * getInputData().setResourceId(id).withAsynchronousExecution().execute(auth, listener).
	 */
	static public class ParametersIn implements IServiceParametersIn {
    
		/**
		 * Shared by all instances: maps each parameter name to its Java type name and is filled
		 * once by the static block.
		 */
		static private HashMap<String,String> m_hmTypes = new HashMap<String,String>();
	    // Configurable
	    private boolean isAsync = false;
	    private String scheduled = null;
	    private String timezone = null;
	    private String extra = null;	    
    	// Input paramenters
    	private String i_resourceId = null;

    	static {
	    	m_hmTypes.put("i_resourceId","java.lang.String");
	    }

		@Override
		public String getExtraHeader() {
			return this.extra;
		}
		@Override
		public String getParameterType(String p_strName) { 
			// Looks the name up in the static map, so i_resourceId gives java.lang.String and any
			// other name, null included, gives null.
			return m_hmTypes!=null?m_hmTypes.get(p_strName):null; 
		}
		@Override
		public String[] getParametersNames() {
			// Kept in step with getParametersTypes index by index and with the keys of m_hmTypes.
			return new String[]{"i_resourceId"};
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
	    
    	public String getResourceId() { return i_resourceId; } 
    	/**
    	 * The id is appended to the URL path as it stands; null leaves the URL ending at the
    	 * service name.
    	 */
    	public ParametersIn setResourceId(String i_resourceId) { this.i_resourceId=i_resourceId; return this; } 

		/**
		 * Builds a new Service through NewInstance on each call and passes this object as its
		 * parameters; the listener type decides whether this returns before the request finishes.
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
		/**
		 * The expression is forwarded as the request's scheduled value; nothing here checks it.
		 */
		public ParametersIn withScheduleCron(String p_strScheduledCron) {
			this.scheduled = p_strScheduledCron;
			return this;
		}
		/**
		 * Only sets the flag passed to the request call. Whether the work leaves the calling
		 * thread depends on the listener type in Service.execute.
		 */
		public ParametersIn withAsynchronousExecution() {
			this.isAsync = true;
			return this;
		}
	    
	}
		
	static public class NewInstance {

		static public ParametersIn getInputData() {
			// The cast holds because getParemetersInInstance names ParametersIn as the class for
			// the factory to create.
			return (ParametersIn) Scheduler_DeleteService.NewInstance.getInstance().getParemetersInInstance();
		}

		/**
		 * Each call names Service as the implementation class on the factory instance and then
		 * creates a new service from it.
		 */
		static public IService getInstance() {
	        IServiceFactory.ServiceFactory oServiceFactory = IServiceFactory.ServiceFactory.getInstance();
	        oServiceFactory.setImplementationClassName(Service.class.getName());
	        return oServiceFactory.create();
	    }
	
		static public class Service implements IService {
	
		    @Override
		    public void execute(GeoQAuthenticate p_oAuth, IServiceParametersIn p_mapIn, ICallbackListener p_listener) {
		    	// Failures while building the runnable or starting the executor go to the caller's
		    	// unwrapped listener with code -1.
		    	try {
		    		ConnectionRunnable oConnection = new ConnectionRunnable(p_oAuth,p_mapIn,p_listener);
		    		// Only an AsyncCallbackListener moves the work off the calling thread; with
		    		// any other listener this method blocks until the callback has run.
		    		if ( p_listener instanceof AsyncCallbackListener ) {
			    		// One pool per call. Calling shutdown right after submit lets the queued
			    		// task finish and then lets the thread end, so no pool outlives the
			    		// request.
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
					// Every outcome below goes through this SingleOutcomeListener around the
					// caller's listener, never to the listener directly.
					this.listener = new com.pelmerex.SingleOutcomeListener(p_Listener);
				}
				
				/**
				 * The output is created before the try so each failure path can attach a message
				 * to it before calling the listener.
				 */
				public void execute () {
				    IServiceParametersOutFactory.ServiceParametersOutFactory oServiceFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
			        oServiceFactory.setImplementationClassName(ParametersOut.class.getName());
			        IServiceParametersOut out = oServiceFactory.create();
					try {

						// getURL() is joined with no separator added, so it has to end with a
						// slash; with API name A and resource id 42 the path ends
						// json/exec/A/soa.api.scheduler.delete/42.
						String strURL = 
							this.auth.getURL() + 
							"json/exec/" + this.auth.getApi() + "/" + 
							Scheduler_DeleteService.SERVICE;

						// Stays empty for this service, because the resource id travels in the
						// path rather than as an extra.
						ArrayList<Extra> arExtra = new ArrayList<Extra>();
						// A null p_mapIn skips the id here, but the request call below then throws
						// and the outer catch reports it as a connection error.
						if (this.p_mapIn!=null && this.p_mapIn.getParametersNames()!=null && ((ParametersIn)this.p_mapIn).getResourceId()!=null ) { 
							strURL += "/" + ((ParametersIn)this.p_mapIn).getResourceId().toString();
						}
						
						Gson oJsonParser = new Gson();
						
						// Sends the request with the current token and the caller's async,
						// schedule, time zone and extra header settings; a null reply is treated
						// as a failure below.
						String strJson = 
							Utility.getInstance().retrievePostString(strURL, this.auth.getToken(), 
									this.p_mapIn.isAsync(),this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), 
									this.p_mapIn.getExtraHeader(),arExtra);
						
						if (strJson!=null) {
							try {
								SimplifiedMessage message = oJsonParser.fromJson(strJson, SimplifiedMessage.class);
								((ParametersOut)out).setMessage(message);
								// "ERROR", "WARNING" and "OK" each have their callback. Any other response
								// value, including null, goes to onError.
								if ("ERROR".equals(message.getResponse())) {
									// Retries only on message code 1006 while a token is present,
									// and at most once, since the retry's reply is never checked
									// for 1006 again.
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
											// An unlisted user type skips the login but still
											// retries with the token auth already holds.
											default:
												break;
										};
										// getToken() is read again after the login call, so the
										// retry sends whatever token auth holds at that point.
										strJson = Utility.getInstance().retrievePostString(strURL, this.auth.getToken(), 
												this.p_mapIn.isAsync(),this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), 
												this.p_mapIn.getExtraHeader(),arExtra);
										// A null retry reply is reported the same way as an unparseable one.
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
												// An unparseable retry reply gets the same fallback
												// message as failures on the first attempt.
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
										// Any other error code, or 1006 without a token, is
										// reported at once with no retry.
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
								// Reached on a parse failure, or when a listener callback inside
								// this try throws; either way it reports an Error built from a
								// fresh message whose text is ERROR.
								SimplifiedMessage message = new SimplifiedMessage();
								message.setMessage("ERROR");
								((ParametersOut)out).setMessage(message);
								this.listener.onError(new Error(message.getMessageCode(),message.getMessage()));
							}
						} else {
							SimplifiedMessage message = new SimplifiedMessage();
							message.setMessage("ERROR");
							((ParametersOut)out).setMessage(message);
							this.listener.onError(new Error(message.getMessageCode(),message.getMessage()));
						}
					} catch (Exception oException) {
			    		// Catches failures outside the parse blocks, such as a null auth while
			    		// building the URL or a request call that throws, and reports code -1.
			    		this.listener.onError(new Error("-1","Connection error"));
					}
		    	}
				
				@Override
				public void run() {
					// Exceptions escaping execute are dropped on the executor thread; execute
					// itself already catches Exception and reports it to the listener.
					try {
						execute();
					} catch (Exception oException) { }
				}
			}
		}
	}
}
