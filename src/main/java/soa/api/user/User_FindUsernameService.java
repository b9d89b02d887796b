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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

public interface User_FindUsernameService {

	/**
	 * ID assigned to this service
	 */
	static final String SERVICE = "soa.api.user.find-username";

	
	/**
	 * Parameter class that contains the service's output.
	 */
	public static class ParametersOut implements IServiceParametersOut {

		/**
		 * Parameter
		 **/
		private SimplifiedMessage message = null;
		
		/**
		 * Get the output.
		 */
		public SimplifiedMessage getMessage() {
			// Stays null until a response, or an error path, sets it.
			return message;
		}

		/**
		 * Set the output.
		 * @param message
		 */
		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}

	
		/**
		 * Simplified message
		 */
		public static class SimplifiedMessage extends Bean {
			/**
			 * Parameter
			 **/
			private String type;
			/**
			 * Parameter
			 **/
			private Authenticate authenticate;
			/**
			 * Parameter
			 **/
			private List<Account> data;
			/**
			 * Parameter
			 **/
			private String ticket;
			/**
			 * Parameter
			 **/
			private Paging paging;
			
			/**
			 * Get the authenticate.
			 */
			public Authenticate getAuthenticate() {
				return authenticate;
			}
			
			public List<Account> getData() {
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
			
			public void setData(List<Account> data) {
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
	}

	
	/**
	 * Parameter class that contains the service's input.
	 */
	public static class ParametersIn implements IServiceParametersIn {

		/**
		 * Hashmap that contains the types of the input parameters.
		 */
		private static HashMap<String,String> m_hmTypes = new HashMap<String,String>();

		/**
		 * Initialize input parameters types.
		 */
		static {
			m_hmTypes.put("i_items","java.lang.String");
			m_hmTypes.put("i_offset","java.lang.String");
			m_hmTypes.put("i_name","java.lang.String");
		}
		
		/**
		 * Options
		 */
		private boolean isAsync = false;

		/**
		 * Options
		 */
		private String scheduled = null;

		/**
		 * Options
		 */
		private String timezone = null;

		/**
		 * Options
		 */
		private String extra = null;
		
		/**
		 * INPUT Parameter
		 **/
		private String i_items = null;
		/**
		 * INPUT Parameter
		 **/
		private String i_offset = null;
		/**
		 * INPUT Parameter
		 **/
		private String i_name = null;
		
		
		/**
		 * Execute the service.
		 * @param auth
		 * @param listener
		 */
		public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			// Each call builds a fresh service instance through the factory.
			NewInstance.getInstance().execute(auth, this, listener);
		}
		
		/**
		 * Get the extra header. 
		 */
		@Override
		public String getExtraHeader() {
			return extra;
		}
		
		/**
		 * Get the value stored in the input parameter.
		 */
		public String getItems() {
			return i_items;
		}
		
		/**
		 * Get the value stored in the input parameter.
		 */
		public String getName() {
			return i_name;
		}
		
		/**
		 * Get the value stored in the input parameter.
		 */
		public String getOffset() {
			return i_offset;
		}
		
		/**
		 * Get the input parameter type by it's name.
		 */
		@Override
		public String getParameterType(String parameterName) {
			String type = null;
			if (m_hmTypes != null) {
				// Returns null for a name not registered in the static block.
				type = m_hmTypes.get(parameterName);
			}
			return type;						
		}
		
		/**
		 * Returns the name of the input parameters
		 */
		@Override
		public String[] getParametersNames() {
			// Must list the same names, in the same order, as getParametersTypes and the keys of
			// m_hmTypes.
			return new String[] {"i_items","i_offset","i_name"};
		}
		
		/**
		 *Returns the type of the input parameters
		 */
		@Override
		public String[] getParametersTypes() {
			String[] result = new String[3];
			result[0] = "java.lang.String";
			result[1] = "java.lang.String";
			result[2] = "java.lang.String";
			return result;
		}
		
		/**
		 * Get schedule cron
		 */
		@Override
		public String getScheduled() {
			return scheduled;
		}

		/**
		 * Get the timezone. 
		 */
		@Override
		public String getTimeZone() {
			return timezone;
		}

		/**
		 * Get if the service execution is asynchronous.
		 */
		@Override
		public boolean isAsync() {
			return isAsync;
		}


		/**
		 * Set value for the input parameter.
		 * @param strItems
		 * @return Input Parameters 
		 */
		public ParametersIn setItems(String strItems) {
			i_items = strItems;
			return this;
		}
		
		/**
		 * Set value for the input parameter.
		 * @param strName
		 * @return Input Parameters 
		 */
		public ParametersIn setName(String strName) {
			i_name = strName;
			return this;
		}
		
		/**
		 * Set value for the input parameter.
		 * @param strOffset
		 * @return Input Parameters 
		 */
		public ParametersIn setOffset(String strOffset) {
			i_offset = strOffset;
			return this;
		}
		
		/**
		 * If you invoke this method the service will be executed
		 * asynchronously. 
		 * @return Input Parameters
		 */
		public ParametersIn withAsynchronousExecution() {
			// This flag is sent with the request. Local threading depends only on the listener
			// type.
			isAsync = true;
			return this;
		}

		/**
		 * Set your own extra header attribute. 
		 * @param extra
		 * @return
		 */
		public ParametersIn withExtra(String extra) {
			this.extra = extra;
			return this;
		}

		/**
		 * Set the time when the service will be executed by the server.
		 * @param scheduled
		 * @return
		 */
		public ParametersIn withScheduleCron(String scheduled) {
			this.scheduled = scheduled;
			return this;
		}

		/**
		 * Set the timezone. 
		 * @param timezone
		 * @return
		 */
		public ParametersIn withTimeZone(String timezone) {
			this.timezone = timezone;
			return this;
		}
		
	}
	
	
	/**
	 * Factory to obtain a instance of the service that will be executed.
	 */
	public static class NewInstance {
		
		/**
		 * Generate the service input object.
		 * @return
		 */
		public static ParametersIn getInputData() {
			// The cast holds because Service.getParemetersInInstance configures the factory with
			// ParametersIn.
			return (ParametersIn) getInstance().getParemetersInInstance();
		}
		
		/**
		 * Generate a service instance.
		 * @return
		 */
		public static IService getInstance() {
			IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
			// The class name must be set on the shared factory before create, or a different
			// implementation may be built.
			factory.setImplementationClassName(Service.class.getName());
			return factory.create();
		}

		/**
		 * Service implementation class. 
		 */
		public static class Service implements IService {

			/**
			 * Service execution. 
			 */
			@Override
			public void execute(GeoQAuthenticate auth, IServiceParametersIn params,
					ICallbackListener listener) {

				try {
					ConnectionRunnable runnable = new ConnectionRunnable(auth, params, listener);
					if ( listener instanceof AsyncCallbackListener )
					{
						// Each asynchronous call gets its own one-thread pool. Calling shutdown
						// right after submit still lets the submitted task finish, and then the
						// thread ends.
						ExecutorService g_executor = Executors.newFixedThreadPool( 1 );
						g_executor.submit(runnable);
						g_executor.shutdown();
					}
					else
					{
						// Without an AsyncCallbackListener the request runs on the caller's
						// thread, and the listener is called before execute returns.
						runnable.execute();
					}
				} catch (Exception e) {
					// Failures while setting up or dispatching are reported with code "-1", the
					// same as connection failures in the runnable.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
			}

			/**
			 * Get input class instance.
			 */
			@Override
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				factory.setImplementationClassName(ParametersIn.class.getName());
				return factory.create();
			}

			/**
			 * Get the service output class instance.
			 */
			@Override
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				factory.setImplementationClassName(ParametersOut.class.getName());
				return factory.create();
			}


			/**
			 * Service execution runnable implementation class. 
			 */
			public class ConnectionRunnable implements Runnable {

				private GeoQAuthenticate auth = null;
				private IServiceParametersIn params = null;
				private ICallbackListener listener = null;					

				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn params, ICallbackListener listener) {
					this.auth = auth;
					this.params = params;
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}
				
				public void execute() {
					// The output model is built first so every error path can attach a message to
					// it.
					IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factory.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut model = factory.create();

					try {
						// Build the extra parameters list.
						String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
						// Extras are added in the order items, offset, name. A parameter left null
						// is left out of the request.
						ArrayList<Extra> aExtras = new ArrayList<Extra>();
						if (params.getParametersNames()!=null) {
							if (((ParametersIn)params).getItems()!=null&&((ParametersIn)params).getItems().getClass().getName().equals("java.lang.String")) {
								aExtras.add(new Extra("items", ((ParametersIn)params).getItems().toString()));
							}
							if (((ParametersIn)params).getOffset()!=null&&((ParametersIn)params).getOffset().getClass().getName().equals("java.lang.String")) {
								aExtras.add(new Extra("offset", ((ParametersIn)params).getOffset().toString()));
							}
							if (((ParametersIn)params).getName()!=null&&((ParametersIn)params).getName().getClass().getName().equals("java.lang.String")) {
								aExtras.add(new Extra("name", ((ParametersIn)params).getName().toString()));
							}
						}
						
						Gson gson = new Gson();
						String strResponse = Utility.getInstance().retrieveGetString(url, auth.getToken(), 
								params.isAsync(), params.getScheduled(), params.getTimeZone(), 
								params.getExtraHeader(), aExtras);
						if (strResponse != null) {
							try {
								// Gson yields null for an empty response body. The call on message
								// below then throws, and the catch reports it as an error.
								ParametersOut.SimplifiedMessage message = 
									gson.fromJson(strResponse, ParametersOut.SimplifiedMessage.class);
								((ParametersOut) model).setMessage(message);																	
								
								// An "ERROR" response with code "1006" gets one re-login and one
								// retry, and only while a token is present. Any other error code,
								// or a null token, falls through to the single onError call below.
								if ("ERROR".equals(message.getResponse())) {

									// Retry request
									if ("1006".equals(message.getMessageCode())) {
										
										if ( auth.getToken() != null )
										{
											// The user type picks which login to repeat. A value
											// outside 1 to 4 logs in again with nothing, so the
											// retry goes out with the current token.
											switch ( auth.getUserType() )
											{
												case GeoQAuthenticate.APPLICATION_USER_AUTH: auth.getLogin().loginAsApplication(); break;
												case GeoQAuthenticate.REGISTERED_USER_AUTH: auth.getLogin().loginAsUser(); break;
												case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: auth.getLogin().loginAsDevice(); break;
												case GeoQAuthenticate.ANONYMOUS_AUTH: auth.getLogin().loginAsAnonymous(); break;
											}
											// Retry with new tokens
											strResponse = Utility.getInstance().retrieveGetString(url, auth.getToken(), 
													params.isAsync(), params.getScheduled(), params.getTimeZone(), 
													params.getExtraHeader(), aExtras);
											if (strResponse != null) {
												try {

													message = gson.fromJson(strResponse, ParametersOut.SimplifiedMessage.class);
													((ParametersOut) model).setMessage(message);																	
													if ("ERROR".equals(message.getResponse())) {
														this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));													
													} else if ("WARNING".equals(message.getResponse())) {
														this.listener.onWarning(model);													
													} else {
														if ("OK".equals(message.getResponse())) {
															this.listener.onSuccess(model);												
														} else {
															this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
														}
													}													
												} catch (Exception e) {
													// When the retried response cannot be parsed, the
													// listener gets a message set to "ERROR" with
													// whatever code the new bean holds.
													message = new ParametersOut.SimplifiedMessage();
													message.setMessage("ERROR");
													((ParametersOut) model).setMessage(message);																	
													this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));													
												}		
											}												
											if (strResponse == null) {
												message = new ParametersOut.SimplifiedMessage();
												message.setMessage("ERROR");
												((ParametersOut) model).setMessage(message);
												this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
											}
											// Returning here keeps the first error from also
											// reaching the listener. If the retry yields a null
											// response, it is reported as an error.
											return;
											
										}
									}
									this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));													
								} else {
									// A response other than "ERROR", "WARNING" or "OK" goes to
									// onError.
									if ("WARNING".equals(message.getResponse())) {
										this.listener.onWarning(model);													
									} else {
										if ("OK".equals(message.getResponse())) {
											this.listener.onSuccess(model);												
										} else {
											this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
										}
									}													
								}									
								
							} catch (Exception e) {
								ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
								message.setMessage("ERROR");
								((ParametersOut) model).setMessage(message);																	
								this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));													
							}		
						} else {
							// A null response is reported the same way as one that cannot be
							// parsed.
							ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
							message.setMessage("ERROR");
							((ParametersOut) model).setMessage(message);
							this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
						}
					} catch (Exception e) {
						this.listener.onError(new com.pelmerex.Error("-1", "Connection error"));							
					} 
				}
				
				
				@Override
				public void run() {
					// This swallows nothing that execute reports, since execute already turns its
					// own exceptions into onError calls.
					try {
						execute();
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
