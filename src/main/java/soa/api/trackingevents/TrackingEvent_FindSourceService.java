/*
 * Queries tracking events through a remote "find-source" service and hands the outcome to a
 * callback listener instead of returning it. A caller fills a ParametersIn with fluent setters and
 * calls execute, which obtains a Service from a factory. The Service runs a ConnectionRunnable on
 * the caller's thread, or on a one-thread executor when the listener is an AsyncCallbackListener.
 * The runnable builds a GET request from the authentication object and the non-null inputs, parses
 * the JSON reply with Gson into a SimplifiedMessage, and reports error, warning or success by its
 * response field. On error code "1006" with a token present, it logs in again according to the
 * user type and retries exactly once.
 */
package soa.api.trackingevents;

import com.pelmerex.AsyncCallbackListener;
import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ICallbackListener;
import com.pelmerex.Utility;
import com.pelmerex.services.IService;
import com.pelmerex.services.IServiceFactory.ServiceFactory;
import com.pelmerex.services.IServiceParametersIn;
import com.pelmerex.services.IServiceParametersInFactory.ServiceParametersInFactory;
import com.pelmerex.services.IServiceParametersOut;
import com.pelmerex.services.IServiceParametersOutFactory.ServiceParametersOutFactory;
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
import soa.api.trackingevents.TrackingEvent_FindSourceService.ParametersOut.SimplifiedMessage;

/**
 * Nested classes declared in an interface are implicitly public and static, so ParametersIn,
 * ParametersOut and NewInstance can be created without any implementing object.
 */
public interface TrackingEvent_FindSourceService
{
	//--------------SERVICES CONST------------------------------------------------//
	String SERVICE = "soa.api.trackingevents.find-source";
	//----------------------------------------------------------------------------//

	//--------------CLASS FOR PARAMETERS IN---------------------------------------//
	class ParametersIn implements IServiceParametersIn 
	{
		/**
		 * Static map from each input parameter name to its Java type name, filled once by the
		 * static block and read by getParameterType; its keys must match the names listed in
		 * getParametersNames.
		 */
		private static HashMap<String, String> m_hmTypes = null;
		static // Static block to initialize.
		{ 
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_items", "java.lang.String");
			m_hmTypes.put("i_category", "java.lang.String");
			m_hmTypes.put("i_event", "java.lang.String");
			m_hmTypes.put("i_source", "java.lang.String");
			m_hmTypes.put("i_type", "java.lang.String");
		}
		/**
		 * Transport options forwarded unchanged to Utility.retrieveGetString; they default to
		 * false and null when the matching with... method is not called.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;

		/**
		 * Query values; each non-null one is sent as an Extra whose key drops the "i_" prefix, so
		 * i_category becomes "category".
		 */
		private String i_items = null;
		private String i_category = null;
		private String i_event = null;
		private String i_source = null;
		private String i_type = null;

		/**
		 * Builds a fresh Service through the factory and passes this object to it; the result
		 * arrives only through p_event, never as a return value.
		 */
		public void execute(GeoQAuthenticate p_auth, ICallbackListener p_event)
		{
			NewInstance.getInstance().execute(p_auth, this, p_event);
		}

		public String getCategory()
		{
			return i_category;
		}

		public String getEvent()
		{
			return i_event;
		}

		/*
		 * (non-Javadoc) @see com.pelmerex.services.IServiceParametersIn#getExtraHeader()
		 */
		public String getExtraHeader()
		{
			return extra;
		}

		public String getItems()
		{
			return i_items;
		}

		/*
		 * (non-Javadoc) @see
		 * com.pelmerex.services.IServiceParametersIn#getParameterType (java.lang.String)
		 */
		public String getParameterType(String p_name)
		{
			// Lookups use the prefixed names, so "i_category" yields "java.lang.String" while
			// "category" or any unknown name yields null.
			return (ParametersIn.m_hmTypes != null ? ParametersIn.m_hmTypes.get(p_name) : null);
		}

		/*
		 * (non-Javadoc) @see com.pelmerex.services.IServiceParametersIn#getParametersNames()
		 */
		public String[] getParametersNames()
		{
			// A new array is built on each call, and its order lines up index by index with
			// getParametersTypes.
			String[] result = { "i_items", "i_category", "i_event", "i_source", "i_type" };
			return result;
		}

		/*
		 * (non-Javadoc) @see
		 * com.pelmerex.services.IServiceParametersIn#getParametersTypes()
		 */
		public String[] getParametersTypes()
		{
			String[] result = { "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" };
			return result;
		}

		/*
		 * (non-Javadoc) @see
		 * com.pelmerex.services.IServiceParametersIn#getScheduled()
		 */
		public String getScheduled()
		{
			return scheduled;
		}

		public String getSource()
		{
			return i_source;
		}

		/*
		 * (non-Javadoc) @see com.pelmerex.services.IServiceParametersIn#getTimeZone()
		 */
		public String getTimeZone()
		{
			return timezone;
		}

		public String getType()
		{
			return i_type;
		}

		/*
		 * (non-Javadoc) @see com.pelmerex.services.IServiceParametersIn#isAsync()
		 */
		public boolean isAsync()
		{
			return isAsync;
		}

		/**
		 * Setters return this so calls can be chained, e.g.
		 * NewInstance.getInputData().setCategory(c).setType(t).execute(auth, listener).
		 */
		public ParametersIn setCategory(String p_category)
		{
			i_category = p_category;
			return this;
		}

		public ParametersIn setEvent(String p_event)
		{
			i_event = p_event;
			return this;
		}

		public ParametersIn setItems(String p_items)
		{
			i_items = p_items;
			return this;
		}

		public ParametersIn setSource(String p_source)
		{
			i_source = p_source;
			return this;
		}

		public ParametersIn setType(String p_type)
		{
			i_type = p_type;
			return this;
		}

		/**
		 * The flag is only passed into the request; whether the callback runs on a background
		 * thread depends instead on the listener's type.
		 */
		public ParametersIn withAsynchronousExecution()
		{
			this.isAsync = true;
			return this;
		}

		public ParametersIn withExtra(String p_extra)
		{
			this.extra = p_extra;
			return this;
		}

		public ParametersIn withScheduleCron(String p_schedule)
		{
			this.scheduled = p_schedule;
			return this;
		}

		public ParametersIn withTimeZone(String p_timezone)
		{
			this.timezone = p_timezone;
			return this;
		}
	}
	//---------------END CLASS FOR PARAMETERS IN----------------------------------//

	//--------------CLASS FOR PARAMETERS OUT--------------------------------------//
	class ParametersOut implements IServiceParametersOut
	{
		/**
		 * Stays null until ConnectionRunnable.execute stores either the parsed reply or a
		 * synthetic error message.
		 */
		private SimplifiedMessage message = null;

		public SimplifiedMessage getMessage()
		{
			return message;
		}

		public void setMessage(SimplifiedMessage p_message)
		{
			message = p_message;
		}

		/**
		 * Gson fills these fields from JSON keys of the same names; the getResponse,
		 * getMessageCode, getMessage and setMessage calls used on it come from Bean, since this
		 * class does not declare them.
		 */
		public static class SimplifiedMessage extends Bean
		{
			private String type = null;
			private Authenticate authenticate = null;
			/**
			 * The list of tracking events found by the query, as deserialized by Gson.
			 */
			private List<TrackingEvent> data = null;
			private String ticket = null;
			private Paging paging = null;

			/**
			 * @return the authenticate
			 */
			public Authenticate getAuthenticate()
			{
				return authenticate;
			}

			/**
			 * @return the data
			 */
			public List<TrackingEvent> getData()
			{
				return data;
			}

			/**
			 * @return the paging
			 */
			public Paging getPaging()
			{
				return paging;
			}

			/**
			 * @return the ticket
			 */
			public String getTicket()
			{
				return ticket;
			}

			/**
			 * @return the type
			 */
			public String getType()
			{
				return type;
			}

			/**
			 * @param p_authenticate
			 *            the authenticate to set
			 */
			public void setAuthenticate(Authenticate p_authenticate)
			{
				authenticate = p_authenticate;
			}

			/**
			 * @param p_data
			 *            the data to set
			 */
			public void setData(List<TrackingEvent> p_data)
			{
				data = p_data;
			}

			/**
			 * @param p_paging
			 *            the paging to set
			 */
			public void setPaging(Paging p_paging)
			{
				paging = p_paging;
			}

			/**
			 * @param p_ticket
			 *            the ticket to set
			 */
			public void setTicket(String p_ticket)
			{
				ticket = p_ticket;
			}

			/**
			 * @param p_type
			 *            the type to set
			 */
			public void setType(String p_type)
			{
				type = p_type;
			}
		}

	}
	//----------------END CLASS FOR PARAMETES OUT-----------------------------------//

	//--------------CONTEXT TO CREATE THE PARAMETERS-------------------------------//
	class NewInstance
	{
		/**
		 * The cast holds because getParemetersInInstance sets ParametersIn as the class the
		 * factory creates.
		 */
		public static ParametersIn getInputData()
		{
			return (ParametersIn)getInstance().getParemetersInInstance();
		}

		/**
		 * The class name must be set on the factory before create, or it would not build this
		 * Service implementation.
		 */
		public static IService getInstance()
		{
			ServiceFactory factory = ServiceFactory.getInstance();
			factory.setImplementationClassName(Service.class.getName());
			return factory.create();
		}

		//-------------GENERAL STRUCTURE TO CALL THE SERVICES---------------------//
		public static class Service implements IService
		{
			/*
			 * (non-Javadoc) @see
			 * com.pelmerex.services.IService#execute(com.pelmerex
			 * .GeoQAuthenticate,
			 * com.pelmerex.services.IServiceParametersIn,
			 * com.pelmerex.ICallbackListener)
			 */
			public void execute(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, ICallbackListener p_event)
			{
				// Declared outside the try so that construction and submission are both covered by
				// the single catch.
				Service.ConnectionRunnable r = null;
				try
				{
					r = new Service.ConnectionRunnable(p_auth, p_mapIn, p_event);
					// An asynchronous listener gets a new one-thread pool per call; shutdown right
					// after submit lets the queued task finish and the thread end without this
					// method waiting. Any other listener is called on the caller's thread before
					// execute returns.
					if (p_event instanceof AsyncCallbackListener)
					{
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(r);
						executor.shutdown();
					} else
						r.execute();

				} catch (Exception ex)
				{
					// Reached only when building or submitting the runnable fails, and it reports
					// to the unwrapped p_event; failures inside the request are reported by the
					// runnable itself.
					p_event.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			/*
			 * (non-Javadoc) @see
			 * com.pelmerex.services.IService#
			 * getParemetersInInstance()
			 */
			public IServiceParametersIn getParemetersInInstance()
			{
				ServiceParametersInFactory factory = ServiceParametersInFactory.getInstance();
				factory.setImplementationClassName(ParametersIn.class.getName());
				return factory.create();
			}

			/*
			 * (non-Javadoc) @see
			 * com.pelmerex.services.IService#
			 * getParemetersOutInstance()
			 */
			public IServiceParametersOut getParemetersOutInstance()
			{
				ServiceParametersOutFactory factory = ServiceParametersOutFactory.getInstance();
				factory.setImplementationClassName(ParametersOut.class.getName());
				return factory.create();
			}
			
			/**
			 * Inner class holding the authentication object, the input and the wrapped listener
			 * for one request.
			 */
			public class ConnectionRunnable implements Runnable
			{
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, ICallbackListener p_event)
				{
					this.auth = p_auth;
					this.p_mapIn = p_mapIn;
					// Every outcome below goes through this SingleOutcomeListener wrapper rather
					// than the caller's listener directly.
					this.listener = new com.pelmerex.SingleOutcomeListener(p_event);
				}

				public void execute()
				{
					String result = null;
					ParametersOut p_mapOut = null;
					ServiceParametersOutFactory factory = null;
					Gson gson = null;
					StringBuilder url = null;
					ArrayList<Extra> metaData = null;

					// The output object is created before the try so that each outcome branch can
					// attach a message to it before notifying the listener.
					factory = ServiceParametersOutFactory.getInstance();
					factory.setImplementationClassName(ParametersOut.class.getName());
					p_mapOut = (ParametersOut)factory.create();

					// The URL is the authentication base URL, then "json/exec/", the api value,
					// "/" and SERVICE; with base B and api A it reads B + "json/exec/" + A +
					// "/soa.api.trackingevents.find-source", so B needs its own trailing slash.
					try
					{
						//TODO: crear un metodo globlal para la construccion de la url
						url = new StringBuilder().append(auth.getURL()).append("json/exec/").append(auth.getApi()).append("/" + SERVICE);
						metaData = new ArrayList<Extra>();
						// The casts assume the input is a ParametersIn; otherwise the
						// ClassCastException lands in the outer catch as "Connection error".
						// Entries are added only for non-null values, in the order items,
						// category, event, source, type.
						if (p_mapIn.getParametersNames() != null)
						{
							//TODO: crear un proceso global para esto

							if (((ParametersIn)p_mapIn).getItems() != null && ((ParametersIn)p_mapIn).getItems().getClass().getName().equals("java.lang.String"))
								metaData.add(new Extra("items", ((ParametersIn)p_mapIn).getItems().toString()));
							if (((ParametersIn)p_mapIn).getCategory() != null && ((ParametersIn)p_mapIn).getCategory().getClass().getName().equals("java.lang.String"))
								metaData.add(new Extra("category", ((ParametersIn)p_mapIn).getCategory().toString()));
							if (((ParametersIn)p_mapIn).getEvent() != null && ((ParametersIn)p_mapIn).getEvent().getClass().getName().equals("java.lang.String"))
								metaData.add(new Extra("event", ((ParametersIn)p_mapIn).getEvent().toString()));
							if (((ParametersIn)p_mapIn).getSource() != null && ((ParametersIn)p_mapIn).getSource().getClass().getName().equals("java.lang.String"))
								metaData.add(new Extra("source", ((ParametersIn)p_mapIn).getSource().toString()));
							if (((ParametersIn)p_mapIn).getType() != null && ((ParametersIn)p_mapIn).getType().getClass().getName().equals("java.lang.String"))
								metaData.add(new Extra("type", ((ParametersIn)p_mapIn).getType().toString()));
						}
						// A null result from retrieveGetString is treated as no answer from the
						// server and handled in the final else branch.
						gson = new Gson();
						result = Utility.getInstance().retrieveGetString(url.toString(), auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(),
								metaData);
						if (result != null)
						{
							SimplifiedMessage msg = null;
							try
							{
								// Parse failures, and any exception thrown later in this try
								// (including by the login calls or listener callbacks), land in
								// the first-attempt catch below.
								msg = gson.fromJson(result, SimplifiedMessage.class);
								p_mapOut.setMessage(msg);
								// The response field selects the callback: "ERROR" goes to onError
								// unless the token retry applies, "WARNING" to onWarning, "OK" to
								// onSuccess, and anything else to onError.
								if ("ERROR".equals(msg.getResponse()))
								{
									//---------SE CONTROLAN EL ERROR DE TOKEN INVALIDO-----------------------------//
									if ("1006".equals(msg.getMessageCode()) && auth.getToken() != null)
									{
										// Reached only for an "ERROR" reply with code "1006" when
										// a token was sent. The login matching the user type runs
										// first; a user type not listed skips login but still
										// retries once.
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
										// The retry reuses the same URL and metadata but calls
										// auth.getToken() again, so it sends whatever token the
										// login just stored.
										result = Utility.getInstance().retrieveGetString(url.toString(), auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(),
												p_mapIn.getExtraHeader(), metaData);
										if (result != null)
										{
											//---------------------SEGUNDO INTENTO DESPUES DE SOLICITAR EL TOKEN----------------------------------//
											try
											{
												msg = gson.fromJson(result, SimplifiedMessage.class);
												p_mapOut.setMessage(msg);
												// Dispatches the same way as the first attempt, but
												// never logs in again, so a second "1006" becomes a
												// plain onError.
												if ("ERROR".equals(msg.getResponse()))
													listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
												else if ("WARNING".equals(msg.getResponse()))
													listener.onWarning(p_mapOut);
												else if ("OK".equals(msg.getResponse()))
													listener.onSuccess(p_mapOut);
												else
													listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));

											} catch (Exception ex)
											{
												//catch del Segundo Intento
												msg = new SimplifiedMessage();
												// A synthetic message whose text is "ERROR" replaces
												// any partly handled reply, so the output never
												// carries a message from a failed parse.
												msg.setMessage("ERROR");
												p_mapOut.setMessage(msg);
												listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
											}
											//-------------------------------------------------------------------------------------------------//

										} else
										{
											// No answer on the retry is reported the same way as a
											// failed parse.
											msg = new SimplifiedMessage();
											msg.setMessage("ERROR");
											p_mapOut.setMessage(msg);
											listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
										}

									} else
										listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
								} else if ("WARNING".equals(msg.getResponse()))
									listener.onWarning(p_mapOut);
								else if ("OK".equals(msg.getResponse()))
									listener.onSuccess(p_mapOut);
								else
									listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
							} catch (Exception ex)
							{
								//catch del Primer Intento
								msg = new SimplifiedMessage();
								// The first-attempt failure uses the same synthetic message shape
								// as the retry branch.
								msg.setMessage("ERROR");
								p_mapOut.setMessage(msg);
								listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
							}
						} else
						{
							//-----------SE RETORNA UN MENSAJE DE NO SE PUDO PODIO CONECTAR CON EL SERVIDOR DE GEOQ---//
							SimplifiedMessage msg = new SimplifiedMessage();
							// No answer to the first request: the listener receives an error built
							// from a fresh message whose text is "ERROR".
							msg.setMessage("ERROR");
							p_mapOut.setMessage(msg);
							listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
						}
					} catch (Exception e)
					{
						// Catches failures outside the parsing block, such as building the URL
						// from a null authentication field or the casts above.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}

				/*
				 * (non-Javadoc) @see java.lang.Runnable#run()
				 */
				public void run()
				{
					// Executor entry point; it discards any exception so the worker thread ends
					// quietly, relying on execute to have already reported its own failures.
					try
					{
						execute();
					} catch (Exception ex)
					{

					}
				}
			}
		}
		//------------------END GENERAL STRUCTURE TO CALL THE SERVICES-------------------------------//
	}
	//--------------END CONTEXT TO CREATE THE PARAMETERS ---------------------------------------//
}
