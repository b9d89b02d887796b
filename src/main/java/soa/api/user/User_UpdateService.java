/*
 * Builds and sends a user-update request to a remote JSON API and reports the reply through a
 * callback listener. A caller gets a ParametersIn from NewInstance, fills it with chained setters,
 * and calls its execute, which creates a Service through the shared factory and hands the
 * parameters over. Service runs a ConnectionRunnable on the caller's thread, or on a one-thread
 * executor when the listener is an AsyncCallbackListener. The runnable posts the non-null
 * parameters to a URL ending in the service name and parses the reply into
 * ParametersOut.SimplifiedMessage. It logs in again and retries once on code 1006, and ends each
 * path with onError, onWarning or onSuccess.
 */
package soa.api.user;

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

public interface User_UpdateService {
/**
 * The service name is the last fixed path segment of the request URL, before any resource id.
 */
static final String SERVICE = "soa.api.user.update";

public static class NewInstance {
    /**
     * Builds a fresh Service only to ask it for a new ParametersIn; the cast holds because
     * getParemetersInInstance sets ParametersIn's class name on the factory before creating.
     */
    public static User_UpdateService.ParametersIn getInputData() {
        IService service = User_UpdateService.NewInstance.getInstance();
        return (ParametersIn) service.getParemetersInInstance();
    }

    /**
     * The implementation class name is set on the shared factory instance first, and only then is
     * create called to build the Service.
     */
    public static IService getInstance() {
        IServiceFactory.ServiceFactory serviceFactory = IServiceFactory.ServiceFactory.getInstance();
        serviceFactory.setImplementationClassName(User_UpdateService.NewInstance.Service.class.getName());
        IService service = (IService) serviceFactory.create();
        return service;
    }

    public static class Service implements IService {
        
        @Override
        public void execute(GeoQAuthenticate auth, IServiceParametersIn parameters, ICallbackListener listener) {
            try {
                ConnectionRunnable runnable = new ConnectionRunnable(auth, parameters, listener);
                if (listener instanceof AsyncCallbackListener) {
                    // A new single-thread pool is made for each call; shutdown right after submit
                    // lets the queued task run to its end while accepting no further tasks, so the
                    // thread ends once the request is done and execute returns at once.
                    ExecutorService executor = Executors.newFixedThreadPool(1);
                    executor.submit(runnable);
                    executor.shutdown();
                } else {
                    // Any other listener runs the request on the calling thread, so execute
                    // returns only after the runnable has finished its callbacks.
                    runnable.execute();
                }
            } catch (Exception e) {
                // ConnectionRunnable.execute catches its own exceptions, so this mostly covers
                // building the runnable and submitting it to the executor.
                Error error = new Error("-1", "Connection error");
                listener.onError(error);
            }
        }
        
        @Override
        public IServiceParametersIn getParemetersInInstance() {
            // Same factory pattern as getInstance: the class name is set first, then create
            // returns a new ParametersIn.
            IServiceParametersInFactory.ServiceParametersInFactory serviceParametersInFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
            serviceParametersInFactory.setImplementationClassName(User_UpdateService.ParametersIn.class.getName());
            IServiceParametersIn parametersIn = serviceParametersInFactory.create();
            return parametersIn;
        }

        @Override
        public IServiceParametersOut getParemetersOutInstance() {
            // Returns an empty ParametersOut; ConnectionRunnable.execute builds its own instead of
            // calling this.
            IServiceParametersOutFactory.ServiceParametersOutFactory parametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
            parametersOutFactory.setImplementationClassName(User_UpdateService.ParametersOut.class.getName());
            IServiceParametersOut parametersOut = parametersOutFactory.create();
            return parametersOut;
        }
        
        
        /**
         * Carries the authentication, input and listener of one call, so each call gets its own
         * runnable and fields are not shared between calls.
         */
        public class ConnectionRunnable implements Runnable {

            private GeoQAuthenticate auth = null;
            private IServiceParametersIn mapIn = null;
            private ICallbackListener listener = null;
            
            public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn mapIn, ICallbackListener listener) {
                this.auth = auth;
                this.mapIn = mapIn;
                // The caller's listener is wrapped in SingleOutcomeListener here, and every
                // callback made in execute goes through the wrapper.
                this.listener = new com.pelmerex.SingleOutcomeListener(listener);
            }
            
            public void execute() {
                // A fresh ParametersOut per call receives the parsed message and is the object
                // handed to onWarning and onSuccess.
                IServiceParametersOutFactory.ServiceParametersOutFactory parametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                parametersOutFactory.setImplementationClassName(User_UpdateService.ParametersOut.class.getName());
                IServiceParametersOut parametersOut  = parametersOutFactory.create();
                try {
                    // Example: with getURL "B/" and getApi "v", url becomes
                    // "B/json/exec/v/soa.api.user.update"; getURL must end with a slash, since
                    // none is added before "json".
                    String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + User_UpdateService.SERVICE;

                    List<Extra> params = new ArrayList<Extra>();
                    // The casts to ParametersIn below assume mapIn is that class; another
                    // implementation throws ClassCastException, which the outer catch reports as
                    // "Connection error". A null mapIn skips this block but fails at isAsync
                    // below, with the same result.
                    if (mapIn != null && mapIn.getParametersNames() != null) {
                        // A value is sent only if non-null and its runtime class name equals its
                        // entry in m_hmTypes; every field is a String and every entry is
                        // "java.lang.String", so a non-null value always passes. Posted names drop
                        // the "i_" prefix, e.g. i_extra goes out as "extra".
                        if (((ParametersIn) mapIn).getExtra() != null && ((ParametersIn) mapIn).getExtra().getClass().getName().equals(User_UpdateService.ParametersIn.m_hmTypes.get("i_extra")))
                            params.add(new Extra("extra", ((ParametersIn) mapIn).getExtra().toString()));
                        
                        if (((ParametersIn) mapIn).getVersion() != null && ((ParametersIn) mapIn).getVersion().getClass().getName().equals(User_UpdateService.ParametersIn.m_hmTypes.get("i_version")))
                            params.add(new Extra("version", ((ParametersIn) mapIn).getVersion().toString()));
                        
                        if (((ParametersIn) mapIn).getPassword() != null && ((ParametersIn) mapIn).getPassword().getClass().getName().equals(User_UpdateService.ParametersIn.m_hmTypes.get("i_password")))
                            params.add(new Extra("password", ((ParametersIn) mapIn).getPassword().toString()));
                        
                        if (((ParametersIn) mapIn).getEmail() != null && ((ParametersIn) mapIn).getEmail().getClass().getName().equals(User_UpdateService.ParametersIn.m_hmTypes.get("i_email")))
                            params.add(new Extra("email", ((ParametersIn) mapIn).getEmail().toString()));
                        
                        if (((ParametersIn) mapIn).getNotificationsToken() != null && ((ParametersIn) mapIn).getNotificationsToken().getClass().getName().equals(User_UpdateService.ParametersIn.m_hmTypes.get("i_notificationsToken")))
                            params.add(new Extra("notificationsToken", ((ParametersIn) mapIn).getNotificationsToken().toString()));
                        
                        // The resource id goes into the path, not the posted params, and is not
                        // checked against m_hmTypes; e.g. "42" turns the URL into
                        // ".../soa.api.user.update/42".
                        if (((ParametersIn) mapIn).getResourceId() != null)
                            url += "/" + ((ParametersIn) mapIn).getResourceId().toString();
                    }
                    
                    Gson gson = new Gson();
                    
                    // Posts with the current token, async flag, cron schedule, time zone and
                    // header extra; a null result is treated as a failed call.
                    String content = Utility.getInstance().retrievePostString(url, auth.getToken(), mapIn.isAsync(), mapIn.getScheduled(), mapIn.getTimeZone(), mapIn.getExtraHeader(), params);
                    if (content == null) {  
                        // With no reply, a new message whose message text is "ERROR" is stored and
                        // reported; its code is whatever a fresh Bean holds.
                        ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
                        message.setMessage("ERROR");
                        ((ParametersOut) parametersOut).setMessage(message);
                        Error error = new Error(message.getMessageCode(), message.getMessage());
                        listener.onError(error);
                        return;
                    }
                    try {  
                        // Gson returns null for empty content, so message.getResponse then throws
                        // and the catch below reports "ERROR"; malformed JSON ends the same way.
                        User_UpdateService.ParametersOut.SimplifiedMessage message = gson.fromJson(content, User_UpdateService.ParametersOut.SimplifiedMessage.class);
                          
                        ((ParametersOut) parametersOut).setMessage(message);
                        if ("ERROR".equals(message.getResponse())) {
                            // Code 1006 with a token present triggers one login matching the user
                            // type; without a token, or with any other code, the error goes
                            // straight to onError.
                            if ("1006".equals(message.getMessageCode()) && auth.getToken() != null) {
                                // Expired session: log in again with the same user type and retry once
                                switch (auth.getUserType()) {
                                    case GeoQAuthenticate.APPLICATION_USER_AUTH: auth.getLogin().loginAsApplication(); break;
                                    case GeoQAuthenticate.REGISTERED_USER_AUTH: auth.getLogin().loginAsUser(); break;
                                    case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: auth.getLogin().loginAsDevice(); break;
                                    case GeoQAuthenticate.ANONYMOUS_AUTH: auth.getLogin().loginAsAnonymous(); break;
                                }
          
                                // The retry reuses the same url and params, now with the token
                                // from the new login; its reply is dispatched like the first, but
                                // a second 1006 is reported as an error, not retried.
                                content = Utility.getInstance().retrievePostString(url, auth.getToken(), mapIn.isAsync(), mapIn.getScheduled(), mapIn.getTimeZone(), mapIn.getExtraHeader(), params);
                                if (content == null) {
                                    message = new ParametersOut.SimplifiedMessage();
                                    message.setMessage("ERROR");
                                    ((ParametersOut) parametersOut).setMessage(message);
                                    listener.onError(new Error(message.getMessageCode(), message.getMessage()));
                                    return;
                                }
                                try {  
                                    message = gson.fromJson(content, User_UpdateService.ParametersOut.SimplifiedMessage.class);
                                    ((ParametersOut) parametersOut).setMessage(message);
                                    if ("ERROR".equals(message.getResponse())) {
                                        listener.onError(new Error(message.getMessageCode(), message.getMessage()));
                                        return;
                                    } else if ("WARNING".equals(message.getResponse())) {
                                        listener.onWarning(parametersOut);
                                        return;
                                    } else if ("OK".equals(message.getResponse())) {
                                          listener.onSuccess(parametersOut);
                                        return;
                                    } else {
                                        listener.onError(new Error(message.getMessageCode(), message.getMessage()));
                                    } 
                                    return;
                                } catch (Exception e) {
                                    // A retry reply that fails to parse, or any exception in the
                                    // dispatch above, falls through to the ERROR report below.
                                    message = new ParametersOut.SimplifiedMessage();
                                }
                                message.setMessage("ERROR");
                                ((ParametersOut) parametersOut).setMessage(message);
                                listener.onError(new Error(message.getMessageCode(), message.getMessage()));
                                return;
                            }
                            // A non-1006 error, or 1006 without a token, goes to onError with the
                            // server's own code and message.
                            Error error = new Error(message.getMessageCode(), message.getMessage());
                            listener.onError(error);
                        } else if ("WARNING".equals(message.getResponse())) {
                            listener.onWarning(parametersOut);
                        } else if ("OK".equals(message.getResponse())) {
                              listener.onSuccess(parametersOut);
                        } else {
                            listener.onError(new Error(message.getMessageCode(), message.getMessage()));
                        }
                    } catch (Exception e) { 
                        ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
                        message.setMessage("ERROR");
                        ((ParametersOut) parametersOut).setMessage(message);
                        Error error = new Error(message.getMessageCode(), message.getMessage());
                        listener.onError(error);
                    }       
                } catch (Exception e) { 
                    Error error = new Error("-1", "Connection error");
                    listener.onError(error);
                }       
            }

            @Override
            public void run() {
                // Exceptions are dropped because execute already reports its failures to the
                // listener, and a worker thread has no caller to rethrow to.
                try {
                    execute();
                } catch (Exception e) {
                    
                }
            }

        }
        
    }
    
}

/**
 * Holds the parsed reply; getMessage returns null until execute sets it.
 */
public static class ParametersOut implements IServiceParametersOut {
    private User_UpdateService.ParametersOut.SimplifiedMessage message = null;

    /**
     * Gson fills these fields from the reply JSON by field name, next to the response, code and
     * message that execute reads through the Bean methods.
     */
    public static class SimplifiedMessage extends Bean {
        private String type = null;
        private Authenticate authenticate = null;
        /**
         * Stays null when the reply JSON has no data field.
         */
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

    public User_UpdateService.ParametersOut.SimplifiedMessage getMessage() {
        return message;
    }

    public void setMessage(User_UpdateService.ParametersOut.SimplifiedMessage message) {
        this.message = message;
    }

}

public static class ParametersIn implements IServiceParametersIn {
    /**
     * Maps each "i_"-prefixed parameter name to the class name its value must have before execute
     * posts it; filled once in the static block below.
     */
    private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
    static {                
        m_hmTypes.put("i_extra", "java.lang.String");        
        m_hmTypes.put("i_version", "java.lang.String");        
        m_hmTypes.put("i_password", "java.lang.String");        
        m_hmTypes.put("i_email", "java.lang.String");        
        m_hmTypes.put("i_notificationsToken", "java.lang.String");        
        m_hmTypes.put("i_resourceId", "java.lang.String");
    }    
    
    /**
     * isAsync, scheduled, timezone and extra are passed to retrievePostString as request options,
     * not as posted parameters.
     */
    private boolean isAsync = false;
    private String scheduled = null;
    private String timezone = null;
    /**
     * Set by withExtra and read by getExtraHeader; distinct from i_extra, set by setExtra and read
     * by getExtra, which is posted as the "extra" parameter.
     */
    private String extra = null;
    private String i_extra = null;
    private String i_version = null;
    private String i_password = null;
    private String i_email = null;
    private String i_notificationsToken = null;
    private String i_resourceId = null;

    /**
     * Only sets the flag passed to retrievePostString; whether the call runs on a worker thread is
     * decided by the listener type in Service.execute.
     */
    public User_UpdateService.ParametersIn withAsynchronousExecution() {
        isAsync = true;
        return this;
    }
    
    public boolean isAsync() {
        return isAsync;
    }
    
    public User_UpdateService.ParametersIn withScheduleCron(String cron) {
        this.scheduled = cron;
        return this;
    }
    
    public String getScheduled() {
        return scheduled;
    }
 
    public User_UpdateService.ParametersIn withTimeZone(String timezone) {
        this.timezone = timezone;
        return this;
    }
    
    public String getTimeZone() {
        return timezone;
    }
 
    public User_UpdateService.ParametersIn withExtra(String extra) {
        this.extra = extra;
        return this;
    }
    
    public String getExtraHeader() {
        return extra;
    }
    
    /**
     * Builds a new Service and runs it with this object as input, so the callback path is the same
     * as calling Service.execute directly.
     */
    public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
        User_UpdateService.NewInstance.getInstance().execute(auth, this, listener);
    }


    @Override
    public String getParameterType(String parameterName) {
        // m_hmTypes is set in its declaration, so this check does not fail; a name not in the map
        // returns null.
        if (m_hmTypes != null)
            return m_hmTypes.get(parameterName);
        return null;
    }

    @Override
    public String[] getParametersNames() {
        // Names here and types in getParametersTypes share one order, so index i of one matches
        // index i of the other; a new parameter must go into both arrays, into m_hmTypes and into
        // execute's checks.
        return new String[] {"i_extra", "i_version", "i_password", "i_email", "i_notificationsToken", "i_resourceId"};
    }

    @Override
    public String[] getParametersTypes() {
        return new String[] {"java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String"};
    }

    public String getExtra() {
        return i_extra;
    }

    public String getVersion() {
        return i_version;
    }
    public User_UpdateService.ParametersIn setVersion(String i_version) {
        this.i_version = i_version;
        return this;
    }
    public String getPassword() {
        return i_password;
    }
    public User_UpdateService.ParametersIn setPassword(String i_password) {
        this.i_password = i_password;
        return this;
    }
    public String getEmail() {
        return i_email;
    }
    public User_UpdateService.ParametersIn setEmail(String i_email) {
        this.i_email = i_email;
        return this;
    }
    public String getNotificationsToken() {
        return i_notificationsToken;
    }
    public User_UpdateService.ParametersIn setNotificationsToken(String i_notificationsToken) {
        this.i_notificationsToken = i_notificationsToken;
        return this;
    }
    public String getResourceId() {
        return i_resourceId;
    }
    /**
     * Any non-null value is appended to the URL as is, with no encoding.
     */
    public User_UpdateService.ParametersIn setResourceId(String i_resourceId) {
        this.i_resourceId = i_resourceId;
        return this;
    }

    public User_UpdateService.ParametersIn setExtra(String i_extra) {
        this.i_extra = i_extra;
        return this;
    }

}

}
