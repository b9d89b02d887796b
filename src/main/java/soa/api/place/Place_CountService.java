/*
 * Runs the remote place count request. A caller fills a ParametersIn, which may hold a layer id,
 * async flag, schedule, time zone and extra header, then calls its execute. A Service built
 * through the service factory hands the work to a ConnectionRunnable. That runnable sends one GET,
 * parses the JSON into a SimplifiedMessage stored in a ParametersOut, and reports success, warning
 * or error to the listener. An error answer with code 1006 while a token is held triggers a fresh
 * login and one retry.
 */
package soa.api.place;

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

public interface Place_CountService {
	/**
	 * The service name is appended to the request path, so it selects the remote operation.
	 */
	public static final String SERVICE = "soa.api.place.count";
	
	public static class NewInstance
	{
		public NewInstance() {}
		/**
		 * Sets the factory's implementation class to Service right before create, so the object
		 * returned is this file's Service; each call builds a new one.
		 */
		public static IService getInstance()
		{
			IServiceFactory.ServiceFactory oFactory = IServiceFactory.ServiceFactory.getInstance();
			oFactory.setImplementationClassName(Service.class.getName());
			IService oService = (IService) oFactory.create();
			return oService;
		}
		
		/**
		 * Builds a throwaway Service only to obtain a blank ParametersIn from it.
		 */
		public static ParametersIn getInputData()
		{
			IService oService = NewInstance.getInstance();
			return (ParametersIn) oService.getParemetersInInstance();
		}
		
		public static class Service 
			implements IService
		{
			public Service() {}
			/**
			 * The thread is chosen by listener type alone. An AsyncCallbackListener gets a
			 * one-thread pool, and anything else runs the request inline, blocking the caller
			 * until the listener has been called.
			 */
			public void execute(GeoQAuthenticate oAuthenticate, IServiceParametersIn oParametersIn,
    				ICallbackListener oCallbackListener) 
			{
					try {
	    				Runnable oRunnable = this.new ConnectionRunnable(oAuthenticate, oParametersIn, oCallbackListener);

	    				if (oCallbackListener instanceof AsyncCallbackListener)
	    				{
	    					ExecutorService oExecutorService = Executors.newFixedThreadPool(1);
	    					oExecutorService.submit(oRunnable);
	    					// shutdown lets the submitted task finish but accepts no new ones, so
	    					// the pool's thread ends after this single request.
	    					oExecutorService.shutdown();
	    				}
	    				else
	    				{
	    					((ConnectionRunnable)oRunnable).execute();		
	    				}
					} catch (Exception e) {
	   	    			// Reached when creating or scheduling the runnable throws; this error goes
	   	    			// to the caller's listener directly, not to the wrapper built in
	   	    			// ConnectionRunnable.
	   	    			com.pelmerex.Error oError = new com.pelmerex.Error("-1", "Connection error");
    					oCallbackListener.onError(oError);
					}
			}

			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory oFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				oFactory.setImplementationClassName(ParametersOut.class.getName());
				IServiceParametersOut oServiceParametersOut = (IServiceParametersOut) oFactory.create();
				return oServiceParametersOut;				
			}
			
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory oFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				oFactory.setImplementationClassName(ParametersIn.class.getName());
				IServiceParametersIn oServiceParametersIn = (IServiceParametersIn) oFactory.create();
				return oServiceParametersIn;				
			}			
			
			public class ConnectionRunnable 
				implements Runnable
			{
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn paramsIn = null;
				private ICallbackListener listener = null;
				
				public ConnectionRunnable(GeoQAuthenticate oAuth, IServiceParametersIn oParamsIn,
    										ICallbackListener oListener)
				{
					this.auth = oAuth;
					this.paramsIn = oParamsIn;
					// Every outcome reported by execute goes through this wrapper around the
					// caller's listener.
					this.listener = new com.pelmerex.SingleOutcomeListener(oListener);
				}
				
	        	/**
	        	 * Builds the URL and parameters, sends one GET, parses the body, then dispatches
	        	 * on its response field. A null body, an unparseable body or a thrown exception
	        	 * becomes an error.
	        	 */
	        	public void execute( ) 
				{	
		            IServiceParametersOutFactory.ServiceParametersOutFactory paramsOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
		            paramsOutFactory.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut oServiceParametersOut = (IServiceParametersOut) paramsOutFactory.create();
		
					try {
						// For example, an auth URL ending in a slash and an api value of v1 give
						// that URL followed by json/exec/v1/soa.api.place.count. No separator is
						// added before json, so getURL has to supply it.
						String url = this.auth.getURL() + "json/exec/" + this.auth.getApi() + "/" + SERVICE;
	    	    		ArrayList<Extra> params = new ArrayList<Extra>();						
	    	    		// Only a non-null layer id is sent, under the name layerId; with none set,
	    	    		// the request goes out with an empty parameter list.
	    	    		if (this.paramsIn.getParametersNames() != null)
	    	    		{
	    	    			if (((ParametersIn) this.paramsIn).getLayerId() != null)
	    	    				if ( ((ParametersIn) this.paramsIn).getLayerId().getClass().getName().equals("java.lang.String"))
	    	    					params.add(new Extra("layerId", (((ParametersIn)this.paramsIn).getLayerId()).toString()));
	    	    		}
	    	    		
						Gson gson = new Gson();
	    				// The token is read at call time, and the async, schedule, time zone and
	    				// extra header settings come straight from ParametersIn.
	    				String respJSON = Utility.getInstance().retrieveGetString(
	    						url, this.auth.getToken(), this.paramsIn.isAsync(),
	    						this.paramsIn.getScheduled(), this.paramsIn.getTimeZone(), this.paramsIn.getExtraHeader(), params);
		    			
		       			// A null body yields an error built from a fresh message whose text is
		       			// ERROR.
		       			if (respJSON == null) 
		       			{
	   	    				ParametersOut.SimplifiedMessage oSimplifiedMessage = new ParametersOut.SimplifiedMessage();
	   	    				oSimplifiedMessage.setMessage("ERROR");
	   	    				((ParametersOut)oServiceParametersOut).setMessage(oSimplifiedMessage);
	   	    				this.listener.onError(new com.pelmerex.Error(oSimplifiedMessage.getMessageCode(), oSimplifiedMessage.getMessage()));
	   	    				return;
		    			}
		    			try 
						{
		           			// Gson fills the fields by name. A body that fails to parse, or that
		           			// parses to null, throws inside this try and is handled by the catch
		           			// further down.
		           			ParametersOut.SimplifiedMessage oSimplifiedMessage = gson.fromJson(respJSON, ParametersOut.SimplifiedMessage.class);
		       				((ParametersOut)oServiceParametersOut).setMessage(oSimplifiedMessage);
		           			if ("ERROR".equals(oSimplifiedMessage.getResponse()))
		           			{
		    					// A retry happens only for code 1006 and only when a token was in
		    					// use; any other ERROR goes straight to onError.
		    					if ( "1006".equals(oSimplifiedMessage.getMessageCode())	&& this.auth.getToken() != null)
		    					{	// Log in again according to the user type and retry the request once
		    						// There is no default branch: a user type outside these four
		    						// skips the login but still repeats the request.
		    						switch ( this.auth.getUserType() ) 
		    						{
	    							    case GeoQAuthenticate.APPLICATION_USER_AUTH:	
	    							    	this.auth.getLogin().loginAsApplication();	
	    							    	break;
	    							    case GeoQAuthenticate.REGISTERED_USER_AUTH:	
	    							    	this.auth.getLogin().loginAsUser();  
	    							    	break;
	    							    case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:	
	    							    	this.auth.getLogin().loginAsDevice();	
	    							    	break;
	    							    case GeoQAuthenticate.ANONYMOUS_AUTH:
	    							    	this.auth.getLogin().loginAsAnonymous();	
	    							    	break;    							    
	    							}
		    						// getToken is read again after the login, so the retry uses
		    						// whatever token the login left in the authenticate object.
		    						respJSON = Utility.getInstance().retrieveGetString(
		    	    						url, this.auth.getToken(), this.paramsIn.isAsync(),
		    	    						this.paramsIn.getScheduled(), this.paramsIn.getTimeZone(), this.paramsIn.getExtraHeader(), params);
			   		    			
		    		       			if (respJSON == null)
		    		       			{
			   	    					oSimplifiedMessage = new ParametersOut.SimplifiedMessage();
			   	    					oSimplifiedMessage.setMessage("ERROR");
			   	    					((ParametersOut)oServiceParametersOut).setMessage(oSimplifiedMessage);
			   	    					this.listener.onError(new com.pelmerex.Error(oSimplifiedMessage.getMessageCode(), oSimplifiedMessage.getMessage()));
			   	    					return;
		    		       			}

		    		       			try 
		    						{
		    		           			oSimplifiedMessage = gson.fromJson(respJSON, ParametersOut.SimplifiedMessage.class);
		    		       				((ParametersOut)oServiceParametersOut).setMessage(oSimplifiedMessage);
		    		           			// Uses the same dispatch as the first response, but there
		    		           			// is no further retry, so a second 1006 ends in onError.
		    		           			if ("ERROR".equals(oSimplifiedMessage.getResponse())) 
						    				this.listener.onError(new com.pelmerex.Error(oSimplifiedMessage.getMessageCode(), oSimplifiedMessage.getMessage()));
		    		           			else if ("WARNING".equals(oSimplifiedMessage.getResponse())) 
						    				this.listener.onWarning(oServiceParametersOut);
		    		           			else if ("OK".equals(oSimplifiedMessage.getResponse())) 
		    		           				this.listener.onSuccess(oServiceParametersOut);
		    		           			else
		    		           				this.listener.onError(new com.pelmerex.Error(oSimplifiedMessage.getMessageCode(), oSimplifiedMessage.getMessage()));
		    		           			return;    							    	
		    						} catch (Exception e) {
			   	    					oSimplifiedMessage = new ParametersOut.SimplifiedMessage();
			   	    					oSimplifiedMessage.setMessage("ERROR");
			   	    					((ParametersOut)oServiceParametersOut).setMessage(oSimplifiedMessage);
			   	    					this.listener.onError(new com.pelmerex.Error(oSimplifiedMessage.getMessageCode(), oSimplifiedMessage.getMessage()));
			   	    					return;
		    						}
		    					}		    				
		    					else
		    						this.listener.onError(new com.pelmerex.Error(oSimplifiedMessage.getMessageCode(), oSimplifiedMessage.getMessage()));
		    				}
		    				else
		    				{
		    		           	// Any response value other than WARNING or OK, including null, is
		    		           	// reported as an error.
		    		           	if ("WARNING".equals(oSimplifiedMessage.getResponse())) 
		    		           		this.listener.onWarning(oServiceParametersOut);
		    		           	else if ("OK".equals(oSimplifiedMessage.getResponse())) 
		    		           		this.listener.onSuccess(oServiceParametersOut);
		    		           	else
		    		           		this.listener.onError(new com.pelmerex.Error(oSimplifiedMessage.getMessageCode(), oSimplifiedMessage.getMessage()));
		    		           	return;
		    				}		    				
		    			} catch (Exception e) {
	    					// Also catches exceptions thrown from a listener callback in the try
	    					// above, which then lead to an onError call. If even building that
	    					// error throws, the generic -1 error is sent instead.
	    					try
	    					{
		    	    			ParametersOut.SimplifiedMessage oSimplifiedMessage = new ParametersOut.SimplifiedMessage();
		   	    				oSimplifiedMessage.setMessage("ERROR");
		   	    				((ParametersOut)oServiceParametersOut).setMessage(oSimplifiedMessage);
		   	    				this.listener.onError(new com.pelmerex.Error(oSimplifiedMessage.getMessageCode(), oSimplifiedMessage.getMessage()));
	    					} catch (Exception ex) {
	    					
	    				        this.listener.onError(new com.pelmerex.Error("-1", "Connection error"));
	    					}
		    			}

					} catch (Exception e) {
				        // Catches failures outside the parse block, such as building the URL or
				        // the GET itself throwing.
				        this.listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
				
				/**
				 * Exceptions escaping execute are discarded here, so a pooled task ends quietly
				 * instead of failing inside the executor.
				 */
				public void run()
				{
	    			try {
    					this.execute();
					} catch (Exception e) { }
					
				}
			}			
		}
	}
  
	/**
	 * Input bean and entry point. The with methods and setLayerId return this so calls chain, and
	 * execute sends the current values through a newly created Service. For example,
	 * getInputData().setLayerId(id).execute(auth, listener) counts the places of one layer.
	 */
	public static class ParametersIn implements IServiceParametersIn
    {
		@SuppressWarnings("serial")
		private static HashMap< String, String> m_hmTypes = new HashMap< String, String>()
	    {
	    	{
	        	put("i_layerId", "java.lang.String");
	        }
	    };

		private String i_layerId   = null;
		private String scheduled   = null;
		private String timezone    = null;
		/**
		 * Forwarded as the request's extra header, not as a query parameter.
		 */
		private String extra       = null;
		/**
		 * Only forwarded to the GET helper; whether Service.execute uses a background thread
		 * depends on the listener type, not on this flag.
		 */
		private boolean isAsync    = false;
	
		public ParametersIn() {}

		public void execute(GeoQAuthenticate oAuthenticate, ICallbackListener oCallbackListener)
		{
			IService oService = NewInstance.getInstance();
			oService.execute(oAuthenticate, (IServiceParametersIn) this, oCallbackListener);
		}
		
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
		
		public ParametersIn setLayerId(String layerId)
		{
			this.i_layerId = layerId;
			return this;
		}		
		
		public String getLayerId()
		{
			return this.i_layerId;
		}			
		
		/**
		 * Returns null for any name other than i_layerId. For example, getParameterType("layerId")
		 * is null because the map key keeps the i_ prefix.
		 */
		public String getParameterType(String parameterName) {
			String returnValue = null;
			if (m_hmTypes != null)
				if (m_hmTypes.get(parameterName) != null)
					returnValue = (String) m_hmTypes.get(parameterName);
				return returnValue;
		}

		/**
		 * Returns a new one-element array whose entry matches the key in m_hmTypes;
		 * getParametersTypes gives the matching type at the same index.
		 */
		public String[] getParametersNames() {
			String[] parametersNames = new String[1];
			parametersNames[0] = "i_layerId";
			return parametersNames;
		}

		public String[] getParametersTypes() {
			String[] parametersTypes = new String[1];
			parametersTypes[0] = "java.lang.String";			
			return parametersTypes;
		}

		public String getExtraHeader()
		{
			return this.extra;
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

    }

    /**
     * Result holder passed to onSuccess and onWarning; the count itself is reached through
     * getMessage().getData().
     */
    public static class ParametersOut implements IServiceParametersOut
    {
    	/**
    	 * Overwritten on each parse, so after a retry it holds the retried response.
    	 */
    	private SimplifiedMessage message = null;
    	
    	public ParametersOut() 
    	{
    	}

    	public SimplifiedMessage getMessage() 
    	{
			return message;
		}

		public void setMessage(SimplifiedMessage message) 
		{
			this.message = message;
		}

		/**
		 * Gson target for the response body. The response, message code and message read in
		 * ConnectionRunnable come from the inherited Bean, while these fields take JSON keys of
		 * the same names.
		 */
		public static class SimplifiedMessage
    		extends Bean
    	{
	    	private String                 type = null;
	    	private Authenticate  authenticate = null;
	    	/**
	    	 * Carries the count payload returned by this service.
	    	 */
	    	private Count                  data = null;
	        private String               ticket = null;
	        private Paging               paging = null;
	
			public Authenticate getAuthenticate() 
			{
				return authenticate;
			}

			public void setAuthenticate(Authenticate authenticate) 
			{
				this.authenticate = authenticate;
			}

			public Count getData() 
			{
				return data;
			}

			public void setData(Count data) 
			{
				this.data = data;
			}

			public Paging getPaging() 
			{
				return paging;
			}

			public void setPaging(Paging paging) 
			{
				this.paging = paging;
			}

			public String getTicket() 
			{
				return ticket;
			}
	
			public void setTicket(String ticket) 
			{
				this.ticket = ticket;
			}

			public String getType() 
			{
				return type;
			}
	
			public void setType(String type) 
			{
				this.type = type;
			}
    	}
    }
}
