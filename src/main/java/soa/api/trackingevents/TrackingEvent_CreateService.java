/*
 * Sends a create request for a tracking event to a remote JSON endpoint and reports the outcome
 * through a callback. A caller fills a ParametersIn through chained setters, then calls execute,
 * which gets a Service from NewInstance. The Service wraps the work in a ConnectionRunnable and
 * runs it on a separate thread when the listener is an AsyncCallbackListener, otherwise on the
 * caller's thread. ConnectionRunnable posts the set fields as form entries and parses the JSON
 * reply with Gson into a ParametersOut message. When the server reports code 1006 it logs in again
 * and retries once, then dispatches to onSuccess, onWarning or onError by the response value.
 */
package soa.api.trackingevents;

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

public interface TrackingEvent_CreateService
{
	/**
	 * Service name appended as the last path segment of the request URL built in
	 * ConnectionRunnable.execute.
	 */
	public static final String SERVICE = "soa.api.trackingevents.create";

	/**
	 * Result holder handed to onSuccess and onWarning; ConnectionRunnable stores the parsed reply,
	 * or a placeholder on failure, in message before any callback.
	 */
	public static class ParametersOut implements IServiceParametersOut
	{ 
		/**
		 * Gson target for the reply body: JSON keys matching these field names fill them, while
		 * response, message code and message text are read through accessors inherited from Bean.
		 */
		public static class SimplifiedMessage extends Bean
		{
			private String type = null;

			private Authenticate authenticate = null;

			/**
			 * The tracking event carried in the reply's data key.
			 */
			private TrackingEvent data = null;

			private String ticket = null;

			private Paging paging = null;

			public Authenticate getAuthenticate()
			{
				return authenticate;
			}

			public TrackingEvent getData()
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

			public void setAuthenticate(final Authenticate authenticate)
			{
				this.authenticate = authenticate;
			}

			public void setData(final TrackingEvent data)
			{
				this.data = data;
			}

			public void setPaging(final Paging paging)
			{
				this.paging = paging;
			}

			public void setTicket(final String ticket)
			{
				this.ticket = ticket;
			}

			public void setType(final String type)
			{
				this.type = type;
			}
		}

		private SimplifiedMessage message = null;

		public SimplifiedMessage getMessage()
		{
			return message;
		}

		public void setMessage(final SimplifiedMessage message)
		{
			this.message = message;
		}
	}
	
	public static class ParametersIn implements IServiceParametersIn
	{
		/**
		 * Maps each input parameter name to its Java type name for getParameterType; all six
		 * entries are String.
		 */
		private static HashMap<String,String> m_hmTypes = new HashMap<String,String>();
		
		static
		{
			m_hmTypes.put("i_extra","java.lang.String");
			m_hmTypes.put("i_target","java.lang.String");
			m_hmTypes.put("i_category","java.lang.String");
			m_hmTypes.put("i_source","java.lang.String");
			m_hmTypes.put("i_label","java.lang.String");
			m_hmTypes.put("i_type","java.lang.String");
		}
		/**
		 * Posted as the form entry extra, which is distinct from the extra field below; that one
		 * is passed separately to retrievePostString through getExtraHeader.
		 */
		private String i_extra = null;
		
		private String i_target = null;
		
		private String i_category = null;
		
		private String i_source = null;
		
		private String i_label = null;
		
		private String i_type = null;


		/**
		 * Execution options that are not posted as form entries; they go unchanged to
		 * retrievePostString on the first call and on the retry.
		 */
		private boolean isAsync = false;
		
		private String scheduled = null;
		
		private String timezone = null;
		
		private String extra = null;
		
		/**
		 * Runs the request with this object as input; results arrive only through handler, and
		 * whether the call blocks depends on the handler type, as decided in Service.execute.
		 */
		public void execute(final GeoQAuthenticate authenticate,final ICallbackListener handler)
		{
			NewInstance.getInstance().execute(authenticate,this,handler);
		}
		
		public String getCategory()
		{
			return i_category;
		}
		
		public String getExtra()
		{
			return i_extra;
		}
		
		@Override
		public String getExtraHeader()
		{
			return this.extra;
		}
		
		public String getLabel()
		{
			return i_label;
		}
		
		@Override
		public String getParameterType(final String name)
		{
			// Returns null for names outside the six registered ones, e.g.
			// getParameterType("i_label") gives java.lang.String while getParameterType("label")
			// gives null.
			if (m_hmTypes != null)
				return m_hmTypes.get(name);
			return null;
		}
		
		@Override
		public String[] getParametersNames()
		{
			// Index-aligned with getParametersTypes; ConnectionRunnable posts fields only when
			// this array is non-null, which it always is here.
			return new String[] { "i_extra","i_target","i_category","i_source","i_label","i_type" };
		}
		
		@Override
		public String[] getParametersTypes()
		{
			return new String[] {
			  "java.lang.String",
			  "java.lang.String",
			  "java.lang.String",
			  "java.lang.String",
			  "java.lang.String",
			  "java.lang.String" 
			};
		}
		
		@Override
		public String getScheduled()
		{
			return this.scheduled;
		}

		public String getSource()
		{
			return i_source;
		}

		public String getTarget()
		{
			return i_target;
		}
		
		@Override
		public String getTimeZone()
		{ 
			return this.timezone;
		}

		public String getType()
		{
			return i_type;
		}

		@Override
		public boolean isAsync()
		{
			return this.isAsync;
		}

		/**
		 * Setters return this so calls can be chained, e.g.
		 * getInputData().setType(t).setLabel(l).execute(auth, handler).
		 */
		public ParametersIn setCategory(final String i_category)
		{
			this.i_category = i_category;
			return this;
		}

		public ParametersIn setExtra(final String i_extra)
		{
			this.i_extra = i_extra;
			return this;
		}

		public ParametersIn setLabel(final String i_label)
		{
			this.i_label = i_label;
			return this;
		}

		public ParametersIn setSource(final String i_source)
		{
			this.i_source = i_source;
			return this;
		}

		public ParametersIn setTarget(final String i_target)
		{
			this.i_target = i_target;
			return this;
		}

		public ParametersIn setType(final String i_type)
		{
			this.i_type = i_type;
			return this;
		}
		
		/**
		 * Sets a flag forwarded to retrievePostString; it does not by itself move execution off
		 * the caller's thread, which depends only on the listener type.
		 */
		public ParametersIn withAsynchronousExecution()
		{
			this.isAsync = true;
			return this;
		}
		
		public ParametersIn withExtra(final String extra)
		{
			this.extra = extra;
			return this;
		}
		
		/**
		 * Cron expression forwarded, together with the withTimeZone value, to retrievePostString.
		 */
		public ParametersIn withScheduleCron(final String scheduled)
		{
			this.scheduled = scheduled;
			return this;
		}

		public ParametersIn withTimeZone(final String timezone)
		{
			this.timezone = timezone;
			return this;
		}
	}


	public static class NewInstance
	{
		public static ParametersIn getInputData()
		{
			// Asks the configured service for a fresh input object; the cast relies on the factory
			// creating the class named in getParemetersInInstance.
			return (ParametersIn)getInstance().getParemetersInInstance();
		}
		
		public static IService getInstance()
		{
			// The factory is a shared instance, so the implementation class name is set again on
			// every call before create, overwriting whatever another caller set.
			final IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
			factory.setImplementationClassName(Service.class.getName());
			return factory.create();
		}
		
		public static class Service implements IService
		{
			@Override
			public void execute(final GeoQAuthenticate auth,final IServiceParametersIn params,final ICallbackListener handler)
			{
				try
				{
				  final ConnectionRunnable cr = new ConnectionRunnable(auth,params,handler);
				  // The check uses the listener as passed in, before ConnectionRunnable wraps it.
				  // A one-thread pool runs the task, and shutdown right after submit lets that
				  // task finish and then releases the thread, so each async call gets its own
				  // short-lived pool.
				  if (handler instanceof AsyncCallbackListener)
				  {
					  final ExecutorService ex = Executors.newFixedThreadPool(1);
				      ex.submit(cr);
				      ex.shutdown();
				  }
				  else
				    cr.execute();
				}
				catch (Exception e)
				{
					// Reached only if building or scheduling the task throws; failures during the
					// request are handled inside ConnectionRunnable.
					handler.onError(new com.pelmerex.Error("-1","Connection error"));
				}
			}
		      
			@Override
			public IServiceParametersIn getParemetersInInstance()
			{
				final IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				factory.setImplementationClassName(TrackingEvent_CreateService.ParametersIn.class.getName());
				return factory.create();
			}
			
			@Override
			public IServiceParametersOut getParemetersOutInstance()
			{
				final IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				factory.setImplementationClassName(TrackingEvent_CreateService.ParametersOut.class.getName());
				return factory.create();
			}
			
			public class ConnectionRunnable implements Runnable
			{
				private GeoQAuthenticate auth = null;
				
				private IServiceParametersIn params = null;
				
				private ICallbackListener handler = null;
				  
				public ConnectionRunnable(final GeoQAuthenticate auth,final IServiceParametersIn params,final ICallbackListener handler)
				{
					this.auth = auth;
					this.params = params;
					// All callbacks from this runnable go through the SingleOutcomeListener
					// wrapper rather than straight to the caller's listener.
					this.handler = new com.pelmerex.SingleOutcomeListener(handler);
				}
				
				public void execute()
				{
					final IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factory.setImplementationClassName(TrackingEvent_CreateService.ParametersOut.class.getName());
					// Created before the request so every outcome below can store a message in it.
					final IServiceParametersOut out = factory.create();
					try
					{
						// The base URL is joined with no separator added, e.g. base B and api v
						// give B + json/exec/v/soa.api.trackingevents.create, so B must end with a
						// path separator.
						final String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + TrackingEvent_CreateService.SERVICE;
						final ArrayList<Extra> postData = new ArrayList<Extra>();
						// With null params this block is skipped, and the params calls at the post
						// then throw, which the outer catch reports as Connection error.
						if (this.params != null && this.params.getParametersNames() != null)
						{
							// Null fields are left out of the body. Since the getters return
							// String, a final class, the class-name check passes for every
							// non-null value; form keys drop the i_ prefix and are added in the
							// order extra, target, category, source, label, type.
							if (((ParametersIn)this.params).getExtra() != null && ((ParametersIn)this.params).getExtra().getClass().getName().equals("java.lang.String"))
								postData.add(new Extra("extra",((ParametersIn)this.params).getExtra().toString()));
							if (((ParametersIn)this.params).getTarget() != null && ((ParametersIn)this.params).getTarget().getClass().getName().equals("java.lang.String"))
								postData.add(new Extra("target",((ParametersIn)this.params).getTarget().toString()));
							if (((ParametersIn)this.params).getCategory() != null && ((ParametersIn)this.params).getCategory().getClass().getName().equals("java.lang.String"))
								postData.add(new Extra("category",((ParametersIn)this.params).getCategory().toString()));
							if (((ParametersIn)this.params).getSource() != null && ((ParametersIn)this.params).getSource().getClass().getName().equals("java.lang.String"))
								postData.add(new Extra("source",((ParametersIn)this.params).getSource().toString()));
							if (((ParametersIn)this.params).getLabel() != null && ((ParametersIn)this.params).getLabel().getClass().getName().equals("java.lang.String"))
								postData.add(new Extra("label",((ParametersIn)this.params).getLabel().toString()));
							if (((ParametersIn)this.params).getType() != null && ((ParametersIn)this.params).getType().getClass().getName().equals("java.lang.String"))
								postData.add(new Extra("type",((ParametersIn)this.params).getType().toString()));
						}
						final Gson gson = new Gson();

						// Blocking post; a null result is treated as a failed exchange further
						// down.
						final String data = Utility.getInstance().retrievePostString(url,auth.getToken(),this.params.isAsync(),this.params.getScheduled(),this.params.getTimeZone(),this.params.getExtraHeader(),postData);
						if (data != null)
						{
							try
							{
								// A body that does not parse, or parses to no object, throws here
								// or at getResponse and lands in the catch that reports a
								// placeholder error.
								final ParametersOut.SimplifiedMessage message = gson.fromJson(data,ParametersOut.SimplifiedMessage.class);
								((ParametersOut)out).setMessage(message);
							    // "ERROR", "WARNING" and "OK" each have their callback. Any other
							    // response value, or none, goes to onError.
							    if ("ERROR".equals(message.getResponse()))
							    {
								    // Error 1006 with a token: log in again according to the user type and retry once
								    if (("1006".equals(message.getMessageCode())) && (auth.getToken() != null))
								    {
								    	// Logs in with the mode matching the stored user type; the
								    	// retry reads auth.getToken() again, so a token refreshed
								    	// by that login is used. For any other user type no login
								    	// happens and the retry reuses the old token.
								    	switch (auth.getUserType())
								    	{
								    		case GeoQAuthenticate.ANONYMOUS_AUTH: auth.getLogin().loginAsAnonymous(); break;
								    		case GeoQAuthenticate.APPLICATION_USER_AUTH: auth.getLogin().loginAsApplication(); break;
								    		case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: auth.getLogin().loginAsDevice(); break;
								    		case GeoQAuthenticate.REGISTERED_USER_AUTH: auth.getLogin().loginAsUser(); break;
								    	}
								    	// Single retry with the same URL, body and options; a
								    	// second 1006 is reported through onError and not retried.
								    	final String retryData = Utility.getInstance().retrievePostString(url,auth.getToken(),this.params.isAsync(),this.params.getScheduled(),this.params.getTimeZone(),this.params.getExtraHeader(),postData);
										if (retryData != null)
										{
											try
											{
												final ParametersOut.SimplifiedMessage messageRetry = gson.fromJson(retryData,ParametersOut.SimplifiedMessage.class);
												((ParametersOut)out).setMessage(messageRetry);
										        if ("ERROR".equals(messageRetry.getResponse()))
										        	handler.onError(new com.pelmerex.Error(messageRetry.getMessageCode(),messageRetry.getMessage()));
										        else if ("WARNING".equals(messageRetry.getResponse()))
										        	handler.onWarning(out);
										        else if ("OK".equals(messageRetry.getResponse()))
										        	handler.onSuccess(out);
										        else
										        	handler.onError(new com.pelmerex.Error(messageRetry.getMessageCode(), messageRetry.getMessage()));
								    		}
											catch (Exception e)
											{
											  // Placeholder reply with its message set to ERROR,
											  // stored in out so the result holder never keeps a
											  // null message after a failed parse.
											  final ParametersOut.SimplifiedMessage messageRetry = new ParametersOut.SimplifiedMessage();
											  messageRetry.setMessage("ERROR");
											  ((ParametersOut)out).setMessage(messageRetry);
											  handler.onError(new com.pelmerex.Error(messageRetry.getMessageCode(),messageRetry.getMessage()));
								    		}
								    	}
								    	else
								    	{
								    		// The retry returned no body; reported the same way as
								    		// a retry that could not be parsed.
								    		final ParametersOut.SimplifiedMessage messageRetry = new ParametersOut.SimplifiedMessage();
								    		messageRetry.setMessage("ERROR");
								    		((ParametersOut)out).setMessage(messageRetry);
								    		handler.onError(new com.pelmerex.Error(messageRetry.getMessageCode(),messageRetry.getMessage()));
								    	}
								    }
								    else
									   handler.onError(new com.pelmerex.Error(message.getMessageCode(),message.getMessage()));
							    }
							    else if ("WARNING".equals(message.getResponse()))
								    handler.onWarning(out);
							    else if ("OK".equals(message.getResponse()))
								    handler.onSuccess(out);
							    else
							        handler.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
							}
							catch (Exception e)
							{
							  // The first reply could not be parsed or dispatched; a placeholder
							  // with message ERROR replaces it before onError.
							  final ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
							  message.setMessage("ERROR");
							  ((ParametersOut)out).setMessage(message);
							  handler.onError(new com.pelmerex.Error(message.getMessageCode(),message.getMessage()));
				    		}
						}
						else
						{
							// No body came back from the first post; reported the same way as a
							// parse failure.
							final ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
							message.setMessage("ERROR");
							((ParametersOut)out).setMessage(message);
							handler.onError(new com.pelmerex.Error(message.getMessageCode(),message.getMessage()));
						}
					}
					catch (Exception e)
					{
						// Covers failures outside the reply handling, such as a thrown post, null
						// params or a null auth.
						handler.onError(new com.pelmerex.Error("-1","Connection error"));
					}
				}
				
				@Override
				public void run()
				{
					try
					{
						// execute already reports its own failures to the listener; anything else
						// thrown on the pool thread is dropped here, so the listener gets no
						// callback for it.
						execute();
					}
					catch (Exception e)
					{
					}
				}
			}
		}
	}
}
