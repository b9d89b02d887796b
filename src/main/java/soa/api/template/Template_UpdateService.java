/*
 * Sends a template-update request to a remote JSON service over HTTP POST and reports the parsed
 * reply to a callback listener. A caller fills a ParametersIn through its chained setters and
 * calls its execute. That call obtains a Service from the shared factory, which wraps the request
 * in a ConnectionRunnable. The runnable runs on a one-thread executor when the listener is an
 * AsyncCallbackListener, and on the calling thread otherwise. The runnable builds the URL and the
 * Extra list, posts them, parses the JSON into a SimplifiedMessage held by a ParametersOut, and
 * dispatches on its response field. On error code 1006 with a token present, it logs in again and
 * retries once.
 */
package soa.api.template;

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

public interface Template_UpdateService {

    /**
     * Final path segment of the endpoint; ConnectionRunnable.execute appends it after "json/exec/"
     * and the api name, and may append a resource id after it.
     */
    public static final String SERVICE = "soa.api.template.update";
    
    public static class NewInstance
    {
        /**
         * The factory is a shared singleton, so the class name must be set immediately before
         * create(); the cast in getInputData depends on it producing a Service.
         */
        public static IService getInstance() {
            IServiceFactory.ServiceFactory fact = IServiceFactory.ServiceFactory.getInstance();
            fact.setImplementationClassName(Service.class.getName());
            return fact.create();
        }
        
        /**
         * Creates a throwaway Service only to get a fresh ParametersIn; the cast holds because
         * Service.getParemetersInInstance configures the factory with ParametersIn.
         */
        public static ParametersIn getInputData()
        {
            return (ParametersIn)getInstance().getParemetersInInstance();
        }
        
        /**
         * Implementation the factory instantiates by class name; all three methods build their
         * objects through factories rather than with new.
         */
        public static class Service implements IService
        {
            @Override
            public IServiceParametersIn getParemetersInInstance() 
            {
                 // Same set-then-create order as getInstance, here on the parameters-in factory.
                 IServiceParametersInFactory.ServiceParametersInFactory fact = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
                 fact.setImplementationClassName(ParametersIn.class.getName());
                 return fact.create();
            }

            @Override
            public IServiceParametersOut getParemetersOutInstance() {
                
                IServiceParametersOutFactory.ServiceParametersOutFactory fact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                fact.setImplementationClassName(ParametersOut.class.getName());
                return (IServiceParametersOut)fact.create();
            }

            /**
             * Only exceptions thrown while building or submitting the runnable reach this catch;
             * failures inside an async run are handled by ConnectionRunnable itself, so the
             * listener hears about them from there.
             */
            @Override
            public void execute( GeoQAuthenticate auth,  IServiceParametersIn mapIn, ICallbackListener listener) {
                try 
                {
                    ConnectionRunnable connectionRunner = new ConnectionRunnable( auth, mapIn, listener);

                    if (listener instanceof AsyncCallbackListener)
                    {
                        // Each asynchronous call gets its own single-thread pool; shutdown right
                        // after submit still lets the queued task run, and the thread ends once
                        // that task finishes.
                        ExecutorService taskExecutor = Executors.newFixedThreadPool(1);
                        taskExecutor.submit(connectionRunner);           
                        taskExecutor.shutdown();                    
                    }
                    else
                    {
                        // Synchronous path: the listener is called back on the caller's thread
                        // before execute returns.
                        connectionRunner.execute();
                    }
                }
                catch(Exception ex)
                {
                    listener.onError(new com.pelmerex.Error("-1","Connection error"));
                }
            }

            /**
             * Carries one request's authentication, input and listener; execute does the work, and
             * run adapts it for the executor.
             */
            public class ConnectionRunnable  implements Runnable
            {
                private GeoQAuthenticate auth = null;
                private IServiceParametersIn p_mapIn = null;
                private ICallbackListener listener = null;
                
                public ConnectionRunnable( GeoQAuthenticate auth,  IServiceParametersIn mapIn,  ICallbackListener listener)
                {
                    this.auth = auth;
                    this.p_mapIn = mapIn;
                    // Callbacks below go to this wrapper, not to the listener the caller passed in
                    // directly.
                    this.listener = new com.pelmerex.SingleOutcomeListener(listener);
                }

                public void execute() 
                {
                    // The output object is created before the try so every branch, including
                    // failures, can attach a message to it.
                    IServiceParametersOutFactory.ServiceParametersOutFactory fact = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                    fact.setImplementationClassName(ParametersOut.class.getName());
                    IServiceParametersOut out = (IServiceParametersOut)fact.create();

                    try
                    {
                        // p_mapIn is cast to ParametersIn below; any other IServiceParametersIn
                        // implementation throws ClassCastException, which ends in the outer catch
                        // as "-1 Connection error".
                        String url = auth.getURL() + "json/exec/" + auth.getApi() + "/" + SERVICE;

                        ArrayList<Extra> extras = new ArrayList<Extra>();
                                                                        
                        // getParametersNames on ParametersIn always returns a non-null array, so
                        // for that class this guard reduces to the null check on p_mapIn.
                        if (p_mapIn != null && p_mapIn.getParametersNames() != null)
                        {
                            if (((ParametersIn)p_mapIn).getDescription() != null)
                            {                                     
                                // The getters return String, a final class, so this class-name
                                // check passes for every non-null value; extras end up in the
                                // order description, subType, url, name, type, with null fields
                                // left out.
                                if ( "java.lang.String".equals(((ParametersIn)p_mapIn).getDescription().getClass().getName()))
                                    extras.add(new Extra("description", ((ParametersIn)p_mapIn).getDescription().toString())); 
                            }

                            if (((ParametersIn)p_mapIn).getSubType() != null)
                            {                                     
                                if ( "java.lang.String".equals(((ParametersIn)p_mapIn).getSubType().getClass().getName()))
                                    extras.add(new Extra("subType", ((ParametersIn)p_mapIn).getSubType().toString())); 
                            }

                            if (((ParametersIn)p_mapIn).getUrl() != null)
                            {                                     
                                if ( "java.lang.String".equals(((ParametersIn)p_mapIn).getUrl().getClass().getName()))
                                    extras.add(new Extra("url", ((ParametersIn)p_mapIn).getUrl().toString())); 
                            }

                            // The resource id goes into the path, not into the extras; for
                            // example, id "42" turns the URL ending "/soa.api.template.update"
                            // into one ending "/soa.api.template.update/42".
                            if (((ParametersIn)p_mapIn).getResourceId() != null)
                            {                   
                                url += "/" + ((ParametersIn)p_mapIn).getResourceId().toString();
                            }

                            if (((ParametersIn)p_mapIn).getName() != null)
                            {                                     
                                if ( "java.lang.String".equals(((ParametersIn)p_mapIn).getName().getClass().getName()))
                                    extras.add(new Extra("name", ((ParametersIn)p_mapIn).getName().toString())); 
                            }

                            if (((ParametersIn)p_mapIn).getType() != null)
                            {                                     
                                if ( "java.lang.String".equals(((ParametersIn)p_mapIn).getType().getClass().getName()))
                                    extras.add(new Extra("type", ((ParametersIn)p_mapIn).getType().toString())); 
                            }

                        }

                        Gson gson = new Gson();

                        // Posts the extras with the current token and the transport options from
                        // ParametersIn; a null result is treated as a failed call.
                        String str = Utility.getInstance().retrievePostString(url,auth.getToken(),p_mapIn.isAsync(),
                                                                                                                  p_mapIn.getScheduled(),
                                                                                                                  p_mapIn.getTimeZone(),
                                                                                                                  p_mapIn.getExtraHeader(),
                                                                                                                  extras);
                        // A null reply produces a fresh message whose text is "ERROR"; the error
                        // code is whatever a new SimplifiedMessage holds, since none is set here.
                        if (str == null)
                        {
                            ParametersOut.SimplifiedMessage ticket = new ParametersOut.SimplifiedMessage();
                            ticket.setMessage("ERROR");
                            ((ParametersOut)out).setMessage(ticket);
                            listener.onError(new com.pelmerex.Error(ticket.getMessageCode(),ticket.getMessage()));
                            return;
                        }

                        try
                        {
                            // Gson fills fields by name; a reply that cannot be parsed, or parses
                            // to null, throws here or at the getResponse call and lands in the
                            // catch at the end of this block.
                            ParametersOut.SimplifiedMessage simpleMessage = gson.fromJson(str, ParametersOut.SimplifiedMessage.class);
                        
                            ((ParametersOut)out).setMessage(simpleMessage);
                      
                            // "ERROR", "WARNING" and "OK" each have their callback. Any other
                            // response value, including null, goes to onError.
                            if ("ERROR".equals(simpleMessage.getResponse()))
                            {
                                // Expired token: log in again with the same user type and retry once
                                if ("1006".equals(simpleMessage.getMessageCode()) && auth.getToken() != null)
                                {   
                                    // Logs in again with the same kind of identity as before; any
                                    // other user type skips the login, but the request is still
                                    // retried with the current token.
                                    switch (auth.getUserType()) {
                                    case GeoQAuthenticate.REGISTERED_USER_AUTH:
                                        auth.getLogin().loginAsUser();
                                        break;
                                    case GeoQAuthenticate.APPLICATION_USER_AUTH:
                                        auth.getLogin().loginAsApplication();
                                        break;
                                    case GeoQAuthenticate.ANONYMOUS_AUTH:
                                        auth.getLogin().loginAsAnonymous();
                                        break;
                                    case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
                                        auth.getLogin().loginAsDevice();
                                        break;
                                    }

                                    // auth.getToken() is read again here, so the retry carries the
                                    // token from the new login; the URL and extras are reused
                                    // unchanged.
                                    str = Utility.getInstance().retrievePostString(url,auth.getToken(),p_mapIn.isAsync(),
                                                                                                                  p_mapIn.getScheduled(),
                                                                                                                  p_mapIn.getTimeZone(),
                                                                                                                  p_mapIn.getExtraHeader(),
                                                                                                                  extras);

                                    // Same handling as a null reply on the first attempt.
                                    if (str == null)
                                    {
                                        ParametersOut.SimplifiedMessage ticket = new ParametersOut.SimplifiedMessage();
                                        ticket.setMessage("ERROR");
                                        ((ParametersOut)out).setMessage(ticket);
                                        listener.onError(new com.pelmerex.Error(ticket.getMessageCode(),ticket.getMessage()));
                                        return;
                                    }

                                    try
                                    {
                                        ParametersOut.SimplifiedMessage ticket = gson.fromJson(str, ParametersOut.SimplifiedMessage.class);
                                        ((ParametersOut)out).setMessage(ticket);
                                        // The retry reply is dispatched like the first, but a
                                        // second 1006 goes straight to onError, because no further
                                        // retry exists on this path.
                                        if ("ERROR".equals(ticket.getResponse()))
                                        {
                                                listener.onError(new com.pelmerex.Error(ticket.getMessageCode(),ticket.getMessage()));
                                                return;
                                        }
                                        else if ("WARNING".equals(ticket.getResponse()))
                                        {
                                                listener.onWarning(out);
                                                return;
                                        }
                                        else if ("OK".equals(ticket.getResponse()))
                                        {
                                            listener.onSuccess(out);
                                        } else {
                                            listener.onError(new com.pelmerex.Error(ticket.getMessageCode(), ticket.getMessage()));
                                        }
                                        // Every outcome of the retry returns here, so control
                                        // never falls through to the onError at the end of the
                                        // ERROR branch.
                                        return;
                                    }
                                    catch(Exception ex)
                                    {
                                        // A parse failure on the retry reply is reported as a
                                        // generic "ERROR", like the first-attempt catch.
                                        ParametersOut.SimplifiedMessage ticket = new ParametersOut.SimplifiedMessage();
                                        ticket.setMessage("ERROR");
                                        ((ParametersOut)out).setMessage(ticket);
                                        listener.onError(new com.pelmerex.Error(ticket.getMessageCode(),ticket.getMessage()));
                                        return;
                                    }
                                }
                                // Reached for any ERROR reply other than 1006 with a token; the
                                // server's own code and message are passed on.
                                listener.onError(new com.pelmerex.Error(simpleMessage.getMessageCode(),simpleMessage.getMessage()));
                                return;

                            }
                            else if ("WARNING".equals(simpleMessage.getResponse()))
                            {
                                // A warning passes the whole ParametersOut, so the listener can
                                // read the parsed message from it.
                                listener.onWarning(out);
                                return;
                            }
                            else if ("OK".equals(simpleMessage.getResponse()))
                            {
                                // Success also passes the ParametersOut; control then reaches the
                                // end of the method.
                                listener.onSuccess(out);
                            } else {
                                listener.onError(new com.pelmerex.Error(simpleMessage.getMessageCode(), simpleMessage.getMessage()));
                            }   
                        }
                        catch(Exception ex)
                        {
                            // Any exception while parsing or dispatching the first reply is
                            // reported as a generic "ERROR" message, not with the server's code.
                            ParametersOut.SimplifiedMessage simpleMessage = new ParametersOut.SimplifiedMessage();
                            simpleMessage.setMessage("ERROR");
                            ((ParametersOut)out).setMessage(simpleMessage);
                            listener.onError(new com.pelmerex.Error(simpleMessage.getMessageCode(),simpleMessage.getMessage()));
                            return;
                        }

                    }
                    catch(Exception ex)
                    {
                        // Covers failures before a reply is parsed, such as building the URL, the
                        // casts, or the POST call throwing.
                        listener.onError(new com.pelmerex.Error("-1","Connection error"));
                        return;
                    }
                }

                /**
                 * Entry point used by the executor; execute catches its own failures, so this
                 * mostly covers exceptions thrown by the listener inside those catch blocks.
                 */
                @Override
                public void run() 
                {
                    try
                    {
                        execute();
                    }
                    catch(Exception ex)
                    {
                        //No debemos producir un error
                    }
                }
            }
        }
        
    }
 
    
    /**
     * Chained builder for the request: four transport options plus six optional string fields,
     * each left null unless set; execute sends the object itself.
     */
    public static class ParametersIn implements IServiceParametersIn
    {   
        /**
         * Defaults mean a synchronous server-side run with no schedule, time zone or extra header
         * unless a with method is called.
         */
        private boolean isAsync = false;
        private String scheduled = null;
        private String timezone = null;
        private String extra = null;
        
        private String i_description = null;
        private String i_subType = null;
        private String i_url = null;
        private String i_resourceId = null;
        private String i_name = null;
        private String i_type = null;
        
        
        public String getDescription() { return i_description; }
        public String getSubType() { return i_subType; }
        public String getUrl() { return i_url; }
        public String getResourceId() { return i_resourceId; }
        public String getName() { return i_name; }
        public String getType() { return i_type; }
         
        public String getExtraHeader() {
            return extra;
        }

        /**
         * The setters return this so calls can be chained; passing null clears a field, and a null
         * field is left out of the request.
         */
        public ParametersIn setDescription( String description){ i_description = description; return this; }
        public ParametersIn setSubType( String subType){ i_subType = subType; return this; }
        public ParametersIn setUrl( String url){ i_url = url; return this; }
        public ParametersIn setResourceId( String resourceId){ i_resourceId = resourceId; return this; }
        public ParametersIn setName( String name){ i_name = name; return this; }
        public ParametersIn setType( String type){ i_type = type; return this; }
        
        /**
         * Stored value is passed to retrievePostString as its extra-header argument.
         */
        public ParametersIn withExtra(String _extra)
        {
            extra = _extra;
            return this;
        }
           
        /**
         * This flag is sent to the server; it does not pick the client thread, which depends only
         * on the listener type passed to execute.
         */
        public ParametersIn withAsynchronousExecution()
        {
            isAsync = true;
            return this;
        }

        @Override
        public String getScheduled() {
            return scheduled;
        }

        /**
         * The schedule string is passed through unchecked; no cron syntax is checked here.
         */
        public ParametersIn withScheduleCron(String _scheduled)
        {
            scheduled = _scheduled;
            return this;
        }

        @Override
        public String getTimeZone() {
            return timezone;
        }

        public ParametersIn withTimeZone(String _timezone)
        {
            timezone = _timezone;
            return this;
        }

        @Override
        public boolean isAsync() {
            return isAsync;
        }

        /**
         * Builds a new Service on every call and passes this object in as the request input.
         */
        public void execute( GeoQAuthenticate p_auth,  ICallbackListener p_listener) {
            
            NewInstance.getInstance().execute(p_auth, this, p_listener);
        }

        /**
         * Maps internal field names to type names; the keys match getParametersNames, and the map
         * is filled once when the class loads.
         */
        private static HashMap<String,String> m_hmTypes = new HashMap<String,String>();
        
        static
        {            
            m_hmTypes.put("i_description","java.lang.String");
            m_hmTypes.put("i_subType","java.lang.String");
            m_hmTypes.put("i_url","java.lang.String");
            m_hmTypes.put("i_resourceId","java.lang.String");
            m_hmTypes.put("i_name","java.lang.String");
            m_hmTypes.put("i_type","java.lang.String");
        }

        /**
         * Returns null for a name that is not one of the six keys.
         */
        @Override
        public String getParameterType(String paramName) {
            
            if (m_hmTypes != null)
                return m_hmTypes.get(paramName);
            else
                return null;
        
        }

        /**
         * A new array is returned on each call, so callers may change it without affecting later
         * calls.
         */
        @Override
        public String[] getParametersNames() {
            
            return new String[]{"i_description","i_subType","i_url","i_resourceId","i_name","i_type"};
        }
        
        @Override
        public String[] getParametersTypes() {

            // Same order as getParametersNames, so index i of each array describes the same
            // parameter.
            return new String[]{"java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String"};
        }
    }
    
    /**
     * Holds the parsed reply for the listener; the message is replaced on each attempt, so after a
     * retry it holds the second reply.
     */
    public static class ParametersOut implements IServiceParametersOut
    {  
        private SimplifiedMessage message = null;

        public SimplifiedMessage getMessage() {
            return message;
        }

        public void setMessage(SimplifiedMessage message) {
            this.message = message;
        }

        /**
         * Gson target for the reply; getResponse, getMessageCode, getMessage and setMessage used
         * by the dispatcher come from Bean, not from this class.
         */
        public static class SimplifiedMessage extends Bean
        {
            private String type = null;
            private Authenticate authenticate = null;        
            /**
             * Filled from the reply's JSON by Gson; it stays null when the reply has no such
             * field.
             */
            private List<ResourceId> data = null;
            private String ticket = null;   
            private Paging paging = null;

            public Authenticate getAuthenticate() { return authenticate; }
            public List<ResourceId> getData() { return data; }

            public Paging getPaging() { return paging; }
            public String getTicket() { return ticket; }
            public String getType() { return type; }
            
            public void setAuthenticate(Authenticate authenticate) { this.authenticate = authenticate; }
            public void setData(List<ResourceId> data) { this.data = data; }
            public void setPaging(Paging paging) { this.paging = paging; }
            public void setTicket(String ticket) { this.ticket = ticket; }
            public void setType(String type) { this.type = type; }
        
        }
    }
}
