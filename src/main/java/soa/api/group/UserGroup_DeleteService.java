/*
 * Sends a request to delete a user group, named by a resource id placed in the URL path, and
 * reports the outcome to a callback listener. The flow matches the create service: a ParametersIn
 * from NewInstance.getInputData is run through Service, which starts a ConnectionRunnable on a
 * single-thread executor for an AsyncCallbackListener or on the calling thread otherwise. The
 * runnable posts with an empty extras list, parses the reply with Gson into
 * ParametersOut.SimplifiedMessage and routes it to onError, onWarning or onSuccess. A reply with
 * code 1006 while a token is held triggers one re-login and one retry.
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;
import soa.api.common.services.ResourceId;

public abstract interface UserGroup_DeleteService {

    /**
     * Service identifier; the resource id, when set, is appended after it as a further path
     * segment.
     */
    static final String SERVICE = "soa.api.group.delete";
    
    public static class NewInstance {

        public static UserGroup_DeleteService.ParametersIn getInputData() {
            // The cast relies on getParemetersInInstance naming this file's ParametersIn as the
            // class to create.
            return (UserGroup_DeleteService.ParametersIn) getInstance().getParemetersInInstance();

        }

        public static IService getInstance() {
            IServiceFactory.ServiceFactory serviceFactory = IServiceFactory.ServiceFactory.getInstance();
            // The implementation class name is set before create so the factory returns this
            // file's Service.
            serviceFactory.setImplementationClassName(Service.class.getName());
            return serviceFactory.create();
        }

        public static class Service implements IService {

            /**
             * With an AsyncCallbackListener the request runs on a new one-thread executor and this
             * method returns at once; with any other listener it runs here and the listener is
             * called before this method returns.
             */
            public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener p_Listener) {
                try {
                    Runnable runner = new ConnectionRunnable(auth, p_mapIn, p_Listener);
                    if (p_Listener instanceof AsyncCallbackListener) {
                        ExecutorService executor = Executors.newFixedThreadPool(1);
                        executor.submit(runner);
                        // shutdown lets the submitted task finish and then releases the thread, so
                        // each request's executor ends with its task.
                        executor.shutdown();
                    } else {
                        ((ConnectionRunnable) runner).execute();
                    }
                } catch (Exception ex) {
                    // Covers exceptions from creating the runnable or starting the executor,
                    // reported with code -1 to the caller's listener directly rather than through
                    // the wrapper.
                    p_Listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                    return;
                }

            }
            
            public IServiceParametersIn getParemetersInInstance() {
                IServiceParametersInFactory.ServiceParametersInFactory parametersInFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
                parametersInFactory.setImplementationClassName(ParametersIn.class.getName());
                return parametersInFactory.create();
            }

            /**
             * Unused by ConnectionRunnable.execute, which creates its ParametersOut through the
             * same factory steps itself.
             */
            public IServiceParametersOut getParemetersOutInstance() {
                IServiceParametersOutFactory.ServiceParametersOutFactory parametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                parametersOutFactory.setImplementationClassName(ParametersOut.class.getName());
                return parametersOutFactory.create();
            }
            
            /**
             * Holds the auth object, the input and the wrapped listener for one request; execute
             * reads them, possibly on the executor thread.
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
                    // All callbacks in execute go through this wrapper rather than the caller's
                    // listener.
                    this.listener = new com.pelmerex.SingleOutcomeListener(p_Listener);
                }
                public void execute()
                {   
                    IServiceParametersOutFactory.ServiceParametersOutFactory parametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                    parametersOutFactory.setImplementationClassName(ParametersOut.class.getName());
                    // Created first so every branch can store the parsed or synthesized message on
                    // out before calling the listener.
                    IServiceParametersOut out = parametersOutFactory.create();
                    try
                    {
                        // Example: with getURL() returning "base/", getApi() returning "A" and
                        // resource id "42", the final call is
                        // "base/json/exec/A/soa.api.group.delete/42".
                        String call = auth.getURL() + "json/exec/" + auth.getApi() + "/"  + UserGroup_DeleteService.SERVICE;
                        ArrayList<Extra> in = new ArrayList<Extra>();
                        ParametersOut.SimplifiedMessage mg = null;
                        // The resource id travels only in the path: in stays empty, so the POST
                        // carries no form extras. A null id adds no segment, leaving the URL
                        // ending in the service name.
                        if (p_mapIn != null && p_mapIn.getParametersNames() != null) {
                            if (((UserGroup_DeleteService.ParametersIn) p_mapIn).getResourceId() != null) {
                                call = call + "/" + ((UserGroup_DeleteService.ParametersIn) p_mapIn).getResourceId().toString();
                            }
                        }
                        Gson gson = new Gson();
                        // Schedule, time zone, extra header and the async flag go to the POST
                        // helper unchanged; the retry below uses the same URL, with the id already
                        // appended.
                        String result = Utility.getInstance().retrievePostString(call, auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), in);
                        // A null reply becomes an error with text ERROR and the code a freshly
                        // built SimplifiedMessage reports.
                        if (result == null) {
                            mg = new ParametersOut.SimplifiedMessage();
                            mg.setMessage("ERROR");
                            ((UserGroup_DeleteService.ParametersOut) out).setMessage(mg);
                            this.listener.onError(new com.pelmerex.Error(mg.getMessageCode(), mg.getMessage()));
                            return;
                        }
                        try {
                            // Gson maps JSON keys onto SimplifiedMessage fields; here data is read
                            // as a list of ResourceId.
                            mg = (UserGroup_DeleteService.ParametersOut.SimplifiedMessage) gson.fromJson(result, UserGroup_DeleteService.ParametersOut.SimplifiedMessage.class);
                            ((UserGroup_DeleteService.ParametersOut) out).setMessage(mg);

                            if ("ERROR".equals(mg.getResponse())) {
                                // Re-login happens only for code 1006 with a non-null token; any
                                // other ERROR code, or a missing token, is reported without a
                                // retry.
                                if ((!"1006".equals(mg.getMessageCode())) || (auth.getToken() == null)) {
                                    this.listener.onError(new com.pelmerex.Error(mg.getMessageCode(), mg.getMessage()));
                                    return;
                                }
                                // Session expired: log in again with the same user type and retry once
                                switch (auth.getUserType()) {
                                    // Logs in again with the method matching the stored user type;
                                    // an unmatched type performs no login, yet the retry still
                                    // follows.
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
                                // Second and last attempt; the token is fetched again from auth
                                // after the login.
                                String resultB = Utility.getInstance().retrievePostString(call, auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), in);
                                if (resultB == null) {
                                    mg = new ParametersOut.SimplifiedMessage();
                                    mg.setMessage("ERROR");
                                    ((UserGroup_DeleteService.ParametersOut) out).setMessage(mg);
                                    this.listener.onError(new com.pelmerex.Error(mg.getMessageCode(), mg.getMessage()));
                                    return;
                                }
                                try {
                                    mg = (UserGroup_DeleteService.ParametersOut.SimplifiedMessage) gson.fromJson(resultB, UserGroup_DeleteService.ParametersOut.SimplifiedMessage.class);
                                    ((UserGroup_DeleteService.ParametersOut) out).setMessage(mg);
                                    // An ERROR on the retry is final, even 1006, so a single call
                                    // never sends more than two requests.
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
                                    // Any exception while parsing or handling the retried reply
                                    // ends in an error with text ERROR.
                                    mg = new ParametersOut.SimplifiedMessage();
                                    mg.setMessage("ERROR");
                                    ((UserGroup_DeleteService.ParametersOut) out).setMessage(mg);
                                    this.listener.onError(new com.pelmerex.Error(mg.getMessageCode(), mg.getMessage()));
                                    return;
                                }
                            }
                            // Only first replies other than ERROR arrive here; WARNING returns
                            // after onWarning, OK calls onSuccess.
                            if ("WARNING".equals(mg.getResponse())) {
                                this.listener.onWarning(out);
                                return;
                            }
                            if ("OK".equals(mg.getResponse())) {
                                this.listener.onSuccess(out);
                            } else {
                                // A response outside ERROR, WARNING and OK, including none at all,
                                // is reported as an error with the reply's own code and text.
                                this.listener.onError(new com.pelmerex.Error(mg.getMessageCode(), mg.getMessage()));
                            }
            
                        }
                        catch (Exception ex2) {
                            // Handles parse failures of the first reply, exceptions from re-login
                            // or the retry POST, and exceptions thrown by listener callbacks
                            // inside this try.
                            mg = new ParametersOut.SimplifiedMessage();
                            mg.setMessage("ERROR");
                            ((UserGroup_DeleteService.ParametersOut) out).setMessage(mg);
                            this.listener.onError(new com.pelmerex.Error(mg.getMessageCode(), mg.getMessage()));
                        }
                    }
                    catch (Exception ex) {
                        // Reached for exceptions before reply handling, such as building the URL
                        // or the first POST; reported with code -1.
                        this.listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                    }
                }
                /**
                 * Swallows anything escaping execute when run on the executor thread; execute
                 * reports its own failures before that.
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
     * Input holder whose only request field is the resource id; the other fields are passed
     * through to the POST helper.
     */
    public static class ParametersIn implements IServiceParametersIn {
        
        /**
         * Static and filled once in the static block; getParameterType gives null for names other
         * than i_resourceId.
         */
        private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
        private String i_resourceId = null;
        /**
         * Set to true only by withAsynchronousExecution; nothing here resets it.
         */
        private boolean isAsync = false;
        private String scheduled = null;
        private String timezone = null;
        private String extra = null;
        
        static {
            m_hmTypes.put("i_resourceId", "java.lang.String");
        }
        public ParametersIn() {
        }
        /**
         * Runs this input through a newly created Service, so the listener type decides which
         * thread does the work.
         */
        public void execute(GeoQAuthenticate auth, ICallbackListener p_Listener)
        {
            NewInstance.getInstance().execute(auth,this,p_Listener);
        }
        public String getExtraHeader() {
            return this.extra;
        }

        public String getParameterType(String name) {
            return m_hmTypes != null ? m_hmTypes.get(name) : null;
        }

        /**
         * A new one-element array on each call; never null, so the block in execute always runs
         * when an input is given.
         */
        public String[] getParametersNames() {
            return new String[]{"i_resourceId"};
        }

        public String[] getParametersTypes() {
            return new String[]{"java.lang.String"};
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

        /**
         * The value is appended to the URL path by toString, not sent as a form field.
         */
        public UserGroup_DeleteService.ParametersIn setResourceId(String p_resourceId) {
            this.i_resourceId = p_resourceId;
            return this;
        }

        public UserGroup_DeleteService.ParametersIn withAsynchronousExecution() {
            this.isAsync = true;
            return this;
        }

        public UserGroup_DeleteService.ParametersIn withExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public UserGroup_DeleteService.ParametersIn withScheduleCron(String schedule) {
            this.scheduled = schedule;
            return this;
        }

        public UserGroup_DeleteService.ParametersIn withTimeZone(String timeZone) {
            this.timezone = timeZone;
            return this;
        }
    }
    
    /**
     * Passed whole to onSuccess and onWarning; onError gets only the code and message text.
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
         * Gson target for the delete reply; unlike the create service, data is a list of
         * ResourceId.
         */
        public static class SimplifiedMessage extends Bean {

            private String type = null;
            private Authenticate authenticate = null;
            private List<ResourceId> data = null;
            private String ticket = null;
            private Paging paging = null;

            public SimplifiedMessage() {
            }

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

            public void setAuthenticate(Authenticate p_authenticate) {
                this.authenticate = p_authenticate;
            }

            public void setData(List<ResourceId> p_data) {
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
