/*
 * Client stub for the remote "update-location-fast" service. A caller fills a ParametersIn with
 * string fields and request options, then calls execute. NewInstance builds a Service through the
 * service factory, and the Service runs a ConnectionRunnable either on the caller's thread or on a
 * one-thread pool, depending on the listener type. The runnable posts the non-null fields to a URL
 * built from the GeoQAuthenticate and parses the JSON reply with Gson into a SimplifiedMessage. It
 * then reports through onSuccess, onWarning or onError, re-logging in and retrying once when the
 * reply is ERROR with code "1006" and a token exists.
 */
package soa.api.user.location;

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
import soa.api.common.services.ResourceId;

/**
*
* @apiNote <b>Service specification</b>
* Soa application: soa.api.user.location
* <br><b>Service:</b> update-location-fast
*
* <br><b>Parameters</b>
* <table border='1' cellspacing='0' color='black' width='100%'>
* <tr>     <td><b>Direction</b>
* </td>  <td><b>Parameter</b>
* </td>  <td width='70%'><b>Description</b>
* </td>    </tr>
* <tr>     <td>IN
* </td>  <td>i_extra [{@linkplain String}]
* </td>  <td>sent as field "extra"
* </td>    </tr>
* <tr>     <td>IN
* </td>  <td>i_longitude [{@linkplain String}]
* </td>  <td>sent as field "longitude"
* </td>    </tr>
* <tr>     <td>IN
* </td>  <td>i_timestamp [{@linkplain String}]
* </td>  <td>sent as field "timestamp"
* </td>    </tr>
* <tr>     <td>IN
* </td>  <td>i_latitude [{@linkplain String}]
* </td>  <td>sent as field "latitude"
* </td>    </tr>
* <tr>     <td>IN
* </td>  <td>i_resourceId [{@linkplain String}]
* </td>  <td>appended to the service URL when set
* </td>    </tr>
* <tr>     <td>OUT
* </td>  <td>return
* </td>  <td>message {@linkplain soa.api.user.location.UserLocation_UpdateLocationFastService.ParametersOut.SimplifiedMessage}
* </td>    </tr>
* </table>
*
* <br><b>Service</b> return follows the message format below:
*
* <br><b>PUBLIC Bean SimplifiedMessage Bean</b>
* <table border='1' cellspacing='0' color='black' width='100%'>
* <tr>     <td><b>Content</b>
* </td>  <td><b>Type</b>
* </td>    </tr>
* <tr><td>type                        <td>String
* <tr><td>message                     <td>String
* <tr><td>messageCode                 <td>String
* <tr><td>response                    <td>String
* <tr><td>authenticate                <td>{@linkplain Authenticate}
* <tr><td>data                        <td>{@linkplain List} of
*                                                              {@linkplain ResourceId}
* <tr><td>ticket                      <td>String
* <tr><td>paging                      <td>{@linkplain Paging}
* </table>
*
*/
public interface UserLocation_UpdateLocationFastService
{
  /**
  * service location
  */
   final String SERVICE = "soa.api.user.location.update-location-fast";


  /**
  * class IN
  */
  public static class ParametersIn implements IServiceParametersIn
  {
    /**
     * Static table, shared by all instances, from parameter name to Java type name;
     * getParameterType looks names up here and gets null for any name not listed.
     */
    private static HashMap<String, String> m_hmTypes = new HashMap<String, String> ();
    static
    {
      
        m_hmTypes.put("i_extra", 
          "java.lang.String");
        m_hmTypes.put("i_longitude", 
          "java.lang.String");
        m_hmTypes.put("i_timestamp", 
          "java.lang.String");
        m_hmTypes.put("i_latitude", 
          "java.lang.String");
        m_hmTypes.put("i_resourceId", 
          "java.lang.String");

    }

    /**
     * These four option getters are read by the runnable and passed to retrievePostString together
     * with the token.
     */
    public boolean isAsync() 
    {
      return isAsync;
    }

    public String getScheduled() 
    {
      return scheduled;
    }

    public String getExtraHeader() 
    {
      return extra;
    }

    public String getTimeZone() 
    {
      return timezone;
    }

    /**
     * Option setters return this so they can be chained; once set, the async flag has no setter
     * that clears it.
     */
    public ParametersIn withAsynchronousExecution()
    {
      isAsync = true;
      return this;
    }

    public ParametersIn withScheduleCron(String scheduledCron)
    {
      this.scheduled = scheduledCron;
      return this;
    }

    public ParametersIn withExtra(String extra)
    {
      this.extra = extra;
      return this;
    }

    public ParametersIn withTimeZone(String timezone)
    {
      this.timezone = timezone;
      return this;
    }

    // service parameters
    private String i_extra = null;
    /**
     * A service field left null is not posted; the runnable skips null values.
     */
    private String i_longitude = null;
    private String i_timestamp = null;
    private String i_latitude = null;
    private String i_resourceId = null;

    /**
     * Request options, kept apart from the service fields: extra is passed as the extra-header
     * argument, while i_extra is posted as the "extra" field.
     */
    private String extra = null;
    private String scheduled = null;
    private String timezone = null;
    private boolean isAsync = false;

    /**
    * execute
    */
    public void execute(final GeoQAuthenticate p_auth, final ICallbackListener p_listener)
    {
      // Builds a fresh Service through the factory on each call and passes this object as its
      // input; whether the call blocks depends on the listener's type.
      NewInstance.getInstance().execute(p_auth, this, p_listener);
    }

    public String getExtra()
    {
      return i_extra;
    }
    public String getLongitude()
    {
      return i_longitude;
    }
    public String getTimestamp()
    {
      return i_timestamp;
    }
    public String getLatitude()
    {
      return i_latitude;
    }
    public String getResourceId()
    {
      return i_resourceId;
    }
    public String getParameterType(String p_strName)
    {
      // Returns null when the name is not one of the five keys put in the static block.
      return (m_hmTypes != null) ? (String)m_hmTypes.get(p_strName) : null;
    }
    public String [] getParametersNames()
    {
      // Index i here lines up with index i in getParametersTypes, so a new parameter must be added
      // to both arrays and to m_hmTypes; the runnable only checks that this array is non-null.
      String [] strNames = { "i_extra", "i_longitude", "i_timestamp", "i_latitude", "i_resourceId" }; 
      return strNames;
    }
    public String [] getParametersTypes()
    {
      String [] strNames = { "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" }; 
      return strNames;
    }
    /**
     * Service-field setters also return this so a request can be built in one chained expression.
     */
    public ParametersIn setExtra(String p_i_extra)
    {
      i_extra = p_i_extra;
      return this;
    }

    public ParametersIn setLongitude(String p_i_longitude)
    {
      i_longitude = p_i_longitude;
      return this;
    }

    public ParametersIn setTimestamp(String p_i_timestamp)
    {
      i_timestamp = p_i_timestamp;
      return this;
    }

    public ParametersIn setLatitude(String p_i_latitude)
    {
      i_latitude = p_i_latitude;
      return this;
    }

    public ParametersIn setResourceId(String p_i_resourceId)
    {
      i_resourceId = p_i_resourceId;
      return this;
    }

  }

  /**
  * class OUT
  */
  public static class ParametersOut implements IServiceParametersOut
  {
    /**
     * Holds the reply; the runnable stores a message here before every listener callback except
     * the generic connection-error path.
     */
    public SimplifiedMessage getMessage()
    {
      return message;
    }
    public void setMessage(SimplifiedMessage p_message)
    {
      message = p_message;
    }

    private SimplifiedMessage message = null;

/**
 * Gson fills these fields by name from the reply JSON, and fields absent from the JSON stay null;
 * response, message and messageCode are read through accessors inherited from Bean.
 */
public static class SimplifiedMessage extends Bean {

	private String type = null;
	private Authenticate authenticate = null;
	/**
	 * The resource ids returned by the service, null when the reply has no "data".
	 */
	private List<ResourceId> data = null;
	private String ticket = null;
	private Paging paging = null;

	public Authenticate getAuthenticate() {
		return this.authenticate;
	}

	public List<ResourceId> getData() {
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

	public void setData(List<ResourceId> data) {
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

  /**
  * class SERVICE
  */
  public static class NewInstance 
  {
    /**
     * Sets the factory's implementation class to this file's Service before create, so the factory
     * builds this service and not another.
     */
    public static IService getInstance()
    {
      IServiceFactory.ServiceFactory f = IServiceFactory.ServiceFactory.getInstance();
      f.setImplementationClassName(SERVICE_IMPL);
      return f.create();
    }

    public static ParametersIn getInputData()
    {
      // The cast holds because getParemetersInInstance configures its factory with ParametersIn.
      ParametersIn in = (ParametersIn)NewInstance.getInstance().getParemetersInInstance();
      return in;
    }

    /**
     * Class name handed to the factory so that getInstance creates the nested Service.
     */
    static final private String SERVICE_IMPL = 
        NewInstance.Service.class.getName();

    public static class Service implements IService
    {
      public void execute(final GeoQAuthenticate p_auth, final IServiceParametersIn p_mapIn, final ICallbackListener p_listener)
      {
        try
        {
          // The runnable wraps the listener in a SingleOutcomeListener, which the raw listener in
          // the catch below is not.
          ConnectionRunnable runnable = new ConnectionRunnable(p_auth, p_mapIn, p_listener);
          // With an AsyncCallbackListener a new one-thread pool is made per call; shutdown right
          // after submit lets the queued task finish and then frees the thread, and execute
          // returns at once. Any other listener runs the request on the caller's thread.
          if (p_listener instanceof AsyncCallbackListener)
          {
            ExecutorService executorSevice = Executors.newFixedThreadPool(1); 
            executorSevice.submit(runnable); 
            executorSevice.shutdown(); 
          }
          else 
          {
            runnable.execute();
          }
        }
        catch (Exception e)
        {
          // Failures while building or submitting the runnable are reported to the unwrapped
          // listener with code "-1".
          p_listener.onError(new com.pelmerex.Error("-1", "Connection error"));
        }
      }

      public class ConnectionRunnable implements Runnable
      {
        private GeoQAuthenticate auth = null;
        private IServiceParametersIn p_mapIn = null;
        private ICallbackListener  listener = null;

        public ConnectionRunnable(final GeoQAuthenticate p_auth, final IServiceParametersIn p_mapIn, final ICallbackListener p_listener)
        {
          this.auth = p_auth;
          this.p_mapIn = p_mapIn;
          this.listener = new com.pelmerex.SingleOutcomeListener(p_listener);
        }

        public void execute()
        {
          // The output object is made first so that every later path can attach a message to it
          // before calling the listener.
          IServiceParametersOutFactory.ServiceParametersOutFactory fOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
          fOut.setImplementationClassName(ParametersOut.class.getName());
          IServiceParametersOut mapOut = fOut.create();
          try 
          {
            // Example: getURL "base/" and getApi "v1" give
            // "base/json/exec/v1/soa.api.user.location.update-location-fast"; a resource id "42"
            // then makes it ".../update-location-fast/42". Nothing is inserted between getURL and
            // "json", so any separator must come from getURL.
            String s_url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;

            ArrayList<Extra> al_fields = new ArrayList<Extra>();
            if (p_mapIn != null)
            {
              if (p_mapIn.getParametersNames() != null)
              {
                // Each field is added only when non-null, and the class-name test always passes
                // for String values, so the posted order is extra, longitude, timestamp, latitude,
                // minus the null ones.
                if (((ParametersIn)p_mapIn).getExtra() != null && ((ParametersIn)p_mapIn).getExtra().getClass().getName().equals("java.lang.String"))
                {
                  al_fields.add(new Extra("extra", ((ParametersIn)p_mapIn).getExtra().toString()));
                }
                if (((ParametersIn)p_mapIn).getLongitude() != null && ((ParametersIn)p_mapIn).getLongitude().getClass().getName().equals("java.lang.String"))
                {
                  al_fields.add(new Extra("longitude", ((ParametersIn)p_mapIn).getLongitude().toString()));
                }
                if (((ParametersIn)p_mapIn).getTimestamp() != null && ((ParametersIn)p_mapIn).getTimestamp().getClass().getName().equals("java.lang.String"))
                {
                  al_fields.add(new Extra("timestamp", ((ParametersIn)p_mapIn).getTimestamp().toString()));
                }
                if (((ParametersIn)p_mapIn).getLatitude() != null && ((ParametersIn)p_mapIn).getLatitude().getClass().getName().equals("java.lang.String"))
                {
                  al_fields.add(new Extra("latitude", ((ParametersIn)p_mapIn).getLatitude().toString()));
                }
                // The resource id goes into the URL path, not into the posted fields, and is
                // appended as-is with no escaping here.
                if (((ParametersIn)p_mapIn).getResourceId() != null)
                {
                  s_url += "/" + ((ParametersIn)p_mapIn).getResourceId().toString();
                }
              }
            }

            Gson g = new Gson();
            // A null result counts as failure below; retrievePostString also receives the async
            // flag, cron, time zone and extra header.
            String s_result = Utility.getInstance().retrievePostString(s_url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), al_fields);

            if (s_result == null)
            {
              // This built message sets no code, so the Error carries the message "ERROR" and
              // whatever getMessageCode returns on a fresh message.
              ParametersOut.SimplifiedMessage msg = new ParametersOut.SimplifiedMessage();
              msg.setMessage("ERROR");
                ((ParametersOut)mapOut).setMessage(msg);
              listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
              return;
            }

          try
          {
            // A reply that Gson cannot parse throws, and an empty reply parses to null so
            // getResponse throws; the catch at the end of this block turns both into an "ERROR"
            // error.
            ParametersOut.SimplifiedMessage msg = g.fromJson(s_result, ParametersOut.SimplifiedMessage.class);
            ((ParametersOut)mapOut).setMessage(msg);
            // Dispatch on response: "ERROR" fails (with one retry for code "1006"), "WARNING" goes
            // to onWarning, "OK" to onSuccess, and any other value, null included, fails.
            if ("ERROR".equals(msg.getResponse()))
            {
              // Code "1006" is the only one that triggers a fresh login and a single retry.
              if ("1006".equals(msg.getMessageCode()))
              {
                // Without a token there is no session to renew, so the error is reported as
                // received.
                if (auth.getToken() == null) 
                {
                  listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
                  return;
                }
                // log in again with the same kind of credentials, then retry
                switch (auth.getUserType())
                {
                  // Re-logs in with the same user type as before; for a type not listed no login
                  // happens, and the retry uses the unchanged token.
                  case GeoQAuthenticate.APPLICATION_USER_AUTH: auth.getLogin().loginAsApplication(); break;
                  case GeoQAuthenticate.REGISTERED_USER_AUTH: auth.getLogin().loginAsUser(); break;
                  case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: auth.getLogin().loginAsDevice(); break;
                  case GeoQAuthenticate.ANONYMOUS_AUTH: auth.getLogin().loginAsAnonymous(); break;
                }

                // The retry reuses the same URL, fields and options, with the token read again
                // after login.
                s_result = Utility.getInstance().retrievePostString(s_url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), al_fields);

                if (s_result == null)
                {
                  msg = new ParametersOut.SimplifiedMessage();
                  msg.setMessage("ERROR");
                  ((ParametersOut)mapOut).setMessage(msg);
                  listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
                  return;
                }
              try
              {
                msg = g.fromJson(s_result, ParametersOut.SimplifiedMessage.class);
                ((ParametersOut)mapOut).setMessage(msg);
                // The second reply is dispatched like the first, but a second "1006" is reported
                // as an error, not retried again.
                if ("ERROR".equals(msg.getResponse()))
                {
                  listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
                  return;
                }
                else if ("WARNING".equals(msg.getResponse()))
                {
                  listener.onWarning(mapOut);
                  return;
                }
                else
                {
                  if ("OK".equals(msg.getResponse()))
                  {
                    listener.onSuccess(mapOut);
                  } else {
                      listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
                  }
                }
              }
              catch (Exception ex)
              {
                // A retry reply that fails to parse or dispatch is reported with a built "ERROR"
                // message.
                msg = new ParametersOut.SimplifiedMessage();
                msg.setMessage("ERROR");
                ((ParametersOut)mapOut).setMessage(msg);
                listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
              }
              }
              else
              {
                // Any ERROR code other than "1006" goes straight to onError.
                listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
              }
            }
            else if ("WARNING".equals(msg.getResponse()))
            {
              listener.onWarning(mapOut);
            }
            else 
            {
              if ("OK".equals(msg.getResponse()))
              {
                listener.onSuccess(mapOut);
              } else {
                  listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));
              }
            }
          }
          catch (Exception ex)
          {
            // Catches exceptions from parsing and dispatch, including ones thrown by the
            // listener's own callbacks, and reports them as a built "ERROR" message.
            ParametersOut.SimplifiedMessage msg = new ParametersOut.SimplifiedMessage();

            msg.setMessage("ERROR");
            ((ParametersOut)mapOut).setMessage(msg);
            listener.onError(new com.pelmerex.Error(msg.getMessageCode(), msg.getMessage()));

          }
          }
          catch (Exception ex)
          {
            // Reached for exceptions outside the parse block, such as URL building or the first
            // post; mapOut is not given a message here.
            listener.onError(new com.pelmerex.Error("-1", "Connection error"));
          }
        }

        /**
         * Entry point for the thread pool; the body swallows anything that escapes execute, since
         * execute already reports its failures.
         */
        @Override
        public void run() 
        {
          try 
          {
            execute();
          }
          catch (Exception ex) 
          {
          }
        }
      }

      /**
       * Gives a fresh ParametersOut through the factory, configured the same way as the one
       * execute builds.
       */
      public IServiceParametersOut getParemetersOutInstance()
      {
        IServiceParametersOutFactory.ServiceParametersOutFactory f = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
        f.setImplementationClassName(ParametersOut.class.getName());
        return f.create();
      }

      public IServiceParametersIn getParemetersInInstance()
      {
        IServiceParametersInFactory.ServiceParametersInFactory f = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
        f.setImplementationClassName(ParametersIn.class.getName());
        return f.create();
      }
    }
  }
}
