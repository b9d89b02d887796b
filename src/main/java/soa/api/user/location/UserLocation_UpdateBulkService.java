/*
 * Sends one update-bulk request to a remote JSON service and delivers the parsed reply to a
 * callback listener. Callers fill a ParametersIn with an updates string and a resource id, then
 * call execute. Execution goes through a factory-built Service and then a ConnectionRunnable,
 * which runs in the background only for an AsyncCallbackListener. The runnable posts the updates
 * as an extra and the resource id as a URL path segment, then maps the reply's response field to
 * onSuccess, onWarning or onError. On error 1006 it logs in again once and retries.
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
 * Used as a namespace: its nested classes are implicitly public static, and SERVICE is implicitly
 * static.
 */
public interface UserLocation_UpdateBulkService
	{			
		/**
		 * Forms the last fixed path segment of the request URL; a resource id, when set, follows
		 * it.
		 */
		public final String SERVICE = "soa.api.user.location.update-bulk";
		
	
		public class ParametersIn implements IServiceParametersIn 
			{			
				/**
				 * Shared by all instances and filled once at class load. It maps each of the two
				 * parameter names to its type name.
				 */
				private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
				/**
				 * These four values are not request parameters. They are forwarded unchanged to
				 * retrievePostString together with the token.
				 */
				private boolean isAsync = false;
				private String scheduled = null;
				private String timezone = null;
				private String extra = null;
				/**
				 * The updates payload, sent as a single string under the extra name "updates".
				 * Nothing here parses or checks it.
				 */
				private String i_updates = null;
				private String i_resourceId = null;

		
				static
					{
						
						m_hmTypes.put("i_updates", "java.lang.String");
						
						m_hmTypes.put("i_resourceId", "java.lang.String");
						
					}
				
				/**
				 * Creates a new Service for each call. The result is delivered only through the
				 * listener.
				 */
				public void execute(GeoQAuthenticate auth, ICallbackListener listener)
					{
						NewInstance.getInstance().execute(auth, this, listener);
					}
		
				public String getExtraHeader()
					{
						return (extra);
					}
				
				/**
				 * Returns null for names not put into the map by the static block, e.g. "updates"
				 * without the i_ prefix.
				 */
				public String getParameterType(String key)
					{
						return ((m_hmTypes != null) ? m_hmTypes.get(key) : null);
					}
				
				/**
				 * A fresh array on each call, never null. Its positions line up with
				 * getParametersTypes.
				 */
				public String[] getParametersNames()
					{
						String[] names = {"i_updates","i_resourceId"};
						return (names);
					}
				
				public String[] getParametersTypes()
					{
						String[] types = {"java.lang.String","java.lang.String"};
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
				
				public String getUpdates()
					{
						return (i_updates);
					}
				
				public boolean isAsync()
					{
						return (isAsync);
					}
				
		
				
				/**
				 * Returns this so the setters chain, e.g.
				 * getInputData().setUpdates(json).setResourceId(id).execute(auth, listener).
				 */
				public ParametersIn setResourceId(String value)
					{
						i_resourceId = value;
						return (this);
					}
				
				
				
				public ParametersIn setUpdates(String value)
					{
						i_updates = value;
						return (this);
					}
				
				
				/**
				 * Only sets the flag forwarded to retrievePostString. It does not decide the
				 * thread, which follows the listener's type.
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
		 * Carries the parsed reply. The same instance reaches onWarning or onSuccess.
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
				 * Gson fills these fields from the reply's JSON keys. Fields the reply lacks stay
				 * null.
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
				 * The cast is valid because the input factory is set to create this file's
				 * ParametersIn.
				 */
				public static ParametersIn getInputData()
					{
						return ((ParametersIn)NewInstance.getInstance().getParemetersInInstance());
					}
			
				/**
				 * The implementation class name is set right before create, so the factory returns
				 * this file's Service.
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
						 * An AsyncCallbackListener makes this method return at once while the
						 * request runs on a pool thread. Otherwise the request completes before it
						 * returns.
						 */
						public void execute(GeoQAuthenticate auth, IServiceParametersIn inMap, ICallbackListener listener)
							{
								ConnectionRunnable connection = null;
								
								try
									{
										connection = new ConnectionRunnable(auth,inMap, listener);
										
										if (listener instanceof AsyncCallbackListener)
											{
												// One pool per call. shutdown lets the submitted
												// task finish and then lets the pool's thread end.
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
										// Reached only if creating or submitting the runnable
										// throws. The request's own failures are handled inside
										// ConnectionRunnable.execute.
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
						
				
						
						public class ConnectionRunnable implements Runnable 
							{
								private GeoQAuthenticate auth = null;
								private IServiceParametersIn p_mapIn = null;
								private ICallbackListener listener = null;
						
								public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
									{
										this.auth = auth;
										this.p_mapIn = p_mapIn;
										// All callbacks from execute go through this wrapper
										// around the caller's listener.
										this.listener = new com.pelmerex.SingleOutcomeListener(listener);
									}
								
								public void execute()
									{	
										IServiceParametersOutFactory.ServiceParametersOutFactory facout = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
										facout.setImplementationClassName(ParametersOut.class.getName());
										
										// Created up front so that every outcome, including
										// failures, attaches its message to this one object.
										IServiceParametersOut data = facout.create();				
										
										try
											{				 
												String result = null;
												// For example, with resource id "7" the URL ends in
												// "json/exec/" + api name +
												// "/soa.api.user.location.update-bulk/7".
												String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
												
												ArrayList<Extra> extras = new ArrayList<Extra>();			
												
												if (p_mapIn != null) 
													{
														if (p_mapIn.getParametersNames() != null)
															{
																if (((ParametersIn)this.p_mapIn).getUpdates() != null)				    	
																	{
																		// True for any non-null String, so a set updates
																		// value is always added as an extra.
																		if (((ParametersIn)this.p_mapIn).getUpdates().getClass().getName().equals("java.lang.String") )
																			{				    			
																				extras.add(new Extra("updates", ((ParametersIn)this.p_mapIn).getUpdates().toString()));
																			}  
																	}			
																
																if (((ParametersIn)this.p_mapIn).getResourceId() != null)
																	{
																		url = url + "/" + ((ParametersIn)this.p_mapIn).getResourceId().toString();
																	}
														
															}
													}
												
												Gson gson = new Gson();
												
												// Sends the token, the four options and the extras.
												// A null return is treated as a failed request.
												result = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(),extras);			
												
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
																// A parse failure here jumps to the catch below,
																// which reports an "ERROR" message.
																ParametersOut.SimplifiedMessage msgIn = gson.fromJson(result, ParametersOut.SimplifiedMessage.class);												
																
																((ParametersOut)data).setMessage(msgIn);
																
																if ("ERROR".equals(msgIn.getResponse())) 
																	{		    
																		// Error 1006 with a token: log in again by user type and retry once
																		if ("1006".equals(msgIn.getMessageCode()) && auth.getToken() != null)
																			{		    		
																				int userType = auth.getUserType();
																				// Logs in again according to the user type. An
																				// unmatched type skips the login, and the retry then
																				// uses the old token.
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
																
																				// The retry uses the same URL and extras, with
																				// whatever token auth holds after the login.
																				result = Utility.getInstance().retrievePostString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(),extras);			
																
																				if (result == null)
																					{
																						// The variable msgIn is reused for the synthetic
																						// "ERROR" message attached when the retry gets no
																						// body.
																						msgIn = new ParametersOut.SimplifiedMessage();
																						msgIn.setMessage("ERROR");
																						((ParametersOut)data).setMessage(msgIn);
																						listener.onError(new com.pelmerex.Error(msgIn.getMessageCode(), msgIn.getMessage()));
																						return;
																					}			
																				else
																					{		
																						try
																							{
																								msgIn = gson.fromJson(result, ParametersOut.SimplifiedMessage.class);												
																								
																								((ParametersOut)data).setMessage(msgIn);
																								
																								// Each branch returns, so at most one callback
																								// follows the retry. An unrecognised or missing
																								// response falls through to onError.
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
																								msgIn = new ParametersOut.SimplifiedMessage();
																								msgIn.setMessage("ERROR");			
																								((ParametersOut)data).setMessage(msgIn);
																								listener.onError(new com.pelmerex.Error(msgIn.getMessageCode(), msgIn.getMessage()));
																							}
																					}
																			}
																		else
																			{
																				// Errors other than 1006 are passed on with the
																				// server's own code and message.
																				listener.onError(new com.pelmerex.Error(msgIn.getMessageCode(), msgIn.getMessage()));
																			}	    	
																	}
																else
																	{
																		// For a first reply that is not ERROR, only WARNING
																		// and OK count as non-failures. Anything else
																		// reaches onError.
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
																// If even building the error message throws, the
																// inner catch sends the fixed "-1" error instead.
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
												// Catches exceptions from URL building, posting or
												// logging in again, and reports them as "-1"
												// "Connection error".
												listener.onError(new com.pelmerex.Error("-1", "Connection error"));
											}
									}
								
								@Override
								public void run() 
									{
										// Anything escaping execute is dropped, so the listener
										// hears of failures only through execute's own catches.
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
