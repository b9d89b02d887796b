/*
 * Calls the remote countries-counter service, which takes no filter arguments, and reports the
 * decoded reply to a callback listener. Callers get a ParametersIn from NewInstance.getInputData,
 * set execution options by chaining, then call execute, which reaches a Service created by
 * NewInstance.getInstance. Service runs a ConnectionRunnable on a one-thread executor for an
 * AsyncCallbackListener and on the calling thread otherwise. ConnectionRunnable issues a GET with
 * an empty argument list, decodes the JSON with Gson into ParametersOut.SimplifiedMessage and maps
 * its status to onSuccess, onWarning or onError, logging in again and retrying once on code 1006.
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

public interface UserMaps_CountriesCounterService {

	/**
	 * Identifier appended as the last path segment of the URL built in ConnectionRunnable.execute.
	 */
	public static final String SERVICE = "soa.api.user.maps.countries-counter";

	/**
	 * Carries only execution options; each with-method returns this so the options and the final
	 * execute call form one chain.
	 */
	public static class ParametersIn implements IServiceParametersIn {
		
		/**
		 * Never assigned in this class, so getParameterType returns null for every name.
		 */
		static private HashMap<String,String> m_hmTypes;
		
		/**
		 * Passed unchanged to Utility.retrieveGetString on both the first request and the retry;
		 * null means the option is not set.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		
		/**
		 * Delegates to a newly created Service, so the listener is called as described in
		 * ConnectionRunnable.execute.
		 */
		public void execute(com.pelmerex.GeoQAuthenticate auth, com.pelmerex.ICallbackListener listener) {
			
			NewInstance.getInstance().execute(auth, this, listener);
			
		}
		
		public String getExtraHeader() {
			return extra;
		}
		
		@Override
		public String getParameterType(String strName) {
			return ( m_hmTypes != null ) ? m_hmTypes.get(strName) : null;
		}
		
		/**
		 * null here, like getParametersTypes, since the service declares no parameters.
		 */
		public String[] getParametersNames() {
			return null;			
		}			
		
		public String[] getParametersTypes() {
			return null;			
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
		 * Only sets the flag sent with the request; threading is chosen by the listener type in
		 * Service.execute.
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
		 * Forwarded as the scheduled argument of the request, alongside the zone set by
		 * withTimeZone.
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
	 * Given to onSuccess and onWarning; its message holds the decoded reply or an "ERROR"
	 * placeholder when the body is missing or undecodable.
	 */
	public static class ParametersOut implements IServiceParametersOut {
	
		private SimplifiedMessage message = null;
		
		/**
		 * Gson fills these fields by name from the reply JSON; status, code and message text come
		 * through inherited accessors.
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
	
	public static class NewInstance {
		public static ParametersIn getInputData() {
			return (ParametersIn)NewInstance.getInstance().getParemetersInInstance();
		}
		
		/**
		 * Names this file's Service as the implementation class right before create, replacing any
		 * name set earlier on the factory.
		 */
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
					// An AsyncCallbackListener makes execute return immediately; other listeners
					// are called back before it returns.
					if( listener instanceof AsyncCallbackListener == true ) {
				        // One new pool per call; shutdown after submit still lets the queued task
				        // run, then releases the thread.
				        ExecutorService executor = Executors.newFixedThreadPool(1);
				        executor.submit(worker);
				        executor.shutdown();
					}
					else {						
						((ConnectionRunnable)worker).execute();
					}					
				} 
				catch (Exception e) {
					// Only for failures creating or submitting the worker; request failures are
					// reported inside ConnectionRunnable.execute.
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
			 * One request per instance; the listener is wrapped in a SingleOutcomeListener at
			 * construction and all callbacks go through that wrapper.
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
					
					IServiceParametersOutFactory.ServiceParametersOutFactory f = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					f.setImplementationClassName( ParametersOut.class.getName() );
					// A fresh output bean per request, reused by the retry after a 1006 error.
					ParametersOut parametersOut = (ParametersOut)f.create();
					
					try {
						// With base URL B and API name A the URL is B + "json/exec/" + A +
						// "/countries-counter service id"; B must already end with a separator.
						final String strUrl = auth.getURL() + "json/exec/" + auth.getApi() + "/" + UserMaps_CountriesCounterService.SERVICE ;
						// Stays empty: this service sends no query arguments.
						ArrayList<Extra> args = new ArrayList<Extra>();
						this.parametersIn.getParametersNames();
						Gson gson = new Gson();
						String strBody = Utility.getInstance().retrieveGetString(strUrl, auth.getToken(), this.parametersIn.isAsync(), this.parametersIn.getScheduled(), this.parametersIn.getTimeZone(), this.parametersIn.getExtraHeader(), args);
						// A null body is reported as an error through a placeholder message.
						if( strBody != null ) {
							try {
								// Malformed JSON throws here and is reported by the catch below.
								ParametersOut.SimplifiedMessage simplifiedMessage = gson.fromJson(strBody, ParametersOut.SimplifiedMessage.class);
								parametersOut.setMessage(simplifiedMessage);
								// ERROR, WARNING and OK each have a branch; any other status,
								// including null, also ends in onError.
								if( "ERROR".equals(simplifiedMessage.getResponse()) == true ) {
									// on error 1006, log in again with the current user type and retry once
									if( "1006".equals(simplifiedMessage.getMessageCode()) == true && auth.getToken() != null ) {
										// An unmatched user type skips re-login, but the retry
										// still runs with the current token.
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
										// The retry's outcome is reported as is, so at most two
										// requests are made per execute.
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
												simplifiedMessage = new ParametersOut.SimplifiedMessage();
												simplifiedMessage.setMessage("ERROR");
												parametersOut.setMessage(simplifiedMessage);
												listener.onError( new com.pelmerex.Error(simplifiedMessage.getMessageCode(),simplifiedMessage.getMessage()) );
											}
										}
										else {
											// Placeholder with message "ERROR"; the Error code
											// comes from the fresh object's getter.
											simplifiedMessage = new ParametersOut.SimplifiedMessage();
											simplifiedMessage.setMessage("ERROR");
											parametersOut.setMessage(simplifiedMessage);
											listener.onError( new com.pelmerex.Error(simplifiedMessage.getMessageCode(),simplifiedMessage.getMessage()) );
										}
									}
									else {
										// An ERROR with a different code, or with no token, is
										// reported without retry.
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
						// Covers exceptions from building the URL or making the first request.
						listener.onError( new com.pelmerex.Error("-1","Connection error") );
					}
				}
				
				/**
				 * Executor entry point; exceptions escaping execute are dropped, so only outcomes
				 * execute reports reach the listener.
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
