/*
 * Calls the remote template apply operation. Callers build a ParametersIn through its chained
 * setters, and execute hands it to a Service made by the factory. That Service runs a
 * ConnectionRunnable on a one-thread executor when the listener is an AsyncCallbackListener, and
 * on the calling thread otherwise. The runnable turns each non-null input into a named Extra and
 * sends them with the token and scheduling options through Utility. It then parses the JSON reply
 * into ParametersOut.SimplifiedMessage and routes it to onSuccess, onWarning or onError, with one
 * reply code causing a single re-login by user type and one repeat of the request.
 */
package soa.api.template;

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

public interface Template_ApplyService {

	/**
	 * Service identifier, appended as the last path segment of the request URL in
	 * ConnectionRunnable.execute.
	 */
	static final String SERVICE = "soa.api.template.apply";

	/**
	 * Result holder passed to onSuccess and onWarning. Its message is filled from the parsed
	 * reply, or with a new SimplifiedMessage whose message is set to ERROR when no reply can be
	 * parsed.
	 */
	public static class ParametersOut implements IServiceParametersOut{

		private SimplifiedMessage message = null;

		public SimplifiedMessage getMessage() { return message; }
		public void setMessage(SimplifiedMessage message) { this.message = message; }

		/**
		 * Gson target for the reply body: fields are filled by matching JSON names, while
		 * response, message code and message are read through methods inherited from Bean.
		 */
		public static class SimplifiedMessage extends Bean{
			private String type = null;
			private Authenticate authenticate = null;
			private TemplateApplied data = null;
			private String ticket = null;
			private Paging paging = null;
			
			public Authenticate getAuthenticate() { return authenticate; }
			public TemplateApplied getData() { return data; }
			public Paging getPaging() { return paging; }
			public String getTicket() { return ticket; }
			public String getType() { return type; }

			public void setAuthenticate(Authenticate authenticate) { this.authenticate = authenticate; }
			public void setData(TemplateApplied data) { this.data = data; }
			public void setPaging(Paging paging) { this.paging = paging; }
			public void setTicket(String ticket) { this.ticket = ticket; }
			public void setType(String type) { this.type = type; }
		}
	}

	public static class ParametersIn implements IServiceParametersIn{

		/**
		 * Each i_ field is sent under its name without the i_ prefix, and a null field is left out
		 * of the request.
		 */
		private String i_type = null;
		private String i_name = null;
		private String i_variables = null;
		private String i_subType = null;
		
		/**
		 * Maps each parameter name to its Java type name for getParameterType; it is filled once
		 * when the class loads.
		 */
		private static HashMap<String, String> m_hmTypes = null;
		
		static {
			m_hmTypes = new HashMap<String, String>();
			m_hmTypes.put("i_subType", "java.lang.String");
			m_hmTypes.put("i_variables", "java.lang.String");
			m_hmTypes.put("i_name", "java.lang.String");
			m_hmTypes.put("i_type", "java.lang.String");
		}

		/**
		 * Request options passed unchanged to Utility.retrieveGetString next to the variables.
		 * isAsync is set only by withAsynchronousExecution, and nothing shown clears it.
		 */
		private boolean isAsync = false;
		private String scheduled = null;
		private String timezone = null;
		private String extra = null;

		/**
		 * Creates a new service through the factory on every call. Whether the request runs on
		 * another thread depends on the listener's type, not on isAsync.
		 */
		public void execute(GeoQAuthenticate authenticate, ICallbackListener listener){
			IService newinstance = NewInstance.getInstance();
			newinstance.execute(authenticate, this, listener);
		}

		@Override
		public String getExtraHeader() { return extra; }
		public String getName() { return i_name; }
		@Override
		public String getParameterType(String param) {
			if (m_hmTypes!=null)
				return (String) m_hmTypes.get(param);
			else
				return null;
		}
		@Override
		public String[] getParametersNames() {

			String[] temp = {
					"i_subType",
					"i_variables",
					"i_name",
					"i_type"
			};
			return temp;
		}
		@Override
		public String[] getParametersTypes() {

			String[] temp = {
					"java.lang.String",
					"java.lang.String",
					"java.lang.String",
					"java.lang.String"
			};
			return temp;
		}
		@Override
		public String getScheduled() { return scheduled; }
		public String getSubType() { return i_subType; }
		@Override
		public String getTimeZone() { return timezone; }
		public String getType() { return i_type; }
		public String getVariables() { return i_variables; }

		@Override
		public boolean isAsync() { return isAsync; }

		/**
		 * Setters return this so calls can be chained, for example
		 * getInputData().setName(n).setType(t).execute(auth, listener).
		 */
		public ParametersIn setName(String i_name) {
			this.i_name = i_name;
			return this;
		}

		public ParametersIn setSubType(String i_subType) {
			this.i_subType = i_subType;
			return this;
		}

		public ParametersIn setType(String i_type) {
			this.i_type = i_type;
			return this;
		}

		public ParametersIn setVariables(String i_variables) {
			this.i_variables = i_variables;
			return this;
		}

		public ParametersIn withAsynchronousExecution(){
			isAsync = true;
			return this;  
		}

		public ParametersIn withExtra(String extra){
			this.extra = extra;
			return this;  
		}

		public ParametersIn withScheduleCron(String scheduled){
			this.scheduled = scheduled;
			return this;  
		}

		public ParametersIn withTimeZone(String timezone){
			this.timezone = timezone;
			return this;  
		}
	}	

	public static class NewInstance {

   		/**
   		 * Names Service as the implementation right before asking the factory from getInstance to
   		 * create one.
   		 */
   		static public IService getInstance(){

   			IServiceFactory.ServiceFactory serviceFactory = IServiceFactory.ServiceFactory.getInstance();
   			serviceFactory.setImplementationClassName(Template_ApplyService.NewInstance.Service.class.getName());
   			IService service = serviceFactory.create();

   			return service;
   		}

		static public ParametersIn getInputData(){

   			// The cast relies on the factory building the ParametersIn class named in
   			// getParemetersInInstance.
   			ParametersIn params = (ParametersIn) getInstance().getParemetersInInstance();
			return params;
		}

		static public class Service implements IService{

			@Override 
			public void execute(GeoQAuthenticate authenticate, IServiceParametersIn paramsIn, ICallbackListener listener){
				try{
					ConnectionRunnable connection = new ConnectionRunnable(authenticate, paramsIn, listener);

					if (listener instanceof AsyncCallbackListener){
						ExecutorService executor = Executors.newFixedThreadPool(1);
						executor.submit(connection);
						executor.shutdown();
					}else{
						connection.execute();
					}
				}catch(Exception e){
					listener.onError(new Error("-1", "Connection error"));
				}
			}

			@Override 
			public IServiceParametersIn getParemetersInInstance(){
				IServiceParametersInFactory.ServiceParametersInFactory serviceFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
				serviceFactory.setImplementationClassName(Template_ApplyService.ParametersIn.class.getName());
				IServiceParametersIn parametersInput = serviceFactory.create();

				return parametersInput;
			}
	
			@Override 
			public IServiceParametersOut getParemetersOutInstance(){
				IServiceParametersOutFactory.ServiceParametersOutFactory serviceFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
				serviceFactory.setImplementationClassName(Template_ApplyService.ParametersOut.class.getName());
				IServiceParametersOut parametersOutput = serviceFactory.create();

				return parametersOutput;
			}

			public class ConnectionRunnable implements Runnable {

				/**
				 * The caller's listener is wrapped in SingleOutcomeListener by the constructor,
				 * and every callback below goes through that wrapper.
				 */
				private ICallbackListener listener = null;
				private IServiceParametersIn paramsIn = null;
				private GeoQAuthenticate authenticate = null;

				public ConnectionRunnable(GeoQAuthenticate authenticate, IServiceParametersIn paramsIn, ICallbackListener listener){ 
					this.authenticate = authenticate;
					this.paramsIn = paramsIn;
					this.listener = new com.pelmerex.SingleOutcomeListener(listener);
				}

				public void execute(){

					// A fresh ParametersOut is made for each run, and the same object is passed to
					// onSuccess or onWarning once its message is set.
					IServiceParametersOutFactory.ServiceParametersOutFactory serviceFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
					serviceFactory.setImplementationClassName(Template_ApplyService.ParametersOut.class.getName());
					IServiceParametersOut paramsOut = serviceFactory.create();

					try{
						// The URL is built by plain concatenation with no inserted separator: a
						// base of X/ and api v1 give X/json/exec/v1/soa.api.template.apply.
						String textExecuted = authenticate.getURL()+"json/exec/"+authenticate.getApi()+"/"+SERVICE;
						ArrayList<Extra> variables = new ArrayList<Extra>();
						// Trace: with only setName("a") and setType("b") called, variables holds
						// name=a then type=b, always in the fixed order subType, variables, name,
						// type.
						if (paramsIn.getParametersNames()!=null){
							if (		((ParametersIn) paramsIn).getSubType()!=null
									&& 	((ParametersIn) paramsIn).getSubType().getClass().getName().equals("java.lang.String") ){
		
								variables.add(new Extra("subType", 	((ParametersIn) paramsIn).getSubType().toString()));
							}
							if (		((ParametersIn) paramsIn).getVariables()!=null
									&& 	((ParametersIn) paramsIn).getVariables().getClass().getName().equals("java.lang.String") ){
		
								variables.add(new Extra("variables", 	((ParametersIn) paramsIn).getVariables().toString()));
							}
							if (		((ParametersIn) paramsIn).getName()!=null
									&& 	((ParametersIn) paramsIn).getName().getClass().getName().equals("java.lang.String") ){
		
								variables.add(new Extra("name", 	((ParametersIn) paramsIn).getName().toString()));
							}
							if (		((ParametersIn) paramsIn).getType()!=null
									&& 	((ParametersIn) paramsIn).getType().getClass().getName().equals("java.lang.String") ){
		
								variables.add(new Extra("type", 	((ParametersIn) paramsIn).getType().toString()));
							}
						}

						Gson gson = new Gson();
						// Sends the token held at this moment. A null result means no body and is
						// reported as an ERROR message further down.
						String text = Utility.getInstance().retrieveGetString(textExecuted, authenticate.getToken(), paramsIn.isAsync(), paramsIn.getScheduled(), paramsIn.getTimeZone(), paramsIn.getExtraHeader(), variables);
						if (text!=null){
							try{
								// A reply that is not valid JSON throws here. A body Gson reads as
								// null makes the getResponse call below throw. Both land in the
								// catch at the end of this block.
								ParametersOut.SimplifiedMessage message = gson.fromJson(text, ParametersOut.SimplifiedMessage.class);
								((ParametersOut) paramsOut).setMessage(message);
								// ERROR, WARNING and OK each have their callback. Any other
								// response value, or a null one, goes to onError.
								if ("ERROR".equals(message.getResponse())){
									// Expired token (1006): log in again with the same user type and retry once
									if ("1006".equals(message.getMessageCode()) && this.authenticate.getToken()!=null){
										// The retry below reads getToken again after this switch,
										// so it sends whatever token the login leaves in
										// authenticate. A user type matching no case skips login,
										// and the same token is sent again.
										switch (this.authenticate.getUserType()) {
										case GeoQAuthenticate.APPLICATION_USER_AUTH:
											this.authenticate.getLogin().loginAsApplication();
											break;
										case GeoQAuthenticate.REGISTERED_USER_AUTH:
											this.authenticate.getLogin().loginAsUser();
											break;
										case GeoQAuthenticate.REGISTERED_MOBILE_AUTH:
											this.authenticate.getLogin().loginAsDevice();
											break;
										case GeoQAuthenticate.ANONYMOUS_AUTH:
											this.authenticate.getLogin().loginAsAnonymous();
											break;
										}

										// There is only one retry: an ERROR reply here goes
										// straight to onError with no further re-login.
										String text2 = Utility.getInstance().retrieveGetString(textExecuted, this.authenticate.getToken(), paramsIn.isAsync(),  paramsIn.getScheduled(), paramsIn.getTimeZone(), paramsIn.getExtraHeader(), variables);
										if (text2!=null){
											try{
												ParametersOut.SimplifiedMessage objMessage = gson.fromJson(text2, ParametersOut.SimplifiedMessage.class);
												((ParametersOut) paramsOut).setMessage(objMessage);
												if ("ERROR".equals(objMessage.getResponse()))
													this.listener.onError(new Error(objMessage.getMessageCode(), objMessage.getMessage()));
												else if ("WARNING".equals(objMessage.getResponse()))
													this.listener.onWarning(paramsOut);
												else if ("OK".equals(objMessage.getResponse()))
													this.listener.onSuccess(paramsOut);
												else
													this.listener.onError(new Error(objMessage.getMessageCode(), objMessage.getMessage()));
											}catch(Exception ex){
												// A retry body that fails to parse, or whose
												// callback throws, is reported through onError with
												// a new message set to ERROR.
												ParametersOut.SimplifiedMessage objMessage = new ParametersOut.SimplifiedMessage();
												objMessage.setMessage("ERROR");
												((ParametersOut) paramsOut).setMessage(objMessage);
												listener.onError(new Error(objMessage.getMessageCode(), objMessage.getMessage()));
											}
										}else{
											// A null retry body is reported like a null first one.
											ParametersOut.SimplifiedMessage objMessage = new ParametersOut.SimplifiedMessage();
											objMessage.setMessage("ERROR");
											((ParametersOut) paramsOut).setMessage(objMessage);
											listener.onError(new Error(objMessage.getMessageCode(), objMessage.getMessage()));
										}
									}else
										this.listener.onError(new Error(message.getMessageCode(), message.getMessage()));
								}else if ("WARNING".equals(message.getResponse()))
									this.listener.onWarning(paramsOut);
								else if ("OK".equals(message.getResponse()))
									this.listener.onSuccess(paramsOut);
								else
									this.listener.onError(new Error(message.getMessageCode(), message.getMessage()));
							}catch(Exception ex){
								// This catch also receives exceptions thrown by listener callbacks
								// above. A listener that throws in onSuccess or onWarning gets no
								// onError after that outcome.
								ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
								message.setMessage("ERROR");
								((ParametersOut) paramsOut).setMessage(message);
								listener.onError(new Error(message.getMessageCode(), message.getMessage()));
							}
						}else{
							// A null first body is reported through onError with a new message
							// whose text is set to ERROR.
							ParametersOut.SimplifiedMessage message = new ParametersOut.SimplifiedMessage();
							message.setMessage("ERROR");
							((ParametersOut) paramsOut).setMessage(message);
							listener.onError(new Error(message.getMessageCode(), message.getMessage()));
						}
					}catch(Exception ex){
						// Reached by failures outside the parse block, such as a null authenticate
						// while building the URL, or a listener throwing from onError in the
						// catches above.
						this.listener.onError(new Error("-1", "Connection error"));
					}
				}	

				@Override 
				public void run() {
					// Exceptions are dropped here because the executor thread has no caller to
					// receive them; execute already reports its own failures to the listener.
					try{
						this.execute();
					}catch (Exception e) {}
				}
			}
		}
    }
}
