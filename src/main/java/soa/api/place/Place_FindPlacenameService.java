/*
 * Wraps the remote place-name search call behind the platform's service interfaces. A caller fills
 * a ParametersIn through its chained setters, and its execute gets a Service from NewInstance,
 * which runs a ConnectionRunnable on the calling thread, or on a one-thread executor when the
 * listener is an AsyncCallbackListener. The runnable turns the non-null search fields into Extra
 * pairs, sends a GET through Utility, parses the JSON into ParametersOut.SimplifiedMessage with
 * Gson and reports the result through onSuccess, onWarning or onError. An ERROR with code 1006
 * while a token is present makes it log in again by user type and repeat the request once.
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

public interface Place_FindPlacenameService {
    /**
     * Service identifier placed after the api segment of every request URL built in
     * ConnectionRunnable.execute.
     */
    static  final String SERVICE = "soa.api.place.find-placename";

    /**
     * Result holder handed to onSuccess and onWarning; its message stays null until execute parses
     * a response or stores an ERROR placeholder.
     */
    public static class ParametersOut implements IServiceParametersOut {
	/**
	 * Gson target for the response body, filled by field name from the JSON, with data holding the
	 * list of matched places; getResponse, getMessage and getMessageCode are inherited from Bean
	 * and drive the dispatch in execute.
	 */
	public static class SimplifiedMessage extends Bean {
	    private String type;
	    private Authenticate authenticate;
	    private List<Place> data;
	    private String ticket;
	    private Paging paging;
	    public Authenticate getAuthenticate() {
		return this.authenticate;
	    }
	    public List<Place> getData() {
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
	    public void setAuthenticate(Authenticate authenticate) {
		this.authenticate = authenticate;
	    }
	    public void setData(List<Place> data) {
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

	private SimplifiedMessage message;
	public ParametersOut() {
	    super();
	    this.message = null;
	}
	public SimplifiedMessage getMessage() {
	    return message;
	}
	public void setMessage(SimplifiedMessage message) {
	    this.message = message;
	}
    }


    public static class ParametersIn implements IServiceParametersIn {
	/**
	 * Maps each declared parameter name to its Java type name for getParameterType; it is filled
	 * once by the static block with the same three names that getParametersNames returns.
	 */
	private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
	static {
	    ParametersIn.m_hmTypes.put("i_items", "java.lang.String");
	    ParametersIn.m_hmTypes.put("i_offset", "java.lang.String");
	    ParametersIn.m_hmTypes.put("i_name", "java.lang.String");
	}
	private boolean isAsync;
	private String scheduled;
	private String timezone;
	private String extra;
	private String i_items;
	private String i_offset;
	private String i_name;
	public ParametersIn() {
	    super();
	    this.isAsync = false;
	    this.scheduled = null;
	    this.timezone = null;

	    this.extra = null;

	    this.i_items = null;
	    this.i_offset = null;
	    this.i_name = null;

	}

	/**
	 * Gets a new Service from NewInstance on each call and runs it with this object as input;
	 * whether the call finishes before returning depends on the listener type, as Service.execute
	 * decides.
	 */
	public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
	    IService service = NewInstance.getInstance();
	    service.execute(auth, this, listener);
	}

	public String getExtraHeader() {
	    return this.extra;
	}
	public String getItems() {
	    return this.i_items;
	}
	public String getName() {
	    return this.i_name;
	}
	public String getOffset() {
	    return this.i_offset;
	}

	/**
	 * Returns the type name for a declared name and null for anything else, e.g. "i_name" gives
	 * "java.lang.String" while "name" gives null.
	 */
	public String getParameterType(String p_strName) {
	    return ParametersIn.m_hmTypes != null ? ParametersIn.m_hmTypes
		    .get(p_strName) : null;
	}

	/**
	 * Builds a new array on each call, in the same order as getParametersTypes; execute only
	 * checks that it is non-null before reading the fields.
	 */
	public String[] getParametersNames() {
	    final String[] array = { "i_items", "i_offset", "i_name", };
	    return array;
	}

	public String[] getParametersTypes() {
	    final String[] array = { "java.lang.String", "java.lang.String", "java.lang.String", };
	    return array;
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
	 * The setters return this so calls chain; a field left null is simply not sent, because
	 * execute adds an Extra only for non-null fields.
	 */
	public ParametersIn setItems(String i_items) {
	    this.i_items = i_items;
	    return this;
	}
	public ParametersIn setName(String i_name) {
	    this.i_name = i_name;
	    return this;
	}
	public ParametersIn setOffset(String i_offset) {
	    this.i_offset = i_offset;
	    return this;
	}

	/**
	 * Only sets the flag passed to retrieveGetString; the thread the request runs on is chosen by
	 * Service.execute from the listener type.
	 */
	public ParametersIn withAsynchronousExecution() {
	    this.isAsync = true;
	    return this;
	}

	public ParametersIn withExtra(String extra) {
	    this.extra = extra;
	    return this;
	}

	/**
	 * Stored as given and forwarded unchanged, together with the time zone, on the first request
	 * and on the retry.
	 */
	public ParametersIn withScheduleCron(String scheduled) {
	    this.scheduled = scheduled;
	    return this;
	}

	public ParametersIn withTimeZone(String timezone) {
	    this.timezone = timezone;
	    return this;
	}
    }


    public static class NewInstance {
	public static ParametersIn getInputData() {
	    // The cast holds because getParemetersInInstance names this file's ParametersIn as the
	    // class for the factory to create.
	    return (ParametersIn) getInstance().getParemetersInInstance();
	}

	public static IService getInstance() {
	    // The implementation name is set on the factory just before create, so these two calls
	    // must stay in this order for create to build this file's Service.
	    IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
	    factory.setImplementationClassName(Service.class.getName());
	    IService service = factory.create();
	    return service;
	}

	public static class Service implements IService {
	    public Service() {
		super();
	    }
	    /**
	     * Runs the request on the caller's thread unless the listener is an AsyncCallbackListener;
	     * then a new one-thread pool takes the task, and shutdown lets that task finish before the
	     * thread ends, so each async call uses its own pool.
	     */
	    public void execute(GeoQAuthenticate p_Auth,
		    IServiceParametersIn p_mapIn, ICallbackListener p_Listener) {
		try {
		    ConnectionRunnable command = new ConnectionRunnable(p_Auth,
			    p_mapIn, p_Listener);
		    if (p_Listener instanceof AsyncCallbackListener) {
			ExecutorService executor = Executors
				.newFixedThreadPool(1);
			executor.submit(command);
			executor.shutdown();
		    } else {
			command.execute();
		    }
		} catch (Exception e) {
		    // Exceptions that escape the command, or its construction, on the synchronous path end
		    // here and go to the caller's listener directly, not through the wrapper; on the async
		    // path run drops them instead.
		    p_Listener
			    .onError(new com.pelmerex.Error("-1", "Connection error"));
		}
	    }
	    public IServiceParametersIn getParemetersInInstance() {
		IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory
			.getInstance();
		factory.setImplementationClassName(ParametersIn.class.getName());
		IServiceParametersIn params = factory.create();
		return params;
	    }
	    public IServiceParametersOut getParemetersOutInstance() {
		IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory
			.getInstance();
		factory.setImplementationClassName(ParametersOut.class
			.getName());
		IServiceParametersOut params = factory.create();
		return params;
	    }


	    public class ConnectionRunnable implements Runnable {

		private GeoQAuthenticate auth;
		private IServiceParametersIn p_mapIn;
		private ICallbackListener listener;

		public ConnectionRunnable(GeoQAuthenticate auth,
			IServiceParametersIn p_mapIn, ICallbackListener listener) {
		    super();
		    this.auth = auth;
		    this.p_mapIn = p_mapIn;
		    // Every callback made inside execute goes through this SingleOutcomeListener built
		    // around the caller's listener, not through the listener itself.
		    this.listener = new com.pelmerex.SingleOutcomeListener(listener);
		}
		public void execute() {
		    ICallbackListener l;
		    com.pelmerex.Error e;
		    IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory
			    .getInstance();
		    factory.setImplementationClassName(ParametersOut.class
			    .getName());
		    // Created before the try so that every branch, including the ERROR placeholders,
		    // stores its message in the same object that onWarning or onSuccess receives.
		    final IServiceParametersOut out = factory.create();
		    try {
			// The base URL is joined straight to json/exec/, so it has to end with its own
			// separator; the result is base + json/exec/ + api + / + soa.api.place.find-placename.
			String sUrl = this.auth.getURL() + "json/exec/"
				+ this.auth.getApi() + "/" + SERVICE;
			ArrayList<Extra> lExtras = new ArrayList<Extra>();
			if (this.p_mapIn.getParametersNames() != null){
			    // The cast requires p_mapIn to be this file's ParametersIn, otherwise the
			    // ClassCastException ends in the Connection error. Each non-null field becomes an
			    // Extra named without its i_ prefix, in the order items, offset, name; e.g. items
			    // "20" and name "Lisboa" with offset unset give [items=20, name=Lisboa].
			    if(((ParametersIn)this.p_mapIn).getItems()!=null && ((ParametersIn)this.p_mapIn).getItems().getClass().getName().equals("java.lang.String")){
				String sPrmValue = ((ParametersIn)this.p_mapIn).getItems().toString();
				lExtras.add(new Extra("items", sPrmValue));
			    }
			    if(((ParametersIn)this.p_mapIn).getOffset()!=null && ((ParametersIn)this.p_mapIn).getOffset().getClass().getName().equals("java.lang.String")){
				String sPrmValue = ((ParametersIn)this.p_mapIn).getOffset().toString();
				lExtras.add(new Extra("offset", sPrmValue));
			    }
			    if(((ParametersIn)this.p_mapIn).getName()!=null && ((ParametersIn)this.p_mapIn).getName().getClass().getName().equals("java.lang.String")){
				String sPrmValue = ((ParametersIn)this.p_mapIn).getName().toString();
				lExtras.add(new Extra("name", sPrmValue));
			    }
			}
			Gson gson = new Gson();
			// A null return is handled as a failed call with an ERROR placeholder, not as an
			// exception.
			String sJson = Utility.getInstance().retrieveGetString(sUrl,
				this.auth.getToken(), this.p_mapIn.isAsync(),
				this.p_mapIn.getScheduled(),
				this.p_mapIn.getTimeZone(),
				this.p_mapIn.getExtraHeader(),
				lExtras);
			if (sJson == null) {
			    // The placeholder carries the text ERROR, and its own message code becomes the
			    // code of the reported error.
			    final ParametersOut.SimplifiedMessage smessage = new ParametersOut.SimplifiedMessage();
			    smessage.setMessage("ERROR");
			    ((ParametersOut) out).setMessage(smessage);
			    l = this.listener;
			    e = new com.pelmerex.Error(smessage.getMessageCode(), smessage.getMessage());
			    l.onError(e);
			    return;
			}
			try {
			    // Parse failures, exceptions from the re-login or the retry, and exceptions thrown
			    // by a listener callback inside this block all land in the catch below and are
			    // reported as an ERROR placeholder.
			    ParametersOut.SimplifiedMessage smessage = gson
				    .fromJson(sJson,
					    ParametersOut.SimplifiedMessage.class);
			    ((ParametersOut) out).setMessage(smessage);
			    if ("ERROR".equals(smessage.getResponse())) {
				// Only code 1006 with a non-null token leads to a re-login; any other ERROR, or
				// 1006 without a token, goes straight to onError with the server's code and
				// message.
				if ("1006".equals(smessage.getMessageCode())){
				    if(this.auth.getToken()!=null){
					// login automático.
					switch (this.auth.getUserType()) {
					case GeoQAuthenticate.APPLICATION_USER_AUTH:
					    this.auth.getLogin()
						    .loginAsApplication();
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
					// An unknown user type skips the login, but the request below is still
					// repeated with the current token.
					default:
					    break;
					}
					// Repetimos comando
					sJson = Utility.getInstance()
						.retrieveGetString(sUrl,
							this.auth.getToken(),
							this.p_mapIn.isAsync(),
							this.p_mapIn.getScheduled(),
							this.p_mapIn.getTimeZone(),
							this.p_mapIn.getExtraHeader(),
							lExtras);
					// The retry reads the token again, so a login above is what makes it differ
					// from the first request; the URL and the Extras are reused unchanged.
					if (sJson == null) {
					    smessage = new ParametersOut.SimplifiedMessage();
					    smessage.setMessage("ERROR");
					    ((ParametersOut) out).setMessage(smessage);
					    l = this.listener;
					    e = new com.pelmerex.Error(smessage.getMessageCode(), smessage.getMessage());
					    l.onError(e);
					    return;
					}
					try {
					    smessage = gson
						    .fromJson(sJson,
							    ParametersOut.SimplifiedMessage.class);
					    ((ParametersOut) out).setMessage(smessage);
					    // The second response is dispatched once: a second 1006 goes to onError
					    // like any other ERROR, so the retry cannot loop.
					    if ("ERROR".equals(smessage
						    .getResponse())) {
						this.listener
							.onError(new com.pelmerex.Error(
								smessage.getMessageCode(),
								smessage.getMessage()));
						return;
					    }
					    if ("WARNING".equals(smessage
						    .getResponse())) {
						this.listener
							.onWarning(out);
						return;
					    }
					    if ("OK".equals(smessage
						    .getResponse()))
						    this.listener
							    .onSuccess(out);
					    else
					        this.listener.onError(new com.pelmerex.Error(smessage.getMessageCode(), smessage.getMessage()));

					} catch (Exception e2) {
					    // There is no return here; control leaves the nested blocks and reaches
					    // the return after the dispatch, so the Connection error at the end is not
					    // sent as well.
					    smessage = new ParametersOut.SimplifiedMessage();
					    smessage.setMessage("ERROR");
					    ((ParametersOut) out).setMessage(smessage);
					    l = this.listener;
					    e = new com.pelmerex.Error(smessage.getMessageCode(), smessage.getMessage());
					    l.onError(e);
					}
				    }else{
					l = this.listener;
					e = new com.pelmerex.Error(smessage.getMessageCode(), smessage.getMessage());
					l.onError(e);
				    }
				}else{
				    l = this.listener;
				    e = new com.pelmerex.Error(smessage.getMessageCode(), smessage.getMessage());
				    l.onError(e);
				}
			    } else if ("WARNING".equals(smessage.getResponse())) {
				this.listener.onWarning(out);
			    } else if ("OK".equals(smessage.getResponse())) {
				this.listener.onSuccess(out);
			    } else {
			        this.listener.onError(new com.pelmerex.Error(smessage.getMessageCode(), smessage.getMessage()));
			    }
			    // ERROR, WARNING and OK each have their callback. Any other response value goes
			    // to onError.
			    return;
			} catch (Exception e1) {
			    ParametersOut.SimplifiedMessage smessage = new ParametersOut.SimplifiedMessage();
			    smessage.setMessage("ERROR");
			    ((ParametersOut) out).setMessage(smessage);
			    l = this.listener;
			    e = new com.pelmerex.Error(smessage.getMessageCode(), smessage.getMessage());
			    l.onError(e);
			    return;
			}
		    } catch (Exception ex) {
			// reported as a connection error below
		    }
		    // Reached only when the outer try throws before a return, such as while building the
		    // URL or inside the first retrieveGetString, and reported with code -1.
		    this.listener.onError(new com.pelmerex.Error("-1",
			    "Connection error"));
		}
		/**
		 * Entry point for the executor; an exception escaping execute is dropped here, so an async
		 * caller learns of a failure only through the callbacks that execute makes itself.
		 */
		public void run() {
		    try {
			execute();
		    } catch (Exception e) {
		    }
		}
	    }
	}
    }
}
