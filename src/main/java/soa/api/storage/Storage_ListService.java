package soa.api.storage;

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
 * Groups the input, output and call logic for the soa.api.storage.list service.
 */
public interface Storage_ListService { 
	
	/**
	 * Must match the service name at the end of the URL built in ConnectionRunnable.execute, which
	 * repeats it as a literal.
	 */
	public final static String SERVICE = "soa.api.storage.list";

	

	
	/**
	 * Class to create the input variables
	 */
	public class ParametersIn implements IServiceParametersIn{
		/**
		 * Variable to save the parameter and its type
		 **/
		private static HashMap<String, String> m_hmTypes = null;
		static  {
			if (m_hmTypes==null){
				m_hmTypes = new HashMap<String, String>();
				m_hmTypes.put("i_extra", "java.lang.String");
				m_hmTypes.put("i_path", "java.lang.String");
			}
		}
		
		/**
		 * Variable to indicate the execution type.
		 * @access private
		 * @see  com.pelmerex.services.IServiceParametersIn#isAsync()
		 **/
		private boolean isAsync=false;
		/**
		 * Variable to indicate the cron interval
		 * @access private
		 * @see  com.pelmerex.services.IServiceParametersIn#getScheduled()
		 **/
		private String scheduled=null;
		/**
		 * Variable to indicate the time zone
		 * @access private
		 * @see  com.pelmerex.services.IServiceParametersIn#getTimeZone()
		 **/
		private String timezone=null;
		/**
		 * Variable to indicate the extra header.
		 * @access private
		 * @see  com.pelmerex.services.IServiceParametersIn#getExtraHeader()
		 **/
		private String extra=null;
		/**
		 * Variable to get the extra parameter.
		 * @access private
		 **/
		private String i_extra = null;
		/**
		 * Variable to get the path parameter.
		 * @access private
		 **/
		private String i_path = null;
		
		

		/**
		 * Method to execute the service
		 * @access public 
		 * @see IService#execute(GeoQAuthenticate, IServiceParametersIn, ICallbackListener)
		*/
		public void execute(GeoQAuthenticate auth, ICallbackListener p_callback){
			// Each call goes through a fresh service instance and passes this object as the input.
			NewInstance.getInstance().execute(auth, this, p_callback);
		}
		
		/**
		 * Method get the specific parameter name and its corresponding type
		 * @access public 
		 * @param name
		 * @return The data type of the parameter name, or null if name is not in the map
		*/
		public String getParameterType(String name) {
			return m_hmTypes != null ? m_hmTypes.get(name) : null;
		}
		
		/**
		 * Method get all the parameters names configured in the service
		 * @access public 
		 * @return array with all the parameters names
		 */
		public String[] getParametersNames() {
			// Must stay in the same order as getParametersTypes and hold the same keys as
			// m_hmTypes.
			String[] names={"i_extra","i_path",};
			return names;
		}
	
		
		/**
		 * Method get all the parameters types configured in the service
		 * @access public 
		 * @return array with all the parameters types
		 */
		public String[] getParametersTypes() {
			// Index-for-index types for getParametersNames.
			String[] names={"java.lang.String","java.lang.String",};
			return names;
		}
		
		/**
		 * Method add the execution to be asynchronous
		 * @access public
		 * @return The same ParametersIn
		*/
		public ParametersIn withAsynchronousExecution(){
			isAsync =true;
			return this;
		}
		
		/**
		 * Method add the execution to be scheduled based on Cron
		 * @access public
		 * @return The same ParametersIn
		*/
		public ParametersIn withScheduleCron(String cron){
			// The cron text is stored and forwarded as given, with no check here.
			this.scheduled = cron;
			return this;
		}
		
		/**
		 * Method to set the time zone to manage the Cron and scheduling the task
		 * @access public
		 * @return The same ParametersIn
		*/
		public ParametersIn withTimeZone(String timezone){
			this.timezone =timezone;
			return this;
		}
		
	
		
		/**
		 * Method get flag to indicate the execution type, asynchronous or not
		 * @access public 
		 * @see com.pelmerex.services.IServiceParametersIn#isAsync()
		 * @return boolean
		 */
		public boolean isAsync() {
			return isAsync;
		}
		
		/**
		 * Method get In scheduled time
		 * @access public 
		 * @see  com.pelmerex.services.IServiceParametersIn#getScheduled()
		 * @return String
		 */
		public String getScheduled(){
			return scheduled;
		}
		
		/**
		 * Method get the time zone
		 * @access public 
		 * @see  com.pelmerex.services.IServiceParametersIn#getTimeZone()
		 * @return String
		 */
		public String getTimeZone(){
			return timezone;
		}
		
	
		/**
		 * Method get the Extra header
		 * @access public 
		 * @see com.pelmerex.services.IServiceParametersIn#getExtraHeader()
		 */
		public String getExtraHeader() {
			return extra;
		}
		
		
		/**
		 * Method add the Extra header
		 * @access public
		*/
		public ParametersIn withExtra(String value) {
			// This sets the extra header, while setExtra sets the i_extra query parameter; the two
			// are sent separately.
			extra=value;
			return this;
		}
	
	
		/**Methods to set for the par: i_extra**/ 

		 /**
		 * Method to set value to par: i_extra
		 * @access public
		 * @return The same Input
		*/
		public ParametersIn setExtra(String extra){
			// Sent as the "extra" query parameter, and only when not null.
			i_extra = extra;
			return this;
		}
		
		
		/**
		 * Method to get value of par: i_extra
		 * @access public
		 * @return String
		*/
		public String getExtra(){
			return i_extra;
		}
	
	
	
	
	
		/**Methods to set for the par: i_path**/ 

		 /**
		 * Method to set value to par: i_path
		 * @access public
		 * @return The same Input
		*/
		public ParametersIn setPath(String path){
			// Sent as the "path" query parameter, and only when not null.
			i_path = path;
			return this;
		}
		
		
		/**
		 * Method to get value of par: i_path
		 * @access public
		 * @return String
		*/
		public String getPath(){
			return i_path;
		}
	
	
	
	

}
	



	
	/**
	 * Class to get the output data
	 */
	public class ParametersOut implements IServiceParametersOut{
		/**
		 * Stays null until a call has produced or built a message.
		 */
		private SimplifiedMessage message=null;
			
			public SimplifiedMessage getMessage() {
				return message;
			}

			public void setMessage(SimplifiedMessage message) {
				this.message = message;
			}

			public static class SimplifiedMessage extends Bean{ 
				private String type = null;
				private Authenticate authenticate = null;
				private Node data = null;
				private String ticket = null;
				private Paging paging = null;


				/**
				 * @return the authenticate
				 */
				public Authenticate getAuthenticate() {
					return authenticate;
				}
				/**
				 * @return the data
				 */
				public Node getData() {
					return data;
				}
				/**
				 * @return the paging
				 */
				public Paging getPaging() {
					return paging;
				}
				/**
				 * @return the ticket
				 */
				public String getTicket() {
					return ticket;
				}
				/**
				 * @return the type
				 */
				public String getType() {
					return type;
				}
				/**
				 * @param authenticate the authenticate to set
				 */
				public void setAuthenticate(Authenticate authenticate) {
					this.authenticate = authenticate;
				}
				/**
				 * @param data the data to set
				 */
				public void setData(Node data) {
					this.data = data;
				}
				/**
				 * @param paging the paging to set
				 */
				public void setPaging(Paging paging) {
					this.paging = paging;
				}
				/**
				 * @param ticket the ticket to set
				 */
				public void setTicket(String ticket) {
					this.ticket = ticket;
				}
				/**
				 * @param type the type to set
				 */
				public void setType(String type) {
					this.type = type;
				}
			}	
	}
	



	
	
	
	public class NewInstance {
		
		/**
		 * Method to get a new instance of the input parameters
		 * @access public
		*/
		public static ParametersIn getInputData(){
			// The cast holds because getParemetersInInstance sets ParametersIn as the class to
			// create.
			return (ParametersIn)getInstance().getParemetersInInstance();
		}
		
		/**
		 * Method to get a new instance of the service
		 * @access public
		*/
		public static IService getInstance(){
			// The factory is shared, so the class name is set again right before each create.
			IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
			factory.setImplementationClassName(Service.class.getName());
			return factory.create();
		}
		
		
		/**
		 * Embedded classe to get the service instances 
		 * @access public
		 */
		public static class Service implements IService{
			/**
			 * Method to execute rest call
			 * @access public
			 * @see  com.pelmerex.services.IService#execute(com.pelmerex.GeoQAuthenticate, com.pelmerex.services.IServiceParametersIn, com.pelmerex.ICallbackListener)
			*/
			public void execute(GeoQAuthenticate auth,IServiceParametersIn p_mapIn, ICallbackListener p_callback){
				try{
					Service.ConnectionRunnable runnable = new Service.ConnectionRunnable(auth, p_mapIn, p_callback); //service execution
					// The listener's type alone decides whether the call runs on a worker thread
					// or on the caller's thread.
					if (p_callback instanceof AsyncCallbackListener){
						// One single-thread pool per call. shutdown lets the submitted task finish
						// and then ends the thread, so nothing is left running between calls.
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);
						executor.shutdown();
					}else{
						runnable.execute();
					}
				}catch(Exception e){
					// Failures while building or submitting the task are reported through the
					// callback, not thrown to the caller.
					p_callback.onError(new com.pelmerex.Error("-1","Connection error"));
				}
			}
			
			
			/**
			 * Method to get instance of service parameters In data type
			 * @access public
			 * @see  com.pelmerex.services.IService#getParemetersInInstance()
			*/
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				factory.setImplementationClassName(ParametersIn.class.getName());
				return factory.create();
			}
			
			
			/**
			 * Method to get instance of service parameters Out datatype
			 * @access public
			 * @see  com.pelmerex.services.IService#getParemetersOutInstance()
			*/
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				factory.setImplementationClassName(ParametersOut.class.getName());
				return factory.create();
			}
			
			
			/**
			 * Class to perform the rest call in a runner
			 * @access public 
			 */
			public class ConnectionRunnable implements Runnable {
				/**
				 * Variable to get GeoQAuthenticate
				 * @access private
				 */
				private GeoQAuthenticate auth = null;
				/**
				 * Variable to get the input parameters  
				 * @access private
				 */
				private IServiceParametersIn p_mapIn = null;
				/**
				 * Variable to get the callback listener
				 * @access private
				 */
				private ICallbackListener listener = null;
				
				/**
				 * Creates the runner with the authentication, input parameters and callback listener
				 * @access public 
				 * @param auth
				 * @param p_mapIn
				 * @param listener
				 */
				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener){
					this.auth=auth;
					this.p_mapIn=p_mapIn;
					this.listener=new com.pelmerex.SingleOutcomeListener(listener);
				}
				
				/**
				 * Method to perform the rest call
				 * @access public 
				 **/
				public void execute(){
					// A new output holder is made for each call, so results from separate calls
					// never share one.
					IServiceParametersOutFactory.ServiceParametersOutFactory factory=IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factory.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut out=factory.create();
					try{
						// The base URL is joined without a separator, so auth.getURL() must
						// already end with one.
						String url=auth.getURL()+"json/exec/"+auth.getApi()+"/soa.api.storage.list";
						ArrayList<Extra> list = new ArrayList<Extra>();
						
						
							
						if (p_mapIn.getParametersNames()!= null) {
													
													
												
										// Null values are left out, so only parameters that were
										// set reach the query. The sent key drops the "i_" prefix.
										if (   ((ParametersIn) p_mapIn).getExtra() != null  &&
										((ParametersIn)p_mapIn).getExtra().getClass().getName().equals("java.lang.String")){
										list.add(new Extra("extra", ((ParametersIn)p_mapIn).getExtra().toString()));
										}
									
												
										if (   ((ParametersIn) p_mapIn).getPath() != null  &&
										((ParametersIn)p_mapIn).getPath().getClass().getName().equals("java.lang.String")){
										list.add(new Extra("path", ((ParametersIn)p_mapIn).getPath().toString()));
										}
									
		
							 					
												
								
											
		
								 
											
						} 	 
					
						Gson gson=new Gson();
						// Async, cron, time zone and extra header go with every request, including
						// the retry.
						String result=Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), list);
						
						// With no response at all, the listener gets onError and no retry is
						// tried.
						if (result==null) {
							Storage_ListService.ParametersOut.SimplifiedMessage simplifiedMessage = new Storage_ListService.ParametersOut.SimplifiedMessage();
							simplifiedMessage.setMessage("ERROR");
							((Storage_ListService.ParametersOut)out).setMessage(simplifiedMessage);
							listener.onError(new com.pelmerex.Error(simplifiedMessage.getMessageCode(),simplifiedMessage.getMessage() ));
							return;
						}
						Storage_ListService.ParametersOut.SimplifiedMessage simplifiedMessage=null;
						try{
							// Gson fills SimplifiedMessage by matching JSON field names to the
							// field names declared here.
							simplifiedMessage = gson.fromJson(result, Storage_ListService.ParametersOut.SimplifiedMessage.class);
							((Storage_ListService.ParametersOut)out).setMessage(simplifiedMessage);
							if ("ERROR".equals(simplifiedMessage.getResponse())){
								// Only code 1006 with a token present leads to a new login; every
								// other ERROR goes straight to onError.
								if ("1006".equals(simplifiedMessage.getMessageCode())&&auth.getToken()!=null){
									// log in again with the same user type and retry the call once
									switch (auth.getUserType()){
									// User types 1 to 4 map to application, user, device and
									// anonymous. Any other type skips the login but still retries.
									case GeoQAuthenticate.APPLICATION_USER_AUTH:
										auth.getLogin().loginAsApplication();
										break;
									case GeoQAuthenticate.ANONYMOUS_AUTH:
										auth.getLogin().loginAsAnonymous();
										break;
									case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
										auth.getLogin().loginAsDevice();
										break;
									case GeoQAuthenticate.REGISTERED_USER_AUTH:
										auth.getLogin().loginAsUser();
										break;
									}
									// The token is read again here so the retry uses the one
									// obtained by the login above. The URL and parameter list are
									// reused unchanged.
									result=Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), list);
									if (result==null) {
										simplifiedMessage = new Storage_ListService.ParametersOut.SimplifiedMessage();
										simplifiedMessage.setMessage("ERROR");
										((Storage_ListService.ParametersOut)out).setMessage(simplifiedMessage);
										listener.onError(new com.pelmerex.Error(simplifiedMessage.getMessageCode(),simplifiedMessage.getMessage() ));
										return;
									}
									// The retried response is dispatched the same way, but a
									// second 1006 is not retried again.
									try{
										simplifiedMessage = gson.fromJson(result, Storage_ListService.ParametersOut.SimplifiedMessage.class);
										((Storage_ListService.ParametersOut)out).setMessage(simplifiedMessage);
										if ("ERROR".equals(simplifiedMessage.getResponse())){
											listener.onError(new com.pelmerex.Error(simplifiedMessage.getMessageCode(),simplifiedMessage.getMessage() ));
											return;
										}if ("WARNING".equals(simplifiedMessage.getResponse())){
											listener.onWarning(((Storage_ListService.ParametersOut)out));
											return;
										}if ("OK".equals(simplifiedMessage.getResponse())){
											listener.onSuccess(((Storage_ListService.ParametersOut)out));
											return;
										} else {
											listener.onError(new com.pelmerex.Error(simplifiedMessage.getMessageCode(), simplifiedMessage.getMessage()));
										}
									}catch(Exception exx){
										simplifiedMessage = new Storage_ListService.ParametersOut.SimplifiedMessage();
										simplifiedMessage.setMessage("ERROR");
										((Storage_ListService.ParametersOut)out).setMessage(simplifiedMessage);
										listener.onError(new com.pelmerex.Error(simplifiedMessage.getMessageCode(),simplifiedMessage.getMessage() ));
									}
								}else{
									listener.onError(new com.pelmerex.Error(simplifiedMessage.getMessageCode(),simplifiedMessage.getMessage() ));
								}
								return;
							}
							if ("WARNING".equals(simplifiedMessage.getResponse())){
								listener.onWarning(((Storage_ListService.ParametersOut)out));
								return;
							}else if ("OK".equals(simplifiedMessage.getResponse())){
								listener.onSuccess(((Storage_ListService.ParametersOut)out));
								return;
							} else {
								listener.onError(new com.pelmerex.Error(simplifiedMessage.getMessageCode(), simplifiedMessage.getMessage()));
							}
						}catch(Exception exx){
							simplifiedMessage = new Storage_ListService.ParametersOut.SimplifiedMessage();
							simplifiedMessage.setMessage("ERROR");
							((Storage_ListService.ParametersOut)out).setMessage(simplifiedMessage);
							listener.onError(new com.pelmerex.Error(simplifiedMessage.getMessageCode(),simplifiedMessage.getMessage() ));
						}
					}catch(Exception e){
						listener.onError(new com.pelmerex.Error("-1","Connection error"));
					}
					return;
				}
	
				/**
				 * Entry point on the executor thread; it delegates to execute, which reports its
				 * own errors to the listener.
				 */
				public void run(){
					try{
						execute();
					}catch(Exception e){
					}
				}
			}
		}	
	}
	



}
