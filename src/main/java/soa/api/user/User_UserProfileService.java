/*
 * Fetches one user's profile from the remote user-profile service and hands the parsed reply to a
 * callback listener. ParametersIn is filled by chained setters, and its execute gets a Service
 * from the factory. Service runs a ConnectionRunnable inline or on a one-thread executor, chosen
 * by the listener type. The runnable takes only a resource id, as an optional URL path segment,
 * and sends no query extras. The reply is fetched through Utility, parsed by Gson into
 * SimplifiedMessage and routed to a callback by its response field, with one re-login and retry on
 * code 1006.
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
import soa.api.profiler.UserProfile;

public interface User_UserProfileService {

	/**
	 * Last fixed path segment of the request URL, before the optional resource id.
	 */
	public final static String SERVICE = "soa.api.user.user-profile";

	/**
	 * Output parameters.
	 */
	public static class ParametersOut implements IServiceParametersOut {

		private SimplifiedMessage message = null;

		public SimplifiedMessage getMessage() {
			return message;
		}

		public void setMessage(final SimplifiedMessage message) {
			this.message = message;
		}

		/**
		 * Gson fills this from the reply JSON. Response, message code and message come from Bean,
		 * and data holds a single UserProfile rather than a list.
		 */
		public static class SimplifiedMessage extends Bean {

			private String type = null;
			private Authenticate authenticate = null;
			private UserProfile data = null;
			private String ticket = null;
			private Paging paging = null;

			public Authenticate getAuthenticate() {
				return authenticate;
			}

			public UserProfile getData() {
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

			public void setAuthenticate(
					final Authenticate authenticate) {
				this.authenticate = authenticate;
			}

			public void setData(final UserProfile data) {
				this.data = data;
			}

			public void setPaging(final Paging paging) {
				this.paging = paging;
			}

			public void setTicket(final String ticket) {
				this.ticket = ticket;
			}

			public void setType(final String type) {
				this.type = type;
			}
		}
	}

	/**
	 * Input parameters
	 */
	public static class ParametersIn implements IServiceParametersIn {
		/**
		 * Static lookup from parameter name to type name, filled once by the block below.
		 * getParameterType gives null for any other key.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();

		/**
		 * Only forwarded to the fetch call. Whether the request runs on another thread depends on
		 * the listener passed to Service.execute, not on this flag.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;

		private String i_resourceId = null;

		static {
			m_hmTypes.put("i_resourceId", "java.lang.String");
		}

		public void execute(final GeoQAuthenticate auth,
				final ICallbackListener listener) {
			NewInstance.getInstance().execute(auth, this, listener);
		}

		@Override
		public String getExtraHeader() {
			return extra;
		}

		@Override
		public String getParameterType(final String p_sKey) {
			if (m_hmTypes != null) {
				return m_hmTypes.get(p_sKey);
			}
			return null;
		}

		@Override
		public String[] getParametersNames() {
			// One name, kept in step with the single entry of getParametersTypes and the key in
			// m_hmTypes.
			return new String[] { "i_resourceId" };
		}

		@Override
		public String[] getParametersTypes() {
			return new String[] { "java.lang.String" };
		}

		public String getResourceId() {
			return i_resourceId;
		}

		@Override
		public String getScheduled() {
			return scheduled;
		}

		@Override
		public String getTimeZone() {
			return timezone;
		}

		@Override
		public boolean isAsync() {
			return isAsync;
		}

		/**
		 * Returns this for chaining, e.g.
		 * NewInstance.getInputData().setResourceId(id).execute(auth, listener).
		 */
		public ParametersIn setResourceId(final String i_resourceId) {
			this.i_resourceId = i_resourceId;
			return this;
		}

		/**
		 * Marks the request for asynchronous execution.
		 */
		public ParametersIn withAsynchronousExecution() {
			isAsync = true;
			return this;
		}

		public ParametersIn withExtra(final String extra) {
			this.extra = extra;
			return this;
		}

		/**
		 * Schedules the execution with the given cron expression.
		 */
		public ParametersIn withScheduleCron(final String scheduled) {
			this.scheduled = scheduled;
			return this;
		}

		public ParametersIn withTimeZone(final String timezone) {
			this.timezone = timezone;
			return this;
		}
	}

	/**
	 * Class that creates an execution instance.
	 */
	public static class NewInstance {

		public static ParametersIn getInputData() {
			return (ParametersIn) getInstance().getParemetersInInstance();
		}

		/**
		 * Sets the implementation class name before create, so every call yields a new instance of
		 * this file's Service.
		 */
		public static IService getInstance() {
			final IServiceFactory.ServiceFactory fact = IServiceFactory.ServiceFactory.getInstance();
			fact.setImplementationClassName(Service.class.getName());
			final IService service = fact.create();
			return service;
		}

		public static class Service implements IService {

			/**
			 * Wraps the caller's listener in SingleOutcomeListener at construction. All callbacks
			 * from execute go through the wrapper.
			 */
			public class ConnectionRunnable implements Runnable {
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(final GeoQAuthenticate auth,
						final IServiceParametersIn p_mapIn,
						final ICallbackListener listener) {
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}

				/**
				 * The output object exists before the try, so each failure path can attach a
				 * placeholder message to it.
				 */
				public void execute() {
					final IServiceParametersOutFactory.ServiceParametersOutFactory factOut = IServiceParametersOutFactory.ServiceParametersOutFactory
							.getInstance();
					factOut.setImplementationClassName(ParametersOut.class
							.getName());
					final IServiceParametersOut mapOut = factOut.create();
					try {
						// With resource id 7 the URL ends
						// json/exec/<api>/soa.api.user.user-profile/7. A null id leaves the
						// service name as the last segment.
						String sUrlService = auth.getURL() + "json/exec/"
								+ auth.getApi() + "/" + SERVICE;
						// Stays empty because this service sends no query parameters, but it is
						// still passed to both fetch calls.
						final ArrayList<Extra> alExtra = new ArrayList<Extra>();

						// Always true for ParametersIn. A different input type makes the cast
						// throw, and the outer catch reports code -1.
						if (p_mapIn.getParametersNames() != null) {

							if (((ParametersIn) p_mapIn).getResourceId() != null) {
								sUrlService += "/"
										+ ((ParametersIn) p_mapIn)
												.getResourceId().toString();
							}
						}

						final Gson gson = new Gson();
						final String sValue = Utility.getInstance()
								.retrieveGetString(sUrlService, auth.getToken(),
										p_mapIn.isAsync(),
										p_mapIn.getScheduled(),
										p_mapIn.getTimeZone(),
										p_mapIn.getExtraHeader(), alExtra);
						// A null reply goes straight to the placeholder error branch at the
						// bottom.
						if (sValue != null) {
							try {
								// The parse result is set on the output first, so success and
								// warning callbacks carry it. A parse failure, or a null parse
								// result, throws and is caught below.
								final ParametersOut.SimplifiedMessage retorno = gson
										.fromJson(sValue,
												ParametersOut.SimplifiedMessage.class);
								((ParametersOut) mapOut).setMessage(retorno);
								if ("ERROR".equals(retorno.getResponse())) {
									// Only code 1006 with a non-null token triggers the single
									// re-login and retry. Other errors are reported as received.
									if ("1006".equals(retorno.getMessageCode())
											&& auth.getToken() != null) {
										// log in again with the same kind of credentials and retry once
										switch (auth.getUserType()) {
										// The login call follows the session's user type. If the
										// type matches no case, the retry still runs with the
										// existing token.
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
										// Second and last attempt, with the same URL, flags and
										// extras. A repeated 1006 is simply reported as an error.
										final String sValue2 = Utility
												.getInstance()
												.retrieveGetString(sUrlService,
														auth.getToken(),
														p_mapIn.isAsync(),
														p_mapIn.getScheduled(),
														p_mapIn.getTimeZone(),
														p_mapIn.getExtraHeader(),
														alExtra);
										if (sValue2 != null) {
											try {
												final ParametersOut.SimplifiedMessage retorno2 = gson
														.fromJson(sValue2,
																ParametersOut.SimplifiedMessage.class);
												((ParametersOut) mapOut)
														.setMessage(retorno2);
												// Same routing as the first reply, including onError
												// for any unrecognised response value.
												if ("ERROR".equals(retorno2
														.getResponse())) {
													listener.onError(new com.pelmerex.Error(
															retorno2.getMessageCode(),
															retorno2.getMessage()));
												} else if ("WARNING"
														.equals(retorno2
																.getResponse())) {
													listener.onWarning(mapOut);
												} else if ("OK"
														.equals(retorno2
																.getResponse())) {
													listener.onSuccess(mapOut);
												} else {
													listener.onError(new com.pelmerex.Error(retorno2.getMessageCode(), retorno2.getMessage()));
												}
											} catch (final Exception e) {
												// Placeholder with its message set to ERROR. Its
												// code and message feed the error callback.
												final ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
												message.setMessage("ERROR");
												((ParametersOut) mapOut)
														.setMessage(message);
												listener.onError(new com.pelmerex.Error(
														message.getMessageCode(),
														message.getMessage()));
											}
										} else {
											final ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
											message.setMessage("ERROR");
											((ParametersOut) mapOut).setMessage(message);
											listener.onError(new com.pelmerex.Error(message
													.getMessageCode(), message
													.getMessage()));
										}
									} else {
										listener.onError(new com.pelmerex.Error(retorno
												.getMessageCode(), retorno
												.getMessage()));
									}
								} else if ("WARNING".equals(retorno
										.getResponse())) {
									listener.onWarning(mapOut);
								} else if ("OK".equals(retorno.getResponse())) {
									listener.onSuccess(mapOut);
								} else {
									listener.onError(new com.pelmerex.Error(retorno.getMessageCode(), retorno.getMessage()));
								}
							} catch (final Exception e) {
								final ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
								message.setMessage("ERROR");
								((ParametersOut) mapOut).setMessage(message);
								listener.onError(new com.pelmerex.Error(message
										.getMessageCode(), message
										.getMessage()));
							}
						} else {
							final ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
							message.setMessage("ERROR");
							((ParametersOut) mapOut).setMessage(message);
							listener.onError(new com.pelmerex.Error(message
									.getMessageCode(), message
									.getMessage()));
						}
					} catch (final Exception e) {
						// Catches failures outside the parse blocks, such as the fetch throwing,
						// and reports a generic code -1 error.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}

				@Override
				public void run() {
					// Exceptions escaping execute are swallowed, because execute has already
					// reported its own failures to the listener.
					try {
						execute();
					} catch (final Exception e) {
					}
				}
			}

			public Service() {
			}

			@Override
			public void execute(final GeoQAuthenticate auth,
					final IServiceParametersIn p_mapIn,
					final ICallbackListener listener) {
				try {
					final ConnectionRunnable runnable = new ConnectionRunnable(auth, p_mapIn,
							listener);
					// AsyncCallbackListener requests run on a new single-thread executor, shut
					// down at once so its thread ends after the task. Other listeners run
					// synchronously and get their callback before this returns.
					if (listener instanceof AsyncCallbackListener) {
						final ExecutorService executor = Executors
								.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					} else {
						runnable.execute();
					}
				} catch (final Exception e) {
					// Uses the caller's original listener, not the runnable's wrapper.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			@Override
			public IServiceParametersIn getParemetersInInstance() {
				// Builds a new ParametersIn through the factory. NewInstance.getInputData's cast
				// relies on this class name.
				final IServiceParametersInFactory.ServiceParametersInFactory fact = IServiceParametersInFactory.ServiceParametersInFactory
						.getInstance();
				fact.setImplementationClassName(ParametersIn.class.getName());
				final IServiceParametersIn obj = fact.create();
				return obj;
			}

			@Override
			public IServiceParametersOut getParemetersOutInstance() {
				final IServiceParametersOutFactory.ServiceParametersOutFactory fact = IServiceParametersOutFactory.ServiceParametersOutFactory
						.getInstance();
				fact.setImplementationClassName(ParametersOut.class.getName());
				final IServiceParametersOut obj = fact.create();
				return obj;
			}
		}
	}
}
