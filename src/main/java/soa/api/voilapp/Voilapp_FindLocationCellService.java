/*
 * Sends the net, mcc, cell and area strings as named extras to the find-location-cell endpoint and
 * reports the parsed JSON reply to a callback listener. A caller fills a ParametersIn through its
 * chained setters and calls its execute, which gets a Service from NewInstance. Service runs a
 * ConnectionRunnable on the calling thread, or on a one-thread executor when the listener is an
 * AsyncCallbackListener. The runnable builds the URL and extras, does the GET, parses the reply
 * into ParametersOut.SimplifiedMessage and picks onError, onWarning or onSuccess from its response
 * field. A 1006 error sent with a token causes one re-login and one repeated request.
 */
package soa.api.voilapp;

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
import soa.api.user.location.Location;

public interface Voilapp_FindLocationCellService {
	/**
	 * Appended as the last path segment of the request URL built in ConnectionRunnable.execute.
	 */
	final static String SERVICE = "soa.api.voilapp.find-location-cell";

	/**
	 * The four i_ fields are sent as extras, while isAsync, scheduled, timezone and extra go to
	 * the transport call as options. Setters return this so calls can be chained.
	 */
	public static class ParametersIn implements IServiceParametersIn {

		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		private String i_net = null;
		private String i_mcc = null;
		private String i_cell = null;
		private String i_area = null;
		/**
		 * Static table shared by every instance; it only answers getParameterType and holds the
		 * same four keys as getParametersNames.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
		static {
			m_hmTypes.put("i_net", "java.lang.String");
			m_hmTypes.put("i_mcc", "java.lang.String");
			m_hmTypes.put("i_cell", "java.lang.String");
			m_hmTypes.put("i_area", "java.lang.String");
		}

		/**
		 * Runs the request with this object as input; the outcome arrives through the listener,
		 * not as a return value.
		 */
		public void execute(GeoQAuthenticate authenticate, ICallbackListener listener) {
			Voilapp_FindLocationCellService.NewInstance.getInstance().execute(authenticate, this, listener);
		}

		public String getArea() {
			return i_area;
		}

		public String getCell() {
			return i_cell;
		}

		public String getExtraHeader() {
			return extra;
		}

		public String getMcc() {
			return i_mcc;
		}

		public String getNet() {
			return i_net;
		}

		/**
		 * Keys carry the i_ prefix, so getParameterType("net") returns null while
		 * getParameterType("i_net") returns java.lang.String.
		 */
		public String getParameterType(String key) {
			return m_hmTypes != null ? m_hmTypes.get(key) : null;
		}

		/**
		 * Names and types are parallel arrays, so index 2 pairs i_cell with java.lang.String;
		 * adding a parameter means extending both in the same position.
		 */
		public String[] getParametersNames() {
			return new String[] { "i_net", "i_mcc", "i_cell", "i_area" };
		}

		public String[] getParametersTypes() {
			return new String[] { "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" };
		}

		public String getScheduled() {
			return scheduled;
		}

		public String getTimeZone() {
			return timezone;
		}

		public boolean isAsync() {
			return isAsync;
		}

		public ParametersIn setArea(String area) {
			i_area = area;
			return this;
		}

		public ParametersIn setCell(String cell) {
			i_cell = cell;
			return this;
		}

		public ParametersIn setMcc(String mcc) {
			i_mcc = mcc;
			return this;
		}

		public ParametersIn setNet(String net) {
			i_net = net;
			return this;
		}

		/**
		 * Only sets the flag passed to the transport call; whether the request runs on another
		 * thread depends on the listener type, as chosen in Service.execute.
		 */
		public ParametersIn withAsynchronousExecution() {
			isAsync = true;
			return this;
		}

		public ParametersIn withExtra(String extraHeader) {
			extra = extraHeader;
			return this;
		}

		public ParametersIn withScheduleCron(String cron) {
			scheduled = cron;
			return this;
		}

		public ParametersIn withTimeZone(String timeZone) {
			timezone = timeZone;
			return this;

		}

	}

	/**
	 * Entry point for callers: getInputData gives an empty ParametersIn and getInstance a Service,
	 * both built through the pelmerex factories.
	 */
	public static class NewInstance {
		public static ParametersIn getInputData() {
			return (ParametersIn) getInstance().getParemetersInInstance();
		}

		public static IService getInstance() {
			// The implementation class name is set before create so that the factory builds this
			// file's Service.
			IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
			factory.setImplementationClassName(Service.class.getName());
			return (IService) factory.create();
		}

		public static class Service implements IService {

			public void execute(GeoQAuthenticate authenticate, IServiceParametersIn in, ICallbackListener listener) {
				try {
					ConnectionRunnable runnable = new ConnectionRunnable(authenticate, in, listener);
					// Async listeners get a fresh one-thread pool per call; shutdown still lets
					// the submitted task run and then lets the thread end, so nothing has to be
					// closed later. Any other listener has the request run on the caller's thread
					// before execute returns.
					if (listener instanceof AsyncCallbackListener) {
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					} else
						runnable.execute();
				} catch (Exception e) {
					// Reached when building the runnable or submitting it throws; this is the
					// caller's own listener, not the wrapped one held by the runnable.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			/**
			 * Called through IService in getInputData, which casts the result back to
			 * ParametersIn.
			 */
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory sif = IServiceParametersInFactory.ServiceParametersInFactory
						.getInstance();
				sif.setImplementationClassName(ParametersIn.class.getName());
				return (IServiceParametersIn) sif.create();
			}

			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory sif = IServiceParametersOutFactory.ServiceParametersOutFactory
						.getInstance();
				sif.setImplementationClassName(ParametersOut.class.getName());
				return (IServiceParametersOut) sif.create();
			}

			/**
			 * Performs one request and delivers its outcome; the three fields are set once in the
			 * constructor and read by execute.
			 */
			public class ConnectionRunnable implements Runnable {

				private GeoQAuthenticate auth = null;
				private IServiceParametersIn params = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn params, ICallbackListener listener) {
					this.auth = auth;
					this.params = params;
					// Every callback in execute goes through this wrapper rather than to the
					// caller's listener directly.
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}

				public void execute() {
					// A fresh ParametersOut per run is the object handed to onSuccess and
					// onWarning; its message is replaced each time a reply is parsed or an error
					// is built.
					IServiceParametersOutFactory.ServiceParametersOutFactory sifo = IServiceParametersOutFactory.ServiceParametersOutFactory
							.getInstance();
					sifo.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut out = (IServiceParametersOut) sifo.create();

					try {

						// No separator is added after getURL, so it must end with one: getURL "U/"
						// and getApi "v1" give U/json/exec/v1/soa.api.voilapp.find-location-cell.
						String urlStr = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
						ArrayList<Extra> extras = new ArrayList<Extra>();
						// params must be this file's ParametersIn; any other type fails the cast
						// and ends in the outer catch as a connection error. A non-null String
						// always passes the class-name test, so only null fields are skipped, and
						// the extras drop the i_ prefix in the order net, mcc, cell, area: setting
						// only mcc and cell yields two extras, mcc then cell.
						if (params.getParametersNames() != null) {

							if (((ParametersIn) params).getNet() != null && ((ParametersIn) params).getNet().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("net", ((ParametersIn) params).getNet().toString()));
							if (((ParametersIn) params).getMcc() != null && ((ParametersIn) params).getMcc().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("mcc", ((ParametersIn) params).getMcc().toString()));
							if (((ParametersIn) params).getCell() != null && ((ParametersIn) params).getCell().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("cell", ((ParametersIn) params).getCell().toString()));
							if (((ParametersIn) params).getArea() != null && ((ParametersIn) params).getArea().getClass().getName().equals("java.lang.String"))
								extras.add(new Extra("area", ((ParametersIn) params).getArea().toString()));
						}
						Gson gson = new Gson();
						// One GET carrying the token, the scheduling options and the extras; a
						// null result is treated as a failed request.
						String responseString = Utility.getInstance().retrieveGetString(urlStr.toString(), auth.getToken(), params.isAsync(), params.getScheduled(),
								params.getTimeZone(), params.getExtraHeader(), extras);
						if (responseString == null) {
							// Only the text is set to ERROR, so the code given to onError is
							// whatever a new SimplifiedMessage holds.
							ParametersOut.SimplifiedMessage errorMessage = new ParametersOut.SimplifiedMessage();
							errorMessage.setMessage("ERROR");
							((ParametersOut) out).setMessage(errorMessage);
							listener.onError(new com.pelmerex.Error(errorMessage.getMessageCode(), errorMessage.getMessage()));
							return;
						}
						// The listener calls sit inside this try. A callback that throws lands in
						// the catch, and no onError is passed on after the outcome that onSuccess or
						// onWarning already had.
						try {
							// Malformed JSON makes fromJson throw, and the catch below reports it
							// as a generic ERROR.
							ParametersOut.SimplifiedMessage message = gson.fromJson(responseString, ParametersOut.SimplifiedMessage.class);
							((ParametersOut) out).setMessage(message);

							// A response other than ERROR, WARNING or OK, including a missing one,
							// goes to onError.
							if ("ERROR".equals(message.getResponse())) {
								// 1006: token rejected, log in again with the same user type and retry once
								if ("1006".equals(message.getMessageCode()) && auth.getToken() != null) {
									// A user type outside these four cases skips the login, but
									// the request is still repeated with the current token.
									switch (auth.getUserType()) {
									case GeoQAuthenticate.ANONYMOUS_AUTH:
										auth.getLogin().loginAsAnonymous();
										break;
									case GeoQAuthenticate.APPLICATION_USER_AUTH:
										auth.getLogin().loginAsApplication();
										break;
									case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
										auth.getLogin().loginAsDevice();
										break;
									case GeoQAuthenticate.REGISTERED_USER_AUTH:
										auth.getLogin().loginAsUser();
										break;
									default:
										break;
									}

									// Same URL and extras as the first attempt, but the token is
									// read again from auth, so a token changed by the login is
									// sent.
									String responseString2 = Utility.getInstance().retrieveGetString(urlStr.toString(), auth.getToken(), params.isAsync(), params.getScheduled(),
											params.getTimeZone(), params.getExtraHeader(), extras);
									// A null reply to the retry is reported the same way as a null
									// first reply.
									if (responseString2 == null) {
										ParametersOut.SimplifiedMessage errorMessage = new ParametersOut.SimplifiedMessage();
										errorMessage.setMessage("ERROR");
										((ParametersOut) out).setMessage(errorMessage);
										listener.onError(new com.pelmerex.Error(errorMessage.getMessageCode(), errorMessage.getMessage()));
										return;
									}
									try {
										// The retry's reply gets the same status choice as the
										// first reply, except that a second 1006 is reported as an
										// error with no further retry.
										ParametersOut.SimplifiedMessage message2 = gson.fromJson(responseString2, ParametersOut.SimplifiedMessage.class);
										((ParametersOut) out).setMessage(message2);
										if ("ERROR".equals(message2.getResponse()))
											listener.onError(new com.pelmerex.Error(message2.getMessageCode(), message2.getMessage()));
										else if ("WARNING".equals(message2.getResponse()))
											listener.onWarning(out);
										else if ("OK".equals(message2.getResponse()))
											listener.onSuccess(out);
										else
											listener.onError(new com.pelmerex.Error(message2.getMessageCode(), message2.getMessage()));
									} catch (Exception e) {
										ParametersOut.SimplifiedMessage errorMessage = new ParametersOut.SimplifiedMessage();
										errorMessage.setMessage("ERROR");
										((ParametersOut) out).setMessage(errorMessage);
										listener.onError(new com.pelmerex.Error(errorMessage.getMessageCode(), errorMessage.getMessage()));
									}
								} else
									listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
							} else if ("WARNING".equals(message.getResponse()))
								listener.onWarning(out);
							else if ("OK".equals(message.getResponse()))
								listener.onSuccess(out);
							else
								listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));

						} catch (Exception e) {
							// A first reply that cannot be parsed is reported with the same
							// generic ERROR as a null reply.
							ParametersOut.SimplifiedMessage errorMessage = new ParametersOut.SimplifiedMessage();
							errorMessage.setMessage("ERROR");
							((ParametersOut) out).setMessage(errorMessage);
							listener.onError(new com.pelmerex.Error(errorMessage.getMessageCode(), errorMessage.getMessage()));
						}

					} catch (Exception e) {
						// Covers failures before parsing, such as a failed params cast or an
						// exception from the first GET, with the fixed code -1.
						listener.onError(new com.pelmerex.Error("-1", "Connection error"));
						return;
					}
				}

				/**
				 * Executor entry point; execute reports its own failures, and anything still
				 * thrown is dropped so the pool thread ends.
				 */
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
	 * The listener reads the parsed body through getMessage on this object.
	 */
	public static class ParametersOut implements IServiceParametersOut {
		/**
		 * Gson target for the reply body, matched to JSON keys by field name; data is a single
		 * Location here, and the status, code and text read by the runnable come from Bean.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
			private Location data = null;
			private String ticket = null;
			private Paging paging = null;

			public Authenticate getAuthenticate() {
				return authenticate;
			}

			public Location getData() {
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

			public void setData(Location data) {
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

		private SimplifiedMessage message = null;

		public SimplifiedMessage getMessage() {
			return message;
		}

		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

	}

}
