/*
 * Declares the client for the remote regions-counter call. ParametersIn gathers an optional
 * country and execution options, and NewInstance builds a Service through shared factories.
 * Service.execute runs a ConnectionRunnable on a one-thread executor when the listener is an
 * AsyncCallbackListener, and on the caller's thread otherwise. The runnable sends a GET through
 * Utility, parses the JSON into a SimplifiedMessage with Gson, stores it in a ParametersOut and
 * reports through a listener callback chosen by the response field. On code 1006 with a token, it
 * logs in again and retries once.
 */
package soa.api.user.maps;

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
import soa.api.user.location.Location;

public abstract interface UserMaps_RegionsCounterService
{
  /**
   * Appended as the last path segment of the request URL built in ConnectionRunnable.execute.
   */
  public static final String SERVICE = "soa.api.user.maps.regions-counter";

  public static class NewInstance
  {
    public static UserMaps_RegionsCounterService.ParametersIn getInputData()
    {
      // Builds a throwaway Service only to get a fresh ParametersIn from the parameters factory;
      // callers fill it in and then call its execute.
      return (UserMaps_RegionsCounterService.ParametersIn)getInstance().getParemetersInInstance();
    }

    public static IService getInstance()
    {
      // The factory is a shared instance, so the implementation class name must be set before
      // create on every call; create then builds a Service from that name.
      IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
      factory.setImplementationClassName(Service.class.getName());

      return factory.create();
    }

    public static class Service
      implements IService
    {
      public void execute(GeoQAuthenticate auth, IServiceParametersIn paramsIn, ICallbackListener listener)
      {
        try
        {
          NewInstance.Service.ConnectionRunnable connectionRunnable = new ConnectionRunnable(auth, paramsIn, listener);

          // Only an AsyncCallbackListener moves the work to another thread; with any other
          // listener the request runs here and its callbacks fire before execute returns.
          if ((listener instanceof AsyncCallbackListener))
          {
            // A new single-thread pool is made for each call; calling shutdown right after submit
            // lets the queued task finish while refusing new tasks, so the pool's thread ends once
            // the request is done.
            ExecutorService executor =  Executors.newFixedThreadPool(1);
            executor.submit(connectionRunnable);
            executor.shutdown();
          }
          else
          {
            connectionRunnable.execute();
          }
        }
        catch (Exception e)
        {
          // Catches failures while building or submitting the runnable, or anything escaping a
          // synchronous execute; the error goes to the caller's listener directly, not through the
          // wrapper made in ConnectionRunnable.
          listener.onError(new Error("-1", "Connection error"));
        }
      }

      /**
       * Creates an empty ParametersIn by class name through the shared input factory, with the
       * name set before create as in getInstance.
       */
      public IServiceParametersIn getParemetersInInstance()
      {
        IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
        factory.setImplementationClassName(UserMaps_RegionsCounterService.ParametersIn.class.getName());

        return factory.create();
      }

      public IServiceParametersOut getParemetersOutInstance()
      {
        IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
        factory.setImplementationClassName(UserMaps_RegionsCounterService.ParametersOut.class.getName());

        return factory.create();
      }

      /**
       * Holds one request's inputs; execute does the work and run adapts it for the executor.
       */
      public class ConnectionRunnable
        implements Runnable
      {
        private GeoQAuthenticate auth = null;
        private IServiceParametersIn paramsIn = null;
        private ICallbackListener listener = null;

        public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn paramsIn, ICallbackListener listener)
        {
          this.auth = auth;
          this.paramsIn = paramsIn;
          // Every callback from this runnable goes through this SingleOutcomeListener wrapper
          // rather than the listener that was passed in.
          this.listener = new com.pelmerex.SingleOutcomeListener(listener);
        }

        public void execute()
        {
          // paramsOut is created before the request so each outcome path can attach its
          // SimplifiedMessage to it before calling the listener.
          IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
          factory.setImplementationClassName(UserMaps_RegionsCounterService.ParametersOut.class.getName());
          IServiceParametersOut paramsOut = factory.create();
          try
          {
            // If getURL() returns "U/" and getApi() returns "A", the URL is
            // "U/json/exec/A/soa.api.user.maps.regions-counter"; no separator is added after
            // getURL().
            String strUrl = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
            List<Extra> extras = new ArrayList<Extra>();

            // The country is sent as the single "country" extra only when it is non-null;
            // otherwise extras stays empty and the request carries no extras.
            if ((paramsIn.getParametersNames() != null) && (((UserMaps_RegionsCounterService.ParametersIn)paramsIn).getCountry() != null) && (((UserMaps_RegionsCounterService.ParametersIn)paramsIn).getCountry().getClass().getName().equals("java.lang.String")))
            {
              extras.add(new Extra("country", ((UserMaps_RegionsCounterService.ParametersIn)paramsIn).getCountry().toString()));
            }
            Gson gson = new Gson();
            // The token, async flag, cron schedule, time zone and extra header all come from the
            // inputs; a null result is treated as a failed call below.
            String strJsonResponse = Utility.getInstance().retrieveGetString(strUrl, auth.getToken(), paramsIn.isAsync(), paramsIn.getScheduled(), paramsIn.getTimeZone(), paramsIn.getExtraHeader(), extras);

            if (strJsonResponse == null)
            {
              // With no body there is nothing to parse, so a fresh message marked ERROR is stored,
              // and its default code and the text "ERROR" go to onError.
              UserMaps_RegionsCounterService.ParametersOut.SimplifiedMessage simplifiedMessage1 = new UserMaps_RegionsCounterService.ParametersOut.SimplifiedMessage();
              simplifiedMessage1.setMessage("ERROR");
              ((UserMaps_RegionsCounterService.ParametersOut)paramsOut).setMessage(simplifiedMessage1);

              this.listener.onError(new Error(simplifiedMessage1.getMessageCode(), simplifiedMessage1.getMessage()));
              return;
            }
            try
            {
              // Gson fills SimplifiedMessage from the JSON, including the response, code and
              // message fields it inherits from Bean; a parse failure drops to the catch below.
              UserMaps_RegionsCounterService.ParametersOut.SimplifiedMessage simplifiedMessage1 = (UserMaps_RegionsCounterService.ParametersOut.SimplifiedMessage)gson.fromJson(strJsonResponse, UserMaps_RegionsCounterService.ParametersOut.SimplifiedMessage.class);
              ((UserMaps_RegionsCounterService.ParametersOut)paramsOut).setMessage(simplifiedMessage1);

              // The response field picks the callback: ERROR, WARNING or OK, and onError for
              // any other value.
              if ("ERROR".equals(simplifiedMessage1.getResponse()))
              {
                // On error code 1006, log in again with the same user type and retry once
                if (("1006".equals(simplifiedMessage1.getMessageCode())) && (auth.getToken() != null))
                {
                  // A user type that matches no case skips the login, but the request below is
                  // still repeated.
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
                  }

                  // The retry reuses the URL and extras but reads the token from auth again, so a
                  // token refreshed by the login above is the one sent.
                  strJsonResponse = Utility.getInstance().retrieveGetString(strUrl, auth.getToken(), paramsIn.isAsync(), paramsIn.getScheduled(), paramsIn.getTimeZone(), paramsIn.getExtraHeader(), extras);

                  if (strJsonResponse == null)
                  {
                    UserMaps_RegionsCounterService.ParametersOut.SimplifiedMessage simplifiedMessage2 = new UserMaps_RegionsCounterService.ParametersOut.SimplifiedMessage();
                    simplifiedMessage2.setMessage("ERROR");
                    ((UserMaps_RegionsCounterService.ParametersOut)paramsOut).setMessage(simplifiedMessage2);

                    this.listener.onError(new Error(simplifiedMessage2.getMessageCode(), simplifiedMessage2.getMessage()));
                    return;
                  }
                  try
                  {
                    UserMaps_RegionsCounterService.ParametersOut.SimplifiedMessage simplifiedMessage2 = (UserMaps_RegionsCounterService.ParametersOut.SimplifiedMessage)gson.fromJson(strJsonResponse, UserMaps_RegionsCounterService.ParametersOut.SimplifiedMessage.class);
                    ((UserMaps_RegionsCounterService.ParametersOut)paramsOut).setMessage(simplifiedMessage2);

                    // The retried response is dispatched the same way but never retried again,
                    // even on another 1006, so one call makes at most two requests.
                    if ("ERROR".equals(simplifiedMessage2.getResponse()))
                    {
                      this.listener.onError(new Error(simplifiedMessage2.getMessageCode(), simplifiedMessage2.getMessage()));
                    }
                    else if ("WARNING".equals(simplifiedMessage2.getResponse()))
                    {
                      this.listener.onWarning(paramsOut);
                    }
                    else if ("OK".equals(simplifiedMessage2.getResponse()))
                    {
                      this.listener.onSuccess(paramsOut);
                    } else {
                        this.listener.onError(new Error(simplifiedMessage2.getMessageCode(), simplifiedMessage2.getMessage()));
                    }
                  }
                  catch (Exception e)
                  {
                    // A retried body that fails to parse, or a callback that throws, ends here as
                    // an ERROR with the default code.
                    UserMaps_RegionsCounterService.ParametersOut.SimplifiedMessage simplifiedMessage2 = new UserMaps_RegionsCounterService.ParametersOut.SimplifiedMessage();
                    simplifiedMessage2.setMessage("ERROR");
                    ((UserMaps_RegionsCounterService.ParametersOut)paramsOut).setMessage(simplifiedMessage2);

                    this.listener.onError(new Error(simplifiedMessage2.getMessageCode(), simplifiedMessage2.getMessage()));
                  }

                }
                else
                {
                  // Any other error code, or 1006 without a token, is reported as received with no
                  // retry.
                  this.listener.onError(new Error(simplifiedMessage1.getMessageCode(), simplifiedMessage1.getMessage()));
                }
              }
              else if ("WARNING".equals(simplifiedMessage1.getResponse()))
              {
                this.listener.onWarning(paramsOut);
              }
              else if ("OK".equals(simplifiedMessage1.getResponse()))
              {
                this.listener.onSuccess(paramsOut);
              } else {
                  this.listener.onError(new Error(simplifiedMessage1.getMessageCode(), simplifiedMessage1.getMessage()));
              }
            }
            catch (Exception e)
            {
              // Reached when the first body fails to parse or any code in the try above throws,
              // including a listener callback; the stored message is replaced by a default ERROR
              // one.
              UserMaps_RegionsCounterService.ParametersOut.SimplifiedMessage simplifiedMessage1 = new UserMaps_RegionsCounterService.ParametersOut.SimplifiedMessage();
              simplifiedMessage1.setMessage("ERROR");
              ((UserMaps_RegionsCounterService.ParametersOut)paramsOut).setMessage(simplifiedMessage1);

              this.listener.onError(new Error(simplifiedMessage1.getMessageCode(), simplifiedMessage1.getMessage()));
            }

          }
          catch (Exception e)
          {
            // Catches failures outside the parse step, such as building the URL from a null auth
            // or a throwing retrieveGetString, and reports the fixed code -1.
            this.listener.onError(new Error("-1", "Connection error"));
          }
        }

        /**
         * Entry point for the executor thread; anything execute still throws, such as an exception
         * from a callback in its outer catch, is dropped here, so nothing surfaces from the
         * submitted task.
         */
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

  /**
   * Mutable request settings built by chaining; each setter returns this, so a call reads as
   * getInputData().setCountry(...).execute(auth, listener).
   */
  public static class ParametersIn
    implements IServiceParametersIn
  {
    /**
     * Shared by all instances and filled once by the static block below; it maps each parameter
     * name to its Java type name.
     */
    private static HashMap<String, String> m_hmTypes = new HashMap();
    private boolean isAsync = false;
    private String scheduled = null;
    private String timezone = null;
    private String extra = null;
    private String i_country = null;

    /**
     * Creates a new Service for every call and passes itself as the input, so the settings are
     * read only when the request runs, which may be on another thread.
     */
    public void execute(GeoQAuthenticate auth, ICallbackListener listener)
    {
      UserMaps_RegionsCounterService.NewInstance.getInstance().execute(auth, this, listener);
    }

    public String getCountry()
    {
      return this.i_country;
    }

    public String getExtraHeader()
    {
      return this.extra;
    }

    /**
     * Returns null for any name other than "i_country".
     */
    public String getParameterType(String paramName)
    {
      String typeRet = null;

      if (m_hmTypes != null)
      {
        typeRet = (String)m_hmTypes.get(paramName);
      }
      return typeRet;
    }

    /**
     * Names and types are parallel arrays: index 0 of each describes the same parameter.
     */
    public String[] getParametersNames()
    {
      return new String[] { "i_country" };
    }

    public String[] getParametersTypes()
    {
      return new String[] { "java.lang.String" };
    }

    public String getScheduled()
    {
      return this.scheduled;
    }

    public String getTimeZone()
    {
      return this.timezone;
    }

    public boolean isAsync()
    {
      return this.isAsync;
    }

    public ParametersIn setCountry(String value)
    {
      this.i_country = value;

      return this;
    }

    /**
     * Only sets a flag that is passed on to retrieveGetString; whether a thread is used depends on
     * the listener type in Service.execute.
     */
    public ParametersIn withAsynchronousExecution()
    {
      this.isAsync = true;

      return this;
    }

    public ParametersIn withExtra(String value)
    {
      this.extra = value;

      return this;
    }

    /**
     * The cron string is passed unchanged to retrieveGetString.
     */
    public ParametersIn withScheduleCron(String value)
    {
      this.scheduled = value;

      return this;
    }

    public ParametersIn withTimeZone(String value)
    {
      this.timezone = value;

      return this;
    }
    static
    {
      m_hmTypes.put("i_country", "java.lang.String");
    }
  }

  /**
   * Holds the last SimplifiedMessage stored by ConnectionRunnable; after a retry, it is the second
   * response's message.
   */
  public static class ParametersOut
    implements IServiceParametersOut
  {
    private UserMaps_RegionsCounterService.ParametersOut.SimplifiedMessage message = null;

    public UserMaps_RegionsCounterService.ParametersOut.SimplifiedMessage getMessage()
    {
      return this.message;
    }

    public void setMessage(UserMaps_RegionsCounterService.ParametersOut.SimplifiedMessage value)
    {
      this.message = value;
    }

    /**
     * Response body shape: beyond what Bean provides, it carries a type, authentication data, a
     * list of Location results, a ticket and paging.
     */
    public static class SimplifiedMessage extends Bean
    {
      private String type = null;
      private Authenticate authenticate = null;
      private List<Location> data = null;
      private String ticket = null;
      private Paging paging = null;

      public Authenticate getAuthenticate()
      {
        return this.authenticate;
      }

      public List<Location> getData()
      {
        return this.data;
      }

      public Paging getPaging()
      {
        return this.paging;
      }

      public String getTicket()
      {
        return this.ticket;
      }

      public String getType()
      {
        return this.type;
      }

      public void setAuthenticate(Authenticate value)
      {
        this.authenticate = value;
      }

      public void setData(List<Location> value)
      {
        this.data = value;
      }

      public void setPaging(Paging value)
      {
        this.paging = value;
      }

      public void setTicket(String value)
      {
        this.ticket = value;
      }

      public void setType(String value)
      {
        this.type = value;
      }
    }
  }
}
