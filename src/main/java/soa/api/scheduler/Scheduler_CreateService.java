/*
 * Client for a remote create call under the name in SERVICE. ParametersIn collects string inputs
 * and call options through chained setters, and its execute hands itself to a Service obtained
 * from NewInstance. Service runs a ConnectionRunnable on a one-thread pool when the listener is an
 * AsyncCallbackListener, and on the caller's thread otherwise. The runnable posts each set input
 * as a named extra, parses the JSON reply into a SimplifiedMessage kept in a ParametersOut, and
 * ends in a listener callback. When the reply is ERROR with code "1006" and a token is present, it
 * logs in again and posts once more. The static m_hmTypes table is shared by all instances; the
 * inputs are held per instance.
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
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;
import soa.api.resource.Resource;
import soa.api.scheduler.Scheduler_CreateService.ParametersOut.SimplifiedMessage;

public interface Scheduler_CreateService {
	/**
	 * With base URL B and api A, execute posts to B + "json/exec/" + A +
	 * "/soa.api.scheduler.create".
	 */
	public static final String SERVICE = "soa.api.scheduler.create";

	public static class NewInstance {
		/**
		 * The cast holds because getParemetersInInstance names ParametersIn as the class for its
		 * factory to build.
		 */
		public static ParametersIn getInputData(){
			return (ParametersIn)NewInstance.getInstance().getParemetersInInstance();
		}
		public static IService getInstance(){
			IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
			// The implementation class name is set right before create so that the factory builds
			// a Service.
			factory.setImplementationClassName(Service.class.getName());
			return factory.create();
		}
		public static class Service implements IService{
			/**
			 * Inner class of Service that holds everything one call needs; run only wraps execute.
			 */
			public class ConnectionRunnable implements Runnable {
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(GeoQAuthenticate auth,
						IServiceParametersIn mapIn,
						ICallbackListener listener) {
					super();
					this.auth = auth;
					this.p_mapIn = mapIn;
					// The caller's listener is wrapped, and every callback in execute goes through
					// the wrapper, not the original.
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}

				/**
				 * Posts the non-null inputs and maps the reply's response field to one listener
				 * call: WARNING to onWarning, OK to onSuccess, and ERROR or any other value to
				 * onError.
				 */
				public void execute() {
					IServiceParametersOut output = null;
					// The output is built before the try so that each branch, including failures,
					// can attach a message to it.
					IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factory.setImplementationClassName(ParametersOut.class.getName());
					output = factory.create();
					try {
						String url = auth.getURL() + "json/exec/"
								+ auth.getApi() + "/" + SERVICE;
						ArrayList<Extra> list = new ArrayList<Extra>();
						// Each input is added only when it is non-null and its runtime class name
						// equals the type registered in m_hmTypes ("java.lang.String" for all of
						// them). An unset input is therefore never sent, and +"" yields the string
						// unchanged.
						if(this.p_mapIn != null && this.p_mapIn.getParametersNames() != null){
							
							if(((ParametersIn)p_mapIn).getDescription() != null && ((ParametersIn)p_mapIn).getDescription().getClass().getName().equals(ParametersIn.m_hmTypes.get("i_description")))
								list.add(new Extra("description", ((ParametersIn)p_mapIn).getDescription()+""));
							
							if(((ParametersIn)p_mapIn).getCron() != null && ((ParametersIn)p_mapIn).getCron().getClass().getName().equals(ParametersIn.m_hmTypes.get("i_cron")))
								list.add(new Extra("cron", ((ParametersIn)p_mapIn).getCron()+""));
							
							if(((ParametersIn)p_mapIn).getDate() != null && ((ParametersIn)p_mapIn).getDate().getClass().getName().equals(ParametersIn.m_hmTypes.get("i_date")))
								list.add(new Extra("date", ((ParametersIn)p_mapIn).getDate()+""));
							
							if(((ParametersIn)p_mapIn).getEndExecution() != null && ((ParametersIn)p_mapIn).getEndExecution().getClass().getName().equals(ParametersIn.m_hmTypes.get("i_endExecution")))
								list.add(new Extra("endExecution", ((ParametersIn)p_mapIn).getEndExecution()+""));
							
							if(((ParametersIn)p_mapIn).getServiceParameters() != null && ((ParametersIn)p_mapIn).getServiceParameters().getClass().getName().equals(ParametersIn.m_hmTypes.get("i_serviceParameters")))
								list.add(new Extra("serviceParameters", ((ParametersIn)p_mapIn).getServiceParameters()+""));
							
							if(((ParametersIn)p_mapIn).getStartExecution() != null && ((ParametersIn)p_mapIn).getStartExecution().getClass().getName().equals(ParametersIn.m_hmTypes.get("i_startExecution")))
								list.add(new Extra("startExecution", ((ParametersIn)p_mapIn).getStartExecution()+""));
							
							if(((ParametersIn)p_mapIn).getService() != null && ((ParametersIn)p_mapIn).getService().getClass().getName().equals(ParametersIn.m_hmTypes.get("i_service")))
								list.add(new Extra("service", ((ParametersIn)p_mapIn).getService()+""));
							
							if(((ParametersIn)p_mapIn).getName() != null && ((ParametersIn)p_mapIn).getName().getClass().getName().equals(ParametersIn.m_hmTypes.get("i_name")))
								list.add(new Extra("name", ((ParametersIn)p_mapIn).getName()+""));
							
							if(((ParametersIn)p_mapIn).getExecutions() != null && ((ParametersIn)p_mapIn).getExecutions().getClass().getName().equals(ParametersIn.m_hmTypes.get("i_executions")))
								list.add(new Extra("executions", ((ParametersIn)p_mapIn).getExecutions()+""));
							
							if(((ParametersIn)p_mapIn).getApi() != null && ((ParametersIn)p_mapIn).getApi().getClass().getName().equals(ParametersIn.m_hmTypes.get("i_api")))
								list.add(new Extra("api", ((ParametersIn)p_mapIn).getApi()+""));
							
							if(((ParametersIn)p_mapIn).getType() != null && ((ParametersIn)p_mapIn).getType().getClass().getName().equals(ParametersIn.m_hmTypes.get("i_type")))
								list.add(new Extra("type", ((ParametersIn)p_mapIn).getType()+""));
							
						}
						Gson gson = new Gson();
						// The call options go as separate arguments, not extras: the async flag,
						// schedule expression, time zone and extra header, along with the token. A
						// null reply is handled by the else branch near the end.
						String returnData = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), list);
						if (returnData != null) {
							try {
								// A reply that is not valid JSON for SimplifiedMessage throws here
								// and reaches the catch below, which reports a placeholder error.
								SimplifiedMessage message = gson.fromJson(returnData, SimplifiedMessage.class);
								((ParametersOut)output).setMessage(message);
								// Only code "1006" with a non-null token leads to a retry; any
								// other ERROR reply goes straight to onError.
								if ("ERROR".equals(message.getResponse())) {
									// Expired session: log in again with the same user type and retry once
									if ("1006".equals(message.getMessageCode())
											&& auth.getToken() != null) {
										// The login method matches the stored user type. For an
										// unknown type no login is done, yet the post below is
										// still repeated with the current token.
										switch (auth.getUserType()) {
										case GeoQAuthenticate.ANONYMOUS_AUTH:
											auth.getLogin().loginAsAnonymous();
											break;
										case GeoQAuthenticate.APPLICATION_USER_AUTH:
											auth.getLogin().loginAsApplication();
											break;
										case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
											auth.getLogin().loginAsDevice();
											break;
										case GeoQAuthenticate.REGISTERED_USER_AUTH:
											auth.getLogin().loginAsUser();
											break;
										default:
											break;
										}
										// getToken is read again so the retry uses whatever token
										// the login left. The URL, options and extras are the same
										// as in the first post.
										returnData = Utility
												.getInstance()
												.retrievePostString(
														url,
														auth.getToken(),
														p_mapIn.isAsync(),
														p_mapIn.getScheduled(),
														p_mapIn.getTimeZone(),
														p_mapIn.getExtraHeader(),
														list);
										// The retry reply is mapped the same way as a first reply
										// but never triggers another retry, so one call posts at
										// most twice.
										if (returnData != null) {
											try {
												message = gson
														.fromJson(
																returnData,
																SimplifiedMessage.class);
												((ParametersOut)output)
														.setMessage(message);
												if ("ERROR"
														.equals(message
																.getResponse()))
													listener.onError(new Error(
															message.getMessageCode(),
															message.getMessage()));
												else if ("WARNING"
														.equals(message
																.getResponse()))
													listener.onWarning(output);
												else if ("OK"
														.equals(message
																.getResponse()))
													listener.onSuccess(output);
												else
													listener.onError(new Error(message.getMessageCode(), message.getMessage()));
											} catch (Exception ex) {
												// The placeholder sets only the message text
												// "ERROR". The code passed to onError is whatever
												// SimplifiedMessage holds by default, since it is
												// not set here.
												message = new SimplifiedMessage();
												message.setMessage("ERROR");
												((ParametersOut)output)
														.setMessage(message);
												listener.onError(new Error(
														message.getMessageCode(),
														message.getMessage()));
											}
										} else {
											// A null retry reply gets the same "ERROR" placeholder
											// as a parse failure.
											message = new SimplifiedMessage();
											message.setMessage("ERROR");
											((ParametersOut)output).setMessage(message);
											listener.onError(new Error(
													message.getMessageCode(),
													message.getMessage()));
										}
									} else {
										listener.onError(new Error(
												message.getMessageCode(),
												message.getMessage()));
									}
								} else if ("WARNING".equals(message.getResponse()))
									listener.onWarning(output);
								else if ("OK".equals(message.getResponse()))
									listener.onSuccess(output);
								else
									listener.onError(new Error(message.getMessageCode(), message.getMessage()));
							} catch (Exception ex) {
								// This covers a parse failure of the first reply, where the caller gets an
								// "ERROR" placeholder, or an exception thrown by a listener callback, after
								// whose outcome no onError is passed on.
								try {
									SimplifiedMessage message = new SimplifiedMessage();
									message.setMessage("ERROR");
									((ParametersOut)output).setMessage(message);
									listener.onError(new Error(
											message.getMessageCode(),
											message.getMessage()));
								} catch (Exception ex2) {
									// This is reached only if building the placeholder or the
									// onError call itself throws; the fixed "-1" / "Connection
									// error" pair is the last fallback.
									listener.onError(new Error("-1",
											"Connection error"));
								}
							}
						} else {
							// A null first reply sets the placeholder but skips the retry logic.
							SimplifiedMessage message = new SimplifiedMessage();
							message.setMessage("ERROR");
							((ParametersOut)output).setMessage(message);
							listener.onError(new Error(message.getMessageCode(),
									message.getMessage()));
						}
					} catch (Exception e) {
						
						// Exceptions outside the reply handling, such as one thrown while building
						// the URL or while posting, all end up as the same "-1" error.
						listener.onError(new Error("-1", "Connection error"));
					}
				}

				@Override
				public void run() {
					// Anything execute throws is discarded so it cannot escape the pool thread;
					// the listener hears only what execute itself reported.
					try {
						execute();
					} catch (Exception e) {
						
					}
				}

			}
			public Service(){
				super();
			}
			/**
			 * In the async case a new one-thread pool is made for each call. shutdown lets the
			 * submitted task finish and then lets the thread end, so this method returns at once
			 * and the callback arrives on the worker thread. Otherwise it returns only after the
			 * callback has run.
			 */
			@Override
			public void execute(GeoQAuthenticate auth,
					IServiceParametersIn info,
					ICallbackListener listener) {
				try {
					Runnable myRunnable = new ConnectionRunnable(auth,
							info, listener);
					if(listener instanceof AsyncCallbackListener){
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(myRunnable);
						executor.shutdown();
					}else{
						// The cast cannot fail because myRunnable was built as a
						// ConnectionRunnable just above.
						ConnectionRunnable runnable =  (ConnectionRunnable)myRunnable;
						runnable.execute();
					}
				} catch (Exception e) {
					// Only failures in creating or submitting the runnable reach this point;
					// failures inside the post are handled within execute.
					listener.onError(new Error("-1", "Connection error"));
				}
			}
		
			@Override
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				factory.setImplementationClassName(ParametersIn.class.getName());
				return factory.create();
			}

			@Override
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				factory.setImplementationClassName(ParametersOut.class.getName());
				return factory.create();
			}
		}
	}
	/**
	 * <p>Output of the service: holds the parsed response message.</p>
	 */
	public static class ParametersOut implements IServiceParametersOut{
		/**
		 * Holds the last parsed reply. After a retry it is replaced by the second reply, or by a
		 * placeholder.
		 */
		private SimplifiedMessage message = null;
		public ParametersOut(){
			
		}
		public SimplifiedMessage getMessage() {
			return message;
		}

		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}


		/**
		 * This is the Gson target for the reply. getResponse, getMessageCode and getMessage, which
		 * execute reads, are not declared here and come from Bean.
		 */
		public static class  SimplifiedMessage extends Bean{
			private String type						= null;
			private Authenticate authenticate	    = null;
			private Resource data				    = null;
			private String ticket					= null;
			private Paging paging					= null;
			
			public Authenticate getAuthenticate() {
				return authenticate;
			}

			public Resource getData() {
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

			public void setData(Resource data) {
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
	
	/**
	 * Each setter returns this so calls can be chained before execute.
	 */
	public static class ParametersIn implements IServiceParametersIn{
		/**
		 * These four fields are call options passed straight to the post, not entries in the
		 * extras list.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra 	= null;
		private String i_description	= null;
		private String i_cron			= null;
		private String i_date			= null;
		private String i_endExecution	= null;
		private String i_serviceParameters	= null;
		private String i_startExecution	= null;
		private String i_service	= null;
		private String i_name	= null;
		private String i_executions	= null;
		private String i_api	= null;
		private String i_type	= null;
		/**
		 * This table is filled once when the class loads and is shared across instances. Its keys
		 * match getParametersNames, and execute checks each input's runtime class against it
		 * before sending.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
		static{
			m_hmTypes.put("i_description", "java.lang.String");
			m_hmTypes.put("i_cron", "java.lang.String");
			m_hmTypes.put("i_date", "java.lang.String");
			m_hmTypes.put("i_endExecution", "java.lang.String");
			m_hmTypes.put("i_serviceParameters", "java.lang.String");
			m_hmTypes.put("i_startExecution", "java.lang.String");
			m_hmTypes.put("i_service", "java.lang.String");
			m_hmTypes.put("i_name", "java.lang.String");
			m_hmTypes.put("i_executions", "java.lang.String");
			m_hmTypes.put("i_api", "java.lang.String");
			m_hmTypes.put("i_type", "java.lang.String");
		}
		
		public ParametersIn(){
			
		}
		
		public void execute(GeoQAuthenticate auth, ICallbackListener listener){
			// Each call gets a new Service from the factory, so no state carries over between
			// calls.
			NewInstance.getInstance().execute(auth, this, listener);
		}
		
		public String getApi() {
			return i_api;
		}

		public String getCron() {
			return i_cron;
		}

		public String getDate() {
			return i_date;
		}

		public String getDescription() {
			return i_description;
		}

		public String getEndExecution() {
			return i_endExecution;
		}

		public String getExecutions() {
			return i_executions;
		}

		@Override
		public String getExtraHeader() {
			return this.extra;
		}

		public String getName() {
			return i_name;
		}

		@Override
		public String getParameterType(String parameterName) {
			// Returns null for a name that is not in the table.
			return m_hmTypes != null ? m_hmTypes.get(parameterName) : null;
		}

		@Override
		public String[] getParametersNames() {
			// The names and getParametersTypes line up index by index; for example, entry 1 is
			// "i_cron" with "java.lang.String".
			return new String[]{
				"i_description",
				"i_cron",
				"i_date",
				"i_endExecution",
				"i_serviceParameters",
				"i_startExecution",
				"i_service",
				"i_name",
				"i_executions",
				"i_api",
				"i_type"
			};
		}

		@Override
		public String[] getParametersTypes() {
			return new String[]{
					"java.lang.String",
					"java.lang.String",
					"java.lang.String",
					"java.lang.String",
					"java.lang.String",
					"java.lang.String",
					"java.lang.String",
					"java.lang.String",
					"java.lang.String",
					"java.lang.String",
					"java.lang.String"
			};
		}

		@Override
		public String getScheduled() {
			return scheduled;
		}

		public String getService() {
			return i_service;
		}

		public String getServiceParameters() {
			return i_serviceParameters;
		}

		public String getStartExecution() {
			return i_startExecution;
		}

		@Override
		public String getTimeZone() {
			return timezone;
		}

		public String getType() {
			return i_type;
		}

		@Override
		public boolean isAsync() {
			return isAsync;
		}

		public ParametersIn setApi(String i_api) {
			this.i_api = i_api;
			return this;
		}

		public ParametersIn setCron(String i_cron) {
			this.i_cron = i_cron;
			return this;
		}

		public ParametersIn setDate(String i_date) {
			this.i_date = i_date;
			return this;
		}

		public ParametersIn setDescription(String i_description) {
			this.i_description = i_description;
			return this;
		}

		public ParametersIn setEndExecution(String i_endExecution) {
			this.i_endExecution = i_endExecution;
			return this;
		}

		public ParametersIn setExecutions(String i_executions) {
			this.i_executions = i_executions;
			return this;
		}

		public ParametersIn setName(String i_name) {
			this.i_name = i_name;
			return this;
		}

		public ParametersIn setService(String i_service) {
			this.i_service = i_service;
			return this;
		}

		public ParametersIn setServiceParameters(
				String i_serviceParameters) {
			this.i_serviceParameters = i_serviceParameters;
			return this;
		}

		public ParametersIn setStartExecution(String i_startExecution) {
			this.i_startExecution = i_startExecution;
			return this;
		}

		public ParametersIn setType(String i_type) {
			this.i_type = i_type;
			return this;
		}

		/**
		 * This sets only the flag passed to the post. Whether execute runs on a worker thread
		 * depends on the listener type, not on this flag.
		 */
		public ParametersIn withAsynchronousExecution(){
			this.isAsync = true;
			return this;
		}
		public ParametersIn withExtra(String extra){
			this.extra = extra;
			return this;
		}
		/**
		 * The schedule expression is a call option, separate from i_cron, which is sent as the
		 * "cron" extra through setCron.
		 */
		public ParametersIn withScheduleCron(String cron){
			this.scheduled = cron;
			return this;
		}
		public ParametersIn withTimeZone(String timezone){
			this.timezone = timezone;
			return this;
		}
	}
}
