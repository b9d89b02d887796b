/*
 * Posts a call to the remote soa.api.layer.generate-kml service and hands the parsed JSON reply to
 * a callback. A ParametersIn carries the optional resource id and the async, cron, time zone and
 * extra header options; its execute gets a Service from the factory. Service runs a
 * ConnectionRunnable on a new single-thread executor for an AsyncCallbackListener, or on the
 * caller's thread for other listeners. The runnable builds the URL, posts, decodes the body into
 * ParametersOut.SimplifiedMessage and calls onSuccess, onWarning or onError, logging in again and
 * reposting once after an ERROR with code 1006.
 */
package soa.api.layer;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;
import soa.api.common.services.ResourceId;

/*
soa.api.layer.generate-kml

Description: Génère un KML pour la couche
*/


public interface Layer_GenerateKmlService {
	/**
	 * Service name that forms the last fixed segment of the request URL.
	 */
	public static final String SERVICE = "soa.api.layer.generate-kml";

	/**
	 * Factory-based entry points for this service's Service and ParametersIn.
	 */
	public static class NewInstance {

		public static ParametersIn getInputData() {
				// Safe to cast because the in-factory is told to build ParametersIn.
				return (ParametersIn) getInstance().getParemetersInInstance();
		}

		public static IService getInstance() {
			// Setting Service's class name right before create makes the factory return this
			// file's Service.
			IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
			factory.setImplementationClassName(Service.class.getName());
			return factory.create();
		}

		public static class Service implements IService {
			/**
			 * Execute le service
			 * @param authenticate the geoq authentication ticket
			 * @param in the service input parameters
			 * @param callbackListener the service callback listener
			 */
			public void execute(GeoQAuthenticate authenticate, IServiceParametersIn in, ICallbackListener callbackListener) {
				// Setup or submission failures are sent to the unwrapped listener as code -1 with
				// text Connection error.
				try {
					ConnectionRunnable conn = new ConnectionRunnable(authenticate, in, callbackListener);
					// A new one-thread pool per call; shutdown after submit still runs the task,
					// and this method returns before it completes.
					if (callbackListener instanceof AsyncCallbackListener) {
						ExecutorService ex = Executors.newFixedThreadPool(1);
						ex.submit(conn);
						ex.shutdown();
					} else {
						// Without an async listener the request and its callback finish on the
						// calling thread.
						conn.execute();
					}
				} catch (Exception e) {
					callbackListener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			/**
			 * Names ParametersIn for the in-factory so later casts to ParametersIn hold.
			 */
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				factory.setImplementationClassName(ParametersIn.class.getName());
				return factory.create();
			}

			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				factory.setImplementationClassName(ParametersOut.class.getName());
				return factory.create();
			}

			/**
			 * One request's state; execute does the network round trip and run adapts it for the
			 * executor.
			 */
			public class ConnectionRunnable implements Runnable {
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn parametersIn = null;
				private ICallbackListener listener = null;
				public ConnectionRunnable(GeoQAuthenticate authenticate, IServiceParametersIn in, ICallbackListener callbackListener) {
					auth = authenticate;
					parametersIn = in;
					// Callbacks go through this wrapper rather than the caller's listener
					// directly.
					listener = new com.pelmerex.SingleOutcomeListener(callbackListener);
				}

				public void execute() {
                    IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                    factory.setImplementationClassName(ParametersOut.class.getName());
                    // Created first so each failure branch can store its message in it.
                    IServiceParametersOut parameterOut = factory.create();
					try {
						// Example: base B/ and api v1 with id 7 give
						// B/json/exec/v1/soa.api.layer.generate-kml/7; no id leaves the URL ending
						// at the service name.
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
						// Empty list passed unchanged to retrievePostString.
						ArrayList<Extra> extras = new ArrayList<Extra>();
						// The names check always passes for ParametersIn, so only a null input or
						// a null id leaves the path without the id segment.
						if (parametersIn != null && parametersIn.getParametersNames() != null) {
							if (((ParametersIn)parametersIn).getResourceId() != null) {
								url += "/" + ((ParametersIn)parametersIn).getResourceId().toString();
							}
						}

						Gson gson = new Gson();
  						// Sends the token and the input's async flag, cron, time zone and extra
  						// header.
  						String ret = Utility.getInstance().retrievePostString(url, auth.getToken(), parametersIn.isAsync(), parametersIn.getScheduled(), parametersIn.getTimeZone(), parametersIn.getExtraHeader(), extras);

						// A missing body is turned into an ERROR message and reported without any
						// retry.
						if (ret == null) {
							ParametersOut.SimplifiedMessage msg = new ParametersOut.SimplifiedMessage();
							msg.setMessage("ERROR");
							((ParametersOut) parameterOut).setMessage(msg);
							listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
							return;
						}

						try {
							// A body Gson cannot read, or one that decodes to null, ends in the
							// outer parse catch as a generic ERROR.
							ParametersOut.SimplifiedMessage msg = gson.fromJson(ret, ParametersOut.SimplifiedMessage.class);
							((ParametersOut) parameterOut).setMessage(msg);
						// ERROR, WARNING and OK each have their callback. Any other response value
						// goes to onError.
						if ("ERROR".equals(msg.getResponse())) {
								// Only code 1006 with an existing token leads to a new login
								// chosen by user type; a user type absent from the switch goes
								// straight to the repost.
								if ("1006".equals(msg.getMessageCode()) && auth.getToken() != null) {
									// Relogin
									switch (auth.getUserType()) {
										case GeoQAuthenticate.APPLICATION_USER_AUTH: {auth.getLogin().loginAsApplication(); break;}
										case GeoQAuthenticate.REGISTERED_USER_AUTH: {auth.getLogin().loginAsUser(); break;}
										case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: {auth.getLogin().loginAsDevice(); break;}
										case GeoQAuthenticate.ANONYMOUS_AUTH: {auth.getLogin().loginAsAnonymous(); break;}
									}
									// retry EXECUTE return retrievePostString
									ret = Utility.getInstance().retrievePostString(url, auth.getToken(), parametersIn.isAsync(), parametersIn.getScheduled(), parametersIn.getTimeZone(), parametersIn.getExtraHeader(), extras);
									if (ret == null) {
										msg = new ParametersOut.SimplifiedMessage();
										msg.setMessage("ERROR");
										((ParametersOut) parameterOut).setMessage(msg);
										listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
										return;
									}

									try {
										msg = gson.fromJson(ret, ParametersOut.SimplifiedMessage.class);
										((ParametersOut) parameterOut).setMessage(msg);
										// The retried reply is mapped to callbacks with the same
										// rules as the first.
										if ("ERROR".equals(msg.getResponse())) {
											listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
										} else if ("WARNING".equals(msg.getResponse())) {
											listener.onWarning(parameterOut);
										} else if ("OK".equals(msg.getResponse())) {
											listener.onSuccess(parameterOut);
										} else {
											listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
										}
										return;
									} catch (Exception e) {
										// A retried body that cannot be parsed is reported as a
										// generic ERROR.
										msg = new ParametersOut.SimplifiedMessage();
										msg.setMessage("ERROR");
										((ParametersOut) parameterOut).setMessage(msg);
										listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
									}
								} else {
									// ERROR replies without code 1006, or without a token, pass
									// the server's code and message to onError.
									listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
								}
							} else if ("WARNING".equals(msg.getResponse())) {
								listener.onWarning(parameterOut);
							} else if ("OK".equals(msg.getResponse())) {
								listener.onSuccess(parameterOut);
							} else {
								listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
							}
						} catch (Exception e) {
							// Catches parse and dispatch exceptions from the first reply.
							ParametersOut.SimplifiedMessage msg = new ParametersOut.SimplifiedMessage();
							msg.setMessage("ERROR");
							((ParametersOut) parameterOut).setMessage(msg);
							listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
					}
					} catch (Exception e) {
						// Exceptions outside the parse block, such as one while posting, become
						// error -1.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}

				@Override
				public void run() {
					try {
						execute();
					} catch (Exception e) {

					}
				}
			}

		}
	}

	/**
	 * Wraps the reply handed to onSuccess and onWarning; it also holds the message built on error
	 * paths.
	 */
	public static class ParametersOut implements IServiceParametersOut {
		private SimplifiedMessage message = null;
		public ParametersOut() {
		}
		public SimplifiedMessage getMessage() {
				return message;
		}
		public void setMessage(SimplifiedMessage message) {
				this.message = message;
		}
		/**
		 * Reply shape; the response and message fields used for dispatch are inherited from Bean.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
			/**
			 * Here the reply carries a single ResourceId, not a list.
			 */
			private ResourceId data = null;
			private String ticket = null;
			private Paging paging = null;
			public SimplifiedMessage() {
			}
		public Authenticate getAuthenticate() {
			return authenticate;
		}
		public ResourceId getData() {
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
		public void setData(ResourceId data) {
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
		}		}
	}
	/**
        i_resourceId String
	*/
	public static class ParametersIn implements IServiceParametersIn {
		/**
		 * Defaults mean a plain, unscheduled call with no extra header.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		/**
		 * When null the URL carries no id segment.
		 */
		private String i_resourceId = null;
		
		/**
		 * Class-wide map from parameter name to type, filled at class load and used by
		 * getParameterType.
		 */
		private static java.util.HashMap<String, String> m_hmTypes = new java.util.HashMap<String, String>();
		static {
			m_hmTypes.put("i_resourceId", "java.lang.String");
		}
		public ParametersIn() {
		}

		/**
         * Get the GeoQService resource Id for the path part
         * @return resource Id
		 */
		public String getResourceId() {
				return i_resourceId;
		}

		public void execute(GeoQAuthenticate authenticate, ICallbackListener listener) {
			// Shortcut that runs this input through a freshly created Service.
			NewInstance.getInstance().execute(authenticate, this, listener);
		}

		/**
         * Execute the service as a asynchronous method call
		 */
		public ParametersIn withAsynchronousExecution() {
				// Only sets the flag sent with the post; threading is decided by the listener
				// type.
				isAsync = true;
				return this;
		}
		/**
         * Schedule a cron
		 */
		public ParametersIn withScheduleCron(String cron) {
				// The cron text is kept as given and sent with the post.
				this.scheduled = cron;
				return this;
		}

		/**
         * TimeZone of your cron
		 */
		public ParametersIn withTimeZone(String timezone) {
				// Forwarded with the post alongside the cron.
				this.timezone = timezone;
				return this;
		}

		/**
         * Add extra headers
         * @param extra Json or xml header, usefull for remote access
		 */
		public ParametersIn withExtra(String extra) {
				// Sent as the extra header argument of retrievePostString.
				this.extra = extra;
				return this;
		}
		@Override public boolean isAsync() {
				return isAsync;
		}
		@Override public String getScheduled() {
				return scheduled;
		}
		@Override public String getTimeZone() {
				return timezone;
		}
		@Override
		public String getExtraHeader() {
				return extra;
		}

		@Override public String[] getParametersNames() {
				// One name and one type, returned as new arrays in matching order.
				String[] strs = {"i_resourceId"};
				return strs;
		}
		@Override public String[] getParametersTypes() {
				String[] strs = {"java.lang.String"};
				return strs;
		}
		public ParametersIn setResourceId(String value) {
			// Returns this to allow chaining.
			this.i_resourceId = value;
			return this;
		}
		@Override
		public String getParameterType(String arg0) {
			// Returns null for any name but i_resourceId.
			return m_hmTypes != null ? m_hmTypes.get(arg0) : null;
		}		
	}
}
