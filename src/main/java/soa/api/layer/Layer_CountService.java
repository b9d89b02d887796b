/*
 * Runs the remote count operation for layers and reports the outcome through a callback listener.
 * Callers get a ParametersIn from NewInstance, optionally chain the async, cron-schedule,
 * time-zone and extra-header settings, then call execute. NewInstance has the service factory
 * build the nested Service, whose ConnectionRunnable fetches the reply as a string through
 * Utility.retrieveGetString and parses it with Gson into a SimplifiedMessage. It then calls
 * onSuccess, onWarning or onError on the listener. The work runs on a worker thread when the
 * listener is an AsyncCallbackListener and on the caller's thread otherwise. An ERROR reply with
 * message code 1006 leads to one re-login and one retry.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Count;
import soa.api.common.services.Paging;

public interface Layer_CountService
{
	/**
	 * The same service id is also written literally at the end of the request URL in
	 * ConnectionRunnable.execute, so changing one means changing the other.
	 */
	public static final String SERVICE = "soa.api.layer.count"; 

	public static class ParametersIn implements IServiceParametersIn
	{
		/**
		 * Static, so every ParametersIn instance shares it; while it is null, getParameterType
		 * returns null for any name.
		 */
		private static HashMap <String, String> m_hmTypes = null;
        /**
         * These four settings start off or null and go unchanged to retrieveGetString on both the
         * first attempt and the retry.
         */
        private boolean isAsync = false;
        private String scheduled = null;
        private String timezone = null;
        private String extra = null;

		/**
		 * Gets a fresh service from NewInstance and hands this object to it; with an asynchronous
		 * listener the call returns before any outcome is reported.
		 */
		public void execute(GeoQAuthenticate ga, ICallbackListener listener)
        {
			IService oService = NewInstance.getInstance();
			
			oService.execute(ga, this, listener);
		}

        @Override
        public String getExtraHeader() {
            return this.extra;
        }

        @Override
		public String getParameterType(String p_strParameterName)
		{
            if (m_hmTypes != null)
	            return m_hmTypes.get(p_strParameterName);
            return null;
		}
		
		@Override
		public String[] getParametersNames()
		{
			return null;
		}

		@Override
		public String[] getParametersTypes()
		{
			return null;
		}

        @Override
        public String getScheduled() {
            return this.scheduled;
        }

        @Override
        public String getTimeZone() {
            return this.timezone;
        }

        @Override
        public boolean isAsync() {
            return this.isAsync;
        }

        /**
         * Each with method changes this instance and returns it so calls can be chained, e.g.
         * getInputData().withTimeZone(tz).withAsynchronousExecution().
         */
        public ParametersIn withAsynchronousExecution()
        {
	        this.isAsync = true;
	        return this;
        }

        public ParametersIn withExtra(String extra)
        {
	        this.extra = extra;
	        return this;
        }

        public ParametersIn withScheduleCron(String cron)
        {
	        this.scheduled = cron;
	        return this;
        }

        public ParametersIn withTimeZone(String timezone)
        {
            this.timezone = timezone;
            return this;
        }
	}

	/**
	 * Result object passed to onSuccess and onWarning; by then execute has set a parsed, non-null
	 * message on it, because a null parse fails at getResponse and is reported as an error
	 * instead.
	 */
	public static class ParametersOut implements IServiceParametersOut
	{
		private SimplifiedMessage message = null;
		
		public SimplifiedMessage getMessage()
		{
			return this.message;
		}

		/**
		 * Sets the output message.
		 * @param message The output message.
		 */
		public void setMessage(SimplifiedMessage message)
		{
			this.message = message;
		}
		
		/**
		 * Gson fills this class from the JSON reply by field name; execute reads the response
		 * status, message text and message code through the inherited Bean accessors.
		 */
		public static class SimplifiedMessage extends Bean
		{
			private String type = null;
			
			private Authenticate authenticate = null;

			private Count data = null;
			
			private String ticket = null;

			private Paging paging = null;

			public Authenticate getAuthenticate()
			{
				return this.authenticate;
			}

			public Count getData()
			{
				return this.data;
			}

			public Paging getPaging()
            {
            	return this.paging;
            }

			public String getTicket()
            {
            	return this.ticket;
            }

			public String getType()
			{
				return this.type;
			}

			public void setAuthenticate(Authenticate authenticate)
			{
				this.authenticate = authenticate;
			}

			public void setData(Count data)
			{
				this.data = data;
			}

			public void setPaging(Paging paging)
            {
				this.paging = paging;
            }

			public void setTicket(String ticket)
            {
				this.ticket = ticket;
            }

			public void setType(String type)
			{
				this.type = type;
			}
		}
	}

	public static class NewInstance
	{
		public static ParametersIn getInputData()
		{
			// The cast holds because getParemetersInInstance asks its factory for ParametersIn by
			// its binary class name.
			return (ParametersIn)getInstance().getParemetersInInstance();
		}

		public static IService getInstance()
		{
	        // The implementation class name is set on the factory just before create, so the
	        // IService returned is the nested Service.
	        IServiceFactory.ServiceFactory oServiceFactory = IServiceFactory.ServiceFactory.getInstance();
			oServiceFactory.setImplementationClassName(Service.class.getName());
			return oServiceFactory.create();
		}
		
		public static class Service implements IService
		{
            /**
             * Bundles one request's inputs so the same logic can run on the caller's thread
             * through execute or on a worker thread through run.
             */
            public class ConnectionRunnable implements Runnable
            {
            	private GeoQAuthenticate auth = null;
            	private IServiceParametersIn p_mapIn = null;
            	private ICallbackListener listener = null;
            	
            	public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
            	{
            		this.auth = auth;
            		this.p_mapIn = p_mapIn;
            		// Outcomes are delivered through a SingleOutcomeListener wrapping the caller's
            		// listener; the error path in Service.execute calls the unwrapped listener
            		// instead.
            		this.listener = new com.pelmerex.SingleOutcomeListener(listener);
            	}
            	
				public void execute()
                {
            		IServiceParametersOutFactory.ServiceParametersOutFactory oParametersFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
		            // The binary name with the dollar sign is what names the nested class; the
		            // object created here is cast to ParametersOut before each setMessage.
		            oParametersFactory.setImplementationClassName("soa.api.layer.Layer_CountService$ParametersOut");
		            IServiceParametersOut odata = oParametersFactory.create();
		            try
	                {
	                    // The target is the base URL, then json/exec/, the API name and the
	                    // service id, with no separator inserted before json/exec/.
	                    String strTarget = auth.getURL() + "json/exec/" + auth.getApi() + "/soa.api.layer.count";
                        
	                    // This empty list is passed as the header options on both the first
	                    // attempt and the retry.
	                    ArrayList <Extra> oHeaderOptions = new ArrayList <Extra>();
                        p_mapIn.getParametersNames();
                        
                        Gson oJson = new Gson();
                        
                        String strReturn = Utility.getInstance().retrieveGetString(strTarget, auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), oHeaderOptions);
                        // A null reply is reported through onError with the message text set to
                        // ERROR and whatever message code a new SimplifiedMessage holds.
                        if (strReturn == null) //Error indefinido
                        {
                        	ParametersOut.SimplifiedMessage oSimplifiedMessage = new ParametersOut.SimplifiedMessage();
                        	oSimplifiedMessage.setMessage("ERROR");
                        	((ParametersOut)odata).setMessage(oSimplifiedMessage);
                        	this.listener.onError(new com.pelmerex.Error(oSimplifiedMessage.getMessageCode(), oSimplifiedMessage.getMessage()));
                        	return;
                        }
                        try
                        {
                            // A reply that Gson cannot parse, or that parses to null and then
                            // fails at getResponse, ends in the catch below and is reported as
                            // ERROR.
                            ParametersOut.SimplifiedMessage oSimplifiedMessage = oJson.fromJson(strReturn, ParametersOut.SimplifiedMessage.class);
    	                    ((ParametersOut)odata).setMessage(oSimplifiedMessage);
                            
    	                    if ("ERROR".equals(oSimplifiedMessage.getResponse()))
    	                    {
    	                    	// Only an ERROR with code 1006 and an existing token leads to a
    	                    	// re-login and a retry; a missing token or any other code goes
    	                    	// straight to onError.
    	                    	if ("1006".equals(oSimplifiedMessage.getMessageCode()))
    	                    	{
    	                        	if (auth.getToken() != null)
    	                        	{
    	                        	    // Log in again with the same kind of credentials before retrying
    	                        	    switch (auth.getUserType())
    	                        	    {
        	                        	    // A user type that matches no case logs in with
        	                        	    // nothing, but the retry below still runs with
        	                        	    // whatever token auth then holds.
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
    	                        		
        	                            // auth.getToken() is read again, so the retry uses the
        	                            // token left by the login above; there is no further
        	                            // retry, so a second 1006 is reported through onError.
        	                            strReturn = Utility.getInstance().retrieveGetString(strTarget, auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), oHeaderOptions);
        	                            if (strReturn == null) //Error indefinido
        	                            {
        	                            	oSimplifiedMessage = new ParametersOut.SimplifiedMessage();
        	                            	oSimplifiedMessage.setMessage("ERROR");
        	                            	((ParametersOut)odata).setMessage(oSimplifiedMessage);
        	                            	this.listener.onError(new com.pelmerex.Error(oSimplifiedMessage.getMessageCode(), oSimplifiedMessage.getMessage()));
        	                            	return;
        	                            }
        	                            try
    	                                {
                                            oSimplifiedMessage = oJson.fromJson(strReturn, ParametersOut.SimplifiedMessage.class);
    	        	                    	((ParametersOut)odata).setMessage(oSimplifiedMessage);
    	                                    
    	        	                    	// For the retried reply, ERROR or an unknown status
    	        	                    	// goes to onError, WARNING to onWarning and OK to
    	        	                    	// onSuccess.
    	        	                    	if ("ERROR".equals(oSimplifiedMessage.getResponse()))
    	                                        this.listener.onError(new com.pelmerex.Error(oSimplifiedMessage.getMessageCode(), oSimplifiedMessage.getMessage()));
    	        	                    	else if ("WARNING".equals(oSimplifiedMessage.getResponse()))
    	                                        this.listener.onWarning(odata);
    	                                    else if ("OK".equals(oSimplifiedMessage.getResponse()))
    	    	                    	    	this.listener.onSuccess(odata);
    	                                    else
    	                                    	this.listener.onError(new com.pelmerex.Error(oSimplifiedMessage.getMessageCode(), oSimplifiedMessage.getMessage()));
    	                                }
        	                            catch (Exception e)
        	                            {
        	                            	oSimplifiedMessage = new ParametersOut.SimplifiedMessage();
        		                    		oSimplifiedMessage.setMessage("ERROR");
        		                    		((ParametersOut)odata).setMessage(oSimplifiedMessage);
        	                            	this.listener.onError(new com.pelmerex.Error(oSimplifiedMessage.getMessageCode(), oSimplifiedMessage.getMessage()));
        	                            }
        	                            // Returning here keeps the first reply's ERROR from also
        	                            // being reported below.
        	                            return;
    	                        	}
    	                        	this.listener.onError(new com.pelmerex.Error(oSimplifiedMessage.getMessageCode(), oSimplifiedMessage.getMessage()));
    	                        	return;
    	                    	}
                                this.listener.onError(new com.pelmerex.Error(oSimplifiedMessage.getMessageCode(), oSimplifiedMessage.getMessage()));
    	                    	return;
                            }
    	                    // A first reply that is not ERROR is dispatched the same way; for
    	                    // example, a response of OK calls onSuccess with odata holding the
    	                    // parsed message.
    	                    if ("WARNING".equals(oSimplifiedMessage.getResponse()))
                                this.listener.onWarning(odata);
                            else if ("OK".equals(oSimplifiedMessage.getResponse()))
                    	    	this.listener.onSuccess(odata);
                            else
                            	this.listener.onError(new com.pelmerex.Error(oSimplifiedMessage.getMessageCode(), oSimplifiedMessage.getMessage()));
                            return;
                        }
                        catch (Exception e)
                        {
                        	ParametersOut.SimplifiedMessage oSimplifiedMessage = new ParametersOut.SimplifiedMessage();
                    		oSimplifiedMessage.setMessage("ERROR");
                    		((ParametersOut)odata).setMessage(oSimplifiedMessage);
                            this.listener.onError(new com.pelmerex.Error(oSimplifiedMessage.getMessageCode(), oSimplifiedMessage.getMessage()));
                            return;
                        }
	                }
                    catch (Exception e)
                    {
                        // reported as a connection error below
                    }
                    // Each path through the inner try and catch returns, so this code -1 error is
                    // sent only when an exception escapes them, such as one from building the URL
                    // or from the first retrieveGetString call.
                    this.listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                }
				
				@Override
				public void run()
				{
					// An exception escaping execute, such as one from creating the output object,
					// ends the worker run here without any listener call.
					try
					{
						execute();
					}
					catch(Exception e)
					{
					}
				}
            }

            @Override
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
			{
			    try
			    {
			    	Object threads = new ConnectionRunnable(auth, p_mapIn, listener);
			    	
			    	// Each asynchronous call gets its own single-thread executor; shutdown right
			    	// after submit lets the queued task finish before the thread is released, and
			    	// this method returns at once.
			    	if (listener instanceof AsyncCallbackListener)
			    	{
			    		ExecutorService executor = Executors.newFixedThreadPool(1);
			            executor.submit((Runnable)threads);
						executor.shutdown();
			    	}
			    	else
			    	{
			    		((ConnectionRunnable)threads).execute();
			    	}
			    }
			    catch (Exception e)
			    {
		    		// Reached when building the task, submitting it or running it synchronously
		    		// throws; it reports code -1 to the caller's listener directly.
		    		listener.onError(new com.pelmerex.Error("-1", "Connection error"));
			    }
			}

			@Override
			public IServiceParametersIn getParemetersInInstance()
			{
			    // Creates the input object by class name through the parameters factory;
			    // NewInstance.getInputData depends on the result being a ParametersIn.
			    IServiceParametersInFactory.ServiceParametersInFactory oParametersFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
                oParametersFactory.setImplementationClassName("soa.api.layer.Layer_CountService$ParametersIn");
                IServiceParametersIn paramsIn = oParametersFactory.create();
		        return paramsIn;
			}

			@Override
			public IServiceParametersOut getParemetersOutInstance()
			{
				// Uses the same pattern for outputs; ConnectionRunnable.execute builds its result
				// object the same way instead of calling this method.
				IServiceParametersOutFactory.ServiceParametersOutFactory oParametersFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				oParametersFactory.setImplementationClassName("soa.api.layer.Layer_CountService$ParametersOut");
				return oParametersFactory.create();
			}
		}	
	}	
}
