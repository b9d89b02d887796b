/*
 * Calls the soa.api.place.delete operation for one place and reports the parsed JSON reply to an
 * ICallbackListener. ParametersIn carries the resource id plus the async, schedule, time zone and
 * extra header options; its execute hands it to a Service made by NewInstance. The Service wraps
 * the call in a ConnectionRunnable, run on the caller's thread or, for an AsyncCallbackListener,
 * on a one-off worker thread. The runnable builds the URL from the GeoQAuthenticate base URL, API
 * name, service name and the id, posts it, parses the reply with Gson and maps its response field
 * to onSuccess, onWarning or onError. An ERROR with code 1006 on a call that carried a token
 * triggers a fresh login and one repeat.
 */
package soa.api.place;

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

/**
 * Client for the <strong>soa.api.place.delete</strong> service.
 * The resource id, when set, is appended to the request path.
 */
public interface Place_DeleteService {

    /**
     * This is the name service: <strong>soa.api.place.delete</strong>
     */
    public static final String SERVICE = "soa.api.place.delete";

    /** 
 * This class represents the outcomming parameters for this service and
 * contains the data from the server.
    */
 public static class ParametersOut implements IServiceParametersOut{
        /**
         * Set before onSuccess or onWarning so those listeners can read the parsed reply; onError
         * receivers get only an Error with code and message.
         */
        private SimplifiedMessage message;

        public SimplifiedMessage getMessage() {
            return message;
        }
        
        public void setMessage(SimplifiedMessage message) {
            this.message=message;
        }
		
        /**
         * Gson fills data, type, authenticate, ticket and paging from JSON keys of the same names
         * and skips unknown keys; response, message and message code come through accessors
         * inherited from Bean.
         */
        public static class SimplifiedMessage extends Bean{    		
			private List<ResourceId> data;	
			private String type;	
			private Authenticate authenticate;	
			private String ticket;	
			private Paging paging;	
			
			public Paging getPaging() {	
				return paging;	
			}	
			public void setPaging(Paging paging) {	
				this.paging=paging;	
			}	
			public List<ResourceId> getData() {	
				return data;	
			}	
			public void setData(List<ResourceId> data) {	
				this.data=data;	
			}	
			public String getType() {	
				return type;	
			}	
			public void setType(String type) {	
				this.type=type;	
			}	
			public String getTicket() {	
				return ticket;	
			}	
			public void setTicket(String ticket) {	
				this.ticket=ticket;	
			}	
			public Authenticate getAuthenticate() {	
				return authenticate;	
			}	
			public void setAuthenticate(Authenticate authenticate) {	
				this.authenticate=authenticate;	
			}
		   
	    }		
        
	}

    /**
     * Input for one delete call; setResourceId and the with methods change this instance and
     * return it, so calls chain, e.g. getInputData().setResourceId(id).execute(auth, listener).
     */
    public static class ParametersIn implements IServiceParametersIn{

		/**
		 * Becomes the last URL path segment; when it stays null the request goes to the bare
		 * service path.
		 */
		private String i_resourceId;        	
		/**
		 * Passed as the async argument of the POST; the calling thread is chosen by the listener
		 * type, not by this flag.
		 */
		private boolean isAsync=false;
        private String scheduled=null;
        private String timezone=null;
        private String extra=null;
        
		/**
		* This method returns the i_resourceId.
		* <strong>java type: java.lang.String.</strong><br/>
		*/
		public String getResourceId(){
			return i_resourceId;
		}
		/**
		* This method sets the i_resourceId.<br/>
		* <strong>destination: Path</strong><br/>
		* <strong>java type: java.lang.String</strong><br/>
		*/
		public ParametersIn setResourceId(String i_resourceId){
			this.i_resourceId=i_resourceId;
			return this;
		}        
        
    	public ParametersIn withExtra(String extra){
            this.extra=extra;
            return this;
        }
        
        /**
         * The cron text is forwarded unchanged as the schedule argument of the POST.
         */
        public ParametersIn withScheduleCron(String cron){
            this.scheduled=cron;
            return this;
        }
        
        public ParametersIn withTimeZone(String tz){
            this.timezone=tz;
            return this;
        }
        
        public ParametersIn withAsynchronousExecution(){
            this.isAsync=true;
            return this;
        }
    
        /**
         * Returning a non-null array is what lets the runnable append the resource id; the one
         * name lines up with the one type in getParametersTypes.
         */
        @Override
        public String[] getParametersNames() {
			return new String[]{"i_resourceId"};	            
        }
    
        @Override
        public String[] getParametersTypes() {
			return new String[]{"java.lang.String"};	            
        }
    
		/**
		 * Filled once in the static block, so getParameterType gives java.lang.String for
		 * i_resourceId and null for any other name.
		 */
		private static HashMap<String,String> m_hmTypes = new HashMap<String,String>();
		static{
			m_hmTypes.put("i_resourceId","java.lang.String");
		}
        @Override
        public String getParameterType(String name){
            String ret=null;
            if (m_hmTypes!=null){
                ret=m_hmTypes.get(name);
            }
            return ret;
        }

        @Override
        public boolean isAsync() {
            return isAsync;
        }
    
        @Override
        public String getScheduled() {
            return scheduled;
        }
            
        @Override
        public String getTimeZone() {
            return timezone;
        }
            
        @Override
        public String getExtraHeader() {
            return extra;
        }

        /**
         * Each call gets a new Service through NewInstance; with a non-async listener all
         * callbacks have happened before this returns.
         */
        public void execute(GeoQAuthenticate gqAuth,ICallbackListener listener){                        
            NewInstance.getInstance().execute(gqAuth, this, listener);
        }
    }
    

    public class NewInstance {
	/**
	 * This method creates the parameters that needed to send to call to the service.
	 * @return The class with the parameters needed to send to execute the call to service.
	 */	    
        public static ParametersIn getInputData(){
            // The cast holds because getParemetersInInstance names ParametersIn as the class for
            // the factory to create.
            IService serv = getInstance();
            return ((ParametersIn)serv.getParemetersInInstance());
        }
        
	/**
	 * This method creates the factory to return the service class instance.
	 * @return The class to call the service.
	 */	    
        public static IService getInstance(){
            // The implementation class name is set right before create, so that create is asked
            // for this file's Service.
            IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
            factory.setImplementationClassName(Service.class.getName());
            return factory.create();
        }     
        
       
        
        public static class Service implements IService{
            /**
             * Runs one request cycle, sending every callback through the SingleOutcomeListener
             * wrapper made in the constructor.
             */
            public class ConnectionRunnable implements Runnable{
                  private GeoQAuthenticate auth=null;
                  private IServiceParametersIn p_mapIn=null;
                  private ICallbackListener listener=null;
                  
                  public ConnectionRunnable(GeoQAuthenticate auth,IServiceParametersIn p_mapIn,ICallbackListener listener){
                    this.auth=auth;
                    this.p_mapIn=p_mapIn;
                    this.listener=new com.pelmerex.SingleOutcomeListener(listener);
                  }
            
                  public void execute(){                    
                    IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
                    factory.setImplementationClassName(ParametersOut.class.getName());
                    ParametersOut p_mapOut =(ParametersOut)factory.create();                    
                    ParametersOut.SimplifiedMessage msg;
                    try{
                        // Example: base URL B/ and API A give B/json/exec/A/soa.api.place.delete;
                        // the base must carry its own trailing slash.
                        String url=auth.getURL()+"json/exec/"+auth.getApi()+"/"+SERVICE;
                        
			// The guard skips a null p_mapIn, but the POST below still reads it, so a null input
			// ends as -1 Connection error. The cast assumes this file's ParametersIn; another
			// input type with names throws ClassCastException, reported the same way.
			if ((p_mapIn != null) && (p_mapIn.getParametersNames()!=null)) {
				ParametersIn pState = (ParametersIn)p_mapIn;
				if (pState.getResourceId()!=null) {
					// With id 42 the URL ends in soa.api.place.delete/42; the id text is added as
					// given, without encoding.
					url+="/"+pState.getResourceId().toString();
				}
			}
                        
                        // Passed to the POST as the extra header list and left empty.
                        ArrayList<Extra> extras=new ArrayList<Extra>();
                        
                        Gson gson=new Gson();
                        String jsonOutput=null;
                        
                        jsonOutput=Utility.getInstance().retrievePostString(url,auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(),extras);
                        // A null reply becomes a generic ERROR message; return keeps any other
                        // callback from following.
                        if (jsonOutput==null){
                            msg=new ParametersOut.SimplifiedMessage();
                            msg.setMessage("ERROR");
                            p_mapOut.setMessage(msg);
                            listener.onError(new Error(msg.getMessageCode(),msg.getMessage()));
                            return;
                        }
                        
                        try{
                            // A parse error, or a null result for empty input that then fails on
                            // getResponse, is reported by the inner catch as a generic ERROR.
                            msg=gson.fromJson(jsonOutput, ParametersOut.SimplifiedMessage.class);
                            p_mapOut.setMessage(msg);
                            // ERROR goes to onError unless it is the expired-token case below,
                            // WARNING to onWarning, OK to onSuccess, and any other or missing
                            // value to onError.
                            if ("ERROR".equals(msg.getResponse())){
                                // Only calls that carried a token retry, and only once: the repeat
                                // is not checked for 1006 again.
                                if ("1006".equals(msg.getMessageCode()) && auth.getToken()!=null){ //token expired generate a new one: try again
                                                        // A user type matching no case skips the login but
                                                        // the request is still repeated.
                                                        switch(auth.getUserType()){
                                                            case GeoQAuthenticate.APPLICATION_USER_AUTH:auth.getLogin().loginAsApplication();
                                                                   break;
                                                            case GeoQAuthenticate.REGISTERED_USER_AUTH:auth.getLogin().loginAsUser();
                                                                   break;
                                                            case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:auth.getLogin().loginAsDevice();
                                                                   break;
                                                            case GeoQAuthenticate.ANONYMOUS_AUTH:auth.getLogin().loginAsAnonymous();
                                                                   break;
                                                        }
                                                        // The token is read from auth again after the login
                                                        // call; the URL with its id segment and the options
                                                        // are reused.
                                                        jsonOutput=Utility.getInstance().retrievePostString(url,auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(),extras);
                                                        if (jsonOutput!=null){
                                                            try{
                                                                msg=gson.fromJson(jsonOutput, ParametersOut.SimplifiedMessage.class);
                                                                p_mapOut.setMessage(msg);
                                                                // A second ERROR, even with code 1006, goes straight
                                                                // to onError.
                                                                if ("ERROR".equals(msg.getResponse())){
                                                                    listener.onError(new Error(msg.getMessageCode(),msg.getMessage()));
                                                                }else if ("WARNING".equals(msg.getResponse())){
                                                                    listener.onWarning(p_mapOut);
                                                                }else if ("OK".equals(msg.getResponse())){
                                                                    listener.onSuccess(p_mapOut);
                                                                } else {
                                                                    listener.onError(new Error(msg.getMessageCode(), msg.getMessage()));
                                                                }
                                                            }catch(Exception e){
                                                                // Parse or callback failures of the repeated request
                                                                // end here as a generic ERROR.
                                                                msg=new ParametersOut.SimplifiedMessage();
                                                                msg.setMessage("ERROR");
                                                                p_mapOut.setMessage(msg);
                                                                listener.onError(new Error(msg.getMessageCode(),msg.getMessage()));
                                                            }
                                                        }else{
                                                            // A null reply to the repeat is reported like the
                                                            // first null reply.
                                                            msg=new ParametersOut.SimplifiedMessage();
                                                            msg.setMessage("ERROR");
                                                            p_mapOut.setMessage(msg);
                                                            listener.onError(new Error(msg.getMessageCode(),msg.getMessage()));
                                                        }
                                } else {
                                    listener.onError(new Error(msg.getMessageCode(),msg.getMessage()));
                                }
                            } else if ("WARNING".equals(msg.getResponse())){
                                listener.onWarning(p_mapOut);
                            } else if ("OK".equals(msg.getResponse())){
                                listener.onSuccess(p_mapOut);
                            } else {
                                listener.onError(new Error(msg.getMessageCode(), msg.getMessage()));
                            }
                        }catch(Exception e){
                            // Parse failures are reported here as a generic ERROR message. Exceptions
                            // thrown by the listener callbacks above land here too, after their outcome,
                            // and no onError is passed on for them.
                            msg=new ParametersOut.SimplifiedMessage();
                            msg.setMessage("ERROR");
                            p_mapOut.setMessage(msg);
                            listener.onError(new Error(msg.getMessageCode(),msg.getMessage()));
                        }                
                    }catch(Exception e){
                        // Catches failures before or outside the parsing block, such as a null
                        // auth, a bad cast or a failing POST, plus exceptions from onError calls
                        // in the inner catches; all get code -1.
                        listener.onError(new Error("-1","Connection error"));
                    }
                }
		
                @Override
                public void run() {
                    // Worker thread entry; anything escaping execute is dropped so the thread ends
                    // quietly.
                    try{
                        execute();
                    }catch(Exception e){                        
                    }
                }                    
            }    
		
            @Override
            public void execute(GeoQAuthenticate gqAuth,IServiceParametersIn p_mapIn,ICallbackListener listener){
                try{
                    ConnectionRunnable conn=new ConnectionRunnable(gqAuth,p_mapIn,listener);
                    if (listener instanceof AsyncCallbackListener){                        
                        ExecutorService executor = Executors.newFixedThreadPool(1);
                        executor.submit(conn);
                        executor.shutdown();
                    }else{
                        conn.execute();
                    }
                }catch(Exception e){
                    // Reached if making or submitting the runnable fails; this error goes to the
                    // listener passed in, not to the wrapper.
                    listener.onError(new Error("-1","Connection error"));
                }
            }
		
        @Override
        public IServiceParametersIn getParemetersInInstance() {
            // Setting the class name just before create makes the factory build ParametersIn,
            // which getInputData casts to.
            IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
            factory.setImplementationClassName(ParametersIn.class.getName());
            return factory.create();
        }

        @Override
        public IServiceParametersOut getParemetersOutInstance() {
            // Same factory steps the runnable uses for its own output holder.
            IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
            factory.setImplementationClassName(ParametersOut.class.getName());
            return factory.create();
        }
    }
    }
}
