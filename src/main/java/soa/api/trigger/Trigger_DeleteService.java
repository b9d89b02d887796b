/*
 * Deletes one server-side trigger by posting to the soa.api.trigger.delete endpoint, with the
 * resource id added as a final path segment. Callers build a ParametersIn, chain the with…
 * options, then call execute, which gets a Service through NewInstance. Service wraps the request
 * in a ConnectionRunnable and runs it on a new single-thread executor when the listener is an
 * AsyncCallbackListener, or inline otherwise. The runnable parses the JSON reply into
 * ParametersOut.SimplifiedMessage and reports it through the listener. An ERROR reply with code
 * 1006 and a token present causes a fresh login by user type and one repeated post.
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

public interface Trigger_DeleteService
{
	/**
	 * Service name that ends the endpoint URL, after the base URL, "json/exec/" and the api
	 * segment.
	 */
	public static final String SERVICE="soa.api.trigger.delete";
	
	/**
	 * Result holder handed to onSuccess and onWarning; the runnable fills it with the parsed
	 * reply, or with a stub message marked ERROR when the reply is missing or cannot be parsed.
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
		 * Gson target for the JSON reply: response, message code and message text come from the
		 * Bean base, and the fields here take the remaining reply keys by matching field names.
		 */
		public static class SimplifiedMessage extends soa.api.common.services.Bean
		{
			private String type=null;
			private soa.api.common.services.Authenticate authenticate=null;
			private java.util.List<soa.api.common.services.ResourceId> data=null;
			private String ticket=null;
			private soa.api.common.services.Paging paging=null;
			
			public soa.api.common.services.Authenticate getAuthenticate() 
			{
				return authenticate;
			}
			
			public java.util.List<soa.api.common.services.ResourceId> getData() 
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
			
			public void setData(java.util.List<soa.api.common.services.ResourceId> data) 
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
	 * Request builder whose setters return this so calls chain; the interface getters pass the
	 * stored options unchanged to the Utility post call.
	 */
	public static class ParametersIn implements IServiceParametersIn
	{
		/**
		 * Set by withAsynchronousExecution and sent as the request's async flag; it does not pick
		 * the calling thread, which depends only on the listener type in Service.execute.
		 */
		private boolean isAsync=false;
		private String scheduled=null;
		private String timezone=null;
		private String extra=null;
		
		/**
		 * The stored id is appended to the URL path, so with a null id the post goes to the bare
		 * service endpoint.
		 */
		public ParametersIn setResourceId(String p_objValue)
		{
			i_resourceId=p_objValue;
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
		 * Named to match the key used in m_hmTypes and getParametersNames.
		 */
		private String i_resourceId=null;
		
		public String getResourceId()
		{
			return i_resourceId;
		}
		
		/**
		 * Maps each parameter name to its Java type name; filled once by the static block and only
		 * read afterwards.
		 */
		private static java.util.HashMap<String, String> m_hmTypes=new java.util.HashMap<String, String>();
		static
		{
			m_hmTypes.put("i_resourceId","java.lang.String");
		}
		
		/**
		 * Returns null for any key other than i_resourceId.
		 */
		public String getParameterType(String key)
		{
			if(m_hmTypes!=null)
				return m_hmTypes.get(key);
			return null;
		}
		
		@Override
		public String[] getParametersNames()
		{
			// execute reads the resource id only when this array is non-null, which it always is
			// here.
			return new String[]{"i_resourceId"};
		}
		
		@Override
		public String[] getParametersTypes()
		{
			return new String[]{"java.lang.String"};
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
			 * The listener class alone decides the thread: an AsyncCallbackListener gets a new
			 * one-thread executor per call, any other listener runs the request on the caller's
			 * thread. An exception while setting up is reported as error code -1.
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
						// shutdown does not cancel the submitted task; it only refuses new ones,
						// so the pool thread finishes the request and then ends.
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
			
			/**
			 * Configures the parameter factory with ParametersIn so the result can be cast back,
			 * as getInputData does.
			 */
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
			 * Holds one request's credentials, input and listener, and does the whole exchange:
			 * URL building, post, parsing and reporting.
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
					// Every report from this runnable goes through this SingleOutcomeListener
					// wrapper, not the caller's listener directly.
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
				 * Outcome mapping: a null reply or unparsable JSON gives onError with a stub ERROR
				 * message; ERROR gives onError with the server's code and text, except code 1006
				 * with a token present, which leads to a new login and one retry; WARNING and OK
				 * give onWarning and onSuccess with the filled ParametersOut.
				 */
				public void execute()
				{
					com.pelmerex.services.IServiceParametersOutFactory.ServiceParametersOutFactory factory=com.pelmerex.services.IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factory.setImplementationClassName(ParametersOut.class.getName());
					// Created before the request so that the error paths can also attach a message
					// to it.
					IServiceParametersOut p_mapOut=factory.create();
					
					try
					{
						// For base B and api A the URL is B + "json/exec/" + A +
						// "/soa.api.trigger.delete", so B must end with a slash for the parts to
						// join.
						String serviceUrl=auth.getURL()+"json/exec/"+auth.getApi()+"/"+SERVICE;
						
						// Stays empty here because the id travels in the path, not as an extra.
						ArrayList<Extra> extras=new ArrayList<Extra>();
						if(p_mapIn!=null && p_mapIn.getParametersNames()!=null)
						{
							// An id of 42 makes the URL end in /soa.api.trigger.delete/42.
							if(((ParametersIn)p_mapIn).getResourceId()!=null)
									serviceUrl+="/"+((ParametersIn)p_mapIn).getResourceId().toString();
						}
						
						Gson json=new Gson();
						// Posts with the current token and the request options; a null result is
						// treated as a failed exchange.
						String jsonIn=Utility.getInstance().retrievePostString(serviceUrl,auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(),extras);
						if(jsonIn==null)
						{
							ParametersOut.SimplifiedMessage m=new ParametersOut.SimplifiedMessage();
							// Stub reply for when nothing usable came back; the reported error
							// takes its code and its message text ERROR.
							m.setMessage("ERROR");
							((ParametersOut)p_mapOut).setMessage(m);
							listener.onError(new com.pelmerex.Error(m.getMessageCode(),m.getMessage()));
							return;
						}
						
						try
						{
							// A malformed reply makes Gson throw into the catch below; a reply of
							// literal null gives a null message, whose getResponse call then
							// throws into the same catch.
							ParametersOut.SimplifiedMessage message=json.fromJson(jsonIn, ParametersOut.SimplifiedMessage.class);
							
							((ParametersOut)p_mapOut).setMessage(message);
							
							// ERROR, WARNING and OK each have their callback. Any other response
							// goes to onError.
							if("ERROR".equals(message.getResponse()))
							{
								// The retry needs a token to have been sent; without one, a 1006
								// reply goes to onError like any other error.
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
									
									// Second and last attempt: reads the token again after login
									// and reuses the same URL and extras; a 1006 reply now is
									// reported through onError, not retried.
									jsonIn=Utility.getInstance().retrievePostString(serviceUrl,auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(),extras);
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
										// An unparsable retry reply is reported the same way as an
										// unparsable first reply.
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
						// Failures outside the parse handler, such as building the URL or the post
						// itself, end here as code -1.
						listener.onError(new com.pelmerex.Error("-1","Connection error"));
					}
				}
			}
		}
	}
}
