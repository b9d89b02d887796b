/*
 * Calls the remote soa.api.user.delete operation for one resource id and reports the outcome to a
 * callback listener. A caller gets a ParametersIn from NewInstance.getInputData() or constructs
 * one, sets the resource id and any execution options, then calls execute, which passes itself to
 * a new Service. Service wraps the work in a ConnectionRunnable, which runs on a fresh
 * single-thread executor for an AsyncCallbackListener and on the caller's thread otherwise. The
 * runnable builds the URL, sends a POST through Utility and parses the JSON reply into
 * ParametersOut.SimplifiedMessage with Gson. On code 1006 it logs in again and retries once, then
 * dispatches to onSuccess, onWarning or onError.
 */
package soa.api.user;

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

public interface User_DeleteService {
	
	/**
	 * Operation name, used as the fixed last segment of the request path; only a resource id can
	 * follow it.
	 */
	final static String SERVICE = "soa.api.user.delete";
		
	/* ****** */
	/* OUTPUT */
	/* ****** */
	class ParametersOut implements IServiceParametersOut {

		/**
		 * Holds the parsed reply. Every path in ConnectionRunnable.execute that gets as far as
		 * handling a response sets it; a failure before the request leaves it null.
		 */
		private SimplifiedMessage message = null;
		
		public SimplifiedMessage getMessage() {
			return message;
		}

		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}
		
		/**
		 * Gson fills this class from the reply body, matching JSON keys to the field names below.
		 * getResponse, getMessageCode, getMessage and setMessage, which execute depends on, come
		 * from Bean.
		 */
		public static class SimplifiedMessage extends Bean {
			
			private String type = null;
			private Authenticate authenticate = null;
			/**
			 * For this operation the payload is a list of ResourceId entries; Gson leaves it null
			 * when the key is absent from the body.
			 */
			private List<ResourceId> data = null;
			private String ticket = null;
			private Paging paging = null;
			
			public Authenticate getAuthenticate() {
				return authenticate;
			}
			public List<ResourceId> getData() {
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
			public void setData(List<ResourceId> data) {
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
	}
	
	
	/* ***** */
	/* INPUT */
	/* ***** */
	class ParametersIn implements IServiceParametersIn {
		
		/**
		 * Shared by every instance: maps each parameter name to the class name of its type, so
		 * that getParameterType can look it up.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
		
		/**
		 * The four execution options are not operation parameters; execute hands them to Utility
		 * unchanged as the async flag, schedule, time zone and extra header.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		
		/**
		 * When non-null this becomes the last path segment of the URL; when null the URL ends at
		 * the service name.
		 */
		private String i_resourceId = null;
		
		
		static {
			m_hmTypes.put("i_resourceId", java.lang.String.class.getName());
		}
		
		/**
		 * Each call gets a new Service from NewInstance and passes this object as the input, so
		 * every setter has to be called before this.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			NewInstance.getInstance().execute(auth, this, listener);
		}
		
		@Override
		public String getExtraHeader() {
			return extra;
		}
		
		/**
		 * Returns null for any name not registered in the static block, e.g. "resourceId" without
		 * the i_ prefix.
		 */
		public String getParameterType(String p_strParameterName) {
			String strType = null;
			if (m_hmTypes != null) {
				strType = m_hmTypes.get(p_strParameterName);
			}
			return strType;
		}
		
		/**
		 * Runs parallel to getParametersTypes: entry i here pairs with entry i there, so the two
		 * arrays must change together. Each call builds a new array.
		 */
		public String[] getParametersNames() {
			String[] aParameters = new String[] {
				"i_resourceId"
			};
			return aParameters;
		}
		
		public String[] getParametersTypes() {
			String[] aTypes = new String[] {
				java.lang.String.class.getName()
			};
			return aTypes;
		}
		
		public String getResourceId() {
			return i_resourceId;
		}
		
		public String getScheduled() {
			return scheduled;
		}
		
		public String getTimeZone() {
			return timezone;
		}
		
		public boolean isAsync() {
			return isAsync;
		}
		
		/**
		 * Setters return this so calls can chain, e.g.
		 * getInputData().setResourceId("42").withAsynchronousExecution().execute(auth, listener).
		 */
		public ParametersIn setResourceId(String i_resourceId) {
			this.i_resourceId = i_resourceId;
			return this;
		}
		
		public ParametersIn withAsynchronousExecution() {
			this.isAsync = true;
			return this;
		}
		
		public ParametersIn withExtra(String extra) {
			this.extra = extra;
			return this;
		}
		
		public ParametersIn withScheduleCron(String scheduled) {
			this.scheduled = scheduled;
			return this;
		}
		
		public ParametersIn withTimeZone(String timezone) {
			this.timezone = timezone;
			return this;
		}
		
	}
	
	/* ******** */
	/* INSTANCE */
	/* ******** */
	class NewInstance {

		/**
		 * The cast holds because getParemetersInInstance sets ParametersIn as the class name
		 * before it calls create.
		 */
		public static ParametersIn getInputData() {
			IServiceParametersIn iInstance = getInstance().getParemetersInInstance();
			return (ParametersIn) iInstance;
		}
		
		/**
		 * setImplementationClassName must come before create, because create builds whatever class
		 * name the factory object last received.
		 */
		public static IService getInstance() {
			IServiceFactory.ServiceFactory iFactory = IServiceFactory.ServiceFactory.getInstance();
			iFactory.setImplementationClassName(Service.class.getName());
			return (IService) iFactory.create();
		}
		
		/* ******* */
		/* SERVICE */
		/* ******* */
		public static class Service implements IService {
			
			/**
			 * An AsyncCallbackListener gets a new one-thread pool per call. Calling shutdown right
			 * after submit lets the queued task finish and then lets the thread end. Any other
			 * listener runs the request on the calling thread, so this method blocks until execute
			 * returns. The catch reports to the listener as passed in, not to the wrapped one.
			 */
			public void execute(GeoQAuthenticate auth, IServiceParametersIn iParametersIn, ICallbackListener listener) {
				try {
					ConnectionRunnable runnable = new ConnectionRunnable(auth, iParametersIn, listener);
					if (listener instanceof AsyncCallbackListener) {
						ExecutorService executor = Executors.newFixedThreadPool(1);
				        executor.submit(runnable);
				        executor.shutdown();
					} else {
						runnable.execute();
					}
				} catch (Exception ex) {
					listener.onError(new Error("-1", "Connection error"));
				}
			}
			
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory iFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				iFactory.setImplementationClassName(ParametersIn.class.getName());
				return (IServiceParametersIn) iFactory.create();
			}
			
			/**
			 * Returns an empty ParametersOut built through the same factory pattern;
			 * ConnectionRunnable.execute builds its own output object directly.
			 */
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory iFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				iFactory.setImplementationClassName(ParametersOut.class.getName());
				return (IServiceParametersOut) iFactory.create();
			}
			
			
			public class ConnectionRunnable implements Runnable {

				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;
				
				/**
				 * The listener is stored wrapped in SingleOutcomeListener. Every callback in
				 * execute goes through that wrapper and not straight to the caller's object.
				 */
				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}

				public void execute() {
					IServiceParametersOutFactory.ServiceParametersOutFactory iFactoryOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					iFactoryOut.setImplementationClassName(ParametersOut.class.getName());
					// Created before the try so that each later branch can attach its message to
					// the same output object.
					ParametersOut iParametersOut = (ParametersOut) iFactoryOut.create();
					try {
						
						// No separator goes between auth.getURL() and json/exec/, so the base URL
						// must already end with one. With base B, api A and resource id 42 the
						// result is B + json/exec/A/soa.api.user.delete/42.
						String uri = this.auth.getURL()+"json/exec/"+this.auth.getApi()+"/"+SERVICE;
						
						// Stays empty for this operation, which sends no named values; the
						// resource id travels only in the path.
						List<Extra> lstExtra = new ArrayList<Extra>();
						
						
						
						if (this.p_mapIn != null && this.p_mapIn.getParametersNames() != null) {
							
							
							
							
							
							// The cast assumes the input is this interface's ParametersIn. Any
							// other IServiceParametersIn throws ClassCastException, which the
							// outer catch reports as a connection error.
							if (((ParametersIn) this.p_mapIn).getResourceId() != null) {
								uri += ("/" + ((ParametersIn) this.p_mapIn).getResourceId().toString());
							}
							
							
						}
						
						Gson gson = new Gson();
						// The POST carries the token and the four execution options. A null return
						// counts as a failed call; it does not raise an exception.
						String strResponse = Utility.getInstance().retrievePostString(uri, auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), lstExtra);
						if (strResponse == null) {
							// Without a body, a new message with text ERROR is attached and
							// reported; its code is whatever getMessageCode returns on that new
							// object.
							ParametersOut.SimplifiedMessage oMessage = new ParametersOut.SimplifiedMessage();
							oMessage.setMessage("ERROR");
							iParametersOut.setMessage(oMessage);
							listener.onError(new Error(oMessage.getMessageCode(), oMessage.getMessage()));
						} else {
							try {
								// Gson throws if the body is not valid JSON. If the body parses to
								// null, the next dereference throws. Both cases reach the ex1
								// catch and are reported as ERROR.
								ParametersOut.SimplifiedMessage oMessage = gson.fromJson(strResponse, ParametersOut.SimplifiedMessage.class);
								iParametersOut.setMessage(oMessage);
								
								if ("ERROR".equals(oMessage.getResponse())) {
									// Code 1006 with a token present leads to one login and one
									// resend. With no token, or with any other code, control falls
									// through to the onError below.
									if ("1006".equals(oMessage.getMessageCode()) && this.auth.getToken() != null) {
										
										// Relogin according to the user type code
										switch (this.auth.getUserType()) {
										// A user type that matches no case skips the login, but
										// the resend below still goes out with the unchanged
										// token.
										case GeoQAuthenticate.APPLICATION_USER_AUTH:
											this.auth.getLogin().loginAsApplication();
											break;
										case GeoQAuthenticate.REGISTERED_USER_AUTH:
											this.auth.getLogin().loginAsUser();
											break;
										case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
											this.auth.getLogin().loginAsDevice();
											break;
										case GeoQAuthenticate.ANONYMOUS_AUTH:
											this.auth.getLogin().loginAsAnonymous();
											break;
										}
										
										// Resends to the same uri with the same extras.
										// auth.getToken() is read again, so the request carries
										// whatever token the login left in auth. The result is
										// dispatched directly without a second relogin, and every
										// branch returns, so the onError after this block is never
										// reached from here.
										strResponse = Utility.getInstance().retrievePostString(uri, auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), lstExtra);
										if (strResponse == null) {
											oMessage = new ParametersOut.SimplifiedMessage();
											oMessage.setMessage("ERROR");
											iParametersOut.setMessage(oMessage);
											this.listener.onError(new Error(oMessage.getMessageCode(), oMessage.getMessage()));
											return;
										} else {
											try {
												oMessage = gson.fromJson(strResponse, ParametersOut.SimplifiedMessage.class);
												iParametersOut.setMessage(oMessage);
												if ("ERROR".equals(oMessage.getResponse())) {
													this.listener.onError(new Error(oMessage.getMessageCode(), oMessage.getMessage()));
												} else if ("WARNING".equals(oMessage.getResponse())) {
													this.listener.onWarning(iParametersOut);
												} else if ("OK".equals(oMessage.getResponse())) {
													this.listener.onSuccess(iParametersOut);
												} else {
													this.listener.onError(new Error(oMessage.getMessageCode(), oMessage.getMessage()));
												}
												return;
											} catch (Exception ex2) {
												oMessage = new ParametersOut.SimplifiedMessage();
												oMessage.setMessage("ERROR");
												iParametersOut.setMessage(oMessage);
												this.listener.onError(new Error(oMessage.getMessageCode(), oMessage.getMessage()));
												return;
											}
										}
									} 
									
									// Reached for ERROR replies whose code is not 1006, or that
									// came back to a request sent without a token.
									this.listener.onError(new Error(oMessage.getMessageCode(), oMessage.getMessage()));
									
									
								} else if ("WARNING".equals(oMessage.getResponse())) {
									this.listener.onWarning(iParametersOut);
								} else if ("OK".equals(oMessage.getResponse())) {
									// A response other than ERROR, WARNING or OK goes to
									// onError.
									this.listener.onSuccess(iParametersOut);
								} else {
									// A response field with any other value, or a missing one,
									// ends here; e.g. null fails all three equals tests.
									this.listener.onError(new Error(oMessage.getMessageCode(), oMessage.getMessage()));
								}
							} catch (Exception ex1) {
								ParametersOut.SimplifiedMessage oMessage = new ParametersOut.SimplifiedMessage();
								oMessage.setMessage("ERROR");
								iParametersOut.setMessage(oMessage);
								listener.onError(new Error(oMessage.getMessageCode(), oMessage.getMessage()));
							}
						}
					} catch (Exception ex) {
						// Covers failures before or during the first request, such as a null auth
						// or an exception from Utility, and reports them with the fixed code -1.
						this.listener.onError(new Error("-1", "Connection error"));
					}
				}
				
				/**
				 * Entry point for the executor thread. Exceptions that escape execute are dropped
				 * here, so the listener hears only what execute itself sent.
				 */
				public void run() {
					try {
						execute();
					} catch (Exception ex) {
						// Ignore
					}
				}
				
			}
		}
	}
	
}
