/*
 * Calls the remote soa.api.template.list operation with an HTTP GET and passes the decoded list of
 * Template records to a callback listener. A caller fills a ParametersIn from
 * NewInstance.getInputData with items, offset, type and subType, then calls execute. Service
 * chooses the thread, and ConnectionRunnable does the request. ConnectionRunnable turns each
 * non-null parameter into an Extra, fetches the body through Utility, parses it with Gson into
 * ParametersOut.SimplifiedMessage and calls onError, onWarning or onSuccess according to the
 * reply's response field. An error reply with code 1006 while a token is held causes one re-login
 * and one repeat of the request.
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

public interface Template_ListService {

	/**
	 * Service name; the URL built in ConnectionRunnable repeats this literal instead of reading
	 * the constant, so both must change together.
	 */
	public static final String SERVICE = "soa.api.template.list";

	/**
	 * Holder handed to onSuccess and onWarning; each parse or error step overwrites its message,
	 * so it reflects the last reply read.
	 */
	static public class ParametersOut implements IServiceParametersOut {
		private SimplifiedMessage message = null;

		/**
		 * Gson target for the reply; response, message code and message text used during dispatch
		 * are inherited through Bean, and only the fields declared here are specific to the list
		 * reply.
		 */
		static public class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
			/**
			 * Decoded as a list of Template; if the reply has no such key, Gson leaves it null
			 * rather than empty.
			 */
			private List<Template> data = null;
			private String ticket = null;
			/**
			 * Filled from the reply when present; nothing here checks it against the offset or
			 * items that were requested.
			 */
			private Paging paging = null;

			public SimplifiedMessage() {
			}

			public Authenticate getAuthenticate() {
				return authenticate;
			}

			public List<Template> getData() {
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

			public void setData(List<Template> data) {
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
		 * Lookup behind getParameterType, loaded once per class with the four parameter names,
		 * each typed as String; any other name yields null.
		 */
		private static HashMap<String, String> m_hmTypes;

		static {
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_items", "java.lang.String");
			m_hmTypes.put("i_subType", "java.lang.String");
			m_hmTypes.put("i_offset", "java.lang.String");
			m_hmTypes.put("i_type", "java.lang.String");

		}

		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		private String i_items = null;
		private String i_subType = null;
		private String i_offset = null;
		private String i_type = null;

		public ParametersIn() {

		}

		/**
		 * Creates a new Service through the factory on each call and passes this object to it as
		 * the input.
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			NewInstance.getInstance().execute(auth, this, listener);
		}

		@Override
		public String getExtraHeader() {
			return extra;
		}

		public String getItems() {

			return i_items;

		}

		public String getOffset() {

			return i_offset;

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
			// Must agree with getParametersTypes and m_hmTypes; ConnectionRunnable adds extras in
			// this same order but does not read this array.
			return new String[] { "i_items", "i_subType", "i_offset", "i_type" };
		}

		@Override
		public String[] getParametersTypes() {
			return new String[] { "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" };
		}

		@Override
		public String getScheduled() {

			return scheduled;

		}

		public String getSubType() {

			return i_subType;

		}

		@Override
		public String getTimeZone() {

			return timezone;

		}

		public String getType() {

			return i_type;

		}

		@Override
		public boolean isAsync() {
			return isAsync;
		}

		/**
		 * Setters return this, e.g. getInputData().setOffset("0").setItems("20").execute(auth,
		 * listener) sends Extra("items","20") and then Extra("offset","0").
		 */
		public ParametersIn setItems(String items) {
			this.i_items = items;
			return this;
		}

		public ParametersIn setOffset(String offset) {
			this.i_offset = offset;
			return this;
		}

		public ParametersIn setSubType(String subType) {
			this.i_subType = subType;
			return this;
		}

		public ParametersIn setType(String type) {
			this.i_type = type;
			return this;
		}

		/**
		 * Only forwarded to retrieveGetString; the listener type in Service.execute decides
		 * whether a background thread is used.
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
		 * Stored unchecked and forwarded with the request.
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
		static public ParametersIn getInputData() {
			// The factory builds the input from ParametersIn's class name, which makes this cast
			// hold.
			return (ParametersIn) getInstance().getParemetersInInstance();
		}

		static public IService getInstance() {
			// The shared factory receives this file's Service class name immediately before
			// create, so create returns that class.
			IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
			factory.setImplementationClassName(Service.class.getName());
			return factory.create();
		}

		/**
		 * template service class
		 */
		static public class Service implements IService {
			/**
			 * An AsyncCallbackListener gets the request on a new one-thread pool; any other
			 * listener is called back on the caller's thread before execute returns.
			 */
			@Override
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn,
					ICallbackListener listener) {
				try {
					ConnectionRunnable connection = new ConnectionRunnable(auth, p_mapIn, listener);
					if (listener instanceof AsyncCallbackListener) {
						ExecutorService executorService = Executors.newFixedThreadPool(1);
						executorService.submit(connection);
						// shutdown lets the one submitted task run to completion and then lets the
						// pool's thread end.
						executorService.shutdown();
					} else {
						connection.execute();
					}
				} catch (Exception e) {
					// Only errors from creating or submitting the task reach this point; they go
					// to the caller's listener, not to the wrapper.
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
			 * Carries out one request; execute is called directly for synchronous use, and run is
			 * what the pool invokes.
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

						// The list service has no path segment after its name; a base ending in
						// "/" with api "v1" gives base + "json/exec/v1/soa.api.template.list", and
						// all inputs travel as extras.
						requestURL = auth.getURL() + "json/exec/" + auth.getApi() + "/" + "soa.api.template.list";

						// One Extra per non-null parameter; with nothing set the list stays empty
						// and only the URL and options are sent.
						extra = new ArrayList<Extra>();

						// The names array is never null here; a non-null String always passes the
						// class-name test, so every set parameter is added, e.g. items "20" and
						// type "x" give Extra("items","20") then Extra("type","x"), while a null
						// subType or offset is skipped.
						if (p_mapIn.getParametersNames() != null) {
							if ((((ParametersIn) p_mapIn).getItems() != null)
									&& (((ParametersIn) p_mapIn).getItems().getClass().getName()
											.equals("java.lang.String"))) {
								extra.add(new Extra("items", ((ParametersIn) p_mapIn).getItems().toString()));
							}
							if ((((ParametersIn) p_mapIn).getSubType() != null)
									&& (((ParametersIn) p_mapIn).getSubType().getClass().getName()
											.equals("java.lang.String"))) {
								extra.add(new Extra("subType", ((ParametersIn) p_mapIn).getSubType().toString()));
							}
							if ((((ParametersIn) p_mapIn).getOffset() != null)
									&& (((ParametersIn) p_mapIn).getOffset().getClass().getName()
											.equals("java.lang.String"))) {
								extra.add(new Extra("offset", ((ParametersIn) p_mapIn).getOffset().toString()));
							}
							if ((((ParametersIn) p_mapIn).getType() != null)
									&& (((ParametersIn) p_mapIn).getType().getClass().getName()
											.equals("java.lang.String"))) {
								extra.add(new Extra("type", ((ParametersIn) p_mapIn).getType().toString()));
							}
						}

						gson = new Gson();
						// The same extras list is kept for the retry below, so the repeated
						// request carries identical parameters.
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
						// Any exception while assembling extras or sending the request is reported
						// with code -1, so gson and line are assigned whenever the next block
						// runs.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
						return;
					}
					try {
						// A body that parses to null, such as an empty string, makes the
						// getResponse call below throw, which sends control to the outer catch.
						ParametersOut.SimplifiedMessage message = gson.fromJson(line,
								ParametersOut.SimplifiedMessage.class);
						((ParametersOut) pout).setMessage(message);

						if ("ERROR".equals(message.getResponse())) {
							// Without a token, a 1006 reply is reported as a plain error below; a
							// user type that matches no case skips the login, yet the request is
							// still repeated.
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
								// Re-reads the token, which the login may have replaced, and sends
								// the same URL and extras once more; another 1006 on this reply is
								// not retried.
								String retryLine = Utility.getInstance().retrieveGetString(requestURL, auth.getToken(),
										p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(),
										p_mapIn.getExtraHeader(), extra);
								if (retryLine == null) {
									ParametersOut.SimplifiedMessage nullMessage = new ParametersOut.SimplifiedMessage();
									nullMessage.setMessage("ERROR");
									((ParametersOut) pout).setMessage(nullMessage);
									listener.onError(new com.pelmerex.Error(nullMessage.getMessageCode(),
											nullMessage.getMessage()));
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
									// A retry reply that cannot be parsed, or a callback that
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
						// Any response value besides ERROR, WARNING and OK, including none at all,
						// is reported as an error carrying the server's code and text.
						if ("OK".equals(message.getResponse())) {
							listener.onSuccess(pout);
							return;
						} else {
							listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
						}
						return;
					} catch (Exception ex) {
						// Exceptions thrown by a listener callback above also land here and lead
						// to an onError call; if building this report fails too, the -1 error
						// below is sent.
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
					try {
						// Exceptions from execute are swallowed, so nothing leaves the pool
						// thread.
						execute();
					} catch (Exception e) {

					}
				}
			}
		}
	}
}
