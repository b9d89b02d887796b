/*
 * Sends one notify-device request to a remote JSON service and reports the outcome through a
 * callback listener. A caller gets a ParametersIn from NewInstance.getInputData(), sets longitude,
 * latitude and resource id with the chained setters, and calls execute. NewInstance.getInstance()
 * then builds a Service that wraps the call in a ConnectionRunnable. The runnable runs on a
 * one-thread executor when the listener is an AsyncCallbackListener, and inline otherwise. It
 * posts the request, parses the JSON reply into ParametersOut.SimplifiedMessage, and calls
 * onSuccess, onWarning or onError depending on the reply's response field. On error 1006 it logs
 * in again once and retries.
 */
package soa.api.user.location;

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
 * Serves only as a namespace: nested classes of an interface are implicitly public and static, so
 * they are created without any enclosing instance, and SERVICE is implicitly static.
 */
public interface UserLocation_NotifyDeviceService
	{			
		/**
		 * Becomes a path segment of the request URL, right after the api name and before the
		 * optional resource id.
		 */
		public final String SERVICE = "soa.api.user.location.notify-device";
		
	
		public class ParametersIn implements IServiceParametersIn 
			{			
				/**
				 * Static, so all ParametersIn instances share it. It is filled once by the static
				 * block below and read only by getParameterType.
				 */
				private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
				/**
				 * These four options are not sent as parameters; execute passes them unchanged as
				 * the third to sixth arguments of retrievePostString.
				 */
				private boolean isAsync = false;
				private String scheduled = null;
				private String timezone = null;
				private String extra = null;
				/**
				 * The request values, all nullable strings; a null value is simply left out of the
				 * request.
				 */
				private String i_longitude = null;
				private String i_latitude = null;
				private String i_resourceId = null;

		
				static
					{
						
						m_hmTypes.put("i_longitude", "java.lang.String");
						
						m_hmTypes.put("i_latitude", "java.lang.String");
						
						m_hmTypes.put("i_resourceId", "java.lang.String");
						
					}
				
				/**
				 * Each call builds a fresh Service through the factory and passes this object as
				 * its input, so the result arrives only through the listener and never as a return
				 * value.
				 */
				public void execute(GeoQAuthenticate auth, ICallbackListener listener)
					{
						NewInstance.getInstance().execute(auth, this, listener);
					}
		
				public String getExtraHeader()
					{
						return (extra);
					}
				
				public String getLatitude()
					{
						return (i_latitude);
					}
				
				public String getLongitude()
					{
						return (i_longitude);
					}
				
				/**
				 * Returns null for any key other than the three registered names. The map is
				 * created at its declaration, so the null check never fails.
				 */
				public String getParameterType(String key)
					{
						return ((m_hmTypes != null) ? m_hmTypes.get(key) : null);
					}
				
				/**
				 * Builds a new array on every call, so the result is never null. Its order must
				 * match getParametersTypes index by index.
				 */
				public String[] getParametersNames()
					{
						String[] names = {"i_longitude","i_latitude","i_resourceId"};
						return (names);
					}
				
				public String[] getParametersTypes()
					{
						String[] types = {"java.lang.String","java.lang.String","java.lang.String"};
						return (types);
					}
				
				public String getResourceId()
					{
						return (i_resourceId);
					}
				
				public String getScheduled()
					{
						return (scheduled);
					}
				
				public String getTimeZone()
					{
						return (timezone);
					}
				
				public boolean isAsync()
					{
						return (isAsync);
					}
				
		
				
				/**
				 * The setters return this so calls can be chained, e.g.
				 * getInputData().setLatitude(lat).setLongitude(lon).execute(auth, listener).
				 */
				public ParametersIn setLatitude(String value)
					{
						i_latitude = value;
						return (this);
					}
				
				
				
				public ParametersIn setLongitude(String value)
					{
						i_longitude = value;
						return (this);
					}
				
				
				
				public ParametersIn setResourceId(String value)
					{
						i_resourceId = value;
						return (this);
					}
				
				
				/**
				 * Only sets the flag forwarded to retrievePostString. Whether the call runs on
				 * another thread depends solely on the listener's type in Service.execute.
				 */
				public ParametersIn withAsynchronousExecution()
					{
						isAsync = true;
				
						return (this);
					}
				
				public ParametersIn withExtra(String header)
					{
						extra = header;
				
						return (this);
					}
				
				/**
				 * Stored exactly as given; nothing here checks the cron expression or the zone in
				 * withTimeZone.
				 */
				public ParametersIn withScheduleCron(String timeCron)
					{
						scheduled = timeCron;
				
						return (this);
					}
				
				public ParametersIn withTimeZone(String zone)
					{
						timezone = zone;
				
						return (this);
					}
				
			}		
		
		
		/**
		 * Holds the parsed reply. The same instance is handed to onWarning and onSuccess, and on
		 * failures it carries a message whose response was set to "ERROR".
		 */
		public class ParametersOut implements IServiceParametersOut 
			{
				private SimplifiedMessage message = null;

				
				public SimplifiedMessage getMessage()
					{		
						return (message);
					}
				
				
				public void setMessage(SimplifiedMessage message)
					{
						this.message = message;
					}			
				
				/**
				 * Target type for Gson, so its field names must match the reply's JSON keys.
				 * getResponse, getMessageCode and getMessage, used when dispatching, come from
				 * Bean.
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
								return (authenticate);
							}
						
						public List<ResourceId> getData()
							{
								return (data);
							}
						
						public Paging getPaging()
							{
								return (paging);
							}
						
						public String getTicket()
							{
								return (ticket);
							}
						
						public String getType()
							{
								return (type);
							}
						
						public void setAuthenticate(Authenticate tmp_authenticate)
							{
								authenticate = tmp_authenticate;
							}
						
						public void setData(List<ResourceId> tmp_data)
							{
								data = tmp_data;
							}
						
						public void setPaging(Paging tmp_paging)
							{
								paging = tmp_paging;
							}

						public void setTicket(String tmp_ticket)
							{
								ticket = tmp_ticket;
							}
						
						public void setType(String tmp_type)
							{
								type = tmp_type;
							}
						
					}	
			}
		
		public class NewInstance
			{
				public NewInstance()
					{				
						
					}
				
				/**
				 * The cast holds because getParemetersInInstance names this file's ParametersIn as
				 * the class for the factory to create.
				 */
				public static ParametersIn getInputData()
					{
						return ((ParametersIn)NewInstance.getInstance().getParemetersInInstance());
					}
			
				/**
				 * The class name is set on the factory immediately before create, so the returned
				 * IService is this file's Service.
				 */
				public static IService getInstance()
					{
						IServiceFactory.ServiceFactory service = IServiceFactory.ServiceFactory.getInstance();
						service.setImplementationClassName(Service.class.getName());
						return (service.create());		
					}
				
				
				public static class Service implements IService
					{
						public Service()
							{	
			
							}
				
						/**
						 * Picks the thread by listener type. An AsyncCallbackListener gets a
						 * background run and this method returns at once; any other listener is
						 * served before this method returns.
						 */
						public void execute(GeoQAuthenticate auth, IServiceParametersIn inMap, ICallbackListener listener)
							{
								ConnectionRunnable connection = null;
								
								try
									{
										connection = new ConnectionRunnable(auth,inMap, listener);
										
										if (listener instanceof AsyncCallbackListener)
											{
												// A new single-thread pool is created for every
												// async call. shutdown after submit does not cancel
												// the queued task: it runs to completion, and
												// afterwards the pool's thread is allowed to end.
												ExecutorService executor = Executors.newFixedThreadPool(1);
												executor.submit(connection);
												executor.shutdown();				
											}
										else
											{
												connection.execute();		
											}
									}
								catch (Exception e)
									{
										// Covers only creating the runnable and submitting it,
										// since ConnectionRunnable.execute catches its own
										// exceptions. Such failures are reported with code "-1".
										listener.onError(new com.pelmerex.Error("-1", "Connection error"));
									}
							}
						
						
						public IServiceParametersIn getParemetersInInstance() 
							{	
								IServiceParametersInFactory.ServiceParametersInFactory dp = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
								dp.setImplementationClassName(ParametersIn.class.getName());
			
								return (dp.create());
							}
						
						public IServiceParametersOut getParemetersOutInstance()
							{
								IServiceParametersOutFactory.ServiceParametersOutFactory dp = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
								dp.setImplementationClassName(ParametersOut.class.getName());
								return (dp.create());
							}			
						
				
						
						/**
						 * An inner, non-static class, so it can only be created from a Service
						 * instance, as execute does.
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
										// The caller's listener is wrapped once here, and every
										// callback in execute goes through this wrapper.
										this.listener = new com.pelmerex.SingleOutcomeListener(listener);
									}
								
								public void execute()
									{	
										IServiceParametersOutFactory.ServiceParametersOutFactory facout = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
										facout.setImplementationClassName(ParametersOut.class.getName());
										
										// Created before the try so every branch, including the
										// error branches, can attach its message to the same
										// object.
										IServiceParametersOut data = facout.create();				
										
										try
											{				 
												String result = null;
												// For example, with a base URL B and api name A plus
												// resource id "42", the URL becomes B + "json/exec/"
												// + A + "/soa.api.user.location.notify-device/42".
												String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
												
												ArrayList<Extra> extras = new ArrayList<Extra>();			
												
												if (p_mapIn != null) 
													{
														if (p_mapIn.getParametersNames() != null)
															{
																if (((ParametersIn)this.p_mapIn).getLongitude() != null)				    	
																	{
																		// Holds for any non-null String, so a set longitude
																		// is always sent, as extra "longitude"; latitude
																		// follows the same rule below.
																		if (((ParametersIn)this.p_mapIn).getLongitude().getClass().getName().equals("java.lang.String") )
																			{				    			
																				extras.add(new Extra("longitude", ((ParametersIn)this.p_mapIn).getLongitude().toString()));
																			}  
																	}			
																
																if (((ParametersIn)this.p_mapIn).getLatitude() != null)				    	
																	{
																		if (((ParametersIn)this.p_mapIn).getLatitude().getClass().getName().equals("java.lang.String") )
																			{				    			
																				extras.add(new Extra("latitude", ((ParametersIn)this.p_mapIn).getLatitude().toString()));
																			}  
																	}			
																
																// The resource id goes into the URL path rather than
																// into the extras.
																if (((ParametersIn)this.p_mapIn).getResourceId() != null)
																	{
																		url = url + "/" + ((ParametersIn)this.p_mapIn).getResourceId().toString();
																	}
														
															}
													}
												
												Gson gson = new Gson();
												
												result = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(),extras);			
												
												// A null result means no reply body. A fresh message
												// with "ERROR" set through setMessage is attached,
												// and its code and message are passed to onError.
												if (result == null)
													{
														ParametersOut.SimplifiedMessage msgOut = new ParametersOut.SimplifiedMessage();
														msgOut.setMessage("ERROR");			
														((ParametersOut)data).setMessage(msgOut);
														
														listener.onError(new com.pelmerex.Error(msgOut.getMessageCode(), msgOut.getMessage()));
													}
												else
													{
														try
															{			
																// A body that Gson cannot parse throws here, and the
																// catch further down reports it as an error.
																ParametersOut.SimplifiedMessage msgIn = gson.fromJson(result, ParametersOut.SimplifiedMessage.class);												
																
																((ParametersOut)data).setMessage(msgIn);
																
																if ("ERROR".equals(msgIn.getResponse())) 
																	{		    
																		// Error 1006 with a token: log in again by user type and retry once
																		if ("1006".equals(msgIn.getMessageCode()) && auth.getToken() != null)
																			{		    		
																				// The login call chosen depends on the user type.
																				// There is no default, so an unmatched type retries
																				// with the unchanged token.
																				int userType = auth.getUserType();
																				switch (userType)
																					{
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
																
																				// The retry reuses the same URL and extras and reads
																				// the token again, so it sends whatever token the
																				// login left on auth.
																				result = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(),extras);			
																
																				if (result == null)
																					{
																						ParametersOut.SimplifiedMessage msgOut = new ParametersOut.SimplifiedMessage();
																						msgOut.setMessage("ERROR");			
																						((ParametersOut)data).setMessage(msgOut);
																						
																						listener.onError(new com.pelmerex.Error(msgOut.getMessageCode(), msgOut.getMessage()));
																						return;
																					}			
																				else
																					{		
																						try
																							{
																								msgIn = gson.fromJson(result, ParametersOut.SimplifiedMessage.class);												
																								
																								((ParametersOut)data).setMessage(msgIn);
																								
																								// Same dispatch as the first reply, except that each
																								// branch returns. Any response other than ERROR,
																								// WARNING or OK, including a missing one, ends in
																								// onError.
																								if ("ERROR".equals(msgIn.getResponse())) 
																									{
																										listener.onError(new com.pelmerex.Error(msgIn.getMessageCode(), msgIn.getMessage()));
																										return;
																									}
									    			    
																								if ("WARNING".equals(msgIn.getResponse())) 
																									{
																										listener.onWarning(data);
																										return;				    		
																									}
											    			    
																								if ("OK".equals(msgIn.getResponse())) 
																									{
																										listener.onSuccess(data);
																										return;				    		
																									} else {
																										listener.onError(new com.pelmerex.Error(msgIn.getMessageCode(), msgIn.getMessage()));
																									}			    
																				
																							}
																						catch (Exception e2)
																							{
																								// A retry body that fails to parse is turned into an
																								// "ERROR" message.
																								msgIn = new ParametersOut.SimplifiedMessage();
																								msgIn.setMessage("ERROR");			
																								((ParametersOut)data).setMessage(msgIn);
																								listener.onError(new com.pelmerex.Error(msgIn.getMessageCode(), msgIn.getMessage()));
																							}
																					}
																			}
																		else
																			{
																				// Any other error code, or no token on the first
																				// attempt, is reported directly without logging in
																				// again.
																				listener.onError(new com.pelmerex.Error(msgIn.getMessageCode(), msgIn.getMessage()));
																			}	    	
																	}
																else
																	{
																		// A first reply that is not ERROR: WARNING goes to
																		// onWarning, OK goes to onSuccess, and anything
																		// else, including a null response, goes to onError.
																		if ("WARNING".equals(msgIn.getResponse())) 
																			{
																				listener.onWarning(data);
																			}
																		else 
																		if ("OK".equals(msgIn.getResponse())) 
																			{
																				listener.onSuccess(data);
																			} else {
																				listener.onError(new com.pelmerex.Error(msgIn.getMessageCode(), msgIn.getMessage()));
																			}
																	}						
															}
														catch (Exception e)
															{
																// A nested try, so that if building or reporting the
																// error message throws, the listener still gets the
																// fixed "-1" error.
																ParametersOut.SimplifiedMessage msgOut = null;
																
																try
																	{			
																		msgOut = new ParametersOut.SimplifiedMessage();
																		msgOut.setMessage("ERROR");
																		
																		((ParametersOut)data).setMessage(msgOut);
																		
																		listener.onError(new com.pelmerex.Error(msgOut.getMessageCode(), msgOut.getMessage()));
																	}
																catch (Exception f)
																	{
																		listener.onError(new com.pelmerex.Error("-1", "Connection error"));
																	}
															}
													}
											}
										catch (Exception e1)
											{								
												// Catches any other exception from building the URL,
												// posting or the login calls, and reports it as code
												// "-1".
												listener.onError(new com.pelmerex.Error("-1", "Connection error"));
											}
									}
								
								/**
								 * run is what the executor calls. Anything that still escapes
								 * execute is discarded here, so the listener learns of failures
								 * only through execute's own catches.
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
					}
			}	
		
	}
