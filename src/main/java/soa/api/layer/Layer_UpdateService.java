/*
 * Posts an update request to the remote service path soa.api.layer.update and reports the outcome
 * through a callback listener. A caller fills a ParametersIn with chained setters, and its execute
 * hands it to a Service built by NewInstance through a shared factory. Service runs a
 * ConnectionRunnable on a fresh single-thread pool when the listener is an AsyncCallbackListener,
 * and otherwise directly on the caller's thread. The runnable builds the URL and the parameter
 * list, posts them, and parses the JSON reply into ParametersOut. It then calls onSuccess,
 * onWarning or onError, logging in again and retrying once on message code 1006.
 */
package soa.api.layer;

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
import soa.api.common.services.ResourceId;

public interface Layer_UpdateService 
{
	/**
	 * Service identifier that the runnable appends to the request path after the API name.
	 */
	String SERVICE = "soa.api.layer.update";
	
	// Service parameters in
	public static class ParametersIn implements IServiceParametersIn
	{
		/**
		 * Maps each request parameter name to the Java type name of its value, and all eight are
		 * String. getParameterType looks names up here and returns null for any name not among the
		 * keys of getParametersNames.
		 */
		private static HashMap<String,String> m_hmTypes = new HashMap<String,String>(); static {m_hmTypes.put("i_extra", java.lang.String.class.getName()); /* extra */ m_hmTypes.put("i_description", java.lang.String.class.getName()); /* description */ m_hmTypes.put("i_deletePlacesIds", java.lang.String.class.getName()); /* deletePlacesIds */ m_hmTypes.put("i_addPlacesIds", java.lang.String.class.getName()); /* addPlacesIds */ m_hmTypes.put("i_url", java.lang.String.class.getName()); /* url */ m_hmTypes.put("i_icon", java.lang.String.class.getName()); /* icon */ m_hmTypes.put("i_resourceId", java.lang.String.class.getName()); /* resourceId */ m_hmTypes.put("i_name", java.lang.String.class.getName()); /* name */ }
		/**
		 * These four are request options, not named parameters: they go to the post call as
		 * separate arguments rather than in the extras list.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		/**
		 * Set by withExtra and returned by getExtraHeader. It is distinct from i_extra, which
		 * setExtra fills and which is sent as the named parameter extra.
		 */
		private String extra = null;
		private String i_extra = null;
		private String i_description = null;
		private String i_deletePlacesIds = null;
		private String i_addPlacesIds = null;
		private String i_url = null;
		private String i_icon = null;
		private String i_resourceId = null;
		private String i_name = null;

		/**
		 * Runs this request through a newly built Service; whether the call blocks depends on the
		 * listener type, as decided in Service.execute.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener)
		{
			NewInstance.getInstance().execute(auth, this, listener);
		}
		public String getAddPlacesIds()
		{
			return i_addPlacesIds;
		}
		public String getDeletePlacesIds()
		{
			return i_deletePlacesIds;
		}
		public String getDescription()
		{
			return i_description;
		}
		public String getExtra()
		{
			return i_extra;
		}
		public String getExtraHeader()
		{
			return extra;
		}
		public String getIcon()
		{
			return i_icon;
		}
		public String getName()
		{
			return i_name;
		}
		@SuppressWarnings("unused")
		public String getParameterType(String strParameterName)
		{
			if(Layer_UpdateService.ParametersIn.m_hmTypes != null)
			{
				return Layer_UpdateService.ParametersIn.m_hmTypes.get(strParameterName);
			}
			return null;
		}
		@SuppressWarnings("unused")
		public String[] getParametersNames()
		{
			// Kept in the same order as the types array below, so index i of one array describes
			// index i of the other.
			return new String[] { "i_extra","i_description","i_deletePlacesIds","i_addPlacesIds","i_url","i_icon","i_resourceId","i_name" };
		}
		@SuppressWarnings("unused")
		public String[] getParametersTypes()
		{
			return new String[] { java.lang.String.class.getName(),java.lang.String.class.getName(),java.lang.String.class.getName(),java.lang.String.class.getName(),java.lang.String.class.getName(),java.lang.String.class.getName(),java.lang.String.class.getName(),java.lang.String.class.getName() };
		}
		public String getResourceId()
		{
			return i_resourceId;
		}
		public String getScheduled()
		{
			return scheduled;
		}
		public String getTimeZone()
		{
			return timezone;
		}
		public String getUrl()
		{
			return i_url;
		}
		public boolean isAsync()
		{
			return isAsync;
		}
		/**
		 * Each setter stores its value and returns this so calls can be chained. A null value
		 * leaves the parameter out of the request, since the runnable skips null values.
		 */
		public ParametersIn setAddPlacesIds(String inputParameter)
		{
			i_addPlacesIds = inputParameter;
			return this;
		}
		public ParametersIn setDeletePlacesIds(String inputParameter)
		{
			i_deletePlacesIds = inputParameter;
			return this;
		}
		public ParametersIn setDescription(String inputParameter)
		{
			i_description = inputParameter;
			return this;
		}
		public ParametersIn setExtra(String inputParameter)
		{
			i_extra = inputParameter;
			return this;
		}
		public ParametersIn setIcon(String inputParameter)
		{
			i_icon = inputParameter;
			return this;
		}
		public ParametersIn setName(String inputParameter)
		{
			i_name = inputParameter;
			return this;
		}
		public ParametersIn setResourceId(String inputParameter)
		{
			i_resourceId = inputParameter;
			return this;
		}
		public ParametersIn setUrl(String inputParameter)
		{
			i_url = inputParameter;
			return this;
		}
		/**
		 * The flag is only passed to the post call. The local choice of thread is made from the
		 * listener type, not from this flag.
		 */
		public ParametersIn withAsynchronousExecution()
		{
			isAsync = true;
			return this;
		}
		public ParametersIn withExtra(String inputParameter)
		{
			extra = inputParameter;
			return this;
		}
		
		/**
		 * The cron text, and the time zone from withTimeZone, are passed unchanged to the post
		 * call.
		 */
		public ParametersIn withScheduleCron(String inputParameter)
		{
			scheduled = inputParameter;
			return this;
		}
		public ParametersIn withTimeZone(String inputParameter)
		{
			timezone = inputParameter;
			return this;
		}
	}
	
	// Service parameters out
	public static class ParametersOut implements IServiceParametersOut
	{
		/**
		 * Filled by the runnable before any success or warning callback, so listeners read the
		 * parsed reply through getMessage.
		 */
		private SimplifiedMessage message = null;

		public SimplifiedMessage getMessage()
		{
			return message;
		}
		public void setMessage(SimplifiedMessage inputParameter)
		{
			this.message = inputParameter;
		}
		
		/**
		 * Target type for Gson, whose fields are filled from reply JSON keys of the same names.
		 * The response, message and message code that the runnable reads come through Bean.
		 */
		public static class SimplifiedMessage extends Bean
		{
			private String type = null;
			private Authenticate authenticate = null;
			private List<ResourceId> data = null;
			private String ticket = null;
			private Paging paging = null;
			
			public Authenticate getAuthenticate()
			{
				return authenticate;
			}

			public List<ResourceId> getData()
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

			public void setAuthenticate(Authenticate inputParameter)
			{
				this.authenticate = inputParameter;
			}

			public void setData(List<ResourceId> inputParameter)
			{
				this.data = inputParameter;
			}

			public void setPaging(Paging inputParameter)
			{
				this.paging = inputParameter;
			}

			public void setTicket(String inputParameter)
			{
				this.ticket = inputParameter;
			}

			public void setType(String inputParameter)
			{
				this.type = inputParameter;
			}
		}
	}
		
	public static class NewInstance
	{
		public static Layer_UpdateService.ParametersIn getInputData()
		{
			// Builds a fresh Service only to obtain its ParametersIn instance, then casts it to
			// this interface's type.
			return (Layer_UpdateService.ParametersIn)Layer_UpdateService.NewInstance.getInstance().getParemetersInInstance();
		}
		public static IService getInstance()
		{
			// The factory comes from getInstance, and the class name set on it decides what the
			// following create builds, so these two steps must stay in this order.
			IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
			factory.setImplementationClassName(Service.class.getName());
			
			return (IService)factory.create();
		}
		public static class Service implements IService
		{
			public class ConnectionRunnable implements Runnable
			{
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn parametersIn = null;
				private ICallbackListener listener = null;
				
				public ConnectionRunnable(GeoQAuthenticate authenticate, IServiceParametersIn inputFields, ICallbackListener listener)
				{
					this.auth = authenticate;
					this.parametersIn = inputFields;
					// Every callback below goes through this SingleOutcomeListener wrapper rather
					// than through the listener passed in.
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}
				
				@SuppressWarnings("deprecation")
				public void execute()
				{
					// A new ParametersOut is created for each run and receives the parsed message
					// before it is handed to onSuccess or onWarning.
					IServiceParametersOutFactory.ServiceParametersOutFactory factoryOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factoryOut.setImplementationClassName(ParametersOut.class.getName());
					
					IServiceParametersOut binder = (IServiceParametersOut)factoryOut.create();

					try
					{
						// With API name v1 and resource id 42, the path ends in
						// json/exec/v1/soa.api.layer.update/42. Nothing adds a slash between the
						// value of getURL and json.
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + Layer_UpdateService.SERVICE;
	
						// Collect request parameters
						ArrayList<Extra> extras = new ArrayList<Extra>();
						// The parameters are cast to ParametersIn, so any other
						// IServiceParametersIn implementation throws here and ends in the outer
						// catch as code -1.
						if(parametersIn != null && parametersIn.getParametersNames() != null)
						{
							// Each non-null value becomes an Extra named without its i_ prefix, in
							// the order extra, description, deletePlacesIds, addPlacesIds, url,
							// icon, name.
							if(((ParametersIn)parametersIn).getExtra() != null && ((ParametersIn)parametersIn).getExtra().getClass().getName().equals("java.lang.String"))
							{
								extras.add(new Extra("extra",((ParametersIn)parametersIn).getExtra().toString()));
							}
							if(((ParametersIn)parametersIn).getDescription() != null && ((ParametersIn)parametersIn).getDescription().getClass().getName().equals("java.lang.String"))
							{
								extras.add(new Extra("description",((ParametersIn)parametersIn).getDescription().toString()));
							}
							if(((ParametersIn)parametersIn).getDeletePlacesIds() != null && ((ParametersIn)parametersIn).getDeletePlacesIds().getClass().getName().equals("java.lang.String"))
							{
								extras.add(new Extra("deletePlacesIds",((ParametersIn)parametersIn).getDeletePlacesIds().toString()));
							}
							if(((ParametersIn)parametersIn).getAddPlacesIds() != null && ((ParametersIn)parametersIn).getAddPlacesIds().getClass().getName().equals("java.lang.String"))
							{
								extras.add(new Extra("addPlacesIds",((ParametersIn)parametersIn).getAddPlacesIds().toString()));
							}
							if(((ParametersIn)parametersIn).getUrl() != null && ((ParametersIn)parametersIn).getUrl().getClass().getName().equals("java.lang.String"))
							{
								extras.add(new Extra("url",((ParametersIn)parametersIn).getUrl().toString()));
							}
							if(((ParametersIn)parametersIn).getIcon() != null && ((ParametersIn)parametersIn).getIcon().getClass().getName().equals("java.lang.String"))
							{
								extras.add(new Extra("icon",((ParametersIn)parametersIn).getIcon().toString()));
							}
							// The resource id is not sent as an Extra; it becomes the last path
							// segment of the URL.
							if(((ParametersIn)parametersIn).getResourceId() != null)
							{
								url += "/" + ((ParametersIn)parametersIn).getResourceId().toString();
							}
							if(((ParametersIn)parametersIn).getName() != null && ((ParametersIn)parametersIn).getName().getClass().getName().equals("java.lang.String"))
							{
								extras.add(new Extra("name",((ParametersIn)parametersIn).getName().toString()));
							}
						}
	
						Gson gson = new Gson();
						ParametersOut.SimplifiedMessage message = null;
						String strRet = Utility.getInstance().retrievePostString(url, auth.getToken(), parametersIn.isAsync(), parametersIn.getScheduled(), parametersIn.getTimeZone(), parametersIn.getExtraHeader(), extras);
						// A null reply leads to an error that carries the text ERROR and the
						// bean's message code, which this code never sets.
						if(strRet == null)
						{
							message = new ParametersOut.SimplifiedMessage();
							message.setMessage("ERROR");
							((ParametersOut)binder).setMessage(message);
							
							this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
							
							return;
						}

						try
						{
							// Any exception from parsing, or from a listener callback inside this
							// try, is caught below and reported as a further onError.
							message = gson.fromJson(strRet, ParametersOut.SimplifiedMessage.class);
							((ParametersOut)binder).setMessage(message);

							// ERROR goes to onError, WARNING to onWarning and OK to onSuccess, and
							// any other or missing response value is also treated as an error. For
							// example, a reply with response ERROR and messageCode 1006 while a
							// token exists takes the login-and-retry branch.
							if("ERROR".equals(message.getResponse()))
							{
								// Expired token: log in again and retry once
								if("1006".equals(message.getMessageCode()) && auth.getToken() != null)
								{
									// A user type that matches none of the four cases skips the
									// login, but the retry is still sent.
									switch(auth.getUserType())
									{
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
									
									// auth.getToken() is called again here, after the login, with
									// the same URL, options and extras as the first post.
									strRet = Utility.getInstance().retrievePostString(url, auth.getToken(), parametersIn.isAsync(), parametersIn.getScheduled(), parametersIn.getTimeZone(), parametersIn.getExtraHeader(), extras);
									if(strRet == null)
									{
										message = new ParametersOut.SimplifiedMessage();
										message.setMessage("ERROR");
										((ParametersOut)binder).setMessage(message);
										
										this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
										
										return;
									}
									
									// The retry result is dispatched the same way but is never
									// retried again, even on a second 1006. The return ends the
									// run.
									try
									{
										message = gson.fromJson(strRet, ParametersOut.SimplifiedMessage.class);
										((ParametersOut)binder).setMessage(message);

										if("ERROR".equals(message.getResponse()))
										{
											this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
										}
										else if("WARNING".equals(message.getResponse()))
										{
											this.listener.onWarning(binder);
										}
										else if("OK".equals(message.getResponse()))
										{
											this.listener.onSuccess(binder);
										} else {
											this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
										}
										
										return;
									}
									catch (Exception e) 
									{
										message = new ParametersOut.SimplifiedMessage();
										message.setMessage("ERROR");
										((ParametersOut)binder).setMessage(message);
										
										this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
									}
								}
								else
								{
									this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
								}
							}
							else if("WARNING".equals(message.getResponse()))
							{
								this.listener.onWarning(binder);
							}
							else if("OK".equals(message.getResponse()))
							{
								this.listener.onSuccess(binder);
							} else {
								this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
							}
						} 
						catch (Exception e) 
						{
							// Reached when the reply cannot be turned into an object whose
							// response can be read, or when a callback in the try throws.
							message = new ParametersOut.SimplifiedMessage();
							message.setMessage("ERROR");
							((ParametersOut)binder).setMessage(message);
							
							this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
						}
					} 
					catch (Exception e) 
					{
						// Reached on failures before the reply is handled, such as building the
						// URL, a class cast or the post call throwing.
						this.listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
				/**
				 * On the pool thread, any exception escaping execute is dropped here, so the
				 * Future returned by submit never carries it.
				 */
				public void run() {
					try 
					{
						execute();
					} 
					catch (Exception e) 
					{
						;
					}
				}
			}
			public void execute(GeoQAuthenticate auth, IServiceParametersIn inputFields, ICallbackListener listener)
			{
				try 
				{
					Runnable connection = new ConnectionRunnable(auth, inputFields, listener);

					// An AsyncCallbackListener gets a new single-thread pool for each call, and
					// shutdown right after submit still lets the queued task finish before the
					// thread ends. Any other listener runs the request on the caller's thread, so
					// its callbacks happen before execute returns.
					if(listener instanceof AsyncCallbackListener == true)
					{
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(connection);
						executor.shutdown();
					}
					else
					{
						((ConnectionRunnable)connection).execute();
					}
				} 
				catch (Exception e) 
				{
					// This catch reports to the unwrapped listener, because the wrapper is only
					// created inside the runnable's constructor.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}
			/**
			 * Follows the same set-then-create order as getInstance, here for the input type;
			 * getInputData relies on it returning a ParametersIn.
			 */
			public IServiceParametersIn getParemetersInInstance()
			{
				IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				factory.setImplementationClassName(ParametersIn.class.getName());
				
				return factory.create();
			}
			public IServiceParametersOut getParemetersOutInstance()
			{
				// Follows the same set-then-create order, here for the output type, which matches
				// what each run builds for its binder.
				IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				factory.setImplementationClassName(ParametersOut.class.getName());
				
				return factory.create();
			}
		}
	}
}
