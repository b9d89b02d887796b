/*
 * Posts an email and a username to the remote soa.api.user.password-lost endpoint and reports the
 * reply through a callback listener. NewInstance.getInputData supplies a ParametersIn; once its
 * values are set, its execute builds a Service through the factory and passes itself in. The
 * Service hands the work to a ConnectionRunnable, which runs on a one-thread executor for an
 * AsyncCallbackListener and on the calling thread for any other listener. The runnable posts the
 * non-null values, stores the Gson-parsed reply in a ParametersOut and calls one of onSuccess,
 * onWarning or onError. An ERROR reply with code 1006 leads to one login and one resend.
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;
import soa.api.common.services.ResourceId;

/**
 * The interface declares no methods; it only groups the endpoint name with the nested classes that
 * call it.
 */
@SuppressWarnings("all") 
public interface User_PasswordLostService 
{
	/**
	 * Implicitly static, this name closes every request URL this file builds, after the API name.
	 */
	public final String SERVICE = "soa.api.user.password-lost";

	public static class NewInstance
	{
		public static User_PasswordLostService.ParametersIn getInputData()
		{
			// The factory returns IServiceParametersIn; the cast is valid because
			// getParemetersInInstance names ParametersIn as the class to build.
			return (User_PasswordLostService.ParametersIn)NewInstance.getInstance().getParemetersInInstance();
		}

		/**
		 * The class name must be set on the factory before create(), or the factory will not build
		 * the Service declared below; each call yields a new Service.
		 */
		public static IService getInstance()
		{
			IServiceFactory.ServiceFactory oFactory = IServiceFactory.ServiceFactory.getInstance();

			oFactory.setImplementationClassName(Service.class.getName());

			return oFactory.create();
		}

		public static class Service implements IService
		{
			/**
			 * One request's authentication, parameters and listener travel together in this inner
			 * class; execute carries out the exchange.
			 */
			public class ConnectionRunnable implements Runnable
			{
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
				{
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					// From here on only the wrapper is called; the caller's listener is never
					// invoked directly by this runnable.
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}

				/**
				 * All failures end in onError. With no reply, or a reply that is not JSON, the
				 * stored message text is ERROR. An exception outside the inner try blocks, for
				 * example from a null auth or a null p_mapIn at isAsync, gives code -1 and
				 * Connection error.
				 */
				public void execute()
				{
					IServiceParametersOutFactory.ServiceParametersOutFactory oserviceFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					oserviceFactory.setImplementationClassName(ParametersOut.class.getName());
					// Created ahead of the try so every branch below writes its message into this
					// one object.
					IServiceParametersOut mapOut = oserviceFactory.create();

					try
					{
						// The base URL gets no separator added, so it must end with one; base B
						// and API name A give Bjson/exec/A/soa.api.user.password-lost.
						String url = this.auth.getURL() + "json/exec/" + this.auth.getApi() + "/" + SERVICE;
						ArrayList<Extra> lsParameters = new ArrayList<Extra>();
						// ParametersIn never returns a null names array, so this guard in practice
						// only catches a null p_mapIn; another IServiceParametersIn class fails
						// the casts below and lands in the Connection error branch.
						if ((this.p_mapIn != null) && (this.p_mapIn.getParametersNames() != null))
						{
							// An unset email is omitted from the list; when set it is posted under
							// the key email, not the field name i_email.
							if ( (((ParametersIn)p_mapIn).getEmail() != null) && (((ParametersIn)p_mapIn).getEmail().getClass().getName().equals("java.lang.String")) )
							{
								lsParameters.add(new Extra( "email", ((ParametersIn)p_mapIn).getEmail().toString()));
							}
							
							if ( (((ParametersIn)p_mapIn).getUsername() != null) && (((ParametersIn)p_mapIn).getUsername().getClass().getName().equals("java.lang.String")) )
							{
								// The username follows the same rule, posted under the key
								// username only when not null.
								lsParameters.add(new Extra( "username", ((ParametersIn)p_mapIn).getUsername().toString()));
							}
							
						}
						Gson gson = new Gson();
						String result = null;

						// The schedule, time zone, async flag and extra header come from p_mapIn
						// each time, so the later resend reuses them with the token in place after
						// login.
						result = Utility.getInstance().retrievePostString(url, this.auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), lsParameters);

						// Without a reply there is nothing to parse; the else branch near the end
						// reports ERROR.
						if(result !=null)
						{
							try
							{
								// Done
								ParametersOut.SimplifiedMessage result_response = gson.fromJson(result, ParametersOut.SimplifiedMessage.class);
								((ParametersOut)mapOut).setMessage(result_response);
								// mapOut holds the parsed message before any callback fires. A
								// response outside ERROR, WARNING and OK goes to onError.
								if ("ERROR".equals(result_response.getResponse()))
								{
									// The login and resend happen only for message code 1006 while
									// a token exists; other ERROR replies, or 1006 without a
									// token, go directly to onError.
									if ( "1006".equals(result_response.getMessageCode()) && auth.getToken() !=null )
									{
										//(1) Try to (re)log in and then (2) Recall !
										switch ( auth.getUserType() )
										{
										// The stored user type picks the login call; for a type
										// outside these four no login runs, but the request is
										// still resent below.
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

										// Resent once: the second reply is not checked for 1006,
										// so a repeat of that code reaches onError.
										result = Utility.getInstance().retrievePostString(url, this.auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), lsParameters);

										// With no second reply, mapOut's earlier parsed message is
										// replaced by one whose text is ERROR before onError is
										// called.
										if(result==null)
										{
											ParametersOut.SimplifiedMessage result_response2 = new ParametersOut.SimplifiedMessage();
											result_response2.setMessage("ERROR");
											((ParametersOut)mapOut).setMessage(result_response2);
											this.listener.onError(new com.pelmerex.Error(result_response2.getMessageCode(), result_response2.getMessage()));
											return;
										}

										try
										{	
											// Done
											ParametersOut.SimplifiedMessage result_response2 = gson.fromJson(result, ParametersOut.SimplifiedMessage.class);
											((ParametersOut)mapOut).setMessage(result_response2);
											// Mapped like the first reply, but with mapOut holding
											// the second message, which is what onWarning and
											// onSuccess receive.
											if ("ERROR".equals(result_response2.getResponse()))
											{
												this.listener.onError(new com.pelmerex.Error(result_response2.getMessageCode(), result_response2.getMessage()));
											}
											else if ("WARNING".equals(result_response2.getResponse()))
											{
												this.listener.onWarning(mapOut);
											}
											else if ("OK".equals(result_response2.getResponse()))
											{
												this.listener.onSuccess(mapOut);
											} else {
												this.listener.onError(new com.pelmerex.Error(result_response2.getMessageCode(), result_response2.getMessage()));
											}
										}
										catch (Exception eNotResolved)
										{
											// This happens when the message is not a Json !!!
											ParametersOut.SimplifiedMessage result_response2 = new ParametersOut.SimplifiedMessage();
											// Reached for malformed JSON, and also when the
											// listener throws from onWarning or onSuccess above,
											// after which onError is still called on the wrapper.
											result_response2.setMessage("ERROR");
											((ParametersOut)mapOut).setMessage(result_response2);
											this.listener.onError(new com.pelmerex.Error(result_response2.getMessageCode(), result_response2.getMessage()));
										}
									}
									else
									{
										this.listener.onError(new com.pelmerex.Error(result_response.getMessageCode(), result_response.getMessage()));
									}
								}
								else if ("WARNING".equals(result_response.getResponse()))
								{
									this.listener.onWarning(mapOut);
								}
								else if ("OK".equals(result_response.getResponse()))
								{
									this.listener.onSuccess(mapOut);
								} else {
									// Example: a response of INFO, or a missing one, matches none
									// of the three tests above, since equals with null is false,
									// and ends here with that reply's code and text.
									this.listener.onError(new com.pelmerex.Error(result_response.getMessageCode(), result_response.getMessage()));
								}
							}
							catch (Exception eNotResolved)
							{
								// This happens when the message is not a Json !!!
								ParametersOut.SimplifiedMessage result_response = new ParametersOut.SimplifiedMessage();
								// Only the message text is set, so the code given to onError is
								// the default of a new SimplifiedMessage.
								result_response.setMessage("ERROR");
								((ParametersOut)mapOut).setMessage(result_response);
								this.listener.onError(new com.pelmerex.Error(result_response.getMessageCode(), result_response.getMessage()));
							}
						}
						else
						{
							//NOT Done
							ParametersOut.SimplifiedMessage result_response = new ParametersOut.SimplifiedMessage();
							result_response.setMessage("ERROR");
							((ParametersOut)mapOut).setMessage(result_response);
							// The same fallback is used when the first post returns null.
							this.listener.onError(new com.pelmerex.Error(result_response.getMessageCode(), result_response.getMessage()));
						}
					}
					catch (Exception e)
					{
						this.listener.onError(new com.pelmerex.Error("-1","Connection error"));
					}

				}

				/**
				 * Runs on the executor thread; any exception that escapes execute is swallowed
				 * here, so the listener gets no further call for it.
				 */
				@Override
				public void run()
				{
					try
					{
						execute();
					}
					catch (Exception e)
					{
					}
				}

			}

			public Service()
			{

			}

			/**
			 * The listener's type decides the threading: an AsyncCallbackListener gets its outcome
			 * later on a worker thread, while any other listener receives every callback before
			 * this returns.
			 */
			@Override
			public void execute(GeoQAuthenticate auth, IServiceParametersIn mapConf, ICallbackListener listener)
			{

				try
				{
					ConnectionRunnable cr = new ConnectionRunnable(auth, mapConf, listener);
					if ( listener instanceof AsyncCallbackListener)
					{
						// CALLBACK CALL 
						ExecutorService executor = Executors.newFixedThreadPool(1);
						// Each request gets its own one-thread pool; calling shutdown after submit
						// lets the queued task finish and then frees the thread.
						executor.submit(cr);
						executor.shutdown();
					}
					else
					{
						// DIRECT CALL - NO CALLBACK CALL 
						cr.execute();
					}
				}
				catch (Exception e)
				{
					// Handles failures while creating or submitting the runnable; here the
					// caller's listener is called directly, without the wrapper.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			@Override
			public IServiceParametersIn getParemetersInInstance()
			{
				// The class name must be set before create so that the object built is a
				// ParametersIn, which getInputData relies on when casting.
				IServiceParametersInFactory.ServiceParametersInFactory oFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				oFactory.setImplementationClassName(ParametersIn.class.getName());
				return oFactory.create();
			}

			@Override
			public IServiceParametersOut getParemetersOutInstance()
			{
				// Not called by ConnectionRunnable, which builds its own ParametersOut in the same
				// way.
				IServiceParametersOutFactory.ServiceParametersOutFactory oFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				oFactory.setImplementationClassName(ParametersOut.class.getName());
				return oFactory.create();
			}

		}
	}

	/**
	 * Chainable holder for one request: every setter and with method returns this.
	 */
	public static class ParametersIn implements IServiceParametersIn
	{
		/**
		 * One static map for all instances, filled by the static block; it maps each i_ field name
		 * to its Java type name, and getParameterType returns null for names not listed.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
		/**
		 * By default no async flag, schedule, time zone or extra header is set; each is passed to
		 * retrievePostString as it stands.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;

		private String i_email = null;
		private String i_username = null;

		static
		{
			m_hmTypes.put("i_email", "java.lang.String");
			m_hmTypes.put("i_username", "java.lang.String");
		}

		public ParametersIn()
		{
		}

		public void execute(GeoQAuthenticate auth, ICallbackListener listener)
		{
			// Threading is decided by the listener type in Service.execute;
			// withAsynchronousExecution only changes the flag posted with the request.
			NewInstance.getInstance().execute(auth, this, listener);
		}

		public String getEmail()
		{
			return (this.i_email);
		}

		public String getExtraHeader()
		{
			return this.extra;
		}

		public String getParameterType(String index)
		{
			return m_hmTypes != null ? m_hmTypes.get(index) : null;
		}

		public String[] getParametersNames()
		{
			// Built fresh on each call and kept in the same order as getParametersTypes, so a
			// shared index refers to the same field in both arrays.
			return (new String[] {
			"i_email",
			"i_username"
			});
		}

		public String[] getParametersTypes()
		{
			return (new String[] {
				"java.lang.String",
				"java.lang.String"
			});
		}

		public String getScheduled()
		{
			return scheduled;
		}

		public String getTimeZone()
		{
			return timezone;
		}

		public String getUsername()
		{
			return (this.i_username);
		}

		public boolean isAsync()
		{
			return this.isAsync;
		}

		public ParametersIn setEmail(String value)
		{
			this.i_email = value;
			return this;
		}

		public ParametersIn setUsername(String value)
		{
			this.i_username = value;
			return this;
		}

		public ParametersIn withAsynchronousExecution()
		{
			this.isAsync = true;
			return this;
		}

		public ParametersIn withExtra(String extra)
		{
			this.extra = extra;
			return this;
		}

		/**
		 * Stored as given; no format check is made on the cron string.
		 */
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

	/**
	 * Keeps only the latest message written by ConnectionRunnable; after a resend that is the
	 * second reply.
	 */
	public static class ParametersOut implements IServiceParametersOut
	{
		private SimplifiedMessage message = null;

		public ParametersOut()
		{
		}

		public SimplifiedMessage getMessage()
		{
			return this.message;
		}

		public void setMessage(SimplifiedMessage message)
		{
			this.message = message;
		}

		/**
		 * Gson sets these fields from matching JSON keys and leaves them null when a key is
		 * missing; getResponse, getMessageCode and setMessage, used above, are inherited from
		 * Bean.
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
				return this.authenticate;
			}

			public List<ResourceId> getData()
			{
				return this.data;
			}

			public Paging getPaging()
			{
				return this.paging;
			}

			public String getTicket()
			{
				return ticket;
			}

			public String getType()
			{
				return this.type;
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

			public void setTicket(String value)
			{
				this.ticket = value;
			}

			public void setType(String type)
			{
				this.type = type;
			}
		}

	}

}
