/*
 * Queries the soa.api.voilapp.tracking-info endpoint with a GET request that carries optional
 * longitude and latitude strings, and reports the parsed reply to a callback listener.
 * ParametersIn gathers the coordinates and the execution options, and NewInstance creates the
 * Service through the factories. Service.execute hands a ConnectionRunnable to the caller's thread
 * or, for an AsyncCallbackListener, to a one-thread executor. The runnable builds the URL from the
 * GeoQAuthenticate settings, sends the request and parses the JSON into a SimplifiedMessage whose
 * data is a single TrackingInfo. It stores the message in a ParametersOut and picks onSuccess,
 * onWarning or onError from the response field, with one re-login and retry on code 1006.
 */
package soa.api.voilapp;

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
import soa.api.voilapp.Voilapp_TrackingInfoService.ParametersOut.SimplifiedMessage;

public interface Voilapp_TrackingInfoService {
	/**
	 * Forms the final path segment of the request URL built in ConnectionRunnable.execute.
	 */
	public static final String SERVICE = "soa.api.voilapp.tracking-info";

  public static class NewInstance {
    /**
     * Returns a fresh input object from a new Service; the cast holds because
     * getParemetersInInstance creates ParametersIn.
     */
    public static ParametersIn getInputData() {
      return (ParametersIn) getInstance().getParemetersInInstance();
    }

    /**
     * Sets the factory's implementation class to Service before create(), so each call returns a
     * new instance of this class.
     */
    public static IService getInstance() {
      IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
      factory.setImplementationClassName(Service.class.getName());
      return factory.create();
    }

    public static class Service implements IService {

      /**
       * An AsyncCallbackListener sends the request to a new single-thread pool; any other listener
       * runs it on the calling thread. shutdown() after submit lets the task finish, and the
       * thread then ends. Errors while building or submitting the runnable are reported as -1.
       */
      @Override
      public void execute(GeoQAuthenticate auth, IServiceParametersIn parameters, ICallbackListener listener) {
        try {
          ConnectionRunnable run = new ConnectionRunnable(auth, parameters, listener);
          if (listener instanceof AsyncCallbackListener) {
            ExecutorService executor = Executors.newFixedThreadPool(1);
            executor.submit(run);
            executor.shutdown();
          } else run.execute();
        } catch (Exception e) {
          listener.onError(new Error("-1", "Connection error"));
        }
      }

      /**
       * Produces the input object through the parameters-in factory; callers cast the result to
       * ParametersIn.
       */
      @Override
      public IServiceParametersIn getParemetersInInstance() {
        IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
        factory.setImplementationClassName(ParametersIn.class.getName());
        return factory.create();
      }

      /**
       * Produces an empty output object; execute builds its own in the same way and does not call
       * this method.
       */
      @Override
      public IServiceParametersOut getParemetersOutInstance() {
        IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
        factory.setImplementationClassName(ParametersOut.class.getName());
        return factory.create();
      }

      /**
       * Carries one request's state so that it can run either through execute() on the caller's
       * thread or through run() on the executor; as a non-static inner class it is bound to its
       * Service.
       */
      public class ConnectionRunnable implements Runnable {
        private GeoQAuthenticate auth = null;
        private ICallbackListener listener = null;
        private IServiceParametersIn parametersIn = null;

        public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn parameters, ICallbackListener listener) {
          this.auth = auth;
          this.parametersIn = parameters;
          // Every callback in execute goes through this wrapper, not through the listener the
          // caller supplied.
          this.listener = new com.pelmerex.SingleOutcomeListener(listener);
        }

        @Override
        public void run() {
          // Used only on the executor path; the synchronous path calls execute() directly.
          try {
            execute();
          } catch (Exception e) {
            // Silently fail
          }
        }

        public void execute() {
          // A new ParametersOut is created per request and receives the parsed message before the
          // listener is called, so the success and warning callbacks can read the reply from it.
          IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
          factory.setImplementationClassName(ParametersOut.class.getName());
          IServiceParametersOut parametersOut = factory.create();
          try {
            // auth.getURL() is concatenated directly with json/exec/, so it must end with a slash;
            // the full path is base + json/exec/ + api + / + SERVICE.
            String strUrl = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
            ArrayList<Extra> extras = new ArrayList<Extra>();
            // getParametersNames returns a new non-null array, so this test passes for a
            // ParametersIn. A null parametersIn throws here, and an input of another type throws
            // at the casts; both end in the outer catch as error -1.
            if (parametersIn.getParametersNames()!=null) {
              // Each coordinate is sent only when set, so either, both or neither may be present.
              // Values pass through unchecked: setLongitude("2.35") sends an extra named longitude
              // with the value 2.35.
              if (((ParametersIn)parametersIn).getLongitude()!=null && ((ParametersIn)parametersIn).getLongitude().getClass().getName().equals("java.lang.String"))   extras.add(new Extra("longitude", ((ParametersIn)parametersIn).getLongitude().toString()));
              if (((ParametersIn)parametersIn).getLatitude()!=null && ((ParametersIn)parametersIn).getLatitude().getClass().getName().equals("java.lang.String"))   extras.add(new Extra("latitude", ((ParametersIn)parametersIn).getLatitude().toString()));
            }
            Gson gson = new Gson();
            // Sends a GET with the current token and the options from ParametersIn; the retry
            // below reuses the same URL and extras.
            String strResult = Utility.getInstance().retrieveGetString(strUrl, auth.getToken(), parametersIn.isAsync(), parametersIn.getScheduled(), parametersIn.getTimeZone(), parametersIn.getExtraHeader(), extras);
            // A null reply becomes a synthesized message with text ERROR, which is stored in the
            // output and reported through onError.
            if (strResult == null) {
              SimplifiedMessage message = new SimplifiedMessage();
              message.setMessage("ERROR");
              ((ParametersOut)parametersOut).setMessage(message);
              listener.onError(new Error(message.getMessageCode(), message.getMessage()));
              return;
            } else {
              try {
                // A parse failure, or any exception while the reply is dispatched, falls to the
                // catch below as a synthesized ERROR message.
                SimplifiedMessage message = gson.fromJson(strResult, SimplifiedMessage.class);
                ((ParametersOut)parametersOut).setMessage(message);

                // ERROR is reported through onError, WARNING through onWarning and OK through
                // onSuccess; an unknown or absent response value is also treated as an error.
                if ("ERROR".equals(message.getResponse())) {
                  // 1006: token no longer valid, log in again and retry once
                  if ("1006".equals(message.getMessageCode())&&auth.getToken()!=null) {
                    // Re-authenticates with the login method for the stored user type. An
                    // unmatched type performs no login, and the repeat uses the old token.
                    switch (auth.getUserType()) {
                      case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: auth.getLogin().loginAsDevice();break;
                      case GeoQAuthenticate.REGISTERED_USER_AUTH: auth.getLogin().loginAsUser();break;
                      case GeoQAuthenticate.ANONYMOUS_AUTH: auth.getLogin().loginAsAnonymous();break;
                      case GeoQAuthenticate.APPLICATION_USER_AUTH: auth.getLogin().loginAsApplication();break;
                    }
                    // Second and last attempt: if this reply is again 1006, it is reported as an
                    // ordinary error and no further login is tried.
                    strResult = Utility.getInstance().retrieveGetString(strUrl, auth.getToken(), parametersIn.isAsync(), parametersIn.getScheduled(), parametersIn.getTimeZone(), parametersIn.getExtraHeader(), extras);
                    if (strResult==null) {
                      message = new SimplifiedMessage();
                      message.setMessage("ERROR");
                      ((ParametersOut)parametersOut).setMessage(message);
                      listener.onError(new Error(message.getMessageCode(), message.getMessage()));
                      return;
                    }
                    try {
                      message = gson.fromJson(strResult, SimplifiedMessage.class);
                      ((ParametersOut)parametersOut).setMessage(message);

                      if ("ERROR".equals(message.getResponse())) {
                        listener.onError(new Error(message.getMessageCode(), message.getMessage()));
                      } else if ("WARNING".equals(message.getResponse())) {
                        listener.onWarning(parametersOut);
                      } else if ("OK".equals(message.getResponse())) {
                        listener.onSuccess(parametersOut);
                      } else {
                          listener.onError(new Error(message.getMessageCode(), message.getMessage()));
                      }
                    } catch (Exception e) {
                      message = new SimplifiedMessage();
                      message.setMessage("ERROR");
                      ((ParametersOut)parametersOut).setMessage(message);
                      listener.onError(new Error(message.getMessageCode(), message.getMessage()));
                    }
                    // Stops here so the first reply's error is not reported after the retry has
                    // already produced its outcome.
                    return;
                  }
                  // Covers ERROR replies other than 1006, and 1006 when no token was held.
                  listener.onError(new Error(message.getMessageCode(), message.getMessage()));
                } else if ("WARNING".equals(message.getResponse())) {
                  listener.onWarning(parametersOut);
                } else if ("OK".equals(message.getResponse())) {
                  listener.onSuccess(parametersOut);
                } else {
                    listener.onError(new Error(message.getMessageCode(), message.getMessage()));
                }
              } catch (Exception e) {
                SimplifiedMessage message = new SimplifiedMessage();
                message.setMessage("ERROR");
                ((ParametersOut)parametersOut).setMessage(message);
                listener.onError(new Error(message.getMessageCode(), message.getMessage()));
              }
            }
          } catch (Exception e) {
            // Catches failures outside the parsing blocks, for example a null or foreign-type
            // input or an exception from the request call, and reports them all as code -1.
            listener.onError(new Error("-1", "Connection error"));
          }
        }

      }
    }
  }

  public static class ParametersIn implements IServiceParametersIn {
    /**
     * Static map from parameter name to type name, built once and read by getParameterType for all
     * instances.
     */
    private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
    static {
      m_hmTypes.put("i_longitude", "java.lang.String");
      m_hmTypes.put("i_latitude", "java.lang.String");
    }
  	private boolean isAsync = false;
  	private String scheduled = null;
  	private String timezone = null;
  	private String extra = null;
    private String i_longitude = null;
    private String i_latitude = null;

    @Override
    public String[] getParametersTypes() {
      // Index-aligned with getParametersNames: position 0 is i_longitude and position 1 is
      // i_latitude.
      return new String[] {"java.lang.String","java.lang.String"};
    }

    @Override
    public String[] getParametersNames() {
      return new String[] {"i_longitude","i_latitude"};
    }

    @Override
    public String getParameterType(String name) {
      // Any name besides i_longitude and i_latitude gives null.
      return m_hmTypes!=null ?  m_hmTypes.get(name) : null;
    }

    /**
     * Runs a new Service with this object as its input, so coordinates and options must be set
     * first.
     */
    public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
      NewInstance.getInstance().execute(auth, this, listener);
    }

    /**
     * Coordinates are kept as strings and sent as given; setters return this so calls chain.
     */
    public ParametersIn setLongitude(String arg) {
      i_longitude = arg;
      return this;
    }

    public String getLongitude() {
      return i_longitude;
    }
    public ParametersIn setLatitude(String arg) {
      i_latitude = arg;
      return this;
    }

    public String getLatitude() {
      return i_latitude;
    }

    /**
     * Sets only the flag passed to the request call; threading is decided by the listener type in
     * Service.execute.
     */
    public ParametersIn withAsynchronousExecution() {
    	isAsync =true;
      return this;
    }

    public ParametersIn withExtra(String extra) {
      this.extra = extra;
      return this;
    }

    /**
     * The cron string goes unchanged into the scheduled argument of each request attempt.
     */
    public ParametersIn withScheduleCron(String cron) {
      scheduled = cron;
      return this;
    }

    public ParametersIn withTimeZone(String timezone) {
      this.timezone = timezone;
      return this;
    }

    @Override
    public boolean isAsync() {
    	return isAsync;
    }

    @Override
    public String getExtraHeader() {
    	return extra;
    }

    @Override
    public String getScheduled() {
    	return scheduled;
    }

    @Override
    public String getTimeZone() {
    	return timezone;
    }

  }

  /**
   * Keeps the latest message. After a 1006 retry this is the second reply, or a synthesized ERROR
   * message when that reply could not be used.
   */
  public static class ParametersOut implements IServiceParametersOut {
    private SimplifiedMessage message = null;

    public SimplifiedMessage getMessage() {
      return message;
    }

    public void setMessage(SimplifiedMessage arg) {
      message = arg;
    }

    /**
     * Gson populates these fields by matching JSON keys to field names; here data is read as a
     * single TrackingInfo object. The response and code checks in execute use methods inherited
     * from Bean.
     */
    public static class SimplifiedMessage extends Bean{
      private String type = null;
      private Authenticate authenticate = null;
      private TrackingInfo data = null;
      private String ticket = null;
      private Paging paging = null;

      public Authenticate getAuthenticate() {
        return authenticate;
      }

      public TrackingInfo getData() {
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

      public void setAuthenticate(Authenticate arg) {
        authenticate = arg;
      }

      public void setData(TrackingInfo arg) {
        data = arg;
      }

      public void setPaging(Paging arg) {
        paging = arg;
      }

      public void setTicket(String arg) {
        ticket = arg;
      }

      public void setType(String arg) {
        type = arg;
      }

    }
  }
}
