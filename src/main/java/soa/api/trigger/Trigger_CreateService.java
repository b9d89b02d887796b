/*
 * Defines the "soa.api.trigger.create" remote call: callers fill a ParametersIn with string fields
 * and optional scheduling, time zone and header values, then run it through a Service built by the
 * shared service factory. A ConnectionRunnable turns the non-null fields into named extras, posts
 * them with the session token, and parses the JSON reply into a ParametersOut. The reply's
 * response value picks the listener callback: onSuccess, onWarning or onError. A 1006 error code
 * makes the runnable log in again with the session's user type and repeat the same post once.
 * Listeners whose class is AsyncCallbackListener get the work on a separate thread, and other
 * listeners get it on the caller's thread.
 */
package soa.api.trigger;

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

public interface Trigger_CreateService {		

	/**
	 * The last segment of the request path, after the base URL and API name.
	 */
	public final static String SERVICE = "soa.api.trigger.create";	

	/**
	 * Static entry points that build the Service and its input object through the library's
	 * factories.
	 */
	public static class NewInstance
	{						
		public static IService getInstance()
		{			
			// The factory is a shared instance configured by class name, so the name set on the
			// next line decides what create() builds for this call.
			IServiceFactory.ServiceFactory l_iServiceFactory = IServiceFactory.ServiceFactory.getInstance();
			l_iServiceFactory.setImplementationClassName(Service.class.getName());			
			return (IService) l_iServiceFactory.create();				
		}
		/**
		 * Builds a new Service only to ask it for an input object, then casts that object to
		 * ParametersIn so callers can use the typed setters.
		 */
		public static Trigger_CreateService.ParametersIn getInputData()
		{
			return (Trigger_CreateService.ParametersIn)getInstance().getParemetersInInstance();
		}
		
		/**
		 * Chooses the thread for each call and builds the parameter objects, and leaves the
		 * request itself to ConnectionRunnable.
		 */
		public static class Service implements IService{

			@Override
			public void execute(GeoQAuthenticate authenticate, IServiceParametersIn p_mapIn, ICallbackListener listener) {
				try
				{
					ConnectionRunnable mapConnection = new ConnectionRunnable(authenticate,  p_mapIn, listener);
					// Only listeners that are AsyncCallbackListener instances get the background
					// thread, and the callback then runs on that thread.
					if(listener instanceof AsyncCallbackListener)
					{
						// A one-thread pool is made for each call; shutdown() straight after
						// submit() lets the submitted task run to the end and then lets the thread
						// stop, so pools do not pile up.
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(mapConnection);				
						executor.shutdown();
					}
					else
					{
						// The call blocks the caller until the listener has been called.
						mapConnection.execute();
					}
				}
				catch(Exception ex)
				{
					// Reached only if building the runnable or handing it to the executor throws,
					// because execute() catches its own failures.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			@Override
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory l_iServiceParametersInFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				l_iServiceParametersInFactory.setImplementationClassName(ParametersIn.class.getName());
				
				return l_iServiceParametersInFactory.create();
			}

			@Override
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory l_iServiceParametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				l_iServiceParametersOutFactory.setImplementationClassName(ParametersOut.class.getName());
			
				return l_iServiceParametersOutFactory.create();
			}
			/**
			 * Runs one request, with its retry, from start to finish; an instance holds the
			 * session, the input and the wrapped listener, and is used once.
			 */
			public class ConnectionRunnable implements Runnable {
		
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;
			
				public ConnectionRunnable( GeoQAuthenticate authenticate, IServiceParametersIn p_mapIn, ICallbackListener listener )
				{
					this.auth = authenticate;
					this.p_mapIn = p_mapIn;
					// Each callback from execute() goes to this wrapper and not to the caller's
					// listener directly.
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}
			
				/**
				 * Every path ends in one listener call, a return after onSuccess, onWarning or
				 * onError, or the shared onError after the try; the locals iCallbackListener and
				 * error carry a failure to that final call.
				 */
				public void execute() {
					// Create the output parameters
					
					String s = null;
					ICallbackListener iCallbackListener = null;
					com.pelmerex.Error error = null;
					// The output object is created before the request so that each branch,
					// including the parse failures, can attach a message to it.
					IServiceParametersOutFactory.ServiceParametersOutFactory outFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					outFactory.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut iServiceParametersOut = (IServiceParametersOut)outFactory.create();
				    try
					{
						ParametersOut.SimplifiedMessage objMessage = null;
						// With a base URL "B/" and API name "a", the request goes to
						// "B/json/exec/a/soa.api.trigger.create".
						String l_sURL = auth.getURL() + "json/exec/" + auth.getApi() +"/"+SERVICE;
						ArrayList<Extra> extras = new ArrayList<Extra>();
						// For ParametersIn, getParametersNames never returns null, so this check
						// in effect tests only that an input was given; an input of another class
						// fails the casts below and ends in the outer catch.
						if((this.p_mapIn!=null) && this.p_mapIn.getParametersNames()!=null)
						{
							// Each field becomes one extra only when it is non-null; the
							// class-name test always passes for a non-null value, since every
							// getter returns String. An empty string is still sent.
							if((((ParametersIn)p_mapIn).getDescription()!=null) && ((ParametersIn)p_mapIn).getDescription().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("description", ((ParametersIn)p_mapIn).getDescription().toString()));
							if((((ParametersIn)p_mapIn).getDays()!=null) && ((ParametersIn)p_mapIn).getDays().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("days", ((ParametersIn)p_mapIn).getDays().toString()));
							if((((ParametersIn)p_mapIn).getKey()!=null) && ((ParametersIn)p_mapIn).getKey().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("key", ((ParametersIn)p_mapIn).getKey().toString()));
							if((((ParametersIn)p_mapIn).getPlaceId()!=null) && ((ParametersIn)p_mapIn).getPlaceId().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("placeId", ((ParametersIn)p_mapIn).getPlaceId().toString()));
							if((((ParametersIn)p_mapIn).getText()!=null) && ((ParametersIn)p_mapIn).getText().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("text", ((ParametersIn)p_mapIn).getText().toString()));
							if((((ParametersIn)p_mapIn).getName()!=null) && ((ParametersIn)p_mapIn).getName().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("name", ((ParametersIn)p_mapIn).getName().toString()));
							if((((ParametersIn)p_mapIn).getEvents()!=null) && ((ParametersIn)p_mapIn).getEvents().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("events", ((ParametersIn)p_mapIn).getEvents().toString()));
							if((((ParametersIn)p_mapIn).getType()!=null) && ((ParametersIn)p_mapIn).getType().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("type", ((ParametersIn)p_mapIn).getType().toString()));
							if((((ParametersIn)p_mapIn).getTemplate()!=null) && ((ParametersIn)p_mapIn).getTemplate().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("template", ((ParametersIn)p_mapIn).getTemplate().toString()));
							// This is the body field named "extra", separate from the header value
							// set by withExtra and read through getExtraHeader.
							if((((ParametersIn)p_mapIn).getExtra()!=null) && ((ParametersIn)p_mapIn).getExtra().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("extra", ((ParametersIn)p_mapIn).getExtra().toString()));
							if((((ParametersIn)p_mapIn).getLayerId()!=null) && ((ParametersIn)p_mapIn).getLayerId().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("layerId", ((ParametersIn)p_mapIn).getLayerId().toString()));
							if((((ParametersIn)p_mapIn).getData()!=null) && ((ParametersIn)p_mapIn).getData().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("data", ((ParametersIn)p_mapIn).getData().toString()));
							if((((ParametersIn)p_mapIn).getUrl()!=null) && ((ParametersIn)p_mapIn).getUrl().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("url", ((ParametersIn)p_mapIn).getUrl().toString()));
							if((((ParametersIn)p_mapIn).getTimeTo()!=null) && ((ParametersIn)p_mapIn).getTimeTo().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("timeTo", ((ParametersIn)p_mapIn).getTimeTo().toString()));
							if((((ParametersIn)p_mapIn).getTimeFrom()!=null) && ((ParametersIn)p_mapIn).getTimeFrom().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("timeFrom", ((ParametersIn)p_mapIn).getTimeFrom().toString()));
							
						}
						Gson gson = new Gson();
						// A null return means no reply body and leads to the else branch below; if
						// the input is null, the calls on it here throw and end in the outer
						// catch.
						if((s = Utility.getInstance().retrievePostString(l_sURL, auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(), extras))!=null)
							try
							{
								// Response, message code and message come from the Bean base
								// class; a reply that is not valid JSON for this class throws and
								// goes to the e2 catch.
								objMessage = gson.fromJson(s, ParametersOut.SimplifiedMessage.class);
								((ParametersOut) iServiceParametersOut).setMessage(objMessage);
								
								// Only the exact upper-case text "ERROR" matches; other values
								// fall through to the WARNING, OK and default checks.
								if("ERROR".equals(objMessage.getResponse()))
								{
									// 1006: session expired, log in again with the same user type and retry once
									if(("1006".equals(objMessage.getMessageCode())) && auth!=null && auth.getToken()!=null)
									{
										// A user type matching no case skips the login, and the
										// retry still runs with whatever token auth then holds.
										switch(auth.getUserType())
										{
										case GeoQAuthenticate.APPLICATION_USER_AUTH: auth.getLogin().loginAsApplication();
										break;
										case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: auth.getLogin().loginAsDevice();
										break;
										case GeoQAuthenticate.REGISTERED_USER_AUTH: auth.getLogin().loginAsUser();
										break;
										case GeoQAuthenticate.ANONYMOUS_AUTH: auth.getLogin().loginAsAnonymous();
										break;
										}
										// The retry sends the same URL, headers and extras. If it
										// gets no response, onError is called below with a message
										// of "ERROR".
										if((s = Utility.getInstance().retrievePostString(l_sURL, auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(), extras))!=null)
										{
											try
											{
												objMessage = gson.fromJson(s, ParametersOut.SimplifiedMessage.class);
												((ParametersOut) iServiceParametersOut).setMessage(objMessage);
												
												if("ERROR".equals(objMessage.getResponse()))
												{
													this.listener.onError(new com.pelmerex.Error(objMessage.getMessageCode(), objMessage.getMessage()));
												}
												else if("WARNING".equals(objMessage.getResponse()))
												{
													this.listener.onWarning(iServiceParametersOut);
												}
												else if("OK".equals(objMessage.getResponse()))
												{
													this.listener.onSuccess(iServiceParametersOut);
												} else {
													this.listener.onError(new com.pelmerex.Error(objMessage.getMessageCode(), objMessage.getMessage()));
												}
												
												// After the retry, a response other than ERROR, WARNING or OK
												// goes to onError.
												return;
											}
											catch(Exception e3)
											{
													// The unreadable retry reply is replaced by a fresh
													// message whose text is "ERROR", and the onError
													// call waits until after the if-else chain.
													objMessage = new ParametersOut.SimplifiedMessage();
													objMessage.setMessage("ERROR");
													((ParametersOut) iServiceParametersOut).setMessage(objMessage);
													// Storing the listener here, and not calling it,
													// keeps all three failure paths of the 1006 branch
													// on the single onError call below.
													iCallbackListener = this.listener;
													error = new com.pelmerex.Error(objMessage.getMessageCode(), objMessage.getMessage());
											}
										}
										else
										{
											objMessage = new ParametersOut.SimplifiedMessage();
											objMessage.setMessage("ERROR");
											((ParametersOut) iServiceParametersOut).setMessage(objMessage);
											iCallbackListener = this.listener;
											error = new com.pelmerex.Error(objMessage.getMessageCode(), objMessage.getMessage());
										}
									}
									else
									{
										// An error with any other code, or with no token, is not
										// retried and is passed on with the server's own code and
										// message.
										iCallbackListener = this.listener;
										error = new com.pelmerex.Error(objMessage.getMessageCode() , objMessage.getMessage());
									}
										// This is reached for ERROR codes other than 1006, for a
										// retry reply that failed to parse and for a missing retry reply.
										iCallbackListener.onError(error);	
								}
								else if("WARNING".equals(objMessage.getResponse()))
								{
									// A warning still hands over the parsed output, so the
									// listener can read the data it carries.
									this.listener.onWarning(iServiceParametersOut);
								}
								else if("OK".equals(objMessage.getResponse()))
								{
									// On success the reply message, with the created resource id
									// as data, is reachable through ParametersOut.getMessage().
									this.listener.onSuccess(iServiceParametersOut);
								} else {
									this.listener.onError(new com.pelmerex.Error(objMessage.getMessageCode(), objMessage.getMessage()));
								}
								// A first response other than ERROR, WARNING or OK also goes
								// to onError.
								return;
							}
							catch(Exception e2)
							{
								// A first reply that fails to parse gets the same "ERROR" message
								// as a missing reply and reaches the onError call after this
								// if-else.
								objMessage = new ParametersOut.SimplifiedMessage();
								objMessage.setMessage("ERROR");
								((ParametersOut) iServiceParametersOut).setMessage(objMessage);
								iCallbackListener = this.listener;
								error = new com.pelmerex.Error(objMessage.getMessageCode(), objMessage.getMessage());
							}
						else
						{
							// No reply body: the output gets an "ERROR" message and the failure
							// goes to the onError below.
							objMessage = new ParametersOut.SimplifiedMessage();
							objMessage.setMessage("ERROR");
							((ParametersOut) iServiceParametersOut).setMessage(objMessage);
							iCallbackListener = this.listener;
							error = new com.pelmerex.Error(objMessage.getMessageCode(), objMessage.getMessage());
						}
						// Reached only from the e2 catch or the null-reply branch, since the
						// parsed-reply path returns before this.
						iCallbackListener.onError(error);
					}
					catch(Exception e1)
					{
						// This catches failures in building the request or posting it, which
						// become "-1" "Connection error", as well as listener exceptions thrown
						// from the retry branch, after whose outcome no onError is passed on.
						this.listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
		
				@Override
				public void run() {
					// The executor thread has no caller to report to, so anything execute() lets
					// escape is dropped here.
					try
					{
						execute();
					}
					catch(Exception ex)
					{
						// Errors are ignored
					}
				}
			}
		}
	}
	
	/**
	 * Input for the create call; every setter returns this so calls can be chained, and execute()
	 * at the end sends the filled object.
	 */
	public static class ParametersIn implements IServiceParametersIn
	{
		private String i_description = null;
		private String i_days = null;
		private String i_key = null;
		private String i_placeId = null;
		private String i_text = null;
		private String i_name = null;
		private String i_events = null;
		private String i_type = null;
		private String i_template = null;
		private String i_extra = null;
		private String i_layerId = null;
		private String i_data = null;
		private String i_url = null;
		private String i_timeTo = null;
		private String i_timeFrom = null;

		/**
		 * These four values travel apart from the fifteen fields: they are passed to the post as
		 * its async, schedule, time zone and header arguments, and are not turned into extras.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
	
		/**
		 * Maps each field name to its type name; it is filled once when the class loads and is
		 * shared by every instance.
		 */
		private static HashMap<String,String> m_hmTypes = null;
		
	    static
	    {
	    	m_hmTypes = new HashMap<String,String>();
			m_hmTypes.put("i_description", "java.lang.String");
			m_hmTypes.put("i_days", "java.lang.String");
			m_hmTypes.put("i_key", "java.lang.String");
			m_hmTypes.put("i_placeId", "java.lang.String");
			m_hmTypes.put("i_text", "java.lang.String");
			m_hmTypes.put("i_name", "java.lang.String");
			m_hmTypes.put("i_events", "java.lang.String");
			m_hmTypes.put("i_type", "java.lang.String");
			m_hmTypes.put("i_template", "java.lang.String");
			m_hmTypes.put("i_extra", "java.lang.String");
			m_hmTypes.put("i_layerId", "java.lang.String");
			m_hmTypes.put("i_data", "java.lang.String");
			m_hmTypes.put("i_url", "java.lang.String");
			m_hmTypes.put("i_timeTo", "java.lang.String");
			m_hmTypes.put("i_timeFrom", "java.lang.String");

	    }
	    /**
	     * The value is stored as given and passed on as the scheduled argument of the post;
	     * nothing here checks its format.
	     */
	    public ParametersIn withScheduleCron(String cron)
		{
			this.scheduled = cron;
			
			return this;
		}
		public ParametersIn withTimeZone(String timezone)
		{
			this.timezone = timezone;
			
			return this;
		}
		/**
		 * Sets the extra header value, not the "extra" body field that setExtra stores.
		 */
		public ParametersIn withExtra(String extra)
		{
			this.extra = extra;
			
			return this;
		}
		public ParametersIn withAsynchronousExecution()
		{
			this.isAsync = true;
			
			return this;
		}
	
	    /**
	     * Returns null for a name that is not one of the fifteen field names.
	     */
	    public String getParameterType(final String paramName)
		{
			return (m_hmTypes!=null? m_hmTypes.get(paramName) : null);
		}
	
		/**
		 * A new array is built on each call, in the same order as getParametersTypes, so index i
		 * of one matches index i of the other.
		 */
		public String[] getParametersNames()
		{
			String types[] = {"i_description", "i_days", "i_key", "i_placeId", "i_text", "i_name", "i_events", "i_type", "i_template", "i_extra", "i_layerId", "i_data", "i_url", "i_timeTo", "i_timeFrom" };
			return types;
		}
	
		/**
		 * Fifteen entries, one per name in getParametersNames.
		 */
		public String[] getParametersTypes()
		{
			String types[] = {"java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" };
			return types;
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
		public boolean isAsync() {
			return isAsync;
		}
		public ParametersIn setDescription(String i_description) {
			this.i_description = i_description;
			return this;
		}

		public String getDescription() {
			return i_description;
		}
		public ParametersIn setDays(String i_days) {
			this.i_days = i_days;
			return this;
		}

		public String getDays() {
			return i_days;
		}
		public ParametersIn setKey(String i_key) {
			this.i_key = i_key;
			return this;
		}

		public String getKey() {
			return i_key;
		}
		public ParametersIn setPlaceId(String i_placeId) {
			this.i_placeId = i_placeId;
			return this;
		}

		public String getPlaceId() {
			return i_placeId;
		}
		public ParametersIn setText(String i_text) {
			this.i_text = i_text;
			return this;
		}

		public String getText() {
			return i_text;
		}
		public ParametersIn setName(String i_name) {
			this.i_name = i_name;
			return this;
		}

		public String getName() {
			return i_name;
		}
		public ParametersIn setEvents(String i_events) {
			this.i_events = i_events;
			return this;
		}

		public String getEvents() {
			return i_events;
		}
		public ParametersIn setType(String i_type) {
			this.i_type = i_type;
			return this;
		}

		public String getType() {
			return i_type;
		}
		public ParametersIn setTemplate(String i_template) {
			this.i_template = i_template;
			return this;
		}

		public String getTemplate() {
			return i_template;
		}
		/**
		 * Stores the body field sent as "extra"; the header value has its own method, withExtra.
		 */
		public ParametersIn setExtra(String i_extra) {
			this.i_extra = i_extra;
			return this;
		}

		public String getExtra() {
			return i_extra;
		}
		public ParametersIn setLayerId(String i_layerId) {
			this.i_layerId = i_layerId;
			return this;
		}

		public String getLayerId() {
			return i_layerId;
		}
		public ParametersIn setData(String i_data) {
			this.i_data = i_data;
			return this;
		}

		public String getData() {
			return i_data;
		}
		public ParametersIn setUrl(String i_url) {
			this.i_url = i_url;
			return this;
		}

		public String getUrl() {
			return i_url;
		}
		public ParametersIn setTimeTo(String i_timeTo) {
			this.i_timeTo = i_timeTo;
			return this;
		}

		public String getTimeTo() {
			return i_timeTo;
		}
		public ParametersIn setTimeFrom(String i_timeFrom) {
			this.i_timeFrom = i_timeFrom;
			return this;
		}

		public String getTimeFrom() {
			return i_timeFrom;
		}		
		/**
		 * Builds a new Service each time and passes this object as the input, so the same object
		 * may be sent again after a change.
		 */
		public void execute(GeoQAuthenticate authenticate, ICallbackListener listener) 
		{
			NewInstance.getInstance().execute(authenticate, this, listener);
		}		
	}
	
	/**
	 * Holds the parsed reply; it is filled by ConnectionRunnable before the listener is called,
	 * and stays null only if no branch sets it.
	 */
	public static class ParametersOut implements IServiceParametersOut
	{
		private SimplifiedMessage message = null;

		public SimplifiedMessage getMessage() {
			return message;
		}

		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

		/**
		 * Shape used by Gson to read the reply; the fields here are added to those of Bean, which
		 * supply the response, code and message read in execute().
		 */
		public static class SimplifiedMessage extends Bean
		{
			private String type = null;
			private Authenticate authenticate = null;
			private ResourceId data = null;
			private String ticket = null;
			private Paging paging = null;

			public Authenticate getAuthenticate() {
				return authenticate;
			}
			public ResourceId getData() {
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
			public void setData(ResourceId data) {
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
}
