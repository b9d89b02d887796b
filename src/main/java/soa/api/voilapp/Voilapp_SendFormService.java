/*
 * Sends a form string to the soa.api.voilapp.send-form endpoint as a POST request and reports the
 * parsed reply through a callback listener. ParametersIn collects the form and the execution
 * options, and NewInstance builds a Service through the service factories. Service.execute wraps
 * each request in a ConnectionRunnable, which runs on the caller's thread or, for an
 * AsyncCallbackListener, on a one-thread executor. The runnable builds the URL from the
 * GeoQAuthenticate settings, posts the request and parses the JSON into SimplifiedMessage. It
 * stores that message in a ParametersOut and calls onSuccess, onWarning or onError according to
 * the reply's response field. A reply with code 1006 triggers one re-login and one repeat of the
 * request.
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;
import soa.api.common.services.ResourceId;
import soa.api.voilapp.Voilapp_SendFormService.ParametersOut.SimplifiedMessage;

public interface Voilapp_SendFormService {
	/**
	 * This is the last segment of the request path built in ConnectionRunnable.execute, so
	 * changing it changes which endpoint is called.
	 */
	public static final String SERVICE = "soa.api.voilapp.send-form";

  public static class NewInstance {
    /**
     * Creates a fresh Service and asks it for its input object. The cast holds because
     * getParemetersInInstance points its factory at ParametersIn.
     */
    public static ParametersIn getInputData() {
      return (ParametersIn) getInstance().getParemetersInInstance();
    }

    /**
     * Points the factory from ServiceFactory.getInstance at Service before create(), so each call
     * returns an instance of this class.
     */
    public static IService getInstance() {
      IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
      factory.setImplementationClassName(Service.class.getName());
      return factory.create();
    }

    public static class Service implements IService {

      /**
       * Runs the request on the caller's thread unless the listener is an AsyncCallbackListener,
       * in which case it goes to a new single-thread pool. Calling shutdown() right after submit
       * still lets the queued task finish, and the pool's thread then ends. A failure while
       * building or submitting the runnable is reported as error -1.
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
       * Builds the input object through the parameters-in factory; callers cast the result to
       * ParametersIn, so the class name set here must stay ParametersIn.
       */
      @Override
      public IServiceParametersIn getParemetersInInstance() {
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

      /**
       * Holds one request's auth, input and listener, so the same code can run directly through
       * execute() or on an executor through run(). It is a non-static inner class, so each
       * instance belongs to the Service that created it.
       */
      public class ConnectionRunnable implements Runnable {
        private GeoQAuthenticate auth = null;
        private ICallbackListener listener = null;
        private IServiceParametersIn parametersIn = null;

        public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn parameters, ICallbackListener listener) {
          this.auth = auth;
          this.parametersIn = parameters;
          // The caller's listener is wrapped once here, and every callback below goes through the
          // wrapper, not the original listener.
          this.listener = new com.pelmerex.SingleOutcomeListener(listener);
        }

        @Override
        public void run() {
          // Entered only from the executor path; the synchronous path calls execute() directly and
          // never passes through this catch.
          try {
            execute();
          } catch (Exception e) {
            // Silently fail
          }
        }

        public void execute() {
          // A new ParametersOut is made for each request and given the parsed message before any
          // success or warning callback, so the listener finds the reply inside it.
          IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
          factory.setImplementationClassName(ParametersOut.class.getName());
          IServiceParametersOut parametersOut = factory.create();
          try {
            // The base URL is joined to json/exec/ with no separator added, so auth.getURL() needs
            // its trailing slash. The result is base + json/exec/ + api + / + SERVICE.
            String strUrl = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
            ArrayList<Extra> extras = new ArrayList<Extra>();
        		// getForm returns a String, so the class-name test is true whenever the form is
        		// non-null, and the form extra is sent exactly when a non-null form was set. A
        		// null parametersIn skips this block but then fails at isAsync() below, which ends
        		// in the outer catch as error -1.
        		if (parametersIn !=null && parametersIn.getParametersNames()!=null) {
        				if (((ParametersIn)parametersIn).getForm()!=null && ((ParametersIn)parametersIn).getForm().getClass().getName().equals("java.lang.String"))   extras.add(new Extra("form", ((ParametersIn)parametersIn).getForm().toString()));
            }
            Gson gson = new Gson();
            // Posts with the current token and with the async, schedule, time-zone and
            // extra-header values taken unchanged from ParametersIn. The same extras list is
            // reused if the request is repeated.
            String strResult = Utility.getInstance().retrievePostString(strUrl, auth.getToken(), parametersIn.isAsync(), parametersIn.getScheduled(), parametersIn.getTimeZone(), parametersIn.getExtraHeader(), extras);
            // A null reply gets a synthesized message whose text is ERROR; it is stored in the
            // output and passed to onError with that message's code.
            if (strResult == null) {
              SimplifiedMessage message = new SimplifiedMessage();
              message.setMessage("ERROR");
              ((ParametersOut)parametersOut).setMessage(message);
              listener.onError(new Error(message.getMessageCode(), message.getMessage()));
              return;
            } else {
              try {
                // A reply that fails to parse, or any exception while it is dispatched, drops to
                // the catch below and is reported as a synthesized ERROR message.
                SimplifiedMessage message = gson.fromJson(strResult, SimplifiedMessage.class);
                ((ParametersOut)parametersOut).setMessage(message);

                // The response field chooses the callback: ERROR goes to onError, WARNING to
                // onWarning, OK to onSuccess, and any other value, including a missing one, goes
                // to onError.
                if ("ERROR".equals(message.getResponse())) {
                  // 1006: token no longer valid, log in again and retry once
                  if ("1006".equals(message.getMessageCode())&&auth.getToken()!=null) {
                    // Logs in again with the method that matches the stored user type. A type
                    // outside these four cases skips the login, and the request is repeated with
                    // the unchanged token.
                    switch (auth.getUserType()) {
                      case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: auth.getLogin().loginAsDevice();break;
                      case GeoQAuthenticate.REGISTERED_USER_AUTH: auth.getLogin().loginAsUser();break;
                      case GeoQAuthenticate.ANONYMOUS_AUTH: auth.getLogin().loginAsAnonymous();break;
                      case GeoQAuthenticate.APPLICATION_USER_AUTH: auth.getLogin().loginAsApplication();break;
                    }
                    // The request is repeated only once: a second 1006 in this reply is reported
                    // through onError like any other ERROR, with no further login.
                    strResult = Utility.getInstance().retrievePostString(strUrl, auth.getToken(), parametersIn.isAsync(), parametersIn.getScheduled(), parametersIn.getTimeZone(), parametersIn.getExtraHeader(), extras);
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
                    // Returning here ends the request once the retry has produced its outcome, so
                    // the first reply's error is not reported as well.
                    return;
                  }
                  // Reached for ERROR replies other than 1006, and for 1006 when no token was
                  // held, because then there is no token to refresh.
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
            // Catches failures outside the parsing blocks, such as building the URL, a null
            // parametersIn, or an exception thrown by the request call, and reports each of them
            // as code -1.
            listener.onError(new Error("-1", "Connection error"));
          }
        }

      }
    }
  }

  public static class ParametersIn implements IServiceParametersIn {
    /**
     * Maps each parameter name to its Java type name for getParameterType. It is filled once in
     * the static block and shared by all instances.
     */
    private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
    static {
      m_hmTypes.put("i_form", "java.lang.String");
    }
  	private boolean isAsync = false;
  	private String scheduled = null;
  	private String timezone = null;
  	private String extra = null;
    private String i_form = null;

    /**
     * Returns a new array on each call, index-aligned with getParametersNames, so position 0 is
     * the type of i_form.
     */
    @Override
    public String[] getParametersTypes() {
      return new String[] {"java.lang.String"};
    }

    @Override
    public String[] getParametersNames() {
      return new String[] {"i_form"};
    }

    /**
     * Looks the name up in m_hmTypes, so any name other than i_form gives null.
     */
    @Override
    public String getParameterType(String name) {
      return m_hmTypes!=null ?  m_hmTypes.get(name) : null;
    }

    /**
     * Builds a new Service and passes this object to it as its input, so all options must be set
     * before this call.
     */
    public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
      NewInstance.getInstance().execute(auth, this, listener);
    }

    /**
     * Setters return this so calls can chain, for example
     * getInputData().setForm(f).withTimeZone(tz).execute(auth, listener).
     */
    public ParametersIn setForm(String arg) {
      i_form = arg;
      return this;
    }

    public String getForm() {
      return i_form;
    }

    /**
     * Only sets the flag passed to the request call; whether the work runs on another thread
     * depends on the listener type in Service.execute.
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
     * The cron string is passed unchanged as the scheduled argument of both request attempts.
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
   * Holds the message of the latest reply. After a 1006 retry it holds the second reply, or a
   * synthesized ERROR message if that reply failed.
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
     * Gson fills these fields by matching JSON keys to field names, so renaming a field changes
     * the key it reads. The response, message code and message text used in execute come from
     * Bean.
     */
    public static class SimplifiedMessage extends Bean{
      private String type = null;
      private Authenticate authenticate = null;
      private List<ResourceId> data = null;
      private String ticket = null;
      private Paging paging = null;

      public Authenticate getAuthenticate() {
        return authenticate;
      }

      public List<ResourceId> getData() {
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

      public void setData(List<ResourceId> arg) {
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
