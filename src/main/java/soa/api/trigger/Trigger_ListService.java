/*
 * Lists server-side triggers, optionally narrowed by a layer id and a place id, through a GET to
 * the soa.api.trigger.list endpoint. ParametersIn collects both ids and the request options; its
 * execute goes through NewInstance to a Service, which runs a ConnectionRunnable on a one-thread
 * executor for an AsyncCallbackListener and inline otherwise. The runnable sends each non-null id
 * as a named extra, parses the JSON reply into ParametersOut.SimplifiedMessage with a list of
 * Trigger in data, and reports it to the listener. An ERROR reply with code 1006 and a token
 * present causes a fresh login matching the user type and one repeated request.
 */
package soa.api.trigger;

import com.pelmerex.AsyncCallbackListener;
import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ICallbackListener;
import com.pelmerex.Utility;
import com.pelmerex.services.IService;
import com.pelmerex.services.IServiceParametersIn;
import com.pelmerex.services.IServiceParametersOut;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;

public interface Trigger_ListService
{
	/**
	 * Service name that ends the endpoint URL, after the base URL, "json/exec/" and the api
	 * segment.
	 */
	public static final String SERVICE="soa.api.trigger.list";
	
	/**
	 * Passed to onSuccess and onWarning, where getMessage().getData() holds the returned triggers;
	 * on failure paths the message is a stub marked ERROR with no data.
	 */
	public static class ParametersOut implements IServiceParametersOut
	{
		private SimplifiedMessage message=null;
		
		public SimplifiedMessage getMessage()
		{
			return message;
		}
		
		public void setMessage(SimplifiedMessage p_simpleMessage)
		{
			this.message = p_simpleMessage;
		}
		
		/**
		 * Gson fills these fields from reply keys of the same name; data is parsed element by
		 * element into Trigger objects.
		 */
		public static class SimplifiedMessage extends soa.api.common.services.Bean
		{
			private String type=null;
			private soa.api.common.services.Authenticate authenticate=null;
			private java.util.List<Trigger> data=null;
			private String ticket=null;
			private soa.api.common.services.Paging paging=null;
			
			public soa.api.common.services.Authenticate getAuthenticate() 
			{
				return authenticate;
			}
			
			public java.util.List<Trigger> getData() 
			{
				return data;
			}
			
			public soa.api.common.services.Paging getPaging() 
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

			public void setAuthenticate(soa.api.common.services.Authenticate authenticate) 
			{
				this.authenticate = authenticate;
			}
			
			public void setData(java.util.List<Trigger> data) 
			{
				this.data = data;
			}
			
			public void setPaging(soa.api.common.services.Paging paging) 
			{
				this.paging = paging;
			}
			
			public void setTicket(String ticket) 
			{
				this.ticket = ticket;
			}
			
			public void setType(String type) 
			{
				this.type = type;
			}
		}
		
	}
	
	/**
	 * Both ids are optional: a null id is left out of the request, so with neither set no filter
	 * extras are sent.
	 */
	public static class ParametersIn implements IServiceParametersIn
	{
		/**
		 * Sent as the request's async flag; it does not pick the calling thread, which depends on
		 * the listener type in Service.execute.
		 */
		private boolean isAsync=false;
		private String scheduled=null;
		private String timezone=null;
		private String extra=null;
		
		/**
		 * Sent as the layerId extra when non-null.
		 */
		public ParametersIn setLayerId(String p_objValue)
		{
			i_layerId=p_objValue;
			return this;
		}
		
		/**
		 * Sent as the placeId extra when non-null.
		 */
		public ParametersIn setPlaceId(String p_objValue)
		{
			i_placeId=p_objValue;
			return this;
		}
		
		/**
		 * Runs through a newly created Service; the call blocks until the listener is called
		 * unless p_listener is an AsyncCallbackListener.
		 */
		public void execute(GeoQAuthenticate p_auth,ICallbackListener p_listener)
		{
			NewInstance.getInstance().execute(p_auth,this,p_listener);
		}
		
		public ParametersIn withAsynchronousExecution()
		{
			isAsync=true;
			return this;
		}
		
		public ParametersIn withScheduleCron(String p_cron)
		{
			scheduled=p_cron;
			return this;
		}
		
		public ParametersIn withTimeZone(String p_timeZone)
		{
			this.timezone=p_timeZone;
			return this;
		}
		
		public ParametersIn withExtra(String p_extra)
		{
			this.extra=p_extra;
			return this;
		}
		
		@Override
		public boolean isAsync()
		{
			return this.isAsync;
		}
		
		@Override
		public String getScheduled()
		{
			return this.scheduled;
		}
		
		@Override
		public String getTimeZone()
		{
			return this.timezone;
		}
		
		@Override
		public String getExtraHeader()
		{
			return this.extra;
		}
		
		/**
		 * Field names match the keys in m_hmTypes and getParametersNames; the names sent with the
		 * request, layerId and placeId, are set separately in ConnectionRunnable.execute.
		 */
		private String i_layerId=null;
		private String i_placeId=null;
		
		public String getLayerId()
		{
			return i_layerId;
		}
		
		public String getPlaceId()
		{
			return i_placeId;
		}
		
		/**
		 * Type table keyed by field name, filled once by the static block; getParameterType
		 * returns null for any other key.
		 */
		private static java.util.HashMap<String, String> m_hmTypes=new java.util.HashMap<String, String>();
		static
		{
			m_hmTypes.put("i_layerId","java.lang.String");
			m_hmTypes.put("i_placeId","java.lang.String");
		}
		
		public String getParameterType(String key)
		{
			if(m_hmTypes!=null)
				return m_hmTypes.get(key);
			return null;
		}
		
		@Override
		public String[] getParametersNames()
		{
			// Same order as getParametersTypes, so index i of one array matches index i of the
			// other.
			return new String[]{"i_layerId","i_placeId"};
		}
		
		@Override
		public String[] getParametersTypes()
		{
			return new String[]{"java.lang.String","java.lang.String"};
		}
		
	}
	
	/**
	 * Each getInstance call sets Service as the implementation class on the ServiceFactory and
	 * returns the new IService it creates.
	 */
	public class NewInstance
	{
		public static IService getInstance()
		{
			com.pelmerex.services.IServiceFactory.ServiceFactory factory=com.pelmerex.services.IServiceFactory.ServiceFactory.getInstance();
			factory.setImplementationClassName(Service.class.getName());
			return factory.create();
		}
		
		/**
		 * The cast holds because getParemetersInInstance configures its factory with ParametersIn.
		 */
		public static ParametersIn getInputData()
		{
			return (ParametersIn) getInstance().getParemetersInInstance();
		}
		
		public static class Service implements IService
		{
			/**
			 * An AsyncCallbackListener gets a new single-thread executor per call, and shutdown
			 * right after submit lets the task finish before the thread ends; other listeners run
			 * the request on the caller's thread before this returns. Setup exceptions become
			 * error -1.
			 */
			@Override
			public void execute(GeoQAuthenticate p_auth, IServiceParametersIn p_params,ICallbackListener p_listener)
			{
				try
				{
					ConnectionRunnable runnable=new ConnectionRunnable(p_auth,p_params,p_listener);
					
					if(p_listener instanceof AsyncCallbackListener)
					{
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					}	
					else
						runnable.execute();
				}
				catch(Exception e)
				{
					p_listener.onError(new com.pelmerex.Error("-1","Connection error"));
				}
			}
			
			@Override
			public IServiceParametersIn getParemetersInInstance()
			{
				com.pelmerex.services.IServiceParametersInFactory.ServiceParametersInFactory factory=com.pelmerex.services.IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				factory.setImplementationClassName(ParametersIn.class.getName());
				return factory.create();
			}
			
			@Override
			public IServiceParametersOut getParemetersOutInstance()
			{
				com.pelmerex.services.IServiceParametersOutFactory.ServiceParametersOutFactory factory=com.pelmerex.services.IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				factory.setImplementationClassName(ParametersOut.class.getName());
				return factory.create();
			}
			
			/**
			 * Holds one request's credentials, input and wrapped listener, and does the whole
			 * exchange: URL, extras, GET, parsing and reporting.
			 */
			public class ConnectionRunnable implements Runnable
			{
				private GeoQAuthenticate auth=null;
				private IServiceParametersIn p_mapIn=null;
				private ICallbackListener listener=null;
				
				public ConnectionRunnable(GeoQAuthenticate p_auth, IServiceParametersIn p_mapI,ICallbackListener p_listener)
				{
					this.auth=p_auth;
					this.p_mapIn=p_mapI;
					// Every callback from this runnable goes through this wrapper, not the
					// caller's listener directly.
					this.listener=new com.pelmerex.SingleOutcomeListener(p_listener);
				}
				
				/**
				 * Executor entry point; execute already turns its own failures into listener
				 * errors.
				 */
				@Override
				public void run()
				{
					try
					{
						execute();
					}
					catch(Exception e)
					{	}
				}
				
				/**
				 * Maps the reply: null or unparsable gives onError with a stub ERROR message;
				 * WARNING and OK call onWarning and onSuccess with the filled output; ERROR and
				 * any other response call onError with the server's code and text, except code
				 * 1006 with a token, which triggers a login and one retry.
				 */
				public void execute()
				{
					com.pelmerex.services.IServiceParametersOutFactory.ServiceParametersOutFactory factory=com.pelmerex.services.IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factory.setImplementationClassName(ParametersOut.class.getName());
					// Created up front so the error paths can also attach a message to it.
					IServiceParametersOut p_mapOut=factory.create();
					
					try
					{
						// The ids are not put in the path; they go as extras below.
						String serviceUrl=auth.getURL()+"json/exec/"+auth.getApi()+"/"+SERVICE;
						
						// Each Extra pairs a name with a value, and the list is handed to Utility
						// along with the URL.
						ArrayList<Extra> extras=new ArrayList<Extra>();
						if(p_mapIn.getParametersNames()!=null)
						{
							// A layer id of "L7" adds Extra("layerId","L7") and null adds nothing;
							// for a non-null value of this String field the class name check
							// compares "java.lang.String" with itself.
							if(((ParametersIn)p_mapIn).getLayerId()!=null && ((ParametersIn)p_mapIn).getLayerId().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("layerId",((ParametersIn)p_mapIn).getLayerId().toString()));
							// Same rule for the place id, added after the layer id, so with both
							// set the list holds layerId then placeId.
							if(((ParametersIn)p_mapIn).getPlaceId()!=null && ((ParametersIn)p_mapIn).getPlaceId().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("placeId",((ParametersIn)p_mapIn).getPlaceId().toString()));
						}
						
						Gson json=new Gson();
						// GET with the current token, the request options and the extras; a null
						// result counts as a failed exchange.
						String jsonIn=Utility.getInstance().retrieveGetString(serviceUrl,auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(),extras);
						if(jsonIn==null)
						{
							ParametersOut.SimplifiedMessage m=new ParametersOut.SimplifiedMessage();
							// Stub reply: the reported error takes its code and its message text
							// ERROR.
							m.setMessage("ERROR");
							((ParametersOut)p_mapOut).setMessage(m);
							listener.onError(new com.pelmerex.Error(m.getMessageCode(),m.getMessage()));
							return;
						}
						
						try
						{
							// A malformed reply makes Gson throw into the catch below; a reply of
							// literal null leaves message null, and the getResponse call then
							// throws into the same catch.
							ParametersOut.SimplifiedMessage message=json.fromJson(jsonIn, ParametersOut.SimplifiedMessage.class);
							
							((ParametersOut)p_mapOut).setMessage(message);
							
							// ERROR, WARNING and OK each have their callback. Any other response
							// goes to onError.
							if("ERROR".equals(message.getResponse()))
							{
								// The retry needs a token to have been sent; without one, a 1006
								// reply is reported like any other error.
								if("1006".equals(message.getMessageCode()) && auth.getToken()!=null)
								{
									// Session expired: log in again with the same kind of user, then retry once
									switch(auth.getUserType())
									{
									// A user type outside these four cases does no login, yet the
									// request below is still repeated with the unchanged token.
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
									
									// The only retry: reads the token again after login and reuses
									// the URL and extras; another 1006 reply here goes to onError.
									jsonIn=Utility.getInstance().retrieveGetString(serviceUrl,auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(),extras);
									if(jsonIn==null)
									{
										ParametersOut.SimplifiedMessage m=new ParametersOut.SimplifiedMessage();
										m.setMessage("ERROR");
										((ParametersOut)p_mapOut).setMessage(m);
										listener.onError(new com.pelmerex.Error(m.getMessageCode(),m.getMessage()));
										return;
									}
									
									try
									{
										message=json.fromJson(jsonIn, ParametersOut.SimplifiedMessage.class);
										((ParametersOut)p_mapOut).setMessage(message);
										
										if("ERROR".equals(message.getResponse()))
											listener.onError(new com.pelmerex.Error(message.getMessageCode(),message.getMessage()));
										else if("WARNING".equals(message.getResponse()))
											listener.onWarning(p_mapOut);
										else if("OK".equals(message.getResponse()))
											listener.onSuccess(p_mapOut);
										else
											listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
									}
									catch(Exception e)
									{
										// An unparsable retry reply is handled like an unparsable
										// first reply.
										ParametersOut.SimplifiedMessage m=new ParametersOut.SimplifiedMessage();
										m.setMessage("ERROR");
										((ParametersOut)p_mapOut).setMessage(m);
										listener.onError(new com.pelmerex.Error(m.getMessageCode(),m.getMessage()));
									}
								}
								else
									listener.onError(new com.pelmerex.Error(message.getMessageCode(),message.getMessage()));
							}
							else if("WARNING".equals(message.getResponse()))
								listener.onWarning(p_mapOut);
							else if("OK".equals(message.getResponse()))
								listener.onSuccess(p_mapOut);
							else
								listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
						}
						catch(Exception e)
						{
							ParametersOut.SimplifiedMessage m=new ParametersOut.SimplifiedMessage();
							m.setMessage("ERROR");
							((ParametersOut)p_mapOut).setMessage(m);
							listener.onError(new com.pelmerex.Error(m.getMessageCode(),m.getMessage()));
						}
					}
					catch(Exception e)
					{
						// Failures outside the parse handler, such as building the URL or the GET
						// itself, end here as code -1.
						listener.onError(new com.pelmerex.Error("-1","Connection error"));
					}
				}
			}
		}
	}
}
