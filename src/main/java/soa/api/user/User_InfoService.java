/*
 * Fetches one user's information with a GET request to the info service, delivering an Account
 * payload or an error through a callback listener. The only request parameter is an optional
 * resource id, which becomes an extra path segment, so the list of named extras stays empty.
 * NewInstance builds the service and input objects through class-name factories. Service.execute
 * runs a ConnectionRunnable either on a one-thread pool or inline, depending on whether the
 * listener is an AsyncCallbackListener. The runnable parses the JSON reply with Gson, routes it by
 * its response field, and after a fresh login repeats the request once when the error code is
 * 1006.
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

public interface User_InfoService {
 /**
  * Appended after the base URL and API name to form the request path.
  */
 public final static String SERVICE = "soa.api.user.info";


  /**
   * Input object whose chained setters return this. Apart from the resource id, it only carries
   * options that are forwarded as arguments to the GET call.
   */
  public static class ParametersIn implements IServiceParametersIn {

    /**
     * Static name-to-type map, filled once by the static block below and shared by all instances.
     */
    private static HashMap<String,String> m_hmTypes = new HashMap<String,String>();
    private boolean isAsync = false;
    private String scheduled = null;
    private String timezone = null;
    private String extra = null;
    /**
     * When this is null, the request goes to the bare service path.
     */
    private String i_resourceId = null;

    static
    {
      m_hmTypes.put("i_resourceId", "java.lang.String");
    }

    /**
     * Each call creates a new Service through the factory and passes this object and the listener
     * to it.
     */
    public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
      NewInstance.getInstance().execute(auth, this, listener);
    }

    @Override
    public String getExtraHeader() {
      return extra;
    }

    @Override
    public String getParameterType(String parameterName) {
      // Only "i_resourceId" is registered, so any other name returns null.
      return m_hmTypes != null ? m_hmTypes.get(parameterName) : null;
    }

    @Override
    public String[] getParametersNames() {
      // The runnable checks this array only for null and then reads the resource id directly.
      return new String[] { "i_resourceId" };
    }

    @Override
    public String[] getParametersTypes() {
      return new String[] { "java.lang.String" };
    }

    public String getResourceId()
    {
      return i_resourceId;
    }

    @Override
    public String getScheduled() {
      return scheduled;
    }

    @Override
    public String getTimeZone() {
      return timezone;
    }

    @Override
    public boolean isAsync() {
      return isAsync;
    }

    public ParametersIn setResourceId(String resourceId)
    {
      i_resourceId = resourceId;
      return this;
    }

    /**
     * This flag only reaches retrieveGetString. Whether the callback runs on another thread
     * depends on the listener's type.
     */
    public ParametersIn withAsynchronousExecution() {
      isAsync = true;
      return this;
    }

    public ParametersIn withExtra(String extraHeader) {
      extra = extraHeader;
      return this;
    }

    /**
     * Forwarded unchanged as the scheduled argument of both the first request and the retry.
     */
    public ParametersIn withScheduleCron(String cronString) {
      scheduled = cronString;
      return this;
    }

    public ParametersIn withTimeZone(String timezone) {
      this.timezone = timezone;
      return this;
    }

  }

  /**
   * Handed to onSuccess or onWarning after its message has been set from the reply.
   */
  public static class ParametersOut implements IServiceParametersOut {

    /**
     * Gson maps the JSON reply onto these fields by name. Response, message code and message come
     * through the accessors inherited from Bean.
     */
    public static class SimplifiedMessage extends Bean
    {
      private String type = null;
      private Authenticate authenticate = null;
      /**
       * The user payload, which stays null in locally built error messages or when the reply omits
       * it.
       */
      private Account data = null;
      private String ticket = null;
      private Paging paging = null;

      public Authenticate getAuthenticate()
      {
        return authenticate;
      }

      public Account getData()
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

      public void setData(Account data)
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

    /**
     * Stays null if the request fails before a reply is received.
     */
    private SimplifiedMessage message = null;

    public SimplifiedMessage getMessage() {
      return message;
    }

    public void setMessage(SimplifiedMessage msg) {
      this.message = msg;
    }

  }

  public static class NewInstance {
    /**
     * The cast relies on getParemetersInInstance naming ParametersIn as the implementation class.
     */
    public static ParametersIn getInputData()
    {
      return (ParametersIn)getInstance().getParemetersInInstance();
    }
    public static IService getInstance()
    {
      // Setting the class name on the shared factory and calling create must stay paired, because
      // the factory is a singleton.
      IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
      factory.setImplementationClassName(Service.class.getName());
      return factory.create();
    }

    public static class Service implements IService {

      /**
       * Holds one call's auth, input and wrapped listener. It runs either directly through execute
       * or on a pool thread through run.
       */
      public class ConnectionRunnable implements Runnable {

        private GeoQAuthenticate auth = null;
        private IServiceParametersIn paramsIn = null;
        private ICallbackListener listener = null;

        public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn paramsIn, ICallbackListener listener)
        {
          this.auth = auth;
          this.paramsIn = paramsIn;
          // Every outcome is reported through this SingleOutcomeListener wrapper around the
          // caller's listener.
          this.listener = new com.pelmerex.SingleOutcomeListener(listener);
        }

        public void execute()
        {
          IServiceParametersOutFactory.ServiceParametersOutFactory factoryOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
          factoryOut.setImplementationClassName(ParametersOut.class.getName());
          IServiceParametersOut paramsOut = factoryOut.create();
          try {
            // For a resource id R, the URL becomes base + "json/exec/" + api +
            // "/soa.api.user.info/" + R.
            String url = auth.getURL()+"json/exec/"+auth.getApi()+"/"+SERVICE;
            // Always sent empty here, because this service has no named parameters.
            ArrayList<Extra> arrExtra = new ArrayList<Extra>();
            if (paramsIn.getParametersNames() != null)
            {
              if (((ParametersIn)paramsIn).getResourceId() != null)
              {
                url += "/"+((ParametersIn)paramsIn).getResourceId().toString();
              }
            }
            Gson gson = new Gson();
            String response = Utility.getInstance().retrieveGetString(url, auth.getToken(), paramsIn.isAsync(), paramsIn.getScheduled(), paramsIn.getTimeZone(), paramsIn.getExtraHeader(), arrExtra);
            // When no response comes back, onError receives the code and message of a locally
            // built message object.
            if (response == null)
            {
              ParametersOut.SimplifiedMessage m = new ParametersOut.SimplifiedMessage();
              m.setMessage("ERROR");
              ((ParametersOut)paramsOut).setMessage(m);
              listener.onError(new com.pelmerex.Error(m.getMessageCode(),m.getMessage()));
            }
            else
            {
              try
              {
                ParametersOut.SimplifiedMessage m = gson.fromJson(response, ParametersOut.SimplifiedMessage.class);
                ((ParametersOut)paramsOut).setMessage(m);
                // "OK" leads to onSuccess and "WARNING" to onWarning. "ERROR", or any other or
                // missing response value, leads to onError.
                if ("ERROR".equals(m.getResponse()))
                {
                  // On error 1006, log in again with the current user type and retry once
                  if (("1006".equals(m.getMessageCode()))&&(auth.getToken() != null))
                  {
                    // Only reached when a token exists. A user type that matches no case skips the
                    // login, but the request still repeats with the current token.
                    switch (auth.getUserType())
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
                      default:
                        break;
                    }
                    // Uses the same URL and empty extras. Whatever this second reply says is
                    // reported without another retry.
                    response = Utility.getInstance().retrieveGetString(url, auth.getToken(), paramsIn.isAsync(), paramsIn.getScheduled(), paramsIn.getTimeZone(), paramsIn.getExtraHeader(), arrExtra);
                    if (response == null)
                    {
                      m = new ParametersOut.SimplifiedMessage();
                      m.setMessage("ERROR");
                      ((ParametersOut)paramsOut).setMessage(m);
                      listener.onError(new com.pelmerex.Error(m.getMessageCode(),m.getMessage()));
                      return;
                    }
                    try
                    {
                      m = gson.fromJson(response, ParametersOut.SimplifiedMessage.class);
                      ((ParametersOut)paramsOut).setMessage(m);
                      if ("ERROR".equals(m.getResponse()))
                      {
                        listener.onError(new com.pelmerex.Error(m.getMessageCode(),m.getMessage()));
                      }
                      else if ("WARNING".equals(m.getResponse()))
                      {
                        listener.onWarning(paramsOut);
                      }
                      else if ("OK".equals(m.getResponse()))
                      {
                        listener.onSuccess(paramsOut);
                      } else {
                          listener.onError(new com.pelmerex.Error(m.getMessageCode(), m.getMessage()));
                      }
                      // This return prevents the outer branches from reporting the same reply
                      // again.
                      return;
                    }
                    catch (Exception eP)
                    {
                      m = new ParametersOut.SimplifiedMessage();
                      m.setMessage("ERROR");
                      ((ParametersOut)paramsOut).setMessage(m);
                      listener.onError(new com.pelmerex.Error(m.getMessageCode(),m.getMessage()));
                    }
                  }
                  else
                  {
                    listener.onError(new com.pelmerex.Error(m.getMessageCode(),m.getMessage()));
                  }
                }
                else if ("WARNING".equals(m.getResponse()))
                {
                  listener.onWarning(paramsOut);
                }
                else if ("OK".equals(m.getResponse()))
                {
                  listener.onSuccess(paramsOut);
                } else {
                    listener.onError(new com.pelmerex.Error(m.getMessageCode(), m.getMessage()));
                }
              }
              catch (Exception ePP)
              {
                // Covers replies Gson cannot parse, as well as exceptions thrown anywhere inside
                // the inner try.
                ParametersOut.SimplifiedMessage m = new ParametersOut.SimplifiedMessage();
                m.setMessage("ERROR");
                ((ParametersOut)paramsOut).setMessage(m);
                listener.onError(new com.pelmerex.Error(m.getMessageCode(),m.getMessage()));
              }
            }
          }
          catch (Exception e)
          {
            // Failures outside the inner try, such as during URL building or the first GET, become
            // code "-1" with "Connection error".
            listener.onError(new com.pelmerex.Error("-1","Connection error"));
          }

        }

        @Override
        public void run() {
          try
          {
            // Entry point for the pool thread, delegating to execute.
            this.execute();
          }
          catch (Exception e)
          {
          }
        }
      }

      @Override
      public void execute(GeoQAuthenticate auth, IServiceParametersIn paramsIn, ICallbackListener listener) {
        try
        {
          ConnectionRunnable r = new ConnectionRunnable(auth, paramsIn, listener);
          if (listener instanceof AsyncCallbackListener)
          {
            // Creates a new single-thread pool for each asynchronous call and returns immediately.
            // The shutdown call lets the submitted task run to completion.
            ExecutorService pool = Executors.newFixedThreadPool(1);
            pool.submit(r);
            pool.shutdown();
          }
          else
          {
            // A synchronous listener receives its outcome before this method returns.
            r.execute();
          }
        }
        catch (Exception e)
        {
          // Only reached when creating the runnable or the pool fails.
          listener.onError(new com.pelmerex.Error("-1","Connection error"));
        }
      }

      @Override
      public IServiceParametersIn getParemetersInInstance() {
        // Same set-then-create sequence as getInstance, for the input type.
        IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
        factory.setImplementationClassName(ParametersIn.class.getName());
        return factory.create();
      }

      @Override
      public IServiceParametersOut getParemetersOutInstance() {
        IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
        factory.setImplementationClassName(ParametersOut.class.getName());
        return factory.create();
      }

    }

  }

}
