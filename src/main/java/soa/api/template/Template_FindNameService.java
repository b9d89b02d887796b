/*
 * Defines the client for the template name search: it turns the optional items, offset and name
 * inputs into extra request parameters, sends a GET through Utility.retrieveGetString, parses the
 * JSON reply with Gson and passes the outcome to a listener. ParametersIn holds the inputs and
 * starts the call, and NewInstance.Service decides whether the request runs on the caller's thread
 * or on a new single-thread pool. ConnectionRunnable builds the request and, on error code "1006",
 * renews the session with the login kind matching the user type and retries once. The parsed
 * message, including its list of Template entries and paging data, is stored in ParametersOut for
 * the listener.
 */
package soa.api.template;

import com.pelmerex.AsyncCallbackListener;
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

/**
 * SERVICE forms the last segment of the request URL; the search criteria travel as extra
 * parameters, not as path segments.
 */
public interface Template_FindNameService {
	// PUBLIC SERVICE NAME //
	public final static String SERVICE = "soa.api.template.find-name";
	
	/** Parameters In Class, to store the input data to the service **/
	
	public static class ParametersIn implements IServiceParametersIn {
		/**
		 * Shared static map from parameter name to Java type name, filled once by the static
		 * block; getParameterType returns null for any name it does not hold.
		 */
		private static HashMap<String,String> m_hmTypes = new HashMap<String,String>();
		
		/**
		 * These four settings go unchanged to retrieveGetString along with the token; this file
		 * does not otherwise act on them.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		
		/**
		 * The three criteria are kept as strings; each one is sent only when it is non-null, so
		 * unset criteria are left out of the request.
		 */
		private String i_items = null;
		private String i_offset = null;
		private String i_name = null;
		
		static {
			m_hmTypes.put ("i_items", "java.lang.String");
			m_hmTypes.put ("i_offset", "java.lang.String");
			m_hmTypes.put ("i_name", "java.lang.String");
		}
		
		/**
		 * Gets a new Service from the factory and passes itself as the input; the thread used is
		 * chosen from the listener's type.
		 */
		public void execute (GeoQAuthenticate p_authenticate, ICallbackListener p_listener) {
			IService objService = NewInstance.getInstance();
			objService.execute (p_authenticate, this, p_listener);
		}
		
		public String getExtraHeader() {
			return extra;
		}
		
		public String getItems() {
			return this.i_items;
		}
		
		public String getName() {
			return this.i_name;
		}
		
		public String getOffset() {
			return this.i_offset;
		}
		
		public String getParameterType (String p_sParameterName) {
			if (m_hmTypes != null) {
				return m_hmTypes.get (p_sParameterName);
			} else { return null; }
		}
		
		/**
		 * Lists the three names in the same order as getParametersTypes; a new array is built on
		 * every call.
		 */
		public String[] getParametersNames() {
			String[] sParams = {"i_items", "i_offset", "i_name"};
			return sParams;
		}
		
		public String[] getParametersTypes() {
			String[] sParams = {"java.lang.String", "java.lang.String", "java.lang.String"};
			return sParams;
		}
		
		public String getScheduled() {
			return this.scheduled;
		}
		
		public String getTimeZone() {
			return this.timezone;
		}
		
		public boolean isAsync() {
			return this.isAsync;
		}
		
		/**
		 * Setters return this for chaining, e.g.
		 * getInputData().setItems("10").setOffset("0").setName("x").execute(auth, listener).
		 */
		public ParametersIn setItems (String p_items) {
			this.i_items = p_items;
			return this;
		}
		
		public ParametersIn setName (String p_name) {
			this.i_name = p_name;
			return this;
		}
		
		public ParametersIn setOffset (String p_offset) {
			this.i_offset = p_offset;
			return this;
		}
		
		/**
		 * Sets only the flag forwarded to the HTTP helper; it does not move the call off the
		 * caller's thread.
		 */
		public ParametersIn withAsynchronousExecution() {
			this.isAsync = true;
			return this;
		}
		
		public ParametersIn withExtra (String p_sExtra) {
			this.extra = p_sExtra;
			return this;
		}
		
		public ParametersIn withScheduleCron (String p_sCron) {
			this.scheduled = p_sCron;
			return this;
		}
		
		public ParametersIn withTimeZone (String p_sTimeZone) {
			this.timezone = p_sTimeZone;
			return this;
		}
		
	}
	
	/** Parameters Out Class, to store the parsed output data from the service **/
	public static class ParametersOut implements IServiceParametersOut {
		/**
		 * Stays null until execute stores the parsed reply or a placeholder with message "ERROR".
		 */
		private SimplifiedMessage message = null;
		
		public SimplifiedMessage getMessage() {
			return this.message;
		}
		
		public void setMessage (SimplifiedMessage p_message) {
			this.message = p_message;
		}
		
		/** Simplified Message Class, is the class to represent the complete message **/
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
			/**
			 * The found templates as parsed from the reply's data array; null when the reply
			 * carries no data.
			 */
			private List<Template> data = null;
			private String ticket = null;
			/**
			 * Paging data as returned by the service, left for the caller to read alongside items
			 * and offset.
			 */
			private Paging paging = null;
			
			public Authenticate getAuthenticate() {
				return this.authenticate;
			}
			
			public List<Template> getData() {
				return this.data;
			}
			
			public Paging getPaging() {
				return this.paging;
			}
			
			public String getTicket() {
				return this.ticket;
			}
			
			public String getType() {
				return this.type;
			}
			
			public void setAuthenticate (Authenticate p_authenticate) {
				this.authenticate = p_authenticate;
			}
			
			public void setData (List<Template> p_data) {
				this.data = p_data;
			}
			
			public void setPaging (Paging p_paging) {
				this.paging = p_paging;
			}
			
			public void setTicket (String p_ticket) {
				this.ticket = p_ticket;
			}
			
			public void setType (String p_sType) {
				this.type = p_sType;
			}
			
		}
		
	}
	
	/** New Instance of the Service Class **/
	public static class NewInstance {
		/**
		 * The cast is valid because getParemetersInInstance names ParametersIn as the class to
		 * create.
		 */
		public static ParametersIn getInputData() {
			IService objService = NewInstance.getInstance();
			return (ParametersIn) objService.getParemetersInInstance();
		}
		
		/**
		 * Setting the implementation class name just before create makes the factory return this
		 * file's Service.
		 */
		public static IService getInstance() {
			IServiceFactory.ServiceFactory objServiceFactory = IServiceFactory.ServiceFactory.getInstance();
			objServiceFactory.setImplementationClassName (Service.class.getName());
			return (IService) objServiceFactory.create();
		}
		
		/** Service Class that implements the execution and parsing of the information **/
		public static class Service implements IService {
			/**
			 * For an AsyncCallbackListener the request runs on a new single-thread pool that is
			 * shut down after submit, which still lets the submitted task finish; otherwise it
			 * runs inline. Failures while setting this up go to the caller's listener as
			 * "-1"/"Connection error".
			 */
			public void execute (GeoQAuthenticate p_authenticate, IServiceParametersIn p_mapIn, ICallbackListener p_listener) {
				try {
					ConnectionRunnable connection = new ConnectionRunnable (p_authenticate, p_mapIn, p_listener);
					if (p_listener instanceof AsyncCallbackListener) {
						ExecutorService objService = Executors.newFixedThreadPool (1);
						objService.submit (connection);
						objService.shutdown();
					} else { connection.execute(); }
				} catch (Exception p_objException) {
					p_listener.onError (new com.pelmerex.Error ("-1", "Connection error"));
				}
			}
			
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory objServiceFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				objServiceFactory.setImplementationClassName (ParametersIn.class.getName());
				return (IServiceParametersIn) objServiceFactory.create(); }
			
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory objServiceFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				objServiceFactory.setImplementationClassName (ParametersOut.class.getName());
				return (IServiceParametersOut) objServiceFactory.create();
			}
			
			/** Connection class, implements the creation of the URI and the establishment of the connection **/
			public class ConnectionRunnable implements Runnable {
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;
				
				public ConnectionRunnable (GeoQAuthenticate p_authenticate, IServiceParametersIn p_mapIn, ICallbackListener p_listener) {
					this.auth = p_authenticate;
					this.p_mapIn = p_mapIn;
					// The caller's listener is reached only through this wrapper for the results
					// of execute.
					this.listener = new com.pelmerex.SingleOutcomeListener(p_listener);
				}
				
				/**
				 * The output holder is created before the try so that every outcome, including
				 * placeholder errors, can be attached to it before the listener is called.
				 */
				public void execute() {
					IServiceParametersOutFactory.ServiceParametersOutFactory objServiceFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					objServiceFactory.setImplementationClassName (ParametersOut.class.getName());
					IServiceParametersOut objParametersOut = objServiceFactory.create();
					try {
						// --------------------------------//
						// SERVICE ATTRIBUTES DECLARATION //
						// --------------------------------- //
						
						String url = this.auth.getURL() + "json/exec/" + this.auth.getApi() + "/" + SERVICE;
						
						ArrayList<Extra> extra = new ArrayList<Extra>();
						
						// Unlike the delete client there is no null check on p_mapIn here; the
						// input must be present.
						if (this.p_mapIn.getParametersNames() != null) {
							// Each non-null criterion becomes an Extra whose key drops the "i_"
							// prefix; for items "10", offset "0" and name "x" the list is
							// items=10, offset=0, name=x in that order.
							if (((ParametersIn) this.p_mapIn).getItems() != null && ((ParametersIn) this.p_mapIn).getItems().getClass().getName().equals ("java.lang.String")) { extra.add (new Extra ("items", ((ParametersIn) this.p_mapIn).getItems().toString())); }
							if (((ParametersIn) this.p_mapIn).getOffset() != null && ((ParametersIn) this.p_mapIn).getOffset().getClass().getName().equals ("java.lang.String")) { extra.add (new Extra ("offset", ((ParametersIn) this.p_mapIn).getOffset().toString())); }
							if (((ParametersIn) this.p_mapIn).getName() != null && ((ParametersIn) this.p_mapIn).getName().getClass().getName().equals ("java.lang.String")) { extra.add (new Extra ("name", ((ParametersIn) this.p_mapIn).getName().toString())); }
						}
						
						Gson objBuilder = new Gson();
						// Sends a GET with the current token; a null result means no reply and
						// goes to the else branch at the end.
						String objServiceData = Utility.getInstance().retrieveGetString (url, this.auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), extra);
						
						if (objServiceData != null) {
							
							try {
								ParametersOut.SimplifiedMessage message = objBuilder.fromJson (objServiceData, ParametersOut.SimplifiedMessage.class);
								((ParametersOut) objParametersOut).setMessage (message);
								// ERROR is checked first, then WARNING, then OK; a missing or
								// unknown response also goes to onError.
								if ("ERROR".equals (message.getResponse())) {
									// Only code "1006" with a non-null token leads to session
									// renewal and one retry; every other ERROR is reported as is.
									if ("1006".equals (message.getMessageCode()) && this.auth.getToken() != null) {
										// Renew the session with the same kind of login before retrying
										switch (this.auth.getUserType()) {
											// The login method matches the user type; an unmatched
											// type runs no login, but the retry below still
											// happens.
											case GeoQAuthenticate.APPLICATION_USER_AUTH:
												this.auth.getLogin().loginAsApplication();
												break;
											case GeoQAuthenticate.ANONYMOUS_AUTH:
												this.auth.getLogin().loginAsAnonymous();
												break;
											case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
												this.auth.getLogin().loginAsDevice();
												break;
											case GeoQAuthenticate.REGISTERED_USER_AUTH:
												this.auth.getLogin().loginAsUser();
												break;
										}
										
										// The retry reuses the same URL and extras but reads the
										// token from auth again; there is no further retry.
										objServiceData = Utility.getInstance().retrieveGetString (url, this.auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), extra);
										// A null retry reply is reported with a placeholder
										// "ERROR" message, and the return skips parsing.
										if (objServiceData == null) {
											ParametersOut.SimplifiedMessage nullMessage = new ParametersOut.SimplifiedMessage();
											nullMessage.setMessage ("ERROR");
											((ParametersOut) objParametersOut).setMessage (nullMessage);
											this.listener.onError (new com.pelmerex.Error (nullMessage.getMessageCode(), nullMessage.getMessage()));
											return;
										}
										
										try {
											ParametersOut.SimplifiedMessage messageTwo = objBuilder.fromJson (objServiceData, ParametersOut.SimplifiedMessage.class);
											((ParametersOut) objParametersOut).setMessage (messageTwo);
											// The retry reply is dispatched the same way, except
											// that a second "1006" is reported as a plain error.
											if ("ERROR".equals (messageTwo.getResponse())) { this.listener.onError (new com.pelmerex.Error (messageTwo.getMessageCode(), messageTwo.getMessage())); }
											else if ("WARNING".equals (messageTwo.getResponse())) { this.listener.onWarning (objParametersOut); }
											else if ("OK".equals (messageTwo.getResponse())) { this.listener.onSuccess (objParametersOut); }
											else {this.listener.onError(new com.pelmerex.Error(messageTwo.getMessageCode(), messageTwo.getMessage()));}
										} catch (Exception objException) {
											// An exception while parsing or dispatching the retry
											// reply replaces the stored message with a placeholder
											// before onError.
											ParametersOut.SimplifiedMessage messageTwo = new ParametersOut.SimplifiedMessage();
											messageTwo.setMessage ("ERROR");
											((ParametersOut) objParametersOut).setMessage (messageTwo);
											this.listener.onError (new com.pelmerex.Error (messageTwo.getMessageCode(), messageTwo.getMessage()));
										}
										
									} else { this.listener.onError (new com.pelmerex.Error (message.getMessageCode(), message.getMessage())); }
								} else if ("WARNING".equals (message.getResponse())) { this.listener.onWarning (objParametersOut); }
								else if ("OK".equals (message.getResponse())) { this.listener.onSuccess (objParametersOut); }
								else {this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));}
							} catch (Exception objException) {
								// Reached when the first reply cannot be parsed, or parses to a
								// null message so that getResponse throws.
								ParametersOut.SimplifiedMessage simplifiedMessage = new ParametersOut.SimplifiedMessage();
								simplifiedMessage.setMessage ("ERROR");
								((ParametersOut) objParametersOut).setMessage (simplifiedMessage);
								this.listener.onError (new com.pelmerex.Error (simplifiedMessage.getMessageCode(), simplifiedMessage.getMessage()));
							}
							
						} else {
							// No first reply at all: the listener gets an error built from a fresh
							// placeholder whose message is "ERROR".
							ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
							message.setMessage ("ERROR");
							((ParametersOut) objParametersOut).setMessage (message);
							this.listener.onError (new com.pelmerex.Error (message.getMessageCode(), message.getMessage()));
						}
						
					} catch (Exception p_objException) {
						// Catch-all for URL building and the first request; reported as
						// "-1"/"Connection error".
						this.listener.onError (new com.pelmerex.Error ("-1", "Connection error"));
					}
				}
				
				/**
				 * Called by the executor; execute already reports failures, so anything left over
				 * is dropped here.
				 */
				public void run() {
					try { this.execute(); }
					catch (Exception p_objException) {}
				}
				
			}
			
		}
		
	}
	
}
