/*
 * Calls the remote cities-counter service, optionally filtered by region and country, and reports
 * the decoded reply to a callback listener. Callers get a ParametersIn from
 * NewInstance.getInputData, chain filter and option setters, then call execute, which reaches a
 * Service created by NewInstance.getInstance. Service wraps the request in a ConnectionRunnable
 * and runs it on a one-thread executor when the listener is an AsyncCallbackListener, otherwise on
 * the calling thread. ConnectionRunnable builds the URL, issues a GET, decodes the JSON with Gson
 * into ParametersOut.SimplifiedMessage and maps its status to onSuccess, onWarning or onError,
 * logging in again and retrying once on code 1006.
 */
package soa.api.user.maps;

import com.pelmerex.AsyncCallbackListener;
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
import soa.api.common.services.Paging;
import soa.api.user.location.Location;

public interface UserMaps_CitiesCounterService {

	/**
	 * Identifier appended as the last path segment of the URL built in ConnectionRunnable.execute.
	 */
	public static final String SERVICE = "soa.api.user.maps.cities-counter";

	/**
	 * Every setter returns this, so a request reads as one chain, e.g.
	 * getInputData().setRegion(r).setCountry(c).withAsynchronousExecution().execute(auth,
	 * listener).
	 */
	public static class ParametersIn implements IServiceParametersIn {
		
		/**
		 * Filled once by the static block below, so getParameterType("i_region") gives
		 * "java.lang.String" and a name not listed there gives null.
		 */
		static private HashMap<String,String> m_hmTypes = new HashMap<String, String>();
		
		static {			
			m_hmTypes.put( "i_region" , java.lang.String.class.getName() );			
			m_hmTypes.put( "i_country" , java.lang.String.class.getName() );			
		}
		
		/**
		 * The four execution options are passed unchanged to Utility.retrieveGetString on both the
		 * first request and the retry; null means the option is not set.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		/**
		 * A filter left null is omitted from the query arguments rather than sent empty.
		 */
		private String i_region = null;
		private String i_country = null;
		
		/**
		 * Goes through a newly created Service, so the outcome arrives on the listener as
		 * described in ConnectionRunnable.execute.
		 */
		public void execute(com.pelmerex.GeoQAuthenticate auth, com.pelmerex.ICallbackListener listener) {
			
			NewInstance.getInstance().execute(auth, this, listener);
			
		}
		
		public String getCountry() {
			return this.i_country;
		}
		
		public String getExtraHeader() {
			return extra;
		}
		
		@Override
		public String getParameterType(String strName) {
			return ( m_hmTypes != null ) ? m_hmTypes.get(strName) : null;
		}
		
		/**
		 * Parallel to getParametersTypes, in the same order; ConnectionRunnable only checks that
		 * this array is non-null before reading the filters.
		 */
		public String[] getParametersNames() {
			return new String[] { "i_region" , "i_country" };			
		}			
		
		public String[] getParametersTypes() {
			return new String[] { "java.lang.String" , "java.lang.String" };			
		}
		
		public String getRegion() {
			return this.i_region;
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
		
		public ParametersIn setCountry(String val) {
			this.i_country = val;
			return this;
		}
		
		public ParametersIn setRegion(String val) {
			this.i_region = val;
			return this;
		}
		
		/**
		 * Only sets the flag sent with the request; whether the call runs on another thread is
		 * decided by the listener type in Service.execute.
		 */
		public ParametersIn withAsynchronousExecution() {
			this.isAsync = true;
			return this;
		}
		
		public ParametersIn withExtra( String extra ) {
			this.extra = extra;
			return this;
		}
		
		/**
		 * The expression is forwarded as the scheduled argument of the request, together with the
		 * zone set by withTimeZone.
		 */
		public ParametersIn withScheduleCron(String chronExp) {
			this.scheduled = chronExp;
			return this;
		}
		
		public ParametersIn withTimeZone(String timezone) {
			this.timezone = timezone;
			return this;
		}
	}
	
	/**
	 * Handed to onSuccess and onWarning; its message holds the decoded reply, or a placeholder
	 * whose message is "ERROR" when the body is missing or does not decode.
	 */
	public static class ParametersOut implements IServiceParametersOut {
	
		private SimplifiedMessage message = null;
		
		/**
		 * Gson fills these fields by name from the reply JSON; the status, code and message text
		 * are read through accessors this class inherits rather than declares.
		 */
		public static class SimplifiedMessage extends soa.api.common.services.Bean {
			private String type = null;
			private Authenticate authenticate = null;
			private List<Location> data = null;
			private String ticket = null;
			private Paging paging = null;
			
			public Authenticate getAuthenticate() {
				return authenticate;
			}
			
			public List<Location> getData() {
				return data;
			}
			
			public Paging getPaging() {
				return paging;
			}
			
			public String getTicket() {
				return ticket;
			}
			
			public String getType() {
				return type;
			}
			
			public void setAuthenticate( Authenticate val ) {		
				this.authenticate = val;
			}
			
			public void setData(List<Location> val) {
				data = val;		
			}
			
			public void setPaging( Paging paging ) {
				this.paging = paging;		
			}
			
			public void setTicket( String val ) {
				ticket = val;		
			}
			
			public void setType( String val ) {			
				type = val;		
			}			
		}
		
		public SimplifiedMessage getMessage() {
			return this.message;
		}
		
		public void setMessage(SimplifiedMessage message) {
			this.message = message;
		}
	}
	
	/**
	 * Each call names this file's Service as the implementation class immediately before create,
	 * so any name set earlier on the factory is replaced first.
	 */
	public static class NewInstance {
		public static ParametersIn getInputData() {
			// The cast holds because getParemetersInInstance names this file's ParametersIn before
			// creating.
			return (ParametersIn)NewInstance.getInstance().getParemetersInInstance();
		}
		
		public static IService getInstance() {
			IServiceFactory.ServiceFactory f = IServiceFactory.ServiceFactory.getInstance();
			f.setImplementationClassName( Service.class.getName() );
			return (IService)f.create();
		}
		
		public static class Service implements IService {
			@Override
			public void execute( final com.pelmerex.GeoQAuthenticate auth, final IServiceParametersIn parameters, final com.pelmerex.ICallbackListener listener) {
				try {
					Runnable worker = new ConnectionRunnable( auth, parameters, listener );
					// An AsyncCallbackListener makes the call return at once; any other listener
					// is called back before execute returns.
					if( listener instanceof AsyncCallbackListener == true ) {
				        // A new single-thread pool per call; shutdown right after submit still
				        // lets the queued task run, then releases the thread.
				        ExecutorService executor = Executors.newFixedThreadPool(1);
				        executor.submit(worker);
				        executor.shutdown();
					}
					else {						
						((ConnectionRunnable)worker).execute();
					}					
				} 
				catch (Exception e) {
					// Reached only if creating or submitting the worker throws; failures inside
					// the request are reported by ConnectionRunnable.execute itself.
					listener.onError( new com.pelmerex.Error("-1","Connection error") );
				}
			}
			
			@Override
			public IServiceParametersIn getParemetersInInstance() {
				IServiceParametersInFactory.ServiceParametersInFactory f = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				f.setImplementationClassName( ParametersIn.class.getName() );
				return f.create();
			}
			
			@Override
			public IServiceParametersOut getParemetersOutInstance() {
				IServiceParametersOutFactory.ServiceParametersOutFactory f = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				f.setImplementationClassName( ParametersOut.class.getName() );
				return (IServiceParametersOut)f.create();
			}
			
			/**
			 * Holds one request; the listener is wrapped in a SingleOutcomeListener at
			 * construction, and every callback in execute goes through that wrapper.
			 */
			public class ConnectionRunnable implements Runnable {
				
				private com.pelmerex.GeoQAuthenticate auth = null;
				private IServiceParametersIn parametersIn = null;
				private com.pelmerex.ICallbackListener listener = null;
				
				public ConnectionRunnable( com.pelmerex.GeoQAuthenticate auth, IServiceParametersIn parameters, com.pelmerex.ICallbackListener listener ) {
					this.auth = auth;
					this.parametersIn = parameters;
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}
				
				public void execute() {
					
					// A fresh output bean per request, reused for the retry after a 1006 error.
					IServiceParametersOutFactory.ServiceParametersOutFactory f = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					f.setImplementationClassName( ParametersOut.class.getName() );
					ParametersOut parametersOut = (ParametersOut)f.create();
					
					try {
						// With base URL B and API name A the result is B + "json/exec/" + A +
						// "/cities-counter service id"; no separator is added after B, so B must
						// end with one.
						final String strUrl = auth.getURL() + "json/exec/" + auth.getApi() + "/" + UserMaps_CitiesCounterService.SERVICE ;
						// Wire names drop the i_ prefix: i_region goes out as "region", i_country
						// as "country"; with only a country set, args holds a single Extra.
						ArrayList<Extra> args = new ArrayList<Extra>();
						if( this.parametersIn.getParametersNames() != null ) {
							if( ((ParametersIn)parametersIn).getRegion() != null ) {									
								if( ((ParametersIn)parametersIn).getRegion().getClass().getName().equals( java.lang.String.class.getName() ) == true ) {
									args.add( new Extra("region",((ParametersIn)parametersIn).getRegion().toString()) );
								}									
							}
							if( ((ParametersIn)parametersIn).getCountry() != null ) {									
								if( ((ParametersIn)parametersIn).getCountry().getClass().getName().equals( java.lang.String.class.getName() ) == true ) {
									args.add( new Extra("country",((ParametersIn)parametersIn).getCountry().toString()) );
								}									
							}
						}
						Gson gson = new Gson();
						String strBody = Utility.getInstance().retrieveGetString(strUrl, auth.getToken(), this.parametersIn.isAsync(), this.parametersIn.getScheduled(), this.parametersIn.getTimeZone(), this.parametersIn.getExtraHeader(), args);
						// A null body is reported as an error through a placeholder message.
						if( strBody != null ) {
							try {
								// Malformed JSON throws here and is reported by the catch below.
								ParametersOut.SimplifiedMessage simplifiedMessage = gson.fromJson(strBody, ParametersOut.SimplifiedMessage.class);
								parametersOut.setMessage(simplifiedMessage);
								// Status dispatch: ERROR, WARNING and OK each have a branch; any
								// other value, including null, also ends in onError.
								if( "ERROR".equals(simplifiedMessage.getResponse()) == true ) {
									// on error 1006, log in again with the current user type and retry once
									if( "1006".equals(simplifiedMessage.getMessageCode()) == true && auth.getToken() != null ) {
										// A user type that matches no case skips re-login, yet the
										// retry below still runs with the current token.
										switch (auth.getUserType()) {
											case com.pelmerex.GeoQAuthenticate.APPLICATION_USER_AUTH:
												auth.getLogin().loginAsApplication();
												break;
		
											case com.pelmerex.GeoQAuthenticate.REGISTERED_USER_AUTH:
												auth.getLogin().loginAsUser();
												break;
		
											case com.pelmerex.GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
												auth.getLogin().loginAsDevice();
												break;
		
											case com.pelmerex.GeoQAuthenticate.ANONYMOUS_AUTH:
												auth.getLogin().loginAsAnonymous();
												break;
										}
										// The retry's outcome is reported directly with no further
										// re-login, so at most two requests are made per execute.
										strBody = Utility.getInstance().retrieveGetString(strUrl, auth.getToken(), this.parametersIn.isAsync(), this.parametersIn.getScheduled(), this.parametersIn.getTimeZone(), this.parametersIn.getExtraHeader(), args);
										if( strBody != null ) {
											try {
												simplifiedMessage = gson.fromJson(strBody, ParametersOut.SimplifiedMessage.class);
												parametersOut.setMessage(simplifiedMessage);
												if( "ERROR".equals(simplifiedMessage.getResponse()) == true ) {
													listener.onError( new com.pelmerex.Error(simplifiedMessage.getMessageCode(),simplifiedMessage.getMessage()) );
												}
												else if( "WARNING".equals(simplifiedMessage.getResponse()) == true ) {
													listener.onWarning( parametersOut );
												}
												else if( "OK".equals(simplifiedMessage.getResponse()) == true ) {
													listener.onSuccess( parametersOut );
												} else {
													listener.onError(new com.pelmerex.Error(simplifiedMessage.getMessageCode(), simplifiedMessage.getMessage()));
												}
											}
											catch( Exception ex ){
												// The placeholder has only its message set to
												// "ERROR"; the code passed to Error is whatever the
												// fresh object's getter returns.
												simplifiedMessage = new ParametersOut.SimplifiedMessage();
												simplifiedMessage.setMessage("ERROR");
												parametersOut.setMessage(simplifiedMessage);
												listener.onError( new com.pelmerex.Error(simplifiedMessage.getMessageCode(),simplifiedMessage.getMessage()) );
											}
										}
										else {
											simplifiedMessage = new ParametersOut.SimplifiedMessage();
											simplifiedMessage.setMessage("ERROR");
											parametersOut.setMessage(simplifiedMessage);
											listener.onError( new com.pelmerex.Error(simplifiedMessage.getMessageCode(),simplifiedMessage.getMessage()) );
										}
									}
									else {
										// An ERROR with any other code, or with no token held, is
										// reported without a retry.
										listener.onError( new com.pelmerex.Error(simplifiedMessage.getMessageCode(),simplifiedMessage.getMessage()) );
									}
								}
								else if( "WARNING".equals(simplifiedMessage.getResponse()) == true ) {
									listener.onWarning( parametersOut );
								}
								else if( "OK".equals(simplifiedMessage.getResponse()) == true ) {
									listener.onSuccess( parametersOut );
								} else {
									listener.onError(new com.pelmerex.Error(simplifiedMessage.getMessageCode(), simplifiedMessage.getMessage()));
								}
							}
							catch( Exception ex ){
								ParametersOut.SimplifiedMessage simplifiedMessage = new ParametersOut.SimplifiedMessage();
								simplifiedMessage.setMessage("ERROR");
								parametersOut.setMessage(simplifiedMessage);
								listener.onError( new com.pelmerex.Error(simplifiedMessage.getMessageCode(),simplifiedMessage.getMessage()) );
							}
						}
						else {
							ParametersOut.SimplifiedMessage simplifiedMessage = new ParametersOut.SimplifiedMessage();
							simplifiedMessage.setMessage("ERROR");
							parametersOut.setMessage(simplifiedMessage);
							listener.onError( new com.pelmerex.Error(simplifiedMessage.getMessageCode(),simplifiedMessage.getMessage()) );
						}
					} 
					catch (Exception e) {
						// Covers exceptions from building the URL or issuing the first request.
						listener.onError( new com.pelmerex.Error("-1","Connection error") );
					}
				}
				
				/**
				 * Executor entry point; exceptions escaping execute are discarded here, so the
				 * listener hears only what execute itself reports.
				 */
				@Override
				public void run() {
					try {
						this.execute();
					} catch (Exception e) {
					}
				}				
			}
		}
	}
}
