/*
 * Builds a nearby-place query, sends it to a remote JSON service and passes the parsed reply to a
 * callback listener. A caller gets a ParametersIn from NewInstance.getInputData, sets longitude,
 * latitude, distance and layer id plus optional async, schedule, time zone and extra-header
 * options, then calls execute. That call reaches Service, which wraps the work in a
 * ConnectionRunnable and runs it inline or on a one-thread executor, depending on the listener
 * type. The runnable turns the inputs into Extra query values, issues a GET through Utility,
 * parses the reply with Gson into SimplifiedMessage and routes it to onSuccess, onWarning or
 * onError by its response status.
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

/*
 * Place search nearby.
 */
public interface Place_NearbyService
{
	/**
	 * Appended after the API segment of the request URL; with auth URL "B/" and API "A", the
	 * request goes to "B/json/exec/A/soa.api.place.nearby".
	 */
	public static final String SERVICE = "soa.api.place.nearby";
	
	/**
	 * Result holder handed to onSuccess and onWarning; its message is the parsed reply, or a
	 * placeholder whose message text is "ERROR" when the reply is missing or cannot be parsed.
	 */
	public static class ParametersOut implements IServiceParametersOut
	{
		private SimplifiedMessage message = null;
		
		public SimplifiedMessage getMessage()
		{
			return this.message;
		}
		
		public void setMessage ( SimplifiedMessage _message )
		{
			this.message = _message;
		}
		
		/**
		 * Gson target for the reply, filled by field name, so these field names must match the
		 * JSON keys; the status, code and text read in ConnectionRunnable come through getters
		 * inherited from Bean.
		 */
		public static class SimplifiedMessage extends Bean
		{
		
			private String type = null;
			private Authenticate authenticate = null;
			/**
			 * Places found near the point; stays null when the reply has no data key.
			 */
			private List<Place> data = null;
			private String ticket = null;
			private Paging paging = null;
			
			
			
			
			public Authenticate getAuthenticate()
			{
				return this.authenticate;
			}
			
			
			public List<Place> getData()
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
			
			
			public void setAuthenticate( Authenticate authenticate_ )
			{
				this.authenticate = authenticate_;
			}
			
			public void setData( List<Place> data_ )
			{
				this.data = data_;
			}
			
			public void setPaging( Paging paging_ )
			{
				this.paging = paging_;
			}
			
			public void setTicket( String ticket_ )
			{
				this.ticket = ticket_;
			}
			
			public void setType( String type_ )
			{
				this.type = type_;
			}
			
		}
		
	}
	
	/**
	 * Fluent input builder whose setters return this so calls can be chained; the four query
	 * values are plain strings and are sent unchanged.
	 */
	public static class ParametersIn implements IServiceParametersIn
	{
		
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		/**
		 * Static table shared by all instances and filled once by the static block; its keys must
		 * match getParametersNames, or getParameterType returns null for that name.
		 */
		private static HashMap<String, String> m_hmTypes = new HashMap<String,String>();
		
		static
		{
			
			m_hmTypes.put("i_longitude","java.lang.String");
			m_hmTypes.put("i_layerId","java.lang.String");
			m_hmTypes.put("i_distance","java.lang.String");
			m_hmTypes.put("i_latitude","java.lang.String");
		}
		
		private String i_longitude = null;
		private String i_layerId = null;
		private String i_distance = null;
		private String i_latitude = null;
		
		
		/**
		 * Gets a new Service through the factory and passes this object as its input, so the
		 * outcome arrives only through the listener.
		 */
		public void execute ( GeoQAuthenticate auth, ICallbackListener listener  )
		{
			NewInstance.getInstance().execute(auth, this, listener);
		}
		
		
		public String getDistance()
		{
			return this.i_distance;
		}
		
		
		
		@Override
		public String getExtraHeader()
		{
			return this.extra;
		}
		
		
		public String getLatitude()
		{
			return this.i_latitude;
		}
		
		
		public String getLayerId()
		{
			return this.i_layerId;
		}
		
		
		public String getLongitude()
		{
			return this.i_longitude;
		}
		
		
		
		@Override
		public String getParameterType( String parameterName )
		{
			// A name missing from the table yields null, for example "longitude" without the "i_"
			// prefix.
			return (ParametersIn.m_hmTypes!=null)?ParametersIn.m_hmTypes.get(parameterName):null;
		}
		
		
		@Override
		public String[] getParametersNames()
		{
			// Order must line up index for index with getParametersTypes; a new array is built on
			// every call.
			return new String[] {"i_longitude","i_layerId","i_distance","i_latitude"};
		}
		
		
		@Override
		public String[] getParametersTypes()
		{
			return new String[] {"java.lang.String","java.lang.String","java.lang.String","java.lang.String"};
		}
		
		
		@Override
		public String getScheduled()
		{
			return this.scheduled;
		}
		
		@Override
		public String getTimeZone()
		{
			return this.timezone;
		}
		
		
		@Override
		public boolean isAsync()
		{
			return this.isAsync;
		}
		
		
		public ParametersIn setDistance( String i_distance_ )
		{
			this.i_distance = i_distance_;
			return this;
		}
		
		
		
		public ParametersIn setLatitude( String i_latitude_ )
		{
			this.i_latitude = i_latitude_;
			return this;
		}
		
		
		public ParametersIn setLayerId( String i_layerId_ )
		{
			this.i_layerId = i_layerId_;
			return this;
		}
		
		
		public ParametersIn setLongitude( String i_longitude_ )
		{
			this.i_longitude = i_longitude_;
			return this;
		}
		
		
		/**
		 * Only sets the flag passed to retrieveGetString; whether the call runs on another local
		 * thread is decided by the listener type in Service.execute.
		 */
		public ParametersIn withAsynchronousExecution()
		{
			this.isAsync = true;
			return this;
		}
		
		
		public ParametersIn withExtra( String extra_ )
		{
			this.extra = extra_;
			return this;
		}
		
		
		/**
		 * Stored as given; the cron text is not checked here.
		 */
		public ParametersIn withScheduleCron( String cron )
		{
			this.scheduled = cron;
			return this;
		}
		
		
		public ParametersIn withTimeZone( String tz )
		{
			this.timezone = tz;
			return this;
		}
		
	}
	
	public static class NewInstance
	{
		/**
		 * The cast relies on getParemetersInInstance naming ParametersIn as the class the factory
		 * builds.
		 */
		public static ParametersIn getInputData()
		{
			return (ParametersIn)getInstance().getParemetersInInstance();
		}
		
		/**
		 * The class name must be set on the factory before create, because create builds whichever
		 * class was named last.
		 */
		public static IService getInstance()
		{
			IServiceFactory.ServiceFactory factory_ = IServiceFactory.ServiceFactory.getInstance();
			factory_.setImplementationClassName(Service.class.getName());
			return (IService)factory_.create();
		}
		
		public static class Service implements IService
		{
			/**
			 * Runs the service request, directly or on an executor thread.
			 */
			public class ConnectionRunnable implements Runnable
			{
				
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;
				
				
				
				public ConnectionRunnable ( GeoQAuthenticate auth, IServiceParametersIn mapIn, ICallbackListener listener )
				{
					this.auth = auth;
					this.p_mapIn = mapIn;
					// Callbacks go to a SingleOutcomeListener that wraps the caller's listener,
					// not to the caller's listener directly.
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}
				
				/**
				 * Builds a fresh ParametersOut, sends the request, and on a "1006" error with a
				 * token present logs in again and repeats the same request once; every path ends
				 * in exactly one listener call or in a caught exception.
				 */
				public void execute ()
				{
					IServiceParametersOutFactory.ServiceParametersOutFactory serviceParametersOutFactory_ = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					serviceParametersOutFactory_.setImplementationClassName(ParametersOut.class.getName());
					ParametersOut mapOut = (ParametersOut)serviceParametersOutFactory_.create();
					try
					{
						// The address is rebuilt on each run from the current auth URL and API, so
						// both must be set before execute.
						String urlBase = this.auth.getURL()+"json/exec/" + this.auth.getApi() + "/"+SERVICE;
						String response = null;
						ParametersOut.SimplifiedMessage message =  null;
						ArrayList<Extra> extras_ = new ArrayList<Extra>();
						// Each non-null input becomes an Extra keyed without its "i_" prefix, for
						// example i_distance "500" becomes distance=500; null inputs are left out
						// of the request.
						if (this.p_mapIn.getParametersNames() != null )
						{
							if ( ((ParametersIn)this.p_mapIn).getLongitude() != null && ((ParametersIn)this.p_mapIn).getLongitude().getClass().getName().equals("java.lang.String") )
							{
								extras_.add( new Extra( "longitude", ((ParametersIn)this.p_mapIn).getLongitude().toString() ) );
							}
							
							if ( ((ParametersIn)this.p_mapIn).getLayerId() != null && ((ParametersIn)this.p_mapIn).getLayerId().getClass().getName().equals("java.lang.String") )
							{
								extras_.add( new Extra( "layerId", ((ParametersIn)this.p_mapIn).getLayerId().toString() ) );
							}
							
							if ( ((ParametersIn)this.p_mapIn).getDistance() != null && ((ParametersIn)this.p_mapIn).getDistance().getClass().getName().equals("java.lang.String") )
							{
								extras_.add( new Extra( "distance", ((ParametersIn)this.p_mapIn).getDistance().toString() ) );
							}
							
							if ( ((ParametersIn)this.p_mapIn).getLatitude() != null && ((ParametersIn)this.p_mapIn).getLatitude().getClass().getName().equals("java.lang.String") )
							{
								extras_.add( new Extra( "latitude", ((ParametersIn)this.p_mapIn).getLatitude().toString() ) );
							}
							
						}
						Utility utility = Utility.getInstance();
						Gson gson = new Gson();
						// A null response is treated as failure below; the token is read here and
						// read again after any re-login.
						response = utility.retrieveGetString( urlBase, this.auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), extras_ );
						if ( response != null )
						{
							try
							{
								message = gson.fromJson(response, ParametersOut.SimplifiedMessage.class);
								mapOut.setMessage(message);
								// Status is matched exactly: "ERROR", "WARNING" and "OK" have
								// their own paths, and any other value, null included, ends in
								// onError.
								if ( "ERROR".equals( message.getResponse() ) )
								{
									// Retry only happens when a token was sent; a call without a
									// token gets this error passed straight to onError.
									if ( "1006".equals(message.getMessageCode()) && this.auth.getToken() != null )
									{
										try
										{
											// Expired token: log in again with the same user type and retry once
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
											
											// Same URL and extras as the first attempt; a second
											// "1006" reply is reported as an error with no further
											// login.
											response = utility.retrieveGetString( urlBase, this.auth.getToken(), this.p_mapIn.isAsync(), this.p_mapIn.getScheduled(), this.p_mapIn.getTimeZone(), this.p_mapIn.getExtraHeader(), extras_ );
											if ( response != null )
											{
												try
												{
													message = gson.fromJson(response, ParametersOut.SimplifiedMessage.class);
													mapOut.setMessage(message);
													if ( "ERROR".equals( message.getResponse() ) )
													{
														this.listener.onError(new com.pelmerex.Error( message.getMessageCode(), message.getMessage()));
													}
													else
													if ( "WARNING".equals( message.getResponse() ) )
													{
														this.listener.onWarning(mapOut);
													}
													else
													if ( "OK".equals( message.getResponse() ) )
													{
														this.listener.onSuccess(mapOut);
													} else {
														this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
													}
												}
												catch (Exception e)
												{
													// Parsing of the retried reply failed, so a
													// placeholder with message "ERROR" is stored and its
													// code and text go to onError.
													message = new ParametersOut.SimplifiedMessage();
													message.setMessage("ERROR");
													mapOut.setMessage(message);
													this.listener.onError(new com.pelmerex.Error( message.getMessageCode(), message.getMessage()));
												}
											}
											else
											{
												message = new ParametersOut.SimplifiedMessage();
												message.setMessage("ERROR");
												mapOut.setMessage(message);
												this.listener.onError(new com.pelmerex.Error( message.getMessageCode(), message.getMessage()));
											}
										}
										catch (Exception e)
										{
											// Covers failures in the login calls or in the second
											// request, reported the same way as a bad reply.
											message = new ParametersOut.SimplifiedMessage();
											message.setMessage("ERROR");
											mapOut.setMessage(message);
											this.listener.onError(new com.pelmerex.Error( message.getMessageCode(), message.getMessage()));
										}
										
									}
									else
									{
										this.listener.onError(new com.pelmerex.Error( message.getMessageCode(), message.getMessage()));
									}
								}
								else
								if ( "WARNING".equals( message.getResponse() ) )
								{
									this.listener.onWarning(mapOut);
								}
								else
								if ( "OK".equals( message.getResponse() ) )
								{
									this.listener.onSuccess(mapOut);
								} else {
									this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
								}
							}
							catch (Exception e)
							{
								// Also reached when Gson returns null for an empty reply, since
								// reading the status of a null message throws.
								message = new ParametersOut.SimplifiedMessage();
								message.setMessage("ERROR");
								mapOut.setMessage(message);
								this.listener.onError(new com.pelmerex.Error( message.getMessageCode(), message.getMessage()));
							}
						}
						else
						{
							message = new ParametersOut.SimplifiedMessage();
							message.setMessage("ERROR");
							mapOut.setMessage(message);
							this.listener.onError(new com.pelmerex.Error( message.getMessageCode(), message.getMessage()));
						}
					}
					catch (Exception e)
					{
						// Catches anything outside the inner handlers, such as a failure while
						// building the URL, and reports it with code "-1".
						this.listener.onError(new com.pelmerex.Error("-1", "Connection error"));
					}
				}
				
				/**
				 * Exceptions are swallowed because execute already reports its failures to the
				 * listener; nothing is returned to the executor.
				 */
				@Override
				public void run()
				{
					try
					{
						
						this.execute();
						
					}
					catch(Exception e)
					{};
					
					
				}
				
				
			}
			
			/**
			 * Chooses the thread: an AsyncCallbackListener gets a background run, and any other
			 * listener is called on the caller's thread before this method returns.
			 */
			@Override
			public void execute ( GeoQAuthenticate auth, IServiceParametersIn mapIn, ICallbackListener listener )
			{
				
				try
				{
					final ConnectionRunnable runnable = new ConnectionRunnable(auth, mapIn, listener);
					if ( listener instanceof AsyncCallbackListener )
					{
						// A new single-thread pool is made for each call; shutdown right after
						// submit lets the queued task finish, after which the pool ends, so this
						// method returns before the request completes.
						ExecutorService thread = Executors.newFixedThreadPool(1);
                    
						thread.submit(runnable);
                    
						thread.shutdown();
					}
					else
					{
							runnable.execute();
					}
				}
				catch(Exception e)
				{
					// Only failures while setting up or starting the runnable reach here; errors
					// inside the request are reported by the runnable.
					listener.onError(new com.pelmerex.Error("-1", "Connection error"));
				}
				
			}
			
			/**
			 * Method name is spelled as the IService override requires; renaming it would break
			 * the override.
			 */
			@Override
			public IServiceParametersIn getParemetersInInstance()
			{
				IServiceParametersInFactory.ServiceParametersInFactory factory_ = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				factory_.setImplementationClassName(ParametersIn.class.getName());
				return (IServiceParametersIn)factory_.create();
			}
			
			
			/**
			 * Builds the output holder with the same factory steps that ConnectionRunnable.execute
			 * uses for its own ParametersOut.
			 */
			@Override
			public IServiceParametersOut getParemetersOutInstance()
			{
				IServiceParametersOutFactory.ServiceParametersOutFactory factory_ = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				factory_.setImplementationClassName(ParametersOut.class.getName());
				return (IServiceParametersOut)factory_.create();
			}
		}
	}
	
}
