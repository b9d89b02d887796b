/*
 * Builds and runs a client call to the messaging send service. ParametersIn gathers optional
 * string fields plus async, schedule, time-zone and extra-header options, and its execute passes
 * itself to the Service that NewInstance creates. Service.execute wraps the call in a
 * ConnectionRunnable and runs it either on the caller's thread or on a one-thread executor when
 * the listener is an AsyncCallbackListener. ConnectionRunnable.execute turns each non-null field
 * into an Extra and posts them with the session token. It then parses the JSON reply with Gson
 * into a SimplifiedMessage held by ParametersOut and routes it to onSuccess, onWarning or onError.
 * An error reply with code 1006 triggers one re-login and one retry before the final outcome is
 * reported.
 */
package soa.api.messaging;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;
import soa.api.common.services.ResourceId;

/**
 * This class represents the "Messaging_Send" service interface, with the input
 * parameters, the response and the classes which create and execute the service.
 * The response could be success, warning or error. 'Messaging_Send' has a
 * simplified message structure, so all the properties are inside the Simplified
 * Message object.
 */
public interface Messaging_SendService {
		
	/**
	 * Dotted service name; the request path in ConnectionRunnable.execute builds its own
	 * slash-prefixed form of the same name.
	 */
	public static final String SERVICE = "soa.api.messaging.send";
	
	/**
	 * This class represents the p_mapIn of the Messaging_Send service and all its
	 * properties.
	 */
	class ParametersIn implements IServiceParametersIn {
	
		/**
		 * These four are request options rather than form fields: they are read through isAsync,
		 * getScheduled, getTimeZone and getExtraHeader and passed as separate arguments to the
		 * POST call, with false and null as defaults when no with... method is called.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		/**
		 * Each i_ field stays null unless its setter is called, and a null field is left out of
		 * the request entirely rather than sent empty.
		 */
		private String i_userId = null;
		private String i_layerId = null;	
		private String i_connected = null;
		private String i_groupId = null;
		private String i_data = null;
		private String i_extraEqualsTo = null;
		private String i_deviceId = null;
		private String i_url = null;
		private String i_placeId = null;
		private String i_badge = null;
		private String i_text = null;
		private String i_template = null;
		private String i_platform = null;		
		/**
		 * Static lookup from parameter name to Java type name, filled once at class load and
		 * shared by every instance; its keys must match the names returned by getParametersNames.
		 */
		private static HashMap<String,String> m_hmTypes =  new HashMap<String,String>();
     	
		static
		{
			m_hmTypes.put("i_userId", "java.lang.String");
			m_hmTypes.put("i_layerId", "java.lang.String");
			m_hmTypes.put("i_connected", "java.lang.String");
			m_hmTypes.put("i_groupId", "java.lang.String");
			m_hmTypes.put("i_data", "java.lang.String");
			m_hmTypes.put("i_extraEqualsTo", "java.lang.String");
			m_hmTypes.put("i_deviceId", "java.lang.String");
			m_hmTypes.put("i_url", "java.lang.String");
			m_hmTypes.put("i_placeId", "java.lang.String");
			m_hmTypes.put("i_badge", "java.lang.String");
			m_hmTypes.put("i_text", "java.lang.String");
			m_hmTypes.put("i_template", "java.lang.String");
			m_hmTypes.put("i_platform", "java.lang.String");			
		}		 
		/**
		 * Returns null for any name that is not one of the thirteen keys, e.g. "i_text" gives
		 * "java.lang.String" while "text" gives null.
		 */
		public String getParameterType(String p_strName) {
			String l_strType = null;
			if (m_hmTypes != null) { l_strType = m_hmTypes.get(p_strName); }
			return l_strType;		
		}		
		/**
		 * A new array is built on each call, and its order pairs by index with getParametersTypes,
		 * so a name added here needs a type at the same position there and a key in m_hmTypes.
		 */
		public String[] getParametersNames() {
			return new String[]{
					"i_userId",
			     	"i_layerId", 
			     	"i_connected", 
			     	"i_groupId", 
			     	"i_data", 
			     	"i_extraEqualsTo", 
			     	"i_deviceId", 
			     	"i_url", 
			     	"i_placeId", 
			     	"i_badge", 
			     	"i_text", 
			     	"i_template", 
			     	"i_platform"			     	
					};
		}
		/**
		 * Parallel to getParametersNames: position n holds the type of name n, and all thirteen
		 * are String.
		 */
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
					"java.lang.String", 
					"java.lang.String", 
					"java.lang.String"					
					};
		}		
		/**
		 * Goes through NewInstance so a direct call takes the same Service.execute path, including
		 * the thread choice made from the listener's type.
		 */
		public void execute(GeoQAuthenticate p_authenticate, ICallbackListener p_listener) {
			
			NewInstance.getInstance().execute(p_authenticate, this, p_listener);
			
		}
		
		public boolean isAsync() {
			return isAsync;
		}
		public String getScheduled() {
			return scheduled;
		}
		public String getTimeZone() {
			return timezone;
		}
		public String getExtraHeader() {
			return extra;
		}
		/**
		 * Setters return this so calls can be chained, e.g.
		 * getInputData().setUserId(u).setText(t).execute(auth, listener).
		 */
		public ParametersIn setUserId(String i_userId) {
			this.i_userId = i_userId;
			return this;
		}
		public ParametersIn setLayerId(String i_layerId) {
			this.i_layerId = i_layerId;
			return this;
		}
		public ParametersIn setConnected(String i_connected) {
			this.i_connected = i_connected;
			return this;
		}
		public ParametersIn setGroupId(String i_groupId) {
			this.i_groupId = i_groupId;
			return this;
		}
		public ParametersIn setData(String i_data) {
			this.i_data = i_data;
			return this;
		}
		public ParametersIn setExtraEqualsTo(String i_extraEqualsTo) {
			this.i_extraEqualsTo = i_extraEqualsTo;
			return this;
		}
		public ParametersIn setDeviceId(String i_deviceId) {
			this.i_deviceId = i_deviceId;
			return this;
		}
		public ParametersIn setUrl(String i_url) {
			this.i_url = i_url;
			return this;
		}
		public ParametersIn setPlaceId(String i_placeId) {
			this.i_placeId = i_placeId;
			return this;
		}
		public ParametersIn setBadge(String i_badge) {
			this.i_badge = i_badge;
			return this;
		}
		public ParametersIn setText(String i_text) {
			this.i_text = i_text;
			return this;
		}
		public ParametersIn setTemplate(String i_template) {
			this.i_template = i_template;
			return this;
		}
		public ParametersIn setPlatform(String i_platform) {
			this.i_platform = i_platform;
			return this;
		}		
		public String getUserId() {
			return i_userId;
		}
		public String getLayerId() {
			return i_layerId;
		}
		public String getConnected() {
			return i_connected;
		}
		public String getGroupId() {
			return i_groupId;
		}
		public String getData() {
			return i_data;
		}
		public String getExtraEqualsTo() {
			return i_extraEqualsTo;
		}
		public String getDeviceId() {
			return i_deviceId;
		}
		public String getUrl() {
			return i_url;
		}
		public String getPlaceId() {
			return i_placeId;
		}
		public String getBadge() {
			return i_badge;
		}
		public String getText() {
			return i_text;
		}
		public String getTemplate() {
			return i_template;
		}
		public String getPlatform() {
			return i_platform;
		}	
		/**
		 * Marks the execution of the service as asynchronous.
		 * 
		 * @return this instance.
		 */		 
		public ParametersIn withAsynchronousExecution() {
			// Only stored here; the flag is forwarded to the POST call and does not choose the
			// thread that runs the request, which Service.execute decides from the listener type.
			isAsync = true;
			return this;
    	}
		/**
		 * Sets the cron expression used to schedule the execution of the service.
		 * 
		 * @return this instance.
		 */  
		public ParametersIn withScheduleCron(String p_strCurrentScheduled) {
			// Passed through unchanged to the POST call; no cron syntax check happens on this
			// side.
			scheduled = p_strCurrentScheduled;
			return this;
		}
		/**
		 * Sets the time zone used for the scheduled execution.
		 * 
		 * @return this instance.
		 */  
		public ParametersIn withTimeZone(String p_strTimeZone) {
			timezone = p_strTimeZone;
			return this;
		}
		/**
		 * Sets the extra header sent with the request.
		 * 
		 * @return this instance.
		 */  
		public ParametersIn withExtra(String p_strExtra) {
			extra = p_strExtra;
			return this;
		}
		
	}
	/**
	 * This class is to represent the Messaging_Send service. Notice that there is
	 * a SIMPLIFIED response message structure, this means that all the properties
	 * of the response will be located on the "Response Message" itself.
	 */
	class ParametersOut implements IServiceParametersOut {
	
		/**
		 * Null until ConnectionRunnable.execute stores either the parsed reply or a placeholder
		 * whose message is "ERROR"; it stays null if the request throws before any reply is
		 * handled.
		 */
		private SimplifiedMessage message = null;
			
		public SimplifiedMessage getMessage() {
			return message;
		}
		public void setMessage(SimplifiedMessage p_clsMessage) {
			this.message = p_clsMessage;
		}
		/**
		 * Target type for Gson: reply keys matching these field names fill them, so a reply
		 * without a key leaves that field null.
		 */
		public static class SimplifiedMessage extends Bean
        {
			
			private String type = null;
			private Authenticate authenticate = null;
			private ResourceId data = null;
			private String ticket = null;
			private Paging paging = null;
			
			public Authenticate getAuthenticate()
			{
				return authenticate;
			}

			public ResourceId getData()
			{
				return data;
			}

			public Paging getPaging()
			{
				return paging;
			}

			public String getTicket()
			{
				return ticket;
			}

			public String getType()
			{
				return type;
			}

			public void setAuthenticate(Authenticate p_clsAuthenticate)
			{
				this.authenticate = p_clsAuthenticate;
			}

			public void setData(ResourceId p_clsData)
			{
				this.data = p_clsData;
			}

			public void setPaging(Paging p_clsPaging)
			{
				this.paging = p_clsPaging;
			}

			public void setTicket(String p_strTicket)
			{
				this.ticket = p_strTicket;
			}

			public void setType(String p_strType)
			{
				this.type = p_strType;
			}
        }
	}
	/**
	 * The class which manages the creation of the Messaging_Send service 
	 * implementations.
	 */
	public static class NewInstance {
		
		/**
		 * Returns a new input parameters instance of the service.
		 */
		public static ParametersIn getInputData() {
			// The cast holds because Service.getParemetersInInstance configures its factory with
			// ParametersIn's class name.
			IService l_service = getInstance();
			
			return (ParametersIn) l_service.getParemetersInInstance();
		}		
		public static IService getInstance() {
			// The factory is given Service's class name immediately before create, so the object
			// returned here is a Service; the two steps must stay in this order.
			IServiceFactory.ServiceFactory l_factory = IServiceFactory.ServiceFactory.getInstance();
			
			l_factory.setImplementationClassName(Service.class.getName());
			
			return l_factory.create();
		}
		/**
		 * The class which will retrieve the proper information to do the service execution.
		 */
		public static class Service implements IService {
			public Service() {
				super();
			}
			public IServiceParametersIn getParemetersInInstance() {
				
				// Same set-then-create pattern, here producing a ParametersIn so getInputData can
				// cast it.
				IServiceParametersInFactory.ServiceParametersInFactory l_factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				
				l_factory.setImplementationClassName(ParametersIn.class.getName());
				
				return l_factory.create();
			}
			public IServiceParametersOut getParemetersOutInstance() {
				
				// Same pattern for the output side, producing a ParametersOut.
				IServiceParametersOutFactory.ServiceParametersOutFactory l_factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				
				l_factory.setImplementationClassName(ParametersOut.class.getName());
				
				return l_factory.create();
			}			
			@Override
			public void execute(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, ICallbackListener p_listener) {
				try {
					// Building the runnable first means the listener is wrapped once, whichever
					// thread then runs it.
					Runnable l_cl = new ConnectionRunnable(p_auth, p_mapIn, p_listener);
					
					// An AsyncCallbackListener gets the request on a new single-thread executor;
					// every other listener runs it synchronously on the caller's thread.
					if (p_listener instanceof AsyncCallbackListener) {
						ExecutorService l_service = Executors.newFixedThreadPool(1);
						
						l_service.submit(l_cl);
						
						// shutdown right after submit still lets the queued task run, and lets the
						// executor's thread end once that task finishes.
						l_service.shutdown();
					}
					else {
						((ConnectionRunnable) l_cl).execute();
					}					
				}
				catch(Exception e) {
					// Goes to the caller's original listener, not the wrapped one, and only for
					// exceptions that escape creating, submitting or directly running the task;
					// failures inside the request are reported by ConnectionRunnable itself.
					p_listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}			
			public class ConnectionRunnable implements Runnable
		    {
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;
							
				public ConnectionRunnable(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, ICallbackListener p_listener)
				{
					auth = p_auth;
					this.p_mapIn = p_mapIn;
					// The caller's listener is wrapped in SingleOutcomeListener, and every outcome
					// from this runnable goes through that wrapper.
					listener = new com.pelmerex.SingleOutcomeListener(p_listener);			
				}						
				/**
				 * Entry point on the executor thread; it delegates to execute, which reports its
				 * own outcomes through the listener.
				 */
				public void run() {
					try {
						execute();
					}
					catch(Exception e) {
					}
				}
				
				public void execute() {
					// Local constant shadowing the interface's SERVICE; its leading slash joins
					// the API segment to the service name.
					final String SERVICE = "/soa.api.messaging.send";	
					
					IServiceParametersOut l_out = null;
		        	// A fresh ParametersOut per request, created before any network call so the
		        	// same object can carry the message to onSuccess or onWarning.
		        	IServiceParametersOutFactory.ServiceParametersOutFactory l_factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					
		        	l_factory.setImplementationClassName(ParametersOut.class.getName());
		        	
		        	l_out = l_factory.create();
		        	
		        	// Holds any exception that escapes the outer try, such as from building the
		        	// URL or from the POST call, so the finally block can report it as error "-1"
		        	// with "Connection error".
		        	Exception l_clsException = null;
					try
					{
						// For example, a base URL "B/" and API "A" give
						// "B/json/exec/A/soa.api.messaging.send".
						final String l_strService = auth.getURL() + "json/exec/" + auth.getApi() + SERVICE;
					    
					    Utility l_util = Utility.getInstance();
			        	ArrayList<Extra> l_arExtra = new ArrayList<Extra>();
						String l_strRetrieve = null;
						
						// Extras are built only when there is a parameter object with a names
						// array; with a null p_mapIn the later isAsync call throws and the outcome
						// is the "-1" connection error.
						if (p_mapIn != null && p_mapIn.getParametersNames() != null)
				        {
				        	// Because String is final, the class-name check passes for every
				        	// non-null value, so each field is included exactly when it is
				        	// non-null; extras keep declaration order, e.g. setting only userId
				        	// and text posts [userId, text].
				        	if (((ParametersIn)p_mapIn).getUserId() != null 
				        			&& ((ParametersIn)p_mapIn).getUserId().getClass().getName().equals("java.lang.String")) {
				        		l_arExtra.add(new Extra("userId", ((ParametersIn)p_mapIn).getUserId().toString()));
				        	}
				        	if (((ParametersIn)p_mapIn).getLayerId() != null 
				        			&& ((ParametersIn)p_mapIn).getLayerId().getClass().getName().equals("java.lang.String")) {
				        		l_arExtra.add(new Extra("layerId", ((ParametersIn)p_mapIn).getLayerId().toString()));
				        	}
				        	if (((ParametersIn)p_mapIn).getConnected() != null 
				        			&& ((ParametersIn)p_mapIn).getConnected().getClass().getName().equals("java.lang.String")) {
				        		l_arExtra.add(new Extra("connected", ((ParametersIn)p_mapIn).getConnected().toString()));
				        	}
				        	if (((ParametersIn)p_mapIn).getGroupId() != null 
				        			&& ((ParametersIn)p_mapIn).getGroupId().getClass().getName().equals("java.lang.String")) {
				        		l_arExtra.add(new Extra("groupId", ((ParametersIn)p_mapIn).getGroupId().toString()));
				        	}
				        	if (((ParametersIn)p_mapIn).getData() != null 
				        			&& ((ParametersIn)p_mapIn).getData().getClass().getName().equals("java.lang.String")) {
				        		l_arExtra.add(new Extra("data", ((ParametersIn)p_mapIn).getData().toString()));
				        	}
				        	if (((ParametersIn)p_mapIn).getExtraEqualsTo() != null 
				        			&& ((ParametersIn)p_mapIn).getExtraEqualsTo().getClass().getName().equals("java.lang.String")) {
				        		l_arExtra.add(new Extra("extraEqualsTo", ((ParametersIn)p_mapIn).getExtraEqualsTo().toString()));
				        	}
				        	if (((ParametersIn)p_mapIn).getDeviceId() != null 
				        			&& ((ParametersIn)p_mapIn).getDeviceId().getClass().getName().equals("java.lang.String")) {
				        		l_arExtra.add(new Extra("deviceId", ((ParametersIn)p_mapIn).getDeviceId().toString()));
				        	}
				        	if (((ParametersIn)p_mapIn).getUrl() != null 
				        			&& ((ParametersIn)p_mapIn).getUrl().getClass().getName().equals("java.lang.String")) {
				        		l_arExtra.add(new Extra("url", ((ParametersIn)p_mapIn).getUrl().toString()));
				        	}
				        	if (((ParametersIn)p_mapIn).getPlaceId() != null 
				        			&& ((ParametersIn)p_mapIn).getPlaceId().getClass().getName().equals("java.lang.String")) {
				        		l_arExtra.add(new Extra("placeId", ((ParametersIn)p_mapIn).getPlaceId().toString()));
				        	}
				        	if (((ParametersIn)p_mapIn).getBadge() != null 
				        			&& ((ParametersIn)p_mapIn).getBadge().getClass().getName().equals("java.lang.String")) {
				        		l_arExtra.add(new Extra("badge", ((ParametersIn)p_mapIn).getBadge().toString()));
				        	}
				        	if (((ParametersIn)p_mapIn).getText() != null 
				        			&& ((ParametersIn)p_mapIn).getText().getClass().getName().equals("java.lang.String")) {
				        		l_arExtra.add(new Extra("text", ((ParametersIn)p_mapIn).getText().toString()));
				        	}
				        	if (((ParametersIn)p_mapIn).getTemplate() != null 
				        			&& ((ParametersIn)p_mapIn).getTemplate().getClass().getName().equals("java.lang.String")) {
				        		l_arExtra.add(new Extra("template", ((ParametersIn)p_mapIn).getTemplate().toString()));
				        	}
				        	if (((ParametersIn)p_mapIn).getPlatform() != null 
				        			&& ((ParametersIn)p_mapIn).getPlatform().getClass().getName().equals("java.lang.String")) {
				        		l_arExtra.add(new Extra("platform", ((ParametersIn)p_mapIn).getPlatform().toString()));
				        	}				        	
				        }
						
						// PARSING HERE
						Gson l_gson = new Gson();
						
						// Posts the extras with the current token and the four request options and
						// returns the raw reply body; a null body is handled below as a failed
						// reply.
						l_strRetrieve = l_util.retrievePostString(
								l_strService, 
								auth.getToken(),
								p_mapIn.isAsync(),
								p_mapIn.getScheduled(),
								p_mapIn.getTimeZone(),
								p_mapIn.getExtraHeader(),
								l_arExtra);
						
						if (l_strRetrieve != null)
						{
							try
							{
								// Exceptions from parsing, from the re-login or from a listener
								// callback all land in the catch below and are reported with an
								// "ERROR" placeholder message.
								ParametersOut.SimplifiedMessage l_message = (ParametersOut.SimplifiedMessage)l_gson.fromJson(l_strRetrieve, ParametersOut.SimplifiedMessage.class);
								((ParametersOut)l_out).setMessage(l_message);
								
								// getResponse(), getMessageCode() and getMessage() come from Bean.
								// "ERROR", "WARNING" and "OK" each have their callback; any other response
								// value goes to onError.
								if ("ERROR".equals(l_message.getResponse())) {
									// Code 1006 with an existing token leads to re-authentication
									// by user type and then exactly one retry, with the token read
									// again after login; a 1006 without a token is reported as an
									// ordinary error.
									if ("1006".equals(l_message.getMessageCode()) 
											&& auth.getToken() != null) {
								        // Log in again according with the user type, then retry the request.
										switch(auth.getUserType()) {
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
											// An unknown user type skips the login, but the retry
											// still runs with the unchanged token.
											default:
												// Nothing to do.	
											break;
										}								        
								        // The retry reuses the same URL and extras list, so the
								        // second request matches the first apart from the token.
								        l_strRetrieve = l_util.retrievePostString(
								        		l_strService, 
								    			auth.getToken(), 
								    			p_mapIn.isAsync(),
												p_mapIn.getScheduled(),
												p_mapIn.getTimeZone(),
												p_mapIn.getExtraHeader(),
								        		l_arExtra);
								        
								        // A null reply to the retry is reported the same way as an
								        // unparseable one.
								        if (l_strRetrieve != null) {
									        try {
										        l_message = (ParametersOut.SimplifiedMessage)l_gson.fromJson(l_strRetrieve, ParametersOut.SimplifiedMessage.class);
										        ((ParametersOut)l_out).setMessage(l_message);
										        
										        // Same four-way routing as the first reply, but a
										        // second 1006 goes straight to onError without
										        // another retry.
										        if ("ERROR".equals(l_message.getResponse())) {
										        	listener.onError(new com.pelmerex.Error(
										        			l_message.getMessageCode(), 
										        			l_message.getMessage()));
 										        }
										        else if ("WARNING".equals(l_message.getResponse())) {
										        	this.listener.onWarning(l_out);
										        }
										        else if ("OK".equals(l_message.getResponse())) {
										        	this.listener.onSuccess(l_out);
										        } else {
										            this.listener.onError(new com.pelmerex.Error(l_message.getMessageCode(), l_message.getMessage()));
										        }
									        }
									        catch (Exception e) {
									        	// If parsing the retry fails, a fresh placeholder
									        	// whose message is "ERROR" replaces whatever was
									        	// stored, so the caller never sees the first reply
									        	// as the result.
									        	l_message = new ParametersOut.SimplifiedMessage();	
									        	l_message.setMessage("ERROR");	
									        	
									        	((ParametersOut)l_out).setMessage(l_message);
									        	
									        	listener.onError(new com.pelmerex.Error(
									        			l_message.getMessageCode(), 
									        			l_message.getMessage()));
									        }
								        }	        
								        else {
								        	// Placeholder path for a null retry body, matching the
								        	// one for an unparseable retry.
								        	l_message = new ParametersOut.SimplifiedMessage();	
								        	l_message.setMessage("ERROR");	
								        	
								        	((ParametersOut)l_out).setMessage(l_message);
								        	
								        	listener.onError(new com.pelmerex.Error(
								        			l_message.getMessageCode(), 
								        			l_message.getMessage()));
								        }
									}
									else {
										// Any other error code, or 1006 with no token, is passed
										// to the caller with the server's code and message.
										listener.onError(new com.pelmerex.Error(
												l_message.getMessageCode(), 
												l_message.getMessage()));	
									}
								}
								else if ("WARNING".equals(l_message.getResponse())) {
						        	this.listener.onWarning(l_out);
								}
								else if ("OK".equals(l_message.getResponse())) {
						        	this.listener.onSuccess(l_out);
								} else {
									this.listener.onError(new com.pelmerex.Error(l_message.getMessageCode(), l_message.getMessage()));
								}
							}
							catch (Exception e)
							{
					        	// Reached when the first body cannot be read as a
					        	// SimplifiedMessage, for example a body Gson rejects, or when a
					        	// later step in the try above throws.
					        	ParametersOut.SimplifiedMessage l_message = new ParametersOut.SimplifiedMessage();	
					        	l_message.setMessage("ERROR");	
					        	
					        	((ParametersOut)l_out).setMessage(l_message);	        	
					        	listener.onError(new com.pelmerex.Error(
					        			l_message.getMessageCode(), 
					        			l_message.getMessage()));
							}
						}
						else
						{
				        	// A null body from the first POST is reported the same way as an
				        	// unparseable one.
				        	ParametersOut.SimplifiedMessage l_message = new ParametersOut.SimplifiedMessage();	
				        	l_message.setMessage("ERROR");	
				        	
				        	((ParametersOut)l_out).setMessage(l_message);	        	
				        	listener.onError(new com.pelmerex.Error(
				        			l_message.getMessageCode(), 
				        			l_message.getMessage()));
						}
					}
					catch (Exception ex)
					{
			        	l_clsException = ex;
					}
					finally
					{
						// Only the outer catch sets the exception, so a reply already routed above
						// does not also trigger this connection error.
						if (l_clsException != null) {
							listener.onError(new com.pelmerex.Error("-1", "Connection error"));
						}	
					}			
				}		        
			}						
		}		
	}	
}
