/*
 * Counts tracking events through a remote JSON service. Callers fill a ParametersIn with target,
 * category, event and type filters plus header options, then pass it with an authentication object
 * and a listener to a Service obtained from NewInstance. The Service runs a ConnectionRunnable
 * inline, or on a one-thread executor when the listener is an AsyncCallbackListener. The runnable
 * turns each non-null filter into a named query parameter, performs a GET through the shared
 * Utility, and parses the JSON reply with Gson into a SimplifiedMessage carrying a Count. It
 * reports the result by its response status, and an ERROR reply with code 1006 triggers a fresh
 * login that matches the user type, followed by one repeated request.
 */
package soa.api.trackingevents;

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
import soa.api.common.services.Count;
import soa.api.common.services.Paging;

/**
 * Returns the number of tracking event that match the filter.
 */
public interface TrackingEvent_CountTargetService {
    /**
     * Final path segment of the request URL; ConnectionRunnable appends it after the base URL,
     * "json/exec/" and the API name.
     */
    public static final String SERVICE = "soa.api.trackingevents.count-target";

    /**
     * It copes with the parameters you need to run this service.
     */
    public static class ParametersIn implements IServiceParametersIn {
        /**
         * Static and shared by every instance: maps each input parameter name to its Java type
         * name, filled once by the static block below and read by getParameterType.
         */
        private static HashMap<String,String> m_hmTypes = new HashMap<String,String>();
        /**
         * Forwarded unchanged to the request utility; it does not choose the thread, which
         * Service.execute decides from the listener type alone.
         */
        private boolean isAsync = false;
        /**
         * Optional header settings that stay null unless their with-method is called; all of them
         * are forwarded on every request, including the repeated one after a re-login.
         */
        private String scheduled = null;
        private String timezone = null;
        private String extra    = null;

        /**
         * The four filter fields. A null filter is left out of the query entirely rather than sent
         * as an empty value.
         */
        private String i_target = null;

        private String i_category = null;

        private String i_event = null;

        private String i_type = null;

        static{
            // Keys here must match the names in getParametersNames, otherwise getParameterType
            // returns null for that name.
            m_hmTypes.put("i_target", "java.lang.String");
            m_hmTypes.put("i_category", "java.lang.String");
            m_hmTypes.put("i_event", "java.lang.String");
            m_hmTypes.put("i_type", "java.lang.String");
        }

        /**
         * Returns the category of the tracking events to be filtered.
         */
        public String getCategory() {
            return this.i_category;
        }

        /**
         * Returns the event of the tracking events to be filtered.
         */
        public String getEvent() {
            return this.i_event;
        }

        /**
         *Returns the extra headers to add to the onConnection
         *
         *@return String
         */
        public String getExtraHeader(){
            return this.extra;
        }

        /**
         *  Overrides the method getParameterType located in the IServiceParametersIn
         */
        public String getParameterType(String parameterName){
            // Unknown names yield null, including the query names without the i_ prefix such as
            // "target".
            String result = null;
            if(m_hmTypes != null){
                result = (String)m_hmTypes.get(parameterName);
            }
            return result;
        }

        /**
         * Overrides the method getParametersNames located inside the IServiceParametersIn
         *
         * @return
         *	a String[] with all the parameters names.
         */
        public String[] getParametersNames() {
            // A new array on each call, so changing it affects no other caller; its order matches
            // getParametersTypes position by position.
            String[] list = { "i_target", "i_category", "i_event", "i_type" };
            return list;
        }

        /**
         * Overrides the method getParametersTypes located inside the IServiceParametersIn
         *
         * @return
         *      a String[] with all the parameters types.
         */
        public String[] getParametersTypes() {
            String[] list = { "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String" };
            return list;
        }

        /**
         * Returns CRON string or null, if the service want be executed
         * immediately.
         */
        public String getScheduled(){
            return this.scheduled;
        }

        /**
         * Returns the target points in which the counting will be done.
         */
        public String getTarget() {
            return this.i_target;
        }

        /**
         * Returns the TimeZone assigned to the service execution.
         */
        public String getTimeZone(){
            return this.timezone;
        }

        /**
         * Returns the type of events we want to count.
         */
        public String getType() {
            return this.i_type;
        }

        /**
         * Informs wether the service execution want be asynchronous.
         */
        public boolean isAsync(){
            return this.isAsync;
        }

        /**
         * Define the category of the tracking events to be filtered.
         */
        public ParametersIn setCategory(String i_category) {
            this.i_category = i_category;

            // Each setter and with-method returns this so calls chain, for example
            // getInputData().setTarget(t).setType(x).execute(auth, listener).
            return this;
        }

        /**
         * Define the event of the tracking events to be filtered.
         */
        public ParametersIn setEvent(String i_event) {
            this.i_event = i_event;

            return this;
        }

        /**
         * The target points in which the counting will be done.
         */
        public ParametersIn setTarget(String i_target) {
            this.i_target = i_target;

            return this;
        }

        /**
         * Use this parameter to filter only the events of that type.
         */
        public ParametersIn setType(String i_type) {
            this.i_type = i_type;

            return this;
        }

        /**
         * Will make the service to be executed immediately but on separated thread.
         */
        public ParametersIn withAsynchronousExecution(){
            // Only stores the flag; the actual threading follows the listener type given to
            // execute.
            this.isAsync = true;

            return this;
        }

        /**
         * Adds extra information that will be inside the header information in every call.
         */
        public ParametersIn withExtra(String extra){
            this.extra = extra;

            return this;
        }

        /**
         * Creates a CRON scheduler to execute this service with the given timing.
         */
        public ParametersIn withScheduleCron(String scheduled){
            // Stored as given, with no check of the expression here; it reaches the request
            // utility unchanged.
            this.scheduled = scheduled;

            return this;
        }
        /**
         * Adds the timezone information that will be inside the header information in every call.
         */
        public ParametersIn withTimeZone(String timezone){
            this.timezone = timezone;

            return this;
        }

        public void execute(GeoQAuthenticate auth, ICallbackListener listener){
            // Gets a new Service through the factory and runs this object with it, so the outcome
            // arrives on the listener rather than as a return value.
            NewInstance.getInstance().execute(auth, this, listener);
        }
    }

    /**
     * A ParameterOut holds the output bean returned by the service.
     */
    public static class ParametersOut implements IServiceParametersOut {
        /**
         * Set by ConnectionRunnable before any listener call, either to the parsed reply or to a
         * placeholder whose message is "ERROR" when no usable reply exists.
         */
        private SimplifiedMessage message;

        public SimplifiedMessage getMessage() {
            return this.message;
        }
        public void setMessage(SimplifiedMessage message){
            this.message = message;
        }


        /**
         * Gson fills it by field name from the reply JSON, and keys absent from the reply leave
         * their field null. The status and code accessors the runnable calls, getResponse and
         * getMessageCode, are inherited from Bean.
         */
        public static class SimplifiedMessage extends Bean {
            private String type = null;
            private Authenticate authenticate = null;

            /**
             * Holds the Count result read from the reply's data key; null when that key is
             * missing.
             */
            private Count data = null;

            private String ticket = null;
            private Paging paging = null;

            public Authenticate getAuthenticate() {
                return this.authenticate;
            }

            public Count getData() {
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

            public void setAuthenticate(Authenticate authenticate){
                this.authenticate = authenticate;
            }
            public void setData(Count data){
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

    /**
     * Factory access used to create the service class instances.
     */
    public static class NewInstance {
        public static ParametersIn getInputData(){
            // The cast holds because getParemetersInInstance names ParametersIn as the
            // implementation class before creating.
            return (ParametersIn)getInstance().getParemetersInInstance();
        }

        public static IService getInstance(){
            // The implementation class name is set right before create on every call, which is
            // what the cast to IService below relies on.
            IServiceFactory.ServiceFactory serviceFactory = IServiceFactory.ServiceFactory.getInstance();
            serviceFactory.setImplementationClassName(Service.class.getName());
            return (IService)serviceFactory.create();
        }

        public static class Service implements IService {
            /**
             * Inherent method to execute the service.
             */
            public void execute(GeoQAuthenticate auth, IServiceParametersIn in, ICallbackListener listener){
                try{
                    ConnectionRunnable connection = new ConnectionRunnable(auth, in, listener);
                    // An AsyncCallbackListener gets its own one-thread pool. Calling shutdown
                    // right after submit lets the queued task still run, while the pool takes no
                    // further work and its thread can end afterwards.
                    if(listener instanceof AsyncCallbackListener){
                        ExecutorService executor = Executors.newFixedThreadPool(1);
                        executor.submit(connection);
                        executor.shutdown();
                    }else{
                        // Synchronous path: every listener call happens on the caller's thread
                        // before execute returns.
                        connection.execute();
                    }
                }catch(Exception ex){
                    // This catch covers creating and submitting the work. In the synchronous path
                    // it also catches anything a listener callback throws, and then passes no
                    // second, connection error call on.
                    listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                }
            }
            /**
             * @return	the IServiceParametersIn implementation's instance
             */
            public IServiceParametersIn getParemetersInInstance() {
                IServiceParametersInFactory.ServiceParametersInFactory inFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
                // Same set-name-then-create order as in getInstance, here producing a
                // ParametersIn.
                inFactory.setImplementationClassName(ParametersIn.class.getName());
                return (IServiceParametersIn)inFactory.create();
            }

            /**
             * @return	the IServiceParametersOut implementation's instance
             */
            public IServiceParametersOut getParemetersOutInstance() {
                IServiceParametersOutFactory.ServiceParametersOutFactory outFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                outFactory.setImplementationClassName(ParametersOut.class.getName());
                return (IServiceParametersOut)outFactory.create();
            }
            /**
             * Carries one request from building parameters to delivering exactly one outcome to
             * the listener.
             */
            public class ConnectionRunnable implements Runnable{
                /**
                 * Per-request state fixed by the constructor; one runnable serves one call.
                 */
                private GeoQAuthenticate  auth     = null;
                private IServiceParametersIn in       = null;
                private ICallbackListener listener = null;

                public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn in, ICallbackListener listener){
                    this.auth     = auth;
                    this.in       = in;
                    // Every callback below goes through this wrapper instead of the caller's
                    // listener directly.
                    this.listener = new com.pelmerex.SingleOutcomeListener(listener);
                }
                public void execute(){
                    // Created before the try block, so a failure here is not turned into a
                    // callback by this method; it propagates to run, or to Service.execute in the
                    // synchronous path.
                    IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                    factory.setImplementationClassName(ParametersOut.class.getName());
                    IServiceParametersOut out = (IServiceParametersOut)factory.create();
                    try{
                        // No separator is inserted after getURL(). Example: with getURL()
                        // returning "B/" and getApi() returning "A", the URL is
                        // "B/json/exec/A/soa.api.trackingevents.count-target".
                        String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
                        ArrayList<Extra> parameters = new ArrayList<Extra>();
                        // Each non-null filter becomes a query parameter named without its i_
                        // prefix, in the order target, category, event, type; with only target and
                        // type set, two Extra entries are sent. The class-name test passes for
                        // every non-null value, since the getters return String, a final class.
                        if(in.getParametersNames() != null){
                            if(((ParametersIn)in).getTarget() != null && ((ParametersIn)in).getTarget().getClass().getName().equals("java.lang.String")){
                                parameters.add(new Extra("target", ((ParametersIn)in).getTarget().toString()));
                            }
                            if(((ParametersIn)in).getCategory() != null && ((ParametersIn)in).getCategory().getClass().getName().equals("java.lang.String")){
                                parameters.add(new Extra("category", ((ParametersIn)in).getCategory().toString()));
                            }
                            if(((ParametersIn)in).getEvent() != null && ((ParametersIn)in).getEvent().getClass().getName().equals("java.lang.String")){
                                parameters.add(new Extra("event", ((ParametersIn)in).getEvent().toString()));
                            }
                            if(((ParametersIn)in).getType() != null && ((ParametersIn)in).getType().getClass().getName().equals("java.lang.String")){
                                parameters.add(new Extra("type", ((ParametersIn)in).getType().toString()));
                            }
                        }
                        Gson gson = new Gson();
                        // The same arguments are reused for the repeated request below, so a
                        // re-login changes only the token passed.
                        String response = Utility.getInstance().retrieveGetString(url, auth.getToken(), in.isAsync(), in.getScheduled(), in.getTimeZone(), in.getExtraHeader(), parameters);

                        // A null response and a reply Gson cannot parse both end in onError, built
                        // from a new SimplifiedMessage whose message is "ERROR".
                        if(response != null){
                            try{
                                ParametersOut.SimplifiedMessage message = gson.fromJson(response, ParametersOut.SimplifiedMessage.class);
                                ((TrackingEvent_CountTargetService.ParametersOut)out).setMessage(message);
                                // Statuses are compared as exact, case-sensitive strings; any
                                // other value, including a missing one, falls through to onError.
                                if("ERROR".equals(message.getResponse())){
                                    // Expired token: log in again with the same user type and retry once
                                    if("1006".equals(message.getMessageCode()) && auth.getToken() != null){
                                        // The token test skips re-login for calls made without a
                                        // token. A user type matching no case performs no login,
                                        // yet the request is still repeated below with the current
                                        // token.
                                        switch(auth.getUserType()){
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
                                        // This repeated request is the only retry: its result is
                                        // dispatched directly, and a second 1006 goes to onError
                                        // like any other ERROR.
                                        response = Utility.getInstance().retrieveGetString(url, auth.getToken(), in.isAsync(), in.getScheduled(), in.getTimeZone(), in.getExtraHeader(), parameters);
                                        // If the repeated request yields no response, the listener
                                        // receives an error, as for a first request with no response.
                                        if(response == null){
                                            // Same placeholder form as for a missing first reply,
                                            // so the listener sees one shape of no-reply error.
                                            message = new ParametersOut.SimplifiedMessage();
                                            message.setMessage("ERROR");
                                            ((TrackingEvent_CountTargetService.ParametersOut)out).setMessage(message);
                                            listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                                        }else{
                                            try{
                                                message = gson.fromJson(response, ParametersOut.SimplifiedMessage.class);
                                                ((TrackingEvent_CountTargetService.ParametersOut)out).setMessage(message);
                                                if("ERROR".equals(message.getResponse())){
                                                    listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                                                }else if("WARNING".equals(message.getResponse())){
                                                    // On warning and success the listener receives the
                                                    // whole ParametersOut, while on error it gets only
                                                    // the code and message.
                                                    listener.onWarning(out);
                                                }else if("OK".equals(message.getResponse())){
                                                    listener.onSuccess(out);
                                                } else {
                                                    listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                                                }
                                            }catch(Exception ex){
                                                // Covers parse failures of the second reply, and
                                                // also any exception a listener callback in the try
                                                // above throws.
                                                message = new ParametersOut.SimplifiedMessage();
                                                message.setMessage("ERROR");
                                                ((TrackingEvent_CountTargetService.ParametersOut)out).setMessage(message);
                                                listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                                            }
                                        }
                                    }else{
                                        // An ERROR with any other code, or one received without a
                                        // token, is passed on with the server's code and message.
                                        listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                                    }
                                }else if("WARNING".equals(message.getResponse())){
                                    listener.onWarning(out);
                                }else if("OK".equals(message.getResponse())){
                                    listener.onSuccess(out);
                                } else {
                                    listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                                }
                            }catch(Exception ex){
                                // Catches a parse failure of the first reply and anything thrown
                                // later in this block, including a failed re-login, a failed
                                // repeated request or a throwing listener callback; each becomes
                                // the ERROR placeholder.
                                ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
                                message.setMessage("ERROR");
                                ((TrackingEvent_CountTargetService.ParametersOut)out).setMessage(message);
                                listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                            }
                        }else{
                            ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
                            message.setMessage("ERROR");
                            ((TrackingEvent_CountTargetService.ParametersOut)out).setMessage(message);
                            listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                        }
                    }catch(Exception ex){
                        // Reached by failures while building the URL or parameters, or during the
                        // first request; the "-1" code separates these from errors the server
                        // reports.
                        listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                    }
                }
                public void run() {
                    try{
                        // In the asynchronous path this is the task body; anything execute lets
                        // escape, such as a failure creating the output object, is dropped here
                        // and the listener receives no call.
                        execute();
                    }catch(Exception unavoidableException){

                    }
                }
            }
        }

    }
}
