/*
 * Sends a request to create a user group to a JSON endpoint and reports the outcome to a callback
 * listener. Callers fill a ParametersIn through its fluent setters and call its execute, which
 * reaches a Service through NewInstance.getInstance. Service wraps the work in a
 * ConnectionRunnable and runs it on a one-thread executor when the listener is an
 * AsyncCallbackListener, or on the calling thread otherwise. The runnable turns the set
 * description, key and name into form extras, posts them, parses the reply with Gson into
 * ParametersOut.SimplifiedMessage and routes it to onError, onWarning or onSuccess. A reply with
 * code 1006 triggers one re-login and one retry.
 */
package soa.api.group;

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

public abstract interface UserGroup_CreateService {

    /**
     * Service identifier, appended as the last path segment of the request URL built in
     * ConnectionRunnable.execute.
     */
    static final String SERVICE = "soa.api.group.create";
    
    public static class NewInstance {

        /**
         * Builds an empty input holder through the parameters factory; the cast holds because
         * getParemetersInInstance names ParametersIn as the class to create.
         */
        public static UserGroup_CreateService.ParametersIn getInputData() {
            return (UserGroup_CreateService.ParametersIn) getInstance().getParemetersInInstance();

        }

        /**
         * Sets the factory's implementation class name to this file's Service before calling
         * create, so the returned IService is this file's Service.
         */
        public static IService getInstance() {
            IServiceFactory.ServiceFactory serviceFactory = IServiceFactory.ServiceFactory.getInstance();
            serviceFactory.setImplementationClassName(Service.class.getName());
            return serviceFactory.create();
        }

        public static class Service implements IService {

            /**
             * Picks the thread by listener type. An AsyncCallbackListener gets a fresh
             * single-thread executor, so this method returns at once. Any other listener runs the
             * request on the caller's thread, and this method returns only after the listener has
             * been called.
             */
            public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener p_Listener) {
                try {
                    Runnable runner = new ConnectionRunnable(auth, p_mapIn, p_Listener);
                    if (p_Listener instanceof AsyncCallbackListener) {
                        ExecutorService executor = Executors.newFixedThreadPool(1);
                        executor.submit(runner);
                        // shutdown refuses new tasks but lets the submitted one finish, after
                        // which the pool's thread ends, so no executor outlives one request.
                        executor.shutdown();
                    } else {
                        ((ConnectionRunnable) runner).execute();
                    }
                } catch (Exception ex) {
                    // Reports exceptions escaping the try block, such as ones from building the
                    // runnable or starting the executor, with code -1. It calls the caller's
                    // listener directly, not the wrapper built in ConnectionRunnable.
                    p_Listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                    return;
                }

            }
            
            /**
             * Produces an empty ParametersIn through the factory; NewInstance.getInputData casts
             * the result, so the class named here must stay ParametersIn.
             */
            public IServiceParametersIn getParemetersInInstance() {
                IServiceParametersInFactory.ServiceParametersInFactory parametersInFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
                parametersInFactory.setImplementationClassName(ParametersIn.class.getName());
                return parametersInFactory.create();
            }

            /**
             * Same pattern for the output holder; ConnectionRunnable.execute builds its own
             * ParametersOut the same way rather than calling this.
             */
            public IServiceParametersOut getParemetersOutInstance() {
                IServiceParametersOutFactory.ServiceParametersOutFactory parametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                parametersOutFactory.setImplementationClassName(ParametersOut.class.getName());
                return parametersOutFactory.create();
            }
            
            /**
             * Carries one request. The auth object, the input and the wrapped listener are fixed
             * at construction and read by execute, which may run on the executor thread.
             */
            public class ConnectionRunnable implements Runnable
            {
                private GeoQAuthenticate auth = null;
                private IServiceParametersIn p_mapIn = null;
                private ICallbackListener listener = null;

                public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener p_Listener)
                {
                    this.auth = auth;
                    this.p_mapIn = p_mapIn;
                    // Every callback in execute goes through this wrapper, not through the
                    // caller's listener itself.
                    this.listener = new com.pelmerex.SingleOutcomeListener(p_Listener);
                }
                /**
                 * Builds the URL and form extras, posts them and sorts the reply by its response
                 * field: ERROR, WARNING and OK map to onError, onWarning and onSuccess, and any
                 * other value, including a missing one, maps to onError. Null replies, parse
                 * failures and thrown exceptions inside the try blocks also end in onError.
                 */
                public void execute()
                {   
                    IServiceParametersOutFactory.ServiceParametersOutFactory parametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                    parametersOutFactory.setImplementationClassName(ParametersOut.class.getName());
                    // out is created before the try, so every branch below can attach the parsed
                    // or synthesized message to it before the listener sees it.
                    IServiceParametersOut out = parametersOutFactory.create();
                    try
                    {
                        // Example: if getURL() returns "base/" and getApi() returns "A", call is
                        // "base/json/exec/A/soa.api.group.create". No separator is added before
                        // json, so the URL must already end with one.
                        String call = auth.getURL() + "json/exec/" + auth.getApi() + "/"  + UserGroup_CreateService.SERVICE;
                        ArrayList<Extra> in = new ArrayList<Extra>();
                        ParametersOut.SimplifiedMessage mg = null;
                        // ParametersIn.getParametersNames always returns a non-null array, so this
                        // block runs whenever an input object is given. Each non-null field
                        // becomes one named Extra and a null field is left out. Example: after
                        // only setName("ops"), in holds the single Extra name=ops.
                        if (p_mapIn != null && p_mapIn.getParametersNames() != null) {
                            if (((UserGroup_CreateService.ParametersIn) p_mapIn).getDescription() != null && ((UserGroup_CreateService.ParametersIn) p_mapIn).getDescription().getClass().getName().equals("java.lang.String")) {
                                in.add(new Extra("description", ((UserGroup_CreateService.ParametersIn) p_mapIn).getDescription().toString()));
                            }
                            if (((UserGroup_CreateService.ParametersIn) p_mapIn).getKey() != null && ((UserGroup_CreateService.ParametersIn) p_mapIn).getKey().getClass().getName().equals("java.lang.String")) {
                                in.add(new Extra("key", ((UserGroup_CreateService.ParametersIn) p_mapIn).getKey().toString()));
                            }
                            if (((UserGroup_CreateService.ParametersIn) p_mapIn).getName() != null && ((UserGroup_CreateService.ParametersIn) p_mapIn).getName().getClass().getName().equals("java.lang.String")) {
                                in.add(new Extra("name", ((UserGroup_CreateService.ParametersIn) p_mapIn).getName().toString()));
                            }
                        }
                        Gson gson = new Gson();
                        // The token, async flag, schedule, time zone and extra header go to the
                        // POST helper unchanged; the same extras list is reused for the retry
                        // below.
                        String result = Utility.getInstance().retrievePostString(call, auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), in);
                        // A null reply is reported as an error with text ERROR; its code is
                        // whatever a freshly built SimplifiedMessage returns from getMessageCode.
                        if (result == null) {
                            mg = new ParametersOut.SimplifiedMessage();
                            mg.setMessage("ERROR");
                            ((UserGroup_CreateService.ParametersOut) out).setMessage(mg);
                            this.listener.onError(new com.pelmerex.Error(mg.getMessageCode(), mg.getMessage()));
                            return;
                        }
                        try {
                            // Gson fills SimplifiedMessage by field name from the JSON reply; the
                            // response, message code and message are read through accessors
                            // inherited from Bean.
                            mg = (UserGroup_CreateService.ParametersOut.SimplifiedMessage) gson.fromJson(result, UserGroup_CreateService.ParametersOut.SimplifiedMessage.class);
                            ((UserGroup_CreateService.ParametersOut) out).setMessage(mg);

                            if ("ERROR".equals(mg.getResponse())) {
                                // Only an ERROR with code 1006 while a token is held leads to
                                // re-login and a retry. Example: code 1005 goes straight to
                                // onError, and so does 1006 with a null token.
                                if ((!"1006".equals(mg.getMessageCode())) || (auth.getToken() == null)) {
                                    this.listener.onError(new com.pelmerex.Error(mg.getMessageCode(), mg.getMessage()));
                                    return;
                                }
                                // Session expired: log in again with the same user type and retry once
                                switch (auth.getUserType()) {
                                    // The login method follows the auth object's user type; a user
                                    // type matching no case skips login, but the retry below still
                                    // runs.
                                    case GeoQAuthenticate.APPLICATION_USER_AUTH:
                                        auth.getLogin().loginAsApplication();
                                        break;
                                    case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
                                        auth.getLogin().loginAsDevice();
                                        break;
                                    case GeoQAuthenticate.REGISTERED_USER_AUTH:
                                        auth.getLogin().loginAsUser();
                                        break;
                                    case GeoQAuthenticate.ANONYMOUS_AUTH:
                                        auth.getLogin().loginAsAnonymous();
                                        break;
                                }
                                // The token is read from auth again, so the retry sends whatever
                                // token the login left there; the URL and extras are unchanged.
                                String resultB = Utility.getInstance().retrievePostString(call, auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), in);
                                if (resultB == null) {
                                    mg = new ParametersOut.SimplifiedMessage();
                                    mg.setMessage("ERROR");
                                    ((UserGroup_CreateService.ParametersOut) out).setMessage(mg);
                                    this.listener.onError(new com.pelmerex.Error(mg.getMessageCode(), mg.getMessage()));
                                    return;
                                }
                                try {
                                    mg = (UserGroup_CreateService.ParametersOut.SimplifiedMessage) gson.fromJson(resultB, UserGroup_CreateService.ParametersOut.SimplifiedMessage.class);
                                    ((UserGroup_CreateService.ParametersOut) out).setMessage(mg);
                                    // The retried reply is sorted like the first, but an ERROR
                                    // here, including another 1006, goes straight to onError, so
                                    // one call makes at most two requests.
                                    if ("ERROR".equals(mg.getResponse())) {
                                        this.listener.onError(new com.pelmerex.Error(mg.getMessageCode(), mg.getMessage()));
                                        return;
                                    }
                                    if ("WARNING".equals(mg.getResponse())) {
                                        this.listener.onWarning(out);
                                        return;
                                    }
                                    if ("OK".equals(mg.getResponse())) {
                                        this.listener.onSuccess(out);
                                    } else {
                                        this.listener.onError(new com.pelmerex.Error(mg.getMessageCode(), mg.getMessage()));
                                    }
                                    return;
                                } catch (Exception ex3) {
                                    // Parse failures on the retried reply, and exceptions thrown
                                    // by a listener callback inside this try, are reported like a
                                    // null reply.
                                    mg = new ParametersOut.SimplifiedMessage();
                                    mg.setMessage("ERROR");
                                    ((UserGroup_CreateService.ParametersOut) out).setMessage(mg);
                                    this.listener.onError(new com.pelmerex.Error(mg.getMessageCode(), mg.getMessage()));
                                    return;
                                }
                            }
                            // Reached only for a first reply whose response is not ERROR.
                            if ("WARNING".equals(mg.getResponse())) {
                                this.listener.onWarning(out);
                                return;
                            }
                            if ("OK".equals(mg.getResponse())) {
                                this.listener.onSuccess(out);
                            } else {
                                this.listener.onError(new com.pelmerex.Error(mg.getMessageCode(), mg.getMessage()));
                            }
            
                        }
                        catch (Exception ex2) {
                            // Catches parse failures of the first reply, failures of the re-login
                            // or the retry request, and exceptions thrown by a listener callback
                            // inside this block, and reports them with text ERROR.
                            mg = new ParametersOut.SimplifiedMessage();
                            mg.setMessage("ERROR");
                            ((UserGroup_CreateService.ParametersOut) out).setMessage(mg);
                            this.listener.onError(new com.pelmerex.Error(mg.getMessageCode(), mg.getMessage()));
                        }
                    }
                    catch (Exception ex) {
                        // Exceptions outside the reply handling, such as from building the URL or
                        // from the first POST, are reported with code -1.
                        this.listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                    }
                }
                /**
                 * Exceptions escaping execute on the executor thread are dropped here; failures
                 * inside its try blocks have already been passed to the listener.
                 */
                @Override
                public void run() {
                    try {
                        execute();
                    }
                    catch (Exception ex) {}
                }
                
            }
             
        }
    }
    /**
     * Request input with fluent setters; getParametersNames and getParametersTypes return matching
     * arrays in the same order, and m_hmTypes maps each parameter name to its type.
     */
    public static class ParametersIn implements IServiceParametersIn {
        
        /**
         * Shared by all instances and filled once in the static block below; getParameterType
         * returns null for any name not put here.
         */
        private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
        private String i_description = null;
        private String i_key = null;
        private String i_name = null;
        /**
         * isAsync, scheduled, timezone and extra are not form fields; ConnectionRunnable passes
         * them to the POST helper on both attempts.
         */
        private boolean isAsync = false;
        private String scheduled = null;
        private String timezone = null;
        private String extra = null;
        
        static {
            m_hmTypes.put("i_description", "java.lang.String");
            m_hmTypes.put("i_key", "java.lang.String");
            m_hmTypes.put("i_name", "java.lang.String");
        }
        public ParametersIn() {
        }
        /**
         * Shortcut that creates a Service and runs this input through it, so the threading rule of
         * Service.execute applies.
         */
        public void execute(GeoQAuthenticate auth, ICallbackListener p_Listener)
        {
            UserGroup_CreateService.NewInstance.getInstance().execute(auth,this,p_Listener);
        }
        public String getDescription() {
            return this.i_description;
        }

        public String getExtraHeader() {
            return this.extra;
        }

        public String getKey() {
            return this.i_key;
        }

        public String getName() {
            return this.i_name;
        }

        public String getParameterType(String name) {
            return m_hmTypes != null ? m_hmTypes.get(name) : null;
        }

        /**
         * Returns a new array on each call, so changing it does not affect later calls.
         */
        public String[] getParametersNames() {
            return new String[]{"i_description", "i_key", "i_name"};
        }

        public String[] getParametersTypes() {
            return new String[]{"java.lang.String", "java.lang.String", "java.lang.String"};
        }

        public String getScheduled() {
            return this.scheduled;
        }

        public String getTimeZone() {
            return this.timezone;
        }

        public boolean isAsync() {
            return this.isAsync;
        }

        public UserGroup_CreateService.ParametersIn setDescription(String p_description) {
            this.i_description = p_description;
            return this;
        }

        public UserGroup_CreateService.ParametersIn setKey(String p_key) {
            this.i_key = p_key;
            return this;
        }

        public UserGroup_CreateService.ParametersIn setName(String p_name) {
            this.i_name = p_name;
            return this;
        }

        /**
         * One-way switch: no method here sets isAsync back to false.
         */
        public UserGroup_CreateService.ParametersIn withAsynchronousExecution() {
            this.isAsync = true;
            return this;
        }

        public UserGroup_CreateService.ParametersIn withExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public UserGroup_CreateService.ParametersIn withScheduleCron(String schedule) {
            this.scheduled = schedule;
            return this;
        }

        public UserGroup_CreateService.ParametersIn withTimeZone(String timeZone) {
            this.timezone = timeZone;
            return this;
        }
    }
    
    /**
     * Result holder passed to onSuccess and onWarning; onError receives only the code and text
     * taken from the message.
     */
    public static class ParametersOut implements IServiceParametersOut {

        private ParametersOut.SimplifiedMessage message = null;

        public ParametersOut() {
        }

        public ParametersOut.SimplifiedMessage getMessage() {
            return this.message;
        }

        public void setMessage(ParametersOut.SimplifiedMessage p_message) {
            this.message = p_message;
        }

        /**
         * Target type for Gson, so its field names must match the JSON keys; in this service data
         * is a single ResourceId.
         */
        public static class SimplifiedMessage extends Bean {

            private String type = null;
            private Authenticate authenticate = null;
            private ResourceId data = null;
            private String ticket = null;
            private Paging paging = null;

            public SimplifiedMessage() {
            }

            public Authenticate getAuthenticate() {
                return this.authenticate;
            }

            public ResourceId getData() {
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

            public void setAuthenticate(Authenticate p_authenticate) {
                this.authenticate = p_authenticate;
            }

            public void setData(ResourceId p_data) {
                this.data = p_data;
            }

            public void setPaging(Paging p_paging) {
                this.paging = p_paging;
            }

            public void setTicket(String p_ticket) {
                this.ticket = p_ticket;
            }

            public void setType(String p_type) {
                this.type = p_type;
            }
        }
    }    
}
