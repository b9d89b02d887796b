/*
 * Sends one layer unsubscribe request to the remote JSON service and reports the outcome through a
 * callback listener. A caller fills a ParametersIn with an id, a resource id and optional call
 * options, then calls its execute. That obtains the Service from the shared factory through
 * NewInstance and hands it the authentication object and the listener. Service wraps them in a
 * ConnectionRunnable, which posts to a URL built from the authentication object, parses the JSON
 * reply with Gson into a SimplifiedMessage held by a ParametersOut, and calls onSuccess, onWarning
 * or onError. The request runs on a new worker thread only when the listener is an
 * AsyncCallbackListener; otherwise it runs on the caller's thread.
 */
package soa.api.layer;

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

public interface Layer_UnsubscribeService {
    /**
     * Name of the remote operation; ConnectionRunnable writes the same text into the request URL
     * as a literal rather than reading this constant.
     */
    public static final String SERVICE = "soa.api.layer.unsubscribe";

    /**
     * Request description built by chained calls: each set and with method returns this, and every
     * field starts null or false until set.
     */
    class ParametersIn
     implements IServiceParametersIn {
        /**
         * Only forwarded to retrievePostString; whether the call runs on a worker thread depends
         * on the listener's type, not on this flag.
         */
        private boolean isAsync = false;
        private String scheduled = null;
        private String timezone = null;
        private String extra = null;
        /**
         * Sent with the request as the "id" extra, not in the URL.
         */
        private String i_id = null;
        /**
         * Appended to the URL as a final path segment when set.
         */
        private String i_resourceId = null;
        /**
         * Shared by all instances; the static block below fills it with the same two entries that
         * getParametersNames lists.
         */
        private static HashMap<String, String> m_hmTypes = null;

        public ParametersIn() {
        }

        /**
         * parametersIn is the authentication object, despite its name, and this object is passed
         * as the request; a new Service is obtained from the factory on every call.
         */
        public void execute(GeoQAuthenticate parametersIn, ICallbackListener listener) {
            NewInstance.getInstance().execute(parametersIn, this, listener);
        }

        public String getExtraHeader() {
            return this.extra;
        }

        public String getId() {
            return this.i_id;
        }

        /**
         * Returns null for any name other than i_id and i_resourceId.
         */
        public String getParameterType(String p_sName) {
            if (m_hmTypes != null) {
                return m_hmTypes.get(p_sName);
            }
            return null;
        }

        /**
         * Same order as getParametersTypes, so index i of both arrays describes one parameter;
         * each call returns a new array.
         */
        public String[] getParametersNames() {
            return new String[] { "i_id", "i_resourceId" };
        }

        public String[] getParametersTypes() {
            return new String[] { "java.lang.String", "java.lang.String" };
        }

        public String getResourceId() {
            return this.i_resourceId;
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

        public ParametersIn setId(String value) {
            this.i_id = value;
            return this;
        }

        public ParametersIn setResourceId(String value) {
            this.i_resourceId = value;
            return this;
        }

        public ParametersIn withAsynchronousExecution() {
            this.isAsync = true;
            return this;
        }

        public ParametersIn withExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public ParametersIn withScheduleCron(String scheduled) {
            this.scheduled = scheduled;
            return this;
        }

        public ParametersIn withTimeZone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        static {
            // Static initializers run in source order, so this runs after the field initializer
            // sets the map to null and leaves it populated.
            ParametersIn.m_hmTypes = new HashMap<String, String>();
            ParametersIn.m_hmTypes.put("i_id", "java.lang.String");
            ParametersIn.m_hmTypes.put("i_resourceId", "java.lang.String");
        }
    }

    /**
     * Holder passed to onSuccess and onWarning; message stays null until ConnectionRunnable stores
     * the parsed or placeholder reply in it.
     */
    class ParametersOut
     implements IServiceParametersOut {
        private soa.api.layer.Layer_UnsubscribeService.ParametersOut.SimplifiedMessage message;

        public soa.api.layer.Layer_UnsubscribeService.ParametersOut.SimplifiedMessage getMessage() {
            return this.message;
        }

        public void setMessage(soa.api.layer.Layer_UnsubscribeService.ParametersOut.SimplifiedMessage message) {
            this.message = message;
        }

        public ParametersOut() {
            this.message = null;
        }

        /**
         * Gson fills these fields from JSON keys of the same names, and keys absent from the reply
         * leave them null; the response, message code and message that ConnectionRunnable reads
         * are not declared here and come from Bean.
         */
        public static class SimplifiedMessage
         extends Bean {
            private String type = null;

            public String getType() {
                return this.type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public SimplifiedMessage() {
                this.type = null;
            }

            private Authenticate authenticate = null;

            /**
             * Resource ids returned by the service; null when the reply has no data key.
             */
            private List<ResourceId> data = null;

            private String ticket = null;

            public Authenticate getAuthenticate() {
                return this.authenticate;
            }

            public void setAuthenticate(Authenticate authenticate) {
                this.authenticate = authenticate;
            }
            public List<ResourceId> getData() {
                return this.data;
            }

            public void setData(List<ResourceId> data) {
                this.data = data;
            }
            private Paging paging = null;

            public Paging getPaging() {
                return this.paging;
            }

            public void setPaging(Paging paging) {
                this.paging = paging;
            }

            public String getTicket() {
                return this.ticket;
            }

            public void setTicket(String ticket) {
                this.ticket = ticket;
            }
        }

    }

    public static class NewInstance {
        public static soa.api.layer.Layer_UnsubscribeService.ParametersIn getInputData() {
            IService pIService = getInstance();
            // The cast holds because the Service named in getInstance builds its input through the
            // factory set to ParametersIn.
            return (ParametersIn)pIService.getParemetersInInstance();
        }

        public static IService getInstance() {

            IServiceFactory.ServiceFactory pServiceFactory = IServiceFactory.ServiceFactory.getInstance();
            // Names this file's Service on the shared factory before create(), so the IService
            // returned is that class.
            pServiceFactory.setImplementationClassName(soa.api.layer.Layer_UnsubscribeService.NewInstance.Service.class.getName());
            IService instance = pServiceFactory.create();

            return instance;
        }

        public static class Service
         implements IService {
            /**
             * Carries one call's authentication, parameters and listener, so the same work can run
             * directly through execute or on a pool thread through run.
             */
            public class ConnectionRunnable
                    implements Runnable {
                private GeoQAuthenticate auth = null;
                private IServiceParametersIn p_mapIn = null;
                private ICallbackListener listener = null;

                public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn parametersIn, ICallbackListener listener)
                {
                    this.auth = auth;
                    this.p_mapIn = parametersIn;
                    // The caller's listener is wrapped here, and every outcome below is reported
                    // through this wrapper.
                    this.listener = new com.pelmerex.SingleOutcomeListener(listener);
                }
                /**
                 * This does the whole call and always ends by notifying the listener.
                 */
                public void execute()
                {
                    // Created before the request so each branch below can store its message in it;
                    // later casts to ParametersOut rely on the class name set here.
                    IServiceParametersOutFactory.ServiceParametersOutFactory pServiceParaemetersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                    pServiceParaemetersOutFactory.setImplementationClassName(soa.api.layer.Layer_UnsubscribeService.ParametersOut.class.getName());
                    IServiceParametersOut parametersOut = pServiceParaemetersOutFactory.create();

                    try {
                        // No separator is added after getURL, so it must end in one: with URL
                        // "U/", api "A" and resource id "R", the address becomes
                        // "U/json/exec/A/soa.api.layer.unsubscribe/R".
                        String sUrl = auth.getURL()+"json/exec/" + auth.getApi()+"/soa.api.layer.unsubscribe";
                        ArrayList<Extra> extras = new ArrayList<Extra>();
                        // p_mapIn must be this file's ParametersIn; any other type fails the casts
                        // below, and the outer catch reports the -1 connection error.
                        if ((p_mapIn != null) && (p_mapIn.getParametersNames() != null)) {
                            // getId() is declared as String, so the class-name test passes
                            // whenever an id is set, including an empty one.
                            if (((ParametersIn)p_mapIn).getId() != null && ((ParametersIn)p_mapIn).getId().getClass().getName().equals("java.lang.String")) {
                                extras.add(new Extra("id",((ParametersIn)p_mapIn).getId().toString()));
                            }
                            if (((ParametersIn)p_mapIn).getResourceId() != null) {
                                sUrl += "/"+((ParametersIn)p_mapIn).getResourceId().toString();
                            }
                        }
                        Gson gson = new Gson();

                        // Returns the reply body as text, or null, which the else branch reports
                        // as an ERROR message.
                        String jsonString = Utility.getInstance().retrievePostString(sUrl, this.auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(), extras);
                        if (jsonString != null ){
                            // This catch also covers exceptions from Gson, from the re-login
                            // calls, from the retry request and from the listener callbacks, and
                            // reports each of them through onError with a placeholder message.
                            try {
                                ParametersOut.SimplifiedMessage simplifiedText = (ParametersOut.SimplifiedMessage) gson.fromJson(jsonString.toString(), ParametersOut.SimplifiedMessage.class);
                                ((ParametersOut)parametersOut).setMessage(simplifiedText);
                                // ERROR, WARNING and OK each have their own callback. Any other
                                // response value, or a missing one, goes to onError.
                                if (("ERROR".equals(simplifiedText.getResponse()))) {
                                    // On code 1006, log in again with the same user type and retry the call once
                                    if (("1006".equals(simplifiedText.getMessageCode())) && (auth.getToken()!=null)) {
                                        // A user type that matches none of the cases skips
                                        // re-login; the retry still rereads auth.getToken() after
                                        // the switch.
                                        switch(auth.getUserType())
                                        {
                                            case GeoQAuthenticate.APPLICATION_USER_AUTH:
                                                auth.getLogin().loginAsApplication();
                                                break;
                                            case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
                                                auth.getLogin().loginAsDevice();
                                                break;
                                            case GeoQAuthenticate.ANONYMOUS_AUTH:
                                                auth.getLogin().loginAsAnonymous();
                                                break;
                                            case GeoQAuthenticate.REGISTERED_USER_AUTH:
                                                auth.getLogin().loginAsUser();
                                                break;
                                        }
                                        // Only one retry is made: its reply is dispatched below
                                        // without a second 1006 check, so a repeated 1006 ends in
                                        // onError.
                                        String newJsonString = Utility.getInstance().retrievePostString(sUrl, this.auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(), extras);
                                        // A null second reply is reported through onError, the
                                        // same as a null first reply.
                                        if (newJsonString == null ){
                                            simplifiedText = new ParametersOut.SimplifiedMessage();
                                            simplifiedText.setMessage("ERROR");
                                            ((ParametersOut)parametersOut).setMessage(simplifiedText);
                                            listener.onError(new com.pelmerex.Error(simplifiedText.getMessageCode(), simplifiedText.getMessage()));
                                            return;
                                        }
                                        try {
                                            simplifiedText = (ParametersOut.SimplifiedMessage) gson.fromJson(newJsonString.toString(), ParametersOut.SimplifiedMessage.class);
                                            ((ParametersOut)parametersOut).setMessage(simplifiedText);
                                            if (("ERROR".equals(simplifiedText.getResponse()))) {
                                                listener.onError(new com.pelmerex.Error(simplifiedText.getMessageCode(), simplifiedText.getMessage()));
                                            } else if (("WARNING".equals(simplifiedText.getResponse()))) {
                                                listener.onWarning(parametersOut);
                                            } else if (("OK".equals(simplifiedText.getResponse()))) {
                                                listener.onSuccess(parametersOut);
                                            } else {
                                                listener.onError(new com.pelmerex.Error(simplifiedText.getMessageCode(), simplifiedText.getMessage()));
                                            }
                                            return;
                                        } catch(Exception e) {
                                            simplifiedText = new ParametersOut.SimplifiedMessage();
                                            simplifiedText.setMessage("ERROR");
                                            ((ParametersOut)parametersOut).setMessage(simplifiedText);
                                            listener.onError(new com.pelmerex.Error(simplifiedText.getMessageCode(), simplifiedText.getMessage()));
                                            return;
                                        }
                                    }
                                    // Reached for ERROR replies with any other code, or with code
                                    // 1006 when auth held no token.
                                    listener.onError(new com.pelmerex.Error(simplifiedText.getMessageCode(), simplifiedText.getMessage()));
                                } else if (("WARNING".equals(simplifiedText.getResponse()))) {
                                    listener.onWarning(parametersOut);
                                } else if (("OK".equals(simplifiedText.getResponse()))) {
                                    listener.onSuccess(parametersOut);
                                } else {
                                    listener.onError(new com.pelmerex.Error(simplifiedText.getMessageCode(), simplifiedText.getMessage()));
                                }
                                return;
                            } catch(Exception e) {
                                // Placeholder message with the text ERROR; its code is whatever a
                                // new SimplifiedMessage holds, since the reply could not be used.
                                ParametersOut.SimplifiedMessage simplifiedText = new ParametersOut.SimplifiedMessage();
                                simplifiedText.setMessage("ERROR");
                                ((ParametersOut)parametersOut).setMessage(simplifiedText);
                                listener.onError(new com.pelmerex.Error(simplifiedText.getMessageCode(), simplifiedText.getMessage()));
                                return;
                            }
                        } else {
                            ParametersOut.SimplifiedMessage simplifiedText = new ParametersOut.SimplifiedMessage();
                            simplifiedText.setMessage("ERROR");
                            ((ParametersOut)parametersOut).setMessage(simplifiedText);
                            listener.onError(new com.pelmerex.Error(simplifiedText.getMessageCode(), simplifiedText.getMessage()));
                            return;
                        }

                    } catch(Exception e) {
                    }
                    // Every path in the try above returns, so this line runs only after an
                    // exception escaped it, for example from building the URL or from the first
                    // request.
                    listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                }

                /**
                 * Swallows any exception escaping execute, such as one thrown by the listener
                 * during the final onError, so nothing further is reported.
                 */
                public void run() {
                    try {
                        execute();
                    } catch(Exception e) {
                    }
                }
            }

            /**
             * parametersIn is the authentication object and p_mapIn the request; both go to a new
             * ConnectionRunnable, together with the listener.
             */
            public void execute(GeoQAuthenticate parametersIn, IServiceParametersIn p_mapIn, ICallbackListener listener)
            {
                try {
                    ConnectionRunnable pConnectionRunnable = new ConnectionRunnable(parametersIn, p_mapIn, listener);
                    if (listener instanceof AsyncCallbackListener) {
                        // A new single-thread pool is made for each call; shutdown lets the
                        // submitted task finish and then lets the thread end, so this method may
                        // return before the listener is called.
                        ExecutorService executor = Executors.newFixedThreadPool(1);
                        executor.submit(pConnectionRunnable);
                        executor.shutdown();
                    } else {
                        // Runs on the caller's thread, so the listener is called before this
                        // method returns unless a callback throws.
                        pConnectionRunnable.execute();
                    }
                } catch(Exception e) {
                    // Uses the caller's listener directly, because the wrapped listener lives
                    // inside the ConnectionRunnable created in the try.
                    listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                }

            }

            /**
             * Builds the empty ParametersIn that NewInstance.getInputData returns; the factory's
             * class name is set before create().
             */
            public IServiceParametersIn getParemetersInInstance() {
                IServiceParametersInFactory.ServiceParametersInFactory pServiceParaemetersInFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
                pServiceParaemetersInFactory.setImplementationClassName(ParametersIn.class.getName());
                return pServiceParaemetersInFactory.create();
            }

            /**
             * Creates an empty ParametersOut through the shared factory, the same way
             * ConnectionRunnable.execute builds its own.
             */
            public IServiceParametersOut getParemetersOutInstance() {
                IServiceParametersOutFactory.ServiceParametersOutFactory pServiceParaemetersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                pServiceParaemetersOutFactory.setImplementationClassName(ParametersOut.class.getName());
                return pServiceParaemetersOutFactory.create();
            }
        }

    }

}
