/*
 * Calls the remote soa.api.template.info operation with an HTTP GET and passes the decoded reply
 * to a callback listener. A caller gets a ParametersIn from NewInstance, sets a resource id and
 * request options, then calls execute, which runs through a factory-built Service into
 * ConnectionRunnable. ConnectionRunnable builds the URL, fetches the body through Utility and
 * parses it with Gson into ParametersOut.SimplifiedMessage. It then calls onError, onWarning or
 * onSuccess according to the reply's response field. An error reply with code 1006 while a token
 * is held causes one re-login and one repeat of the same request.
 */
package soa.api.template;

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

public interface Template_InfoService {

	/**
	 * Service name; the request URL in ConnectionRunnable spells out this literal again instead of
	 * reading the constant, so both must change together.
	 */
	public static final String SERVICE = "soa.api.template.info";

	/**
	 * Result holder passed to onSuccess and onWarning; every parse or error step overwrites its
	 * message, so after a retry it holds the retry's reply.
	 */
	static public class ParametersOut implements IServiceParametersOut {
		private SimplifiedMessage message = null;

		/**
		 * Gson target for the reply body: these fields are filled from matching JSON keys, while
		 * the response, message code and message text used during dispatch are inherited through
		 * Bean.
		 */
		static public class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
			private Template data = null;
			private String ticket = null;
			private Paging paging = null;

			public SimplifiedMessage() {
			}

			public Authenticate getAuthenticate() {
				return authenticate;
			}

			public Template getData() {
				return data;
			}

			public Paging getPaging() {
				return paging;
			}

			public String getTicket() {
				return ticket;
			}

			public java.lang.String getType() {
				return type;
			}

			public void setAuthenticate(Authenticate authenticate) {
				this.authenticate = authenticate;
			}

			public void setData(Template data) {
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

		public ParametersOut() {

		}

		public SimplifiedMessage getMessage() {
			return message;
		}

		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}
	}

	static public class ParametersIn implements IServiceParametersIn {
		/**
		 * Name-to-type lookup behind getParameterType, filled once at class load with the single
		 * declared parameter; any other name returns null.
		 */
		private static HashMap<String, String> m_hmTypes;

		static {
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_resourceId", "java.lang.String");

		}

		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		private String i_resourceId = null;

		public ParametersIn() {

		}

		/**
		 * Builds a fresh Service through the factory on every call and passes this object to it as
		 * the input.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			NewInstance.getInstance().execute(auth, this, listener);
		}

		@Override
		public String getExtraHeader() {
			return extra;
		}

		@Override
		public String getParameterType(String pName) {
			if (m_hmTypes != null) {
				return m_hmTypes.get(pName);
			}
			return null;
		}

		@Override
		public String[] getParametersNames() {
			// Must stay in step with getParametersTypes and m_hmTypes, with the same names in the
			// same order.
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
		 * Setters return this so calls chain, e.g.
		 * getInputData().setResourceId("42").withAsynchronousExecution().execute(auth, listener).
		 */
		public ParametersIn setResourceId(String resourceId) {
			this.i_resourceId = resourceId;
			return this;
		}

		/**
		 * Only forwarded to retrieveGetString; whether the call runs on a background thread is
		 * decided by the listener type in Service.execute, not by this flag.
		 */
		public ParametersIn withAsynchronousExecution() {
			isAsync = true;
			return this;
		}

		public ParametersIn withExtra(String extra) {
			this.extra = extra;
			return this;
		}

		/**
		 * Stored as given and forwarded to retrieveGetString with no format check here.
		 */
		public ParametersIn withScheduleCron(String scheduled) {
			this.scheduled = scheduled;
			return this;
		}

		public ParametersIn withTimeZone(String timeZone) {
			this.timezone = timeZone;
			return this;
		}
	}

	static public class NewInstance {
		/**
		 * Asks a new Service for its input object, which the factory builds from ParametersIn's
		 * class name; that is why the cast holds.
		 */
		static public ParametersIn getInputData() {
			return (ParametersIn) getInstance().getParemetersInInstance();
		}

		static public IService getInstance() {
			// The shared factory is given this file's Service class name before create, so create
			// builds that class.
			IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
			factory.setImplementationClassName(Service.class.getName());
			return factory.create();
		}

		/**
		 * template service class
		 */
		static public class Service implements IService {
			/**
			 * Runs the request on a new one-thread pool when the listener is an
			 * AsyncCallbackListener, otherwise on the caller's thread, so a plain listener is
			 * called back before execute returns.
			 */
			@Override
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn,
					ICallbackListener listener) {
				try {
					ConnectionRunnable connection = new ConnectionRunnable(auth, p_mapIn, listener);
					if (listener instanceof AsyncCallbackListener) {
						ExecutorService executorService = Executors.newFixedThreadPool(1);
						executorService.submit(connection);
						// shutdown lets the submitted task finish but accepts no new ones, so the
						// pool's thread ends after this single request.
						executorService.shutdown();
					} else {
						connection.execute();
					}
				} catch (Exception e) {
					// Reached only if creating or submitting the task throws; this error goes to
					// the caller's listener directly, not through the wrapper.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			@Override
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory pfactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				pfactory.setImplementationClassName(ParametersIn.class.getName());
				return pfactory.create();
			}

			@Override
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory pfactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				pfactory.setImplementationClassName(ParametersOut.class.getName());
				return pfactory.create();
			}

			/**
			 * Performs one request and routes its outcome to the listener; Service calls execute
			 * directly for synchronous use and the pool calls run.
			 */
			public class ConnectionRunnable implements Runnable {
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn,
						ICallbackListener listener) {
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					// Every callback in this class goes through this SingleOutcomeListener wrapper
					// instead of the caller's listener.
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}

				public void execute() {
					IServiceParametersOutFactory.ServiceParametersOutFactory pfactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					pfactory.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut pout = pfactory.create();
					String requestURL;
					ArrayList<Extra> extra;
					Gson gson;
					String line;
					try {

						// No slash is added after getURL(): a base ending in "/", api "v1" and
						// resource id "42" give base + "json/exec/v1/soa.api.template.info/42".
						requestURL = auth.getURL() + "json/exec/" + auth.getApi() + "/" + "soa.api.template.info";

						// Stays empty for this service, because its only parameter travels in the
						// path.
						extra = new ArrayList<Extra>();

						// The names array is never null here, so the resource id alone decides; a
						// null id leaves the URL without the last segment.
						if ((p_mapIn.getParametersNames() != null)
								&& (((ParametersIn) p_mapIn).getResourceId() != null)) {
							requestURL += ("/" + ((ParametersIn) p_mapIn).getResourceId().toString());
						}

						gson = new Gson();
						line = Utility.getInstance().retrieveGetString(requestURL, auth.getToken(),
								p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(),
								p_mapIn.getExtraHeader(), extra);
						if (line == null) {
							// Built locally with only the text ERROR; no code is set, so the
							// reported code is whatever a fresh Bean holds.
							ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
							message.setMessage("ERROR");
							((ParametersOut) pout).setMessage(message);
							listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
							return;
						}
					} catch (Exception ex) {
						// Any exception while building the URL or sending the request ends here
						// with code -1, so gson and line are assigned whenever the next block
						// runs.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
						return;
					}
					try {
						// If the body parses to null, e.g. an empty string, the getResponse call
						// below throws and the outer catch reports the local ERROR message.
						ParametersOut.SimplifiedMessage message = gson.fromJson(line,
								ParametersOut.SimplifiedMessage.class);
						((ParametersOut) pout).setMessage(message);

						if ("ERROR".equals(message.getResponse())) {
							// Without a token, a 1006 reply falls through to the plain error
							// report below; a user type matched by no case skips the login but the
							// request is still repeated.
							if (("1006".equals(message.getMessageCode())) && (auth.getToken() != null)) {
								// token rejected: log in again and retry the request once
								switch (auth.getUserType()) {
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
								// The retry reuses the same URL and extras but re-reads the token,
								// which the login may have replaced; its result is final, with no
								// second retry even on another 1006.
								String retryLine = Utility.getInstance().retrieveGetString(requestURL, auth.getToken(),
										p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(),
										p_mapIn.getExtraHeader(), extra);
								if (retryLine == null) {
									ParametersOut.SimplifiedMessage errorMessage = new ParametersOut.SimplifiedMessage();
									errorMessage.setMessage("ERROR");
									((ParametersOut) pout).setMessage(errorMessage);
									listener.onError(new com.pelmerex.Error(errorMessage.getMessageCode(),
											errorMessage.getMessage()));
									return;
								}
								try {
									ParametersOut.SimplifiedMessage retryMessage = gson.fromJson(retryLine,
											ParametersOut.SimplifiedMessage.class);
									((ParametersOut) pout).setMessage(retryMessage);
									if ("ERROR".equals(retryMessage.getResponse())) {
										listener.onError(new com.pelmerex.Error(retryMessage.getMessageCode(),
												retryMessage.getMessage()));
										return;
									}
									if ("WARNING".equals(retryMessage.getResponse())) {
										listener.onWarning(pout);
										return;
									}
									if ("OK".equals(retryMessage.getResponse())) {
										listener.onSuccess(pout);
									} else {
										listener.onError(new com.pelmerex.Error(retryMessage.getMessageCode(), retryMessage.getMessage()));
									}
									return;
								} catch (Exception ex) {
									// A retry reply that fails to parse, or a callback that
									// throws, is reported as the local ERROR message.
									ParametersOut.SimplifiedMessage errorMessage = new ParametersOut.SimplifiedMessage();
									errorMessage.setMessage("ERROR");
									((ParametersOut) pout).setMessage(errorMessage);
									listener.onError(new com.pelmerex.Error(errorMessage.getMessageCode(),
											errorMessage.getMessage()));
									return;
								}
							}
							listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
							return;
						}
						if ("WARNING".equals(message.getResponse())) {
							listener.onWarning(pout);
							return;
						}
						// Any response other than ERROR, WARNING or OK, including a missing one,
						// is reported as an error with the server's code and text.
						if ("OK".equals(message.getResponse())) {
							listener.onSuccess(pout);
							return;
						} else {
							listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
						}
						return;
					} catch (Exception ex) {
						// Exceptions thrown by a listener callback above also land here, so
						// onError is called after them; if building this report throws too,
						// control reaches the -1 error below.
						try {
							ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
							message.setMessage("ERROR");
							((ParametersOut) pout).setMessage(message);
							listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
							return;
						} catch (Exception ex2) {

						}
					}
					// Reached only when the fallback inside the catch itself throws.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					return;

				}

				@Override
				public void run() {
					// Any exception from execute is discarded, so nothing propagates out of the
					// pool thread.
					try {
						execute();
					} catch (Exception e) {

					}
				}
			}
		}
	}
}
