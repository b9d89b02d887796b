/*
 * Sends a create-anonymous-user request and reports the reply to a callback. ParametersIn collects
 * the device and app fields, and NewInstance builds a Service through a shared factory. Service
 * runs a ConnectionRunnable either on a one-thread executor or on the caller's thread. The
 * runnable builds the endpoint URL from the authentication object, posts each non-null input field
 * as a named argument through Utility, and parses the JSON reply with Gson into
 * ParametersOut.SimplifiedMessage. Callers fill a ParametersIn, may add request options with its
 * with methods, and then call its execute with authentication and a listener.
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

/**
 * SERVICE is both the service name and the last path segment of the request URL built in
 * ConnectionRunnable.execute.
 */
public interface User_CreateAnonymousService
{
	/* Interface service constants */
	String SERVICE = "soa.api.user.create-anonymous";

	/* Service factory. */
	public class NewInstance
	{

		public static ParametersIn getInputData()
		{
			// The cast holds because getParemetersInInstance asks its factory for ParametersIn.
			return (ParametersIn) getInstance().getParemetersInInstance();
		}

		public static IService getInstance()
		{
			// The implementation class name is set on the shared factory instance right before
			// create, so this call yields a Service; the parameter factories below follow the same
			// set-then-create order.
			final IServiceFactory.ServiceFactory l_factory = IServiceFactory.ServiceFactory.getInstance();
			l_factory.setImplementationClassName(Service.class.getName());
			return l_factory.create();
		}

		/* Interface specific service definition. */
		public static class Service implements IService
		{

			public Service()
			{
				/* Intentionally left BLANK */
			}

			/**
			 * Wraps the request in a ConnectionRunnable and picks the thread it runs on from the
			 * listener type.
			 */
			public void execute(final GeoQAuthenticate p_authenticate, final IServiceParametersIn p_mapIn,
				final ICallbackListener p_objCallback)
			{

				try
				{
					final ConnectionRunnable l_objW = new ConnectionRunnable(p_authenticate, p_mapIn, p_objCallback);

					// Only AsyncCallbackListener instances get a background thread; any other
					// listener gets the whole call, callbacks included, on the caller's thread
					// before execute returns.
					if (p_objCallback instanceof AsyncCallbackListener)
					{
						// Each call gets its own pool, and shutdown after submit still lets the
						// submitted task run and lets its thread end afterwards.
						final ExecutorService c_objExecuter = Executors.newFixedThreadPool(1);
						c_objExecuter.submit(l_objW);
						c_objExecuter.shutdown();

					} else
						l_objW.execute();

				} catch (final Exception l_objEx)
				{
					// Reports to the callback as given, not to the wrapper the runnable builds;
					// failures inside the runnable's execute are caught there and do not reach
					// this catch.
					p_objCallback.onError(new com.pelmerex.Error("-1", "Connection error"));
				}

			}

			public IServiceParametersIn getParemetersInInstance()
			{
				final IServiceParametersInFactory.ServiceParametersInFactory l_factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				l_factory.setImplementationClassName(ParametersIn.class.getName());
				return l_factory.create();
			}

			public IServiceParametersOut getParemetersOutInstance()
			{
				final IServiceParametersOutFactory.ServiceParametersOutFactory l_factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				l_factory.setImplementationClassName(ParametersOut.class.getName());
				return l_factory.create();
			}

			/**
			 * Performs one request: build the URL, collect arguments, post, parse, then report
			 * exactly one of error, warning or success per path through execute.
			 */
			public class ConnectionRunnable implements Runnable
			{

				private GeoQAuthenticate auth                = null;
				private IServiceParametersIn p_mapIn     = null;
				private ICallbackListener listener       = null;

				@SuppressWarnings("unchecked")
				public ConnectionRunnable(final GeoQAuthenticate p_auth, final IServiceParametersIn l_objMapIn, final ICallbackListener p_objCallback)
				{
					this.auth = p_auth;
					this.p_mapIn = l_objMapIn;
					// Every outcome below is reported through this wrapper rather than the raw
					// callback.
					this.listener = new com.pelmerex.SingleOutcomeListener(p_objCallback);
				}

				@SuppressWarnings("unchecked")
				public void execute()
				{
					/*
					 * Objects needed on the SOA Service call
					 */
					final IServiceParametersOutFactory.ServiceParametersOutFactory l_factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					l_factory.setImplementationClassName(ParametersOut.class.getName());

					// out is what onWarning and onSuccess receive; setMessage is called on it
					// before each listener call.
					final ParametersOut out = (ParametersOut) l_factory.create();

					String l_strJson = null;
					String l_strURL = null;
					Gson g = null;
					ParametersOut.SimplifiedMessage m = null;
					ArrayList<Extra> args = new ArrayList<Extra>();

					try
					{
						// With a base URL B and api name A this gives B + "json/exec/" + A +
						// "/soa.api.user.create-anonymous", so B must carry its own trailing
						// slash.
						l_strURL = this.auth.getURL() + "json/exec/" + this.auth.getApi() + "/" + SERVICE;

						/*
						 * collecting the parameters to post
						 */
						if (this.p_mapIn != null && this.p_mapIn.getParametersNames() != null)
						{
							// Each field is added only when non-null, under its name without the
							// "i_" prefix, in the fixed order extra, version, key, deviceId,
							// notificationsToken, device, platform; a field left unset is simply
							// not posted.
							if (((ParametersIn)this.p_mapIn).getExtra() != null && ((ParametersIn)this.p_mapIn).getExtra().getClass().getName().equals("java.lang.String"))
								args.add(new Extra("extra", ((ParametersIn)this.p_mapIn).getExtra().toString()));
							if (((ParametersIn)this.p_mapIn).getVersion() != null && ((ParametersIn)this.p_mapIn).getVersion().getClass().getName().equals("java.lang.String"))
								args.add(new Extra("version", ((ParametersIn)this.p_mapIn).getVersion().toString()));
							if (((ParametersIn)this.p_mapIn).getKey() != null && ((ParametersIn)this.p_mapIn).getKey().getClass().getName().equals("java.lang.String"))
								args.add(new Extra("key", ((ParametersIn)this.p_mapIn).getKey().toString()));
							if (((ParametersIn)this.p_mapIn).getDeviceId() != null && ((ParametersIn)this.p_mapIn).getDeviceId().getClass().getName().equals("java.lang.String"))
								args.add(new Extra("deviceId", ((ParametersIn)this.p_mapIn).getDeviceId().toString()));
							if (((ParametersIn)this.p_mapIn).getNotificationsToken() != null && ((ParametersIn)this.p_mapIn).getNotificationsToken().getClass().getName().equals("java.lang.String"))
								args.add(new Extra("notificationsToken", ((ParametersIn)this.p_mapIn).getNotificationsToken().toString()));
							if (((ParametersIn)this.p_mapIn).getDevice() != null && ((ParametersIn)this.p_mapIn).getDevice().getClass().getName().equals("java.lang.String"))
								args.add(new Extra("device", ((ParametersIn)this.p_mapIn).getDevice().toString()));
							if (((ParametersIn)this.p_mapIn).getPlatform() != null && ((ParametersIn)this.p_mapIn).getPlatform().getClass().getName().equals("java.lang.String"))
								args.add(new Extra("platform", ((ParametersIn)this.p_mapIn).getPlatform().toString()));
						}

						g = new Gson();
						// Unlike the block above, this line reads p_mapIn without a null check, so
						// a null input throws here and ends in the outer catch as "Connection
						// error". The with options travel as separate arguments, not in args.
						l_strJson = Utility.getInstance().retrievePostString(l_strURL, this.auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(),
												this.p_mapIn.getExtraHeader(), args);

						// A null reply from the post is reported as an error whose message is
						// "ERROR".
						if (l_strJson == null)
						{
							m = new ParametersOut.SimplifiedMessage();
							m.setMessage("ERROR");
							out.setMessage(m);
							this.listener.onError(new com.pelmerex.Error(m.getMessageCode(), m.getMessage()));

							return;
						}

						// This try also covers exceptions thrown by the listener's own onWarning
						// or onSuccess, which are then followed by an onError call from the catch
						// below.
						try
						{
							m = g.fromJson(l_strJson, ParametersOut.SimplifiedMessage.class);

							out.setMessage(m);

							// A response other than "ERROR", "WARNING" or "OK" goes to onError. If Gson
							// yields null, for example for an empty body, the getResponse() call throws
							// and the inner catch reports an error.
							if ("ERROR".equals(m.getResponse()))
								this.listener.onError(new com.pelmerex.Error(m.getMessageCode(), m.getMessage()));
							else if ("WARNING".equals(m.getResponse()))
								this.listener.onWarning(out);
							else if ("OK".equals(m.getResponse()))
								this.listener.onSuccess(out);
							else
								this.listener.onError(new com.pelmerex.Error(m.getMessageCode(), m.getMessage()));


						} catch (final Exception ex)
						{
							// Any parse or dispatch failure is reduced to a fresh message holding
							// only "ERROR".
							m = new ParametersOut.SimplifiedMessage();
							m.setMessage("ERROR");
							out.setMessage(m);
							this.listener.onError(new com.pelmerex.Error(m.getMessageCode(), m.getMessage()));
						}

					} catch (final Exception ex)
					{
						// Catches failures before the reply is parsed, such as URL building,
						// argument collection or the post itself.
						this.listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}

				} // end execute

				/**
				 * execute already catches its own exceptions; the empty catch keeps anything left
				 * from escaping the executor task.
				 */
				public void run()
				{
					try
					{
						this.execute();

					} catch (final Exception ex)
					{
						/* Intentionally left BLANK */
					}

				}

			}

		}

	}

	/* Service parameters definition: Input(s). */
	public class ParametersIn implements IServiceParametersIn
	{
		/**
		 * Maps each parameter name to its Java type name; filled once in the static block and read
		 * by getParameterType.
		 */
		private static HashMap<String, String> m_hmTypes = null;
		/**
		 * isAsync, scheduled, timezone and extra are request options passed to retrievePostString,
		 * not posted service arguments.
		 */
		private boolean isAsync                      = false;
		private String scheduled                     = null;
		private String timezone                      = null;
		/**
		 * Holds the value returned by getExtraHeader; the posted "extra" argument comes from
		 * i_extra instead.
		 */
		private String extra                         = null;

		/* parameters */
		private String i_extra                    = null;
		private String i_version                  = null;
		private String i_key                      = null;
		private String i_deviceId                 = null;
		private String i_notificationsToken       = null;
		private String i_device                   = null;
		private String i_platform                 = null;

		/* Initializations. */
		static
		{
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_extra", "java.lang.String");
			m_hmTypes.put("i_version", "java.lang.String");
			m_hmTypes.put("i_key", "java.lang.String");
			m_hmTypes.put("i_deviceId", "java.lang.String");
			m_hmTypes.put("i_notificationsToken", "java.lang.String");
			m_hmTypes.put("i_device", "java.lang.String");
			m_hmTypes.put("i_platform", "java.lang.String");
		}

		/* Constructor. */
		public ParametersIn()
		{
			/* intentionally left BLANK */
		}

		/*
		 * That method must be invoked in order to make the service call
		 */
		public void execute(final GeoQAuthenticate p_objAuth, final ICallbackListener p_objCallback)
		{
			// Each call builds a new Service and passes this object as its input.
			NewInstance.getInstance().execute(p_objAuth, this, p_objCallback);
		}

		public String getDevice()
		{
			return this.i_device;
		}

		public String getDeviceId()
		{
			return this.i_deviceId;
		}

		public String getExtra()
		{
			return this.i_extra;
		}

		public String getExtraHeader()
		{
			return this.extra;
		}

		public String getKey()
		{
			return this.i_key;
		}

		public String getNotificationsToken()
		{
			return this.i_notificationsToken;
		}

		public String getParameterType(final String p_strParameterName)
		{
			// Returns null for any name not among the seven i_ fields.
			return m_hmTypes != null ? m_hmTypes.get(p_strParameterName) : null;
		}

		/**
		 * Returns a new array on each call; ConnectionRunnable only checks that it is non-null
		 * before collecting arguments.
		 */
		public String[] getParametersNames()
		{
			return new String[]
			{ "i_extra", "i_version", "i_key", "i_deviceId", "i_notificationsToken", "i_device", "i_platform" };
		}

		/**
		 * Lists the types in the same order as getParametersNames, so index i of both arrays
		 * describes one parameter.
		 */
		public String[] getParametersTypes()
		{
			return new String[]
			{ "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String",
					"java.lang.String", "java.lang.String" };
		}

		public String getPlatform()
		{
			return this.i_platform;
		}

		public String getScheduled()
		{
			return this.scheduled;
		}

		public String getTimeZone()
		{
			return this.timezone;
		}

		public String getVersion()
		{
			return this.i_version;
		}

		public boolean isAsync()
		{
			return isAsync;
		}

		/**
		 * Setters return this so calls can be chained, for example new
		 * ParametersIn().setDeviceId(id).setPlatform(p).execute(auth, listener).
		 */
		public ParametersIn setDevice(final String p_strDevice)
		{
			this.i_device = p_strDevice;
			return this;
		}

		public ParametersIn setDeviceId(final String p_strDeviceId)
		{
			this.i_deviceId = p_strDeviceId;
			return this;
		}

		public ParametersIn setExtra(final String p_strExtra)
		{
			this.i_extra = p_strExtra;
			return this;
		}

		public ParametersIn setKey(final String p_strKey)
		{
			this.i_key = p_strKey;
			return this;
		}

		public ParametersIn setNotificationsToken(final String p_strNotificationsToken)
		{
			this.i_notificationsToken = p_strNotificationsToken;
			return this;
		}

		public ParametersIn setPlatform(final String p_strPlatform)
		{
			this.i_platform = p_strPlatform;
			return this;
		}

		public ParametersIn setVersion(final String p_strVersion)
		{
			this.i_version = p_strVersion;
			return this;
		}

		/**
		 * Sets the flag forwarded to retrievePostString; whether the call runs on a background
		 * thread depends on the listener type instead.
		 */
		public ParametersIn withAsynchronousExecution()
		{
			this.isAsync = true;
			return this;
		}

		public ParametersIn withExtra(final String p_strExtra)
		{
			this.extra = p_strExtra;
			return this;
		}

		/**
		 * The string is passed unchanged as the scheduled argument of retrievePostString.
		 */
		public ParametersIn withScheduleCron(final String p_strScheduledScript)
		{
			this.scheduled = p_strScheduledScript;
			return this;
		}

		public ParametersIn withTimeZone(final String p_strTimeZone)
		{
			this.timezone = p_strTimeZone;
			return this;
		}

	}

	/* Service parameters definition: Output(s). */
	public class ParametersOut implements IServiceParametersOut
	{
		/**
		 * Set by ConnectionRunnable.execute before any listener call; null until then.
		 */
		private SimplifiedMessage p_message = null;

		/* Constructor. */
		public ParametersOut()
		{
			/* Intentionally left BLANK */
		}

		public SimplifiedMessage getMessage()
		{
			return this.p_message;
		}

		public void setMessage(final SimplifiedMessage p_objValue)
		{
			this.p_message = p_objValue;
		}

		/* Field names match the JSON keys read by Gson. */
		public static class SimplifiedMessage extends Bean
		{
			/**
			 * type, authenticate, data, ticket and paging hold the reply's payload, while the
			 * response, message and message code tested in ConnectionRunnable come through the
			 * Bean superclass.
			 */
			private String type                = null;
			private Authenticate authenticate  = null;
			private Data data                  = null;
			private String ticket              = null;
			private Paging paging              = null;

			public SimplifiedMessage()
			{
				/* Intentionally left BLANK */
			}

			public Authenticate getAuthenticate()
			{
				return this.authenticate;
			}

			public Data getData()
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

			public void setAuthenticate(final Authenticate p_objAuth)
			{
				this.authenticate = p_objAuth;
			}

			public void setData(final Data p_objData)
			{
				this.data = p_objData;
			}

			public void setPaging(final Paging p_objPaging)
			{
				this.paging = p_objPaging;
			}

			public void setTicket(final String p_strValue)
			{
				this.ticket = p_strValue;
			}

			public void setType(final String p_strValue)
			{
				this.type = p_strValue;
			}

		}

	}

}
