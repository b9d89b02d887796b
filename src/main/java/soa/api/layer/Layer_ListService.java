/*
 * Requests a list of layers from the remote JSON service named by SERVICE, with optional items and
 * offset values, and reports the outcome to a callback listener. The caller fills ParametersIn and
 * calls execute, which creates a Service through NewInstance. Service runs a ConnectionRunnable
 * inline, or on a one-thread executor when the listener is an AsyncCallbackListener. The runnable
 * turns items and offset into Extra entries, sends a GET to the fixed service URL, parses the JSON
 * into ParametersOut.SimplifiedMessage with Gson, and dispatches to onError, onWarning or
 * onSuccess by the response status. On message code 1006 with a token present, it logs in again by
 * user type and repeats the request once.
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

public interface Layer_ListService
{
	/**
	 * Last segment of the request URL; no further path segments are added, e.g. base "base/" and
	 * api "v1" give "base/json/exec/v1/soa.api.layer.list".
	 */
	public static final String SERVICE = "soa.api.layer.list";

	public class ParametersIn implements IServiceParametersIn
	{
		/**
		 * Maps each parameter name to its Java type name; it is filled once at class load and read
		 * by getParameterType.
		 */
		private static HashMap<String,String> m_hmTypes = new HashMap<String,String>();
		
		static
		{
			//Add parameters types to collection
			m_hmTypes.put("i_items","java.lang.String");
			m_hmTypes.put("i_offset","java.lang.String");

		}

		/**
		 * Forwarded to retrieveGetString on each attempt, including the retry after re-login; the
		 * defaults are off and null.
		 */
		private boolean isAsync  = false;
		private String scheduled = null;
		private String timezone  = null;
		private String extra     = null;

		/**
		 * Kept as strings and sent as the "items" and "offset" extras only when non-null; a null
		 * value leaves that entry out of the request.
		 */
		private String i_items;
		private String i_offset;

		
		/**
		 * Returns this for chaining, e.g. new
		 * ParametersIn().setItems("20").setOffset("40").execute(auth, listener); the value is
		 * stored without any check.
		 */
		public ParametersIn setItems(String pValue)
		{
			i_items = pValue;
			return this;
		}
		
		
		public ParametersIn setOffset(String pValue)
		{
			i_offset = pValue;
			return this;
		}
		

		

		
		public ParametersIn()
		{
			i_items = null;
			i_offset = null;

		}
		
		/**
		 * Delegates to a Service built by NewInstance; the request runs on the calling thread
		 * unless listener is an AsyncCallbackListener.
		 */
		public void execute(
				GeoQAuthenticate geoq,
				ICallbackListener listener){
			
			NewInstance.getInstance().execute(geoq, this, listener);
		}

		public String getItems()
		{
			return i_items;
		}
		
		
		public String getOffset()
		{
			return i_offset;
		}
		

		



		//Implement IServiceParametersIn interface
		public String[] getParametersNames()
		{
			// The two arrays and the static map must list the same names with matching types, in
			// the same order: index 0 is i_items and index 1 is i_offset.
			return new String[]{"i_items", "i_offset"};
		}
		
		public String[] getParametersTypes()
		{
			return new String[]{"java.lang.String", "java.lang.String"};
		}
		
		/**
		 * Returns null for names not registered in the static block, e.g. "i_resourceId".
		 */
		public String getParameterType(String pParameterName)
		{
			if (m_hmTypes != null)
				return (m_hmTypes.get(pParameterName));
			else
				return null;
		}
		
		public boolean isAsync()
		{
			return this.isAsync;
		}
		
		/**
		 * Only sets the flag forwarded to retrieveGetString; the thread used is decided by the
		 * listener type in Service.execute.
		 */
		public ParametersIn withAsynchronousExecution()
		{
			this.isAsync = true;
			return this;
		}
		
		public String getScheduled()
		{
			return this.scheduled;
		}
		
		/**
		 * Stored as given and sent alongside the time zone and extra header on every attempt.
		 */
		public ParametersIn withScheduleCron(String scheduledCron)
		{
			this.scheduled = scheduledCron;
			return this;
		}
		
		public String getTimeZone()
		{
			return this.timezone;
		}
		
		public ParametersIn withTimeZone(String timezone)
		{
			this.timezone = timezone;
			return this;
		}
		
		public ParametersIn withExtra(String extra){
			this.extra = extra;
			return this;
		}
		
		public String getExtraHeader(){
			return this.extra;
		}

		
	}
	
	public class ParametersOut implements IServiceParametersOut
	{
		private SimplifiedMessage message = null;
			
		public SimplifiedMessage getMessage()
		{
			return message;
		}
		
		public void setMessage(SimplifiedMessage simpleOut)
		{
			this.message = simpleOut;
		}
		
		/**
		 * Gson target for the response; the status, message code and message used in dispatch are
		 * inherited from Bean, whose fields Gson fills along with those declared here.
		 */
		public static class SimplifiedMessage extends Bean
		{
			private String type;
			private Authenticate authenticate;
			/**
			 * The JSON "data" array is parsed into this list; it stays null if the response has no
			 * data field.
			 */
			private List<Layer> data;
			private String ticket;
			private Paging paging;

			
			/**
			 * Gson calls this no-argument constructor before filling fields, so anything absent
			 * from the JSON keeps these nulls.
			 */
			public SimplifiedMessage()
			{
				super();
				type = null;
				this.authenticate = null;
				this.data = null;
				ticket = null;
				paging = null;

			}

			public String getType() {
				return type;
			}

			public Authenticate getAuthenticate() {
				return authenticate;
			}

			public List<Layer> getData() {
				return data;
			}

			public String getTicket() {
				return ticket;
			}

			public Paging getPaging() {
				return paging;
			}
			
			public void setType(String type) {
				this.type = type;
			}

			public void setAuthenticate(Authenticate authenticate) {
				this.authenticate = authenticate;
			}

			public void setData(List<Layer> data) {
				this.data = data;
			}

			public void setTicket(String ticket) {
				this.ticket = ticket;
			}

			public void setPaging(Paging paging) {
				this.paging = paging;
			}


		}
	}
	
	/**
	 * Builds the service and its parameter objects through the framework factories, setting the
	 * implementation class name before each create so that this file's classes are produced.
	 */
	public class NewInstance
	{
		public static IService getInstance()
		{
			IServiceFactory.ServiceFactory sFactory = IServiceFactory.ServiceFactory.getInstance();
			sFactory.setImplementationClassName(Service.class.getName());
			return sFactory.create();
		}
		
		/**
		 * The cast is valid because getParemetersInInstance names ParametersIn as the class to
		 * build.
		 */
		public static ParametersIn getInputData(){
			return (ParametersIn) getInstance().getParemetersInInstance();
		}

		
		public static class Service implements IService
		{
			/**
			 * Failures while creating the runnable or running it inline become error "-1";
			 * failures on the executor thread never reach this catch.
			 */
			public void execute(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
			{
				try
				{
					ConnectionRunnable connectionRunnable = new ConnectionRunnable(auth, p_mapIn, listener);
					// A fresh single-thread pool is made per call; shutdown after submit lets the
					// queued task run to completion and then frees the thread, while this method
					// returns at once.
					if(listener instanceof AsyncCallbackListener){
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(connectionRunnable);
						executor.shutdown();
					}
					else
						connectionRunnable.execute();
				}
				catch (Exception e)
				{
					listener.onError(new com.pelmerex.Error("-1","Connection error"));
				}

			}
			
			public IServiceParametersOut getParemetersOutInstance()
			{
				IServiceParametersOutFactory.ServiceParametersOutFactory sFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				sFactory.setImplementationClassName(ParametersOut.class.getName());
				return (IServiceParametersOut) sFactory.create();
			}
			
			public IServiceParametersIn getParemetersInInstance(){
				IServiceParametersInFactory.ServiceParametersInFactory sFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				sFactory.setImplementationClassName(ParametersIn.class.getName());
				return (IServiceParametersIn) sFactory.create();
			}
			
			public class ConnectionRunnable implements Runnable
			{
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;
				
				
				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener)
				{
					this.auth = auth;
					this.p_mapIn = p_mapIn;
					// All callbacks made by execute go to this wrapper rather than directly to the
					// caller's listener.
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}
				
				/**
				 * A ParametersOut is built up front so that each response branch can attach the
				 * parsed or placeholder message before notifying the listener.
				 */
				public void execute() {
					IServiceParametersOutFactory.ServiceParametersOutFactory sFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					sFactory.setImplementationClassName(ParametersOut.class.getName());
					ParametersOut p_out = (ParametersOut) sFactory.create();
					try{
						// The URL does not change with the parameters here; items and offset
						// travel only in lExtra.
						String url = auth.getURL()+"json/exec/"+auth.getApi()+ "/"+SERVICE;
						
						String res = null;
						List<Extra> lExtra = new ArrayList<Extra>();
						//Parse parameters into extras
						if(p_mapIn!=null){
							if(p_mapIn.getParametersNames()!=null){
								// Each value is added only when non-null, under the names "items"
								// and "offset"; e.g. items "20" with a null offset gives a single
								// Extra, ("items","20").
								if(((ParametersIn)p_mapIn).getItems()!=null && ((ParametersIn)p_mapIn).getItems().getClass().getName().equals("java.lang.String"))
									lExtra.add(new Extra("items", ((ParametersIn)p_mapIn).getItems().toString()));
								if(((ParametersIn)p_mapIn).getOffset()!=null && ((ParametersIn)p_mapIn).getOffset().getClass().getName().equals("java.lang.String"))
									lExtra.add(new Extra("offset", ((ParametersIn)p_mapIn).getOffset().toString()));
							}
						}
						Gson gson = new Gson();
						// A null return is treated as a failed call and reported with a
						// placeholder message below.
						res = Utility.getInstance().retrieveGetString(url, auth.getToken(),p_mapIn.isAsync(), p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(), lExtra);
						if (res != null) {
							try{
								ParametersOut.SimplifiedMessage simple = gson.fromJson(res, ParametersOut.SimplifiedMessage.class);
								p_out.setMessage(simple);
								//Expired token test
								if("ERROR".equals(simple.getResponse())){
									// Only code 1006 with a token present causes one re-login and
									// one repeat of the same URL; lExtra is reused unchanged.
									if("1006".equals(simple.getMessageCode()) && auth.getToken()!=null){
										//Retry login
										switch(auth.getUserType()){
										// A user type matching no case skips login, yet the
										// request is still repeated with the same token.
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
										//Retry operation
										res = Utility.getInstance().retrieveGetString(url, auth.getToken(),p_mapIn.isAsync(), p_mapIn.getScheduled(),p_mapIn.getTimeZone(),p_mapIn.getExtraHeader(), lExtra);
										// The repeated response is dispatched like the first, but
										// 1006 is not retried again, so a second expiry ends in
										// onError.
										if (res != null) {
											try{
												simple = gson.fromJson(res, ParametersOut.SimplifiedMessage.class);
												p_out.setMessage(simple);
												if("ERROR".equals(simple.getResponse())){
													listener.onError(new com.pelmerex.Error(simple.getMessageCode(),simple.getMessage()));
												}
												else if("WARNING".equals(simple.getResponse())){
													listener.onWarning(p_out);
												}
												else if("OK".equals(simple.getResponse())){
													listener.onSuccess(p_out);
												} else {
													listener.onError(new com.pelmerex.Error(simple.getMessageCode(), simple.getMessage()));
												}
											}
											catch(Exception ex1){
												// For an unparseable retry response, a fresh message
												// with its message set to "ERROR" is attached and
												// reported through onError.
												simple = new ParametersOut.SimplifiedMessage();
												simple.setMessage("ERROR");
												p_out.setMessage(simple);
												listener.onError(new com.pelmerex.Error(simple.getMessageCode(),simple.getMessage()));
											}
										}
										else {
											simple = new ParametersOut.SimplifiedMessage();
											simple.setMessage("ERROR");
											p_out.setMessage(simple);
											listener.onError(new com.pelmerex.Error(simple.getMessageCode(),simple.getMessage()));
										}
									}
									else
										listener.onError(new com.pelmerex.Error(simple.getMessageCode(),simple.getMessage()));
								}
								else if("WARNING".equals(simple.getResponse())){
									listener.onWarning(p_out);
								}
								else if("OK".equals(simple.getResponse())){
									listener.onSuccess(p_out);
								} else {
									listener.onError(new com.pelmerex.Error(simple.getMessageCode(), simple.getMessage()));
								}
							}
							catch(Exception ex){
								
								// Same placeholder handling when the first response cannot be
								// parsed into SimplifiedMessage.
								ParametersOut.SimplifiedMessage simple = new ParametersOut.SimplifiedMessage();
								simple.setMessage("ERROR");
								p_out.setMessage(simple);
								listener.onError(new com.pelmerex.Error(simple.getMessageCode(),simple.getMessage()));
							}
						}
						else {
							// Same placeholder handling when the first request returns null.
							ParametersOut.SimplifiedMessage simple = new ParametersOut.SimplifiedMessage();
							simple.setMessage("ERROR");
							p_out.setMessage(simple);
							listener.onError(new com.pelmerex.Error(simple.getMessageCode(),simple.getMessage()));
						}
					}
					catch(Exception ex) {
						// Any other exception, for example from a null auth while building the
						// URL, ends as code "-1" with "Connection error".
						listener.onError(new com.pelmerex.Error("-1","Connection error"));
					}
				}

				/**
				 * Executor entry point; execute reports its own failures, and anything it still
				 * throws is dropped here.
				 */
				@Override
				public void run() {
					try{
						execute();
					}
					catch(Exception ex){
						
					}
				}
				
			}
        }
	}
}
