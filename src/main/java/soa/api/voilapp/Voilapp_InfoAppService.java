/*
 * Sends a GET request to the remote info-app service and hands the parsed reply to a callback
 * listener. Callers get a ParametersIn from NewInstance.getInputData or construct one. They set
 * the extra body value and, optionally, async, cron schedule, time zone and extra header, then
 * call execute, which reaches NewInstance.Service through the service factory. Service wraps the
 * call in a ConnectionRunnable. The runnable runs on a one-thread executor when the listener is an
 * AsyncCallbackListener, and on the caller's thread otherwise. It builds the URL and body, sends
 * the request, parses the JSON into SimplifiedMessage and chooses onSuccess, onWarning or onError
 * from the response field; on message code 1006 it logs in again and retries once.
 */
package soa.api.voilapp;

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

/** service soa.api.voilapp.info-app */
public interface Voilapp_InfoAppService {

    /** service name to use */
    public static final String SERVICE = "soa.api.voilapp.info-app";

    /** service parameters to send */
    public static class ParametersIn implements com.pelmerex.services.IServiceParametersIn {

        /**
         * Request options that ConnectionRunnable reads through isAsync, getScheduled, getTimeZone
         * and getExtraHeader and passes straight to Utility.retrieveGetString; they keep these
         * defaults unless a with... method is called.
         */
        private boolean isAsync = false;
        private java.lang.String scheduled = null;
        private java.lang.String timezone = null;
        /**
         * Set only by withExtra and read only by getExtraHeader, so it travels as the extra-header
         * argument; it is a separate field from i_extra, which setExtra fills and which becomes
         * the body entry named extra.
         */
        private java.lang.String extra = null;

        public java.lang.String getExtra() {
            return i_extra;
        }

        /**
         * Returns this, so setters and with... calls can be chained before execute.
         */
        public ParametersIn setExtra(java.lang.String p0) {
            i_extra = p0;
            return this;
        }

        /**
         * When this is still null at execute time, the request body stays an empty list.
         */
        private java.lang.String i_extra = null;

        /**
         * This only flags the request for retrieveGetString; whether the call runs on another
         * thread is decided in Service.execute by the listener type, not by this flag.
         */
        public ParametersIn withAsynchronousExecution() {
            isAsync = true;
            return this;
        }

        public ParametersIn withScheduleCron(java.lang.String p0) {
            scheduled = p0;
            return this;
        }

        public ParametersIn withTimeZone(java.lang.String p0) {
            timezone = p0;
            return this;
        }

        public ParametersIn withExtra(java.lang.String extra) {
            this.extra = extra;
            return this;
        }

        public String getExtraHeader() {
            return this.extra;
        }

        /**
         * Gets a new Service from the factory on each call; with a listener that is not an
         * AsyncCallbackListener, the whole request and its callback run before this returns.
         */
        public void execute(com.pelmerex.GeoQAuthenticate auth, com.pelmerex.ICallbackListener listener) {
            NewInstance.getInstance().execute(auth, this, listener);
        }

        public boolean isAsync() {
            return this.isAsync;
        }

        public String getScheduled() {
            return this.scheduled;
        }

        public String getTimeZone() {
            return this.timezone;
        }

        /**
         * Names equal the private field names, one per body parameter; m_cTypes holds the type at
         * the same index and m_hmTypes maps each name to its type.
         */
        public String[] getParametersNames() {
            return m_cNames;
        }

        public String[] getParametersTypes() {
            return m_cTypes;
        }

        /**
         * Any name outside m_cNames gives null; for example "extra" gives null, while "i_extra"
         * gives java.lang.String.
         */
        public String getParameterType(String p_cName) {
            HashMap<String, String> hmTemp = m_hmTypes;
            return (hmTemp != null) ? hmTemp.get(p_cName) : null;
        }
        private static final String[] m_cNames = {"i_extra"};
        private static final String[] m_cTypes = {"java.lang.String"};
        /**
         * The static block below fills this when the class is initialised, before any method can
         * read it.
         */
        private static HashMap<String, String> m_hmTypes = null;

        static {
            m_hmTypes = new HashMap<String, String>();
            m_hmTypes.put("i_extra", "java.lang.String");
        };
    }

    /** service parameters to receive */
    public static class ParametersOut implements com.pelmerex.services.IServiceParametersOut {

        /**
         * Set by ConnectionRunnable before each listener call, so onWarning and onSuccess receive
         * the parsed reply through this object.
         */
        private SimplifiedMessage message = null;

        public SimplifiedMessage getMessage() {
            return message;
        }

        public void setMessage(SimplifiedMessage p_cMessage) {
            this.message = p_cMessage;
        }

        /**
         * Gson parses the raw reply into this type by matching JSON keys to these field names; the
         * response, message code and message that ConnectionRunnable reads are inherited from
         * Bean.
         */
        public static class SimplifiedMessage extends soa.api.common.services.Bean {

            private java.lang.String type = null;
            private soa.api.common.services.Authenticate authenticate = null;
            /**
             * The payload of this service is one Resource, left null when the reply has no data
             * key.
             */
            private soa.api.resource.Resource data = null;
            private java.lang.String ticket = null;
            private soa.api.common.services.Paging paging = null;

            public soa.api.common.services.Authenticate getAuthenticate() {
                return authenticate;
            }

            public soa.api.resource.Resource getData() {
                return data;
            }

            public soa.api.common.services.Paging getPaging() {
                return paging;
            }

            public java.lang.String getTicket() {
                return ticket;
            }

            public java.lang.String getType() {
                return type;
            }

            public void setAuthenticate(soa.api.common.services.Authenticate p_cAuthenticate) {
                this.authenticate = p_cAuthenticate;
            }

            public void setData(soa.api.resource.Resource p_cData) {
                this.data = p_cData;
            }

            public void setPaging(soa.api.common.services.Paging p_cPaging) {
                this.paging = p_cPaging;
            }

            public void setTicket(java.lang.String p_cTicket) {
                this.ticket = p_cTicket;
            }

            public void setType(java.lang.String p_cType) {
                this.type = p_cType;
            }
        }
    }

    /** service creator */
    public static class NewInstance {

        /**
         * The cast holds because Service.getParemetersInInstance names ParametersIn as the class
         * for the factory to build.
         */
        public static ParametersIn getInputData() {
            return (ParametersIn) getInstance().getParemetersInInstance();
        }

        /**
         * The implementation class name is set on the shared factory right before create, so
         * create builds NewInstance.Service; the other service in this package sets its own name
         * on the same factory in the same way.
         */
        public static IService getInstance() {
            IServiceFactory.ServiceFactory instance = IServiceFactory.ServiceFactory.getInstance();
            instance.setImplementationClassName(NewInstance.Service.class.getName());
            return instance.create();
        }

        public static class Service implements IService {

            /**
             * Follows the same pattern as getInstance: the name is set immediately before create,
             * so the factory builds this file's ParametersIn.
             */
            public IServiceParametersIn getParemetersInInstance() {
                IServiceParametersInFactory.ServiceParametersInFactory parametersInFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
                parametersInFactory.setImplementationClassName(ParametersIn.class.getName());
                return parametersInFactory.create();
            }

            public IServiceParametersOut getParemetersOutInstance() {
                IServiceParametersOutFactory.ServiceParametersOutFactory parametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                parametersOutFactory.setImplementationClassName(ParametersOut.class.getName());
                return parametersOutFactory.create();
            }

            /**
             * The thread is chosen by listener type alone; the isAsync flag on the parameters
             * plays no part here.
             */
            public void execute(com.pelmerex.GeoQAuthenticate client, IServiceParametersIn p_mapIn, com.pelmerex.ICallbackListener listener) {
                try {
                    Service.ConnectionRunnable rCon = new Service.ConnectionRunnable(client, p_mapIn, listener);
                    // if asynchronous, start thread, otherwise execute on the same thread
                    if (listener instanceof AsyncCallbackListener) {
                        // Each call gets its own single-thread pool; calling shutdown right after
                        // submit still lets the queued task run to the end, after which the thread
                        // exits and nothing else has to close the pool.
                        ExecutorService executor = Executors.newFixedThreadPool(1);
                        executor.submit(rCon);
                        executor.shutdown();
                    } else {
                        rCon.execute();
                    }
                } catch (Exception e) {
                    // Only exceptions thrown while creating or starting the runnable reach this
                    // point; errors during the request are handled inside
                    // ConnectionRunnable.execute.
                    listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                }
            }

            /**
             * Holds one request: the authentication, the parameters and the wrapped listener.
             * Every branch below calls the wrapped listener.
             */
            public class ConnectionRunnable implements Runnable {

                private GeoQAuthenticate auth = null;
                private IServiceParametersIn p_mapIn = null;
                private ICallbackListener listener = null;

                public ConnectionRunnable(GeoQAuthenticate p_cAuth, IServiceParametersIn p_mapIn, ICallbackListener p_cListener) {
                    this.auth = p_cAuth;
                    this.p_mapIn = p_mapIn;
                    // All callbacks below go to this wrapper, not to p_cListener directly.
                    this.listener = new com.pelmerex.SingleOutcomeListener(p_cListener);
                }

                /**
                 * Turns every exception raised inside the exchange into a listener call. The only
                 * exception that can escape is one thrown by the final catch's own onError, which
                 * run then drops.
                 */
                public void execute() {
                    IServiceParametersOutFactory.ServiceParametersOutFactory parametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                    parametersOutFactory.setImplementationClassName(ParametersOut.class.getName());
                    // Created before the request so each branch can attach its message before
                    // calling the listener.
                    ParametersOut p_mapOut = (ParametersOut) parametersOutFactory.create();

                    try {
                        // With a base B from getURL and an api A, the address is B + "json/exec/"
                        // + A + "/soa.api.voilapp.info-app"; no separator is added after B.
                        String strURL = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;
                        ArrayList<Extra> _aBody = new ArrayList<Extra>();

                        // m_cNames is a non-null static array, so this check always passes; the
                        // cast needs this file's ParametersIn, and any other type ends in the
                        // outer catch with code -1.
                        if (p_mapIn.getParametersNames() != null) {
                            if (((ParametersIn) p_mapIn).getExtra() != null) {
                                // String is final, so this test is true for every non-null value.
                                if (((ParametersIn) p_mapIn).getExtra().getClass().getName().equals("java.lang.String")) {
                                    _aBody.add(new Extra("extra", ((ParametersIn) p_mapIn).getExtra().toString()));
                                }
                            }
                        }

                        Gson gson = new Gson();
                        // A null result is handled as a lost connection. An exception thrown here
                        // skips the parsing blocks and goes to the outer catch.
                        String strResult = Utility.getInstance().retrieveGetString(strURL, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), _aBody);

                        // The synthesized message has only its message text set, so the error code
                        // is whatever getMessageCode returns when no code was ever set.
                        if (strResult == null) {
                            // server disconnected
                            ParametersOut.SimplifiedMessage msgError = new ParametersOut.SimplifiedMessage();
                            msgError.setMessage("ERROR");
                            p_mapOut.setMessage(msgError);
                            listener.onError(new com.pelmerex.Error(msgError.getMessageCode(), msgError.getMessage()));
                            return;
                        } else {
                            try {
                                // Gson returns null for an empty reply; the getResponse call below
                                // then throws, and the wrong-message catch handles it.
                                ParametersOut.SimplifiedMessage msgStatus = gson.fromJson(strResult, ParametersOut.SimplifiedMessage.class);
                                p_mapOut.setMessage(msgStatus);

                                // ERROR, WARNING and OK each have their callback. Any other response
                                // value, or a missing one, goes to onError.
                                if ("ERROR".equals(msgStatus.getResponse())) {

                                    // A retry happens only for code 1006 with a token present.
                                    // Code 1006 without a token, or any other ERROR code, goes
                                    // straight to the onError below.
                                    if ("1006".equals(msgStatus.getMessageCode()) && auth.getToken() != null) {
                                        // If the user type matches none of the four cases, no
                                        // login runs, yet the request is still sent again.
                                        switch (auth.getUserType()) {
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

                                        // The token is read again after the login, so the retry
                                        // carries whatever token that login left on auth. There is
                                        // just this one retry: a second 1006 goes to onError.
                                        strResult = Utility.getInstance().retrieveGetString(strURL, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), _aBody);

                                        if (strResult == null) {
                                            // server disconnected
                                            ParametersOut.SimplifiedMessage msgError = new ParametersOut.SimplifiedMessage();
                                            msgError.setMessage("ERROR");
                                            p_mapOut.setMessage(msgError);
                                            listener.onError(new com.pelmerex.Error(msgError.getMessageCode(), msgError.getMessage()));
                                            return;
                                        } else {
                                            try {
                                                msgStatus = gson.fromJson(strResult, ParametersOut.SimplifiedMessage.class);
                                                p_mapOut.setMessage(msgStatus);

                                                if ("ERROR".equals(msgStatus.getResponse())) {
                                                    // set exit status
                                                    listener.onError(new com.pelmerex.Error(msgStatus.getMessageCode(), msgStatus.getMessage()));
                                                } else if ("WARNING".equals(msgStatus.getResponse())) {
                                                    listener.onWarning(p_mapOut);
                                                } else if ("OK".equals(msgStatus.getResponse())) {
                                                    // return resultset
                                                    listener.onSuccess(p_mapOut);
                                                } else {
                                                    listener.onError(new com.pelmerex.Error(msgStatus.getMessageCode(), msgStatus.getMessage()));
                                                }
                                            } catch (Exception ple) {
                                                // An exception from the second parse, or from a
                                                // callback made after it, ends here with a
                                                // synthesized ERROR message.
                                                msgStatus = new ParametersOut.SimplifiedMessage();
                                                msgStatus.setMessage("ERROR");
                                                p_mapOut.setMessage(msgStatus);
                                                listener.onError(new com.pelmerex.Error(msgStatus.getMessageCode(), msgStatus.getMessage()));
                                            }
                                        }
                                    } else {
                                        // set exit status
                                        listener.onError(new com.pelmerex.Error(msgStatus.getMessageCode(), msgStatus.getMessage()));
                                    }
                                } else if ("WARNING".equals(msgStatus.getResponse())) {
                                    listener.onWarning(p_mapOut);
                                } else if ("OK".equals(msgStatus.getResponse())) {
                                    // An exception thrown by onWarning or onSuccess here is caught
                                    // below, and no onError is passed on after that outcome.
                                    listener.onSuccess(p_mapOut);
                                } else {
                                    // Also covers a reply with no response key, since getResponse
                                    // then yields a value that matches none of the three strings.
                                    listener.onError(new com.pelmerex.Error(msgStatus.getMessageCode(), msgStatus.getMessage()));
                                }
                            } catch (Exception ple) {
                                // wrong message return
                                ParametersOut.SimplifiedMessage msgError = new ParametersOut.SimplifiedMessage();
                                msgError.setMessage("ERROR");
                                p_mapOut.setMessage(msgError);
                                listener.onError(new com.pelmerex.Error(msgError.getMessageCode(), msgError.getMessage()));
                            }
                        }
                    } catch (Exception ple) {
                        // Reached by exceptions outside the parsing blocks, such as the first
                        // retrieveGetString call, a wrong parameter type, or a listener call made
                        // inside one of the inner catch blocks.
                        listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                    }
                }

                @Override
                public void run() {
                    // Any exception that escapes execute is dropped here, so on the executor path
                    // the submitted task never reports a failure.
                    try {
                        execute();
                    } catch (Exception ee) {
                    }
                }
            }
        }
    }
}
