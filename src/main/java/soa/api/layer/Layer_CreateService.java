/*
 * Sends one request to the remote service named by SERVICE and reports the parsed reply to a
 * caller's listener. A caller fills a ParametersIn with up to six string fields and optional
 * async, cron schedule, time zone and extra-header settings, then calls its execute. That call
 * gets a Service from NewInstance, which wraps the request in a ConnectionRunnable. The runnable
 * runs on its own single-thread executor when the listener is an AsyncCallbackListener, and inline
 * otherwise. The runnable posts the non-null fields, parses the JSON reply into a
 * SimplifiedMessage held by a ParametersOut, and calls onSuccess, onWarning or onError; on error
 * code "1006" with a token it logs in again and retries once.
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
import soa.api.common.services.Bean;

public interface Layer_CreateService
{
	public static final String SERVICE = "soa.api.layer.create";

	//Input parameters definition
	public static class ParametersIn implements IServiceParametersIn
	{
		/**
		 * Maps each of the six input names to its Java type for getParameterType; a name not in
		 * the map yields null.
		 */
		private static HashMap<String, String> m_hmTypes = null;
		static
		{
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_extra","java.lang.String");
			m_hmTypes.put("i_description","java.lang.String");
			m_hmTypes.put("i_key","java.lang.String");
			m_hmTypes.put("i_url","java.lang.String");
			m_hmTypes.put("i_icon","java.lang.String");
			m_hmTypes.put("i_name","java.lang.String");
		}
		/**
		 * These four options are not sent as named fields; execute passes them as separate
		 * arguments to retrievePostString.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null; 
		private String extra = null;


		private java.lang.String i_extra = null;
		private java.lang.String i_description = null;
		private java.lang.String i_key = null;
		private java.lang.String i_url = null;
		private java.lang.String i_icon = null;
		private java.lang.String i_name = null;
				
		public ParametersIn withAsynchronousExecution()
		{ 
			this.isAsync = true;
			return this;
		}
		public ParametersIn withScheduleCron(String cronFormat)
		{
			this.scheduled = cronFormat;
			return this;
		}
		public ParametersIn withTimeZone(String timezone)
		{
			this.timezone = timezone;
			return this;
		}	
		public ParametersIn withExtra(String extra)
		{
			this.extra = extra;
			return this;
		}	
		@Override
		public boolean isAsync(){return this.isAsync;}
		@Override
		public String[] getParametersNames()
		{
			// Kept in the same order as the array in getParametersTypes, so index i of one matches
			// index i of the other.
			String[] names = {	
		                "i_extra",
		                "i_description",
		                "i_key",
		                "i_url",
		                "i_icon",
		                "i_name",
				};
			return names;
		}
		/**
		 * The listener's type, not this object, decides whether the call blocks: an
		 * AsyncCallbackListener makes it return before any outcome arrives.
		 */
		public void execute(GeoQAuthenticate authenticate,ICallbackListener listener) {NewInstance.getInstance().execute(authenticate, this, listener);}
		@Override
		public String[] getParametersTypes()
		{
			String[] types = {	
	             "java.lang.String",
	             "java.lang.String",
	             "java.lang.String",
	             "java.lang.String",
	             "java.lang.String",
	             "java.lang.String",

			};
			return types;
		}
		@Override public String getScheduled(){return scheduled;}
		@Override public String getTimeZone(){return timezone; }
		@Override public String getExtraHeader(){return extra;}

		@Override
		public String getParameterType(String parameterName)
		{
			String ret = null;
			if(m_hmTypes != null){return m_hmTypes.get(parameterName);}
			return ret;
		}
		public java.lang.String getExtra(){ return this.i_extra;}
		public java.lang.String getDescription(){ return this.i_description;}
		public java.lang.String getKey(){ return this.i_key;}
		public java.lang.String getUrl(){ return this.i_url;}
		public java.lang.String getIcon(){ return this.i_icon;}
		public java.lang.String getName(){ return this.i_name;}

		public ParametersIn setExtra(java.lang.String i_extra){ this.i_extra = i_extra; return this;}
		public ParametersIn setDescription(java.lang.String i_description){ this.i_description = i_description; return this;}
		public ParametersIn setKey(java.lang.String i_key){ this.i_key = i_key; return this;}
		public ParametersIn setUrl(java.lang.String i_url){ this.i_url = i_url; return this;}
		public ParametersIn setIcon(java.lang.String i_icon){ this.i_icon = i_icon; return this;}
		public ParametersIn setName(java.lang.String i_name){ this.i_name = i_name; return this;}

	}
	public static class ParametersOut implements IServiceParametersOut
	{
		/**
		 * The last reply attached by ConnectionRunnable.execute, or a locally built one whose
		 * message is "ERROR" when no reply could be read.
		 */
		private Layer_CreateService.ParametersOut.SimplifiedMessage message = null;
		public Layer_CreateService.ParametersOut.SimplifiedMessage getMessage(){return message;}
		public void setMessage(Layer_CreateService.ParametersOut.SimplifiedMessage message){this.message = message;}

		/**
		 * Gson fills this class from the reply body, so the field names type, authenticate, data,
		 * ticket and paging are the JSON keys it reads; getResponse, getMessage and getMessageCode
		 * come from Bean.
		 */
		public static class SimplifiedMessage extends Bean
		{
				private String type = null;
				private soa.api.common.services.Authenticate authenticate = null;
				private soa.api.common.services.ResourceId data = null;
				private String ticket = null;
				private soa.api.common.services.Paging paging = null;
				public soa.api.common.services.Authenticate getAuthenticate(){ return authenticate;}
				public soa.api.common.services.ResourceId getData(){ return data;}
				public soa.api.common.services.Paging getPaging(){ return paging;}
				public String getTicket(){ return ticket;}
				public String getType(){ return type;}
				
				public void setAuthenticate(soa.api.common.services.Authenticate authenticate){ this.authenticate = authenticate;}
				public void setData(soa.api.common.services.ResourceId data){ this.data = data;}
				public void setPaging(soa.api.common.services.Paging paging){ this.paging = paging;}
				public void setTicket(String ticket){ this.ticket = ticket;}
				public void setType(String type){ this.type = type;}
		}
	}
	public static class NewInstance
	{	
		public static IService getInstance()
		{
			IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
			// The class name is set before create, so the factory builds this file's Service.
			factory.setImplementationClassName(Service.class.getName());
			IService ret = factory.create();
			return ret;
		}
		public static ParametersIn getInputData()
		{
			// The cast holds because getParemetersInInstance sets the input factory to
			// ParametersIn before creating.
			ParametersIn ret = (ParametersIn)getInstance().getParemetersInInstance();
			return ret;
		}
		public static class Service implements IService
		{
			public class ConnectionRunnable implements Runnable
			{
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;
			    public ConnectionRunnable(GeoQAuthenticate auth,IServiceParametersIn p_mapIn,ICallbackListener listener)
			    {
			        this.auth = auth;
			        this.p_mapIn = p_mapIn;
			        // Every callback below goes through this SingleOutcomeListener wrapper, not
			        // through the caller's listener directly.
			        this.listener = new com.pelmerex.SingleOutcomeListener(listener);
			    }
			    @Override
			    public void run()
			    {
			    	// The body of execute catches its own exceptions, so this only catches what is
			    	// thrown from inside those handlers, such as a listener callback; nothing is
			    	// reported for it.
			    	try {execute();} catch (Exception ex) {}
			    }
				public void execute()
				{
					IServiceParametersOutFactory.ServiceParametersOutFactory psFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					psFactory.setImplementationClassName(Layer_CreateService.ParametersOut.class.getName());
					// Created up front so each outcome path can attach its message to the same
					// object before calling the listener.
					IServiceParametersOut ret = psFactory.create();
					
					try
					{
						// No separator is added after getURL, so it must end with one: a base "U/"
						// and api "A" give "U/json/exec/A/soa.api.layer.create".
						String targetURL = auth.getURL() + "json/exec/" + auth.getApi() + "/" + Layer_CreateService.SERVICE;
						ArrayList<Extra> extra = new ArrayList<Extra>();
						// A cast to ParametersIn fails on any other IServiceParametersIn type, and
						// the outer catch turns that into the "-1" connection error.
						if(p_mapIn != null && p_mapIn.getParametersNames() != null)
						{
							// Each non-null field becomes one Extra named without its "i_" prefix,
							// in the order extra, description, key, url, icon, name; null fields
							// are left out. Because String is final, the class-name check passes
							// for any non-null value.
							if((Object)((Layer_CreateService.ParametersIn)p_mapIn).getExtra() != null && ((Layer_CreateService.ParametersIn)p_mapIn).getExtra().getClass().getName().equals("java.lang.String")){extra.add(new Extra("extra",((Layer_CreateService.ParametersIn)p_mapIn).getExtra().toString()));}		
							if((Object)((Layer_CreateService.ParametersIn)p_mapIn).getDescription() != null && ((Layer_CreateService.ParametersIn)p_mapIn).getDescription().getClass().getName().equals("java.lang.String")){extra.add(new Extra("description",((Layer_CreateService.ParametersIn)p_mapIn).getDescription().toString()));}		
							if((Object)((Layer_CreateService.ParametersIn)p_mapIn).getKey() != null && ((Layer_CreateService.ParametersIn)p_mapIn).getKey().getClass().getName().equals("java.lang.String")){extra.add(new Extra("key",((Layer_CreateService.ParametersIn)p_mapIn).getKey().toString()));}		
							if((Object)((Layer_CreateService.ParametersIn)p_mapIn).getUrl() != null && ((Layer_CreateService.ParametersIn)p_mapIn).getUrl().getClass().getName().equals("java.lang.String")){extra.add(new Extra("url",((Layer_CreateService.ParametersIn)p_mapIn).getUrl().toString()));}		
							if((Object)((Layer_CreateService.ParametersIn)p_mapIn).getIcon() != null && ((Layer_CreateService.ParametersIn)p_mapIn).getIcon().getClass().getName().equals("java.lang.String")){extra.add(new Extra("icon",((Layer_CreateService.ParametersIn)p_mapIn).getIcon().toString()));}		
							if((Object)((Layer_CreateService.ParametersIn)p_mapIn).getName() != null && ((Layer_CreateService.ParametersIn)p_mapIn).getName().getClass().getName().equals("java.lang.String")){extra.add(new Extra("name",((Layer_CreateService.ParametersIn)p_mapIn).getName().toString()));}		
						}
						
						
						
						// A null p_mapIn throws here, and the outer catch reports it as "-1"
						// "Connection error".
						Gson gson = new Gson(); String result = Utility.getInstance().retrievePostString(targetURL,auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(), extra);
						if(result == null)
						{
							// No reply at all is reported as a locally built message whose message
							// is "ERROR", not as a connection error.
							Layer_CreateService.ParametersOut.SimplifiedMessage sm = new Layer_CreateService.ParametersOut.SimplifiedMessage();sm.setMessage("ERROR");
							((Layer_CreateService.ParametersOut)ret).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
							return;
						}
						
						try
						{
							Layer_CreateService.ParametersOut.SimplifiedMessage sm = gson.fromJson(result,Layer_CreateService.ParametersOut.SimplifiedMessage.class);
							((Layer_CreateService.ParametersOut)ret).setMessage(sm);
					        // The reply's response value picks the callback; only ERROR can lead
					        // to the retry below.
					        if("ERROR".equals(sm.getResponse()))
					        {
					        	// expired token: log in again with the same user type and retry once
					        	if("1006".equals(sm.getMessageCode()) && auth.getToken() != null)
					        	{
						        	// A user type matching none of the four cases logs nothing in,
						        	// so the retry is sent with the same token.
						        	switch(auth.getUserType())
						    		{
						    			case GeoQAuthenticate.APPLICATION_USER_AUTH:auth.getLogin().loginAsApplication();break;
						    			case GeoQAuthenticate.REGISTERED_USER_AUTH:auth.getLogin().loginAsUser();break;
						    			case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:auth.getLogin().loginAsDevice();break;
						    			case GeoQAuthenticate.ANONYMOUS_AUTH:auth.getLogin().loginAsAnonymous();break;
						    		}
					        		// The retry reuses the same URL, flags and field list; only
					        		// the token may have changed after the login.
					        		result = Utility.getInstance().retrievePostString(targetURL,auth.getToken(),p_mapIn.isAsync(),p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(), extra);
									// If the retry gets no response, a local ERROR message is
									// built so the listener still gets onError.
									if(result == null)
									{
										sm = new Layer_CreateService.ParametersOut.SimplifiedMessage();sm.setMessage("ERROR");
										((Layer_CreateService.ParametersOut)ret).setMessage(sm);
										listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
										return;
									}
									
									try
									{
										// Any ERROR on this second reply goes to onError, even
										// code "1006", so at most one retry happens per call.
										sm = gson.fromJson(result,Layer_CreateService.ParametersOut.SimplifiedMessage.class);
										((Layer_CreateService.ParametersOut)ret).setMessage(sm);
										if("ERROR".equals(sm.getResponse()))
								        {
								        	listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
								        	return;
								        }
								        if("WARNING".equals(sm.getResponse())){listener.onWarning(ret);return;}
								        if("OK".equals(sm.getResponse())){listener.onSuccess(ret);return;}
								        else {listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));}
									}
									catch (Exception ex2)
									{
										// A retry reply that Gson cannot parse is reported like a
										// missing reply.
										Layer_CreateService.ParametersOut.SimplifiedMessage sm2 = new Layer_CreateService.ParametersOut.SimplifiedMessage();sm2.setMessage("ERROR");
										((Layer_CreateService.ParametersOut)ret).setMessage(sm2);
										listener.onError(new com.pelmerex.Error(sm2.getMessageCode(),sm2.getMessage()));
									}
					        	}
					        	else {listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));}
					        	// Every ERROR path ends here, so the WARNING and OK checks below
					        	// run only for the first reply.
					        	return;
					        }
					        // A response other than ERROR, WARNING or OK goes to onError.
					        if("WARNING".equals(sm.getResponse())){listener.onWarning(ret);return;}
					        if("OK".equals(sm.getResponse())){listener.onSuccess(ret);return;}
					        else {listener.onError(new com.pelmerex.Error(sm.getMessageCode(), sm.getMessage()));}
						}
						catch (Exception ex2)
						{
							// Gson returns null for an empty reply, and the call on that null
							// reaches this handler too, as does malformed JSON.
							Layer_CreateService.ParametersOut.SimplifiedMessage sm = new Layer_CreateService.ParametersOut.SimplifiedMessage();sm.setMessage("ERROR");
							((Layer_CreateService.ParametersOut)ret).setMessage(sm);
							listener.onError(new com.pelmerex.Error(sm.getMessageCode(),sm.getMessage()));
						}
					}
					catch (Exception ex){listener.onError(new com.pelmerex.Error("-1","Connection error"));}		
				}
			}
			@Override
			public void execute(GeoQAuthenticate authenticate,IServiceParametersIn p_mapIn,ICallbackListener listener)
			{
				try
				{
					ConnectionRunnable connRunnable = new ConnectionRunnable(authenticate,p_mapIn,listener);
					if(listener instanceof AsyncCallbackListener)
					{
				        // A new pool is built for each call. Calling shutdown right after submit
				        // lets the one queued task finish and then lets the thread end.
				        ExecutorService executor = Executors.newFixedThreadPool(1);
				        executor.submit(connRunnable);
				        executor.shutdown();
					}
					else{connRunnable.execute();}
				}
				catch (Exception ex){listener.onError(new com.pelmerex.Error("-1","Connection error"));}
			}
			@Override
			public IServiceParametersIn getParemetersInInstance()
			{
				IServiceParametersInFactory.ServiceParametersInFactory psFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				// Each call asks the factory for a new ParametersIn, which
				// NewInstance.getInputData relies on for its cast.
				psFactory.setImplementationClassName(Layer_CreateService.ParametersIn.class.getName());
				IServiceParametersIn ret = psFactory.create();
				return ret;
			}
			@Override
			public IServiceParametersOut getParemetersOutInstance()
			{
				// Same factory steps as the output object built at the start of
				// ConnectionRunnable.execute.
				IServiceParametersOutFactory.ServiceParametersOutFactory psFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				psFactory.setImplementationClassName(Layer_CreateService.ParametersOut.class.getName());
				IServiceParametersOut ret = psFactory.create();
				return ret;
			}
		}
	}
}
