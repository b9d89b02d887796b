/*
 * Builds and sends a request that creates a template, optionally uploading files with it, to a
 * remote JSON service. Callers get a ParametersIn from NewInstance, set its fields and request
 * options, then call execute with a GeoQAuthenticate and a listener. Each call is handed to a
 * ConnectionRunnable that posts the non-null fields as form parameters. It runs on its own thread
 * when the listener is an AsyncCallbackListener, and inline otherwise. The reply is parsed into
 * ParametersOut, and its response status picks which listener callback fires. When the reply
 * carries error code 1006, the runnable logs in again once and retries once.
 */
package soa.api.template;

import com.pelmerex.AsyncCallbackListener;
import com.pelmerex.GeoQAuthenticate;
import com.pelmerex.ICallbackListener;
import com.pelmerex.Utility;
import com.pelmerex.services.IServiceParametersIn;
import com.pelmerex.services.IServiceParametersInFactory;
import com.pelmerex.services.IServiceParametersOut;
import com.pelmerex.services.IServiceParametersOutFactory;
import com.pelmerex.services.IUploadService;
import com.pelmerex.services.IUploadServiceFactory;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import soa.api.common.Extra;
import soa.api.common.services.Authenticate;
import soa.api.common.services.Bean;
import soa.api.common.services.Paging;

/**
 * Groups the service name with its input, output and factory types, so a caller needs only this
 * interface to build and send a create request.
 */
public interface Template_CreateService 
{
	/**
	 * Forms the service segment of the request URL built in ConnectionRunnable.execute.
	 */
	static final String SERVICE = "soa.api.template.create";
	
	/**
	 * ParametersOut
	 */
	public static class ParametersOut  implements IServiceParametersOut
	{
		/**
		 * Simplified message.
		 */
		private SimplifiedMessage message = null;
		
		public SimplifiedMessage getMessage() 
		{
			return message;
		}
		public void setMessage(SimplifiedMessage message) 
		{
			this.message = message;
		}
		
		/**
		 * Simplified message (with data instead of table of data).
		 */
		public static class SimplifiedMessage extends Bean
		{
			/**
			 * Gson fills these fields from the reply JSON by matching keys to field names. The
			 * status, code and message text that ConnectionRunnable reads come from Bean.
			 */
			private String type = null;
			/**
			 * Authentication information for the session.
			 */
			private Authenticate authenticate = null;
			/**
			 * JSON data object.
			 */
			private Template data = null;
			/**
			 * Unique id ticket
			 */
			private String ticket = null;
			/**
			 * Paging information
			 */
			private Paging paging = null;
			
			public Authenticate getAuthenticate() 
			{
				return authenticate;
			}
			public Template getData() {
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
			public void setData(Template data) {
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
	
	/**
	 * ParametersIn
	 */
	public static class ParametersIn implements IServiceParametersIn
	{
		/**
		 * These request options are not in the parameter name list. They go to retrievePostString
		 * as separate arguments.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;
		
		/**
		 * Each non-null value here is sent as a form parameter whose name drops the i_ prefix, so
		 * setName("x") sends name=x.
		 */
		private String i_description = null;
		private String i_subType = null;
		private String i_name = null;
		private String i_type = null;
		
		/**
		 * Built once per class load and only read afterwards. getParameterType looks names up
		 * here.
		 */
		private final static HashMap<String,String> m_hmTypes = new HashMap<String,String>();
		static
		{
			m_hmTypes.put("i_description", "java.lang.String");
			m_hmTypes.put("i_subType", "java.lang.String");
			m_hmTypes.put("i_name", "java.lang.String");
			m_hmTypes.put("i_type", "java.lang.String");
		}
		
		/**
		 * Execute webservice.
		 * 
		 * @param 	authenticate
		 * 			GeoQ Authentication object.		 
		 * 
		 * @param 	listener
		 *    		The callback listener for the service.
		 */
		public void execute( final GeoQAuthenticate authenticate , final ICallbackListener listener)
		{
			// getInstance builds a new Service on every call, so no connection state carries over
			// between executes.
			NewInstance.getInstance().execute(authenticate, (IServiceParametersIn)this, listener);
		}
		
		/**
		 * Execute webservice in order to upload a file.
		 * 
		 * @param 	authenticate
		 * 			GeoQ Authentication object.
		 * 
		 * @param 	listener
		 *    		The callback listener for the service.
		 */
		public void execute( final GeoQAuthenticate authenticate, final File file , final ICallbackListener listener )
		{
			// The single file is wrapped in a one-element list by Service before the post.
			NewInstance.getInstance().execute(authenticate, (IServiceParametersIn)this,  file, listener);
		}
		
		/**
		 * Execute webservice in order to upload files.
		 * 
		 * @param 	authenticate
		 * 			GeoQ Authentication object.
		 * 
		 * @param 	listener
		 *    		The callback listener for the service.
		 */
		public void execute( final GeoQAuthenticate authenticate , final List files , final ICallbackListener listener )
		{
			// The raw List reaches an overload that takes List<File>, so its elements must be File
			// objects.
			NewInstance.getInstance().execute(authenticate, (IServiceParametersIn)this,  files, listener);
		}

		@Override
		public String getParameterType(String pName) 
		{
			// A name with no entry, such as "name" without its i_ prefix, gives null.
			return (m_hmTypes != null) ? m_hmTypes.get(pName) : null ;
		}

		@Override
		public String[] getParametersNames() 
		{
			// Keep this order and length matched to getParametersTypes, position by position.
			return new String[]{"i_description","i_subType","i_name","i_type"};
		}

		@Override
		public String[] getParametersTypes() 
		{
			return new String[]{"java.lang.String","java.lang.String","java.lang.String","java.lang.String"};
		}

		public boolean isAsync() 
		{
			return isAsync;
		}
		
		/**
		 * This flag only travels in the request through retrievePostString. The local thread
		 * choice depends on the listener type instead.
		 */
		public ParametersIn withAsynchronousExecution()
		{
			isAsync = true;
			return this;
		}

		public String getScheduled() 
		{
			return scheduled;
		}

		public String getTimeZone() 
		{
			return timezone;
		}

		/**
		 * The string is passed unchanged to retrievePostString together with the time zone.
		 */
		public ParametersIn withScheduleCron(String scheduled) 
		{
			this.scheduled = scheduled;
			return this;
		}

		public ParametersIn withTimeZone(String timezone ) 
		{
			this.timezone = timezone;
			return this;
		}

		public ParametersIn withExtra(String extra) 
		{
			this.extra = extra;
			return this;
		}

		public String getExtraHeader() 
		{
			return this.extra;
		}
				
		public String getDescription()
		{
			return this.i_description;
		}

		public ParametersIn setDescription(String i_description)
		{
			this.i_description = i_description; 
			return this;
		}		
		public String getSubType()
		{
			return this.i_subType;
		}

		public ParametersIn setSubType(String i_subType)
		{
			this.i_subType = i_subType; 
			return this;
		}		
		public String getName()
		{
			return this.i_name;
		}

		public ParametersIn setName(String i_name)
		{
			this.i_name = i_name; 
			return this;
		}		
		public String getType()
		{
			return this.i_type;
		}

		public ParametersIn setType(String i_type)
		{
			this.i_type = i_type; 
			return this;
		}		
		
	}
	
	/**
	 * Factory access to the service and its parameter objects.
	 */
	public static class NewInstance
	{	
		/**
		 * Create new input parameter object.
		 */
		public static ParametersIn getInputData()
		{
			// The cast holds because getParemetersInInstance sets ParametersIn as the class the
			// factory creates.
			return (ParametersIn)getInstance().getParemetersInInstance();
		}
		/**
		 * Create new upload service object.
		 */
		public static IUploadService getInstance()
		{
			IUploadServiceFactory.ServiceFactory factory = IUploadServiceFactory.ServiceFactory.getInstance(); 
			// The class name must be set before create, because the factory from getInstance
			// builds whatever class was last set on it.
			factory.setImplementationClassName(Service.class.getName());
			IUploadService implObj  = factory.create();
			return implObj;
		}
		/** 
		 * Concrete/active implementation of the IUploadService interface.
		 */
		public static class Service implements IUploadService
		{	
			/**
			 * Execute webservice.
			 * 
			 * @param 	authenticate
			 * 			GeoQ Authentication object.		 
			 * 
			 * @param 	p_mapIn
			 * 			Parameter list.
			 *    
			 * @param 	listener
			 *    		The callback listener for the service.
			 */
			@Override
			public void execute(GeoQAuthenticate authenticate, IServiceParametersIn p_mapIn , ICallbackListener listener) 
			{
				try
				{
					// The runnable is built before the thread choice, so the sync and async paths
					// share the same request and reply handling.
					Runnable runnable = new Service.ConnectionRunnable(authenticate, p_mapIn , null, listener);
					if(listener instanceof AsyncCallbackListener)
					{
						// A one-thread pool runs the single task. Calling shutdown right after
						// submit still lets that task finish, then frees the thread, and the
						// caller returns at once.
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);						
						executor.shutdown();
					}
					else
					{
						((Service.ConnectionRunnable)runnable).execute();
					}
				}
				catch(Exception ex)
				{
					// This path gets the caller's own listener, not the wrapped one built inside
					// ConnectionRunnable.
					listener.onError(new com.pelmerex.Error("-1","Connection error"));
					return;
				}
			}

			/**
			 * Execute webservice in order to upload a file.
			 * 
			 * @param 	authenticate
			 * 			GeoQ Authentication object.
			 * 
			 * @param 	p_mapIn
			 * 			Parameter list.
			 * 
			 * @param 	file
			 * 
			 * @param 	listener
			 *    		The callback listener for the service.
			 */
			@Override
			public void execute( final GeoQAuthenticate authenticate, final IServiceParametersIn p_mapIn, final File file , final ICallbackListener listener )
			{
				try
				{		
					// A null file leaves files null, so the request is sent with no upload, like
					// the overload without files.
					List<File> files = null;
					if(file != null)
					{
						files =  new ArrayList<File>(1);
						files.add(file);
					}
					Runnable runnable = new Service.ConnectionRunnable(authenticate, p_mapIn , files, listener);
					if(listener instanceof AsyncCallbackListener)
					{
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);						
						executor.shutdown();
					}
					else
					{
						((Service.ConnectionRunnable)runnable).execute();
					}
				}
				catch(Exception ex)
				{
					listener.onError(new com.pelmerex.Error("-1","Connection error"));
					return;
				}
			}
			
			/**
			 * Execute webservice in order to upload files.
			 * 
			 * @param 	authenticate
			 * 			GeoQ Authentication object.
			 * 
			 * @param 	p_mapIn
			 * 			Parameter list.
			 * 
			 * @param 	listener
			 *    		The callback listener for the service.
			 */
			@Override
			public void execute( final GeoQAuthenticate authenticate, final IServiceParametersIn p_mapIn, final List<File> files , final ICallbackListener listener )
			{
				try
				{		
					Runnable runnable = new Service.ConnectionRunnable(authenticate, p_mapIn , files, listener);
					if(listener instanceof AsyncCallbackListener)
					{
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(runnable);						
						executor.shutdown();
					}
					else
					{
						((Service.ConnectionRunnable)runnable).execute();
					}
				}
				catch(Exception ex)
				{
					listener.onError(new com.pelmerex.Error("-1","Connection error"));
					return;
				}
			}		
			
			/**
			 * ServiceParamIn.
			 */
			@Override
			public IServiceParametersIn	getParemetersInInstance()
			{
				// Same set-then-create order as getInstance, here for the input parameter class.
				IServiceParametersInFactory.ServiceParametersInFactory factory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance(); 
				factory.setImplementationClassName(ParametersIn.class.getName());
				IServiceParametersIn implObj  = factory.create();
				return implObj;	
			}				
			/**
			 * ServiceParemetersOut.
			 */
			@Override
			public IServiceParametersOut	getParemetersOutInstance()
			{
				IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance(); 
				// Gives callers an empty ParametersOut built the same way ConnectionRunnable
				// builds its own.
				factory.setImplementationClassName(ParametersOut.class.getName());
				IServiceParametersOut implObj  = factory.create();
				return implObj;
			}
			
			/**
			 * Manage connection to webService by handling either asynchronous or synchronous calls.
			 */
			public class ConnectionRunnable implements Runnable
			{
				private GeoQAuthenticate auth = null;
				private IServiceParametersIn p_mapIn = null;
				private ICallbackListener listener = null;
				private List<File> files = null;
				
				public ConnectionRunnable(GeoQAuthenticate authenticate, 
						IServiceParametersIn p_mapIn, List<File> files, ICallbackListener listener)
				{
					auth = authenticate;
					this.p_mapIn = p_mapIn;
					// Every outcome below is reported through this wrapper, not the caller's
					// listener directly.
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
					this.files = files;
				}
				@Override
				public void run()
				{
					// execute catches its own failures and reports them through the listener, so
					// nothing is expected to reach this empty catch.
					try
					{
						execute();
					}
					catch(Exception ex)
					{						
					}					
				}
				
				/**
				 * Calls the service and reports the result to the listener.
				 */
				public void execute()
				{
					// One output object per run. onSuccess and onWarning get this same object
					// after its message is set.
					IServiceParametersOutFactory.ServiceParametersOutFactory factory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance(); 
					factory.setImplementationClassName(ParametersOut.class.getName());
					IServiceParametersOut out = factory.create();
					try
					{
						// With getURL() giving U and getApi() giving A, the result is U +
						// "json/exec/" + A + "/soa.api.template.create/upload", so U must end with
						// a slash.
						String url = auth.getURL()+"json/exec/"+auth.getApi()+"/"+Template_CreateService.SERVICE+"/upload";
								
						ArrayList<Extra> pars = new ArrayList<Extra>();
						// The casts below require p_mapIn to be a ParametersIn. Any other type
						// throws, and the outer catch reports it as "Connection error".
						if (p_mapIn != null && p_mapIn.getParametersNames() != null )
						{
							
						// Fields are added in a fixed order: description, subType, name, type.
						// Null fields are left out of the request.
						if(((ParametersIn)p_mapIn).getDescription() != null && ((ParametersIn)p_mapIn).getDescription().getClass().getName().equals("java.lang.String"))
						 pars.add(new Extra("description", ((ParametersIn)p_mapIn).getDescription().toString()));

						if(((ParametersIn)p_mapIn).getSubType() != null && ((ParametersIn)p_mapIn).getSubType().getClass().getName().equals("java.lang.String"))
						 pars.add(new Extra("subType", ((ParametersIn)p_mapIn).getSubType().toString()));

						if(((ParametersIn)p_mapIn).getName() != null && ((ParametersIn)p_mapIn).getName().getClass().getName().equals("java.lang.String"))
						 pars.add(new Extra("name", ((ParametersIn)p_mapIn).getName().toString()));

						if(((ParametersIn)p_mapIn).getType() != null && ((ParametersIn)p_mapIn).getType().getClass().getName().equals("java.lang.String"))
						 pars.add(new Extra("type", ((ParametersIn)p_mapIn).getType().toString()));

						}
						
						Gson g = new Gson();
						// The token, the request options, the form parameters and any files all go
						// in this one POST. A null return is treated as failure.
						String result = Utility.getInstance().retrievePostString(url, auth.getToken() ,p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader() , pars ,files);
						if(result == null)
						{
							// The fresh bean gets only its message text set, so the error code is
							// whatever an unset Bean returns.
							ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
							message.setMessage("ERROR");
							((ParametersOut)out).setMessage(message);
							listener.onError(new com.pelmerex.Error(message.getMessageCode(),message.getMessage()));
						}
						else
						{
							try
							{
								// Malformed JSON throws here and reaches the inner catch, which
								// reports a generic "ERROR".
								ParametersOut.SimplifiedMessage message = g.fromJson(result, ParametersOut.SimplifiedMessage.class);
								((ParametersOut)out).setMessage(message);
								if("ERROR".equals(message.getResponse()))
								{
									// Re-login happens only for code 1006 with an existing token.
									// Without a token, 1006 is reported as a plain error.
									if("1006".equals(message.getMessageCode()) && auth.getToken() != null)
									{										
										//		Try login
										switch(auth.getUserType())
										{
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
										// This is the single retry. It reuses the same URL,
										// parameters and files with the token the login just set,
										// and a second 1006 is reported as an error with no
										// further login.
										result = Utility.getInstance().retrievePostString(url, auth.getToken() ,p_mapIn.isAsync(), p_mapIn.getScheduled(), p_mapIn.getTimeZone(), p_mapIn.getExtraHeader() ,pars ,files);
										if(result == null)
										{
											message = new ParametersOut.SimplifiedMessage();
											message.setMessage("ERROR");
											((ParametersOut)out).setMessage(message);
											listener.onError(new com.pelmerex.Error(message.getMessageCode(),message.getMessage()));
											return;
										}
										try
										{
											message = g.fromJson(result, ParametersOut.SimplifiedMessage.class);
											((ParametersOut)out).setMessage(message);
											// Statuses map ERROR to onError, WARNING to onWarning
											// and OK to onSuccess. Any other value, null included,
											// goes to onError.
											if("ERROR".equals(message.getResponse()))
											{
												listener.onError(new com.pelmerex.Error(message.getMessageCode(),message.getMessage()));
											}
											else
											if("WARNING".equals(message.getResponse()))
											{
												listener.onWarning(out);
											}
											else
											if("OK".equals(message.getResponse()))
											{
												listener.onSuccess(out);
											} else {
												listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
											}
										}
										catch(Exception ex)
										{
											message = new ParametersOut.SimplifiedMessage();
											message.setMessage("ERROR");
											((ParametersOut)out).setMessage(message);
											listener.onError(new com.pelmerex.Error(message.getMessageCode(),message.getMessage()));
										}									
										// This return keeps the first reply's WARNING/OK checks
										// below from also running after the retry.
										return;
									}
									else
									{
										// An ERROR with any other code, or with no token, is
										// passed on with the server's code and message.
										listener.onError(new com.pelmerex.Error(message.getMessageCode(),message.getMessage()));
									}
								}
								else
								if("WARNING".equals(message.getResponse()))
								{
									listener.onWarning(out);
								}
								else
								if("OK".equals(message.getResponse()))
								{
									listener.onSuccess(out);
								} else {
									listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
								}
							}
							catch(Exception ex)
							{
								// A parse or callback failure in the first-reply handling ends
								// here and is reported as a generic "ERROR".
								ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
								message.setMessage("ERROR");
								((ParametersOut)out).setMessage(message);
								listener.onError(new com.pelmerex.Error(message.getMessageCode(),message.getMessage()));
							}
						}						
					}
					catch(Exception ex)
					{
						// Exceptions from building the URL, the casts or the POST itself are all
						// reported with code -1.
						listener.onError(new com.pelmerex.Error("-1","Connection error"));
					}
				}
			}
		}
	}
}
