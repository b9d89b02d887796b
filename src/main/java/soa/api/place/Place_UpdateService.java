/*
 * Sends a place-update request to a remote JSON endpoint and reports the outcome through a
 * callback listener. Callers fill a ParametersIn with chained setters and call its execute, which
 * asks NewInstance for a factory-built Service. Service wraps the call in a ConnectionRunnable.
 * The runnable runs on its own single-thread executor when the listener is an
 * AsyncCallbackListener, and inline otherwise. It builds the URL from the authentication object,
 * sends non-null fields as named values, parses the JSON reply into
 * ParametersOut.SimplifiedMessage and maps its response to onSuccess, onWarning or onError,
 * logging in again and retrying once on message code "1006".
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

public interface Place_UpdateService 
{

	/**
	 * Used as the last fixed path element of the request URL, after "json/exec/" and the API value
	 * taken from the authentication object.
	 */
	public static final String SERVICE = "soa.api.place.update";

	/**
	 * Result object handed to onSuccess and onWarning; before any listener call its message is set
	 * either to the parsed reply or to a locally built message whose text is "ERROR".
	 */
	public static class ParametersOut implements IServiceParametersOut
	{
		private ParametersOut.SimplifiedMessage  message = null;
		
		public ParametersOut()
		{
			super();
		}
		
		public ParametersOut.SimplifiedMessage getMessage() 
		{
			return message;
		}
		public void setMessage(ParametersOut.SimplifiedMessage message) 
		{
			this.message = message;
		}
		
		/**
		 * Gson fills this from the reply JSON, matching the keys type, authenticate, data, ticket
		 * and paging to the fields of the same names; response, message code and message text are
		 * read through methods this class inherits from Bean.
		 */
		public static class SimplifiedMessage extends Bean
		{
			private String type = null;
			private Authenticate authenticate = null;
			private List<ResourceId> data = null;
			private String ticket = null;
			private Paging paging = null;
			
			public SimplifiedMessage()
			{
				super();
			}
			
	
			public Authenticate getAuthenticate()
			{
				return authenticate;
			}
	
			public List<ResourceId> getData()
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
	
			public void setAuthenticate( Authenticate authenticate )
			{
				this.authenticate = authenticate;
			}
			public void setData( List<ResourceId> data )
			{
				this.data = data;
			}
			public void setPaging( Paging paging )
			{
				this.paging = paging;
			}
			public void setTicket( String ticket )
			{
				this.ticket = ticket;
			}
			public void setType( String type )
			{
				this.type = type;
			}
		
		}
		
	}
	
	/**
	 * The i_ fields are the request values, sent as named values or, for the resource id, in the
	 * URL; isAsync, scheduled, timezone and extra are passed to the post call as separate
	 * arguments.
	 */
	public static class ParametersIn implements IServiceParametersIn
	{
		/**
		 * Static and filled once by the initializer below, so all instances share it; its keys
		 * must match the names returned by getParametersNames.
		 */
		private static HashMap<String, String> m_hmTypes = null;
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		/**
		 * Returned by getExtraHeader and set with withExtra, which is separate from i_extra, set
		 * with setExtra and sent as the named value "extra".
		 */
		private String extra = null;
		private String i_extra = null;
		private String i_longitude = null;
		private String i_description = null;
		private String i_layerId = null;
		private String i_url = null;
		private String i_latitude = null;
		private String i_resourceId = null;
		private String i_events = null;
		private String i_name = null;
		private String i_radius = null;
		
		static
		{
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_extra","java.lang.String");		
			m_hmTypes.put("i_longitude","java.lang.String");		
			m_hmTypes.put("i_description","java.lang.String");		
			m_hmTypes.put("i_layerId","java.lang.String");		
			m_hmTypes.put("i_url","java.lang.String");		
			m_hmTypes.put("i_latitude","java.lang.String");		
			m_hmTypes.put("i_resourceId","java.lang.String");		
			m_hmTypes.put("i_events","java.lang.String");		
			m_hmTypes.put("i_name","java.lang.String");		
			m_hmTypes.put("i_radius","java.lang.String");		
		}
		
		public ParametersIn()
		{
			super();
		}
		
		/**
		 * Builds a new Service for each call; whether the listener runs on the caller's thread
		 * depends on the listener's type, not on isAsync.
		 */
		public void execute( GeoQAuthenticate auth, ICallbackListener listener )
		{
			NewInstance.getInstance().execute(auth, this, listener);
		}
		
		public String getDescription(){
			return i_description;
		}
		
		public String getEvents(){
			return i_events;
		}
		
		public String getExtra(){
			return i_extra;
		}
		@Override
		public String getExtraHeader()
		{
			return extra;
		}
		public String getLatitude(){
			return i_latitude;
		}
		
		public String getLayerId(){
			return i_layerId;
		}
		
		public String getLongitude(){
			return i_longitude;
		}
		
		public String getName(){
			return i_name;
		}
		/**
		 * Looks the name up with its i_ prefix, so "i_name" gives "java.lang.String" while "name"
		 * gives null.
		 */
		@Override
		public String getParameterType(String prmName)
		{
			String type = null;
			
			if ( m_hmTypes != null )
			{
				type = m_hmTypes.get(prmName);
			}
			
			return type;
		}
		/**
		 * Index by index this must line up with getParametersTypes; both arrays hold ten entries
		 * in the same order.
		 */
		@Override
		public String[] getParametersNames()
		{
			return new String[] {"i_extra","i_longitude","i_description","i_layerId","i_url","i_latitude","i_resourceId","i_events","i_name","i_radius"};
		}
		@Override
		public String[] getParametersTypes()
		{
			return new String[] {"java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String","java.lang.String"};
		}
		public String getRadius(){
			return i_radius;
		}
		
		public String getResourceId(){
			return i_resourceId;
		}
		@Override
		public String getScheduled()
		{
			return scheduled;
		}
		@Override
		public String getTimeZone()
		{
			return timezone;
		}
		public String getUrl(){
			return i_url;
		}
		/**
		 * Only forwarded as an argument of the post call; threading is chosen in Service.execute
		 * by the listener's type.
		 */
		@Override
		public boolean isAsync()
		{
			return isAsync;
		}
		public ParametersIn setDescription( String __value__ ){
			i_description = __value__;
			return this;
		}
		
		public ParametersIn setEvents( String __value__ ){
			i_events = __value__;
			return this;
		}
		
		public ParametersIn setExtra( String __value__ ){
			i_extra = __value__;
			return this;
		}
		public ParametersIn setLatitude( String __value__ ){
			i_latitude = __value__;
			return this;
		}
		
		public ParametersIn setLayerId( String __value__ ){
			i_layerId = __value__;
			return this;
		}
		
		public ParametersIn setLongitude( String __value__ ){
			i_longitude = __value__;
			return this;
		}
		
		public ParametersIn setName( String __value__ ){
			i_name = __value__;
			return this;
		}
		public ParametersIn setRadius( String __value__ ){
			i_radius = __value__;
			return this;
		}
		
		public ParametersIn setResourceId( String __value__ ){
			i_resourceId = __value__;
			return this;
		}
		public ParametersIn setUrl( String __value__ ){
			i_url = __value__;
			return this;
		}
		
		/**
		 * Sets the flag to true; nothing on this object sets it back to false.
		 */
		public ParametersIn withAsynchronousExecution()
		{
			this.isAsync = true;
			return this;
		}
		public ParametersIn withExtra( String extra )
		{
			this.extra = extra;
			return this;
		}
		/**
		 * The string is stored as given and forwarded unparsed as the scheduled argument of the
		 * post call.
		 */
		public ParametersIn withScheduleCron( String scheduled )
		{
			this.scheduled = scheduled;
			return this;
		}
		public ParametersIn withTimeZone( String timezone )
		{
			this.timezone = timezone;
			return this;
		}
	}
	/**
	 * Static entry points that create the service and its input object through the shared
	 * factories.
	 */
	public static class NewInstance
	{
		/**
		 * The cast relies on getParemetersInInstance naming ParametersIn as the implementation
		 * class just before the factory creates the object.
		 */
		public static ParametersIn getInputData()
		{
			return (ParametersIn)getInstance().getParemetersInInstance();
		}
		/**
		 * The factory is obtained through getInstance and its implementation class is set right
		 * before create, so each call returns a fresh Service built from that name.
		 */
		public static IService getInstance()
		{
			IServiceFactory.ServiceFactory factory = IServiceFactory.ServiceFactory.getInstance();
			factory.setImplementationClassName(Service.class.getName() );
			IService service = factory.create();
			return service;
		}
		
		public static class Service implements IService
		{
			public class ConnectionRunnable implements Runnable {
				
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn parametersIn = null;
				private ICallbackListener listener = null;
				
				/**
				 * The caller's listener is wrapped in a SingleOutcomeListener, and every callback
				 * made by execute below goes through that wrapper.
				 */
				public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn parametersIn, ICallbackListener listener) 
				{
					this.auth = auth;
					this.parametersIn = parametersIn;
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}
				
				/**
				 * Performs one request and at most one retry, ending each path with exactly one
				 * listener call or a return after one.
				 */
				public void execute()
				{
					// Created before the try so that every error branch can store a message on it
					// before calling the listener.
					IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					factory.setImplementationClassName(ParametersOut.class.getName() );
					IServiceParametersOut parametersOut = factory.create();

					try 
					{
						// For example, if getURL returns "base/" and getApi returns "k", the URL
						// is "base/json/exec/k/soa.api.place.update".
						String url = auth.getURL()+"json/exec/"+auth.getApi()+"/"+SERVICE;
						// Named values posted with the request, in the order they are added below;
						// fields left null are omitted.
						ArrayList<Extra> __extra__ = new ArrayList<Extra>();
					
						if ( parametersIn != null )
						{
							if ( parametersIn.getParametersNames() != null ) 
							{

								// The getters return String, so in practice only the null test
								// decides whether a value is added.
								if ( ((ParametersIn)parametersIn).getExtra() != null
								  && ((ParametersIn)parametersIn).getExtra().getClass().getName().equals("java.lang.String") 
								    )    {
									__extra__.add( new Extra( "extra", ((ParametersIn)parametersIn).getExtra().toString() ) );									
								}
								
								if ( ((ParametersIn)parametersIn).getLongitude() != null
								  && ((ParametersIn)parametersIn).getLongitude().getClass().getName().equals("java.lang.String") 
								    )    {
									__extra__.add( new Extra( "longitude", ((ParametersIn)parametersIn).getLongitude().toString() ) );									
								}
								
								if ( ((ParametersIn)parametersIn).getDescription() != null
								  && ((ParametersIn)parametersIn).getDescription().getClass().getName().equals("java.lang.String") 
								    )    {
									__extra__.add( new Extra( "description", ((ParametersIn)parametersIn).getDescription().toString() ) );									
								}
								
								if ( ((ParametersIn)parametersIn).getLayerId() != null
								  && ((ParametersIn)parametersIn).getLayerId().getClass().getName().equals("java.lang.String") 
								    )    {
									__extra__.add( new Extra( "layerId", ((ParametersIn)parametersIn).getLayerId().toString() ) );									
								}
								
								if ( ((ParametersIn)parametersIn).getUrl() != null
								  && ((ParametersIn)parametersIn).getUrl().getClass().getName().equals("java.lang.String") 
								    )    {
									__extra__.add( new Extra( "url", ((ParametersIn)parametersIn).getUrl().toString() ) );									
								}
								
								if ( ((ParametersIn)parametersIn).getLatitude() != null
								  && ((ParametersIn)parametersIn).getLatitude().getClass().getName().equals("java.lang.String") 
								    )    {
									__extra__.add( new Extra( "latitude", ((ParametersIn)parametersIn).getLatitude().toString() ) );									
								}
								
								// The resource id goes into the path rather than the named values;
								// an id of "42" makes the URL end in "soa.api.place.update/42".
								if ( ((ParametersIn)parametersIn).getResourceId() != null
								   )	{
									url += "/"+((ParametersIn)parametersIn).getResourceId().toString();
								}
								
								if ( ((ParametersIn)parametersIn).getEvents() != null
								  && ((ParametersIn)parametersIn).getEvents().getClass().getName().equals("java.lang.String") 
								    )    {
									__extra__.add( new Extra( "events", ((ParametersIn)parametersIn).getEvents().toString() ) );									
								}
								
								if ( ((ParametersIn)parametersIn).getName() != null
								  && ((ParametersIn)parametersIn).getName().getClass().getName().equals("java.lang.String") 
								    )    {
									__extra__.add( new Extra( "name", ((ParametersIn)parametersIn).getName().toString() ) );									
								}
								
								if ( ((ParametersIn)parametersIn).getRadius() != null
								  && ((ParametersIn)parametersIn).getRadius().getClass().getName().equals("java.lang.String") 
								    )    {
									__extra__.add( new Extra( "radius", ((ParametersIn)parametersIn).getRadius().toString() ) );									
								}
							}
						}
					
						Gson gson = new Gson();
						// The token is read from auth at this moment; the same URL and named
						// values are reused unchanged if a retry follows.
						String receivedMessage = Utility.getInstance().retrievePostString( url, auth.getToken(),
												parametersIn.isAsync(), parametersIn.getScheduled(),
												parametersIn.getTimeZone(), parametersIn.getExtraHeader(), __extra__ );
						
						// With no reply, a message with text "ERROR" is built locally and the
						// error is created from that message's own code and text.
						if ( receivedMessage == null )
						{
							ParametersOut.SimplifiedMessage msgError = new ParametersOut.SimplifiedMessage();
							msgError.setMessage("ERROR");
							
							((ParametersOut)parametersOut).setMessage(msgError);
							
							listener.onError( new Error( msgError.getMessageCode(), msgError.getMessage() ) );
							return;
						}

						try 
						{
							// A reply that fails to parse, or any exception in the handling below,
							// lands in the parsing catch and is reported as an error.
							ParametersOut.SimplifiedMessage msg = gson.fromJson( receivedMessage , ParametersOut.SimplifiedMessage.class );
							
							((ParametersOut)parametersOut).setMessage( msg );
							
							// Responses are compared exactly; any value other than "ERROR",
							// "WARNING" or "OK", including null, ends in onError.
							if ( "ERROR".equals( msg.getResponse() ))
							{
								// On error 1006, log in again with the current user type and retry once
								if ( "1006".equals( msg.getMessageCode() ) && auth.getToken() != null )
								{
									// Chooses the login that matches the current user type; for a
									// type not listed no login happens, yet the retry still runs
									// with whatever token auth holds.
									switch( auth.getUserType() )
									{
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
									}
									
									// Re-reads auth.getToken(), so the retry carries any token the
									// login just set.
									receivedMessage = Utility.getInstance().retrievePostString( url, auth.getToken(),
											parametersIn.isAsync(), parametersIn.getScheduled(),
											parametersIn.getTimeZone(), parametersIn.getExtraHeader(), __extra__ );
									
									// A null reply on the retry is reported as an error, as on the
									// first request.
									if ( receivedMessage == null )
									{
										msg = new ParametersOut.SimplifiedMessage();
										msg.setMessage("ERROR");
										
										((ParametersOut)parametersOut).setMessage(msg);
										
										listener.onError( new Error( msg.getMessageCode(), msg.getMessage() ) );
										return;
									}
									
									try 
									{
										msg = gson.fromJson( receivedMessage , ParametersOut.SimplifiedMessage.class );
										
										((ParametersOut)parametersOut).setMessage( msg );
										
										// The retry's reply is handled like the first one but is
										// never retried again, which caps each execute at two
										// requests.
										if ( "ERROR".equals( msg.getResponse() ))
										{
											listener.onError( new Error( msg.getMessageCode(), msg.getMessage() ) );
											return;
										}
										else if ( "WARNING".equals( msg.getResponse() ))	{
											listener.onWarning( parametersOut );
											return;
										}
										else if ( "OK".equals( msg.getResponse() ))	{
											listener.onSuccess( parametersOut );
										} else {
											listener.onError(new Error(msg.getMessageCode(), msg.getMessage()));
											return;
										}
									}
									catch( Exception e )
									{
										msg = new ParametersOut.SimplifiedMessage();
										msg.setMessage("ERROR");
										
										((ParametersOut)parametersOut).setMessage(msg);

										listener.onError( new Error( msg.getMessageCode(), msg.getMessage() ) );
										return;
									}
								}
								else
									listener.onError( new Error( msg.getMessageCode(), msg.getMessage() ) );
							}
							else if ( "WARNING".equals( msg.getResponse() ))	{
								listener.onWarning( parametersOut );
							}
							else if ( "OK".equals( msg.getResponse() ))	{
								listener.onSuccess( parametersOut );
							} else {
								listener.onError(new Error(msg.getMessageCode(), msg.getMessage()));
							}
						}
						catch( Exception parsingJsonException )	{
							// A parsing or handling failure is reported like a missing reply, with
							// a locally built "ERROR" message.
							ParametersOut.SimplifiedMessage msg = new ParametersOut.SimplifiedMessage();
							msg.setMessage("ERROR");
							
							((ParametersOut)parametersOut).setMessage(msg);
							
							listener.onError( new Error( msg.getMessageCode(), msg.getMessage() ) );
							return;
						}
					}
					catch( Exception exception )
					{
						// Failures outside the inner try, such as from building the URL or from
						// the first post call, are reported as code "-1", "Connection error";
						// parametersOut then gets no message.
						listener.onError( new Error( "-1", "Connection error" ) );
					}
				}
				
				/**
				 * Executor entry point; execute already reports its own outcomes to the listener,
				 * and this catch only stops anything that escapes from going further.
				 */
				@Override
				public void run() {
					try 	{
						execute();
					} catch(Exception e){}
				}
			}
			
			/**
			 * For an AsyncCallbackListener a new single-thread pool is created per call; shutdown
			 * after submit still lets the submitted task finish and then lets the thread end, so
			 * this method returns at once. Other listeners run the request on the calling thread.
			 */
			@Override
			public void execute( GeoQAuthenticate auth, IServiceParametersIn parametersIn, ICallbackListener listener )
			{
				try
				{
					ConnectionRunnable connection = new ConnectionRunnable(auth, parametersIn, listener);
					if ( listener instanceof AsyncCallbackListener )	{
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(connection);
						executor.shutdown();
					}
					else {
						connection.execute();
					}
				}
				catch( Exception exception )
				{
					// Reached only if creating or submitting the runnable throws; it calls the
					// caller's listener directly, not the wrapper.
					listener.onError( new Error( "-1", "Connection error" ) );
					return;
				}
			}

			/**
			 * Follows the same factory pattern as getInstance, naming ParametersIn as the
			 * implementation class just before create.
			 */
			@Override
			public IServiceParametersIn getParemetersInInstance() 
			{
				IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				factory.setImplementationClassName( ParametersIn.class.getName() );
				return factory.create();
			}
			/**
			 * Returns a fresh ParametersOut through its factory, the same way execute creates the
			 * object it fills.
			 */
			@Override
			public IServiceParametersOut getParemetersOutInstance() 
			{
				IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				factory.setImplementationClassName( ParametersOut.class.getName() );
				return factory.create();
			}
		}
	}
}
