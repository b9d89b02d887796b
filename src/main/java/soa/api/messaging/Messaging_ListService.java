/*
 * Calls the remote messaging list operation and hands the outcome to a callback listener. A caller
 * gets a ParametersIn, sets the optional items, offset and type filters, then runs it.
 * Service.execute runs a ConnectionRunnable on a fresh one-thread executor when the listener is an
 * AsyncCallbackListener, and on the caller's thread otherwise. The runnable builds the service
 * URL, turns each non-null filter into an Extra and issues a GET with the auth token. It parses
 * the JSON reply into ParametersOut.SimplifiedMessage and reports onSuccess, onWarning or onError
 * according to its response field. An ERROR with code 1006 triggers one new login of the same user
 * type and one retry.
 */
package soa.api.messaging;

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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;
import soa.api.message.Message;

public interface Messaging_ListService {
	
	/**
	 * Service name for this operation. The URL in ConnectionRunnable spells the same text as a
	 * literal, so renaming the operation means changing both.
	 */
	String SERVICE = "soa.api.messaging.list";
	
	public static class NewInstance {
		
		/**
		 * The cast holds because the Service created here names ParametersIn as the input class
		 * its factory builds.
		 */
		public static ParametersIn getInputData() {
			return (ParametersIn) getInstance().getParemetersInInstance();
		}
		
		public static IService getInstance() {
		
			IServiceFactory.ServiceFactory someFactory = IServiceFactory.ServiceFactory.getInstance();
			someFactory.setImplementationClassName(Service.class.getName());
			
			IService someObject = someFactory.create();
			return someObject;
		}
		
		public static class Service implements IService {

			@Override
	        public void execute(GeoQAuthenticate p_mapAuth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
                try {
                    ConnectionRunnable conn = new ConnectionRunnable(p_mapAuth, p_mapIn, listener);
                    // With an async listener, each call makes a new single-thread pool. Calling
                    // shutdown after submit still lets the queued task run and then frees the
                    // thread, and execute returns before any listener callback. Other listeners
                    // get the whole exchange on the calling thread.
                    if (listener instanceof AsyncCallbackListener) {
                        ExecutorService executor = Executors.newFixedThreadPool(1);
                        executor.submit(conn);
                        executor.shutdown();
                    } else {
                        conn.execute();
                    }
                } catch (Exception e) {
                    // Reached only for exceptions raised while creating or submitting the
                    // runnable, since the runnable catches its own. This reports to the listener
                    // as passed in, not to the wrapper made in ConnectionRunnable.
                    listener.onError(new com.pelmerex.Error("-1","Connection error"));
                }
	        }

	        @Override
	        public IServiceParametersIn getParemetersInInstance() {
		        
		        IServiceParametersInFactory.ServiceParametersInFactory someFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
		        someFactory.setImplementationClassName(ParametersIn.class.getName());
		        
		        IServiceParametersIn someObject = someFactory.create();
		        return someObject;
	        }

	        @Override
	        public IServiceParametersOut getParemetersOutInstance() {
		        
		        IServiceParametersOutFactory.ServiceParametersOutFactory someFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
		        someFactory.setImplementationClassName(ParametersOut.class.getName());
		        
		        IServiceParametersOut someObject = someFactory.create();
		        return someObject;
	        }
	        
	        public class ConnectionRunnable implements Runnable {
                
                
                /**
                 * Captured once at construction and read only when the runnable runs. On the async
                 * path the caller must not change the ParametersIn after calling execute, or the
                 * request may see the changes.
                 */
                private GeoQAuthenticate auth = null;
                private IServiceParametersIn p_mapIn = null;
                private ICallbackListener listener = null;
                
                public ConnectionRunnable(GeoQAuthenticate p_mapAuth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
                    this.auth = p_mapAuth;
                    this.p_mapIn = p_mapIn;
                    // Every callback below goes through this SingleOutcomeListener wrapper rather
                    // than straight to the caller's listener.
                    this.listener = new com.pelmerex.SingleOutcomeListener(listener);
                }

                public void execute() {
                    
                    // The output object is made before the request so that each outcome path can
                    // attach the parsed or placeholder SimplifiedMessage to it before notifying
                    // the listener.
                    IServiceParametersOutFactory.ServiceParametersOutFactory someFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                    someFactory.setImplementationClassName(ParametersOut.class.getName());
                    
                    IServiceParametersOut someObject = someFactory.create();
                
                    try {
                    
                    String url = "";
                
                    // With a base URL B and API name A the result is B + "json/exec/" + A +
                    // "/soa.api.messaging.list", so B must end with a slash.
                    url = auth.getURL()+"json/exec/"+auth.getApi()+"/soa.api.messaging.list";
                    
                    
    
    
    
    
        ArrayList<Extra> lstExtras = new ArrayList<Extra>();

        // For a ParametersIn this name array is never null, so the filters are always examined. An
        // input of any other type fails the casts below and ends in the outer "Connection error"
        // branch.
        if(p_mapIn.getParametersNames()!=null) {
            
        

            
    
                //add like extra aka filter (GET)
                 
                    if(((ParametersIn)p_mapIn).getItems()!=null && ((ParametersIn)p_mapIn).getItems().getClass().getName().equals("java.lang.String"))
                    {
                        // Filters are added only when set: setItems("20").setOffset("40") with no
                        // type yields the extras (items, "20") then (offset, "40"). The class-name
                        // test is always true for a non-null value of these String fields.
                        lstExtras.add(new Extra("items", ((ParametersIn)p_mapIn).getItems().toString()));
                    }
    
    
                
    
    
                //add like extra aka filter (GET)
                 
                    if(((ParametersIn)p_mapIn).getOffset()!=null && ((ParametersIn)p_mapIn).getOffset().getClass().getName().equals("java.lang.String"))
                    {
                        lstExtras.add(new Extra("offset", ((ParametersIn)p_mapIn).getOffset().toString()));
                    }
    
    
                
    
    
                //add like extra aka filter (GET)
                 
                    if(((ParametersIn)p_mapIn).getType()!=null && ((ParametersIn)p_mapIn).getType().getClass().getName().equals("java.lang.String"))
                    {
                        lstExtras.add(new Extra("type", ((ParametersIn)p_mapIn).getType().toString()));
                    }
    
    
                
        }
        
        Gson gson = new Gson();
        // A single GET carries lstExtras, the token and the scheduling options from ParametersIn.
        // A null reply stands for a failed request and is turned into an error below.
        String s = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), lstExtras);
        if (s == null) {
            
            
                            // Placeholder reply whose message is ERROR, attached to the output so
                            // a caller inspecting it sees the failure. The error's code is
                            // whatever SimplifiedMessage holds by default.
                            ParametersOut.SimplifiedMessage v = new ParametersOut.SimplifiedMessage();
                            v.setMessage("ERROR");
                            ((ParametersOut)someObject).setMessage(v);    
                            this.listener.onError(new com.pelmerex.Error(v.getMessageCode(), v.getMessage()));
            return;
        }
        
        try {    
            
    
            
                    
            // A reply that is not valid JSON for SimplifiedMessage throws here and lands in the
            // catch at the end, which reports a placeholder ERROR.
            ParametersOut.SimplifiedMessage v = gson.fromJson(s, ParametersOut.SimplifiedMessage.class);
            ((ParametersOut)someObject).setMessage(v);
            
            if ("ERROR".equals(v.getResponse())) {

                // expired token: log in again with the same user type and retry once
                if("1006".equals(v.getMessageCode()) && auth.getToken() != null) {
                	// Logs in again with the same kind of user as before. For a user type not
                	// listed, no login happens and the retry below runs with the old token.
                	switch (auth.getUserType()) {
	                    case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
	                    	auth.getLogin().loginAsDevice();
	                        break;
	                    
	                    case GeoQAuthenticate.APPLICATION_USER_AUTH:
	                    	auth.getLogin().loginAsApplication();
	                        break;
	                    
	                    case GeoQAuthenticate.REGISTERED_USER_AUTH:
	                    	auth.getLogin().loginAsUser();
	                        break;
	                    
	                    case GeoQAuthenticate.ANONYMOUS_AUTH:
	                    	auth.getLogin().loginAsAnonymous();
	                        break;
                   }
                    // Exactly one retry, reusing the URL and filters. The second reply alone
                    // decides the outcome, so a second 1006 is reported as an error instead of
                    // looping.
                    s = Utility.getInstance().retrieveGetString(url, auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), lstExtras);
                    if (s == null) {
                        v = new ParametersOut.SimplifiedMessage();
                        v.setMessage("ERROR");
                        ((ParametersOut)someObject).setMessage(v);
                        this.listener.onError(new com.pelmerex.Error(v.getMessageCode(), v.getMessage()));
                        return;
                    }
                    try {
                        v = gson.fromJson(s, ParametersOut.SimplifiedMessage.class);
                        ((ParametersOut)someObject).setMessage(v);
                        if ("ERROR".equals(v.getResponse())) {
                            
                            
                                            this.listener.onError(new com.pelmerex.Error(v.getMessageCode(), v.getMessage()));
                            return;
                            
                        }
                        else if ("WARNING".equals(v.getResponse())) {
                            
                            this.listener.onWarning(someObject);
                            
                            return;
                        }
                        else if ("OK".equals(v.getResponse())) {
                            
                            this.listener.onSuccess(someObject);
                            
                            
                            return;
                        }
                        else {
                            this.listener.onError(new com.pelmerex.Error(v.getMessageCode(), v.getMessage()));
                            return;
                        }
                    }
                    catch (Exception ex) {
                        // The retried reply could not be parsed, or a callback threw, so a
                        // placeholder ERROR is reported instead.
                        v = new ParametersOut.SimplifiedMessage();
                        v.setMessage("ERROR");
                        ((ParametersOut)someObject).setMessage(v);
                            
                            this.listener.onError(new com.pelmerex.Error(v.getMessageCode(), v.getMessage()));
                            return;
                        
                    }
                }
                
                            // An ERROR without code 1006, or without a token to refresh, goes to
                            // onError with the server's code and message.
                            this.listener.onError(new com.pelmerex.Error(v.getMessageCode(), v.getMessage()));
                return;
                
            } else if ("WARNING".equals(v.getResponse())) {
                
                // WARNING is not treated as a failure: the listener gets the full output object,
                // data included, through onWarning.
                this.listener.onWarning(someObject);
                
                return;
            } else if ("OK".equals(v.getResponse())) {
                
                this.listener.onSuccess(someObject);
                
                
                return;
            } else {
                // Any other response value, including a missing one, counts as an error.
                this.listener.onError(new com.pelmerex.Error(v.getMessageCode(), v.getMessage()));
                return;
            }
        }
        catch (Exception ex) {
            // Covers parse failures and also exceptions thrown from the listener callbacks in the
            // routing above; each is reported through onError with a placeholder ERROR message.
            ParametersOut.SimplifiedMessage v = new ParametersOut.SimplifiedMessage();
            v.setMessage("ERROR");
            ((ParametersOut)someObject).setMessage(v);
                
                this.listener.onError(new com.pelmerex.Error(v.getMessageCode(), v.getMessage()));
            return;
        }
        
                    }
                    catch (Exception e) {
                        // Catches failures outside the parsing block, such as a null auth, a
                        // non-ParametersIn input, or exceptions from retrieveGetString or the
                        // login calls. The output object is given no message here.
                        this.listener.onError(new com.pelmerex.Error("-1","Connection error"));
                    }
                
                }
                
                @Override
                public void run() {
                    // Any exception escaping execute is swallowed, so on the executor thread it is
                    // lost without trace; execute reports its own known failures before this
                    // point.
                    try {
                        this.execute();
                    }
                    catch (Exception e) {
                    }
                }

            }
		}		
	}

	/**
	 * Input for the list call: three optional string filters sent as query extras, plus execution
	 * options passed straight to the request helper. Setters and with-methods return this, so
	 * calls can be chained, e.g.
	 * NewInstance.getInputData().setItems("10").setOffset("0").execute(auth, listener).
	 */
	public static class ParametersIn implements IServiceParametersIn {
       
        /**
         * Forwarded to the request helper only. Whether the call runs on another thread is decided
         * separately, by the listener type in Service.execute.
         */
        private boolean isAsync = false;
        private String scheduled = null;
        private String timezone = null;
        private String extra = null;
        
        
        private String i_items = null;
        
        private String i_offset = null;
        
        private String i_type = null;
        
        /**
         * Static map from parameter name to type name, filled once when the class loads;
         * getParameterType returns null for any name not listed.
         */
        private static java.util.HashMap<String, String> m_hmTypes = new java.util.HashMap<String, String>();
        
        
        static {
            
            m_hmTypes.put("i_items","java.lang.String");
            
            m_hmTypes.put("i_offset","java.lang.String");
            
            m_hmTypes.put("i_type","java.lang.String");
            
        }
        
        public ParametersIn withAsynchronousExecution() {
            this.isAsync = true;
            return this;
        }
        
        public ParametersIn withScheduleCron(String scheduleCron) {
            this.scheduled = scheduleCron;
            return this;
        }
        
        public ParametersIn withTimeZone(String _timeZone) {
            this.timezone = _timeZone;
            return this;
        }
        
        public ParametersIn withExtra(String extra) {
            this.extra = extra;
            return this;
        }
        
        public boolean isAsync() {
            return isAsync;
        }
        
        public String getScheduled() {
            return scheduled;
        }
        
        public String getTimeZone() {
            return timezone;
        }
        
        public String getExtraHeader() {
            return extra;
        }
        
        
        /**
         * Builds a new Service on every call and passes this object as its input.
         */
        public void execute(GeoQAuthenticate p_mapAuth, ICallbackListener listener) {
            NewInstance.getInstance().execute(p_mapAuth, this, listener);
        }
        
        
        
        public String getParameterType(final String pParameterName){
        
        	return m_hmTypes != null ? m_hmTypes.get(pParameterName) : null;
        
        }
        
        
        /**
         * Names and types are parallel arrays in the same order as the map above. A new filter
         * needs an entry in all three, a field with accessors, and its own Extra in
         * ConnectionRunnable.
         */
        public String[] getParametersNames() {
            return new String[]{
			    "i_items",
			    "i_offset",
			    "i_type",
			};
        }
        
        public String[] getParametersTypes() {
            return new String[]{
			    "java.lang.String",
			    "java.lang.String",
			    "java.lang.String",
			};
        }
        
        
        
            
        public ParametersIn setItems(String items) {
            this.i_items = items;
            return this;
        }
            
        
            
        public String getItems() {
            return i_items;
        }
            
            
            
        public ParametersIn setOffset(String offset) {
            this.i_offset = offset;
            return this;
        }
            
        
            
        public String getOffset() {
            return i_offset;
        }
            
            
            
        public ParametersIn setType(String type) {
            this.i_type = type;
            return this;
        }
            
        
            
        public String getType() {
            return i_type;
        }
            
            
        
        
        
        
    }

	/**
	 * Result holder passed to onSuccess and onWarning. ConnectionRunnable sets its message on
	 * every path except the outer connection error.
	 */
	public static class ParametersOut implements IServiceParametersOut {

		private SimplifiedMessage message = null;
		
		public SimplifiedMessage getMessage() {
			return this.message;
		}
		
		public void setMessage(SimplifiedMessage value) {
			this.message = value;
		}

	
		
			/**
			 * Gson target for the reply, so field names must match the JSON keys. The response
			 * status, message code and message read during routing come through Bean's accessors.
			 */
			public static class SimplifiedMessage extends Bean {
	            private String type = null;
                private Authenticate authenticate = null;
				
                	/**
                	 * Elements are the soa.api.message.Message type imported above, not the inbox
                	 * variant.
                	 */
                	private List<Message> data = null;
                
                private String ticket = null;					
                /****
                Pagination
                 ****/
                private Paging paging = null;
    
	           
                public Authenticate getAuthenticate() {
                    return authenticate;
                }
                
                public List<Message> getData() {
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
                
                public void setData(List<Message> data) {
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
	}

}
