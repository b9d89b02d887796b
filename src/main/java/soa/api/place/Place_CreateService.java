/*
 * Builds and sends a request to create a place: callers fill a ParametersIn, run it through a
 * Service, and get the outcome back on an ICallbackListener. Service.execute wraps the auth, the
 * parameters and the listener in a ConnectionRunnable. It runs that task either on a one-thread
 * executor or on the caller's thread. The runnable turns every non-null input into an Extra and
 * POSTs the list with the auth token. It parses the JSON reply into
 * ParametersOut.SimplifiedMessage and reports it as success, warning or error. A "1006" error
 * triggers one re-login and one retry.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

/**
 * Groups the service name, the service implementation and the in and out parameter types under one
 * name.
 */
public interface Place_CreateService
{

    /**
     * Used as the last segment of the request URL built in ConnectionRunnable.execute.
     */
    public final static String SERVICE = "soa.api.place.create";

    public static class NewInstance
    {
        /**
         * Builds a fresh Service and asks it for an input object. The cast holds because
         * getParemetersInInstance configures the factory with ParametersIn's class name.
         */
        public static ParametersIn getInputData()
        {
            return (ParametersIn) getInstance().getParemetersInInstance();
        }

        /**
         * Each call sets the factory's implementation class name to Service before create, so the
         * returned IService runs this file's ConnectionRunnable.
         */
        public static IService getInstance()
        {
            IServiceFactory.ServiceFactory f = IServiceFactory.ServiceFactory.getInstance();
            f.setImplementationClassName(Service.class.getName());
            IService oInstance = f.create();
            return oInstance;
        }

        public static class Service implements IService
        {
		 /**
		  * The listener's runtime type picks the threading. An AsyncCallbackListener gets the work
		  * on a background thread, so this method returns before any callback. Any other listener
		  * is called back before execute returns.
		  */
		 public void execute(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, ICallbackListener p_listener) 
		 {
            try
            {
			  ConnectionRunnable task = new ConnectionRunnable(p_auth, p_mapIn, p_listener);
              if(p_listener instanceof AsyncCallbackListener) 
              {
	            // A new single-thread pool is made for each call, so concurrent async calls do not
	            // queue behind one another.
	            ExecutorService executor = Executors.newFixedThreadPool(1);
	            executor.submit((Runnable)task);
	            // shutdown lets the task already submitted finish and stops the pool from taking
	            // more, so its thread ends once the request is done.
	            executor.shutdown();
              }
              else
              {
                 // Runs on the caller's thread. Exceptions that escape the task's own handling
                 // reach the catch below instead of being swallowed as in run.
                 task.execute();
              }
            }
            catch(Exception e)
            {
			   // Only failures in building or starting the task get here. Failures inside the
			   // request are reported by the runnable itself.
			   Error error = new Error("-1", "Connection error");
               p_listener.onError(error);
            }
		}
        
        /**
         * Sets the factory's class name to ParametersIn right before create, so getInputData's
         * cast is valid.
         */
        public IServiceParametersIn getParemetersInInstance()
        {
          IServiceParametersIn p_mapIn = null;
          IServiceParametersInFactory.ServiceParametersInFactory f = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
          f.setImplementationClassName(ParametersIn.class.getName());
          p_mapIn = f.create();
          return p_mapIn;
        }

        /**
         * Same pattern as the input factory, bound to ParametersOut.
         */
        public IServiceParametersOut getParemetersOutInstance()
        {
          IServiceParametersOut p_mapOut = null;
          IServiceParametersOutFactory.ServiceParametersOutFactory f = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
          f.setImplementationClassName(ParametersOut.class.getName());
          p_mapOut = f.create();
          return p_mapOut;
        }
    
    /**
     * Does one request/response cycle for the create-place call. It keeps the auth, the input and
     * the wrapped listener given at construction.
     */
    public class ConnectionRunnable implements Runnable
    {
     private GeoQAuthenticate auth = null;
     private IServiceParametersIn p_mapIn = null;
     private ICallbackListener listener = null;

    public ConnectionRunnable(GeoQAuthenticate p_auth, IServiceParametersIn p_mapIn, ICallbackListener p_listener)
    {
        this.auth = p_auth;
        this.p_mapIn = p_mapIn;
        // The caller's listener is never used directly. Every outcome below goes through this
        // SingleOutcomeListener wrapper.
        this.listener = new com.pelmerex.SingleOutcomeListener(p_listener);
    }
    /**
     * Flow: build the URL and the parameter list, POST, then dispatch on the reply's response
     * field. An "ERROR" with code "1006" re-logs in and posts the same list once more. Each exit
     * path hands the listener an Error, or ParametersOut through onWarning or onSuccess.
     */
    public void execute()
    {
        IServiceParametersOut p_mapOut = null;
        IServiceParametersOutFactory.ServiceParametersOutFactory f = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
        f.setImplementationClassName(ParametersOut.class.getName());
        p_mapOut = f.create();
        try
        {
          // With a base of "<base>" and an api of "v2", the URL is
          // "<base>json/exec/v2/soa.api.place.create". The base must therefore end with its own
          // separator.
          String url = this.auth.getURL()+"json/exec/"+this.auth.getApi()+"/"+SERVICE;
          ArrayList<Extra> list = new ArrayList<Extra>();
          // p_mapIn is cast to ParametersIn below. Any other IServiceParametersIn throws
          // ClassCastException, which the outer catch reports as "Connection error".
          if(this.p_mapIn != null && this.p_mapIn.getParametersNames() != null)
          {
             // Each field adds an Extra only when non-null, keyed by its name without the "i_"
             // prefix. The getters return String, so the class-name test passes for any set value.
             // Example: with only latitude and name set, the list is [latitude, name], in the
             // order of these checks.
             if(((ParametersIn)this.p_mapIn).getExtra() != null && ((ParametersIn)this.p_mapIn).getExtra().getClass().getName().equals("java.lang.String"))
            {
                list.add(new Extra("extra", ((ParametersIn)this.p_mapIn).getExtra().toString()));
            }
             if(((ParametersIn)this.p_mapIn).getLongitude() != null && ((ParametersIn)this.p_mapIn).getLongitude().getClass().getName().equals("java.lang.String"))
            {
                list.add(new Extra("longitude", ((ParametersIn)this.p_mapIn).getLongitude().toString()));
            }
             if(((ParametersIn)this.p_mapIn).getDescription() != null && ((ParametersIn)this.p_mapIn).getDescription().getClass().getName().equals("java.lang.String"))
            {
                list.add(new Extra("description", ((ParametersIn)this.p_mapIn).getDescription().toString()));
            }
             if(((ParametersIn)this.p_mapIn).getLayerId() != null && ((ParametersIn)this.p_mapIn).getLayerId().getClass().getName().equals("java.lang.String"))
            {
                list.add(new Extra("layerId", ((ParametersIn)this.p_mapIn).getLayerId().toString()));
            }
             if(((ParametersIn)this.p_mapIn).getKey() != null && ((ParametersIn)this.p_mapIn).getKey().getClass().getName().equals("java.lang.String"))
            {
                list.add(new Extra("key", ((ParametersIn)this.p_mapIn).getKey().toString()));
            }
             if(((ParametersIn)this.p_mapIn).getUrl() != null && ((ParametersIn)this.p_mapIn).getUrl().getClass().getName().equals("java.lang.String"))
            {
                list.add(new Extra("url", ((ParametersIn)this.p_mapIn).getUrl().toString()));
            }
             if(((ParametersIn)this.p_mapIn).getLatitude() != null && ((ParametersIn)this.p_mapIn).getLatitude().getClass().getName().equals("java.lang.String"))
            {
                list.add(new Extra("latitude", ((ParametersIn)this.p_mapIn).getLatitude().toString()));
            }
             if(((ParametersIn)this.p_mapIn).getEvents() != null && ((ParametersIn)this.p_mapIn).getEvents().getClass().getName().equals("java.lang.String"))
            {
                list.add(new Extra("events", ((ParametersIn)this.p_mapIn).getEvents().toString()));
            }
             if(((ParametersIn)this.p_mapIn).getName() != null && ((ParametersIn)this.p_mapIn).getName().getClass().getName().equals("java.lang.String"))
            {
                list.add(new Extra("name", ((ParametersIn)this.p_mapIn).getName().toString()));
            }
             if(((ParametersIn)this.p_mapIn).getRadius() != null && ((ParametersIn)this.p_mapIn).getRadius().getClass().getName().equals("java.lang.String"))
            {
                list.add(new Extra("radius", ((ParametersIn)this.p_mapIn).getRadius().toString()));
            }
          }                 
          Gson gson = new Gson();
          // The scheduling, time-zone and extra-header values come from the with... builder
          // methods on ParametersIn, not from the list of Extras.
          String jsonOutputResponse = Utility.getInstance().retrievePostString(
                     url, 
                     this.auth.getToken(),
                     this.p_mapIn.isAsync(),
                     this.p_mapIn.getScheduled(),
                     this.p_mapIn.getTimeZone(),
                     this.p_mapIn.getExtraHeader(),
                     list);
          // A null reply becomes a synthetic message whose text is "ERROR". The listener gets an
          // Error built from that message.
          if(jsonOutputResponse == null)
          {
            ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
            message.setMessage("ERROR");
            ((ParametersOut)p_mapOut).setMessage(message);
		    Error error = new Error(message.getMessageCode(), message.getMessage());
		    this.listener.onError(error);
          }
          else
          {
            try
            {
            // Gson fills the fields by name from the JSON. If Gson returns null, for example on an
            // empty reply, getResponse below throws and the catch at the end reports "ERROR".
            ParametersOut.SimplifiedMessage message = gson.fromJson(jsonOutputResponse, ParametersOut.SimplifiedMessage.class);
            // Create output map
            ((ParametersOut)p_mapOut).setMessage(message);
			// The response field decides the callback. "ERROR", "WARNING" and "OK" are handled,
			// and any other value, null included, also ends in onError.
			if("ERROR".equals(message.getResponse())) 
            {
              // Re-login only happens for code "1006" while a token is held. The switch refreshes
              // auth by user type, and an unmatched type skips login but still retries. The retry
              // reads this.auth.getToken() again, so it sends whatever token the login left there.
              if("1006".equals(message.getMessageCode()) && this.auth.getToken() != null) 
              {   
                  // Login again according to the user type
                switch (this.auth.getUserType()) {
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
                // Execute again
          
                jsonOutputResponse = Utility.getInstance().retrievePostString(
                         url,
                         this.auth.getToken(),
                         this.p_mapIn.isAsync(),
                         this.p_mapIn.getScheduled(),
                         this.p_mapIn.getTimeZone(),
                         this.p_mapIn.getExtraHeader(),
                         list); 
                // The retry's outcome is final: a second "1006" is reported as an error, not
                // retried again.
                if(jsonOutputResponse == null)
                {
                   message = new ParametersOut.SimplifiedMessage();
                   message.setMessage("ERROR");
                   ((ParametersOut)p_mapOut).setMessage(message);
                   Error error = new Error(message.getMessageCode(), message.getMessage());
                   this.listener.onError(error);
                   return;
                }
                else
                {
                  try
                  {
                     // Replaces the first reply's message in p_mapOut, so callers only see the
                     // retried result.
                     message = gson.fromJson(jsonOutputResponse, ParametersOut.SimplifiedMessage.class);
                     // Create output map
                     ((ParametersOut)p_mapOut).setMessage(message);
        			if("ERROR".equals(message.getResponse())) 
                    {
	                   	Error error = new Error(message.getMessageCode(), message.getMessage());
		                this.listener.onError(error);
                        return;
                    }
                	else if("WARNING".equals(message.getResponse()))
                	{
                	    this.listener.onWarning(p_mapOut);
                        return;
                	}
                	else if("OK".equals(message.getResponse())) 
                	{
                	    this.listener.onSuccess(p_mapOut);
                        return;
                	} else {
                		// An unrecognised response on the retry is still an error. It falls
                		// through to the return below.
                		this.listener.onError(new Error(message.getMessageCode(), message.getMessage()));
                	}
                  }catch(Exception ex){
                    // A parse or callback failure during the retry is reported as a generic
                    // "ERROR" message.
                    message = new ParametersOut.SimplifiedMessage();
                    message.setMessage("ERROR");
                    ((ParametersOut)p_mapOut).setMessage(message);
		            Error error = new Error(message.getMessageCode(), message.getMessage());
		            this.listener.onError(error);
                  }
                  // Every path of the retry ends here, so the first-pass error below is never sent
                  // after a retry.
                  return;
                }
              }

		      // Reached for a first-pass "ERROR" that is not a refreshable "1006", or when no
		      // token is held.
		      Error error = new Error(message.getMessageCode(), message.getMessage());
		      this.listener.onError(error);
            }
            else if("WARNING".equals(message.getResponse()))
            {
                this.listener.onWarning(p_mapOut);
            }
            else if("OK".equals(message.getResponse())) 
            {
                this.listener.onSuccess(p_mapOut);
            } else {
                // Unknown or missing response values on the first pass are also treated as errors.
                this.listener.onError(new Error(message.getMessageCode(), message.getMessage()));
            }
            
            } catch(Exception ex) {
                // Any exception while parsing or dispatching the first reply is reported as a
                // synthetic "ERROR" message rather than "Connection error".
                ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
                message.setMessage("ERROR");
                ((ParametersOut)p_mapOut).setMessage(message);
	            Error error = new Error(message.getMessageCode(), message.getMessage());
	            this.listener.onError(error);
            }
          }
		}catch(Exception ex)
        {
		   // Catches failures before a reply is processed, such as building the URL, casting the
		   // input or the POST itself.
		   Error error = new Error("-1", "Connection error");
		   this.listener.onError(error);
        }
    }
    @Override
    public void run(){
		// This is the executor entry point. Anything execute lets escape is discarded here, so on
		// the async path the listener only hears what execute reports itself.
		try
		{
		 this.execute();
		}catch(Exception e){}
    }
}
        }
    }

    /**
     * Holds the parsed reply handed to onWarning and onSuccess. It has no other state.
     */
    public static class ParametersOut implements IServiceParametersOut
    {
        private SimplifiedMessage message = null;

        public SimplifiedMessage getMessage()
        {
            return message;
        }

        public void setMessage(SimplifiedMessage p_message)
        {
            message = p_message;
        }

        /**
         * The JSON shape of the reply. The response, message code and message text used for
         * dispatch come from Bean, and these fields carry the rest of the payload.
         */
        public static class SimplifiedMessage extends Bean
        {
            private String type = null;
            private Authenticate authenticate = null;
            /**
             * On success this holds the Place as returned in the reply.
             */
            private Place data = null;
            private String ticket = null;
            private Paging paging = null;
            public Authenticate getAuthenticate()
            {
                return authenticate;
            }
            public Place getData()
            {
                return data;
            }
            public Paging getPaging()
            {
                return paging;
            }
            public String getTicket()
            {
                return ticket;
            }
            public String getType()
            {
                return type;
            }
            public void setAuthenticate(Authenticate authenticate)
            {
                this.authenticate = authenticate;
            }
            public void setData(Place data)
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

    public static class ParametersIn implements IServiceParametersIn
    {
		/**
		 * Maps each parameter name to its Java type. getParameterType reads it, and it is filled
		 * once when the class loads.
		 */
		private static HashMap<String, String> m_hmTypes;
        public ParametersIn()
        {
        }

        static
        {
		  m_hmTypes = new HashMap<String, String>();
		  m_hmTypes.put("i_extra", "java.lang.String");
		  m_hmTypes.put("i_longitude", "java.lang.String");
		  m_hmTypes.put("i_description", "java.lang.String");
		  m_hmTypes.put("i_layerId", "java.lang.String");
		  m_hmTypes.put("i_key", "java.lang.String");
		  m_hmTypes.put("i_url", "java.lang.String");
		  m_hmTypes.put("i_latitude", "java.lang.String");
		  m_hmTypes.put("i_events", "java.lang.String");
		  m_hmTypes.put("i_name", "java.lang.String");
		  m_hmTypes.put("i_radius", "java.lang.String");
		}
		
		/**
		 * Returns a new array on each call. Its order matches getParametersTypes index by index,
		 * so the two must change together.
		 */
		@Override
		public String[] getParametersNames() {
			return new String[] { 
				"i_extra", 
				"i_longitude", 
				"i_description", 
				"i_layerId", 
				"i_key", 
				"i_url", 
				"i_latitude", 
				"i_events", 
				"i_name", 
				"i_radius" 
			};
		}

		@Override
		public String[] getParametersTypes() {

			// Ten entries, one per name in getParametersNames, all String.
			return new String[] { 
				"java.lang.String", 
				"java.lang.String", 
				"java.lang.String", 
				"java.lang.String", 
				"java.lang.String", 
				"java.lang.String", 
				"java.lang.String", 
				"java.lang.String", 
				"java.lang.String", 
				"java.lang.String" 
			};
		}

		/**
		 * Unknown names, and names of the with... settings, return null because only the ten "i_"
		 * parameters are in the map.
		 */
		@Override
		public String getParameterType(String p_parameterName) {
			String s = null;
			if(m_hmTypes != null)
			{
				s = m_hmTypes.get(p_parameterName);
			}
			return s;
		}
        /**
         * Shortcut that builds a new Service and runs it with this object as input. The listener
         * type still decides sync or async.
         */
        public void execute(GeoQAuthenticate p_auth, ICallbackListener p_callback)
        {
            NewInstance.getInstance().execute(p_auth, this, p_callback);
        }
		/**
		 * Defaults to false. It is only ever switched on, and is passed to the POST call, not used
		 * to pick threading.
		 */
		private boolean isAsync = false;
		@Override
		public boolean isAsync() {
			return isAsync;
		}
		public ParametersIn withAsynchronousExecution()
		{
		   isAsync = true;
		   return this;
		}
		/**
		 * Passed through to the POST call as is. Null means no schedule is sent.
		 */
		private String scheduled = null;
		@Override
		public String getScheduled() {
			return scheduled;
		}
		public ParametersIn withScheduleCron(String scheduled)
		{
			this.scheduled = scheduled;
			return this;
		}

		/**
		 * Passed to the POST call next to the schedule. No format is checked here.
		 */
		private String timezone = null;

		@Override
		public String getTimeZone() {
			return timezone;
		}
		public ParametersIn withTimeZone(String timezone)
		{
			this.timezone = timezone;
			return this;
		}
		/**
		 * This is the extra header value returned by getExtraHeader. It is separate from i_extra,
		 * which setExtra fills and which is sent as the "extra" body parameter.
		 */
		private String extra = null;
		public ParametersIn withExtra(String extra)
		{
			this.extra = extra;
			return this;
		}
		@Override
		public String getExtraHeader() {
			return extra;
		}


        /**
         * Sent as the "extra" Extra when non-null. Set it through setExtra, not withExtra.
         */
        private String i_extra = null;
        public String getExtra()
        {
            return i_extra;
        }
        /**
         * Each setter returns this so calls can be chained, such as
         * setName(...).setLatitude(...).execute(auth, listener).
         */
        public ParametersIn setExtra(String extra)
        {
           i_extra = extra;
           return this;
        }
        private String i_longitude = null;
        public String getLongitude()
        {
            return i_longitude;
        }
        public ParametersIn setLongitude(String longitude)
        {
           i_longitude = longitude;
           return this;
        }
        private String i_description = null;
        public String getDescription()
        {
            return i_description;
        }
        public ParametersIn setDescription(String description)
        {
           i_description = description;
           return this;
        }
        private String i_layerId = null;
        public String getLayerId()
        {
            return i_layerId;
        }
        public ParametersIn setLayerId(String layerId)
        {
           i_layerId = layerId;
           return this;
        }
        private String i_key = null;
        public String getKey()
        {
            return i_key;
        }
        public ParametersIn setKey(String key)
        {
           i_key = key;
           return this;
        }
        private String i_url = null;
        public String getUrl()
        {
            return i_url;
        }
        public ParametersIn setUrl(String url)
        {
           i_url = url;
           return this;
        }
        private String i_latitude = null;
        public String getLatitude()
        {
            return i_latitude;
        }
        public ParametersIn setLatitude(String latitude)
        {
           i_latitude = latitude;
           return this;
        }
        private String i_events = null;
        public String getEvents()
        {
            return i_events;
        }
        public ParametersIn setEvents(String events)
        {
           i_events = events;
           return this;
        }
        private String i_name = null;
        public String getName()
        {
            return i_name;
        }
        public ParametersIn setName(String name)
        {
           i_name = name;
           return this;
        }
        /**
         * Coordinates and radius are plain strings here. No numeric parsing or range check happens
         * before they are sent.
         */
        private String i_radius = null;
        public String getRadius()
        {
            return i_radius;
        }
        public ParametersIn setRadius(String radius)
        {
           i_radius = radius;
           return this;
        }

    }
}
