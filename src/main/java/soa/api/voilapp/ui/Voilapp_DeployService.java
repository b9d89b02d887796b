/*
 * Declares a client stub for a remote "deploy" call. ParametersIn collects optional execution
 * settings (async flag, cron schedule, time zone, extra header) through chained with* methods.
 * NewInstance builds a Service through the shared factory, and Service runs a ConnectionRunnable
 * either on a one-thread executor or on the calling thread. The runnable posts to a URL built from
 * the authentication data, parses the JSON reply with Gson into a SimplifiedMessage, and reports
 * onSuccess, onWarning or onError. An error with code 1006 while a token is held makes it log in
 * again with the same user type and repeat the request once.
 */
package soa.api.voilapp.ui;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;

public interface Voilapp_DeployService 
{
  /**
   * Last path segment of the request URL; with getURL() giving B/ and getApi() giving A, the
   * request goes to B/json/exec/A/soa.api.voilapp.ui.deploy.
   */
  static final java.lang.String SERVICE = "soa.api.voilapp.ui.deploy";

  public static class ParametersOut implements IServiceParametersOut
  { 
    /**
     * Gson fills this shape from the reply, so field names must match the JSON keys; the response,
     * message and code values read by the runnable come from the Bean base class.
     */
    public static class SimplifiedMessage extends soa.api.common.services.Bean
    { 
      private java.lang.String type = null;
      private soa.api.common.services.Authenticate authenticate = null;
      private java.util.List<soa.api.common.services.ResourceId> data = null;
      private java.lang.String ticket = null; 
      private soa.api.common.services.Paging paging = null; 

      public soa.api.common.services.Authenticate getAuthenticate() { return authenticate; }
      public java.util.List<soa.api.common.services.ResourceId> getData() { return data; }  
      public soa.api.common.services.Paging getPaging() { return paging; }
      public java.lang.String getTicket() { return ticket; }
      public java.lang.String getType() { return type; }

      public void setAuthenticate(soa.api.common.services.Authenticate authenticate) { this.authenticate = authenticate; }
      public void setData(java.util.List<soa.api.common.services.ResourceId> data) { this.data = data; }
      public void setPaging(soa.api.common.services.Paging paging) { this.paging = paging; }
      public void setTicket(java.lang.String ticket) { this.ticket = ticket; }
      public void setType(java.lang.String type) { this.type = type; }
    } 

    /**
     * The runnable sets this before every listener callback, so a listener reading getMessage on
     * success or warning sees the parsed reply.
     */
    private SimplifiedMessage message = null;

    public SimplifiedMessage getMessage() { return message; }

    public void setMessage(SimplifiedMessage message) { this.message = message; }
  }

  public static class ParametersIn implements IServiceParametersIn
  {
    /**
     * Static, so shared by every instance; while it stays null, getParameterType returns null for
     * any name.
     */
    private static java.util.HashMap<java.lang.String, java.lang.String> m_hmTypes = null;
    private boolean isAsync = false;
    private java.lang.String scheduled = null;
    private java.lang.String timezone = null;
    private java.lang.String extra = null;

    /**
     * Builds a new Service through the factory on each call and hands this object in as the input,
     * so the settings chained on it travel with the request.
     */
    public void execute(GeoQAuthenticate auth, ICallbackListener listener)
    {
      NewInstance.getInstance().execute(auth, this, listener);
    }
    
    public String getExtraHeader() 
    { 
      return extra; 
    }

    public java.lang.String getParameterType(java.lang.String paramName) 
    { 
      return m_hmTypes!=null ? m_hmTypes.get(paramName) : null; 
    }
 
    public java.lang.String[] getParametersNames() 
    { 
      return null; 
    }

    public java.lang.String[] getParametersTypes() 
    { 
      return null; 
    }
 
    public String getScheduled() 
    { 
      return scheduled; 
    }
 
    public String getTimeZone() 
    { 
      return timezone; 
    }
   
    public boolean isAsync()
    {
      return isAsync;
    }
 
    /**
     * Each with* method returns this so settings can be chained in one expression; the stored
     * values are passed to retrievePostString on every attempt, including the retry.
     */
    public ParametersIn withAsynchronousExecution()
    {
      isAsync=true;

      return this;
    }

    public ParametersIn withExtra(String name)
    {
      extra = name;

      return this;
    }
 
    public ParametersIn withScheduleCron(String name)
    {
      scheduled = name;

      return this;
    }
 
    public ParametersIn withTimeZone(String name)
    {
      timezone = name;

      return this;
    }
  }

  public class NewInstance 
  {
    /**
     * The cast relies on getParemetersInInstance naming ParametersIn as the class the factory
     * should create.
     */
    public static ParametersIn getInputData()
    { 
      return (ParametersIn) NewInstance.getInstance().getParemetersInInstance();
    }

    public static IService getInstance()
    { 
      // The factory is a shared singleton, so the implementation class name is set right before
      // create to make sure this Service, not one named by another caller, is built.
      IServiceFactory.ServiceFactory serviceFactory = IServiceFactory.ServiceFactory.getInstance();
      serviceFactory.setImplementationClassName(NewInstance.Service.class.getName());
      IService instance = serviceFactory.create(); 
      return instance;
    }

    public static class Service implements IService
    {
      public void execute(GeoQAuthenticate auth, IServiceParametersIn parametersIn, ICallbackListener listener)
      {
        try
        {
          Runnable runnable  = new ConnectionRunnable(auth, parametersIn, listener);
          // The thread choice depends only on the listener's type; the isAsync setting is sent to
          // the server and does not pick the thread here.
          if (listener instanceof AsyncCallbackListener)
          {
            // A new one-thread pool per call; calling shutdown right after submit still lets the
            // queued task run but accepts nothing more, so the thread ends once the request
            // finishes.
            ExecutorService executor = Executors.newFixedThreadPool(1);
            executor.submit(runnable);
            executor.shutdown();
          }
          else
          {
            ((ConnectionRunnable)runnable).execute();
          }
        }
        catch (Exception e)
        {
          // Because execute catches its own exceptions, this branch is reached by failures outside
          // it, such as building the runnable or submitting it; it reports to the caller's
          // listener directly, not the wrapper.
          listener.onError(new com.pelmerex.Error("-1", "Connection error"));
        }
      }

      public IServiceParametersIn getParemetersInInstance() 
      { 
        IServiceParametersInFactory.ServiceParametersInFactory serviceParametersInFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
        serviceParametersInFactory.setImplementationClassName(ParametersIn.class.getName());
        IServiceParametersIn instance = serviceParametersInFactory.create(); 
        return instance; 
      }
 
      public IServiceParametersOut getParemetersOutInstance() 
      { 
        IServiceParametersOutFactory.ServiceParametersOutFactory serviceParametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
        serviceParametersOutFactory.setImplementationClassName(ParametersOut.class.getName());
        IServiceParametersOut instance = serviceParametersOutFactory.create(); 
        return instance;
      }

      public class ConnectionRunnable implements Runnable
      {
        private GeoQAuthenticate auth = null;
        private IServiceParametersIn parametersIn = null;
        private ICallbackListener listener = null;

        public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn parametersIn, ICallbackListener listener)
        {
          this.auth = auth;
          this.parametersIn = parametersIn;
          // Every callback below goes through this SingleOutcomeListener wrapper instead of the
          // caller's listener.
          this.listener = new com.pelmerex.SingleOutcomeListener(listener);
        }
 
        public void execute()
        { 
          IServiceParametersOutFactory.ServiceParametersOutFactory serviceParametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
          serviceParametersOutFactory.setImplementationClassName(ParametersOut.class.getName());

          // Created before the request so each outcome branch can attach a message to it before
          // notifying the listener.
          IServiceParametersOut parametersOut = serviceParametersOutFactory.create(); 

          try
          {
            // Built fresh on each execute, so a changed base URL or API name on auth applies to
            // the next call.
            java.lang.String url = this.auth.getURL() + "json/exec/"+this.auth.getApi()+"/" + SERVICE;
            ArrayList<Extra> extras = new ArrayList<Extra>();

            if (this.parametersIn!=null)
            {
              this.parametersIn.getParametersNames();
            }

            Gson gson = new Gson(); 

            // The token is read here and again on the retry, so a new token obtained by the
            // re-login is the one sent the second time.
            java.lang.String response = Utility.getInstance().retrievePostString(url, this.auth.getToken(), this.parametersIn.isAsync(), this.parametersIn.getScheduled(), this.parametersIn.getTimeZone(), this.parametersIn.getExtraHeader(), extras);

            // A null reply becomes a message whose text is ERROR; the code passed to onError is
            // whatever the Bean holds, since none is set here.
            if (response==null)
            {
              ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
              message.setMessage("ERROR");
              ((ParametersOut)parametersOut).setMessage(message);
              this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
            }
            else
            {
              try
              {
                ParametersOut.SimplifiedMessage message = gson.fromJson(response, ParametersOut.SimplifiedMessage.class) ;
                ((ParametersOut)parametersOut).setMessage(message); 
            
                // Dispatches on the response field: ERROR, WARNING and OK each have a branch, and
                // any other value, including null, falls through to onError.
                if ("ERROR".equals(message.getResponse()))
                { 
                  // Expired token: log in again with the same user type and retry once
                  if ("1006".equals(message.getMessageCode()) && this.auth.getToken()!=null)
                  {
                    // A user type other than these four skips the login, and the request is still
                    // repeated with the current token.
                    switch (this.auth.getUserType())
                    {
                      case GeoQAuthenticate.APPLICATION_USER_AUTH:{ this.auth.getLogin().loginAsApplication(); }
                        break;
                      case GeoQAuthenticate.REGISTERED_USER_AUTH:{ this.auth.getLogin().loginAsUser(); }
                        break;
                      case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:{ this.auth.getLogin().loginAsDevice(); }
                        break;
                      case GeoQAuthenticate.ANONYMOUS_AUTH:{ this.auth.getLogin().loginAsAnonymous(); }
                        break; 
                    }

                    // Only one retry is made: if the second reply is again an error, including
                    // another 1006, it goes to onError at the ERROR check below without a further
                    // login.
                    response = Utility.getInstance().retrievePostString(url, this.auth.getToken(), this.parametersIn.isAsync(), this.parametersIn.getScheduled(), this.parametersIn.getTimeZone(), this.parametersIn.getExtraHeader(), extras);
		            
                    if (response==null)
                    {
                      // When the retried request returns null, the listener receives an error.
                      message = new ParametersOut.SimplifiedMessage();
                      message.setMessage("ERROR");
                      ((ParametersOut)parametersOut).setMessage(message);
                      this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                    }
                    else
                    {
                      try
                      {
                        message = gson.fromJson(response, ParametersOut.SimplifiedMessage.class) ;
                        ((ParametersOut)parametersOut).setMessage(message); 

                        if ("ERROR".equals(message.getResponse()))
                        {
                          this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                        }
                        else
                        {
                          // A response value other than ERROR, WARNING or OK goes to onError.
                          // The same holds on the first-attempt branch.
                          if ("WARNING".equals(message.getResponse()))
                          {
                            this.listener.onWarning(parametersOut);
                          }
                          else
                          {
                            if ("OK".equals(message.getResponse()))
                            {
                              this.listener.onSuccess(parametersOut);
                            } else {
                                this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                            }
                          }
                        }
                      }
                      catch (Exception e)
                      {
                        message = new ParametersOut.SimplifiedMessage();
                        message.setMessage("ERROR");
                        ((ParametersOut)parametersOut).setMessage(message);
                        this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                      }
                    }
                  }
                  else
                  {
                    // Error codes other than 1006, or a 1006 with no token held, are reported
                    // without retrying.
                    this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                  }
                }
                else
                {
                  if ("WARNING".equals(message.getResponse()))
                  {
                    this.listener.onWarning(parametersOut);
                  }
                  else
                  {
                    if ("OK".equals(message.getResponse()))
                    {
                      this.listener.onSuccess(parametersOut);
                    } else {
                        this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                    }
                  }
                }
              }
              catch (Exception e)
              {
                // Any exception inside the parse-and-dispatch block lands here; for example Gson
                // returns null for an empty reply, so message.getResponse() throws
                // NullPointerException and the caller gets an error whose text is ERROR.
                ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
                message.setMessage("ERROR");
                ((ParametersOut)parametersOut).setMessage(message);
                this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
              }
            } 
          }
          catch (Exception e)
          {
            // Outer catch: a failure building the URL or in the first retrievePostString call is
            // reported as code -1 with text "Connection error".
            this.listener.onError(new com.pelmerex.Error("-1", "Connection error"));
          }
        }
 
        /**
         * Runnable entry point used by the executor path; anything escaping execute is swallowed,
         * so the pool thread ends without an uncaught exception.
         */
        public void run()
        {
          try
          {
            execute();
          }
          catch (Exception e){}
        }
      }
    }
  }

 
}
