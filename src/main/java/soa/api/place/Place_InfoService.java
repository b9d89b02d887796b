/*
 * Fetches the details of one place by its resource ID through the platform's service interfaces. A
 * caller sets the ID on ParametersIn and calls execute, which gets a Service from NewInstance; the
 * Service runs a ConnectionRunnable on the caller's thread, or on a one-thread executor for an
 * AsyncCallbackListener. The runnable appends the ID to the request path, sends a GET with no
 * Extras through Utility, parses the JSON into ParametersOut.SimplifiedMessage with Gson and calls
 * onSuccess, onWarning or onError. An ERROR with code 1006 while a token is present causes one
 * re-login by user type and one repeated request.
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
import soa.api.common.services.Paging;

public interface Place_InfoService {
    /**
     * Service identifier placed after the api segment of the request URL, ahead of the resource
     * ID.
     */
    static  final String SERVICE = "soa.api.place.info";

    /**
     * Result holder for onSuccess and onWarning; its message stays null until execute stores a
     * parsed response or an ERROR placeholder.
     */
    public static class ParametersOut implements IServiceParametersOut {
	/**
	 * Gson target for the response, where data is a single Place rather than a list; getResponse,
	 * getMessage and getMessageCode come from Bean and decide which callback runs.
	 */
	public static class SimplifiedMessage extends Bean {
	    private String type;
	    private Authenticate authenticate;
	    private Place data;
	    private String ticket;
	    private Paging paging;
	    public Authenticate getAuthenticate() {
		return this.authenticate;
	    }
	    public Place getData() {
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
	    public void setData(Place data) {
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
	 * Holds the one declared parameter and its type name for getParameterType; getParametersNames
	 * returns the same name.
	 */
	private static HashMap<String, String> m_hmTypes = new HashMap<String, String>();
	static {
	    ParametersIn.m_hmTypes.put("i_resourceId", "java.lang.String");
	}
	private boolean isAsync;
	private String scheduled;
	private String timezone;
	private String extra;
	private String i_resourceId;
	public ParametersIn() {
	    super();
	    this.isAsync = false;
	    this.scheduled = null;
	    this.timezone = null;

	    this.extra = null;

	    this.i_resourceId = null;

	}

	/**
	 * Gets a new Service on each call and runs it with this object; the listener type decides
	 * whether the work happens before this returns.
	 */
	public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
	    IService service = NewInstance.getInstance();
	    service.execute(auth, this, listener);
	}

	public String getExtraHeader() {
	    return this.extra;
	}

	/**
	 * Returns null for any name other than "i_resourceId".
	 */
	public String getParameterType(String p_strName) {
	    return ParametersIn.m_hmTypes != null ? ParametersIn.m_hmTypes
		    .get(p_strName) : null;
	}

	public String[] getParametersNames() {
	    final String[] array = { "i_resourceId", };
	    return array;
	}

	public String[] getParametersTypes() {
	    final String[] array = { "java.lang.String", };
	    return array;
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
	 * Returns this so calls chain; a null ID leaves the request path without an ID segment.
	 */
	public ParametersIn setResourceId(String i_resourceId) {
	    this.i_resourceId = i_resourceId;
	    return this;
	}

	/**
	 * Only sets the flag passed to retrieveGetString; the thread is chosen by Service.execute from
	 * the listener type.
	 */
	public ParametersIn withAsynchronousExecution() {
	    this.isAsync = true;
	    return this;
	}

	public ParametersIn withExtra(String extra) {
	    this.extra = extra;
	    return this;
	}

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
	    // class to create.
	    return (ParametersIn) getInstance().getParemetersInInstance();
	}

	public static IService getInstance() {
	    IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
	    // The class name has to be set on the factory before create for it to build this file's
	    // Service.
	    factory.setImplementationClassName(Service.class.getName());
	    IService service = factory.create();
	    return service;
	}

	public static class Service implements IService {
	    public Service() {
		super();
	    }
	    /**
	     * An AsyncCallbackListener gets a new one-thread pool per call, shut down right after
	     * submit so its thread ends once the task is done; any other listener runs the request on
	     * the caller's thread.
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
		    // Exceptions escaping the command on the synchronous path go to the caller's listener
		    // directly, bypassing the wrapper used inside the runnable.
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
		    // around the caller's listener.
		    this.listener = new com.pelmerex.SingleOutcomeListener(listener);
		}
		public void execute() {
		    ICallbackListener l;
		    com.pelmerex.Error e;
		    IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory
			    .getInstance();
		    factory.setImplementationClassName(ParametersOut.class
			    .getName());
		    // Created up front so that every branch stores its message in the same object later
		    // handed to onWarning or onSuccess.
		    final IServiceParametersOut out = factory.create();
		    try {
			String sUrl = this.auth.getURL() + "json/exec/"
				+ this.auth.getApi() + "/" + SERVICE;
			ArrayList<Extra> lExtras = new ArrayList<Extra>();
			if (this.p_mapIn.getParametersNames() != null){
			    // The cast requires this file's ParametersIn, otherwise the request ends in the
			    // Connection error. The ID is appended to the path as given, not sent as an Extra,
			    // so lExtras stays empty; e.g. ID "abc" turns .../soa.api.place.info into
			    // .../soa.api.place.info/abc.
			    if(((ParametersIn)this.p_mapIn).getResourceId()!=null){
				String resId = ((ParametersIn)this.p_mapIn).getResourceId().toString();
				sUrl = sUrl + "/"+resId;
			    }
			}
			Gson gson = new Gson();
			String sJson = Utility.getInstance().retrieveGetString(sUrl,
				this.auth.getToken(), this.p_mapIn.isAsync(),
				this.p_mapIn.getScheduled(),
				this.p_mapIn.getTimeZone(),
				this.p_mapIn.getExtraHeader(),
				lExtras);
			// A null body is reported as an ERROR placeholder whose own message code becomes the
			// error code.
			if (sJson == null) {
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
			    // by a callback inside this block are caught below and reported as an ERROR
			    // placeholder.
			    ParametersOut.SimplifiedMessage smessage = gson
				    .fromJson(sJson,
					    ParametersOut.SimplifiedMessage.class);
			    ((ParametersOut) out).setMessage(smessage);
			    if ("ERROR".equals(smessage.getResponse())) {
				// Only code 1006 with a non-null token leads to a re-login and retry; every other
				// ERROR goes to onError with the server's code and message.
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
					// With an unknown user type no login happens, yet the request is still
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
					// The retry reuses the URL that already carries the resource ID, and reads the
					// token again after the login.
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
					    // The second response is dispatched once, so a repeated 1006 is reported
					    // as a plain error rather than retried.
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
					    // Without a return here, control still reaches the return after the
					    // dispatch, so no Connection error follows.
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
		    // Reached when the outer try throws before any return, e.g. while building the URL or
		    // inside the first retrieveGetString, and reported with code -1.
		    this.listener.onError(new com.pelmerex.Error("-1",
			    "Connection error"));
		}
		/**
		 * Executor entry point; exceptions escaping execute are dropped, so async callers hear
		 * only the callbacks execute makes.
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
