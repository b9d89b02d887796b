/*
 * Calls the remote user app-parameters service with an HTTP GET and reports the parsed reply
 * through a callback listener. Callers take a ParametersIn from NewInstance.getInputData(), set
 * the optional resource id and execution options, then call its execute, which builds a Service
 * through the factory and passes itself in. Service wraps the call in a ConnectionRunnable that
 * runs on the caller's thread, or on a fresh one-thread executor when the listener is an
 * AsyncCallbackListener. The runnable builds the endpoint, fetches the reply, logs in again and
 * retries once on code 1006, and parses the JSON into a ParametersOut before choosing the
 * callback.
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

public interface User_AppParametersService {

	/**
	 * Service key, appended as the last fixed path segment of the endpoint built in
	 * ConnectionRunnable.execute.
	 */
	public static final String SERVICE = "soa.api.user.app-parameters";	

	public static class NewInstance {

    	/**
    	 * Builds a Service and asks it for its input object; the cast holds because
    	 * getParemetersInInstance configures the factory with ParametersIn.
    	 */
    	public static ParametersIn getInputData() {
    		IService service = getInstance();
    		return (ParametersIn) service.getParemetersInInstance();
    	}   	
    	
    	/**
    	 * The implementation class is set on the factory singleton before create() is called, and
    	 * the cast to IService relies on that configured class being Service.
    	 */
    	public static IService getInstance() {
    		IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
    		factory.setImplementationClassName(NewInstance.Service.class.getName());
    		return (IService) factory.create();
    	}   
    	
    	public static class Service implements IService {
    		
    		public Service() {
    			
    		}
    		
    		/**
    		 * Uses the same set-then-create steps as getInstance, configured with ParametersIn.
    		 */
    		public IServiceParametersIn getParemetersInInstance() {
    			IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
    			factory.setImplementationClassName(ParametersIn.class.getName());
    			return (IServiceParametersIn) factory.create();
    		}
    		
    		/**
    		 * ConnectionRunnable.execute repeats these same steps itself to get its output holder.
    		 */
    		public IServiceParametersOut getParemetersOutInstance() {
    			IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
    			factory.setImplementationClassName(ParametersOut.class.getName());
    			return (IServiceParametersOut) factory.create();
    		}
    		
    		/**
    		 * Made once per call, it holds the inputs and the wrapped listener and performs one
    		 * request plus at most one retry after a fresh login.
    		 */
    		public class ConnectionRunnable implements Runnable {
    			
    			private GeoQAuthenticate auth = null;
    			private IServiceParametersIn p_mapIn = null;
    			private ICallbackListener listener = null;
    			
    			public ConnectionRunnable(
    					GeoQAuthenticate auth, 
    					IServiceParametersIn p_mapIn, 
    					ICallbackListener listener
    				) {

    				this.auth = auth;
    				this.p_mapIn = p_mapIn;
    				// The caller's listener is wrapped here, so every callback below goes through
    				// SingleOutcomeListener rather than the raw listener.
    				this.listener = new com.pelmerex.SingleOutcomeListener(listener);
    			}

    			/**
    			 * Each outcome ends in one callback; a response value other than ERROR, WARNING or OK
    			 * goes to onError.
    			 */
    			public void execute() {
    				// A new ParametersOut is made for each run; onWarning and onSuccess receive it
    				// after the parsed message has been set on it.
    				IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
    				factory.setImplementationClassName(ParametersOut.class.getName());
    				IServiceParametersOut mapOut = (IServiceParametersOut) factory.create();
    				
    				try {    					
    					String strResponse = "";
    					// Example: base URL <base>/ and API name A give
    					// <base>/json/exec/A/soa.api.user.app-parameters; the base is concatenated
    					// as is, so its trailing slash must already be present.
    					String endPoint = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
    					// This service adds no extras, so the list goes empty to both GET calls.
    					ArrayList<Extra> arrExtras = new ArrayList<Extra>();
    							
    					// getParametersNames returns a one-element array here, so the check
    					// passes; a non-null resource id such as 42 becomes a trailing /42, and an
    					// input of another class fails the cast and reaches the outer catch.
    					if(p_mapIn.getParametersNames()!=null){
    						if(((ParametersIn)p_mapIn).getResourceId()!=null)
    							endPoint += "/" + ((ParametersIn)p_mapIn).getResourceId().toString();
    					}
    					
    					
    					Gson parser = new Gson();   					

    					// The token is read from auth at call time; an exception thrown by this
    					// first GET skips the inner try and ends at the outer catch with code -1.
    					strResponse = Utility.getInstance().retrieveGetString(
    							endPoint, 
    							auth.getToken(),     							
    							p_mapIn.isAsync(), 
    							p_mapIn.getScheduled(),
    							p_mapIn.getTimeZone(),
    							p_mapIn.getExtraHeader(),
    							arrExtras
    						);	

						// A null body gets a placeholder message whose text is ERROR on the output
						// before the error callback.
						if(strResponse == null) {
							ParametersOut.SimplifiedMessage msgO = new ParametersOut.SimplifiedMessage();
	    					msgO.setMessage("ERROR");
	    					((ParametersOut)mapOut).setMessage(msgO);
	    					
	    					listener.onError(new com.pelmerex.Error(msgO.getMessageCode(), msgO.getMessage()));
						} else {
							try {
								
								// Gson fills SimplifiedMessage by field name; unparseable text, or
								// a body that parses to null so that getResponse throws, ends in
								// the catch at the bottom.
								ParametersOut.SimplifiedMessage msgO = parser.fromJson(strResponse, ParametersOut.SimplifiedMessage.class);
	    						((ParametersOut)mapOut).setMessage(msgO);
		    						
	    						// Java binds the first else to the 1006 check and the later
	    						// else-if chain to this ERROR check, so WARNING and OK are tested
	    						// only when the first reply is not ERROR.
	    						if("ERROR".equals(msgO.getResponse()))
	    							
	    							if("1006".equals(msgO.getMessageCode()) && (auth.getToken() != null)) {
	    	    						// The login kind follows the user type in auth; a type
	    	    						// that matches none of the four cases runs no login, and
	    	    						// the request is still repeated with the old token.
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
	    						
	    						// auth.getToken() is read again so the retry carries whatever
	    						// token the login left; there is no further retry, and an
	    						// exception from the login or this call goes to the catch at the
	    						// bottom.
	    						strResponse = Utility.getInstance().retrieveGetString(
		    							endPoint, 
		    							auth.getToken(),     							
		    							p_mapIn.isAsync(), 
		    							p_mapIn.getScheduled(),
		    							p_mapIn.getTimeZone(),
		    							p_mapIn.getExtraHeader(),
		    							arrExtras
		    						);
	    						
	    						// The return stops the run straight after the error callback.
	    						if(strResponse == null) {
	    							msgO = new ParametersOut.SimplifiedMessage();
	    							msgO.setMessage("ERROR");
	    							((ParametersOut)mapOut).setMessage(msgO);
	    							listener.onError(new com.pelmerex.Error(msgO.getMessageCode(), msgO.getMessage()));
	    							return;
	    						}
	    						
	    						try {
	    							// The second reply gets the same ERROR, WARNING and OK
	    							// dispatch as the first, so a second 1006 goes straight to
	    							// onError.
	    							msgO = parser.fromJson(strResponse, ParametersOut.SimplifiedMessage.class);
		    						((ParametersOut)mapOut).setMessage(msgO);
		    						
	    							if("ERROR".equals(msgO.getResponse()))
	    								listener.onError(new com.pelmerex.Error(msgO.getMessageCode(), msgO.getMessage()));
	    							else if ("WARNING".equals(msgO.getResponse()))
	    								listener.onWarning(mapOut);
	    							else if ("OK".equals(msgO.getResponse()))
	    								listener.onSuccess(mapOut);
	    							else
	    								listener.onError(new com.pelmerex.Error(msgO.getMessageCode(), msgO.getMessage()));
	    						} catch (Exception ex3) {
		    						msgO = new ParametersOut.SimplifiedMessage();
		    						msgO.setMessage("ERROR");
		    						((ParametersOut)mapOut).setMessage(msgO);
		    						
		    						listener.onError(new com.pelmerex.Error(msgO.getMessageCode(), msgO.getMessage()));
		    					}
	    						
	    		      		} else { 
	    	      				// ERROR without code 1006, or with no token, is passed on with the
	    	      				// reply's own code and message.
	    	      				listener.onError(new com.pelmerex.Error(msgO.getMessageCode(), msgO.getMessage()));
	    		      		}
							
	    					else if ("WARNING".equals(msgO.getResponse()))
								listener.onWarning(mapOut);
							else if ("OK".equals(msgO.getResponse()))
								listener.onSuccess(mapOut);
							else
								listener.onError(new com.pelmerex.Error(msgO.getMessageCode(), msgO.getMessage()));
						} catch (Exception ex2) {
							// Also reached when a login throws, because the retry runs inside this
							// try.
							ParametersOut.SimplifiedMessage msgO = new ParametersOut.SimplifiedMessage();
    						msgO.setMessage("ERROR");
    						((ParametersOut)mapOut).setMessage(msgO);

    						listener.onError(new com.pelmerex.Error(msgO.getMessageCode(), msgO.getMessage()));
    					}
					}
				} catch (Exception ex) {
					// Covers anything thrown outside the inner try, such as a failing first GET or
					// a bad cast of the input.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}   				
    			}

    			/**
    			 * Used on the executor path; exceptions from execute are swallowed, so the
    			 * listener hears only what execute reported itself.
    			 */
    			public void run() {
    				try {
    					execute();			
					} catch (Exception ex) {

    				}
    				
    			}
    		}

    		/**
    		 * An AsyncCallbackListener gets a new one-thread executor per call, shut down right
    		 * after submit so its thread ends once the task finishes; any other listener runs on
    		 * the caller's thread and has its callback before this returns.
    		 */
    		@Override
    		public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
    			try {
    				ConnectionRunnable connectionRunnable = new ConnectionRunnable(auth, p_mapIn, listener);  
    					
    				if(listener instanceof AsyncCallbackListener) {
    					ExecutorService executor = Executors.newFixedThreadPool(1);
    					executor.submit(connectionRunnable);
        				executor.shutdown();
    				} else
    					connectionRunnable.execute();
    				
    			} catch (Exception ex) {
    				// Errors here come from building or submitting the runnable, and they go to
    				// the raw listener, not the wrapped one.
    				listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}    			
    		}
    	}
    }
	
	/**
	 * Builder-style input: the set and with methods return this so calls chain, and execute hands
	 * the object to a new Service.
	 */
	public static class ParametersIn implements IServiceParametersIn{

    	private boolean isAsync = false;
    	private String scheduled = null;
    	private String timezone = null;
    	private String extra = null;
    	/**
    	 * Static map from parameter name to Java type name, shared by all instances and read by
    	 * getParameterType.
    	 */
    	private static HashMap<String, String> m_hmTypes;
    	
    	static {
    	    m_hmTypes = new HashMap<String, String>();
    	    m_hmTypes.put("i_resourceId", "java.lang.String"); 
    	   }
    	
    	private String i_resourceId = null;

    	
    	public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
    		IService service = NewInstance.getInstance();
    		service.execute(auth, this, listener);
    	}

    	public String getResourceId() {
    		return i_resourceId;
    	}	

    	/**
    	 * Parallel to getParametersNames, so index 0 of both describes i_resourceId.
    	 */
    	public String [] getParametersTypes() {
    		String [] arrParameters = {    			
    				"java.lang.String"
    		};
    		return arrParameters;
    	}
     	
    	public ParametersIn setResourceId(String i_resourceId) {
    		this.i_resourceId = i_resourceId;
    		return this;
    	}

    	/**
    	 * Only sets a flag that is passed to the GET helper; the thread used in Service.execute
    	 * depends on the listener type, not on this flag.
    	 */
    	public ParametersIn withAsynchronousExecution() {
    		isAsync = true;
    		return this;
    	}

    	public ParametersIn withScheduleCron(String scheduled) {
    		this.scheduled = scheduled;
    		return this;
    	}

    	public ParametersIn withTimeZone(String timezone) {
    		this.timezone = timezone;
    		return this;
    	}

    	public ParametersIn withExtra(String extra) {
    		this.extra = extra;
    		return this;
    	}
    	
    	public boolean isAsync() {
    		return isAsync;
    	}

    	public String getScheduled() {
    		return scheduled;
    	}

    	public String getTimeZone() {
    		return timezone;
    	}

    	public String getExtraHeader() {
    		return extra;
    	}

    	/**
    	 * Builds a new array on each call and never returns null, which is what lets the resource
    	 * id reach the endpoint.
    	 */
    	public String[] getParametersNames(){
    		String [] arrNames = {
    				"i_resourceId"			
    		};
    		return arrNames;			
    	}
    	
    	/**
    	 * Any name other than i_resourceId gives null.
    	 */
    	public String getParameterType(String strName){
    		return m_hmTypes!=null ? m_hmTypes.get(strName):null;
    	}
    }
	
    /**
     * Holds the parsed reply; listeners get this object on success or warning and read the message
     * from it.
     */
    public static class ParametersOut implements IServiceParametersOut {

    	private SimplifiedMessage message = null;

    	public SimplifiedMessage getMessage() {
    		return message;
    	}

    	public void setMessage(SimplifiedMessage message) {
    		this.message = message;
    	}


		/**
		 * Gson target for the reply JSON; getResponse, getMessageCode and getMessage come from
		 * Bean, and data holds a list of Extra entries.
		 */
		public static class SimplifiedMessage extends Bean {

    		private String type = null;
    		private Authenticate authenticate = null;
    		private List<Extra> data = null;
    		private String ticket = null;
    		private Paging paging = null;

    		public Authenticate getAuthenticate() {
    			return authenticate;
    		}
    		
    		public List<Extra> getData() {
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

    		public void setData(List<Extra> data) {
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
}
