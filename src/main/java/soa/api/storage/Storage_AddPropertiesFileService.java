/*
 * Runs the "add properties file" remote call. A caller gets a ParametersIn from
 * NewInstance.getInputData, fills in the extra and path values, and calls execute with an
 * authentication object and a callback listener. Service.execute wraps the work in a
 * ConnectionRunnable. It runs that runnable on a one-thread executor when the listener is an
 * AsyncCallbackListener, and on the caller's thread otherwise. The runnable posts the set values
 * as named parameters to an endpoint built from the authentication URL, the API and SERVICE, then
 * parses the JSON reply into ParametersOut.SimplifiedMessage and reports it as an error, a warning
 * or a success. A reply with code 1006 triggers a fresh login and one repeat of the post.
 */
package soa.api.storage;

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
import soa.api.common.services.ResourceId;

@SuppressWarnings("all") public interface Storage_AddPropertiesFileService {


    /**
     * Appended last to the endpoint path: with getURL() "U/" and getApi() "A", the post goes to
     * "U/json/exec/A/soa.api.storage.add-properties-file".
     */
    public static final String SERVICE = "soa.api.storage.add-properties-file";

    /**
     * Both entry methods go through the library factories, so each call yields a new Service and,
     * from it, a new ParametersIn.
     */
    static class NewInstance{

        /**
         * Creates a Service only to obtain its parameter object; the cast holds because
         * getParemetersInInstance names this file's ParametersIn as the class to build.
         */
        public static Storage_AddPropertiesFileService.ParametersIn getInputData(){
            IService service = getInstance();
            Storage_AddPropertiesFileService.ParametersIn in = (Storage_AddPropertiesFileService.ParametersIn)service.getParemetersInInstance();
            return in;
        }

        /**
         * The implementation class name is set on the factory before create on every call, and
         * that name decides which Service class is built.
         */
        public static IService getInstance(){
            IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
            factory.setImplementationClassName(Service.class.getName());
            IService service = factory.create();
            return service;
        }

        public static class Service implements IService{

            public Service(){
            }

            public void execute(GeoQAuthenticate auth, IServiceParametersIn params, ICallbackListener listener){
                try{
                    ConnectionRunnable run = new ConnectionRunnable(auth, params, listener);
                    // Only an AsyncCallbackListener gets a background thread; any other listener
                    // receives its callback before this method returns.
                    if(listener instanceof AsyncCallbackListener){
                        // A new single-thread pool is made per call; shutdown right after submit
                        // still lets the submitted task run and then lets the thread end, so no
                        // pool outlives the call.
                        ExecutorService exec = Executors.newFixedThreadPool(1);
                        exec.submit(run);
                        exec.shutdown();
                    }
                    else{
                        run.execute();
                    }
                }
                catch(Exception ex){
                    // Covers anything thrown while creating or submitting the runnable, or thrown
                    // out of a synchronous run.execute(); this path reports to the raw listener,
                    // not the wrapper the runnable uses.
                    listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                }
            }


            /**
             * Built through the factory with this file's ParametersIn class name, which is what
             * makes the cast in getInputData hold.
             */
            public IServiceParametersIn getParemetersInInstance(){
                IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
                factory.setImplementationClassName(Storage_AddPropertiesFileService.ParametersIn.class.getName());
                IServiceParametersIn in = factory.create();
                return in;
            }

            public IServiceParametersOut getParemetersOutInstance(){
                IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                factory.setImplementationClassName(Storage_AddPropertiesFileService.ParametersOut.class.getName());
                IServiceParametersOut out = factory.create();
                return out;
            }


            /**
             * Carries one call's authentication, parameters and listener; execute does the work
             * and run only shields the executor thread from exceptions.
             */
            public class ConnectionRunnable implements Runnable{

                private GeoQAuthenticate auth = null;

                private IServiceParametersIn params = null;

                private ICallbackListener listener = null;

                public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn params, ICallbackListener listener){
               this.auth = auth;
               this.params = params;
               // Every callback from this runnable goes through a SingleOutcomeListener wrapping
               // the caller's listener rather than the listener itself.
               this.listener = new com.pelmerex.SingleOutcomeListener(listener);
                }

                /**
                 * Sends the request and reports the result through the listener; each branch
                 * returns after reporting, and only an exception escaping the outer try falls
                 * through to the generic connection error at the end.
                 */
                public void execute(){
                    IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                    factory.setImplementationClassName(Storage_AddPropertiesFileService.ParametersOut.class.getName());
                    // The output object is made before the request so every branch, failures
                    // included, can attach a message to it before reporting.
                    IServiceParametersOut out = factory.create();
                    try{
                        String destination = auth.getURL()+"json/exec/"+auth.getApi()+"/"+Storage_AddPropertiesFileService.SERVICE;
                        String tmp = null;
                        ArrayList<Extra> parameters = new ArrayList<Extra>();
                        // A value is sent only if it is set and its class name matches the type
                        // recorded in m_hmTypes. For a path "docs", the class name
                        // "java.lang.String" equals the entry for "i_path", so it goes out as
                        // parameter "path" with value "docs". Unset values are left out, not sent
                        // empty.
                        if(params != null && params.getParametersNames() != null){
                            if(((ParametersIn)params).getExtra() != null && ((ParametersIn)params).getExtra().getClass().getName().equals(((ParametersIn)params).getParameterType("i_extra"))) {
                                parameters.add( new Extra("extra", ((ParametersIn)params).getExtra().toString()));
                            }
                            if(((ParametersIn)params).getPath() != null && ((ParametersIn)params).getPath().getClass().getName().equals(((ParametersIn)params).getParameterType("i_path"))) {
                                parameters.add( new Extra("path", ((ParametersIn)params).getPath().toString()));
                            }
                        }
                        Gson gson = new Gson();
                        // Posts with the current token plus the async flag, schedule, time zone
                        // and extra header from the parameter object; a null reply is treated as
                        // no usable response.
                        tmp = Utility.getInstance().retrievePostString(destination, auth.getToken(), params.isAsync(), params.getScheduled(), params.getTimeZone(), params.getExtraHeader(), parameters);
                        if(tmp == null){
                            // A synthetic message whose text is "ERROR" stands in for the missing
                            // reply, so out still holds a message when the error is reported.
                            ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
                            message.setMessage("ERROR");
                            ((ParametersOut)out).setMessage(message);
                            listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                            return;
                        }
                        try{
                            // If parsing throws, the catch below reports the same synthetic
                            // "ERROR" message that a null reply gets.
                            ParametersOut.SimplifiedMessage message = gson.fromJson(tmp, ParametersOut.SimplifiedMessage.class);
                            ((ParametersOut)out).setMessage(message);
                            if("ERROR".equals(message.getResponse())){
                                // log in again according to the user type and retry the call once
                                if("1006".equals(message.getMessageCode())&&auth.getToken() != null){
                                    int type = auth.getUserType();
                                    // A user type matching none of the four cases skips the login
                                    // but still repeats the post with whatever token auth now
                                    // holds.
                                    switch(type){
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
                                    }
                                    // The second post reuses the destination and parameter list
                                    // but reads auth.getToken() again, so a token renewed by the
                                    // login is the one sent.
                                    tmp = Utility.getInstance().retrievePostString(destination, auth.getToken(), params.isAsync(), params.getScheduled(), params.getTimeZone(), params.getExtraHeader(), parameters);
                                    if(tmp != null){
                                        try{
                                            message = gson.fromJson(tmp, ParametersOut.SimplifiedMessage.class);
                                            ((ParametersOut)out).setMessage(message);
                                            if("ERROR".equals(message.getResponse())){
                                                listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                                                return;
                                            }
                                            else if("WARNING".equals(message.getResponse())){
                                                listener.onWarning(out);
                                                return;
                                            }
                                            else if("OK".equals(message.getResponse())){
                                                listener.onSuccess(out);
                                                return;
                                            }
                                        }
                                        catch(Exception e){
                                            message = new ParametersOut.SimplifiedMessage();
                                            message.setMessage("ERROR");
                                            ((ParametersOut)out).setMessage(message);
                                            listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                                            return;
                                        }
                                    }
                                    // Reached when the retry reply is null or its response is none
                                    // of ERROR, WARNING or OK; both cases end with the synthetic
                                    // "ERROR" message.
                                    message = new ParametersOut.SimplifiedMessage();
                                    message.setMessage("ERROR");
                                    ((ParametersOut)out).setMessage(message);
                                    listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                                    return;
                                }
                                // Errors other than 1006 with a token are reported with the
                                // server's own code and message.
                                listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                                return;
                            }
                            else if("WARNING".equals(message.getResponse())){
                                listener.onWarning(out);
                                return;
                            }
                            else if("OK".equals(message.getResponse())){
                                listener.onSuccess(out);
                                return;
                            } else {
                                // A response outside ERROR, WARNING and OK is also reported as an
                                // error, carrying the server's code and message.
                                listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                            }
                            return;
                        }
                        catch(Exception e){
                            ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
                            message.setMessage("ERROR");
                            ((ParametersOut)out).setMessage(message);
                            listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                            return;
                        }
                    }
                    catch(Exception ex){}
                    // The empty catch above swallows anything thrown while building the
                    // destination, collecting parameters or posting, so control lands here and
                    // reports code "-1".
                    listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                }


                /**
                 * Entry point for the executor thread; exceptions are swallowed, so a failure
                 * inside execute produces no callback beyond those execute already sent.
                 */
                public void run(){
                    try{
                        this.execute();
                    }
                    catch(Exception ex){}
                }

            }
        
        }

    }


    /**
     * Input values for the call: fields with the i_ prefix become request parameters, while
     * isAsync, scheduled, timezone and extra travel as options of the post itself.
     */
    static class ParametersIn implements IServiceParametersIn{

        private boolean isAsync = false;

        private String scheduled = null;

        private String timezone = null;

        /**
         * Set by withExtra and read through getExtraHeader; this is separate from i_extra, which
         * setExtra fills and which is sent as the "extra" parameter.
         */
        private String extra = null;

        private String i_extra = null;

        private String i_path = null;


        /**
         * Maps each parameter name to its expected class name; execute compares each value's
         * runtime class name with the entry here before sending it.
         */
        private static HashMap<String, String> m_hmTypes = null;

        static{
        m_hmTypes = new HashMap<String, String>();
            m_hmTypes.put("i_extra", "java.lang.String");
            m_hmTypes.put("i_path", "java.lang.String");
        }
        /**
         * Shortcut that builds a new Service and runs it with this object as its parameters.
         */
        public void execute(GeoQAuthenticate auth, ICallbackListener listener){
            Storage_AddPropertiesFileService.NewInstance.getInstance().execute(auth, this, listener);
        }
        public boolean isAsync(){
            return isAsync;
        }
        public String getExtraHeader(){
            return extra;
        }
        public String getScheduled(){
            return scheduled;
        }
        public String getTimeZone(){
            return timezone;
        }

        /**
         * Returns null for a name not in the map, and a null type never equals a class name, so
         * such a parameter is never sent.
         */
        public String getParameterType(String parameterName){
        String type = null;
        if(m_hmTypes != null){
        type = m_hmTypes.get(parameterName);
        }
        return type;
        }
        public String getExtra(){
            return i_extra;
        }
        public String getPath(){
            return i_path;
        }

        public ParametersIn setExtra(String extra){
            i_extra = extra;
        return this;
        }
        public ParametersIn setPath(String path){
            i_path = path;
        return this;
        }

        /**
         * Only switches asynchronous execution on; nothing in this class turns it back off.
         */
        public ParametersIn withAsynchronousExecution(){
            isAsync = true;
            return this;
        }
        public ParametersIn withExtra(String extra){
            this.extra = extra;
            return this;
        }
        public ParametersIn withScheduleCron(String scheduled){
            this.scheduled = scheduled;
            return this;
        }
        public ParametersIn withTimeZone(String timezone){
            this.timezone = timezone;
            return this;
        }
        /**
         * Returns a new array on each call, in the same order as getParametersTypes; execute only
         * checks that it is non-null before reading the values.
         */
        public String[] getParametersNames(){
            String[] tmp = new String[2];
            tmp[0] = "i_extra";
            tmp[1] = "i_path";
            return tmp;
        }
        public String[] getParametersTypes(){
            String[] tmp = new String[2];
            tmp[0] = "java.lang.String";
            tmp[1] = "java.lang.String";
            return tmp;
        }
    }


    /**
     * Holds the parsed or synthetic reply; this is the object the listener receives on a warning
     * or a success.
     */
    static class ParametersOut implements IServiceParametersOut{

    private SimplifiedMessage message = null;

    public SimplifiedMessage getMessage(){
    return message;
    }
    public void setMessage(SimplifiedMessage message){
    this.message = message;
    }
    /**
     * Gson target for the reply JSON: the response, code and message text read in execute come
     * from Bean, and this class adds the type, authentication, paging, ticket and a list of
     * resource ids.
     */
    public static class SimplifiedMessage extends Bean{
    private String type = null;

    private Authenticate authenticate = null;

    private java.util.List<ResourceId> data = null;

    private String ticket = null;

    private Paging paging = null;


    public Authenticate getAuthenticate(){
        return authenticate;
    }
    public java.util.List<ResourceId> getData(){
        return data;
    }
    public Paging getPaging(){
        return paging;
    }
    public String getTicket(){
        return ticket;
    }
    public String getType(){
        return type;
    }
    public void setAuthenticate(Authenticate authenticate){
        this.authenticate = authenticate;
    }
    public void setData(java.util.List<ResourceId> data){
        this.data = data;
    }
    public void setPaging(Paging paging){
        this.paging = paging;
    }
    public void setTicket(String ticket){
        this.ticket = ticket;
    }
    public void setType(String type){
        this.type = type;
    }
    }
    }
}
