/*
 * Posts a password and ticket to the remote soa.api.user.password-change endpoint and reports the
 * reply to a callback listener. A caller gets a ParametersIn from NewInstance.getInputData, sets
 * its values and calls its execute, which builds a Service through the factory. Service wraps the
 * request in a ConnectionRunnable. It runs that on a one-thread executor when the listener is an
 * AsyncCallbackListener, and on the calling thread otherwise. The runnable sends the non-null
 * values, parses the reply with Gson into a SimplifiedMessage kept in a ParametersOut, and calls
 * onSuccess, onWarning or onError. An ERROR reply with code 1006 leads to one login and one
 * resend.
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
 * The interface only groups the service name and the nested classes; it declares no methods of its
 * own.
 */
@SuppressWarnings("all") 
public interface User_PasswordChangeService
{
	/**
	 * Interface fields are implicitly public static final; this value is the last path segment of
	 * every request URL built in ConnectionRunnable.execute, so changing it sends every call to
	 * another endpoint.
	 */
	public final String SERVICE = "soa.api.user.password-change";

	public static class NewInstance
	{
		/**
		 * The cast holds because getParemetersInInstance names ParametersIn as the implementation
		 * class just before asking the factory to create the object.
		 */
		public static User_PasswordChangeService.ParametersIn getInputData()
		{
			return (User_PasswordChangeService.ParametersIn)NewInstance.getInstance().getParemetersInInstance();
		}

		/**
		 * Each call yields a new Service; the implementation class name must be set before
		 * create() so that the factory builds the Service declared below.
		 */
		public static IService getInstance()
		{
			IServiceFactory.ServiceFactory oFactory = IServiceFactory.ServiceFactory.getInstance();

			oFactory.setImplementationClassName(Service.class.getName());

			return oFactory.create();
		}

		/**
		 * Service has no fields, so each call's state lives only in the ConnectionRunnable it
		 * creates.
		 */
		public static class Service implements IService
		{
			/**
			 * Non-static inner class carrying one request's authentication, parameters and
			 * listener; execute performs the whole exchange and reports through the listener.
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
					// The caller's listener is wrapped once here, and every callback in execute
					// goes through this wrapper rather than the original object.
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}

				/**
				 * Every failure path ends in onError. A null reply or JSON that will not parse
				 * yields a message whose text is ERROR. Any other exception outside the inner try
				 * blocks, such as a null auth, or a null p_mapIn reaching isAsync, yields code -1
				 * with Connection error.
				 */
				public void execute()
				{
					// mapOut is built before the try so that every branch stores its message in
					// the same object.
					IServiceParametersOutFactory.ServiceParametersOutFactory oserviceFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					oserviceFactory.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut mapOut = oserviceFactory.create();

					try
					{
						// No separator is inserted after getURL(), so the base must end with one;
						// with base B and API name A the URL is
						// Bjson/exec/A/soa.api.user.password-change.
						String url = this.auth.getURL() + "json/exec/" + this.auth.getApi() + "/" + SERVICE;
						ArrayList<Extra> lsParameters = new ArrayList<Extra>();
						// With this file's ParametersIn the names array is never null, so the test
						// in practice guards against a null p_mapIn; another IServiceParametersIn
						// implementation fails the cast below and ends in the Connection error
						// branch.
						if ((this.p_mapIn != null) && (this.p_mapIn.getParametersNames() != null))
						{
							// A null password is left out of the list rather than posted empty;
							// the key sent is password, not the field name i_password.
							if ( (((ParametersIn)p_mapIn).getPassword() != null) && (((ParametersIn)p_mapIn).getPassword().getClass().getName().equals("java.lang.String")) )
							{
								lsParameters.add(new Extra( "password", ((ParametersIn)p_mapIn).getPassword().toString()));
							}
							
							if ( (((ParametersIn)p_mapIn).getTicket() != null) && (((ParametersIn)p_mapIn).getTicket().getClass().getName().equals("java.lang.String")) )
							{
								// Same rule for the ticket: sent under the key ticket only when
								// set.
								lsParameters.add(new Extra( "ticket", ((ParametersIn)p_mapIn).getTicket().toString()));
							}
							
						}
						Gson gson = new Gson();
						String result = null;
						
						// The schedule, time zone, async flag and extra header are read from
						// p_mapIn on each call, so the resend below reuses them with whatever
						// token exists after login.
						result = Utility.getInstance().retrievePostString(url, this.auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), lsParameters);
						
						// A null result skips parsing and goes to the else branch further down.
						if(result!=null)
						{
							try
							{
								// Done
								ParametersOut.SimplifiedMessage result_response = gson.fromJson(result, ParametersOut.SimplifiedMessage.class);
								((ParametersOut)mapOut).setMessage(result_response);
								// The parsed message is stored in mapOut before any callback, so
								// onWarning and onSuccess receive it. A response other than
								// WARNING or OK goes to onError.
								if ("ERROR".equals(result_response.getResponse()))
								{
									// Only message code 1006 with a token already present triggers
									// the login and resend; any other ERROR reply, or 1006 with no
									// token, goes straight to onError.
									if ( "1006".equals(result_response.getMessageCode()) && auth.getToken() !=null )
									{
										//(1) Try to (re)log in and then (2) Recall !
										switch ( auth.getUserType() )
										{
											// The login method follows the stored user type; a
											// type matching none of these cases logs in nothing,
											// yet the request is still sent again below.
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
										
										// The request is resent once only: the second reply is
										// mapped without checking for 1006 again, so a second 1006
										// reply ends in onError.
										result = Utility.getInstance().retrievePostString(url, this.auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), lsParameters);
										
										// A null second reply replaces the first parsed message in
										// mapOut before onError is called.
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
											// Same mapping as the first reply, but mapOut now
											// holds the second message, so onWarning and onSuccess
											// receive the resent result.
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
											// A reply Gson cannot parse ends here with the message
											// "ERROR". A listener that throws inside the try ends here
											// too, and gets no onError after its outcome.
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
									// Example: a reply whose response is INFO, or missing, fails
									// all three string tests (equals on null gives false) and ends
									// here with that reply's own code and text.
									this.listener.onError(new com.pelmerex.Error(result_response.getMessageCode(), result_response.getMessage()));
								}
							}
							catch (Exception eNotResolved)
							{
								// This happens when the message is not a Json !!!
								ParametersOut.SimplifiedMessage result_response = new ParametersOut.SimplifiedMessage();
								// Besides malformed JSON, this catch also receives any exception a
								// listener throws from onWarning or onSuccess above, and then
								// calls onError on the same wrapper.
								result_response.setMessage("ERROR");
								((ParametersOut)mapOut).setMessage(result_response);
								this.listener.onError(new com.pelmerex.Error(result_response.getMessageCode(), result_response.getMessage()));
							}
						}
						else
						{
							//NOT Done
							ParametersOut.SimplifiedMessage result_response = new ParametersOut.SimplifiedMessage();
							// Only the text is set, so the code passed to onError is whatever a
							// new SimplifiedMessage holds by default.
							result_response.setMessage("ERROR");
							((ParametersOut)mapOut).setMessage(result_response);
							this.listener.onError(new com.pelmerex.Error(result_response.getMessageCode(), result_response.getMessage()));
						}
					}
					catch (Exception e)
					{
						this.listener.onError(new com.pelmerex.Error("-1","Connection error"));
					}

				}

				/**
				 * Entry point for the executor thread; any exception escaping execute is dropped
				 * here, so the listener hears nothing more about it.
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
			 * For an AsyncCallbackListener this returns at once and the outcome arrives on a
			 * worker thread; for any other listener every callback runs before this method
			 * returns.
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
						// A fresh one-thread pool per call; shutdown right after submit still lets
						// the queued task run to completion, then lets the thread end, so no
						// executor outlives the request.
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
					// Covers failures while building the runnable or submitting it; this uses the
					// caller's listener directly, not the wrapper.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			@Override
			public IServiceParametersIn getParemetersInInstance()
			{
				// Each call returns a new object; naming the class immediately before create is
				// what makes the cast in getInputData hold.
				IServiceParametersInFactory.ServiceParametersInFactory oFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				oFactory.setImplementationClassName(ParametersIn.class.getName());
				return oFactory.create();
			}

			@Override
			public IServiceParametersOut getParemetersOutInstance()
			{
				// ConnectionRunnable does not call this; it builds its own output object the same
				// way.
				IServiceParametersOutFactory.ServiceParametersOutFactory oFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				oFactory.setImplementationClassName(ParametersOut.class.getName());
				return oFactory.create();
			}

		}
	}

	/**
	 * Holds one request's values; setters and with methods return this, so calls can be chained
	 * before execute.
	 */
	public static class ParametersIn implements IServiceParametersIn
	{
		/**
		 * Static and filled once by the block below; keys are the i_ field names and values the
		 * type names getParameterType returns, with null for an unknown name.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
		/**
		 * These defaults mean no async flag, schedule, time zone or extra header;
		 * retrievePostString receives them unchanged.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;

		private String i_password = null;
		private String i_ticket = null;

		static
		{
			m_hmTypes.put("i_password", "java.lang.String");
			m_hmTypes.put("i_ticket", "java.lang.String");
		}

		public ParametersIn()
		{
		}

		public void execute(GeoQAuthenticate auth, ICallbackListener listener)
		{
			// Whether this runs on another thread depends on the listener type, not on
			// withAsynchronousExecution, which only sets the flag posted with the request.
			NewInstance.getInstance().execute(auth, this, listener);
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
			// A new array on each call, in the same order as getParametersTypes, so index i in
			// both arrays describes the same field.
			return (new String[] {
			"i_password",
			"i_ticket"
			});
		}

		public String[] getParametersTypes()
		{
			return (new String[] {
				"java.lang.String",
				"java.lang.String"
			});
		}

		public String getPassword()
		{
			return (this.i_password);
		}

		public String getScheduled()
		{
			return scheduled;
		}

		public String getTicket()
		{
			return (this.i_ticket);
		}

		public String getTimeZone()
		{
			return timezone;
		}

		public boolean isAsync()
		{
			return this.isAsync;
		}

		public ParametersIn setPassword(String value)
		{
			this.i_password = value;
			return this;
		}

		public ParametersIn setTicket(String value)
		{
			this.i_ticket = value;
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
		 * The cron string is passed through as given; nothing here checks its format.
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
	 * Holds the message last stored by ConnectionRunnable; after a resend it holds the second
	 * reply, not the first.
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
		 * Gson fills these fields by name from the reply, and keys absent from the JSON leave them
		 * null; the response, message code and message accessors used above come from Bean.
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
