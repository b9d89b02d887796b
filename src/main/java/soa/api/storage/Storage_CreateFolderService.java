/*
 * Runs the "create folder" remote call. A caller fills a ParametersIn from
 * NewInstance.getInputData with extra, fileFolderType and path values, then calls execute with an
 * authentication object and a listener. Service.execute hands a ConnectionRunnable to a one-thread
 * executor when the listener is an AsyncCallbackListener, and runs it directly otherwise. The
 * runnable posts the set values to the endpoint formed from the authentication URL, the API and
 * SERVICE, parses the JSON reply into ParametersOut.SimplifiedMessage, and calls the listener's
 * error, warning or success method according to the response field. Message code 1006 leads to a
 * login matched to the user type and one repeated post.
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

@SuppressWarnings("all") public interface Storage_CreateFolderService {


    /**
     * The last segment of the endpoint: with getURL() "U/" and getApi() "A", requests go to
     * "U/json/exec/A/soa.api.storage.create-folder".
     */
    public static final String SERVICE = "soa.api.storage.create-folder";

    /**
     * Factory-backed entry points; each call builds a new Service, and getInputData builds a new
     * ParametersIn from it.
     */
    static class NewInstance{

        /**
         * The cast is valid because getParemetersInInstance asks its factory for this file's
         * ParametersIn class by name.
         */
        public static Storage_CreateFolderService.ParametersIn getInputData(){
            IService service = getInstance();
            Storage_CreateFolderService.ParametersIn in = (Storage_CreateFolderService.ParametersIn)service.getParemetersInInstance();
            return in;
        }

        /**
         * The factory is reconfigured with the implementation class name on every call before
         * create runs.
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
                    // The background thread is used only for an AsyncCallbackListener; with any
                    // other listener the request and its callback finish before execute returns.
                    if(listener instanceof AsyncCallbackListener){
                        // Each call gets its own one-thread pool; calling shutdown after submit
                        // does not cancel the queued task, so it still runs and the thread then
                        // ends.
                        ExecutorService exec = Executors.newFixedThreadPool(1);
                        exec.submit(run);
                        exec.shutdown();
                    }
                    else{
                        run.execute();
                    }
                }
                catch(Exception ex){
                    // Catches failures in creating or submitting the runnable and anything a
                    // synchronous run.execute() throws; this report goes to the caller's listener
                    // directly, not through the runnable's wrapper.
                    listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                }
            }


            /**
             * The factory is given this file's ParametersIn class name, so getInputData can cast
             * what it returns.
             */
            public IServiceParametersIn getParemetersInInstance(){
                IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
                factory.setImplementationClassName(Storage_CreateFolderService.ParametersIn.class.getName());
                IServiceParametersIn in = factory.create();
                return in;
            }

            public IServiceParametersOut getParemetersOutInstance(){
                IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                factory.setImplementationClassName(Storage_CreateFolderService.ParametersOut.class.getName());
                IServiceParametersOut out = factory.create();
                return out;
            }


            /**
             * Holds one call's authentication, parameters and wrapped listener; execute performs
             * the request, and run only guards the executor thread.
             */
            public class ConnectionRunnable implements Runnable{

                private GeoQAuthenticate auth = null;

                private IServiceParametersIn params = null;

                private ICallbackListener listener = null;

                public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn params, ICallbackListener listener){
               this.auth = auth;
               this.params = params;
               // Callbacks from execute go through this SingleOutcomeListener wrapper rather than
               // straight to the listener passed in.
               this.listener = new com.pelmerex.SingleOutcomeListener(listener);
                }

                /**
                 * Each reply branch attaches a message to out, calls one listener method and
                 * returns; only an exception escaping the outer try reaches the "-1" connection
                 * error at the bottom.
                 */
                public void execute(){
                    IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                    factory.setImplementationClassName(Storage_CreateFolderService.ParametersOut.class.getName());
                    // Created before the request so even the failure branches can store a message
                    // on it.
                    IServiceParametersOut out = factory.create();
                    try{
                        String destination = auth.getURL()+"json/exec/"+auth.getApi()+"/"+Storage_CreateFolderService.SERVICE;
                        String tmp = null;
                        ArrayList<Extra> parameters = new ArrayList<Extra>();
                        // A value becomes a request parameter only when it is non-null and its
                        // class name equals the type stored in m_hmTypes. Setting fileFolderType
                        // to "x" gives class name "java.lang.String", which matches
                        // "i_fileFolderType", so "fileFolderType"="x" is added. Parameters go out
                        // in the order extra, fileFolderType, path, and unset ones are omitted.
                        if(params != null && params.getParametersNames() != null){
                            if(((ParametersIn)params).getExtra() != null && ((ParametersIn)params).getExtra().getClass().getName().equals(((ParametersIn)params).getParameterType("i_extra"))) {
                                parameters.add( new Extra("extra", ((ParametersIn)params).getExtra().toString()));
                            }
                            if(((ParametersIn)params).getFileFolderType() != null && ((ParametersIn)params).getFileFolderType().getClass().getName().equals(((ParametersIn)params).getParameterType("i_fileFolderType"))) {
                                parameters.add( new Extra("fileFolderType", ((ParametersIn)params).getFileFolderType().toString()));
                            }
                            if(((ParametersIn)params).getPath() != null && ((ParametersIn)params).getPath().getClass().getName().equals(((ParametersIn)params).getParameterType("i_path"))) {
                                parameters.add( new Extra("path", ((ParametersIn)params).getPath().toString()));
                            }
                        }
                        Gson gson = new Gson();
                        // Sends the parameters with the current token and the post options taken
                        // from the parameter object; a null result counts as no usable response.
                        tmp = Utility.getInstance().retrievePostString(destination, auth.getToken(), params.isAsync(), params.getScheduled(), params.getTimeZone(), params.getExtraHeader(), parameters);
                        if(tmp == null){
                            // With no reply, a synthetic message whose text is "ERROR" is stored
                            // on out and reported.
                            ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
                            message.setMessage("ERROR");
                            ((ParametersOut)out).setMessage(message);
                            listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                            return;
                        }
                        try{
                            // Malformed JSON throws here and is handled by the catch below with
                            // the same synthetic "ERROR" message.
                            ParametersOut.SimplifiedMessage message = gson.fromJson(tmp, ParametersOut.SimplifiedMessage.class);
                            ((ParametersOut)out).setMessage(message);
                            if("ERROR".equals(message.getResponse())){
                                // log in again according to the user type and retry the call once
                                if("1006".equals(message.getMessageCode())&&auth.getToken() != null){
                                    int type = auth.getUserType();
                                    // An unrecognised user type performs no login, yet the post
                                    // below is still repeated.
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
                                    // Rebuilds nothing but the token: auth.getToken() is read
                                    // again so the post carries the token set by the login just
                                    // done.
                                    tmp = Utility.getInstance().retrievePostString(destination, auth.getToken(), params.isAsync(), params.getScheduled(), params.getTimeZone(), params.getExtraHeader(), parameters);
                                    if(tmp != null){
                                        try{
                                            message = gson.fromJson(tmp, ParametersOut.SimplifiedMessage.class);
                                            ((ParametersOut)out).setMessage(message);
                                            // The retried reply is classified like the first one,
                                            // but there is no further retry, even if it carries
                                            // 1006 again.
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
                                    // Covers a null retry reply and a retry response that is none
                                    // of ERROR, WARNING or OK; both report the synthetic "ERROR"
                                    // message.
                                    message = new ParametersOut.SimplifiedMessage();
                                    message.setMessage("ERROR");
                                    ((ParametersOut)out).setMessage(message);
                                    listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                                    return;
                                }
                                // Reports an error other than 1006, or a 1006 received without a
                                // token, using the server's code and message.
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
                                // A response value outside ERROR, WARNING and OK is treated as an
                                // error with the server's code and message.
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
                    // The empty catch above swallows failures in building the URL, reading
                    // parameters or posting, and control continues here to report code "-1".
                    listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                }


                /**
                 * Executor entry; any exception from execute is swallowed here, so the listener
                 * gets no further callback for it.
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
     * The i_ fields are the folder request's parameters, while isAsync, scheduled, timezone and
     * extra are passed as options to the post.
     */
    static class ParametersIn implements IServiceParametersIn{

        private boolean isAsync = false;

        private String scheduled = null;

        private String timezone = null;

        /**
         * The extra header value from withExtra, returned by getExtraHeader; this is not the
         * i_extra parameter that setExtra fills.
         */
        private String extra = null;

        private String i_extra = null;

        private String i_fileFolderType = null;

        private String i_path = null;


        /**
         * Maps parameter names to expected class names, filled once when the class loads; execute
         * checks each value against it before sending.
         */
        private static HashMap<String, String> m_hmTypes = null;

        static{
        m_hmTypes = new HashMap<String, String>();
            m_hmTypes.put("i_extra", "java.lang.String");
            m_hmTypes.put("i_fileFolderType", "java.lang.String");
            m_hmTypes.put("i_path", "java.lang.String");
        }
        /**
         * Convenience call that makes a new Service and executes it with this object as the
         * parameters.
         */
        public void execute(GeoQAuthenticate auth, ICallbackListener listener){
            Storage_CreateFolderService.NewInstance.getInstance().execute(auth, this, listener);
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
         * Gives null for an unknown name; a null type never matches a class name, so a value under
         * that name would not be sent.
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
        public String getFileFolderType(){
            return i_fileFolderType;
        }
        public String getPath(){
            return i_path;
        }

        public ParametersIn setExtra(String extra){
            i_extra = extra;
        return this;
        }
        public ParametersIn setFileFolderType(String fileFolderType){
            i_fileFolderType = fileFolderType;
        return this;
        }
        public ParametersIn setPath(String path){
            i_path = path;
        return this;
        }

        /**
         * One-way switch: once set, every later execute through this object posts with the async
         * flag true.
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
         * A new array on each call, aligned index by index with getParametersTypes; execute only
         * tests it for null.
         */
        public String[] getParametersNames(){
            String[] tmp = new String[3];
            tmp[0] = "i_extra";
            tmp[1] = "i_fileFolderType";
            tmp[2] = "i_path";
            return tmp;
        }
        public String[] getParametersTypes(){
            String[] tmp = new String[3];
            tmp[0] = "java.lang.String";
            tmp[1] = "java.lang.String";
            tmp[2] = "java.lang.String";
            return tmp;
        }
    }


    /**
     * Wraps the reply message handed to the listener on a warning or a success.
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
     * Gson deserialises replies into this class; response, code and message come from Bean, and
     * data here holds a single ResourceId rather than a list.
     */
    public static class SimplifiedMessage extends Bean{
    private String type = null;

    private Authenticate authenticate = null;

    private ResourceId data = null;

    private String ticket = null;

    private Paging paging = null;


    public Authenticate getAuthenticate(){
        return authenticate;
    }
    public ResourceId getData(){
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
    public void setData(ResourceId data){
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
