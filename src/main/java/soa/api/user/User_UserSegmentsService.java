/*
 * Requests the user segments for one resource id from a remote JSON service and reports the result
 * through a callback listener. A caller fills a ParametersIn (resource id plus async flag, cron
 * schedule, timezone and extra header) and calls its execute, which hands it to a Service built by
 * NewInstance's factory. Service.execute wraps the work in a ConnectionRunnable and runs it on its
 * own thread when the listener is an AsyncCallbackListener, or inline otherwise. The runnable
 * builds the URL, issues a GET through Utility and parses the reply with Gson into a
 * SimplifiedMessage held by ParametersOut. It then calls onSuccess, onWarning or onError from the
 * reply's response field, logging in again and retrying once when the error code is 1006.
 */
package soa.api.user;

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
import soa.api.profiler.UserSegments;

public interface User_UserSegmentsService
{
	/**
	 * Last path segment of the request URL, so it selects which remote operation runs.
	 */
	public final static String SERVICE = "soa.api.user.user-segments";

	/**
	 * PARAMETERS IN
	 */
	public static class ParametersIn implements IServiceParametersIn
	{
		/**
		 * Filled once when the class loads; getParameterType looks names up here and returns null
		 * for any name not put in it.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
		static
		{
			m_hmTypes.put("i_resourceId", "java.lang.String");
		}

		/**
		 * These four options start as false or null and are forwarded unchanged to
		 * retrieveGetString on the first request and on the retry.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;

		/**
		 * Sent as an extra URL path segment; when null the request goes to the bare service path.
		 */
		private String i_resourceId = null;

		/**
		 * @return the extra header
		 */
		public String getExtraHeader()
		{
			return this.extra;
		}

		/**
		 * @param m_sParam The parameter whose type is requested
		 * @return The class of the parameter
		 */
		public String getParameterType(String m_sParam)
		{
			// Example: "i_resourceId" gives "java.lang.String", while an unknown name such as "x"
			// gives null.
			return m_hmTypes != null ? m_hmTypes.get(m_sParam) : (String) null;
		}

		/**
		 * @return the parameters names
		 */
		public String[] getParametersNames()
		{
			// execute reads the resource id only when this array is non-null, so it has to stay
			// non-null for the id to reach the URL.
			return new String[]
			{ "i_resourceId" };
		}

		/**
		 * @return the parameters types classes
		 */
		public String[] getParametersTypes()
		{
			return new String[]
			{ "java.lang.String" };
		}

		/**
		 * @return the scheduled cron expresion
		 */
		public String getScheduled()
		{
			return this.scheduled;
		}

		/**
		 * @return the timezone id
		 */
		public String getTimeZone()
		{
			return this.timezone;
		}

		/**
		 * @return the isAsync
		 */
		public boolean isAsync()
		{
			return this.isAsync;
		}

		/**
		 * i_resourceId
		 */
		public ParametersIn setResourceId(String i_resourceId)
		{
			this.i_resourceId = i_resourceId;
			// Returning this lets calls chain, e.g.
			// getInputData().setResourceId("r42").withAsynchronousExecution().execute(auth,
			// listener).
			return this;
		}

		/**
		 * @return the i_resourceId
		 */
		public String getResourceId()
		{
			return this.i_resourceId;
		}

		/**
		 * Enables asynchronous execution
		 * @return this instance
		 */
		public ParametersIn withAsynchronousExecution()
		{
			// Only sets the flag passed to the GET helper; whether the call runs on another thread
			// is decided by the listener type in Service.execute.
			this.isAsync = true;
			return this;
		}

		/**
		 * @param extra
		 * @return this instance
		 */
		public ParametersIn withExtra(String extra)
		{
			this.extra = extra;
			return this;
		}

		/**
		 * @param scheduled
		 * @return this instance
		 */
		public ParametersIn withScheduleCron(String scheduled)
		{
			this.scheduled = scheduled;
			return this;
		}

		/**
		 * @param timezone
		 * @return this instance
		 */
		public ParametersIn withTimeZone(String timezone)
		{
			this.timezone = timezone;
			return this;
		}

		public void execute(GeoQAuthenticate auth, ICallbackListener listener)
		{
			// Builds a new Service through the factory on each call; with a listener that is not
			// an AsyncCallbackListener this returns only after the listener has been called.
			NewInstance.getInstance().execute(auth, this, listener);
		}
	}

	/**
	 * PARAMETERS OUT
	 */
	public static class ParametersOut implements IServiceParametersOut
	{
		/**
		 * Replaced on each parse or failure, so after a retry it holds the second reply rather
		 * than the first.
		 */
		private SimplifiedMessage message = null;

		/**
		 * @return the message
		 */
		public SimplifiedMessage getMessage()
		{
			return this.message;
		}

		/**
		 * @param message the message to set
		 */
		public void setMessage(SimplifiedMessage message)
		{
			this.message = message;
		}

		/**
		 * Gson fills these fields by name from the JSON reply; the response status, message code
		 * and message text are read through methods inherited from Bean.
		 */
		public static class SimplifiedMessage extends Bean
		{
			private String type = null;
			private Authenticate authenticate = null;
			private UserSegments data = null;
			private String ticket = null;
			private Paging paging = null;

			/**
			 * @return the type
			 */
			public String getType()
			{
				return this.type;
			}

			/**
			 * @return the authenticate
			 */
			public Authenticate getAuthenticate()
			{
				return this.authenticate;
			}

			/**
			 * @return the data
			 */
			public UserSegments getData()
			{
				return this.data;
			}

			/**
			 * @return The ticket number for async calls.
			 */
			public String getTicket()
			{
				return this.ticket;
			}

			/**
			 * @return the paging
			 */
			public Paging getPaging()
			{
				return this.paging;
			}

			/**
			 * @param authenticate
			 *           the authenticate to set
			 */
			public void setAuthenticate(Authenticate authenticate)
			{
				this.authenticate = authenticate;
			}

			/**
			 * @param data
			 *           the data to set
			 */
			public void setData(UserSegments data)
			{
				this.data = data;
			}

			/**
			 * @param paging
			 *           the paging to set
			 */
			public void setPaging(Paging paging)
			{
				this.paging = paging;
			}

			/**
			 * @param ticket
			 *           the ticket to set
			 */
			public void setTicket(String ticket)
			{
				this.ticket = ticket;
			}

			/**
			 * @param type
			 *           the type to set
			 */
			public void setType(String type)
			{
				this.type = type;
			}
		}
	}

	/**
	 * NEW INSTANCE
	 */
	public static class NewInstance
	{
		public static ParametersIn getInputData()
		{
			// The cast holds because getParemetersInInstance sets ParametersIn as the class for
			// the factory to build.
			return (ParametersIn) getInstance().getParemetersInInstance();
		}

		public static IService getInstance()
		{
			IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
			// The class name is set right before create so the factory builds this file's Service.
			factory.setImplementationClassName(Service.class.getName());
			return factory.create();
		}

		public static class Service implements IService
		{
			/**
			 * Inner class of Service; one instance carries a single request from URL building to
			 * the listener callback.
			 */
			public class ConnectionRunnable implements Runnable
			{
				/**
				 * The authentication
				 */
				private GeoQAuthenticate auth = null;

				/**
				 * The parameters IN
				 */
				private IServiceParametersIn p_mapIn = null;

				/**
				 * The callback listener
				 */
				private ICallbackListener listener = null;

				/**
				 * Service implementation constructor
				 * 
				 * @param auth
				 *           The users authentication
				 * @param mapIn
				 *           Configuration map
				 * @param l
				 *           The callback listener
				 */
				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn mapIn, ICallbackListener l)
				{
					super();
					this.auth = auth;
					this.p_mapIn = mapIn;
					// Every callback made in execute goes through this wrapper instead of the
					// caller's listener directly.
					this.listener = new com.pelmerex.SingleOutcomeListener(l);
				}

				public void execute()
				{
					IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factory.setImplementationClassName(ParametersOut.class.getName());

					// Created before the try so each branch can store its message in mapOut before
					// notifying the listener.
					IServiceParametersOut mapOut = factory.create();
					try
					{
						// Example: with getURL "B/" and getApi "v1" this gives
						// "B/json/exec/v1/soa.api.user.user-segments", and a resource id "r42"
						// then adds "/r42".
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;

						// Left empty here because the resource id travels in the path, not as a
						// named parameter.
						ArrayList<Extra> inParams = new ArrayList<Extra>();
						if (p_mapIn.getParametersNames() != null)
						{
							if (((ParametersIn) this.p_mapIn).getResourceId() != null)
							{
								url += "/" + ((ParametersIn) this.p_mapIn).getResourceId().toString();
							}
						}

						Gson gson = new Gson();

						String strResponse = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(),
								p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), inParams);

						// A null reply is taken as failure: a fresh message marked "ERROR" goes to
						// onError and no parsing is attempted.
						if (strResponse == null)
						{
							ParametersOut.SimplifiedMessage messageOut = new ParametersOut.SimplifiedMessage();

							messageOut.setMessage("ERROR");

							((ParametersOut) mapOut).setMessage(messageOut);
							this.listener.onError(new com.pelmerex.Error(messageOut.getMessageCode(), messageOut.getMessage()));
						}
						else
						{
							try
							{
								ParametersOut.SimplifiedMessage messageOut = gson.fromJson(strResponse,
										ParametersOut.SimplifiedMessage.class);

								((ParametersOut) mapOut).setMessage(messageOut);
								if ("ERROR".equals(messageOut.getResponse()))
								{
									// Only code "1006" with a non-null token leads to a new login
									// and one retry; any other error falls through to the onError
									// below.
									if ("1006".equals(messageOut.getMessageCode()) && auth.getToken() != null)
									{
										// Picks the login method matching the stored user type;
										// for a type with no case, no login runs and the retry
										// reuses the current token.
										switch (auth.getUserType())
										{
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

										// Reads auth.getToken() again so the retry carries
										// whatever token the login left; there is no second retry
										// if it fails again.
										strResponse = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(),
												p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), inParams);

										if (strResponse == null)
										{
											messageOut = new ParametersOut.SimplifiedMessage();
											messageOut.setMessage("ERROR");

											((ParametersOut) mapOut).setMessage(messageOut);
											this.listener.onError(new com.pelmerex.Error(messageOut.getMessageCode(), messageOut.getMessage()));
											return;
										}
										// The retry has its own catch, so a bad second reply is
										// reported here and returns instead of reaching the outer
										// catch.
										try
										{
											messageOut = gson.fromJson(strResponse, ParametersOut.SimplifiedMessage.class);
											((ParametersOut) mapOut).setMessage(messageOut);

											if ("ERROR".equals(messageOut.getResponse()))
											{
												this.listener.onError(new com.pelmerex.Error(messageOut.getMessageCode(), messageOut.getMessage()));
												return;
											}
											if ("WARNING".equals(messageOut.getResponse()))
											{
												this.listener.onWarning(mapOut);
												return;
											}
											// A response that is neither ERROR, WARNING nor OK,
											// including a missing one, is reported as an error
											// with the parsed code and text.
											if ("OK".equals(messageOut.getResponse()))
											{
												this.listener.onSuccess(mapOut);
											} else {
												this.listener.onError(new com.pelmerex.Error(messageOut.getMessageCode(), messageOut.getMessage()));
											}
											return;
										}
										catch (Exception e)
										{
											messageOut = new ParametersOut.SimplifiedMessage();
											messageOut.setMessage("ERROR");

											((ParametersOut) mapOut).setMessage(messageOut);
											this.listener.onError(new com.pelmerex.Error(messageOut.getMessageCode(), messageOut.getMessage()));
											return;
										}
									}

									this.listener.onError(new com.pelmerex.Error(messageOut.getMessageCode(), messageOut.getMessage()));
									return;
								}

								if ("WARNING".equals(messageOut.getResponse()))
								{
									// A warning hands the listener the whole mapOut, so it can
									// still read data and paging from the message.
									this.listener.onWarning(mapOut);
									return;
								}
								if ("OK".equals(messageOut.getResponse()))
								{
									this.listener.onSuccess(mapOut);
									return;
								} else {
									// Same rule as the retry: any response value other than OK or
									// WARNING ends as an error.
									this.listener.onError(new com.pelmerex.Error(messageOut.getMessageCode(), messageOut.getMessage()));
								}
							}
							catch (Exception e)
							{
								// Parse failures and exceptions from the first pass end up here. A
								// listener that throws from onWarning or onSuccess gets no onError after
								// that outcome.
								ParametersOut.SimplifiedMessage messageOut = new ParametersOut.SimplifiedMessage();
								messageOut.setMessage("ERROR");

								((ParametersOut) mapOut).setMessage(messageOut);
								this.listener.onError(new com.pelmerex.Error(messageOut.getMessageCode(), messageOut.getMessage()));
							}
						}
					}
					catch (Exception e1)
					{
						// Catches failures outside the inner try, such as building the URL or the
						// GET helper throwing, and reports code "-1".
						this.listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}

				@Override
				public void run()
				{
					try
					{
						// Any exception escaping execute on the executor thread, including one
						// thrown by the listener inside onError, is caught and dropped here.
						this.execute();
					}
					catch (Exception e)
					{
					}
				}
			}

			/**
			 * Implementation method
			 * 
			 * @param auth
			 *           The users authentication
			 * @param mapIn
			 *           Configuration map
			 * @param l
			 *           The callback listener
			 */
			public void execute(GeoQAuthenticate auth, IServiceParametersIn mapIn, ICallbackListener l)
			{
				/**
				 * Connection implementation
				 */
				try
				{
					ConnectionRunnable run = new ConnectionRunnable(auth, mapIn, l);

					// Only an AsyncCallbackListener gets a background thread; any other listener
					// is called on the caller's thread before execute returns.
					if (l instanceof AsyncCallbackListener)
					{
						// A new one-thread pool per call; shutdown right after submit still lets
						// the queued task finish, and then the thread ends.
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(run);
						executor.shutdown();
					}
					else
					{
						run.execute();
					}
				}
				catch (Exception e1)
				{
					// Calls the caller's listener directly, since the wrapping listener is built
					// inside the runnable's constructor.
					l.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			@Override
			public IServiceParametersIn getParemetersInInstance()
			{
				IServiceParametersInFactory.ServiceParametersInFactory pInFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				pInFactory.setImplementationClassName(ParametersIn.class.getName());
				// Returns a new ParametersIn, which NewInstance.getInputData casts back to that
				// type.
				return pInFactory.create();
			}

			@Override
			public IServiceParametersOut getParemetersOutInstance()
			{
				IServiceParametersOutFactory.ServiceParametersOutFactory pInFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				pInFactory.setImplementationClassName(ParametersOut.class.getName());
				// Builds the same ParametersOut class that ConnectionRunnable.execute fills.
				return pInFactory.create();
			}
		}
	}
}
