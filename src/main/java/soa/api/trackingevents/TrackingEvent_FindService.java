/*
 * Runs a remote "find" request for tracking events and reports the result through callbacks.
 * Callers fill a ParametersIn with up to four optional filters and some execution options, then
 * execute it through NewInstance, whose Service builds a ConnectionRunnable. The runnable builds a
 * URL from the authentication object and SERVICE, turns each set filter into an Extra, fetches the
 * response through Utility and parses it with Gson into ParametersOut.SimplifiedMessage. The
 * response status picks onSuccess, onWarning or onError on a wrapped listener, and code "1006"
 * with a token present leads to one re-login and retry. An AsyncCallbackListener makes the request
 * run on its own worker thread; any other callback runs it on the caller's thread.
 */
package soa.api.trackingevents;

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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

public interface TrackingEvent_FindService
{
	/**
	 * SERVICE is the last path segment of the request URL built in ConnectionRunnable.execute.
	 */
	public final static String SERVICE = "soa.api.trackingevents.find";

	/***
	 * Input parameters class
	 *****/
	public static class ParametersIn implements IServiceParametersIn
	{
		/**
		 * These options go unchanged to Utility.retrieveGetString; with the defaults false and
		 * null, a bare instance asks for a synchronous, unscheduled call with no extra header.
		 */
		private boolean isAsync=false;
		private String scheduled=null;
		private String timezone=null;
		private String extra = null;
		/**
		 * Each filter is sent only when non-null, under its name without the "i_" prefix, so
		 * i_category is sent as "category".
		 */
		private String i_category=null;
		private String i_event=null;
		private String i_type=null;
		private String i_label=null;

		/**
		 * Static and shared by every instance, filled once by the static block; its keys and
		 * values match the arrays returned by getParametersNames and getParametersTypes.
		 */
		private static java.util.HashMap<String, String> m_hmTypes = new java.util.HashMap<String, String>();
		static
		{
			m_hmTypes.put("i_category", "java.lang.String");
			m_hmTypes.put("i_event", "java.lang.String");
			m_hmTypes.put("i_type", "java.lang.String");
			m_hmTypes.put("i_label", "java.lang.String");
		}

		/**
		 * Creates a fresh Service through NewInstance and passes this object to it, so the
		 * callback's type decides whether the request runs inline or on a worker thread.
		 */
		public void execute(GeoQAuthenticate auth,ICallbackListener callback)
		{
			NewInstance.getInstance().execute(auth, this, callback);
		}

		public String getCategory()
		{
			return this.i_category;
		}

		public String getEvent()
		{
			return this.i_event;
		}

		@Override
		public String getExtraHeader() 
		{
			return this.extra;
		}

		public String getLabel()
		{
			return this.i_label;
		}

		/**
		 * Only the four filter names are registered, so any other name, such as "scheduled",
		 * yields null.
		 */
		@Override
		public String getParameterType(String parameterName)
		{
			String parameterType = null;

			if(m_hmTypes != null)
			{
				parameterType = m_hmTypes.get(parameterName);
			}

			return parameterType;
		}

		/**
		 * Same order as getParametersTypes; ConnectionRunnable checks this array only for null
		 * before it adds extras.
		 */
		@Override
		public String[] getParametersNames() 
		{
			return new String[] {"i_category","i_event","i_type","i_label"};
		}

		@Override
		public String[] getParametersTypes() 
		{
			return new String[] {"java.lang.String","java.lang.String","java.lang.String","java.lang.String"};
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

		public String getType()
		{
			return this.i_type;
		}

		@Override
		public boolean isAsync() 
		{
			return isAsync;
		}

		/**
		 * Setters return this so calls can be chained, e.g.
		 * NewInstance.getInputData().setCategory("c").withAsynchronousExecution().execute(auth,
		 * cb).
		 */
		public ParametersIn setCategory(String i_category)
		{
			this.i_category=i_category;

			return this;
		}

		public ParametersIn setEvent(String i_event)
		{
			this.i_event=i_event;

			return this;
		}

		public ParametersIn setLabel(String i_label)
		{
			this.i_label=i_label;

			return this;
		}

		public ParametersIn setType(String i_type)
		{
			this.i_type=i_type;

			return this;
		}

		/**
		 * The flag only becomes the async argument of retrieveGetString; the choice of thread
		 * depends on the callback type in Service.execute.
		 */
		public ParametersIn withAsynchronousExecution()
		{
			this.isAsync=true;

			return this;
		}

		public ParametersIn withExtra(String extra)
		{
			this.extra=extra;

			return this;
		}

		/**
		 * Stored as given with no syntax check, and sent together with the time zone set by
		 * withTimeZone.
		 */
		public ParametersIn withScheduleCron(String scheduled)
		{
			this.scheduled=scheduled;

			return this;
		}

		public ParametersIn withTimeZone(String timeZone)
		{
			this.timezone=timeZone;

			return this;
		}
	}

	/***
	 * Output parameters class
	 *****/
	public static class ParametersOut implements IServiceParametersOut
	{
		/**
		 * Holds the parsed response, or a locally built one whose message is "ERROR" when fetching
		 * or parsing fails.
		 */
		private SimplifiedMessage message = null;

		public SimplifiedMessage getMessage()
		{
			return this.message;
		}

		public void setMessage(SimplifiedMessage message)
		{
			this.message = message;
		}

		/**
		 * Gson fills this class from the server's JSON, so the field names must match the JSON
		 * keys; the status, message code and message text read by ConnectionRunnable come from
		 * inherited Bean members.
		 */
		public static class SimplifiedMessage extends Bean
		{
			private String type = null;
			private Authenticate authenticate = null;
			/**
			 * Stays null when the JSON has no data key.
			 */
			private List<TrackingEvent> data = null;
			private String ticket = null;
			private Paging paging = null;

			public Authenticate getAuthenticate()
			{
				return this.authenticate;
			}

			public List<TrackingEvent> getData()
			{
				return this.data;
			}

			public Paging getPaging()
			{
				return this.paging;
			}

			public String getTicket()
			{
				return this.ticket;
			}

			public String getType()
			{
				return this.type;
			}

			public void setAuthenticate(Authenticate authenticate)
			{
				this.authenticate = authenticate;
			}

			public void setData(List<TrackingEvent> data)
			{
				this.data = data;
			}

			public void setPaging(Paging paging)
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

	/***
	 * Factory class
	 *****/
	public static class NewInstance
	{
		public static ParametersIn getInputData()
		{
			// The cast holds because getParemetersInInstance sets ParametersIn's class name on the
			// factory before it creates the object.
			return (ParametersIn) getInstance().getParemetersInInstance();
		}

		public static IService getInstance()
		{
			// The factory comes from getInstance and is set to Service's class name on every call,
			// so create uses this class and not whatever name was set before.
			IServiceFactory.ServiceFactory serviceFactory = IServiceFactory.ServiceFactory.getInstance();
			serviceFactory.setImplementationClassName(Service.class.getName());

			IService service = serviceFactory.create();		

			return service;
		}

		public static class Service implements IService 
		{
			@Override
			public IServiceParametersIn getParemetersInInstance() 
			{
				IServiceParametersInFactory.ServiceParametersInFactory parametersInFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				parametersInFactory.setImplementationClassName(ParametersIn.class.getName());

				return parametersInFactory.create();
			}

			@Override
			public IServiceParametersOut getParemetersOutInstance()
			{
				IServiceParametersOutFactory.ServiceParametersOutFactory parametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				parametersOutFactory.setImplementationClassName(ParametersOut.class.getName());

				return parametersOutFactory.create();
			}

			/**
			 * Runs one request and reports its outcome; the constructor wraps the caller's
			 * listener in a SingleOutcomeListener, and every callback below goes through that
			 * wrapper.
			 */
			public class ConnectionRunnable implements Runnable
			{
				private GeoQAuthenticate auth=null;
				private IServiceParametersIn parametersIn=null;
				private ICallbackListener listener=null;

				public ConnectionRunnable(GeoQAuthenticate auth,IServiceParametersIn parametersIn,ICallbackListener listener)
				{
					this.auth=auth;
					this.parametersIn=parametersIn;
					this.listener=new com.pelmerex.SingleOutcomeListener(listener);
				}

				public void execute()
				{
					// A fresh ParametersOut is made for each call and shared by every branch, so
					// the reported object carries the latest message.
					IServiceParametersOutFactory.ServiceParametersOutFactory parametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					parametersOutFactory.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut parametersOut = parametersOutFactory.create();

					try
					{
						// The base URL is joined without an added separator: a base "h/" with api
						// "v1" gives "h/json/exec/v1/soa.api.trackingevents.find".
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
						ArrayList<Extra> extras=new ArrayList<Extra>();

						// Unset filters are left out of the request instead of being sent empty,
						// and the extras keep the order category, event, type, label.
						if (this.parametersIn.getParametersNames()!=null)
						{
							if(((ParametersIn)this.parametersIn).getCategory()!=null && ((ParametersIn)this.parametersIn).getCategory().getClass().getName().equals("java.lang.String"))
							{
								extras.add(new Extra("category", ((ParametersIn)this.parametersIn).getCategory().toString()));
							}
							if(((ParametersIn)this.parametersIn).getEvent()!=null && ((ParametersIn)this.parametersIn).getEvent().getClass().getName().equals("java.lang.String"))
							{
								extras.add(new Extra("event", ((ParametersIn)this.parametersIn).getEvent().toString()));
							}
							if(((ParametersIn)this.parametersIn).getType()!=null && ((ParametersIn)this.parametersIn).getType().getClass().getName().equals("java.lang.String"))
							{
								extras.add(new Extra("type", ((ParametersIn)this.parametersIn).getType().toString()));
							}
							if(((ParametersIn)this.parametersIn).getLabel()!=null && ((ParametersIn)this.parametersIn).getLabel().getClass().getName().equals("java.lang.String"))
							{
								extras.add(new Extra("label", ((ParametersIn)this.parametersIn).getLabel().toString()));
							}
						}
						Gson gson = new Gson();
						// A null result is reported as an error built from a local message rather
						// than thrown.
						String messageStr = Utility.getInstance().retrieveGetString(url,auth.getToken(), parametersIn.isAsync(), parametersIn.getScheduled(), parametersIn.getTimeZone(), parametersIn.getExtraHeader(),extras);
						if(messageStr == null)
						{
							ParametersOut.SimplifiedMessage message=new ParametersOut.SimplifiedMessage();
							message.setMessage("ERROR");
			
							((ParametersOut) parametersOut).setMessage(message);

							this.listener.onError(new Error(message.getMessageCode(),message.getMessage()));
							return;
						}
						
						ParametersOut.SimplifiedMessage message = null;
						try
						{
							// Any exception from parsing or from reading the message, such as a
							// malformed body, falls to the catch below.
							message = gson.fromJson(messageStr, ParametersOut.SimplifiedMessage.class);
							((ParametersOut) parametersOut).setMessage(message);

							// Only "ERROR", "WARNING" and "OK" are recognised; any other status,
							// including null, goes to onError.
							if("ERROR".equals(message.getResponse()))
							{
								// A user type that matches none of the four cases skips the login
								// but still retries with the current token.
								if("1006".equals(message.getMessageCode()) && (auth.getToken()!=null))
								{
									// log in again with the same kind of account, then retry the request once
									switch(auth.getUserType())
									{

									case GeoQAuthenticate.APPLICATION_USER_AUTH: {auth.getLogin().loginAsApplication();break;}
									case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: {auth.getLogin().loginAsDevice();break;}
									case GeoQAuthenticate.REGISTERED_USER_AUTH: {auth.getLogin().loginAsUser();break;}
									case GeoQAuthenticate.ANONYMOUS_AUTH: {auth.getLogin().loginAsAnonymous();break;}
									}

									// The retry reuses the same URL and extras with the token read
									// again from auth after the login; there is at most one retry,
									// because an "ERROR" in the second response goes straight to
									// onError.
									messageStr = Utility.getInstance().retrieveGetString(url,auth.getToken(), parametersIn.isAsync(), parametersIn.getScheduled(), parametersIn.getTimeZone(), parametersIn.getExtraHeader(),extras);
									if(messageStr == null)
									{
										message=new ParametersOut.SimplifiedMessage();
										message.setMessage("ERROR");
										((ParametersOut) parametersOut).setMessage(message);
										this.listener.onError(new Error(message.getMessageCode(),message.getMessage()));
										return;
									}

									try
									{						
										message = gson.fromJson(messageStr, ParametersOut.SimplifiedMessage.class);
										((ParametersOut) parametersOut).setMessage(message);

										if("ERROR".equals(message.getResponse()))
										{
											this.listener.onError(new Error(message.getMessageCode(),message.getMessage()));
										}
										else
										{
											if("WARNING".equals(message.getResponse()))
											{
												this.listener.onWarning(parametersOut);
											}
											else
											{
												if("OK".equals(message.getResponse()))
												{
													this.listener.onSuccess(parametersOut);
												} else {
													this.listener.onError(new Error(message.getMessageCode(), message.getMessage()));
												}		
											}
										}
									}
									catch(Exception ex)
									{
										// A retried response that cannot be parsed is reported the
										// same way as a failed first parse.
										message=new ParametersOut.SimplifiedMessage();
										message.setMessage("ERROR");
						
										((ParametersOut) parametersOut).setMessage(message);

										this.listener.onError(new Error(message.getMessageCode(),message.getMessage()));
									}
								}
								else
								{
									this.listener.onError(new Error(message.getMessageCode(),message.getMessage()));
								}
							}
							else
							{
								if("WARNING".equals(message.getResponse()))
								{
									this.listener.onWarning(parametersOut);
								}
								else
								{
									if("OK".equals(message.getResponse()))
									{
										this.listener.onSuccess(parametersOut);
									} else {
										this.listener.onError(new Error(message.getMessageCode(), message.getMessage()));
									}		
								}
							}
						}
						catch(Exception ex)
						{
							// Reached by any exception while parsing or dispatching the first
							// response, including one thrown by a listener callback.
							message=new ParametersOut.SimplifiedMessage();
							message.setMessage("ERROR");
			
							((ParametersOut) parametersOut).setMessage(message);

							this.listener.onError(new Error(message.getMessageCode(),message.getMessage()));
						}
					}
					catch(Exception ex)
					{
						// Catches failures while building the URL or extras or while fetching,
						// such as a null auth, and reports code "-1".
						this.listener.onError(new Error("-1","Connection error"));
					}
				}

				@Override
				public void run() 
				{
					// Exceptions from execute are dropped here so the worker thread ends quietly;
					// execute already reports its own failures to the listener.
					try
					{
						this.execute();
					}
					catch(Exception ex)
					{
					}
				}
			}

			@Override
			public void execute(GeoQAuthenticate auth,IServiceParametersIn parametersIn,ICallbackListener callback) 
			{
				try
				{
					ConnectionRunnable connectionRunnable = new ConnectionRunnable(auth, parametersIn, callback); 
					// Each asynchronous call gets a new single-thread pool, and calling shutdown
					// right after submit lets the queued task finish before the thread ends. Other
					// callbacks block the caller until the listener has been called.
					if(callback instanceof AsyncCallbackListener)
					{
						ExecutorService pool = Executors.newFixedThreadPool(1);
						pool.submit(connectionRunnable);
						pool.shutdown();
					}
					else
					{
						connectionRunnable.execute();
					}
				}
				catch(Exception ex)
				{
					// Reached if setup or submission throws; the error goes to the caller's own
					// callback, not to the wrapper.
					callback.onError(new Error("-1","Connection error"));
				}
			}
		}
	}
}
