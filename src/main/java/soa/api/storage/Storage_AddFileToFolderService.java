/*
 * Calls the remote add-file-to-folder service, which takes a source path and a target path. A
 * caller fills a ParametersIn, by hand or through NewInstance.getInputData, and calls its execute.
 * NewInstance then builds a Service whose execute wraps the call in a ConnectionRunnable, run on
 * its own thread for an AsyncCallbackListener and inline otherwise. ConnectionRunnable posts the
 * paths as named values, parses the JSON reply with Gson into ParametersOut and reports the
 * outcome to the listener, logging in again and retrying once when the server answers with error
 * code 1006.
 */
package soa.api.storage;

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

public interface Storage_AddFileToFolderService
{
	/** Service name **/
	public String SERVICE = "soa.api.storage.add-file-to-folder";

	// out parameters
	class ParametersOut implements IServiceParametersOut
	{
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
			public void setAuthenticate(Authenticate authenticate)
			{
				this.authenticate = authenticate;
			}
			public void setData(List<ResourceId> data)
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

		private SimplifiedMessage message = null;

		public SimplifiedMessage getMessage()
		{
			return message;
		}

		public void setMessage(SimplifiedMessage message)
		{
			this.message = message;
		}

	}

	// In parameters
	class ParametersIn implements IServiceParametersIn
	{
		/**
		 * Maps each input name to its Java type name; getParameterType reads it and returns null
		 * for any name not listed.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();

		static
		{
			m_hmTypes.put("i_fromPath", "java.lang.String");
			m_hmTypes.put("i_toPath", "java.lang.String");
		}

		/**
		 * These settings travel with the request next to the paths: the async flag, cron string,
		 * time zone and extra header are handed to the POST call as they stand.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		private String i_fromPath = null;
		private String i_toPath = null;

		/**
		 * Runs the call with this object as input; whether it blocks depends on the listener type,
		 * as decided in Service.execute.
		 */
		public void execute(GeoQAuthenticate p_authenticate , ICallbackListener p_listener)
		{
			NewInstance.getInstance().execute(p_authenticate, this , p_listener);
		}

		public String getExtraHeader()
		{
			return extra;
		}

		public String getFromPath()
		{
			return i_fromPath;
		}

		public String getParameterType(String p_strParameterName)
		{
			return (m_hmTypes != null) ? m_hmTypes.get(p_strParameterName) : null;
		}

		public String[] getParametersNames()
		{
			return new String[] {"i_fromPath","i_toPath"};
		}

		public String[] getParametersTypes()
		{
			return new String[] {"java.lang.String","java.lang.String"};
		}

		public String getScheduled()
		{
			return this.scheduled;
		}

		public String getTimeZone()
		{
			return this.timezone;
		}

		public String getToPath()
		{
			return i_toPath;
		}

		public boolean isAsync()
		{
			return this.isAsync;
		}

		/**
		 * Setters return this so calls can be chained, for example
		 * setFromPath(a).setToPath(b).withAsynchronousExecution().execute(auth, listener).
		 */
		public ParametersIn setFromPath(String i_fromPath)
		{
			this.i_fromPath = i_fromPath;
			return this;
		}

		public ParametersIn setToPath(String i_toPath)
		{
			this.i_toPath = i_toPath;
			return this;
		}

		public ParametersIn withAsynchronousExecution()
		{
			isAsync=true;
			return this;
		}

		public ParametersIn withExtra(String extra)
		{
			this.extra = extra;
			return this;
		}

		public ParametersIn withScheduleCron(String scheduled)
		{
			this.scheduled = scheduled;
			return this;
		}

		public ParametersIn withTimeZone(String timezone)
		{
			this.timezone = timezone;
			return this;
		}
	}

	// Factory To create new Instance of those Data Object
	class NewInstance
	{
		public static ParametersIn getInputData()
		{
			// The cast holds because getParemetersInInstance names ParametersIn as the class for
			// the factory to build.
			return (ParametersIn)getInstance().getParemetersInInstance();
		}

		public static IService getInstance()
		{
			// The factory comes from getInstance and is told which class to build just before
			// create, so the name must be set each time before creating.
			IServiceFactory.ServiceFactory serviceFactory = IServiceFactory.ServiceFactory.getInstance();
			serviceFactory.setImplementationClassName(Service.class.getName());

			return serviceFactory.create();
		}

		public static class Service implements IService
		{
			public void execute(GeoQAuthenticate p_authenticate , IServiceParametersIn p_mapIn , ICallbackListener p_listener)
			{
				Runnable t_ptRunnable;
				ExecutorService t_es;
				try
				{
					t_ptRunnable = new ConnectionRunnable(p_authenticate,p_mapIn,p_listener);
					if (p_listener instanceof AsyncCallbackListener)
					{
						// A new one-thread pool per call; shutdown right after submit lets the
						// queued task finish and then frees the thread, so execute returns before
						// the listener hears anything.
						t_es = Executors.newFixedThreadPool(1);
						t_es.submit(t_ptRunnable);
						t_es.shutdown();
					}
					else
					{
						((ConnectionRunnable)t_ptRunnable).execute();
					}
				}
				catch(Exception p_e)
				{
					// Only failures in building or starting the runnable land here; errors inside
					// the call itself are reported by ConnectionRunnable.execute.
					p_listener.onError(new com.pelmerex.Error( "-1", "Connection error"));
				}
			}

			public IServiceParametersIn getParemetersInInstance()
			{
				IServiceParametersInFactory.ServiceParametersInFactory oParametersInFromFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				oParametersInFromFactory.setImplementationClassName(ParametersIn.class.getName());

				return oParametersInFromFactory.create();
			}

			public IServiceParametersOut getParemetersOutInstance()
			{
				IServiceParametersOutFactory.ServiceParametersOutFactory oParametersOutFromFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				oParametersOutFromFactory.setImplementationClassName(ParametersOut.class.getName());

				return oParametersOutFromFactory.create();
			}

			public class ConnectionRunnable implements Runnable
			{
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(GeoQAuthenticate auth , IServiceParametersIn mapIn , ICallbackListener listener)
				{
					this.auth=auth;
					this.p_mapIn=mapIn;
					// Every callback below goes to this wrapper around the caller's listener, not
					// to that listener directly.
					this.listener=new com.pelmerex.SingleOutcomeListener(listener);
				}

				public void execute()
				{
					IServiceParametersOutFactory.ServiceParametersOutFactory instanceOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					instanceOut.setImplementationClassName(ParametersOut.class.getName());
					// Created up front so each path can store the message it reports, including
					// the "ERROR" messages built locally when no usable reply arrives.
					IServiceParametersOut mapOut = (IServiceParametersOut)instanceOut.create();
					String p_strServiceAddress = null;
					try
					{
						// For a base URL B/ and api name A the address becomes
						// B/json/exec/A/soa.api.storage.add-file-to-folder.
						p_strServiceAddress = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;

						ArrayList<Extra> extras = new ArrayList<Extra>();
						// With a null input the list stays empty, but the p_mapIn calls in the
						// request below then throw and the outer catch reports "Connection error".
						if (p_mapIn!=null && p_mapIn.getParametersNames()!=null)
						{

							// Only non-null paths are sent, under the names fromPath and toPath:
							// with both set the list is [fromPath, toPath], with only a target it
							// is [toPath].
							if (((ParametersIn)p_mapIn).getFromPath()!=null && ((ParametersIn)p_mapIn).getFromPath().getClass().getName().equals("java.lang.String"))
							{
								extras.add(new Extra("fromPath",((ParametersIn)p_mapIn).getFromPath().toString()));
							}
							if (((ParametersIn)p_mapIn).getToPath()!=null && ((ParametersIn)p_mapIn).getToPath().getClass().getName().equals("java.lang.String"))
							{
								extras.add(new Extra("toPath",((ParametersIn)p_mapIn).getToPath().toString()));
							}
						}


						Gson gson = new Gson();

						// Token, async flag, cron, time zone and extra header all come from the
						// input; extras is reused unchanged for the retry.
						String l_strResponse = Utility.getInstance().retrievePostString(p_strServiceAddress,auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(),extras);
						// A null reply is reported as an error whose message text is "ERROR"; no
						// retry is made for it.
						if (l_strResponse==null)
						{
							ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
							message.setMessage("ERROR");
							((ParametersOut)mapOut).setMessage(message);
							listener.onError(new com.pelmerex.Error(message.getMessageCode(),message.getMessage()));

							return;
						}
						try
						{
							ParametersOut.SimplifiedMessage message = gson.fromJson(l_strResponse,ParametersOut.SimplifiedMessage.class);
							((ParametersOut)mapOut).setMessage(message);

							// ERROR, WARNING and OK each have their callback; any other or missing
							// response value goes to onError. An exception thrown by a listener
							// inside this try reaches the catch below, and no onError is passed on
							// after its outcome.
							if ("ERROR".equals(message.getResponse()))
							{
								// Only code 1006 leads to the log-in-and-retry path; any other
								// ERROR code goes straight to onError with the server's code and
								// text.
								if ("1006".equals(message.getMessageCode()))
								{
									// Without a token there was no session to renew, so the error
									// is passed on as received.
									if (auth.getToken()==null)
									{
										listener.onError(new com.pelmerex.Error(message.getMessageCode(),message.getMessage()));
										return;
									}
									// session expired: log in again with the same kind of account and retry once
									switch(auth.getUserType())
									{
										// A user type matching none of these cases skips the
										// login, and the request is still sent again.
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

									// The token is read again after the login call, so the retry
									// carries whatever token that login left in auth.
									l_strResponse = Utility.getInstance().retrievePostString(p_strServiceAddress,auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(),extras);
									if (l_strResponse==null)
									{
										ParametersOut.SimplifiedMessage y_message = new ParametersOut.SimplifiedMessage();
										y_message.setMessage("ERROR");
										((ParametersOut)mapOut).setMessage(y_message);
										listener.onError(new com.pelmerex.Error(y_message.getMessageCode(),y_message.getMessage()));
										return;
									}
									try
									{
										ParametersOut.SimplifiedMessage y_message = gson.fromJson(l_strResponse,ParametersOut.SimplifiedMessage.class);
										((ParametersOut)mapOut).setMessage(y_message);
										// The retry reply is dispatched like the first one but
										// with no further retry: a second 1006 ends in onError.
										if ("ERROR".equals(y_message.getResponse()))
										{
											listener.onError(new com.pelmerex.Error(y_message.getMessageCode(),y_message.getMessage()));
											return;
										}
										if ("WARNING".equals(y_message.getResponse()))
										{
											listener.onWarning(mapOut);
											return;
										}
										if ("OK".equals(y_message.getResponse()))
										{
											listener.onSuccess(mapOut);
										} else {
											listener.onError(new com.pelmerex.Error(y_message.getMessageCode(), y_message.getMessage()));
										}
										return;
									}
									catch(Exception p_ex)
									{
										// Reached on a retry reply Gson cannot turn into a
										// SimplifiedMessage, or on any exception raised while
										// dispatching the retry outcome.
										ParametersOut.SimplifiedMessage y_message = new ParametersOut.SimplifiedMessage();
										y_message.setMessage("ERROR");
										((ParametersOut)mapOut).setMessage(y_message);
										listener.onError(new com.pelmerex.Error(y_message.getMessageCode(),y_message.getMessage()));
									}
									return;
								}
								else
								{
									listener.onError(new com.pelmerex.Error(message.getMessageCode(),message.getMessage()));
									return;
								}
							}
							if ("WARNING".equals(message.getResponse()))
							{
								listener.onWarning(mapOut);
								return;
							}
							if ("OK".equals(message.getResponse()))
							{
								listener.onSuccess(mapOut);
							} else {
								listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
							}
							return;
						}
						catch(Exception p_ex)
						{
							// Covers a reply Gson cannot parse, a reply that parses to null, and
							// exceptions thrown by the login calls or by the retry request.
							ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
							message.setMessage("ERROR");
							((ParametersOut)mapOut).setMessage(message);
							listener.onError(new com.pelmerex.Error(message.getMessageCode(),message.getMessage()));
						}
					}
					catch(Exception p_ex)
					{
						// Catches failures before parsing starts, such as the first request
						// throwing, and anything thrown by the onError call in the inner catch.
						listener.onError(new com.pelmerex.Error( "-1", "Connection error"));
					}
				}

				@Override
				public void run()
				{
					try
					{
						// Any exception that escapes execute is dropped here, so on the pool
						// thread it is neither reported nor rethrown.
						execute();
					}
					catch (Exception p_e){}
				}
			}
		}
	}
}
