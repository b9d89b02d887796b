package soa.api.group;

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
 * Client for the group subscription service. NewInstance builds and runs the call, ParametersIn
 * holds the request, and ParametersOut holds the parsed reply.
 */
public interface UserGroup_SubscriptionService {

	/**
	 * This is the last segment of the request path. For example, the URL is built as base URL +
	 * json/exec/ + api + /soa.api.group.subscription.
	 */
	public static final String SERVICE = "soa.api.group.subscription";
	public static class NewInstance {
		 /**	
		 * creates the input parameters of this service
		 * @return  a new ParametersIn instance
		 **/						
		public static soa.api.group.UserGroup_SubscriptionService.ParametersIn getInputData() {
			return (soa.api.group.UserGroup_SubscriptionService.ParametersIn) NewInstance.getInstance().getParemetersInInstance();
		}
		/**	
		 * @return  instance created from IService
		 **/
		public static IService getInstance() {
			IServiceFactory.ServiceFactory iFac = IServiceFactory.ServiceFactory.getInstance();
			// The implementation class name is set on the factory before create() so that create()
			// builds this Service.
			iFac.setImplementationClassName(Service.class.getName());
			return (IService) iFac.create();
		}

		/** 
		 * class implemented to define get ParametersIn and ParametersOut instances
		 **/
		public static class Service implements IService {

			@Override
			public void execute(GeoQAuthenticate p_auth,
					IServiceParametersIn p_mapIn, ICallbackListener p_listener) {
				ConnectionRunnable connRunnable = null;
				try {

					connRunnable = new ConnectionRunnable(p_auth, p_mapIn,
							p_listener);
					// Only an AsyncCallbackListener moves the call off the caller's thread, onto a
					// one-thread pool made for this call. shutdown() still lets the submitted task
					// finish. The isAsync flag does not decide this; it is only passed on to the
					// request.
					if (p_listener instanceof AsyncCallbackListener) {
						ExecutorService thread = Executors.newFixedThreadPool(1);
						thread.submit(connRunnable);
						thread.shutdown();
					} else {
						connRunnable.execute(); 
					}
				} catch (Exception e) {
					// Failures while building or submitting the runnable reach the listener with
					// code -1.
					p_listener.onError(new com.pelmerex.Error("-1","Connection error"));
				}

			}

			/** 
			 * permits to get the ParametersIn instance
			 * @return instance of ParametersIn
			 **/
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory iParamsFac = IServiceParametersInFactory.ServiceParametersInFactory
						.getInstance();
				iParamsFac.setImplementationClassName(ParametersIn.class
						.getName());
				return (IServiceParametersIn) iParamsFac.create();
			}
			
			/** 
			 * permits to get the ParametersOut instance
			 * @return instance of ParametersOut
			 **/
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory iParamsFac = IServiceParametersOutFactory.ServiceParametersOutFactory
						.getInstance();
				iParamsFac.setImplementationClassName(ParametersOut.class
						.getName());
				return (IServiceParametersOut) iParamsFac.create();
			}

			/** 
			 * class which is used to launch the service call 
			 **/
			public class ConnectionRunnable implements Runnable {

				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				/**	
				 * Constructor of the <code>connectionRunnable</code> class. */
				public ConnectionRunnable(GeoQAuthenticate auth,
						IServiceParametersIn p_mapIn,
						ICallbackListener listener) {
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}

				/**
				 * Execute the call to the service with the specific input
				 * parameters and performs that with the specified token Access
				 */
				public void execute() {

					String strRequest = null;

					IServiceParametersOutFactory.ServiceParametersOutFactory iParamsFac = IServiceParametersOutFactory.ServiceParametersOutFactory
							.getInstance();
					iParamsFac.setImplementationClassName(ParametersOut.class
							.getName());
					// A new output object is made for each call and handed to onWarning or
					// onSuccess.
					ParametersOut paramsOut = (ParametersOut) iParamsFac
							.create();

					try {
						strRequest = auth.getURL() + "json/exec/"
								+ auth.getApi() + "/" + SERVICE;

						ArrayList<Extra> extras = new ArrayList<Extra>();
						// The id is sent as the extra "id" only when it is set and its class is
						// String; otherwise no extra is added. The cast requires p_mapIn to be a
						// ParametersIn, or the outer catch reports code -1.
						if (p_mapIn.getParametersNames() != null) {

							if (((ParametersIn) p_mapIn).getId() != null
									&& (((ParametersIn) p_mapIn).getId()
											.getClass().getName())
											.equals("java.lang.String")) {
								extras.add(new Extra("id",
										((ParametersIn) p_mapIn).getId()
												.toString()));
							}

						}

						Gson g = new Gson();
						String jsonString = Utility.getInstance().retrieveGetString(
								strRequest, auth.getToken(), p_mapIn.isAsync(),
								p_mapIn.getScheduled(), p_mapIn.getTimeZone(),
								p_mapIn.getExtraHeader(), extras);
						// When there is no response body, the listener gets an error whose message
						// is "ERROR".
						if (jsonString == null) {
							ParametersOut.SimplifiedMessage objMessage = null;
							objMessage = new ParametersOut.SimplifiedMessage();
							objMessage.setMessage("ERROR");
							paramsOut.setMessage(objMessage);
							listener.onError(new com.pelmerex.Error(objMessage
									.getMessageCode(), objMessage.getMessage()));
							return;
						}

						// Gson returns null for an empty body, so result.getResponse() then throws
						// and the catch below reports ERROR. A listener that throws from onSuccess
						// or onWarning also lands there, and gets no onError after its outcome.
						try {
							
							final ParametersOut.SimplifiedMessage result = g
									.fromJson(jsonString,
											ParametersOut.SimplifiedMessage.class);
							paramsOut.setMessage(result);
							
							
							// A response other than ERROR, WARNING or OK goes to onError.
							if ("ERROR".equals(result.getResponse())) {

								// 1006: the token is no longer valid, log in again and retry once
								if ("1006".equals(result.getMessageCode())) {
									// Without a token there is no login to renew, so the 1006
									// error is passed on unchanged.
									if (auth.getToken() != null) {
										// User types 1 to 4 pick the matching login. Any other
										// type skips the login and retries with the current token.
										switch (auth.getUserType()) {
										case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
											auth.getLogin().loginAsDevice();
											break;
										case GeoQAuthenticate.APPLICATION_USER_AUTH:
											auth.getLogin().loginAsApplication();
											break;
										case GeoQAuthenticate.REGISTERED_USER_AUTH:
											auth.getLogin().loginAsUser();
											break;
										case GeoQAuthenticate.ANONYMOUS_AUTH:
											auth.getLogin().loginAsAnonymous();
											break;
										}

										// The retry uses the same URL and extras, now with the
										// token the login has set. The reply is handled like the
										// first one, but a second 1006 is not retried.
										jsonString = Utility.getInstance()
												.retrieveGetString(strRequest,
														auth.getToken(),
														p_mapIn.isAsync(),
														p_mapIn.getScheduled(),
														p_mapIn.getTimeZone(),
														p_mapIn.getExtraHeader(),
														extras);
										if (jsonString == null) {
											ParametersOut.SimplifiedMessage objMessage = null;
											objMessage = new ParametersOut.SimplifiedMessage();
											objMessage.setMessage("ERROR");
											paramsOut.setMessage(objMessage);
											listener.onError(new com.pelmerex.Error(
													objMessage.getMessageCode(),
													objMessage.getMessage()));
											return;
										}

										try {
											final ParametersOut.SimplifiedMessage resultRefresh = g
													.fromJson(
															jsonString,
															ParametersOut.SimplifiedMessage.class);
											paramsOut
													.setMessage(resultRefresh);
											if ("ERROR".equals(resultRefresh
													.getResponse())) {
												listener.onError(new com.pelmerex.Error(
														resultRefresh
																.getMessageCode(),
														resultRefresh
																.getMessage()));
												return;
											}

											if ("WARNING".equals(resultRefresh
													.getResponse())) {
												listener.onWarning(paramsOut);
												return;
											}

											if ("OK".equals(resultRefresh
													.getResponse())) {
												listener.onSuccess(paramsOut);
											} else {
												listener.onError(new com.pelmerex.Error(resultRefresh.getMessageCode(), resultRefresh.getMessage()));
											}
											return;
										} catch (Exception ex) {
											// An unparsable retry reply is reported as ERROR, and
											// control then falls through to the return below.
											ParametersOut.SimplifiedMessage objMessage = null;
											objMessage = new ParametersOut.SimplifiedMessage();
											objMessage.setMessage("ERROR");
											paramsOut.setMessage(objMessage);
											listener.onError(new com.pelmerex.Error(
													objMessage.getMessageCode(),
													objMessage.getMessage()));
										}

									} else {
										listener.onError(new com.pelmerex.Error(
												result.getMessageCode(), result
														.getMessage()));
									}
									return;
								}

								listener.onError(new com.pelmerex.Error(
										result.getMessageCode(), result
												.getMessage()));
								return;
							}

							if ("WARNING".equals(result.getResponse())) {
								listener.onWarning(paramsOut);
								return;
							}

							if ("OK".equals(result.getResponse())) {
								listener.onSuccess(paramsOut);
							} else {
								listener.onError(new com.pelmerex.Error(result.getMessageCode(), result.getMessage()));
							}
							return;
						} catch (Exception ex) {
							ParametersOut.SimplifiedMessage objMessage = null;
							objMessage = new ParametersOut.SimplifiedMessage();
							objMessage.setMessage("ERROR");
							paramsOut.setMessage(objMessage);
							listener.onError(new com.pelmerex.Error(
									objMessage.getMessageCode(),
									objMessage.getMessage()));
							return;
						}

					} catch (Exception ex) {
						// Errors while building the URL or sending the request end here with code
						// -1.
						listener.onError(new com.pelmerex.Error("-1",
								"Connection error"));
					}

				}

				/**	
				 * runs the service call, ignoring any exception
				 */
				public void run() {
					// This swallows whatever execute() lets through, such as an exception from a
					// listener called inside a catch block, so the pool thread ends quietly.
					try {
						execute();
					} catch (Exception ex) {

					}
				}
			}
		}

	}
	
	/** 
	 * class implemented to define what the ParametersIn for the service will be 
	 **/
	public static class ParametersIn implements IServiceParametersIn {
		/**
		 * This map is shared by all instances and filled once below. It maps a parameter name to
		 * its Java type name.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
	
	 /**	
	 * gives the user id user identifier
	 **/							
		 private String i_id = null;

		static { 
		
		
			m_hmTypes.put("i_id", "java.lang.String");
		}

		/** 
		 * executes this service with the given authentication
		 * @param auth authentication to use
		 * @param callback listener notified of the result
		 **/
		public void execute(GeoQAuthenticate auth, ICallbackListener callback){
			// Each call obtains a new Service from the factory and passes this object as its
			// input.
			NewInstance.getInstance().execute(auth,
					this,
					callback);
		}

		/** 
		 * get the header which will be put in the request
		 * @return the extra header
		 **/
		@Override
		public String getExtraHeader() {
			return extra;
		}

		/** 
		 * get value of first parameter, the user identifier
		 * @return String
		 **/
		
		public String getId() {
			return i_id;
		}

		/** 
		 * get value of type for the selected parameter 
		 * @param sParameterName parameter name
		 * @return the type of parameter
		 **/
		@Override
		public String getParameterType(String sParameterName) {
			// Returns null for any name other than i_id.
			return m_hmTypes != null ? m_hmTypes.get(sParameterName) : null;
		}
		/** 
		 * get the names of the parameters
		 * @return the parameter names
		 **/
		@Override
		public String[] getParametersNames() {
			// Same order as getParametersTypes(). A new array is returned on each call, so it is
			// never null.
			return new String[] { "i_id"
  }; 
		}
		
		/** 
		 * get the types of the parameters
		 * @return the parameter types
		 **/
		@Override
		public String[] getParametersTypes() {
			
			return new String[] {
"java.lang.String"
 }; 
		}

		/** 
		 * get the schedule info
		 * @return set of values used for the scheduling
		 **/
		@Override
		public String getScheduled() {
			return scheduled;
		}
		/** 
		 * get the timezone
		 * @return the timezone to use
		 **/
		@Override
		public String getTimeZone() {
			return timezone;
		}
		/** 
		 * whether the execution must be run asynchronously
		 **/
		public boolean isAsync() {
			return isAsync;
		}

		/** 
		 * set the argument
		 * @param i_id gives the user id user identifier
		 * @return this
		 **/
			public ParametersIn setId(String i_id) {
			this.i_id = i_id;
			return this;
		} 

		/** 
		 * set that the execution of this service must be run asynchronously
		 * @return this
		 **/
		public ParametersIn withAsynchronousExecution() {
			// There is no method to turn this back off.
			this.isAsync = true;
			return this;
		}

		/** 
		 * set a header which will be put in the request
		 * @param extra extra header to put in the request
		 * @return this
		 **/
		public ParametersIn withExtra(String extra) {
			 this.extra  =extra ;
			return this;
		} 
		/** 
		 * set the scheduling (cron) execution pattern
		 * @param scheduled set of values used for the scheduling
		 * @return this
		 **/
		public ParametersIn withScheduleCron(String scheduled) {
			this.scheduled = scheduled;
			return this;
		}
		/** 
		 * set the time zone to be used during the scheduling
		 * @param timezone the timezone to use
		 * @return this
		 **/
		public ParametersIn withTimeZone(String timezone) {
			this.timezone = timezone;
			return this;
		} 
	}
	
	/** 
	 * class implemented to define what the ParametersOut for the service will be 
	 **/
	public static class ParametersOut implements IServiceParametersOut {
		

		public ParametersOut() {

		}

		/**
		 * Null until a call sets it.
		 */
		private SimplifiedMessage message = null;

		/** 
		 * getters of parameters from output or the message of exception  
		 * @return SimplifiedMessage
		 **/
	
		public SimplifiedMessage getMessage() {
			return message;
		}

		/** 
		 * setter of parameters from output or the message of exception  
		 * @param message the message to set
		 **/
		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}
		
		/** 
		 * class implemented to treat output/exception information 
		 **/
		public static class SimplifiedMessage extends Bean{
		/**
		 * Gson fills these fields by name from the reply JSON. The response, message code and
		 * message read by the caller are inherited.
		 */
		private String type = null;
			private Authenticate authenticate = null;
			private List<Data> data = null;
			private String ticket = null;
			  private Paging paging= null;


		    public Authenticate getAuthenticate() { 
			return authenticate;
		}

		public List<Data> getData() { 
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
			this.authenticate=authenticate;
		} 
		
		public void setData(List<Data> data) {
			this.data=data;
		} 
		
		public void setPaging(Paging paging) {
			this.paging=paging;
		} 
		
		public void setTicket(String ticket) {
			this.ticket=ticket;
		} 
		
		public void setType(String type) {
			this.type=type;
		} 
			}
	}
}
