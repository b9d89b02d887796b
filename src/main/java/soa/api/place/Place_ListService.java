/*
 * Calls the remote place list operation and reports its outcome to a callback listener. A caller
 * gets a ParametersIn from NewInstance.getInputData, fills the layer id, item count and offset
 * with the chained setters, then calls execute. That creates a Service, which wraps the work in a
 * ConnectionRunnable and runs it either on the caller's thread or, for an AsyncCallbackListener,
 * on a worker thread. The runnable turns the non-null inputs into query criteria and issues a GET.
 * It parses the JSON reply into a SimplifiedMessage held by a ParametersOut, maps the reply's
 * response value to onSuccess, onWarning or onError, and re-logs in and retries once when the
 * server reports code 1006.
 */
package soa.api.place;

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

import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

public interface Place_ListService {
	
	/**
	 * Service name appended to the request path: with a base URL "<url>" and api "<api>", the
	 * runnable calls "<url>json/exec/<api>/soa.api.place.list".
	 */
	public static final String SERVICE = "soa.api.place.list";

	/**
	 * Result holder passed to onSuccess and onWarning. When no reply arrives or the reply cannot
	 * be parsed, its message is replaced by a placeholder whose message is "ERROR".
	 */
	public static class ParametersOut implements IServiceParametersOut {
		private SimplifiedMessage message = null;

		public SimplifiedMessage getMessage() {
			return message;
		}

		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

		/**
		 * Gson parses the reply body into this type, so its field names must match the JSON keys.
		 * The getResponse, getMessageCode and setMessage methods used by the runnable are not
		 * declared here and come from Bean.
		 */
		public static class SimplifiedMessage extends Bean{
			private String 				type			= null;
			private Authenticate 		authenticate 	= null;
			/**
			 * Places returned for the requested page; this stays null if the reply has no data
			 * key.
			 */
			private List<Place> 		data 			= null;
			private String 				ticket 			= null;
			private Paging 				paging 			= null;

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

			public void setAuthenticate(Authenticate authentication) {
				this.authenticate = authentication;
			}

			public void setData(List<Place> data) {
				this.data = data;
			}

			public void setPaging(Paging page) {
				this.paging = page;
			}
			
			public void setTicket(String ticket) {
				this.ticket = ticket;
			}

			public void setType(String type) {
				this.type = type;
			}
		}
	}

	/**
	 * Request inputs. The scheduling, time zone, async flag and extra header are forwarded to the
	 * GET call, and the three i_ fields become query criteria. Every value is a string, including
	 * the item count and offset.
	 */
	public static class ParametersIn implements IServiceParametersIn {
		private boolean 								isAsync 		= false;
		private String 									scheduled 		= null;
		private String 									timezone 	    = null;
		private String 									extra 			= null;
		//--------------------------------------------------------------------------- GeoQ IN PARAMS 
		private String 						 			i_layerId 					= null;
		private String 						 			i_items 					= null;
		private String 						 			i_offset 					= null;
		/**
		 * Static, so one name-to-type table is shared by every instance; it is filled once when
		 * the class loads.
		 */
		private static HashMap<String, String> 		 	m_hmTypes 					= null;
		
		static {
			//--------------------------------------------------------------------- NOTE TYPES
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_layerId", "java.lang.String");
			m_hmTypes.put("i_items", "java.lang.String");
			m_hmTypes.put("i_offset", "java.lang.String");
		}

		/**
		 * Builds a fresh Service through the factory on each call and hands it this object, so the
		 * setters must be called before this.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			NewInstance.getInstance().execute(auth, this, listener);
		}

		@Override
		public String getExtraHeader() {
			return this.extra;
		}
		
		public String getItems() {
			return i_items;
		}

		public String getLayerId() {
			return i_layerId;
		}
		
		public String getOffset() {
			return i_offset;
		}

		@Override
		public String getParameterType(String key) {
			// Returns "java.lang.String" for the three i_ names and null for any other key.
			if (m_hmTypes != null) {
				return m_hmTypes.get(key);
			}
			return null;
		}

		@Override
		public String[] getParametersNames() {
			// Parallel to getParametersTypes: entry n of each array describes the same parameter,
			// so both arrays and the static table must change together.
			return new String[] {"i_layerId","i_items","i_offset"};
		}

		@Override
		public String[] getParametersTypes() {
			return new String[] {"java.lang.String","java.lang.String","java.lang.String"};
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

		/**
		 * Returns this so calls can chain, as in
		 * getInputData().setLayerId("7").setItems("20").execute(auth, listener). A value left
		 * unset or null is omitted from the request rather than sent empty.
		 */
		public ParametersIn setItems(String p_sItems) {
			i_items = p_sItems;
			return this;
		}

		public ParametersIn setLayerId(String p_sLayerId) {
			i_layerId = p_sLayerId;
			return this;
		}
		
		public ParametersIn setOffset(String p_sOffset) {
			i_offset = p_sOffset;
			return this;
		}
		
		/**
		 * The flag is only forwarded to the GET helper. Whether the call runs on a worker thread
		 * is decided by the listener type in Service.execute.
		 */
		public ParametersIn withAsynchronousExecution() {
			this.isAsync = true;
			return this;
		}
		
		public ParametersIn withExtra(String extra) {
			this.extra = extra;
			return this;
		}

		/**
		 * The expression is stored as given and forwarded unchanged with each GET, including the
		 * retry.
		 */
		public ParametersIn withScheduleCron(String cron_expression) {
			this.scheduled = cron_expression;
			return this;
		}

		public ParametersIn withTimeZone(String time_zone) {
			this.timezone = time_zone;
			return this;
		}
	}

	public static class NewInstance {
		public static ParametersIn getInputData(){
			// The cast holds because the Service creates its input object from ParametersIn's
			// class name.
			return (ParametersIn)getInstance().getParemetersInInstance();
		}
		
		public static IService getInstance(){
			IServiceFactory.ServiceFactory service = IServiceFactory.ServiceFactory.getInstance();
			// The implementation class name is set before create so that the factory builds this
			// file's Service.
			service.setImplementationClassName(Service.class.getName());
			return service.create();
		}

		public static class Service implements IService {
			@Override
			public void execute(GeoQAuthenticate auth, IServiceParametersIn parametersIn, ICallbackListener listener) {
				// Exceptions raised while building or starting the runnable become a "-1"
				// connection error; failures inside the request are reported by the runnable
				// itself.
				try {
					ConnectionRunnable t = new ConnectionRunnable(auth, parametersIn, listener);
					if (listener instanceof AsyncCallbackListener) {
						// A one-thread pool is made per call. Calling shutdown right after submit
						// still lets the queued task run before the thread ends, so execute
						// returns at once and the listener is called from the worker thread.
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(t);
						executor.shutdown();
					} else {
						// Any other listener type is called back on the caller's thread before
						// execute returns.
						t.execute();
					}
				} catch (Exception e) {
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			@Override
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory service = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				service.setImplementationClassName(ParametersIn.class.getName());
				return service.create();
			}

			@Override
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory service = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				service.setImplementationClassName(ParametersOut.class.getName());
				return service.create();
			}

			public class ConnectionRunnable implements Runnable {
				private GeoQAuthenticate 	auth 		      = null;
				private IServiceParametersIn p_mapIn 		  = null;
				private ICallbackListener 	listener 		  = null;
				
				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn parametersIn, ICallbackListener listener) {
					this.auth 		= auth;
					this.p_mapIn 	= parametersIn;
					// The caller's listener is wrapped in a SingleOutcomeListener here, and every
					// callback from the runnable goes through the wrapper.
					this.listener 	= new com.pelmerex.SingleOutcomeListener(listener);
				}

				public void execute() {
					// A fresh ParametersOut is created for each run, and every path below ends in
					// a listener call.
					IServiceParametersOutFactory.ServiceParametersOutFactory service = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					service.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut out = service.create();

					try {
						Gson gson = null;
						String msg = null;
						String ack = null;
						String strURL = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
						// For example, layer "7", items "20" and no offset give the criteria
						// layerId=7 and items=20, in the order of the checks below.
						ArrayList<soa.api.common.Extra> criterias = new ArrayList<soa.api.common.Extra>();
						try{
							//--------------------------------------------------------------- DEFINE PARAMETERS
								if(((IServiceParametersIn) p_mapIn).getParametersNames()!=null){
									//----------------------------------------------------------------------------------- layerId
									if(((ParametersIn)p_mapIn).getLayerId() != null){
										// Each non-null input is added under its key without the
										// i_ prefix.
										if(((ParametersIn)p_mapIn).getLayerId().getClass().getName().equals("java.lang.String")){
											criterias.add(new soa.api.common.Extra("layerId", ((ParametersIn)p_mapIn).getLayerId().toString()));
										}
									}
									//----------------------------------------------------------------------------------- items
									if(((ParametersIn)p_mapIn).getItems() != null){
										if(((ParametersIn)p_mapIn).getItems().getClass().getName().equals("java.lang.String")){
											criterias.add(new soa.api.common.Extra("items", ((ParametersIn)p_mapIn).getItems().toString()));
										}
									}
									//----------------------------------------------------------------------------------- offset
									if(((ParametersIn)p_mapIn).getOffset() != null){
										if(((ParametersIn)p_mapIn).getOffset().getClass().getName().equals("java.lang.String")){
											criterias.add(new soa.api.common.Extra("offset", ((ParametersIn)p_mapIn).getOffset().toString()));
										}
									}
								}
							//--------------------------------------------------------------- RETRIEVE GET
							gson = new Gson();
							// Sends the token, async flag, schedule, time zone, extra header and
							// criteria; a null result is treated as a failed call.
							msg = Utility.getInstance().retrieveGetString(strURL, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), criterias);
							ParametersOut.SimplifiedMessage message = null;
							if (msg != null) {
								try {
									// Any exception here, including getResponse on a null parse
									// result, falls to the catch below and is reported as an
									// error.
									message = gson.fromJson(msg, ParametersOut.SimplifiedMessage.class);
									((ParametersOut) out).setMessage(message);
									ack = message.getResponse();
									if ("ERROR".equals(ack)) {
										// Code "1006" with a token present triggers one re-login
										// for the same user type. The same request is then sent
										// again with the token read from auth anew, and a second
										// 1006 goes to onError with no further retry. If the user
										// type matches none of the four cases, no login runs and
										// the retry uses the current token.
										if ("1006".equals(message.getMessageCode()) && auth.getToken()!=null) {
											//------------------------------------------------------------------------------------------------------
											// token expired: log in again with the same user type and retry once
											switch(auth.getUserType()){
											case GeoQAuthenticate.APPLICATION_USER_AUTH:
												auth.getLogin().loginAsApplication();
												break;
											case GeoQAuthenticate.REGISTERED_USER_AUTH:
												auth.getLogin().loginAsUser();
												break;
											case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
												auth.getLogin().loginAsDevice();
												break;
											case GeoQAuthenticate.ANONYMOUS_AUTH:
												auth.getLogin().loginAsAnonymous();
												break;
											}
											//------------------------------------------------------------------------------------------------------
											msg = Utility.getInstance().retrieveGetString(strURL, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), criterias);
											if (msg != null) {
												try {
													message = gson.fromJson(msg, ParametersOut.SimplifiedMessage.class);
													((ParametersOut) out).setMessage(message);
													ack = message.getResponse();
													// Any unknown or missing response value is reported
													// as an error, the same as "ERROR".
													if ("ERROR".equals(ack))
														listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
													else if ("WARNING".equals(ack))
														listener.onWarning(out);
													else if ("OK".equals(ack))
														listener.onSuccess(out);
													else
														listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
												} catch (Exception e) {
													// A placeholder message is built so that out and the
													// listener still get a message when the retried
													// reply cannot be parsed.
													message = new ParametersOut.SimplifiedMessage();
													message.setMessage("ERROR");
													((ParametersOut) out).setMessage(message);
													listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
												}
											} else {
												message = new ParametersOut.SimplifiedMessage();
												message.setMessage("ERROR");
												((ParametersOut) out).setMessage(message);
												listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
											}
										} else
											listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
									} else if ("WARNING".equals(ack))
										listener.onWarning(out);
									else if ("OK".equals(ack))
										listener.onSuccess(out);
									else
										listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
								} catch (Exception e) {
									message = new ParametersOut.SimplifiedMessage();
									message.setMessage("ERROR");
									((ParametersOut) out).setMessage(message);
									listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
								}
							} else {
								// No body came back from the first request, so out gets a
								// placeholder whose message is "ERROR", and the listener gets an
								// error built from it.
								message = new ParametersOut.SimplifiedMessage();
								message.setMessage("ERROR");
								((ParametersOut) out).setMessage(message);
								listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
							}
						}catch (Exception e) {
							// Failures while building the criteria or during the GET itself become
							// a "-1" connection error.
							listener.onError(new com.pelmerex.Error("-1", "Connection error"));
						}
					} catch (Exception e) {
						// Covers failures before the inner try, such as building the URL from a
						// null auth.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}

				@Override
				public void run() {
					// Used on the async path: any exception escaping execute stops here, so the
					// worker thread ends without passing it further.
					try{
						execute();
					} catch(Exception e){
						
					}
				}
			}
		}
	}
}
