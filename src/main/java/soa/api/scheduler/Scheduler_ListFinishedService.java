/*
 * Client for the remote soa.api.scheduler.list-finished call. A caller fills a ParametersIn with
 * paging and type values and optional scheduling, async and header settings, then calls execute,
 * which gets a Service through NewInstance. Service.execute builds a ConnectionRunnable and runs
 * it on a one-thread executor when the listener is an AsyncCallbackListener, or directly on the
 * calling thread otherwise. The runnable builds the URL and query list, issues a GET through
 * Utility, parses the JSON with Gson into ParametersOut.SimplifiedMessage, and reports through
 * onError, onWarning or onSuccess. An error with code 1006, when a token is present, leads to a
 * re-login by user type and one repeat of the request.
 */
package soa.api.scheduler;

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

public interface Scheduler_ListFinishedService {

	/**
	 * Appended as the final segment of every request URL built in ConnectionRunnable.execute.
	 */
	final static String SERVICE = "soa.api.scheduler.list-finished";

/**
 * onWarning and onSuccess receive this object after its message has been set to the parsed reply,
 * so listeners read results through getMessage().
 */
public static class ParametersOut implements com.pelmerex.services.IServiceParametersOut {

private SimplifiedMessage message = null;


public SimplifiedMessage getMessage(){ return message; }
public void setMessage(SimplifiedMessage value){this.message = value;}

/**
 * Target type for Gson.fromJson. Under Gson's default field-name mapping a JSON key such as
 * "paging" fills the field of the same name, and absent keys leave the field null. The response
 * and message code tested in ConnectionRunnable come from accessors inherited from Bean.
 */
public static class SimplifiedMessage extends Bean {
private Authenticate authenticate = null;
private List<Task> data = null;
private String ticket = null;
private Paging paging = null;
private String type = null;

public Authenticate getAuthenticate(){ return authenticate; }

public void setAuthenticate(Authenticate value){this.authenticate = value;}

public List<Task> getData(){ return data; }

public void setData(List<Task> value){this.data = value;}

public Paging getPaging(){ return paging; }

public void setPaging(Paging value){this.paging = value;}

public String getTicket(){ return ticket; }

public void setTicket(String value){this.ticket = value;}

public String getType(){ return type; }

public void setType(String value){this.type = value;}

}

}

public static class ParametersIn implements com.pelmerex.services.IServiceParametersIn{

	/**
	 * Read back only inside ConnectionRunnable.execute: isAsync, scheduled, timezone and extra go
	 * unchanged to retrieveGetString, while the three i_ values become query parameters whose
	 * names drop the i_ prefix.
	 */
	private boolean isAsync = false;
	private String scheduled = null;
	private String timezone = null;
	private String extra= null;
	private String i_items = null;
	private String i_offset = null;
	private String i_type = null;

	
	/**
	 * Static, so every ParametersIn instance shares one map; the static initializer below fills it
	 * once, and after that it is only read.
	 */
	private static HashMap<String,String> m_hmTypes = new HashMap<String,String>();

	
	
	/**
	 * Also it is possible to include modifiers to schedule the service execution 
	 * Add a schedule to the request, this will cause that the service will not execute and will return a ticket id with the scheduled information
	 * @parm value - expression as cron
	 *  seconds(0-59) minute(0-59) hour(0-23) day(1-31) month(1-12) dayWeek(0-7 sunday is 0 and 7) optional (seconds)
	 *  Ex: 0 36 21 * * 6 - Runs at 21:36 only in Saturdays  
	 *  Ex: 0 40 11 * * 1-5 - Runs at 11:40 only from Monday till friday
	 */
	public ParametersIn withScheduleCron(String value){
		this.scheduled = value;
		return this;
	}
	/**
	 * Add a time zone to the request when scheduled
	 * @parm value - Time zone like America/New_York
	 */
	public ParametersIn withTimeZone(String value){
		this.timezone = value;
		return this;
	}
	
	
	/**
	 * Extra tags to the header, join them with an &
	 * @parm value - tags in the form like tag1=value&tag2=otherValue
	 */
	public ParametersIn withExtra(String value){
		this.extra = value;
		return this;
	}
	
	/**
	 * Marks the request for asynchronous execution
	 */
	public ParametersIn withAsynchronousExecution(){
		this.isAsync = true;
		return this;
	}
	

	
	/**
	 *Parameter i_items 
	 *Number of items per page  
	 */
	public ParametersIn setItems(String value){
		// Stored as given, with no check that it is numeric; a null value leaves "items" out of
		// the request rather than sending it empty.
		this.i_items = value;
		return this;
	}
	
	/**
	 *Parameter i_offset 
	 *Offset to start with  
	 */
	public ParametersIn setOffset(String value){
		this.i_offset = value;
		return this;
	}
	
	/**
	 *Parameter i_type 
	 *Type  
	 */
	public ParametersIn setType(String value){
		this.i_type = value;
		return this;
	}
	

	
	//GET for i_items
	public String getItems() {
		return i_items;
	}

	//GET for i_offset
	public String getOffset() {
		return i_offset;
	}

	//GET for i_type
	public String getType() {
		return i_type;
	}

	static{
		m_hmTypes.put("i_items", "java.lang.String");
		m_hmTypes.put("i_offset", "java.lang.String");
		m_hmTypes.put("i_type", "java.lang.String");
	}
	
	/**
	 * Lookup uses the prefixed key: getParameterType("i_items") gives "java.lang.String", while
	 * "items" or any unknown key gives null.
	 */
	public String getParameterType(String key){
		if(m_hmTypes!=null)
			return m_hmTypes.get(key);
		return null;
	}
	
	
	public boolean isAsync(){
		return this.isAsync;
	}

	/**
	 * Matched by position with getParametersTypes, so both arrays must keep the same order when a
	 * parameter is added.
	 */
	public String[] getParametersNames() {
		return new String [] {"i_items","i_offset","i_type"};
	}

  	public String[] getParametersTypes() {
  			return new String [] {"java.lang.String","java.lang.String","java.lang.String"};
  		}

	/**
	 * Whether callbacks arrive on the caller's thread depends only on the listener type; isAsync
	 * is just passed on to the request.
	 */
	public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
			com.pelmerex.services.IService services = NewInstance.getInstance();
			services.execute(auth,this,listener);
		}
	public String getScheduled(){ return scheduled; }
	public String getTimeZone(){ return timezone; }
	public String getExtraHeader(){ return extra; }


	
}

static public class NewInstance {
  	
		static public com.pelmerex.services.IService getInstance(){
			IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
      factory.setImplementationClassName(Service.class.getName());
			return factory.create();
		}
  		
		/**
		 * The cast holds because getParemetersInInstance names ParametersIn as the class to
		 * create; any other type would throw ClassCastException here.
		 */
		static public ParametersIn getInputData(){
			IService service = getInstance();
			return (ParametersIn)		 service.getParemetersInInstance();
		}
	  		
	  		static public class Service implements com.pelmerex.services.IService{
	  		  		
	  		  		
	  		  			public Service() { }

	  		  			/**
	  		  			 * An AsyncCallbackListener has the request run on a separate thread, and
	  		  			 * this method returns at once; any other listener has it run here, so its
	  		  			 * callbacks fire before this method returns.
	  		  			 */
	  		  			public void execute(GeoQAuthenticate auth, com.pelmerex.services.IServiceParametersIn p_mapIn, ICallbackListener listener) {
	  		  				try {
	  		  					ConnectionRunnable tempRunnable = new  ConnectionRunnable( auth,  p_mapIn,  listener);
	  		  					if (listener instanceof AsyncCallbackListener){
	  		  						// A new one-thread pool per call. Calling shutdown right after
	  		  						// submit still lets the queued task run, then lets the pool's
	  		  						// thread end.
	  		  						ExecutorService executor = Executors.newFixedThreadPool(1);
	  		  						executor.submit(tempRunnable);
	  		  						executor.shutdown();
	  		  					}
	  		  					else
	  		  						tempRunnable.execute();
	  		  				} catch (Exception e) {
	  		  					// Reached if building the runnable or submitting it throws; this
	  		  					// call goes to the caller's listener directly, not through the
	  		  					// wrapper made in ConnectionRunnable.
	  		  					listener.onError(new com.pelmerex.Error("-1",  "Connection error"));
	  		  				}
	  		  			}

	  		  			public IServiceParametersIn getParemetersInInstance() {
	  		  				IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
	  		  	      factory.setImplementationClassName(ParametersIn.class.getName());
	  		  	      return factory.create();
	  		  			}

	  		  			public IServiceParametersOut getParemetersOutInstance() {
	  		  				IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
	  		  	      factory.setImplementationClassName(ParametersOut.class.getName());
	  		  	      return factory.create();
	  		  			}

	  		  			public class ConnectionRunnable implements Runnable {

	  		  				private GeoQAuthenticate auth = null;
	  		  				private IServiceParametersIn p_mapIn = null;
	  		  				private ICallbackListener listener = null;

	  		  				/**
	  		  				 * Constructor del runnable
	  		  				 * @param auth
	  		  				 * @param p_mapIn
	  		  				 * @param listener
	  		  				 */
	  		  				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn p_mapIn, ICallbackListener listener) {
	  		  					this.auth = auth;
	  		  					this.p_mapIn = p_mapIn;
	  		  					// Every callback made from execute goes through this wrapper
	  		  					// around the caller's listener.
	  		  					this.listener = new com.pelmerex.SingleOutcomeListener(listener);

	  		  				}

	  		  				/**
	  		  				 * Thread de conexion
	  		  				 */
	  		  				@SuppressWarnings("unchecked")
							public void execute() {
	  		  					// A fresh output object per run; each branch below sets its
	  		  					// message before any callback, so p_mapOutput carries the reply
	  		  					// that decided the outcome.
	  		  					IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
	  		  		      factory.setImplementationClassName(ParametersOut.class.getName());
	  		  		      com.pelmerex.services.IServiceParametersOut p_mapOutput = factory.create();
	  		  		      	  		  					try {
	  		  						// With auth.getURL() returning U and auth.getApi() returning
	  		  						// A, the address is U + "json/exec/" + A +
	  		  						// "/soa.api.scheduler.list-finished"; no separator is added
	  		  						// after U.
	  		  						ArrayList<Extra> params = new ArrayList<Extra>();  		  						String urlApi = auth.getURL()+"json/exec/"+auth.getApi()+"/"+SERVICE;
	  						  						  	  		  		  						  		if (p_mapIn.getParametersNames()!=null){	  		  							
  		
	  		  		  						// Only non-null values are sent, renamed without the
	  		  		  						// prefix: setItems("20") and setOffset("40") with no
	  		  		  						// type give params [items=20, offset=40]. An empty
	  		  		  						// string is still sent.
	  		  		  						if (((ParametersIn)p_mapIn).getItems()!=null && ((ParametersIn)p_mapIn).getItems().getClass().getName().equals("java.lang.String"))		  		  								
	  		  									params.add(new Extra("items",((ParametersIn)p_mapIn).getItems().toString()));  		  								  		  		  						if (((ParametersIn)p_mapIn).getOffset()!=null && ((ParametersIn)p_mapIn).getOffset().getClass().getName().equals("java.lang.String"))		  		  								
	  		  									params.add(new Extra("offset",((ParametersIn)p_mapIn).getOffset().toString()));  		  								  		  		  						if (((ParametersIn)p_mapIn).getType()!=null && ((ParametersIn)p_mapIn).getType().getClass().getName().equals("java.lang.String"))		  		  								
	  		  									params.add(new Extra("type",((ParametersIn)p_mapIn).getType().toString()));  		  								}

  		  				  					// First request. A null body is reported as a generic
  		  				  					// error from a fresh message set to "ERROR"; no repeat
  		  				  					// is tried on this path.
  		  				  					Gson gson = new Gson();  		  							String rawJson = Utility.getInstance().retrieveGetString(urlApi,auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);  		  							if (rawJson == null){  		  								ParametersOut.SimplifiedMessage temp = new ParametersOut.SimplifiedMessage();  		  								temp.setMessage("ERROR");
  		  								((ParametersOut)p_mapOutput).setMessage(temp);
  		  								listener.onError(new com.pelmerex.Error(temp.getMessageCode(),temp.getMessage()));  		  							}
  		  							else{
  		  								// The parsed reply is routed by its response value:
  		  								// "ERROR" to the branch below, "WARNING" to onWarning,
  		  								// "OK" to onSuccess. The match is case-sensitive, so "ok"
  		  								// counts as unknown.
  		  								try{  		  			  		ParametersOut.SimplifiedMessage tempMess = gson.fromJson(rawJson, ParametersOut.SimplifiedMessage.class);
  		  			  		((ParametersOut)p_mapOutput).setMessage(tempMess);
  		  			  		if("ERROR".equals(tempMess.getResponse())){
  		  			  			// Only code "1006" leads to a re-login and a repeat; any other
  		  			  			// error code goes straight to onError with the reply's code and
  		  			  			// message.
  		  			  			if("1006".equals(tempMess.getMessageCode())){
		  		  		  				if (auth.getToken()!=null){  		  		  		  					int type = auth.getUserType();
  		  		  		  					// A user type matching none of the four cases skips
  		  		  		  					// the login, but the request below is still repeated
  		  		  		  					// with whatever token auth then holds.
  		  		  		  					switch (type) {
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
  		  		  		  					}	  		  	  					rawJson = Utility.getInstance().retrieveGetString(urlApi,auth.getToken(), p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader(), params);  		  		  						if (rawJson == null){
	  		  		  							tempMess = new ParametersOut.SimplifiedMessage();
	  		  		  							tempMess.setMessage("ERROR");
	  		  		  							((ParametersOut)p_mapOutput).setMessage(tempMess);
	  		  		  							listener.onError(new com.pelmerex.Error(tempMess.getMessageCode(),tempMess.getMessage()));
	  		  		  							// Without this return, the null body would reach
	  		  		  							// fromJson, which returns null for it; the resulting
	  		  		  							// exception would land in the catch below and report
	  		  		  							// a second error.
	  		  		  							return;
	  		  		  						}
	  		  		  						// The repeat reads auth.getToken() again after the
	  		  		  						// login. If it returns no body, a generic error is
	  		  		  						// reported, and this second reply is never
	  		  		  						// repeated.
	  		  		  						try{  		  		  							tempMess = gson.fromJson(rawJson, ParametersOut.SimplifiedMessage.class);
  		  		  		  		
  		  		  		  		((ParametersOut)p_mapOutput).setMessage(tempMess);
  		  		  		  		// A response other than ERROR, WARNING or OK goes to onError, here and on the first
  		  		  		  		// reply.
  		  		  		  		if("ERROR".equals(tempMess.getResponse()))  		  		  								listener.onError(new com.pelmerex.Error(tempMess.getMessageCode(), tempMess.getMessage()));  		  		  		  					else if("WARNING".equals(tempMess.getResponse()))  		  		  								listener.onWarning(p_mapOutput);  		  		  		  					else if("OK".equals(tempMess.getResponse()))  		  		  								listener.onSuccess(p_mapOutput);
  		  		  		  		else
  		  		  		  			listener.onError(new com.pelmerex.Error(tempMess.getMessageCode(), tempMess.getMessage()));
	  		  		  						}catch(Exception ex){ 		  		  							tempMess = new ParametersOut.SimplifiedMessage();
  		  		  							// A second reply that cannot be parsed, including an
  		  		  							// empty body for which Gson returns null, is reported
  		  		  							// as a generic error. A listener that throws gets no onError after its outcome.
  		  		  							tempMess.setMessage("ERROR");
  		  		  							((ParametersOut)p_mapOutput).setMessage(tempMess);
  		  		  							// Without a token there is no re-login or repeat, and
  		  		  							// the 1006 error from the first reply is passed on as
  		  		  							// it came.
  		  		  							listener.onError(new com.pelmerex.Error(tempMess.getMessageCode(),tempMess.getMessage()));  		  						}  		  		  					} else  		  	  						 listener.onError(new com.pelmerex.Error(tempMess.getMessageCode(),tempMess.getMessage()));  		  		  				}
  		  			  			else 
  		  			  				listener.onError(new com.pelmerex.Error(tempMess.getMessageCode(),tempMess.getMessage()));  		  		  		}  		  		  		else if("WARNING".equals(tempMess.getResponse()))  		  		  			listener.onWarning(p_mapOutput);  		  		  		else if("OK".equals(tempMess.getResponse()))  		  		  			listener.onSuccess(p_mapOutput);
  		  			  				else
  		  			  					listener.onError(new com.pelmerex.Error(tempMess.getMessageCode(), tempMess.getMessage()));  		  	}catch(Exception ex){ 		  		  		ParametersOut.SimplifiedMessage temp = new ParametersOut.SimplifiedMessage(); 		  		  		temp.setMessage("ERROR");
  		  		  		((ParametersOut)p_mapOutput).setMessage(temp);
  		  		  		// Same for the first reply: a parse failure or an exception from onWarning
  		  		  		// or onSuccess ends here; after such a callback no onError is passed
  		  		  		// on.
  		  		  		listener.onError(new com.pelmerex.Error(temp.getMessageCode(),temp.getMessage()));  		  		}  		  							}  		  		} catch (Exception e) {
  		  			// Failures while building the URL or parameters, or from the first
  		  			// retrieveGetString call, end here with code "-1". Exceptions from the
  		  			// repeated request land in the inner catch instead.
  		  			listener.onError(new com.pelmerex.Error("-1",  "Connection error"));
  		  		}
  		  	}

  		  	/**
  		  	 * Entry point used by the executor. Anything execute still throws is discarded here,
  		  	 * so nothing reaches the submitting thread.
  		  	 */
  		  	public void run() {
  		  		try {
  		  			execute();
	  		  		} catch (Exception e) { }
	  		  	}

	  }

}

}
  }
