/*
 * Sends one request to a remote JSON endpoint and reports the reply through a callback listener. A
 * caller fills a ParametersIn through its chained setters and calls its execute, which asks
 * NewInstance for a Service. The Service wraps the call in a ConnectionRunnable and runs it on a
 * one-thread executor when the listener is an AsyncCallbackListener, otherwise on the calling
 * thread. The runnable turns each non-null input into a named Extra, posts them with Utility,
 * parses the reply with Gson into ParametersOut.SimplifiedMessage, and calls onSuccess, onWarning
 * or onError according to its response value. On message code 1006 it logs in again and posts a
 * second time.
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
 * Member types of an interface are implicitly public and static, so NewInstance, ParametersIn and
 * ParametersOut need no enclosing object, and SERVICE is a public constant.
 */
public interface  User_CreateService {


		/***
		 * SERVICE
		 */
		static final String SERVICE="soa.api.user.create";

		/**
		 * Static entry points that hand out Service and ParametersIn objects; each call goes
		 * through the factory again rather than reusing an earlier result.
		 */
		public static class NewInstance {/** Get input parameters for input data */
		
		/**
		 * Builds a Service only to ask it for its input type; the cast holds because
		 * getParemetersInInstance gives the factory the ParametersIn class name before create.
		 */
		public static ParametersIn getInputData()
		{
			return (User_CreateService.ParametersIn) NewInstance.getInstance().getParemetersInInstance();
		}
		
		/***
		 * API Service Factory
		 * @return  API service
		 */
		public static  IService getInstance() {
			// setImplementationClassName has to come before create, since create learns which
			// class to build only from that name.
			IServiceFactory.ServiceFactory f = IServiceFactory.ServiceFactory.getInstance();
			f.setImplementationClassName(Service.class.getName());
			return (IService) f.create();
			}
		

			/***
			 * Connection Worker
			 */
			public static class Service implements IService{
			/***
			 * Run async or sync 
			 */
			@Override
			public void execute(GeoQAuthenticate auth,
					IServiceParametersIn parameters, ICallbackListener listener) {
				
				// Anything thrown while building or starting the worker goes to the caller's own
				// listener, not to the wrapper the runnable uses.
				try {
					
						ConnectionRunnable conn = new  ConnectionRunnable(auth,parameters,listener);
						// Only an AsyncCallbackListener moves the work off the calling thread;
						// with any other listener the callback happens before this method returns.
						if (listener instanceof AsyncCallbackListener)
						{
							// A new single-thread pool per call; shutdown right after submit still
							// lets the queued task run, then lets the thread end, so no pool
							// outlives the request.
							ExecutorService executor = Executors.newFixedThreadPool(1);
						 	executor.submit(conn);
						 	executor.shutdown();
						}
						else
						{
							// The synchronous path calls execute directly, not run, so anything
							// escaping it reaches the catch below instead of being dropped as in
							// run.
							conn.execute();
						}

				} catch(Exception oErr){
							listener.onError(new com.pelmerex.Error("-1","Connection error"));
				}

			
			}

			@Override
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory f = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				f.setImplementationClassName(ParametersIn.class.getName());
				return (IServiceParametersIn) f.create();
			}

			/**
			 * ConnectionRunnable repeats these three factory lines itself rather than calling this
			 * method.
			 */
			@Override
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory f = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				f.setImplementationClassName(ParametersOut.class.getName());
				return (IServiceParametersOut) f.create();	
			}
			
			/***
			 * Connection Worker Runnable
			 */
			public  class ConnectionRunnable implements Runnable{
				
						private GeoQAuthenticate auth =null;
						private IServiceParametersIn parametersIn = null;
						private ICallbackListener listener = null;
						
						
						
						/**
						 * Stores the inputs for execute; the caller's listener is wrapped in a
						 * SingleOutcomeListener, and every callback inside execute goes to that
						 * wrapper.
						 */
						public  ConnectionRunnable(GeoQAuthenticate auth,IServiceParametersIn parameters,ICallbackListener listener)
						{
							this.auth = auth;
							this.parametersIn = parameters;
							this.listener = new com.pelmerex.SingleOutcomeListener(listener);
						}

						@Override
						public void run() {
							// On the executor thread an exception escaping execute is dropped
							// here, so the listener hears nothing about it.
							try
							{
								this.execute();
							}catch(Exception oErr){}
						}

						/***
						 * Execute service
						 */
						public void execute() {
								// A fresh ParametersOut per run; it is handed to onSuccess and
								// onWarning, and it receives the parsed or substitute message
								// before every callback except the connection-error one.
								IServiceParametersOutFactory.ServiceParametersOutFactory f = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
								f.setImplementationClassName(ParametersOut.class.getName());
								ParametersOut parametersOut = (ParametersOut) f.create();
								try{
								// With getURL returning U and getApi returning A, the address is U
								// + "json/exec/" + A + "/soa.api.user.create"; no separator is
								// added after U, so U has to end with one.
								String url = auth.getURL()+"json/exec/"+auth.getApi()+"/"+SERVICE;
								// Request fields in insertion order. The block below runs exactly
								// when parametersIn is non-null, since getParametersNames always
								// returns a new array.
								ArrayList<Extra> req = new ArrayList<Extra>();
									
								/***
								 * Input parameters processing
								 */
								if (parametersIn !=null?parametersIn.getParametersNames()!=null:false){
									// Each getter is typed String, a final class, so the
									// class-name test passes for every non-null value. Set fields
									// are sent under the names below, without the i_ prefix, and
									// null ones are left out. With only email and username set,
									// req holds two Extras: email, then username.
									if (((ParametersIn) parametersIn).getExtra()!=null?((ParametersIn) parametersIn).getExtra().getClass().getName().equals("java.lang.String"):false){
											req.add(new Extra("extra",((ParametersIn) parametersIn).getExtra().toString()));
									}
									if (((ParametersIn) parametersIn).getVersion()!=null?((ParametersIn) parametersIn).getVersion().getClass().getName().equals("java.lang.String"):false){
											req.add(new Extra("version",((ParametersIn) parametersIn).getVersion().toString()));
									}
									if (((ParametersIn) parametersIn).getPassword()!=null?((ParametersIn) parametersIn).getPassword().getClass().getName().equals("java.lang.String"):false){
											req.add(new Extra("password",((ParametersIn) parametersIn).getPassword().toString()));
									}
									if (((ParametersIn) parametersIn).getKey()!=null?((ParametersIn) parametersIn).getKey().getClass().getName().equals("java.lang.String"):false){
											req.add(new Extra("key",((ParametersIn) parametersIn).getKey().toString()));
									}
									if (((ParametersIn) parametersIn).getEmail()!=null?((ParametersIn) parametersIn).getEmail().getClass().getName().equals("java.lang.String"):false){
											req.add(new Extra("email",((ParametersIn) parametersIn).getEmail().toString()));
									}
									if (((ParametersIn) parametersIn).getDeviceId()!=null?((ParametersIn) parametersIn).getDeviceId().getClass().getName().equals("java.lang.String"):false){
											req.add(new Extra("deviceId",((ParametersIn) parametersIn).getDeviceId().toString()));
									}
									if (((ParametersIn) parametersIn).getNotificationsToken()!=null?((ParametersIn) parametersIn).getNotificationsToken().getClass().getName().equals("java.lang.String"):false){
											req.add(new Extra("notificationsToken",((ParametersIn) parametersIn).getNotificationsToken().toString()));
									}
									if (((ParametersIn) parametersIn).getDevice()!=null?((ParametersIn) parametersIn).getDevice().getClass().getName().equals("java.lang.String"):false){
											req.add(new Extra("device",((ParametersIn) parametersIn).getDevice().toString()));
									}
									if (((ParametersIn) parametersIn).getUsername()!=null?((ParametersIn) parametersIn).getUsername().getClass().getName().equals("java.lang.String"):false){
											req.add(new Extra("username",((ParametersIn) parametersIn).getUsername().toString()));
									}
									if (((ParametersIn) parametersIn).getPlatform()!=null?((ParametersIn) parametersIn).getPlatform().getClass().getName().equals("java.lang.String"):false){
											req.add(new Extra("platform",((ParametersIn) parametersIn).getPlatform().toString()));
									}
									

								}//if parameters names!=null

								Gson gson = new Gson();
								// Posts the fields with the current token and with the async flag,
								// schedule, time zone and header value from ParametersIn; the
								// retry below reuses the same list and settings unchanged.
								String ret = Utility.getInstance().retrievePostString(url,auth.getToken(),parametersIn.isAsync(),parametersIn.getScheduled(),parametersIn.getTimeZone(),parametersIn.getExtraHeader(), req);
								// A null reply skips parsing and goes to the else branch, which
								// reports ERROR without any retry.
								if (ret != null) {
									try {
											// Gson fills the message by matching JSON keys to
											// field names; getResponse and getMessageCode are
											// inherited, not declared in SimplifiedMessage.
											ParametersOut.SimplifiedMessage m = (ParametersOut.SimplifiedMessage) gson.fromJson(ret,ParametersOut.SimplifiedMessage.class);
											parametersOut.setMessage(m);
											
											if ("ERROR".equals(m.getResponse())) {									
												// The retry needs both code 1006 and a non-null
												// token; any other ERROR goes straight to onError. A
												// user type matching none of the four cases logs in
												// with nothing and still posts again. This happens
												// once only: a second 1006 is reported as an error.
												if ("1006".equals(m.getMessageCode())&& auth.getToken()!=null) {
													// expired session: log in again with the same user type, then retry once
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
													// auth.getToken() is read again here, so this post
													// sends whatever token auth holds after the login
													// above.
													String retr = Utility.getInstance().retrievePostString(url,auth.getToken(),parametersIn.isAsync(),parametersIn.getScheduled(),parametersIn.getTimeZone(),parametersIn.getExtraHeader(), req);
													// A null reply to the retry is reported the same way as
													// an unparsable one.
													if (retr==null) {
														// Replaces the first reply's message, so that
														// reply's code is not reported for this failure.
														m = new ParametersOut.SimplifiedMessage();
														m.setMessage("ERROR");
														parametersOut.setMessage(m);
														listener.onError(new com.pelmerex.Error(m.getMessageCode(),m.getMessage()));
														return;
													}
													// This try also covers the callbacks, so an
													// exception thrown inside onError, onWarning or
													// onSuccess lands in the catch below and causes
													// another onError call.
													try{
														m = (ParametersOut.SimplifiedMessage) gson.fromJson(retr,ParametersOut.SimplifiedMessage.class);
														parametersOut.setMessage(m);
														// A response other than ERROR, WARNING or OK goes to onError,
														// here and on the first reply.
														if ("ERROR".equals(m.getResponse())) {
															listener.onError(new com.pelmerex.Error(m.getMessageCode(),m.getMessage()));
															return;
														} else if ("WARNING".equals(m.getResponse())) {
															listener.onWarning(parametersOut);
															return;
														} else if ("OK".equals(m.getResponse())) {
															listener.onSuccess(parametersOut);
															return;
														} else {
															listener.onError(new com.pelmerex.Error(m.getMessageCode(), m.getMessage()));
														} 
													} catch (Exception oErr) {
															// The retry reply could not be parsed, or a callback
															// threw; the message is replaced by a fresh one
															// carrying only the text ERROR.
															m = new ParametersOut.SimplifiedMessage();
															m.setMessage("ERROR");
															parametersOut.setMessage(m);
															listener.onError(new com.pelmerex.Error(m.getMessageCode(),m.getMessage()));
													}
												} else {
														// ERROR with any other code, or 1006 with no token,
														// is reported with the server's own code and text.
														listener.onError(new com.pelmerex.Error(m.getMessageCode(),m.getMessage()));
														return;
												}
											} else if ("WARNING".equals(m.getResponse())) {
													// WARNING and OK hand over the whole ParametersOut,
													// so listeners read the reply from it rather than
													// from an Error.
													listener.onWarning(parametersOut);
											} else if ("OK".equals(m.getResponse())) {
													listener.onSuccess(parametersOut);
											} else {
												listener.onError(new com.pelmerex.Error(m.getMessageCode(), m.getMessage()));
											}				
									} catch (Exception oErr) {
												// Reached when Gson fails on the first reply, when a
												// callback above throws, or when the retry post
												// throws; each case becomes an onError carrying a
												// fresh ERROR message.
												ParametersOut.SimplifiedMessage m = new ParametersOut.SimplifiedMessage();
												m.setMessage("ERROR");
												parametersOut.setMessage(m);
												listener.onError(new com.pelmerex.Error(m.getMessageCode(),m.getMessage()));
									}
										
								}
								else
								{
							
									// A null first reply is reported as ERROR whatever the auth
									// state, with no login attempt.
									ParametersOut.SimplifiedMessage m = new ParametersOut.SimplifiedMessage();
									m.setMessage("ERROR");
									parametersOut.setMessage(m);
									listener.onError(new com.pelmerex.Error(m.getMessageCode(),m.getMessage()));
								}
						}
						catch (Exception oErr) {
									// Catches failures outside the parse block, such as building
									// the request or the first post throwing; the code "-1" marks
									// them. A throw from the retry post is caught by the parse
									// handler instead.
									listener.onError(new com.pelmerex.Error("-1","Connection error"));
						}
				}
		}
		}		
	}
	/***
	 * Implementation Class Parameters In section
	 */		
	public class ParametersIn implements IServiceParametersIn {

							
							/**
							 * Maps each input field name, with its i_ prefix, to its type name;
							 * getParameterType reads it and gets null for any other name.
							 */
							private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
							
							static
							{
								m_hmTypes.put("i_extra", "java.lang.String");
								
								m_hmTypes.put("i_version", "java.lang.String");
								
								m_hmTypes.put("i_password", "java.lang.String");
								
								m_hmTypes.put("i_key", "java.lang.String");
								
								m_hmTypes.put("i_email", "java.lang.String");
								
								m_hmTypes.put("i_deviceId", "java.lang.String");
								
								m_hmTypes.put("i_notificationsToken", "java.lang.String");
								
								m_hmTypes.put("i_device", "java.lang.String");
								
								m_hmTypes.put("i_username", "java.lang.String");
								
								m_hmTypes.put("i_platform", "java.lang.String");
								
							}
							
									/**
									 * The first three fields control how the request is sent, the
									 * i_ fields become request fields, and extra reaches the post
									 * only as the header argument through getExtraHeader.
									 */
									private boolean isAsync = false;
									private String scheduled= null;
									private String timezone = null;
									private String  i_extra = null;
									private String  i_version = null;
									private String  i_password = null;
									private String  i_key = null;
									private String  i_email = null;
									private String  i_deviceId = null;
									private String  i_notificationsToken = null;
									private String  i_device = null;
									private String  i_username = null;
									private String  i_platform = null;
									/**
									 * Filled by withExtra. setExtra fills i_extra instead, which
									 * is sent as the request field named extra.
									 */
									private String  extra = null;		
									/**
									 * Runs this object through a new Service and reports to
									 * listener; the listener type, not isAsync, decides which
									 * thread does the work.
									 */
									public void execute(GeoQAuthenticate auth,ICallbackListener listener )
									{
										NewInstance.getInstance().execute(auth,ParametersIn.this, listener);
									}

									@Override
									public boolean isAsync()
									{
										return isAsync;
									}
									
									/**
									 * Only sets the flag passed to retrievePostString; the
									 * executor is used only when the listener is an
									 * AsyncCallbackListener.
									 */
									public ParametersIn withAsynchronousExecution()
									{
										isAsync = true;
										return ParametersIn.this;
									}

									public ParametersIn	withScheduleCron(String cron)
									{
										scheduled = cron;
										return ParametersIn.this;
									}
								
									public ParametersIn	withTimeZone(String timezone)
									{
										this.timezone = timezone;
										return ParametersIn.this;
									}

									public ParametersIn	withExtra(String extra)
									{
										this.extra = extra;
										return ParametersIn.this;
									}
									
									@Override
									public String[] getParametersTypes() {
										// Matches getParametersNames entry by entry: ten of each,
										// paired by position.
										String[] types = {"java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String"};
										return types;
									}

									@Override
									public String[] getParametersNames() {
										String[] names = {"i_extra","i_version","i_password","i_key","i_email","i_deviceId","i_notificationsToken","i_device","i_username","i_platform"};
										return names;
									}
									
									@Override
									public String getParameterType(String oParameterName) {
										// The map is created with the class, so the null test
										// never fails; an unknown name returns null from the
										// lookup.
										return m_hmTypes != null?m_hmTypes.get(oParameterName):null;
									}
									
									@Override
									public String getScheduled() {
										return scheduled;	
									}
									
									@Override
									public String getTimeZone() {
										return timezone;
									}
									/**
									 * Returns i_extra, the request field; getExtraHeader returns
									 * the separate extra field.
									 */
									public String  getExtra()
									{
										return i_extra;
									}

									public String  getVersion()
									{
										return i_version;
									}

									public String  getPassword()
									{
										return i_password;
									}

									public String  getKey()
									{
										return i_key;
									}

									public String  getEmail()
									{
										return i_email;
									}

									public String  getDeviceId()
									{
										return i_deviceId;
									}

									public String  getNotificationsToken()
									{
										return i_notificationsToken;
									}

									public String  getDevice()
									{
										return i_device;
									}

									public String  getUsername()
									{
										return i_username;
									}

									public String  getPlatform()
									{
										return i_platform;
									}

									
									@Override
									public String getExtraHeader() {
										return extra;
									}
									
									public ParametersIn  setExtra(String  i_extra)
									{
										this.i_extra = i_extra;
										return ParametersIn.this;
									}

									public ParametersIn  setVersion(String  i_version)
									{
										this.i_version = i_version;
										return ParametersIn.this;
									}

									public ParametersIn  setPassword(String  i_password)
									{
										this.i_password = i_password;
										return ParametersIn.this;
									}

									public ParametersIn  setKey(String  i_key)
									{
										this.i_key = i_key;
										return ParametersIn.this;
									}

									public ParametersIn  setEmail(String  i_email)
									{
										this.i_email = i_email;
										return ParametersIn.this;
									}

									public ParametersIn  setDeviceId(String  i_deviceId)
									{
										this.i_deviceId = i_deviceId;
										return ParametersIn.this;
									}

									public ParametersIn  setNotificationsToken(String  i_notificationsToken)
									{
										this.i_notificationsToken = i_notificationsToken;
										return ParametersIn.this;
									}

									public ParametersIn  setDevice(String  i_device)
									{
										this.i_device = i_device;
										return ParametersIn.this;
									}

									public ParametersIn  setUsername(String  i_username)
									{
										this.i_username = i_username;
										return ParametersIn.this;
									}

									public ParametersIn  setPlatform(String  i_platform)
									{
										this.i_platform = i_platform;
										return ParametersIn.this;
									}

					}
		/***
		 * Implementation Class Parameters Out section
		 */		

		public static class ParametersOut implements IServiceParametersOut {

					/**
					 * Set by the runnable before each callback; after a retry it holds the retry's
					 * message, not the first reply's.
					 */
					private SimplifiedMessage message = null;

					/**
					 * Gson target for the reply. The response, message code and message text that
					 * the runnable reads come from the superclass.
					 */
					public static class SimplifiedMessage extends Bean {
						
						   	 	private String type = null;
						   	 	
								private Authenticate authenticate = null;

								private  Data data = null;

								private  String ticket = null;

								private  Paging paging = null;

							   
						
							public Authenticate getAuthenticate()
						   	{
						   		return authenticate;
						   	}
							public Data getData()
						   	{
						   		return data;
						   	}
							public Paging getPaging()
						   	{
						   		return paging;
						   	}
							public String getTicket()
						   	{
						   		return ticket;
						   	}
							public String getType()
						   	{
						   		return type;
						   	}
							public void setAuthenticate(Authenticate authenticate)
						   	{
						   		this.authenticate = authenticate;
						   	}
							public void setData(Data data)
						   	{
						   		this.data = data;
						   	}
							public void setPaging(Paging paging)
						   	{
						   		this.paging = paging;
						   	}
							public void setTicket(String ticket)
						   	{
						   		this.ticket = ticket;
						   	}
							public void setType(String type)
						   	{
						   		this.type = type;
						   	}

																   
					}
		
						public SimplifiedMessage getMessage() {
							return message;
						}

						/**
						 * The runnable may call this twice in one run, first with the original
						 * reply and then with the retry's or a substitute message.
						 */
						public void setMessage(SimplifiedMessage message) {
							this.message = message;
						}

		}
}
