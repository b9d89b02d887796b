/*
 * Sends a postal code and country code to a remote JSON service and reports the places it finds to
 * a callback listener. A caller fills a ParametersIn through chained setters and calls execute,
 * which builds a Service through a factory. Service wraps the call in a ConnectionRunnable and
 * runs it on the caller's thread, or on a one-thread executor when the listener is an
 * AsyncCallbackListener. The runnable turns the inputs into query parameters and issues a GET with
 * the session token. It parses the JSON body into SimplifiedMessage with Gson and chooses
 * onSuccess, onWarning or onError from its response field, re-logging in and retrying once on
 * error code 1006.
 */
package soa.api.voilapp;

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
import soa.api.place.Place;

public interface Voilapp_FindPostalCodeService {
	/**
	 * Last path segment of the request URL that ConnectionRunnable.execute builds.
	 */
	String SERVICE = "soa.api.voilapp.find-postal-code";

	/**
	 * Result holder that onSuccess and onWarning receive; its message is replaced after each parse
	 * or failure, so a listener reads the message of the attempt that led to its callback.
	 */
	public static class ParametersOut implements IServiceParametersOut {
		private SimplifiedMessage message = null;
		
		/**
		 * Gson fills this from the response body, matching fields to JSON keys by name, so
		 * renaming a field changes which key it reads; getResponse, getMessage, getMessageCode and
		 * setMessage used by the runnable come from Bean.
		 */
		public static class SimplifiedMessage extends Bean {
			private String                  type = null;
			private Authenticate    authenticate = null;
			/**
			 * List of places from the lookup; stays null when the body carries no data key.
			 */
			private List<Place>			   data = null;
			private String              ticket = null;
			private Paging              paging = null;

			public Authenticate getAuthenticate() {
				return authenticate;
			}

			public List<Place> getData() {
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

			public void setData(List<Place> data) {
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
		
		public SimplifiedMessage getMessage() {
			return message;
		}
	
		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}
	}
	
	/**
	 * Input for one call, built with chained setters, for example setPostalCode then
	 * setCountryCode then execute(auth, listener).
	 */
	public static class ParametersIn implements IServiceParametersIn {
		/**
		 * Only forwarded to retrieveGetString as a request flag; whether a background thread is
		 * used depends only on the listener type in Service.execute.
		 */
		private boolean isAsync = false;
		private String  scheduled = null;
		private String  timezone = null;
		private String  extra = null;
		//parameters
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
		private String i_postalCode = null;
		private String i_countryCode = null;
	
		static {
			m_hmTypes.put("i_postalCode", "java.lang.String");
			m_hmTypes.put("i_countryCode", "java.lang.String");
		}
		
		/**
		 * Builds a fresh Service through the factory on every call and passes this object as its
		 * input.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener lstMessages) {
			NewInstance.getInstance().execute(auth, this, lstMessages);
		}

		public String getCountryCode() {
			return i_countryCode;
		}
		
		public String getExtraHeader() {
			return extra;
		}

		public String getParameterType(String p_strName) {
			// The map is set at class load and never reassigned, so the null check always passes;
			// any name other than the two keys yields null.
			return m_hmTypes != null ? m_hmTypes.get(p_strName) : null;
		}
	
		public String[] getParametersNames() {
			// Names keep the i_ prefix of the fields, while the runnable sends the query keys
			// without it (postalCode, countryCode).
			return new String[] { "i_postalCode", "i_countryCode" };
		}
	
		public String[] getParametersTypes() {
			return new String[] { "java.lang.String", "java.lang.String" };
		}
		
		public String getPostalCode() {
			return i_postalCode;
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
		
		public ParametersIn setCountryCode(String i_countryCode) {
			this.i_countryCode = i_countryCode;
			return this;
		}
		
		public ParametersIn setPostalCode(String i_postalCode) {
			this.i_postalCode = i_postalCode;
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
		
		/**
		 * Stored as given and forwarded with the timezone to retrieveGetString; nothing here
		 * checks the text.
		 */
		public ParametersIn withScheduleCron(String scheduled) {
			this.scheduled = scheduled;
			return this;
		}
		
		public ParametersIn withTimeZone(String timezone) {
			this.timezone = timezone;
			return this;
		}
	}
	
	public static class NewInstance {
		public static IService getInstance() {
			// The factory is configured on each call, so the implementation class name must be set
			// before create for the result to be a Service.
			IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
			factory.setImplementationClassName(Service.class.getName());
			return factory.create();
		}
		
		public static ParametersIn getInputData() {
			// The cast holds because getParemetersInInstance sets ParametersIn as the class the
			// factory creates.
			return (ParametersIn) getInstance().getParemetersInInstance();
		}
		
		public static class Service implements IService {
			
			/**
			 * Inner class created once per call; it holds the auth, the input and the wrapped
			 * listener for that one request.
			 */
			public class ConnectionRunnable implements Runnable {
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;
			
				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					// Callbacks from execute go through this wrapper around the caller's listener,
					// while the catch in Service.execute reports to the unwrapped listener.
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}
				
				/**
				 * Builds the request, sends it, and reports the outcome through exactly one
				 * listener callback on each path. p_mapOut
				 * always holds the last message before a callback.
				 */
				public void execute() {
					String url = null;
					String retorno = null;
					IServiceParametersOut p_mapOut = null;
					IServiceParametersOutFactory.ServiceParametersOutFactory parametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					parametersOutFactory.setImplementationClassName(ParametersOut.class.getName());
					
					// A fresh output object per run; onSuccess and onWarning are handed this same
					// instance.
					p_mapOut = parametersOutFactory.create();
					
					try {
						// No separator is added after getURL, so the base must end with one; with
						// base B/ and api A this gives
						// B/json/exec/A/soa.api.voilapp.find-postal-code.
						url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
						
	        	        ArrayList<Extra> params = new ArrayList<Extra>();

						// getParametersNames returns a fixed array, so this block always runs;
						// each input is sent only when non-null, and since String is final the
						// class-name test holds for every non-null value.
						if (p_mapIn.getParametersNames() != null) {
				        	if (((ParametersIn) p_mapIn).getPostalCode() != null && ((ParametersIn) p_mapIn).getPostalCode().getClass().getName().equals("java.lang.String")) {
				        		params.add(new Extra("postalCode", ((ParametersIn) p_mapIn).getPostalCode().toString()));
				        	}
				        		
				        	if (((ParametersIn) p_mapIn).getCountryCode() != null && ((ParametersIn) p_mapIn).getCountryCode().getClass().getName().equals("java.lang.String")) {
				        		params.add(new Extra("countryCode", ((ParametersIn) p_mapIn).getCountryCode().toString()));
				        	}
						}
				        
						Gson converter = new Gson();
						// A null return means no response came back; the token is read here and
						// read again for the retry, after a refresh may have replaced it.
						retorno = Utility.getInstance().retrieveGetString(url, auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), params);
		
						if (retorno == null) { // erro na comunicação
							ParametersOut.SimplifiedMessage msgError = new ParametersOut.SimplifiedMessage();
							// Synthetic failure message carrying the text ERROR; its code is
							// whatever Bean holds by default.
							msgError.setMessage("ERROR");
							((ParametersOut) p_mapOut).setMessage(msgError);

							listener.onError(new com.pelmerex.Error(msgError.getMessageCode(), msgError.getMessage()));
							
							return;
						}	
						
						try {
							// A body Gson cannot parse, or a null parse result, makes a later call
							// on m throw, and the catch at the end of this block turns that into a
							// synthetic ERROR message.
							ParametersOut.SimplifiedMessage m = converter.fromJson(retorno, ParametersOut.SimplifiedMessage.class);
			
				            ((ParametersOut) p_mapOut).setMessage(m);
		            		if ("ERROR".equals(m.getResponse())) {
		            			// Code 1006 with a token present is the only case that
		            			// re-authenticates; any other ERROR code, or 1006 without a token,
		            			// goes straight to onError.
		            			if ("1006".equals(m.getMessageCode()) && auth.getToken() != null) {
		            				// The user type picks which login call refreshes the token; a
		            				// type matching none of the four cases skips login, yet the
		            				// retry below still runs.
		            				int type = auth.getUserType();
		            				
		            				// refresh
		            				switch (type) {
		            					case GeoQAuthenticate.ANONYMOUS_AUTH: 
		            						auth.getLogin().loginAsAnonymous();
		            						break;
		            					case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: 
		            						auth.getLogin().loginAsDevice();
		            						break;
		            					case GeoQAuthenticate.REGISTERED_USER_AUTH: 
		            						auth.getLogin().loginAsUser();
		            						break;
		            					case GeoQAuthenticate.APPLICATION_USER_AUTH: 
		            						auth.getLogin().loginAsApplication();
		            						break;
		            				}
		            				
		            				// tentar novamente
		            				retorno = Utility.getInstance().retrieveGetString(url, auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), params);
		            				
		            				// Only one retry is made; this second response is dispatched
		            				// without a further refresh even if it again carries code
		            				// 1006.
		            				if (retorno == null) { // erro na comunicação
		            					m = new ParametersOut.SimplifiedMessage();
		            					m.setMessage("ERROR");
		            					((ParametersOut) p_mapOut).setMessage(m);
		            					
		            					listener.onError(new com.pelmerex.Error(m.getMessageCode(), m.getMessage()));
		            					
		            					return;
		            				}
		            				
				        			try {
				        				m = converter.fromJson(retorno, ParametersOut.SimplifiedMessage.class);
						
							            ((ParametersOut) p_mapOut).setMessage(m);
					            		// Same dispatch as for the first response: WARNING and OK
					            		// hand over p_mapOut, ERROR and any other value go to
					            		// onError.
					            		if ("ERROR".equals(m.getResponse())) {
									    	listener.onError(new com.pelmerex.Error(m.getMessageCode(), m.getMessage()));
					            		} else if ("WARNING".equals(m.getResponse())) {
				        					listener.onWarning(p_mapOut);
									    } else if ("OK".equals(m.getResponse())) {
				        					listener.onSuccess(p_mapOut);
									    } else {
									        listener.onError(new com.pelmerex.Error(m.getMessageCode(), m.getMessage()));
									    }
				        			} catch (Exception e) {
					            		m = new ParametersOut.SimplifiedMessage();
										m.setMessage("ERROR");
										((ParametersOut) p_mapOut).setMessage(m);
				        				
								    	listener.onError(new com.pelmerex.Error(m.getMessageCode(), m.getMessage()));
				        			}
		            			} else {
							    	listener.onError(new com.pelmerex.Error(m.getMessageCode(), m.getMessage()));
		            			}
		            		} else if ("WARNING".equals(m.getResponse())) {
	        					listener.onWarning(p_mapOut);
						    } else if ("OK".equals(m.getResponse())) {
	        					listener.onSuccess(p_mapOut);
						    } else {
						        // A response value other than ERROR, WARNING or OK, including none
						        // at all, is reported as an error with the server's code and
						        // message.
						        listener.onError(new com.pelmerex.Error(m.getMessageCode(), m.getMessage()));
						    }
						} catch (Exception e) {
		            		ParametersOut.SimplifiedMessage m = new ParametersOut.SimplifiedMessage();
							m.setMessage("ERROR");
							((ParametersOut) p_mapOut).setMessage(m);
							
					    	listener.onError(new com.pelmerex.Error(m.getMessageCode(), m.getMessage()));
						}
					} catch (Exception e) {
						// Reached when something outside the parse block throws, such as getURL or
						// the request call; reports the fixed code -1 and leaves p_mapOut as it
						// was.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}

				/**
				 * Executor entry point; exceptions escaping execute are dropped here, so on the
				 * background thread nothing else reports them.
				 */
				public void run() {
					try {
						execute();
					} catch (Exception ec) {
					}
				}
			}
		
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener lstMessages) {
				try {
					ConnectionRunnable r = new ConnectionRunnable(auth, p_mapIn, lstMessages);
		
					// An AsyncCallbackListener makes this method return at once while the work
					// runs on a new pool; any other listener gets its callback before this method
					// returns.
					if (lstMessages instanceof AsyncCallbackListener) {
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(r);
						// shutdown lets the one submitted task finish but accepts no more, so the
						// pool's thread ends after this run.
						executor.shutdown();
					} else {
						r.execute();
					}
				} catch (Exception e) {
	            	// Uses the caller's original listener, since a failure here can come before
	            	// the runnable and its wrapper exist.
	            	lstMessages.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}
		
			public IServiceParametersIn getParemetersInInstance() {
				// Sets the class name before create; getInputData's cast relies on the result
				// being a ParametersIn.
				IServiceParametersInFactory.ServiceParametersInFactory parametersInFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				parametersInFactory.setImplementationClassName(ParametersIn.class.getName());
					
				return parametersInFactory.create();	
			}
		
			public IServiceParametersOut getParemetersOutInstance() {
				// Same factory pattern as the output object built at the start of
				// ConnectionRunnable.execute.
				IServiceParametersOutFactory.ServiceParametersOutFactory parametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				parametersOutFactory.setImplementationClassName(ParametersOut.class.getName());
					
				return parametersOutFactory.create();
			}
		}
	}
}
