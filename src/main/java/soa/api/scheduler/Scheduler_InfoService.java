/*
 * Reads the details of one scheduled task, or of the scheduler when no resource id is given, with
 * a GET request whose JSON reply Gson decodes into a single Task. A caller gets a ParametersIn
 * from getInputData, sets options with its chained setters and calls its execute, which creates a
 * Service through the factory and passes itself in. Service.execute wraps the call in a
 * ConnectionRunnable, running it on a one-thread pool for an AsyncCallbackListener and inline for
 * other listeners. The runnable builds the URL, fetches, decodes into a ParametersOut and reports
 * through a wrapped listener, logging in again and fetching once more on server code 1006.
 */
package soa.api.scheduler;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

public interface Scheduler_InfoService {
  /**
   * Path segment after the API name; with getApi() returning API and resource id "7", the path
   * ends in json/exec/API/soa.api.scheduler.info/7.
   */
  static final String SERVICE = "soa.api.scheduler.info";
  
  static class NewInstance {
    /**
     * The cast is valid because getParemetersInInstance names ParametersIn on the factory just
     * before creating the object.
     */
    public static Scheduler_InfoService.ParametersIn getInputData() {
      return (Scheduler_InfoService.ParametersIn)NewInstance.getInstance().getParemetersInInstance();
    }
    
    /**
     * The class name has to be set on the factory singleton right before create(), which relies on
     * it; a new Service comes back each time.
     */
    public static IService getInstance() {
      IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
      factory.setImplementationClassName(NewInstance.Service.class.getName());
      return (IService)factory.create();
    }
    
    public static class Service implements IService {
      /**
       * The listener's type decides the thread; ParametersIn.isAsync() has no part in that choice
       * and only travels to the HTTP call.
       */
      public void execute(GeoQAuthenticate o_auth, IServiceParametersIn i_parametersIn, ICallbackListener o_listener) {
        try {
          final NewInstance.Service.ConnectionRunnable oRunnable = new NewInstance.Service.ConnectionRunnable(o_auth, i_parametersIn, o_listener);  		
          if(o_listener instanceof AsyncCallbackListener){
        	 // One new pool per request; calling shutdown() right after submit still runs the
        	 // submitted task and then lets the thread end, so this returns before the callback.
        	 ExecutorService threadPool = Executors.newFixedThreadPool(1);
      		 threadPool.submit(oRunnable);
      		 threadPool.shutdown();
          }else{
        	  oRunnable.execute();
          }
        } catch (Exception e) {
          // When run inline this catches what leaves ConnectionRunnable.execute, such as a failed
          // output-object creation, and reports it to the unwrapped caller's listener.
          o_listener.onError(new Error("-1","Connection error"));
        } 
      }
      
      public IServiceParametersIn getParemetersInInstance() {
        IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
        factory.setImplementationClassName(Scheduler_InfoService.ParametersIn.class.getName());
        return (IServiceParametersIn)factory.create();
      }
      
      public IServiceParametersOut getParemetersOutInstance() {
        IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
        factory.setImplementationClassName(Scheduler_InfoService.ParametersOut.class.getName());
        return (IServiceParametersOut)factory.create();
      }
      
      /**
       * Holds one request's authentication, input and listener; the pool calls run, and the inline
       * path calls execute directly.
       */
      public class ConnectionRunnable implements Runnable {
    	private GeoQAuthenticate auth;
    	private IServiceParametersIn parametersIn;
    	private ICallbackListener listener;
    	
        public ConnectionRunnable (GeoQAuthenticate o_auth, IServiceParametersIn i_parametersIn, ICallbackListener o_listener){
        	this.auth = o_auth;
        	this.parametersIn = i_parametersIn;
        	// All callbacks in execute go through this wrapper instead of the caller's listener.
        	this.listener = new com.pelmerex.SingleOutcomeListener(o_listener);
        }
        
    	public void execute() {
    	  Scheduler_InfoService.ParametersOut out = null;
    	  IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
          factory.setImplementationClassName(Scheduler_InfoService.ParametersOut.class.getName());
          // Built before the try blocks so every branch can attach a message to it; if creation
          // throws, the exception leaves execute.
          out = (Scheduler_InfoService.ParametersOut)factory.create();
            try {
              // getURL() is joined directly to json/exec/, so it needs its own trailing separator.
              String t_url = this.auth.getURL() + "json/exec/" + this.auth.getApi() + "/" + Scheduler_InfoService.SERVICE ;
              // Stays empty and is passed as is to both fetch calls.
              ArrayList<Extra> ex = new ArrayList<Extra>();
              // The names array is fixed and never null, so only a non-null resource id extends
              // the URL.
              if ((this.parametersIn.getParametersNames() != null) && (((Scheduler_InfoService.ParametersIn)this.parametersIn).getResourceId() != null))
                t_url = t_url + "/" + ((Scheduler_InfoService.ParametersIn)this.parametersIn).getResourceId().toString();
              Gson gson = new Gson();
              // Sends the token and the options from ParametersIn; null means no reply body.
              String strJSONresponse = Utility.getInstance().retrieveGetString(t_url, this.auth.getToken(), this.parametersIn.isAsync(),this.parametersIn.getScheduled(), this.parametersIn.getTimeZone(), this.parametersIn.getExtraHeader(),ex);
              if (strJSONresponse == null) {
            	// Only the message text is set on this stub, so the error code handed to Error is
            	// whatever SimplifiedMessage holds by default.
            	Scheduler_InfoService.ParametersOut.SimplifiedMessage simplifiedMessage = new Scheduler_InfoService.ParametersOut.SimplifiedMessage();
                simplifiedMessage.setMessage("ERROR");
                out.setMessage(simplifiedMessage);
                listener.onError(new Error(simplifiedMessage.getMessageCode(), simplifiedMessage.getMessage()));
                return;
              }
              try {
            	// Gson fills fields by name, including the response, code and message that come
            	// from Bean; a null result makes getResponse throw, which the outer inner catch
            	// turns into ERROR.
            	Scheduler_InfoService.ParametersOut.SimplifiedMessage simplifiedMessage = (Scheduler_InfoService.ParametersOut.SimplifiedMessage)gson.fromJson(strJSONresponse, Scheduler_InfoService.ParametersOut.SimplifiedMessage.class);
                out.setMessage(simplifiedMessage);
                // ERROR is checked first, then WARNING, then OK. A response matching none of them,
                // or absent, goes to onError.
                if ("ERROR".equals(simplifiedMessage.getResponse())) {
                  // Without a token, code 1006 is treated as an ordinary error and reaches the
                  // onError below.
                  if (("1006".equals(simplifiedMessage.getMessageCode())) && (this.auth.getToken() != null)) {
                    // log in again with the same user type, then retry the request once
                    switch (this.auth.getUserType()) {
	                  case GeoQAuthenticate.APPLICATION_USER_AUTH:
	                    this.auth.getLogin().loginAsApplication();
	                    break;
	                  case GeoQAuthenticate.ANONYMOUS_AUTH:
	                    this.auth.getLogin().loginAsAnonymous();
	                    break;
	                  case GeoQAuthenticate.REGISTERED_USER_AUTH:
	                    this.auth.getLogin().loginAsUser();
	                    break;	    
	                  case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
	                    this.auth.getLogin().loginAsDevice();
	                    break;	  	     
	                }
                    // Also runs when the user type matched no case. Reading the token again picks
                    // up any token the login stored; a repeat 1006 goes to onError without another
                    // attempt.
                    strJSONresponse = Utility.getInstance().retrieveGetString(t_url, this.auth.getToken(), this.parametersIn.isAsync(), this.parametersIn.getScheduled(), this.parametersIn.getTimeZone(), this.parametersIn.getExtraHeader(),ex);
                    if (strJSONresponse == null) {
                      simplifiedMessage = new Scheduler_InfoService.ParametersOut.SimplifiedMessage();
                      simplifiedMessage.setMessage("ERROR");
                      out.setMessage(simplifiedMessage);
                      this.listener.onError(new Error(simplifiedMessage.getMessageCode(), simplifiedMessage.getMessage()));
                    	return;
                    }
                    try {
                      simplifiedMessage = (Scheduler_InfoService.ParametersOut.SimplifiedMessage)gson.fromJson(strJSONresponse, Scheduler_InfoService.ParametersOut.SimplifiedMessage.class);
                      out.setMessage(simplifiedMessage);
                      if ("ERROR".equals(simplifiedMessage.getResponse())) {
                        this.listener.onError(new Error(simplifiedMessage.getMessageCode(), simplifiedMessage.getMessage()));
                        return;
                      }
                      if ("WARNING".equals(simplifiedMessage.getResponse())) {
                        this.listener.onWarning(out);
                        return;
                      }
                      if ("OK".equals(simplifiedMessage.getResponse())) {
                        this.listener.onSuccess(out);
                      } else {
                          this.listener.onError(new Error(simplifiedMessage.getMessageCode(), simplifiedMessage.getMessage()));
                      }
                    } catch (Exception e1) {
                      // An undecodable second reply is reported as ERROR in the same way as an
                      // undecodable first one.
                      simplifiedMessage = new Scheduler_InfoService.ParametersOut.SimplifiedMessage();
                      simplifiedMessage.setMessage("ERROR");
                      out.setMessage(simplifiedMessage);
                      this.listener.onError(new Error(simplifiedMessage.getMessageCode(), simplifiedMessage.getMessage()));
                    } 
                    // Stops here so the first reply's WARNING and OK checks are skipped once the
                    // second request has been reported.
                    return;
                  } 
                  this.listener.onError(new Error(simplifiedMessage.getMessageCode(), simplifiedMessage.getMessage()));
                  return;
                } 
                if ("WARNING".equals(simplifiedMessage.getResponse())) {
                  // The full output object goes with a warning, so the listener still has access
                  // to data.
                  this.listener.onWarning(out);
                  return;
                } 
                if ("OK".equals(simplifiedMessage.getResponse())) {
                  this.listener.onSuccess(out);
                } else {
                    this.listener.onError(new Error(simplifiedMessage.getMessageCode(), simplifiedMessage.getMessage()));
                }
              } catch (Exception e) {
                // Reached on JSON decoding errors and also on exceptions thrown from the listener
                // callbacks above.
                Scheduler_InfoService.ParametersOut.SimplifiedMessage simplifiedMessage = new Scheduler_InfoService.ParametersOut.SimplifiedMessage();
                simplifiedMessage.setMessage("ERROR");
                out.setMessage(simplifiedMessage);
                this.listener.onError(new Error(simplifiedMessage.getMessageCode(), simplifiedMessage.getMessage()));
              } 
            } catch (Exception e) {
              // Failures before any reply was decoded, such as in URL building or the first fetch,
              // are reported with code -1.
              this.listener.onError(new Error("-1","Connection error"));
            } 
          }
          
          @Override
          public void run(){
          		try{
          			// Exceptions escaping execute are caught and discarded here, so none reach the
          			// pool's Future.
          			execute();
          		} catch (Exception e) {
                }
          }
        }
      }
    }
    
    /**
     * Request builder whose options default to false or null; setters return this for chaining.
     */
    public static class ParametersIn implements IServiceParametersIn {
      /**
       * One map for all instances, filled once by the static block with a single entry.
       */
      private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
      private boolean isAsync = false;
      private String scheduled = null;
      private String timezone = null;
      private String extra = null;
      private String i_resourceId = null;
      
      static {
        m_hmTypes.put("i_resourceId", "java.lang.String");
      }
      
      /**
       * Creates a fresh Service per call; for a non-async listener the callback is finished when
       * this returns.
       */
      public void execute(GeoQAuthenticate o_auth, ICallbackListener o_listener) {
        Scheduler_InfoService.NewInstance.getInstance().execute(o_auth, this, o_listener);
      }
      
      public String getExtraHeader(){
    	  return this.extra;
      }
      
      /**
       * Any name other than i_resourceId gives null.
       */
      public String getParameterType(String parameter) {
        String ret = null;
        if (m_hmTypes != null)
          ret = m_hmTypes.get(parameter); 
        return ret;
      }
      
      /**
       * Matches getParametersTypes index by index; a new array on every call.
       */
      public String[] getParametersNames() {
        String[] parameters = { "i_resourceId" };
        return parameters;
      }
      
      public String[] getParametersTypes() {
        String[] parameters = { "java.lang.String" };
        return parameters;
      }
      
      public String getResourceId() {
        return this.i_resourceId;
      }
      
      public boolean isAsync(){
	  	   return this.isAsync;
	  }

	  public String getScheduled(){
		return this.scheduled;  
	  }
	  
	  public String getTimeZone(){
		return this.timezone;   
	  }
  
      
      /**
       * Leaving the id null, the default, sends the request without a resource segment.
       */
      public Scheduler_InfoService.ParametersIn setResourceId(String resourceId) {
        this.i_resourceId = resourceId;
        return this;
      }
      
      /**
       * Sets only the flag sent with the HTTP request; the listener type still decides the thread.
       */
      public Scheduler_InfoService.ParametersIn withAsynchronousExecution(){
    	  this.isAsync = true;
    	  return this;
      }
      
      public Scheduler_InfoService.ParametersIn withExtra(String extra){
    	  this.extra = extra;
    	  return this;
      }
      
      /**
       * Stored and forwarded without any format check.
       */
      public Scheduler_InfoService.ParametersIn withScheduleCron(String scheduled){
     	  this.scheduled = scheduled;
      	  return this;
      }
      
      public Scheduler_InfoService.ParametersIn withTimeZone(String timezone){
     	  this.timezone = timezone;
      	  return this;
      }
      
    }
    
    /**
     * Given to onSuccess and onWarning; its message is set before either is called.
     */
    public static class ParametersOut implements IServiceParametersOut {
      /**
       * Gson target; fields take the JSON members with the same names and remain null when a
       * member is missing.
       */
      public static class SimplifiedMessage extends Bean{
        private String type = null;
        
        private Authenticate authenticate = null;
        
        /**
         * A single Task object decoded from the JSON data member; null when the reply has none.
         */
        private Task data = null;
        
        private String ticket = null;
        
        private Paging paging = null;
        
        public Authenticate getAuthenticate() {
          return this.authenticate;
        }
        
        public Task getData() {
          return this.data;
        }
        
        public Paging getPaging() {
          return this.paging;
        }
        
        public String getTicket() {
          return this.ticket;
        }
        
        public String getType() {
          return this.type;
        }
        
        public void setAuthenticate(Authenticate authenticate) {
          this.authenticate = authenticate;
        }
        
        public void setData(Task data) {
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
      
      /**
       * Null until ConnectionRunnable.execute stores the decoded or stub message.
       */
      private Scheduler_InfoService.ParametersOut.SimplifiedMessage message = null;
      
      public Scheduler_InfoService.ParametersOut.SimplifiedMessage getMessage() {
        return this.message;
      }
      
      public void setMessage(Scheduler_InfoService.ParametersOut.SimplifiedMessage message) {
        this.message = message;
      }
    }
  }
