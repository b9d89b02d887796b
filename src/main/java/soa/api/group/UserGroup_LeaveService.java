/*
 * Sends a POST to the group-leave endpoint and reports the JSON reply to a callback listener.
 * Callers fill a ParametersIn (id, resource id, async flag, cron schedule, time zone, extra
 * header) and call its execute, which gets a fresh Service from the factory. Service runs a
 * ConnectionRunnable on a one-thread executor when the listener is an AsyncCallbackListener, or
 * else on the calling thread. The runnable builds the URL, posts, parses the reply into
 * ParametersOut.SimplifiedMessage with Gson and picks onSuccess, onWarning or onError from its
 * response field, logging in again and retrying once on error code 1006.
 */
package soa.api.group;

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

public interface UserGroup_LeaveService {
	/**
	 * Service key used as the last fixed segment of the request URL.
	 */
	public static final String SERVICE = "soa.api.group.leave";

	public static class NewInstance {

		/**
		 * The implementation class name is set on the factory before create so that the factory
		 * builds this file's Service.
		 */
		public static IService getInstance() {
			IServiceFactory.ServiceFactory p_oFactory = IServiceFactory.ServiceFactory.getInstance();
			p_oFactory.setImplementationClassName(Service.class.getName());
			return p_oFactory.create();
		}
		
		/**
		 * Returns an empty ParametersIn; the cast holds because getParemetersInInstance names
		 * ParametersIn as the class to build.
		 */
		public static ParametersIn getInputData() {
			return (ParametersIn)getInstance().getParemetersInInstance();
		}
		
		public static class Service implements IService {

			public Service() {
			}

			/**
			 * The listener type picks the thread. An AsyncCallbackListener gets a new one-thread
			 * executor per call, shut down right after submit so its thread ends once the task
			 * finishes. Any other listener runs the request on the caller's thread, which blocks
			 * until the request is done. An exception thrown here is reported to the caller's own
			 * listener as code -1.
			 */
			public void execute(GeoQAuthenticate p_oAuth, IServiceParametersIn p_mapIn, ICallbackListener p_oListener) {
				try {
					Runnable r = new ConnectionRunnable(p_oAuth, p_mapIn, p_oListener);
					if (p_oListener instanceof AsyncCallbackListener) {
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(r);
						executor.shutdown();
					} else {
						((ConnectionRunnable)r).execute();
					}
				} catch (Exception p_oException) {
					p_oListener.onError(new com.pelmerex.Error("-1","Connection error"));
				}
			}

			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory p_oFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				p_oFactory.setImplementationClassName(ParametersIn.class.getName());
				return p_oFactory.create();
			}
			
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory p_oFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				p_oFactory.setImplementationClassName(ParametersOut.class.getName());
				return p_oFactory.create();
			}
			/**
			 * Carries one request; every outcome goes through the SingleOutcomeListener built
			 * around the caller's listener, not through the caller's listener directly.
			 */
			public class ConnectionRunnable implements Runnable {

				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;

				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}

				/**
				 * The output object is made first so each branch can attach the parsed or
				 * synthetic message before a callback. A null reply, an unparsable reply, or a
				 * response other than ERROR, WARNING or OK ends in onError; an exception outside
				 * the parse, such as from URL building or the transport, ends in onError with code
				 * -1.
				 */
				public void execute() {
					ParametersOut p_mapOut = null;

					IServiceParametersOutFactory.ServiceParametersOutFactory p_oFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					p_oFactory.setImplementationClassName(ParametersOut.class.getName());
					p_mapOut = (ParametersOut) p_oFactory.create();
					try {
						// Example: with getApi() returning "v1", the URL is the base from getURL()
						// followed by "json/exec/v1/soa.api.group.leave", so the base must end in
						// a slash or the segments run together.
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;

						ArrayList<Extra> extras = new ArrayList<Extra>();
						// A non-null id is always a String, so the class-name test passes whenever
						// an id is set and the id travels as an Extra. The resource id goes into
						// the path instead: "42" makes the URL end in "/soa.api.group.leave/42".
						if (this.p_mapIn !=null && this.p_mapIn.getParametersNames()!=null) {
							if (((ParametersIn)p_mapIn).getId()!=null && ((ParametersIn)p_mapIn).getId().getClass().getName().equals("java.lang.String")) {
								extras.add(new Extra("id", ((ParametersIn)p_mapIn).getId().toString()));
							}
							if (((ParametersIn)p_mapIn).getResourceId()!=null) {
								url += "/" + ((ParametersIn)p_mapIn).getResourceId().toString();
							}
						}
						
						Gson gson = new Gson();
						// The async flag, cron schedule, time zone and extra header are passed
						// from the input to the transport unchanged.
						String response = Utility.getInstance().retrievePostString(url, auth.getToken(), this.p_mapIn.isAsync(),
								this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(),
								extras);
								
						// No reply body: a new message with text "ERROR" is attached and reported;
						// its message code is never set in this file.
						if (response==null) {
							ParametersOut.SimplifiedMessage p_oMsg = new ParametersOut.SimplifiedMessage();
							p_oMsg.setMessage("ERROR");
							p_mapOut.setMessage(p_oMsg);
							listener.onError(new com.pelmerex.Error(p_oMsg.getMessageCode(),p_oMsg.getMessage()));
							return;
						}
						try {
							ParametersOut.SimplifiedMessage p_oMsg = gson.fromJson(response, ParametersOut.SimplifiedMessage.class);
							p_mapOut.setMessage(p_oMsg);
							// A retry happens only for an ERROR reply carrying code 1006 while a
							// token is held; any other ERROR goes straight to onError.
							if ("ERROR".equals(p_oMsg.getResponse())) {	
								// Code 1006: log in again with the same user type and retry once
								if ("1006".equals(p_oMsg.getMessageCode()) && auth.getToken()!=null) {
									// Logs in again in the same mode so auth holds a new token for
									// the retry; a user type matching no case skips the login but
									// still retries with the old token.
									int iUserType = auth.getUserType();
									switch (iUserType) {
										case GeoQAuthenticate.APPLICATION_USER_AUTH:
											auth.getLogin().loginAsApplication();
											break;
										case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
											auth.getLogin().loginAsDevice();	
											break;
										case GeoQAuthenticate.REGISTERED_USER_AUTH:
											auth.getLogin().loginAsUser();
											break;
										case GeoQAuthenticate.ANONYMOUS_AUTH:
											auth.getLogin().loginAsAnonymous();
											break;
									}								
									// The retry reuses the same URL and extras and is sent once;
									// an ERROR reply to it, even 1006, is reported without another
									// attempt.
									String response2 = Utility.getInstance().retrievePostString(url, auth.getToken(), this.p_mapIn.isAsync(),
											this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(),
											extras);
									if (response2==null) {
										ParametersOut.SimplifiedMessage p_oMsg2 = new ParametersOut.SimplifiedMessage();
										p_oMsg2.setMessage("ERROR");
										p_mapOut.setMessage(p_oMsg2);
										listener.onError(new com.pelmerex.Error(p_oMsg2.getMessageCode(),p_oMsg2.getMessage()));
										return;
									}
									try {
										ParametersOut.SimplifiedMessage p_oMsg2 = gson.fromJson(response2, ParametersOut.SimplifiedMessage.class);
										p_mapOut.setMessage(p_oMsg2);
										if ("ERROR".equals(p_oMsg2.getResponse())) {
											listener.onError(new com.pelmerex.Error(p_oMsg2.getMessageCode(),p_oMsg2.getMessage()));
											return;
										}
										if ("WARNING".equals(p_oMsg2.getResponse())) {
											listener.onWarning(p_mapOut);
											return;
										}
										if ("OK".equals(p_oMsg2.getResponse())) {
											listener.onSuccess(p_mapOut);
											return;
										} else {
											listener.onError(new com.pelmerex.Error(p_oMsg2.getMessageCode(), p_oMsg2.getMessage()));
										}											
									} catch (Exception p_oException) {
										// Reached when the retry reply fails to parse or a
										// callback above throws; both are reported as an "ERROR"
										// message.
										ParametersOut.SimplifiedMessage p_oMsg2 = new ParametersOut.SimplifiedMessage();
										p_oMsg2.setMessage("ERROR");
										p_mapOut.setMessage(p_oMsg2);
										listener.onError(new com.pelmerex.Error(p_oMsg2.getMessageCode(),p_oMsg2.getMessage()));
									}
								} else {
									listener.onError(new com.pelmerex.Error(p_oMsg.getMessageCode(),p_oMsg.getMessage()));
								}
								// Keeps an ERROR reply, retried or not, from falling into the
								// WARNING and OK checks below.
								return;
							}
							// WARNING and OK both hand over the filled ParametersOut, whose
							// message holds the parsed reply.
							if ("WARNING".equals(p_oMsg.getResponse())) {
								listener.onWarning(p_mapOut);
								return;
							}
							if ("OK".equals(p_oMsg.getResponse())) {
								listener.onSuccess(p_mapOut);
								return;
							} else {
								listener.onError(new com.pelmerex.Error(p_oMsg.getMessageCode(), p_oMsg.getMessage()));
							}
						} catch (Exception p_oException) {
							// Parse failures of the first reply and exceptions thrown by the
							// callbacks in this block end up here.
							ParametersOut.SimplifiedMessage p_oMsg = new ParametersOut.SimplifiedMessage();
							p_oMsg.setMessage("ERROR");
							p_mapOut.setMessage(p_oMsg);
							listener.onError(new com.pelmerex.Error(p_oMsg.getMessageCode(),p_oMsg.getMessage()));
						}
					} catch (Exception p_oException) {
						listener.onError(new com.pelmerex.Error("-1","Connection error"));
					}
				}

				/**
				 * Executor entry point; execute already turns its own failures into onError calls,
				 * and anything that still escapes is dropped so the pool thread ends quietly.
				 */
				public void run() {
					try {
						execute();
					} catch (Exception p_oException) {
					}
				}

			}
			
		}
		
	}
	
	/**
	 * Input for one leave request; setters return this so calls can chain before execute.
	 * m_hmTypes maps each field name to its type name and is filled by the static blocks when the
	 * class loads.
	 */
	public static class ParametersIn implements IServiceParametersIn {
		private static HashMap<String,String> m_hmTypes = new HashMap<String,String>();
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		
		private String i_id = null;
		static {
			m_hmTypes.put("i_id","java.lang.String");
		}

	

		
		private String i_resourceId = null;
		static {
			m_hmTypes.put("i_resourceId","java.lang.String");
		}

	
		public ParametersIn() {
		}

		/**
		 * Each call builds a new Service through the factory, so requests share no service object.
		 */
		public void execute(GeoQAuthenticate p_oAuth, ICallbackListener p_oListener) {
			NewInstance.getInstance().execute(p_oAuth, (IServiceParametersIn)this, p_oListener);
		}
	
		public String getId() {
			return i_id;
		}

	
		public ParametersIn setId(String p_oId) {
			i_id = p_oId;
			return this;
		}
	

		
		public String getResourceId() {
			return i_resourceId;
		}

	
		public ParametersIn setResourceId(String p_oResourceId) {
			i_resourceId = p_oResourceId;
			return this;
		}
	
		
		/**
		 * Looks up a field name such as "i_id"; a name not in the map, such as "id", gives null.
		 */
		public String getParameterType(String p_sParameter) {
			return (m_hmTypes!=null? m_hmTypes.get(p_sParameter) : null);
		}

		/**
		 * The type at each position belongs to the name at the same position in
		 * getParametersNames, so both arrays and m_hmTypes must change together when a field is
		 * added.
		 */
		public String[] getParametersTypes() {
			return new String[] {
					"java.lang.String",
				
					"java.lang.String"
				};
		}
		
		/**
		 * The request builder only tests this array for null before reading the id and resource
		 * id.
		 */
		public String[] getParametersNames() {
			return new String[] {
					"i_id",
				
					"i_resourceId"
				};
		}
		
		public String getExtraHeader() {
			return extra;
		}
		
		public ParametersIn withExtra(String p_sExtra) {
			extra = p_sExtra;
			return this;
		}
		
		public boolean isAsync() {
			return isAsync;
		}
		
		/**
		 * Sets the async flag sent with the request; which thread runs the request depends only on
		 * the listener type.
		 */
		public ParametersIn withAsynchronousExecution() {
			isAsync = true;
			return this;
		}
		
		public String getScheduled() {
			return scheduled;
		}
		
		/**
		 * Cron text is passed to the transport unchanged; nothing here checks its syntax.
		 */
		public ParametersIn withScheduleCron(String p_sCron) {
			scheduled = p_sCron;
			return this;
		}	
		
		public String getTimeZone() {
			return timezone;
		}
		
		public ParametersIn withTimeZone(String p_sTimezone) {
			timezone = p_sTimezone;
			return this;
		}
	
	}
	
	/**
	 * Result handed to onSuccess or onWarning; it holds just the parsed reply message.
	 */
	public static class ParametersOut implements IServiceParametersOut {

		private SimplifiedMessage message = null;
	
		public SimplifiedMessage getMessage() {
			return message;
		}
		public void setMessage(SimplifiedMessage p_oMessage) {
			message = p_oMessage;
		}
		
		/**
		 * Gson target for the reply: JSON keys fill fields of the same name, and keys with no
		 * matching field are ignored. Response, message code and message are read through getters
		 * inherited from Bean.
		 */
		public static class SimplifiedMessage extends Bean {

			private String type = null;
			public String getType() {
				return type;
			}
			
			private Authenticate authenticate = null;
			/**
			 * For this service the reply's data entries are ResourceId objects.
			 */
			private List<ResourceId> data = null;
			private String ticket = null;
			private Paging paging = null;

			public Authenticate getAuthenticate()
			{
			return this.authenticate;
			}

			public List<ResourceId> getData() {
				return this.data;
			}

			public Paging getPaging() {
				return this.paging;
			}

			public String getTicket() {
				return this.ticket;
			}

			public void setAuthenticate(Authenticate paramAuthenticate)
			{
			this.authenticate = paramAuthenticate;
			}

			public void setData(List<ResourceId> paramData) {
				this.data = paramData;
			}

			public void setPaging(Paging paramPaging) {
				this.paging = paramPaging;
			}

			public void setTicket(String paramTicket) {
				this.ticket = paramTicket;
			}

			public void setType(String paramType) {
				this.type = paramType;
			}

			
		}
		
	}

	
}
