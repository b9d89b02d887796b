/*
 * Calls the remote layer subscription operation and reports the outcome to a callback listener,
 * with the parsed reply carrying a list of Layer entries. A caller gets a ParametersIn from
 * NewInstance.getInputData, sets the id and any async, schedule, time-zone or extra-header values,
 * then calls execute, which passes itself to a factory-built Service. Service.execute runs a
 * ConnectionRunnable on a one-thread pool for an AsyncCallbackListener, or on the caller's thread
 * otherwise. ConnectionRunnable sends the request through retrieveGetString, parses the JSON reply
 * with Gson and calls onSuccess, onWarning or onError, logging in again and retrying once on an
 * error reply with code 1006 when a token is present.
 */
package soa.api.layer;

import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ICallbackListener;
import com.pelmerex.Utility;
import com.pelmerex.services.IService;
import com.pelmerex.services.IServiceParametersIn;
import com.pelmerex.services.IServiceParametersInFactory;
import com.pelmerex.services.IServiceParametersOut;
import com.pelmerex.services.IServiceParametersOutFactory;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

public interface Layer_SubscriptionService {
  /**
   * Last fixed segment of the request URL; for base B/ and API A the URL is
   * B/json/exec/A/soa.api.layer.subscription, and nothing is appended after it.
   */
  public static final String SERVICE = "soa.api.layer.subscription";
  
  public static class NewInstance{
    /**
     * The shared factory must be given the Service class name before create is called, or it will
     * not build this nested class.
     */
    public static IService getInstance(){
      com.pelmerex.services.IServiceFactory.ServiceFactory soaServiceFactory = 
        com.pelmerex.services.IServiceFactory.ServiceFactory.getInstance();
      soaServiceFactory.setImplementationClassName(NewInstance.Service.class.getName());
      IService service = soaServiceFactory.create();
      return service;
    }
    
    /**
     * Creates a Service and asks it for input parameters, cast to this file's ParametersIn so the
     * fluent setters are available.
     */
    public static ParametersIn getInputData(){
      IService service = NewInstance.getInstance();
      ParametersIn in = (ParametersIn)service.getParemetersInInstance();
      return in;
    }
  
    public static class Service implements IService{
      /**
       * Names ParametersOut on the output factory, then creates an instance for the caller to
       * cast.
       */
      public IServiceParametersOut getParemetersOutInstance() {
        IServiceParametersOutFactory.ServiceParametersOutFactory soaParematersServiceOutFactory = 
          IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance(); 
        soaParematersServiceOutFactory.setImplementationClassName(ParametersOut.class.getName());
        IServiceParametersOut out = soaParematersServiceOutFactory.create();
        return out;
      }
      
      public IServiceParametersIn getParemetersInInstance() {
        IServiceParametersInFactory.ServiceParametersInFactory soaParematersServiceFactory = 
          IServiceParametersInFactory.ServiceParametersInFactory.getInstance(); 
        // Builds this file's ParametersIn, which getInputData casts.
        soaParematersServiceFactory.setImplementationClassName(ParametersIn.class.getName());
        IServiceParametersIn in = soaParematersServiceFactory.create();
        return in;
      }
      
      /**
       * An AsyncCallbackListener gets a new single-thread pool for this call; the task is
       * submitted and shutdown follows at once, which lets that task finish, so this method
       * returns before the callback. Any other listener runs the request on this thread and has
       * its callback before this returns.
       */
      public void execute(com.pelmerex.GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
        try{
          ConnectionRunnable cs = new ConnectionRunnable(auth, p_mapIn, listener);
          if(listener instanceof com.pelmerex.AsyncCallbackListener){
            java.util.concurrent.ExecutorService pool = java.util.concurrent.Executors.newFixedThreadPool(1); 
            pool.submit(cs);
            pool.shutdown();
          }
          else
            cs.execute();
        }
        catch(Exception e) {
          // Failures while creating or starting the task are reported to the caller's own
          // listener, not to the wrapped one the task uses.
          listener.onError(new com.pelmerex.Error("-1", "Connection error"));
        }
      }
      
      /**
       * Bundles one request's authentication, input and listener so the same code runs either from
       * run on a pool thread or from execute directly.
       */
      public class ConnectionRunnable implements Runnable{
        private com.pelmerex.GeoQAuthenticate auth = null;
        private IServiceParametersIn p_mapIn = null;
        private ICallbackListener listener = null;
        
        public ConnectionRunnable(com.pelmerex.GeoQAuthenticate p_auth, IServiceParametersIn p_p_mapIn, ICallbackListener p_listener){
          this.auth = p_auth;
          this.p_mapIn = p_p_mapIn;
          // All callbacks from this task go through this SingleOutcomeListener built around the
          // caller's listener.
          this.listener = new com.pelmerex.SingleOutcomeListener(p_listener);
        }
        
        public void execute() {
          IServiceParametersOutFactory.ServiceParametersOutFactory soaParematersServiceOutFactory = 
            IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance(); 
          soaParematersServiceOutFactory.setImplementationClassName(ParametersOut.class.getName());
          // New output object per request; the parsed reply or a message with text ERROR is stored
          // in it before a callback.
          IServiceParametersOut out = soaParematersServiceOutFactory.create();

          try{
            // A null auth throws here and is reported by the outer catch as -1, Connection error.
            String url = this.auth.getURL()+"json/exec/"+this.auth.getApi()+"/"+SERVICE;
            ArrayList<Extra> extra = new ArrayList<Extra>();
           	// A null input throws NullPointerException here and reaches the outer catch. Any input
           	// that is not this file's ParametersIn fails at the cast below in the same way.
           	if(this.p_mapIn.getParametersNames() != null){
          	  // A non-null id travels as an Extra named id alongside the request rather than in
          	  // the URL.
          	  if(((ParametersIn)this.p_mapIn).getId() != null && 
          	     ((ParametersIn)this.p_mapIn).getId().getClass().getName().equals("java.lang.String"))
                extra.add(new Extra("id", ((ParametersIn)this.p_mapIn).getId().toString()));
          	}
            
            Gson gson = new Gson();
            // Unlike the subscribe call, this uses Utility.retrieveGetString, with the current
            // token, the input's async, schedule, time-zone and extra-header values and the id
            // extra; a null result counts as a failure.
            String json = Utility.getInstance().retrieveGetString(url, this.auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), extra);
            if (json==null){
              // Only the message text is set, so the code passed to onError is whatever a new
              // SimplifiedMessage reports.
              ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
              message.setMessage("ERROR");
              ((ParametersOut)out).setMessage(message);
              this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
              return;
            }

            try{
              // Unparsable JSON throws here; a body Gson turns into null, such as an empty string,
              // throws at getResponse below; both reach the catch at the end with message text
              // ERROR.
              ParametersOut.SimplifiedMessage message = gson.fromJson(json, ParametersOut.SimplifiedMessage.class);
              ((ParametersOut)out).setMessage(message);

              // Each reply ends in one callback. A response other than ERROR, WARNING or OK goes to
              // onError.
              if ("ERROR".equals(message.getResponse())){
                // The re-login branch needs both code 1006 and a non-null token; for example 1006
                // with a null token goes straight to onError, as does any other error code.
                if(!("1006".equals(message.getMessageCode()) && this.auth.getToken() != null)){
                  this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                  return;
                }
                else{
                  // Chooses the login by the user type in auth; an unmatched type logs in nothing
                  // and the retry reuses the old token. Exceptions from these calls reach the
                  // final parse catch.
                  int user_type = this.auth.getUserType();
                  switch(user_type){
                    case GeoQAuthenticate.APPLICATION_USER_AUTH:
                      this.auth.getLogin().loginAsApplication(); break;
                    case GeoQAuthenticate.REGISTERED_USER_AUTH:
                      this.auth.getLogin().loginAsUser(); break;
                    case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
                      this.auth.getLogin().loginAsDevice(); break;
                    case GeoQAuthenticate.ANONYMOUS_AUTH:
                      this.auth.getLogin().loginAsAnonymous(); break;
                  }
                  
                  // Reads the token again so the retry uses the one set by the login just done,
                  // with the same URL and extras; this is the only retry.
                  json = Utility.getInstance().retrieveGetString(url, this.auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), extra);
                  // A missing body on the retry is reported like a missing first one.
                  if (json==null){
                    message = new ParametersOut.SimplifiedMessage();
                    message.setMessage("ERROR");
                    ((ParametersOut)out).setMessage(message);
                    this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                    return;
                  }

                  try{
                    // Second reply: any ERROR now goes to onError regardless of code, so a
                    // repeated 1006 is not retried.
                    message = gson.fromJson(json, ParametersOut.SimplifiedMessage.class);
                    ((ParametersOut)out).setMessage(message);
                    if ("ERROR".equals(message.getResponse())){
                      this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                      return;
                    }
                    else if ("WARNING".equals(message.getResponse())){
                      this.listener.onWarning(out);
                      return;
                    }
                    else if ("OK".equals(message.getResponse())){
                      this.listener.onSuccess(out);
                      return;
                    }
                    else{
                      this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                      return;
                    }
                  }
                  catch(Exception ex){
                    // A retry body that fails to parse, or parses to null, is reported with
                    // message text ERROR.
                    message = new ParametersOut.SimplifiedMessage();
                    message.setMessage("ERROR");
                    ((ParametersOut)out).setMessage(message);
                    this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                    return;
                  }
                }
              }
              else if ("WARNING".equals(message.getResponse())){
                // onWarning and onSuccess receive the out object holding the parsed reply, so
                // listeners read the Layer list through getMessage().getData().
                this.listener.onWarning(out);
                return;
              }
              else if ("OK".equals(message.getResponse())){
                this.listener.onSuccess(out);
                return;
              }
              else{
                this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                return;
              }
            }
            catch(Exception ex){
              // Also covers exceptions from the re-login calls and the retry request, which run
              // inside this try.
              ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
              message.setMessage("ERROR");
              ((ParametersOut)out).setMessage(message);
              this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
              return;
            }
          } 
          catch(Exception e) {
            // Handles failures before parsing, such as a null auth or input, a foreign input type,
            // or an exception from the first request call.
            this.listener.onError(new com.pelmerex.Error("-1", "Connection error"));
          }
        }

        /**
         * Pool entry point; execute already reports its failures, and anything that still escapes
         * is swallowed, leaving nothing in the pool's Future.
         */
        public void run() {
          try {
            this.execute();
          } catch(Exception e) {
          }
        }
      }
    }
  }

  
  /**
   * Request inputs for the subscription call; every setter and with method returns this for
   * chaining, e.g. getInputData().setId(x).withTimeZone(tz).execute(auth, listener).
   */
  public static class ParametersIn implements IServiceParametersIn{
    private String i_id = null;
    private boolean isAsync = false;
    private String scheduled = null;
    private String timezone = null;
    
    private String extra = null;
    /**
     * Type table keyed by the single name getParametersNames returns; read by getParameterType.
     */
    private static HashMap<String, String> m_hmTypes;
    static{
      m_hmTypes = new HashMap<String, String>();
      
      m_hmTypes.put("i_id", "java.lang.String");
    }

    public String getId(){
      return this.i_id;
    }
    
    public ParametersIn setId(String p_id){
      this.i_id = p_id;
      return this;
    }
    
    /**
     * Only passed on to the request call; threading is decided by the listener type in
     * Service.execute, not by this flag.
     */
    public boolean isAsync(){
      return this.isAsync;
    }    
    public String getExtraHeader(){
      return this.extra;
    }
    public String getScheduled(){
      return this.scheduled;
    }
    public String getTimeZone(){
      return this.timezone;
    }    
    
    /**
     * Execute the Service
     * 
     * @param GeoQAuthenticate with the authentication data
     * @param ICallbackListener that receives the result
     */
    public void execute(GeoQAuthenticate p_auth, ICallbackListener p_listener){
      // Each call builds its own Service and passes this object, so whatever was set beforehand is
      // what gets sent.
      IService service = NewInstance.getInstance();
      service.execute(p_auth, this, p_listener);
    }
    
    /**
     * This method allows to direct the execution as Asynchronous
     */
    public ParametersIn withAsynchronousExecution(){
      this.isAsync = true;
      return this;
    }
    /**
     * This method includes in the Server execution an extra Header
     */   
    public ParametersIn withExtra(String p_extra){
      this.extra = p_extra;
      return this;
    }
    /**
     * This method schedule the Server request in a CRON format
     * @param String with the schedule time CRON format
     */    
    public ParametersIn withScheduleCron(String p_sch){
      this.scheduled = p_sch;
      return this;
    }
    /**
     * This method sets the TimeZone used in the CRON format.
     * @param String with the Name of the timezone
     */      
    public ParametersIn withTimeZone(String p_tz){
      this.timezone = p_tz;
      return this;
    }
    
    /**
     * This method allows to retrieve the names of the parameters
     * 
     * @return String[] Name of paramaters
     */
    public String[] getParametersNames(){
      // One name, matching the m_hmTypes key and paired by index with getParametersTypes;
      // ConnectionRunnable only tests the result for null.
      String[] arrReturn = new String[1];

      arrReturn[0] = "i_id";
          
      return arrReturn;
    } 
    
    /**
     * This method allows to retrieve the types of the parameters
     * 
     * @return String[] Type of paramaters
     */
    public String[] getParametersTypes(){
      String[] arrReturn = new String[1];

      arrReturn[0] = "java.lang.String";
          
      return arrReturn;
    }   
    
    /**
     * This method allows to retrieve the type of a specific parameter
     * 
     * @param String Name of parameter
     * @return String Type of parameter
     */
    public String getParameterType(String p_parameter){
      // Returns null for any name other than i_id.
      return (m_hmTypes != null) ? m_hmTypes.get(p_parameter) : null;
    }  
  }
  
  /**
   * Holds the parsed reply; ConnectionRunnable stores it before onSuccess or onWarning so
   * listeners can read it from the out object.
   */
  public static class ParametersOut implements IServiceParametersOut{
    private SimplifiedMessage message = null;

    public SimplifiedMessage getMessage(){
      return this.message;
    }
    public void setMessage(SimplifiedMessage p_msg){
      this.message = p_msg;
    }

    /**
     * Gson fills these fields from the reply JSON by field name, with data as a list of Layer; the
     * response, code and message text used by ConnectionRunnable come from Bean.
     */
    public static class SimplifiedMessage extends Bean{
      private String type = null;
      private Authenticate authenticate = null;
      private List<Layer> data = null;
      private String ticket = null;
      private Paging paging = null;
          
      public Authenticate getAuthenticate(){
        return this.authenticate;
      }
      public List<Layer> getData(){
        return this.data;
      }
      public Paging getPaging(){
        return this.paging;
      }
      public String getTicket(){
        return this.ticket;
      }
      public String getType(){
        return this.type;
      }
          
      public void setAuthenticate(Authenticate p_authenticate){
        this.authenticate = p_authenticate;
      }
      public void setData(List<Layer> p_data){
        this.data = p_data;
      }
      public void setPaging(Paging p_paging){
        this.paging = p_paging;
      }
      public void setTicket(String p_ticket){
        this.ticket = p_ticket;
      }
      public void setType(String p_type){
        this.type = p_type;
      }
    }
  }
}
