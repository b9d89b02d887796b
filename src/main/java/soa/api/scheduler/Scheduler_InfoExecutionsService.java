/*
 * Fetches execution records for one scheduled task, or for the whole scheduler when no resource id
 * is set, with a GET request whose JSON reply Gson decodes into a list of TaskExecution entries.
 * Callers obtain a ParametersIn through getInputData, configure it with its chained setters, and
 * call its execute, which builds a Service through the factory and passes itself in.
 * Service.execute wraps the call in a ConnectionRunnable and runs it on a one-thread pool for an
 * AsyncCallbackListener, or inline for any other listener. The runnable builds the URL, fetches
 * and decodes into a ParametersOut, then reports through onSuccess, onWarning or onError on a
 * wrapped listener, re-authenticating and fetching a second time on server code 1006.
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

public interface Scheduler_InfoExecutionsService {
  /**
   * Path segment placed after the API name; with getApi() returning API and resource id "42", the
   * request path ends in json/exec/API/soa.api.scheduler.info-executions/42.
   */
  static final String SERVICE = "soa.api.scheduler.info-executions";
  
  static class NewInstance {
    /**
     * The cast holds because getParemetersInInstance names ParametersIn on the factory just before
     * it creates the object.
     */
    public static Scheduler_InfoExecutionsService.ParametersIn getInputData() {
      return (Scheduler_InfoExecutionsService.ParametersIn)NewInstance.getInstance().getParemetersInInstance();
    }
    
    /**
     * The implementation class name is set on the factory singleton immediately before create(),
     * and create() relies on that name; each call returns a new Service.
     */
    public static IService getInstance() {
      IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
      factory.setImplementationClassName(NewInstance.Service.class.getName());
      return (IService)factory.create();
    }
    
    public static class Service implements IService {
      /**
       * The thread is chosen by the listener's type, not by ParametersIn.isAsync(); that flag only
       * travels to the HTTP call.
       */
      public void execute(GeoQAuthenticate o_auth, IServiceParametersIn i_parametersIn, ICallbackListener o_listener) {
        try {
          final NewInstance.Service.ConnectionRunnable oRunnable = new NewInstance.Service.ConnectionRunnable(o_auth, i_parametersIn, o_listener);  		
          if(o_listener instanceof AsyncCallbackListener){
        	 // A new one-thread pool is built per call; shutdown() straight after submit still
        	 // lets the queued task run, then lets the thread end, so this method returns before
        	 // any callback fires.
        	 ExecutorService threadPool = Executors.newFixedThreadPool(1);
      		 threadPool.submit(oRunnable);
      		 threadPool.shutdown();
          }else{
        	  oRunnable.execute();
          }
        } catch (Exception e) {
          // In the inline path this catches what escapes ConnectionRunnable.execute, such as a
          // failure creating the output object, and reports it to the caller's listener directly,
          // without the wrapper.
          o_listener.onError(new Error("-1","Connection error"));
        } 
      }
      
      public IServiceParametersIn getParemetersInInstance() {
        IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
        factory.setImplementationClassName(Scheduler_InfoExecutionsService.ParametersIn.class.getName());
        return (IServiceParametersIn)factory.create();
      }
      
      public IServiceParametersOut getParemetersOutInstance() {
        IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
        factory.setImplementationClassName(Scheduler_InfoExecutionsService.ParametersOut.class.getName());
        return (IServiceParametersOut)factory.create();
      }
      
      /**
       * Carries one call's authentication, input and listener; execute does the work and run is
       * the entry point used by the thread pool.
       */
      public class ConnectionRunnable implements Runnable {
    	private GeoQAuthenticate auth;
    	private IServiceParametersIn parametersIn;
    	private ICallbackListener listener;
    	
        public ConnectionRunnable (GeoQAuthenticate o_auth, IServiceParametersIn i_parametersIn, ICallbackListener o_listener){
        	this.auth = o_auth;
        	this.parametersIn = i_parametersIn;
        	// Every callback in execute goes through this wrapper rather than through the caller's
        	// listener.
        	this.listener = new com.pelmerex.SingleOutcomeListener(o_listener);
        }
        
    	public void execute() {
    	  Scheduler_InfoExecutionsService.ParametersOut out = null;
    	  IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
          factory.setImplementationClassName(Scheduler_InfoExecutionsService.ParametersOut.class.getName());
          // Created before the try blocks so each branch below can attach either the decoded or a
          // stub message to it; an exception here is outside those try blocks and leaves execute.
          out = (Scheduler_InfoExecutionsService.ParametersOut)factory.create();
            try {
              // No separator is inserted between getURL() and json/exec/, so getURL() must already
              // end with one.
              String t_url = this.auth.getURL() + "json/exec/" + this.auth.getApi() + "/" + Scheduler_InfoExecutionsService.SERVICE ;
              // This list stays empty; the same empty list goes to both fetch calls.
              ArrayList<Extra> ex = new ArrayList<Extra>();
              // getParametersNames returns a fixed one-element array, so only the resource id
              // decides; a null id leaves the URL ending at SERVICE.
              if ((this.parametersIn.getParametersNames() != null) && (((Scheduler_InfoExecutionsService.ParametersIn)this.parametersIn).getResourceId() != null))
                t_url = t_url + "/" + ((Scheduler_InfoExecutionsService.ParametersIn)this.parametersIn).getResourceId().toString();
              Gson gson = new Gson();
              // Sends the token and the request options from ParametersIn; a null result means no
              // reply body and is reported as ERROR below.
              String strJSONresponse = Utility.getInstance().retrieveGetString(t_url, this.auth.getToken(), this.parametersIn.isAsync(),this.parametersIn.getScheduled(), this.parametersIn.getTimeZone(), this.parametersIn.getExtraHeader(),ex);
              if (strJSONresponse == null) {
            	// Stub reply: only the message text is set, so the code passed to Error is
            	// whatever SimplifiedMessage starts with.
            	Scheduler_InfoExecutionsService.ParametersOut.SimplifiedMessage simplifiedMessage = new Scheduler_InfoExecutionsService.ParametersOut.SimplifiedMessage();
                simplifiedMessage.setMessage("ERROR");
                out.setMessage(simplifiedMessage);
                listener.onError(new Error(simplifiedMessage.getMessageCode(), simplifiedMessage.getMessage()));
                return;
              }
              try {
            	// Gson fills fields by their names; getResponse, getMessageCode and getMessage
            	// come from Bean. If Gson returns null, the getResponse call below throws and the
            	// catch further down reports ERROR.
            	Scheduler_InfoExecutionsService.ParametersOut.SimplifiedMessage simplifiedMessage = (Scheduler_InfoExecutionsService.ParametersOut.SimplifiedMessage)gson.fromJson(strJSONresponse, Scheduler_InfoExecutionsService.ParametersOut.SimplifiedMessage.class);
                out.setMessage(simplifiedMessage);
                // Responses are checked in the order ERROR, WARNING, OK. Any other value,
                // including a missing one, goes to onError.
                if ("ERROR".equals(simplifiedMessage.getResponse())) {
                  // Code 1006 without a token skips the re-login and falls through to the onError
                  // below with the server's code and message.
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
                    // Runs even when the user type matched no case above. The token is read again
                    // so any token the login stored is used; a second 1006 is not retried and goes
                    // to onError.
                    strJSONresponse = Utility.getInstance().retrieveGetString(t_url, this.auth.getToken(), this.parametersIn.isAsync(), this.parametersIn.getScheduled(), this.parametersIn.getTimeZone(), this.parametersIn.getExtraHeader(),ex);
                    if (strJSONresponse == null) {
                      simplifiedMessage = new Scheduler_InfoExecutionsService.ParametersOut.SimplifiedMessage();
                      simplifiedMessage.setMessage("ERROR");
                      out.setMessage(simplifiedMessage);
                      this.listener.onError(new Error(simplifiedMessage.getMessageCode(), simplifiedMessage.getMessage()));
                      return;
                    }
                    try {
                      simplifiedMessage = (Scheduler_InfoExecutionsService.ParametersOut.SimplifiedMessage)gson.fromJson(strJSONresponse, Scheduler_InfoExecutionsService.ParametersOut.SimplifiedMessage.class);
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
                      // A reply from the second request that cannot be decoded is reported as
                      // ERROR, just as for the first request.
                      simplifiedMessage = new Scheduler_InfoExecutionsService.ParametersOut.SimplifiedMessage();
                      simplifiedMessage.setMessage("ERROR");
                      out.setMessage(simplifiedMessage);
                      this.listener.onError(new Error(simplifiedMessage.getMessageCode(), simplifiedMessage.getMessage()));
                    } 
                    // Ends the call after the second request so the WARNING and OK checks for the
                    // first reply never run.
                    return;
                  } 
                  this.listener.onError(new Error(simplifiedMessage.getMessageCode(), simplifiedMessage.getMessage()));
                  return;
                } 
                if ("WARNING".equals(simplifiedMessage.getResponse())) {
                  // Warnings hand over the full output object, so the listener can read data and
                  // paging even though the call is not a plain success.
                  this.listener.onWarning(out);
                  return;
                } 
                if ("OK".equals(simplifiedMessage.getResponse())) {
                  this.listener.onSuccess(out);
                } else {
                    this.listener.onError(new Error(simplifiedMessage.getMessageCode(), simplifiedMessage.getMessage()));
                }
              } catch (Exception e) {
                // Catches JSON decoding failures and also any exception thrown by the listener
                // callbacks above, turning them into an ERROR stub.
                Scheduler_InfoExecutionsService.ParametersOut.SimplifiedMessage simplifiedMessage = new Scheduler_InfoExecutionsService.ParametersOut.SimplifiedMessage();
                simplifiedMessage.setMessage("ERROR");
                out.setMessage(simplifiedMessage);
                this.listener.onError(new Error(simplifiedMessage.getMessageCode(), simplifiedMessage.getMessage()));
              } 
            } catch (Exception e) {
              // Covers failures before any reply was decoded, such as building the URL or the
              // first retrieveGetString call, with code -1.
              this.listener.onError(new Error("-1","Connection error"));
            } 
          }
          
          @Override
          public void run(){
          		try{
          			// Any exception that escapes execute is caught and dropped here, so nothing
          			// reaches the pool's Future.
          			execute();
          		} catch (Exception e) {
                }
          }
        }
      }
    }
    
    /**
     * Request builder; every option stays false or null until its setter is called, and each
     * setter returns this so calls can be chained.
     */
    public static class ParametersIn implements IServiceParametersIn {
      /**
       * Shared by all instances; the static block fills it once with a single name-to-type entry.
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
       * A new Service is built on each call; with a non-async listener the callback has already
       * run when this returns.
       */
      public void execute(GeoQAuthenticate o_auth, ICallbackListener o_listener) {
        Scheduler_InfoExecutionsService.NewInstance.getInstance().execute(o_auth, this, o_listener);
      }
      
      public String getExtraHeader(){
    	  return this.extra;
      }
      
      /**
       * Returns null for any name other than i_resourceId.
       */
      public String getParameterType(String parameter) {
        String ret = null;
        if (m_hmTypes != null)
          ret = m_hmTypes.get(parameter); 
        return ret;
      }
      
      /**
       * Parallel to getParametersTypes: the name at index 0 matches the type at index 0. A new
       * array is built on each call.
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
       * A null id, the default, requests no specific resource.
       */
      public Scheduler_InfoExecutionsService.ParametersIn setResourceId(String resourceId) {
        this.i_resourceId = resourceId;
        return this;
      }
      
      /**
       * Only sets the flag forwarded to retrieveGetString; whether this code runs on a pool thread
       * depends on the listener type instead.
       */
      public Scheduler_InfoExecutionsService.ParametersIn withAsynchronousExecution(){
    	  this.isAsync = true;
    	  return this;
      }
      
      public Scheduler_InfoExecutionsService.ParametersIn withExtra(String extra){
    	  this.extra = extra;
    	  return this;
      }
      
      /**
       * The cron text is stored and forwarded unchanged; nothing here checks its format.
       */
      public Scheduler_InfoExecutionsService.ParametersIn withScheduleCron(String scheduled){
     	  this.scheduled = scheduled;
      	  return this;
      }
      
      public Scheduler_InfoExecutionsService.ParametersIn withTimeZone(String timezone){
     	  this.timezone = timezone;
      	  return this;
      }
      
    }
    
    /**
     * The object passed to onSuccess and onWarning; execute sets its message before any callback.
     */
    public static class ParametersOut implements IServiceParametersOut {
      /**
       * Target type for Gson; each field is filled from the JSON member of the same name and stays
       * null when that member is absent.
       */
      public static class SimplifiedMessage extends Bean{
        private String type = null;
        
        private Authenticate authenticate = null;
        
        /**
         * JSON data array decoded into TaskExecution entries; null when the reply has no data
         * member.
         */
        private List<TaskExecution> data = null;
        
        private String ticket = null;
        
        private Paging paging = null;
        
        public Authenticate getAuthenticate() {
          return this.authenticate;
        }
        
        public List<TaskExecution> getData() {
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
        
        public void setData(List<TaskExecution> data) {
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
      private Scheduler_InfoExecutionsService.ParametersOut.SimplifiedMessage message = null;
      
      public Scheduler_InfoExecutionsService.ParametersOut.SimplifiedMessage getMessage() {
        return this.message;
      }
      
      public void setMessage(Scheduler_InfoExecutionsService.ParametersOut.SimplifiedMessage message) {
        this.message = message;
      }
    }
  }
