/*
 * Builds and runs one remote group-name lookup and hands the parsed reply to a caller's listener.
 * A caller gets a ParametersIn from NewInstance, fills in items, offset and name, then calls
 * execute. Service.execute wraps the inputs in a ConnectionRunnable and runs it on the caller's
 * thread, or on a one-thread executor when the listener is an AsyncCallbackListener. The runnable
 * puts each non-null input into a query list, fetches the reply through Utility and parses it with
 * Gson into a SimplifiedMessage. It then calls onSuccess, onWarning or onError, re-logging in and
 * retrying once when the reply is ERROR with code 1006 and a token is present.
 */
package soa.api.group;

import com.pelmerex.AsyncCallbackListener;
import com.pelmerex.Error;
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

public interface UserGroup_FindGroupnameService {

	/**
	 * Last segment of the request path that ConnectionRunnable.execute builds, after auth.getURL()
	 * + "json/exec/" + auth.getApi() + "/".
	 */
	String SERVICE = "soa.api.group.find-groupname";

	public static class  NewInstance {

		/**
		 * The cast holds because getParemetersInInstance points the factory at this file's
		 * ParametersIn class before it creates the object.
		 */
		public static ParametersIn getInputData() {
			return (ParametersIn)UserGroup_FindGroupnameService.NewInstance.getInstance().getParemetersInInstance();
		}

		/**
		 * The factory is obtained through getInstance and its implementation class name is set
		 * just before create, so the name must be set on every call; another service could have
		 * left a different name.
		 */
		public static IService getInstance() {
			IServiceFactory.ServiceFactory mdtFactory = IServiceFactory.ServiceFactory.getInstance();
			mdtFactory.setImplementationClassName(Service.class.getName());
			return mdtFactory.create();
		}

		public static class Service implements IService {

			/**
			 * One request's worth of state: the credentials, the filled inputs and the wrapped
			 * listener. Service.execute runs it inline or hands it to an executor.
			 */
			public class ConnectionRunnable implements Runnable {

				private GeoQAuthenticate auth 				= null;
				private IServiceParametersIn p_mapIn 		= null;

				private ICallbackListener listener 			= null;

				public ConnectionRunnable(GeoQAuthenticate authenticate, IServiceParametersIn mapIn, ICallbackListener responselistener) {
					this.auth 				= authenticate;
					this.p_mapIn 			= mapIn;
					this.listener 			= new com.pelmerex.SingleOutcomeListener(responselistener);
				}

				/**
				 * Every path ends in one listener call. A null reply or unparsable JSON gives
				 * onError with the message "ERROR", a thrown exception gives onError("-1",
				 * "Connection error"), and a parsed reply goes by its response field.
				 */
				public void execute() {

					ParametersOut.SimplifiedMessage retorno = null;

					// mapOut is made before the request so that the same object, holding the
					// latest parsed message, reaches onSuccess or onWarning.
					IServiceParametersOutFactory.ServiceParametersOutFactory messageOutMapFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					messageOutMapFactory.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut mapOut = messageOutMapFactory.create();

					try {
						String pathRest = auth.getURL()+"json/exec/"+auth.getApi()+"/"+SERVICE;

						ArrayList<Extra> links = new ArrayList<Extra>();
						// Only non-null inputs become query entries, because the class-name test
						// passes for any non-null String. With items "10", offset null and name
						// "ops", links ends up as [items=10, name=ops]. An empty string is
						// non-null and is still sent.
						if (p_mapIn.getParametersNames() != null) {
							if (((ParametersIn)p_mapIn).getItems() != null && ((ParametersIn)p_mapIn).getItems().getClass().getName().equals("java.lang.String")) {
								links.add(new Extra("items", ((ParametersIn)p_mapIn).getItems().toString()));
							}
							if (((ParametersIn)p_mapIn).getOffset() != null && ((ParametersIn)p_mapIn).getOffset().getClass().getName().equals("java.lang.String")) {
								links.add(new Extra("offset", ((ParametersIn)p_mapIn).getOffset().toString()));
							}
							if (((ParametersIn)p_mapIn).getName() != null && ((ParametersIn)p_mapIn).getName().getClass().getName().equals("java.lang.String")) {
								links.add(new Extra("name", ((ParametersIn)p_mapIn).getName().toString()));
							}
						}
						Gson gson = new Gson();
						// A null reply means there is no body to parse, so an empty
						// SimplifiedMessage with message "ERROR" stands in, and its message code,
						// which is not set here, goes to onError.
						String msg = Utility.getInstance().retrieveGetString(pathRest, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), links);
						if (msg == null) {
							retorno = new ParametersOut.SimplifiedMessage();
							retorno.setMessage("ERROR");
							((ParametersOut)mapOut).setMessage(retorno);
							listener.onError(new Error(retorno.getMessageCode(), retorno.getMessage()));
							return;
						}
						try {
							// A reply that is not valid JSON lands in the catch below and is
							// reported as "ERROR". An exception thrown from a listener callback
							// inside this block is caught there too; after that callback's outcome
							// no onError is passed on.
							retorno = gson.fromJson(msg, ParametersOut.SimplifiedMessage.class);
							((ParametersOut)mapOut).setMessage(retorno);
							// The reply's response field picks the outcome: "ERROR", "WARNING" and
							// "OK" are handled in turn, and any other value, including null, goes
							// to onError at the end.
							if ("ERROR".equals(retorno.getResponse())) {

								// Probably token error
								if ("1006".equals(retorno.getMessageCode()) && auth.getToken() != null) {
									// Log in again as the same kind of user
									switch (auth.getUserType()) {
									// The login call matches the user type that auth reports. For
									// a type outside these four cases no login is run, and the
									// retry below still goes ahead with the current token.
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
									// Retry connection
									msg = Utility.getInstance().retrieveGetString(pathRest, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), links);
									// There is only one retry. A second ERROR, even with code 1006
									// again, goes straight to onError without another login.
									if (msg == null) {
										retorno = new ParametersOut.SimplifiedMessage();
										retorno.setMessage("ERROR");
										((ParametersOut)mapOut).setMessage(retorno);
										listener.onError(new Error(retorno.getMessageCode(), retorno.getMessage()));
										return;
									}
									try {
										retorno = gson.fromJson(msg, ParametersOut.SimplifiedMessage.class);
										((ParametersOut)mapOut).setMessage(retorno);
										if ("ERROR".equals(retorno.getResponse())) {
											listener.onError(new Error(retorno.getMessageCode(), retorno.getMessage()));
											return;
										} else if ("WARNING".equals(retorno.getResponse())) {
											listener.onWarning(mapOut);
											return;
										} else if ("OK".equals(retorno.getResponse())) {
											listener.onSuccess(mapOut);
											return;
										} else {
											listener.onError(new Error(retorno.getMessageCode(), retorno.getMessage()));
										}
										// Reached only after the final else has called onError for
										// an unknown response value.
										return;
									} catch (Exception exe) {
										retorno = new ParametersOut.SimplifiedMessage();
										retorno.setMessage("ERROR");
										((ParametersOut)mapOut).setMessage(retorno);
										listener.onError(new Error(retorno.getMessageCode(), retorno.getMessage()));
										return;
									}
								} else {
									// An ERROR with any other code, or with a null token, is
									// passed on with the server's own code and message and is
									// never retried.
									listener.onError(new Error(retorno.getMessageCode(), retorno.getMessage()));
									return;
								}
							} else if ("WARNING".equals(retorno.getResponse())) {
								listener.onWarning(mapOut);
								return;

							} else if ("OK".equals(retorno.getResponse())) {
								listener.onSuccess(mapOut);
								return;

							} else {
								// There is no return here, but nothing follows inside the try, so
								// execute still ends after this call.
								listener.onError(new Error(retorno.getMessageCode(), retorno.getMessage()));
							}
						} catch (Exception exe) {
							retorno = new ParametersOut.SimplifiedMessage();
							retorno.setMessage("ERROR");
							((ParametersOut)mapOut).setMessage(retorno);
							listener.onError(new Error(retorno.getMessageCode(), retorno.getMessage()));
							return;
						}
					} catch (Exception exe) {
						// Connection error
						listener.onError(new Error("-1","Connection error"));
						return;
					}
				}

				/**
				 * The Future from executor.submit is never kept, so anything execute throws is
				 * dropped here instead of reaching a caller.
				 */
				@Override
				public void run() {
					try {
						execute();
						return;
					} catch (Exception exe) {
						return;
					}
				}
			}

			/**
			 * With an AsyncCallbackListener, the work runs on a new single-thread pool. shutdown
			 * only stops new tasks, so the submitted one still finishes and then the thread ends.
			 * With any other listener, execute runs on the caller's thread, so the callbacks
			 * happen before this method returns.
			 */
			@Override
			public void execute(GeoQAuthenticate datamartAuth, IServiceParametersIn p_mapIn, ICallbackListener responselistener) {

				try {
					ConnectionRunnable runnable = new ConnectionRunnable(datamartAuth, p_mapIn, responselistener);
					if (responselistener instanceof AsyncCallbackListener) {
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);			//runs the runnable independent
						executor.shutdown();
					} else {
						runnable.execute();
					}
				} catch (Exception e) {
					// This reaches the caller's raw listener, not the wrapper made inside
					// ConnectionRunnable, for example when building the runnable throws.
					responselistener.onError(new Error("-1","Connection error"));
				}
			}

			@Override
			public IServiceParametersIn getParemetersInInstance() {
				// Same factory pattern as getInstance: the class name is set before create so the
				// object returned is this file's ParametersIn.
				IServiceParametersInFactory.ServiceParametersInFactory mdtParemetersInFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				mdtParemetersInFactory.setImplementationClassName(UserGroup_FindGroupnameService.ParametersIn.class.getName());
				return mdtParemetersInFactory.create();
			}

			@Override
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory mdtParemetersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				mdtParemetersOutFactory.setImplementationClassName(UserGroup_FindGroupnameService.ParametersOut.class.getName());
				return mdtParemetersOutFactory.create();
			}
		}	// Service

	}  // NewInstance

	/**
	* <p>
	*<pre>
	*<b><i>UserGroup_FindGroupnameService.ParametersIn</i></b>
	*<b>Description: </b><p>Class for store the input parameters to execute the Service</p>
	*</pre>
	*/
	public static class ParametersIn implements IServiceParametersIn {

		/**
		 * Set only by withAsynchronousExecution and passed on to Utility as a flag. Whether the
		 * request runs on another thread depends only on the listener type in Service.execute.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		/**
		 * A null input field leaves its query entry out of the request entirely.
		 */
		private String i_items = null;
		private String i_offset = null;
		private String i_name = null;

		/**
		 * Static and filled once when the class loads, so every instance shares the same
		 * name-to-type map.
		 */
		private static HashMap<String,String> m_hmTypes = new HashMap<String,String>();

		static {
			// read the parameters types
			m_hmTypes.put("i_items", "java.lang.String");
			m_hmTypes.put("i_offset", "java.lang.String");
			m_hmTypes.put("i_name", "java.lang.String");
		}

		/**
		 * Each with* and set* method returns this, so a caller can chain them and end with
		 * execute.
		 */
		public UserGroup_FindGroupnameService.ParametersIn withAsynchronousExecution() {
			isAsync = true;
			return this;
		}

		public UserGroup_FindGroupnameService.ParametersIn withScheduleCron(String scheduledDate) {
			this.scheduled = scheduledDate;
			return this;
		}

		public UserGroup_FindGroupnameService.ParametersIn withExtra(String extra) {
			this.extra = extra;
			return this;
		}

		public UserGroup_FindGroupnameService.ParametersIn withTimeZone(String timez) {
			this.timezone = timez;
			return this;
		}

		/**
		 * Each call asks NewInstance for a new Service, so nothing is kept between calls except
		 * what this object holds.
		 */
		public void execute(GeoQAuthenticate authenticate, ICallbackListener responselistener) {
			UserGroup_FindGroupnameService.NewInstance.getInstance().execute(authenticate, this, responselistener);
		}

		/**
		*  This will return the Input parameter named <b>i_items</b>.
		*<p>
		*<b>Type: </b><i>java.lang.String</i>
		*</p>
		*/
		public String getItems() {
			return i_items;
		}

		/**
		*  This afect the Input parameter named <b>i_items</b>.
		*<p>
		*<b>Type: </b><i>java.lang.String</i>
		*</p>
		*/
		public UserGroup_FindGroupnameService.ParametersIn setItems(String p_items) {
			i_items = p_items;
			return this;
		}
		/**
		*  This will return the Input parameter named <b>i_offset</b>.
		*<p>
		*<b>Type: </b><i>java.lang.String</i>
		*</p>
		*/
		public String getOffset() {
			return i_offset;
		}

		/**
		*  This afect the Input parameter named <b>i_offset</b>.
		*<p>
		*<b>Type: </b><i>java.lang.String</i>
		*</p>
		*/
		public UserGroup_FindGroupnameService.ParametersIn setOffset(String p_offset) {
			i_offset = p_offset;
			return this;
		}
		/**
		*  This will return the Input parameter named <b>i_name</b>.
		*<p>
		*<b>Type: </b><i>java.lang.String</i>
		*</p>
		*/
		public String getName() {
			return i_name;
		}

		/**
		*  This afect the Input parameter named <b>i_name</b>.
		*<p>
		*<b>Type: </b><i>java.lang.String</i>
		*</p>
		*/
		public UserGroup_FindGroupnameService.ParametersIn setName(String p_name) {
			i_name = p_name;
			return this;
		}

		@Override
		public String getScheduled() {
			return scheduled;
		}

		@Override
		public boolean isAsync() {
			return isAsync;
		}

		@Override
		public String getTimeZone() {
			return timezone;
		}

		@Override
		public String getExtraHeader() {
			return extra;
		}

		@Override
		public String[] getParametersNames() {
			// The order here lines up with getParametersTypes, and ConnectionRunnable only checks
			// that this array is non-null.
			return  new String[] {"i_items","i_offset","i_name",};
		}

		@Override
		public String getParameterType(String name) {
			// The map is filled statically, so the null branch does not occur here. Only keys with
			// the i_ prefix match: "i_name" gives "java.lang.String", while "name" gives null.
			if (m_hmTypes != null)
				return m_hmTypes.get(name);
			else
				return null;
		}

		@Override
		public String[] getParametersTypes() {
			return  new String[] {"java.lang.String","java.lang.String","java.lang.String",};
		}
	}

	/**
	* <b>UserGroup_FindGroupnameService.ParametersOut</b>
	*<b>Description: </b><p>Class for receive the Output parameters from the Service</p>
	*/
	public static class ParametersOut implements IServiceParametersOut {
		private ParametersOut.SimplifiedMessage message = null;

		/**
		*  This will return the message object from the response Output parameter named <b>message</b>.
		*/
		public UserGroup_FindGroupnameService.ParametersOut.SimplifiedMessage getMessage() {
			return message;
		}

		/**
		*  This will set the message object for this Output parameter named <b>message</b>.
		*/
		public void setMessage(ParametersOut.SimplifiedMessage message) {
			this.message = message;
		}

		/**
		 * Gson fills these fields from the reply JSON by matching field names, and fields missing
		 * from the reply stay null. The response, message code and message that ConnectionRunnable
		 * reads come from Bean.
		 */
		public static class SimplifiedMessage extends Bean {
			private String type = null;
			private Authenticate authenticate = null;
			private List<Data> data = null;
			private String ticket = null;
			private Paging paging = null;

			public Authenticate getAuthenticate() {
				return authenticate;
			}
			public List<Data> getData() {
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
			public void setData(List<Data> data) {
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
		} // class SimplifiedMessage
	}

}
