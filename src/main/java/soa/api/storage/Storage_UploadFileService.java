/*
 * Client stub for one remote upload operation. Callers fill a ParametersIn with named parameters
 * and optional transport settings, then call one of its execute overloads. These fetch an
 * IUploadService from NewInstance and pass it the parameters, any files and a callback listener.
 * Service wraps everything in a ConnectionRunnable, which runs on a one-thread executor when the
 * listener is an AsyncCallbackListener and inline otherwise. The runnable posts to a URL built
 * from the authentication object and parses the JSON reply into a SimplifiedMessage. It reports
 * the result through onSuccess, onWarning or onError, after one re-login and retry when the server
 * answers with code 1006.
 */
package soa.api.storage;

import com.pelmerex.AsyncCallbackListener;
import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ICallbackListener;
import com.pelmerex.Utility;
import com.pelmerex.services.IServiceParametersIn;
import com.pelmerex.services.IServiceParametersInFactory;
import com.pelmerex.services.IServiceParametersOut;
import com.pelmerex.services.IServiceParametersOutFactory;
import com.pelmerex.services.IUploadService;
import com.pelmerex.services.IUploadServiceFactory;
import com.google.gson.Gson;

import java.io.File;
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
 * Declares no methods of its own; it groups the service name with the nested input, output and
 * service types.
 */
public interface Storage_UploadFileService 
{
  /**
   * ConnectionRunnable.execute writes this same value as a literal in the request URL, so renaming
   * the service means changing both places.
   */
  static final String SERVICE = "soa.api.storage.upload-file";  

  
  /**
   * Mutable, chainable holder for one request: every setter and with-method returns this, and each
   * execute overload passes this object itself on as the parameters.
   */
  public static class ParametersIn implements IServiceParametersIn
  {
    /**
     * These four settings are passed to retrievePostString as separate arguments rather than as
     * named parameters; scheduled, timezone and extra stay null unless their with-method is
     * called.
     */
    private boolean isAsync = false;
    private String scheduled = null;
    private String timezone = null;
    private String extra = null;
    
    /**
     * The named service parameters; getParametersNames, getParametersTypes and m_hmTypes must list
     * exactly these fields, in step with each other.
     */
    private String i_extra;
    private String i_path;
    
    /**
     * Static map shared by all instances and filled once by the initializer below;
     * getParameterType returns null for any key not listed there.
     */
    private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
    static
    {
      m_hmTypes.put("i_extra", "java.lang.String");
      m_hmTypes.put("i_path", "java.lang.String");
     }
    
    /**
     * Each overload builds a fresh service through the factory on every call, so no service state
     * is carried between requests.
     */
    public void execute(GeoQAuthenticate auth, ICallbackListener listener)
    { soa.api.storage.Storage_UploadFileService.NewInstance.getInstance().execute(auth, this, listener); }

    public void execute(GeoQAuthenticate auth, File file, ICallbackListener listener)
    { soa.api.storage.Storage_UploadFileService.NewInstance.getInstance().execute(auth, this, file, listener); }

    /**
     * The raw List is handed on unchanged; a null list behaves like the file-less overload.
     */
    public void execute(GeoQAuthenticate auth, List files, ICallbackListener listener)
    { soa.api.storage.Storage_UploadFileService.NewInstance.getInstance().execute(auth, this, files, listener); }

    /**
     * Returns i_extra, which is sent as the form field "extra"; this is a different value from
     * getExtraHeader, which comes from withExtra.
     */
    public String getExtra()
    { return i_extra; }

    public String getExtraHeader() 
    { return extra; }

    public String getParameterType(String key)
    { return m_hmTypes == null ? null : m_hmTypes.get(key); }

    /**
     * Names are given in the same order as getParametersTypes, so index i of one matches index i
     * of the other.
     */
    public String[] getParametersNames()
    { return new String[] { "i_extra", "i_path",  }; }

    public String[] getParametersTypes()
    { return new String[] { "java.lang.String", "java.lang.String",  }; }

    public String getPath()
    { return i_path; }

    public String getScheduled() 
    { return scheduled; }

    public String getTimeZone() 
    { return timezone; }

    public boolean isAsync() 
    { return isAsync; }

    public ParametersIn setExtra(String value)
    { i_extra = value; return this; }
   
    public ParametersIn setPath(String value)
    { i_path = value; return this; }
   
    /**
     * Only sets a flag sent to the server; whether the call runs on a local thread depends on the
     * listener type in Service.execute, not on this flag.
     */
    public ParametersIn withAsynchronousExecution()
    { isAsync = true; return this; }

    public ParametersIn withExtra(String extra)
    { this.extra = extra; return this; }

    /**
     * The cron text is forwarded as it is; its format is not checked on this side.
     */
    public ParametersIn withScheduleCron(String scheduled)
    { this.scheduled = scheduled; return this; }

    public ParametersIn withTimeZone(String timezone)
    { this.timezone = timezone; return this; }
    
    }  

  /**
   * Result object passed to onSuccess and onWarning; on error paths it still holds the message
   * that was built or parsed.
   */
  public static class ParametersOut implements IServiceParametersOut
  {
    private SimplifiedMessage message = null;
    
    public SimplifiedMessage getMessage() 
    { return message; }
    
    public void setMessage(SimplifiedMessage message)
    { this.message = message; }
    
    /**
     * Gson target for the reply: fields are filled from matching JSON keys, while response,
     * message code and message text are read and set through accessors inherited from Bean.
     */
    public static class SimplifiedMessage extends Bean
    {
      private String type = null;

      private Authenticate authenticate = null;

      private ResourceId data = null;

      private String ticket = null;

      private Paging paging = null;

      public Authenticate getAuthenticate()
      {
        return authenticate;
      }

      public ResourceId getData()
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

      public void setData(ResourceId data)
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
  }

  /**
   * Static entry points that give out service and parameter objects through the platform
   * factories.
   */
  public static class NewInstance
  {
    /**
     * The cast holds because getParemetersInInstance names ParametersIn as the implementation
     * class.
     */
    static public ParametersIn getInputData()
    { return (ParametersIn)getInstance().getParemetersInInstance(); }
    
    /**
     * Sets the implementation class name immediately before create, so the factory builds a
     * Service whatever name it held before.
     */
    static public IUploadService getInstance()
    {
      IUploadServiceFactory.ServiceFactory factory = IUploadServiceFactory.ServiceFactory.getInstance();
      factory.setImplementationClassName(Service.class.getName());
      return (IUploadService)factory.create();
    }
    
    static public class Service implements IUploadService
    {
      /**
       * For asynchronous listeners each call makes its own one-thread pool; calling shutdown right
       * after submit lets the queued task finish and the thread end, without blocking the caller.
       */
      public void execute(GeoQAuthenticate auth, IServiceParametersIn parameters, ICallbackListener listener)
      {
        try
        {
          ConnectionRunnable run = new ConnectionRunnable(auth, parameters, null, listener);
          if (listener instanceof AsyncCallbackListener)
          {
            ExecutorService executor = Executors.newFixedThreadPool(1);
            executor.submit(run);
            executor.shutdown();
          }
          else
            run.execute();
        }
        catch (Exception ex)
        { listener.onError(new com.pelmerex.Error("-1", "Connection error")); }
      }
      
      /**
       * A single file is wrapped in a one-element list, and a null file gives a null list, the
       * same as the file-less overload.
       */
      public void execute(GeoQAuthenticate auth, IServiceParametersIn parameters, File file, ICallbackListener listener)
      {
        try
        {
          List<File> files = null;
          if (file != null)
          {
            files = new ArrayList<File>(1);
            files.add(file);
          }
          ConnectionRunnable run = new ConnectionRunnable(auth, parameters, files, listener);
          if (listener instanceof AsyncCallbackListener)
          {
            ExecutorService executor = Executors.newFixedThreadPool(1);
            executor.submit(run);
            executor.shutdown();
          }
          else
            run.execute();
        }
        catch (Exception ex)
        { listener.onError(new com.pelmerex.Error("-1", "Connection error")); }
      }
      
      public void execute(GeoQAuthenticate auth, IServiceParametersIn parameters, List<File> files, ICallbackListener listener)
      {
        try
        {
          ConnectionRunnable run = new ConnectionRunnable(auth, parameters, files, listener);
          if (listener instanceof AsyncCallbackListener)
          {
            ExecutorService executor = Executors.newFixedThreadPool(1);
            executor.submit(run);
            executor.shutdown();
          }
          else
            run.execute();
        }
        catch (Exception ex)
        { listener.onError(new com.pelmerex.Error("-1", "Connection error")); }
      }
      
      /**
       * One upload attempt: it holds everything the request needs so it can run on another thread
       * after the caller returns.
       */
      public class ConnectionRunnable implements java.lang.Runnable
      {
        private GeoQAuthenticate auth = null;
        private IServiceParametersIn parameters = null;
        private ICallbackListener listener = null;
        private List<File> files = null;
        
        /**
         * The caller's listener is stored only in its SingleOutcomeListener wrapper, so every
         * callback in execute goes through that wrapper.
         */
        public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn params, List<File> files, ICallbackListener listener)
        {
          this.auth = auth;
          this.parameters = params;
          this.listener = new com.pelmerex.SingleOutcomeListener(listener);
          this.files = files;
        }
        
        /**
         * Builds the output object, sends the request, then maps the reply's response value to a
         * callback; each failure path builds an ERROR message instead of throwing.
         */
        public void execute()
        {
          IServiceParametersOutFactory.ServiceParametersOutFactory factoryOut = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
          // The output object is created before the request so that error paths can also attach a
          // message to it.
          factoryOut.setImplementationClassName(ParametersOut.class.getName());
          IServiceParametersOut out = (IServiceParametersOut)factoryOut.create();

          try
          {
            // No separator is added after getURL, so it must end with a slash: a base of "B/" and
            // an API of "A" give "B/json/exec/A/soa.api.storage.upload-file/upload".
            String url = auth.getURL() + "json/exec/" + auth.getApi() + "/soa.api.storage.upload-file"+ "/upload";

            // Only non-null values are sent, under the keys "extra" and "path" rather than the i_
            // field names; a null path sends no path field at all.
            ArrayList<Extra> hmExParams = new ArrayList<Extra>();
            if (this.parameters != null)
              if (this.parameters.getParametersNames() != null)
              {
                // Casts straight to ParametersIn; any other IServiceParametersIn implementation
                // throws here and ends in the outer "Connection error" catch.
                if (((ParametersIn)this.parameters).getExtra() != null && ((ParametersIn)this.parameters).getExtra().getClass().getName().equals("java.lang.String"))
                  hmExParams.add(new Extra("extra", ((ParametersIn)this.parameters).getExtra().toString()));
                if (((ParametersIn)this.parameters).getPath() != null && ((ParametersIn)this.parameters).getPath().getClass().getName().equals("java.lang.String"))
                  hmExParams.add(new Extra("path", ((ParametersIn)this.parameters).getPath().toString()));
               }

            Gson gson = new Gson();
            // The token is read at call time; hmExParams and files are reused unchanged if the
            // request is retried.
            String json = Utility.getInstance().retrievePostString(url, auth.getToken(), this.parameters.isAsync(), this.parameters.getScheduled(), this.parameters.getTimeZone(), this.parameters.getExtraHeader(), hmExParams, files);
            // A null reply gets no parse attempt and is reported as an error whose message text is
            // "ERROR".
            if (json == null)
            {
              ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
              message.setMessage("ERROR");
              ((ParametersOut)out).setMessage(message);
              listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
              return;
            }

            try
            {
              // A malformed reply throws here and is handled by the catch that follows this try.
              ParametersOut.SimplifiedMessage message = (ParametersOut.SimplifiedMessage)gson.fromJson(json, ParametersOut.SimplifiedMessage.class);

              ((ParametersOut)out).setMessage(message);
              
              // ERROR, WARNING and OK each have their callback. Any other response value goes to
              // onError.
              if ("ERROR".equals(message.getResponse()))
              {
                // Code 1006 with a token present triggers a fresh login for the current user type
                // and exactly one resend; if the user type matches no case, no login happens but
                // the request is still resent.
                if ("1006".equals(message.getMessageCode()) && this.auth.getToken() != null)
                {
                  switch (this.auth.getUserType())
                  {
                  case GeoQAuthenticate.APPLICATION_USER_AUTH:
                    this.auth.getLogin().loginAsApplication();
                    break;
                  case GeoQAuthenticate.REGISTERED_USER_AUTH:
                    this.auth.getLogin().loginAsUser();
                    break;
                  case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
                    this.auth.getLogin().loginAsDevice();
                    break;
                  case GeoQAuthenticate.ANONYMOUS_AUTH:
                    this.auth.getLogin().loginAsAnonymous();
                  }
                  // Reads the token again, so the resend uses whatever the login just stored on
                  // auth.
                  json = Utility.getInstance().retrievePostString(url, this.auth.getToken(), this.parameters.isAsync(), this.parameters.getScheduled(), this.parameters.getTimeZone(), this.parameters.getExtraHeader(), hmExParams, files);
                  if (json == null)
                  {
                    message = new ParametersOut.SimplifiedMessage();
                    message.setMessage("ERROR");
                    ((ParametersOut)out).setMessage(message);
                    listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                    return;
                  }
                  
                  try
                  {
                    message = (ParametersOut.SimplifiedMessage)gson.fromJson(json, ParametersOut.SimplifiedMessage.class);
                    ((ParametersOut)out).setMessage(message);
                    if ("ERROR".equals(message.getResponse()))
                      this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                    else
                      if ("WARNING".equals(message.getResponse()))
                        this.listener.onWarning(out);
                      else
                        if ("OK".equals(message.getResponse()))
                          this.listener.onSuccess(out);
                        else
                            this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                  }
                  catch(Exception ex)
                  {
                    // Parse failure of the resent reply; the method returns right after, so the
                    // outer handling never runs a second time.
                    message = new ParametersOut.SimplifiedMessage();
                    message.setMessage("ERROR");
                    ((ParametersOut)out).setMessage(message);
                    listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                  }
                  return;
                }
              
                // Reached for an ERROR reply with any other code, or for code 1006 when no token
                // is held.
                this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
              }
              else
                if ("WARNING".equals(message.getResponse()))
                  this.listener.onWarning(out);
                else
                  if ("OK".equals(message.getResponse()))
                    this.listener.onSuccess(out);
                  else
                      this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
            }
            catch (Exception ex)
            {
              // Catches exceptions from parsing the first reply and from the dispatch above,
              // including a null message when fromJson returns null.
              ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
              message.setMessage("ERROR");
              ((ParametersOut)out).setMessage(message);              
              listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
            }
          }
          catch (Exception ex)
          {
            // Covers failures before or during the first post, for example null parameters
            // throwing at the retrievePostString call.
            listener.onError(new com.pelmerex.Error("-1", "Connection error"));
          }

        } 
        
        /**
         * Exceptions escaping execute are dropped here, so on the executor thread the listener is
         * the only place an outcome shows up.
         */
        public void run()
        {
          try
          { this.execute(); }
          catch (Exception ex)
          { }
        }              
      }
      
      /**
       * The class is named by its binary name, with $ for the nested class, so renaming
       * ParametersIn or this interface means updating the string.
       */
      public IServiceParametersIn getParemetersInInstance()
      {
        IServiceParametersInFactory.ServiceParametersInFactory fac = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
        
        fac.setImplementationClassName("soa.api.storage.Storage_UploadFileService$ParametersIn");
        
        IServiceParametersIn parameters = (IServiceParametersIn)fac.create();
        
        return parameters;
      }

      /**
       * Same factory pattern as above, for the output type; ConnectionRunnable.execute builds its
       * output with ParametersOut.class instead of this method.
       */
      public IServiceParametersOut getParemetersOutInstance()
      {
        IServiceParametersOutFactory.ServiceParametersOutFactory fac = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
        
        fac.setImplementationClassName("soa.api.storage.Storage_UploadFileService$ParametersOut");
        
        IServiceParametersOut parameters = (IServiceParametersOut)fac.create();
        
        return parameters;
      }
    }
  }
}
