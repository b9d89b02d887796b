/*
 * Describes the count-source remote service for tracking events and lets a caller count events
 * filtered by category, event, source and type. A caller fills a ParametersIn with filters and
 * execution options, then calls its execute, which gets a Service from the factory. Service wraps
 * the work in a ConnectionRunnable and runs it on a one-thread pool for an AsyncCallbackListener,
 * or on the caller's thread for any other listener. The runnable sends a GET with the set filters
 * as query pairs, parses the JSON reply into ParametersOut.SimplifiedMessage and reports it
 * through the listener, logging in again and retrying once when the reply says the token has
 * expired.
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
import soa.api.common.services.Count;
import soa.api.common.services.Paging;

/**
 * Service: count-source.
 */
public interface TrackingEvent_CountSourceService
{
	/**
	 * Last path segment of the request; with base URL U and API name A, ConnectionRunnable calls U
	 * + "json/exec/" + A + "/soa.api.trackingevents.count-source".
	 */
	public static final String SERVICE = "soa.api.trackingevents.count-source";

	/**
	 * ParametersIn class for service count-source.<br>
	 * Parameters level: Tracking Events<br>
	 * <br>Tracking Event count<br>
	 * Count the number of tracking events<br>
	 *
	 */
	public static class ParametersIn implements IServiceParametersIn
	{
		/**
		 * Only passed to the request helper as its async flag; whether a background thread is used
		 * depends on the callback's type in Service.execute, not on this field.
		 */
		private boolean isAsync = false;
		/**
		 * Scheduling, time zone and extra header text go to the request helper unchanged; null
		 * means the option was not set.
		 */
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		/**
		 * Filter values; each null one is left out of the request, and each non-null one is sent
		 * under its name without the "i_" prefix.
		 */
		private String i_category = null;
		private String i_event = null;
		private String i_source = null;
		private String i_type = null;

		/**
		 * Static and filled once when the class loads, so every instance shares the same
		 * name-to-type lookup.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();

		static
		{
			m_hmTypes.put("i_category", "java.lang.String");
			m_hmTypes.put("i_event", "java.lang.String");
			m_hmTypes.put("i_source", "java.lang.String");
			m_hmTypes.put("i_type", "java.lang.String");
		}

		/**
		 * Constructor for this class.
		 */
		public ParametersIn()
		{
			super();
		}

		/**
		 * Execute the service.<br>
		 * @param geoqAuthenticate The geoqauth instance with parameters for authentication
		 * @param callback The callback listener to manage responses and errors
		 */
		public void execute(GeoQAuthenticate geoqAuthenticate, ICallbackListener callback)
		{
			// Each call asks the factory for a new Service and hands it this bean as the input.
			NewInstance.getInstance().execute(geoqAuthenticate, this, callback);
		}

		/**
		* <b>Category</b>
		*/
		public String getCategory() { return i_category; }

		/**
		* <b>Event</b>
		*/
		public String getEvent() { return i_event; }

		/**
		 * Extra header parameter
		 */
		public String getExtraHeader()
		{
			return extra;
		}

		/**
		 * Get a parameter type name
		 */
		public String getParameterType(String paramName)
		{
			// Returns null for any name other than the four filter names.
			if (m_hmTypes != null) return (String)m_hmTypes.get(paramName);
			return null;
		}

		/**
		 * Get the list of parameters names
		 */
		public String[] getParametersNames()
		{
			// Same order as getParametersTypes, index for index; a new array is built on each
			// call, so a caller may change it freely.
			String[] ret = {"i_category", "i_event", "i_source", "i_type"};
			return ret;
		}

		/**
		 * Get the list of parameters types
		 */
		public String[] getParametersTypes()
		{
			String[] ret = {"java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String"};
			return ret;
		}

		/**
		 * Scheduled parameter
		 */
		public String getScheduled()
		{
			return scheduled;
		}

		/**
		* <b>Source</b>
		*/
		public String getSource() { return i_source; }

		/**
		 * TimeZone parameter
		 */
		public String getTimeZone()
		{
			return timezone;
		}

		/**
		* <b>Type</b>
		*/
		public String getType() { return i_type; }

		/**
		 * Get the operation mode
		 */
		public boolean isAsync()
		{
			return isAsync;
		}

		/**
		* <b>Category</b>
		*/
		public ParametersIn setCategory(String i_category)
		{
			// Returning this lets setters and with* methods be chained, e.g.
			// NewInstance.getInputData().setSource(s).setType(t).execute(auth, cb).
			this.i_category = i_category;
			return this;
		}

		/**
		* <b>Event</b>
		*/
		public ParametersIn setEvent(String i_event)
		{
			this.i_event = i_event;
			return this;
		}

		/**
		* <b>Source</b>
		*/
		public ParametersIn setSource(String i_source)
		{
			this.i_source = i_source;
			return this;
		}

		/**
		* <b>Type</b>
		*/
		public ParametersIn setType(String i_type)
		{
			this.i_type = i_type;
			return this;
		}

		/**
		 * Force the operation to asynchronous<br>
		 */
		public ParametersIn withAsynchronousExecution()
		{
			// Only turns the flag on; a bean cannot be switched back to synchronous mode.
			this.isAsync = true;
			return this;
		}

		/**
		 * Extra header
		 * @param extra Text to be included in the header
		 */
		public ParametersIn withExtra(String extra)
		{
			this.extra = extra;
			return this;
		}

		/**
		 * For schedule the operation<br>
		 * @param scheduled CRON Format based scheduling data
		 */
		public ParametersIn withScheduleCron(String scheduled)
		{
			// Stored as given, with no check of the CRON text here.
			this.scheduled = scheduled;
			return this;
		}

		/**
		 * Set the TimeZone to execution the scheduled operation<br>
		 * @param timezone String to get the correct TimeZone, ie: "GMT+2:00"
		 */
		public ParametersIn withTimeZone(String timezone)
		{
			this.timezone = timezone;
			return this;
		}
	}

	/**
	 * ParametersOut class for service count-source
	 */
	public static class ParametersOut implements IServiceParametersOut
	{
		/**
		 * Set before any callback that receives this bean, either to the parsed reply or to a
		 * message built locally with "ERROR".
		 */
		private SimplifiedMessage message = null;

		/**
		 * Constructor for this class.
		 */
		public ParametersOut()
		{
		}

		/**
		 * Get The SimplifiedMessage linked to this bean
		 */
		public SimplifiedMessage getMessage()
		{
			return message;
		}

		/**
		 * Set The SimplifiedMessage linked to this bean
		 */
		public void setMessage(SimplifiedMessage message)
		{
			this.message = message;
		}

	    /**
	     * Target type for Gson; its field names match the JSON keys, and data holds the count
	     * result.
	     */
	    public static class SimplifiedMessage extends Bean
	    {
			private String type = null;
			private Authenticate authenticate = null;
			private Count data = null;
			private String ticket = null;
			private Paging paging = null;

			/**
			 * Constructor for this class.
			 */
			public SimplifiedMessage()
			{
			}

			public Authenticate getAuthenticate() {
				return authenticate;
			}

			public Count getData() {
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

			public void setData(Count data) {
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

	public static class NewInstance
	{
		/**
		 * Get a new input parameter bean instance
		 */
		static public ParametersIn getInputData()
		{
			// The cast holds because getParemetersInInstance sets ParametersIn as the class the
			// factory builds.
			return (ParametersIn)getInstance().getParemetersInInstance();
		}

		static public IService getInstance()
		{
			IServiceFactory.ServiceFactory sf = IServiceFactory.ServiceFactory.getInstance();
			// The implementation class is set on the factory right before create, so create
			// returns a new Service.
			sf.setImplementationClassName(Service.class.getName());
			return sf.create();
		}

		/**
		 * The class Service connects to the API, executes the service, get and parses the results
		 * of the service count-source
		 */
		public static class Service implements IService
		{

			/**
			 * Constructor for this class.
			 */
			public Service()
			{
			}

			/**
			 * Execute the service.<br>
			 * @param geoqAuthenticate The geoqauth instance with parameters for authentication
			 * @param callback The callback listener to manage responses and errors
			 */
			public void execute(GeoQAuthenticate geoqAuthenticate, IServiceParametersIn paramsIn, ICallbackListener callback)
			{
				try
				{
					ConnectionRunnable cr = new ConnectionRunnable(geoqAuthenticate, paramsIn, callback);
					// asynchronous listeners run the connection on a background thread
					if (callback instanceof AsyncCallbackListener)
					{
				        // A new one-thread pool per call; shutdown after submit still lets the
				        // queued task run, and the thread ends once it is done. execute then
				        // returns at once, and the result arrives only through the callback.
				        final int NUM_OF_THREADS = 1;
				        ExecutorService exec = Executors.newFixedThreadPool(NUM_OF_THREADS);
				        exec.submit(cr);
				        exec.shutdown();
					}
					else
					{
						// Runs on the caller's thread, so the listener is called before execute
						// returns.
						cr.execute();
					}
				}
				catch (Exception e)
				{
					// Covers failures while building the runnable or the pool, or anything
					// escaping cr.execute; it goes to the unwrapped callback with code "-1".
					callback.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			/**
			 * Get a new input parameter bean instance
			 */
			public IServiceParametersIn getParemetersInInstance()
			{
				// Same factory pattern as getInstance: set the class name, then create.
				IServiceParametersInFactory.ServiceParametersInFactory sf = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				sf.setImplementationClassName(ParametersIn.class.getName());
				return sf.create();
			}

			/**
			 * Get a new output parameter bean instance
			 */
			public IServiceParametersOut getParemetersOutInstance()
			{
				IServiceParametersOutFactory.ServiceParametersOutFactory sf = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				sf.setImplementationClassName(ParametersOut.class.getName());
				return sf.create();
			}

			/**
			 * The class ConnectionRunnable executes the connection process
			 */
			public class ConnectionRunnable implements Runnable
			{
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn paramsIn = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn paramsIn, ICallbackListener listener)
				{
					this.auth = auth;
					this.paramsIn = paramsIn;
					// Every outcome call in this runnable goes through this wrapper, not the
					// caller's listener itself.
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}

				public void execute()
				{
					// A new output bean for each run, so runs never share reply state.
					IServiceParametersOutFactory.ServiceParametersOutFactory sf = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					sf.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut paramsOut = sf.create();
					try
					{
						// With base URL U and API A this yields U + "json/exec/" + A + "/" +
						// SERVICE, so U is expected to end with a slash.
						String url = auth.getURL() + "json/exec/"+auth.getApi()+"/" + SERVICE;

						// Query name/value pairs, added in the fixed order category, event,
						// source, type.
						ArrayList<Extra> extraNames = new ArrayList<Extra>();
						if(paramsIn.getParametersNames() != null)
						{
							// String is final, so the class-name test passes for any non-null
							// value; in effect only null filters are skipped.
							if((((ParametersIn)paramsIn).getCategory() != null) && (((ParametersIn)paramsIn).getCategory().getClass().getName().equals("java.lang.String")))
							{
								extraNames.add(new Extra("category", ((ParametersIn)paramsIn).getCategory().toString()));
							}
							if((((ParametersIn)paramsIn).getEvent() != null) && (((ParametersIn)paramsIn).getEvent().getClass().getName().equals("java.lang.String")))
							{
								extraNames.add(new Extra("event", ((ParametersIn)paramsIn).getEvent().toString()));
							}
							if((((ParametersIn)paramsIn).getSource() != null) && (((ParametersIn)paramsIn).getSource().getClass().getName().equals("java.lang.String")))
							{
								extraNames.add(new Extra("source", ((ParametersIn)paramsIn).getSource().toString()));
							}
							if((((ParametersIn)paramsIn).getType() != null) && (((ParametersIn)paramsIn).getType().getClass().getName().equals("java.lang.String")))
							{
								extraNames.add(new Extra("type", ((ParametersIn)paramsIn).getType().toString()));
							}
						}

						Gson gson = new Gson();
						String json = null;
						// First attempt uses the token held by auth at this moment.
						json = Utility.getInstance().retrieveGetString(url, auth.getToken(), paramsIn.isAsync(), paramsIn.getScheduled(), paramsIn.getTimeZone(), paramsIn.getExtraHeader(), extraNames);
						// No response text: report an error built from a local message marked
						// "ERROR" instead of parsing.
						if (json == null)
						{
                            ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
                            message.setMessage("ERROR");
                            ((ParametersOut)paramsOut).setMessage(message);
                            listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
							return;
						}
						try
						{
							ParametersOut.SimplifiedMessage oSimplifiedMessage = gson.fromJson(json, ParametersOut.SimplifiedMessage.class);
							((ParametersOut)paramsOut).setMessage(oSimplifiedMessage);
							// ERROR, WARNING and OK each have their callback. Any other response
							// value, or none, goes to onError.
							if (("ERROR").equals(oSimplifiedMessage.getResponse()))
							{
								// expired token: log in again with the same user type and retry once
								if (("1006").equals(oSimplifiedMessage.getMessageCode()) && auth.getToken() != null)
								{
									// A user type matching none of these cases skips the login,
									// but the request below is still retried with the same token.
									switch (auth.getUserType())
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
									// auth.getToken() is read again, so the retry uses whatever
									// token the login left in auth; there is no further retry, so
									// a second 1006 reply goes to onError.
									json = Utility.getInstance().retrieveGetString(url, auth.getToken(), paramsIn.isAsync(), paramsIn.getScheduled(), paramsIn.getTimeZone(), paramsIn.getExtraHeader(), extraNames);
									if (json == null)
									{
			                            ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
			                            message.setMessage("ERROR");
			                            ((ParametersOut)paramsOut).setMessage(message);
			                            listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
		                                return;
									}
									try
									{
										oSimplifiedMessage = gson.fromJson(json, ParametersOut.SimplifiedMessage.class);
										((ParametersOut)paramsOut).setMessage(oSimplifiedMessage);
										// Same mapping of ERROR, WARNING, OK and anything else as
										// for the first reply.
										if (("ERROR").equals(oSimplifiedMessage.getResponse()))
										{
											listener.onError(new com.pelmerex.Error(oSimplifiedMessage.getMessageCode(), oSimplifiedMessage.getMessage()));
										}
										else if (("WARNING").equals(oSimplifiedMessage.getResponse()))
										{
											listener.onWarning(paramsOut);
										}
										else if (("OK").equals(oSimplifiedMessage.getResponse()))
										{
											listener.onSuccess(paramsOut);
										} else {
											listener.onError(new com.pelmerex.Error(oSimplifiedMessage.getMessageCode(), oSimplifiedMessage.getMessage()));
										}
										// Return so the first reply's error branch below is not
										// also reported.
										return;
									}
									catch (Exception pe2)
									{
			                            // The retried reply could not be parsed or handled, so
			                            // report the same local "ERROR" message as above.
			                            ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
			                            message.setMessage("ERROR");
			                            ((ParametersOut)paramsOut).setMessage(message);
			                            listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
			                            return;
									}
								}
								// Reached for an ERROR reply whose code is not "1006", or when
								// there was no token to renew.
								listener.onError(new com.pelmerex.Error(oSimplifiedMessage.getMessageCode(), oSimplifiedMessage.getMessage()));
							}
							else if (("WARNING").equals(oSimplifiedMessage.getResponse()))
							{
								listener.onWarning(paramsOut);
							}
							else if (("OK").equals(oSimplifiedMessage.getResponse()))
							{
								listener.onSuccess(paramsOut);
							} else {
								listener.onError(new com.pelmerex.Error(oSimplifiedMessage.getMessageCode(), oSimplifiedMessage.getMessage()));
							}
						}
						catch (Exception pe)
						{
                            // Reached when the JSON cannot be parsed, when Gson returns null for
                            // an empty body and a getter call then fails, or when a listener
                            // callback above throws.
                            ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
                            message.setMessage("ERROR");
                            ((ParametersOut)paramsOut).setMessage(message);
                            listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
						}
					}
					catch (Exception e)
					{
						// Failures outside the parse step, such as building the URL or inside the
						// request helper, are reported with code "-1".
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}

				public void run()
				{
					// Anything that still escapes execute, such as an exception thrown by a
					// listener inside a catch block, is dropped here and no further callback
					// follows.
					try
					{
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
