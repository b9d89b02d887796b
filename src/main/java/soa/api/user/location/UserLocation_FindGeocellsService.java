package soa.api.user.location;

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
import soa.api.geohish.GeohashCell;

public interface UserLocation_FindGeocellsService {

   public static final String SERVICE = "soa.api.user.location.find-geocells";

   public static class NewInstance {

      public static soa.api.user.location.UserLocation_FindGeocellsService.ParametersIn getInputData() {
         // The cast holds because Service builds its input object as a ParametersIn.
         return (soa.api.user.location.UserLocation_FindGeocellsService.ParametersIn)NewInstance.getInstance().getParemetersInInstance();
      }

      public static IService getInstance() {
         IServiceFactory.ServiceFactory oServiceFactory = IServiceFactory.ServiceFactory.getInstance();
         // The implementation class is set on the shared factory instance before create, so the
         // factory yields a Service.
         oServiceFactory.setImplementationClassName(Service.class.getName());
         return oServiceFactory.create();
      }

      public static class Service implements IService {

         public Service() {
         }

         /**
          * Ejecuta el servicio con los parametros de entrada que recibe
          * @i_longitude (opcional) String
          * @i_neighbours (opcional) String
          * @i_depth (opcional) String
          * @i_latitude (opcional) String
          * @param auth Variable que contiene la autenticacion
          * @param parameters Variable que contiene los parametros de entrada que requiere el servicio
          * @param listener Variable que espera la respuesta del servicio
          */
         public void execute(GeoQAuthenticate auth, IServiceParametersIn parameters, ICallbackListener listener) {
            try {
               ConnectionRunnable connectionRunnable = new ConnectionRunnable(auth, parameters, listener);

               // SE LLAMA AL METODO ASINCRONICO
               if(listener instanceof AsyncCallbackListener) {
                  // Each async call gets its own one-thread pool. Shutdown right after submit
                  // still lets the submitted task run, and the thread ends once it finishes
                  // instead of being kept for reuse.
                  ExecutorService executor = Executors.newFixedThreadPool(1);
                  executor.submit(connectionRunnable);
                  executor.shutdown();
               }
               else {	// SE LLAMA AL METODO SINCRONICO
                  connectionRunnable.execute();
               }
            }
            catch(Exception ex) {
               // Reached for failures while building or handing off the work. Errors inside
               // ConnectionRunnable.execute, once the output object exists, are reported there
               // instead.
               listener.onError(new com.pelmerex.Error("-1", "Connection error"));
            }
         }

         public class ConnectionRunnable implements Runnable {
            private GeoQAuthenticate auth = null;
            private IServiceParametersIn parameters = null;
            private ICallbackListener listener = null;
            public ConnectionRunnable(GeoQAuthenticate auth, IServiceParametersIn parameters, ICallbackListener listener) {
               this.auth = auth;
               this.parameters = parameters;
               this.listener = new com.pelmerex.SingleOutcomeListener(listener);
            }

            public void run() {
               try {
                  execute();
               }
               catch(Exception ex) {
               }
            }
            public void execute() {
               IServiceParametersOutFactory.ServiceParametersOutFactory oServiceParametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
               oServiceParametersOutFactory.setImplementationClassName(ParametersOut.class.getName());
               IServiceParametersOut outData = (IServiceParametersOut)oServiceParametersOutFactory.create();

               try {
                  // getURL must end with a separator, since none is added before "json/exec/".
                  // With base "X/" and api "v1" the request goes to
                  // "X/json/exec/v1/soa.api.user.location.find-geocells".
                  String url = this.auth.getURL() + "json/exec/" + this.auth.getApi() + "/" + SERVICE;
                  String jsonResult = null;

                  Gson gson = null;
                  ArrayList<Extra> parametersExtra = null;
                  ParametersOut.SimplifiedMessage message = null;

                  // The casts below assume the parameters are a ParametersIn. Any other
                  // implementation throws and is reported as "Connection error" by the outer
                  // catch. Because the getters return String, the class-name check reduces to a
                  // null check: unset values are left out of the request. Extras are sent in the
                  // order longitude, neighbours, depth, latitude, without the "i_" prefix.
                  parametersExtra = new ArrayList<Extra>();

                  // SE AGREGA LOS PARAMETROS DE ENTRADA
                  if(this.parameters.getParametersNames() != null) {

                     // VALIDANDO Y AGREGANDO PARAMETRO DE ENTRADA i_longitude
                     if(((ParametersIn)this.parameters).getLongitude() != null && ((ParametersIn)this.parameters).getLongitude().getClass().getName().equals("java.lang.String"))
                        parametersExtra.add(new Extra("longitude", ((ParametersIn)this.parameters).getLongitude().toString()));
                     // VALIDANDO Y AGREGANDO PARAMETRO DE ENTRADA i_neighbours
                     if(((ParametersIn)this.parameters).getNeighbours() != null && ((ParametersIn)this.parameters).getNeighbours().getClass().getName().equals("java.lang.String"))
                        parametersExtra.add(new Extra("neighbours", ((ParametersIn)this.parameters).getNeighbours().toString()));
                     // VALIDANDO Y AGREGANDO PARAMETRO DE ENTRADA i_depth
                     if(((ParametersIn)this.parameters).getDepth() != null && ((ParametersIn)this.parameters).getDepth().getClass().getName().equals("java.lang.String"))
                        parametersExtra.add(new Extra("depth", ((ParametersIn)this.parameters).getDepth().toString()));
                     // VALIDANDO Y AGREGANDO PARAMETRO DE ENTRADA i_latitude
                     if(((ParametersIn)this.parameters).getLatitude() != null && ((ParametersIn)this.parameters).getLatitude().getClass().getName().equals("java.lang.String"))
                        parametersExtra.add(new Extra("latitude", ((ParametersIn)this.parameters).getLatitude().toString()));

                  }
                  gson = new Gson();
                  // The async flag, cron expression, time zone and extra header go to the server
                  // as set. The async flag is separate from whether the listener type runs this on
                  // a worker thread.
                  jsonResult = Utility.getInstance().retrieveGetString(url, this.auth.getToken(), this.parameters.isAsync(), this.parameters.getScheduled(), this.parameters.getTimeZone(), this.parameters.getExtraHeader(), parametersExtra);
                  if(jsonResult == null) {
                     // A null body is reported with only the text "ERROR", since no server code is
                     // available.
                     message = new ParametersOut.SimplifiedMessage();
                     message.setMessage("ERROR");
                     ((ParametersOut)outData).setMessage(message);
                     this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                     return ;
                  }
                  try {
                     // The message is stored in outData before any callback, so the listener reads
                     // the result through getMessage.
                     message = gson.fromJson(jsonResult, ParametersOut.SimplifiedMessage.class);
                     ((ParametersOut)outData).setMessage(message);
                     if("ERROR".equals(message.getResponse())) {
                        // Only an ERROR with code "1006" while a token is held triggers a fresh
                        // login and one more request; any other ERROR goes straight to onError.
                        // The retry does not loop, so a second "1006" is reported as an error.
                        if("1006".equals(message.getMessageCode()) && this.auth.getToken() != null) {
                           // AUTHENTICATE
                           switch (this.auth.getUserType()) {
                              case GeoQAuthenticate.APPLICATION_USER_AUTH: this.auth.getLogin().loginAsApplication();
                                 break;
                              case GeoQAuthenticate.REGISTERED_USER_AUTH: this.auth.getLogin().loginAsUser();
                                 break;
                              case GeoQAuthenticate.REGISTERED_MOBILE_AUTH: this.auth.getLogin().loginAsDevice();
                                 break;
                              case GeoQAuthenticate.ANONYMOUS_AUTH: this.auth.getLogin().loginAsAnonymous();
                                 break;
                           }
                           // REGRESAMOS A INTENTAR CONECTAR EL SERVICIO CON LO NUEVOS TOKENS
                           jsonResult = Utility.getInstance().retrieveGetString(url, this.auth.getToken(), this.parameters.isAsync(), this.parameters.getScheduled(), this.parameters.getTimeZone(), this.parameters.getExtraHeader(), parametersExtra);
                           // A null body on the retry is reported with only the text "ERROR",
                           // like the first request.
                           if(jsonResult == null) {
                              message = new ParametersOut.SimplifiedMessage();
                              message.setMessage("ERROR");
                              ((ParametersOut)outData).setMessage(message);
                              this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                              return ;
                           }

                           try {
                              message = gson.fromJson(jsonResult, ParametersOut.SimplifiedMessage.class);
                              ((ParametersOut)outData).setMessage(message);
                              if("ERROR".equals(message.getResponse())) {
                                 this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                                 return ;
                              }
                              if("WARNING".equals(message.getResponse())) {
                                 this.listener.onWarning(outData);
                                 return ;
                              }
                              if("OK".equals(message.getResponse()))
                                 this.listener.onSuccess(outData);
                              else
                                  this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                           }
                           catch(Exception ex) {
                              message = new ParametersOut.SimplifiedMessage();
                              message.setMessage("ERROR");
                              ((ParametersOut)outData).setMessage(message);
                              this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                           }
                           return ;
                        }
                        else {
                           this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                           return ;
                        }
                     }
                     if("WARNING".equals(message.getResponse())) {
                        this.listener.onWarning(outData);
                        return ;
                     }
                     // A response other than ERROR, WARNING or OK goes to onError.
                     if("OK".equals(message.getResponse()))
                        this.listener.onSuccess(outData);
                     else
                         this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                  }
                  catch(Exception ex) {
                     // Reached when the body cannot be parsed, when the parsed message is null, or
                     // when a listener callback itself throws; after the listener's own onSuccess or
                     // onWarning no onError is passed on.
                     try {
                        message = new ParametersOut.SimplifiedMessage();
                        message.setMessage("ERROR");
                        ((ParametersOut)outData).setMessage(message);
                        this.listener.onError(new com.pelmerex.Error(message.getMessageCode(), message.getMessage()));
                     }
                     catch(Exception ex2) {
                        this.listener.onError(new com.pelmerex.Error("-1", "Connection error"));
                     }
                  }
               }
               catch(Exception ex) {
                  this.listener.onError(new com.pelmerex.Error("-1", "Connection error"));
               }
            }
         }
         public IServiceParametersIn getParemetersInInstance() {
            IServiceParametersInFactory.ServiceParametersInFactory oServiceParametersInFactory = IServiceParametersInFactory.ServiceParametersInFactory.getInstance();
            oServiceParametersInFactory.setImplementationClassName(ParametersIn.class.getName());
            return oServiceParametersInFactory.create();
         }

         public IServiceParametersOut getParemetersOutInstance() {
            IServiceParametersOutFactory.ServiceParametersOutFactory oServiceParametersOutFactory = IServiceParametersOutFactory.ServiceParametersOutFactory.getInstance();
            oServiceParametersOutFactory.setImplementationClassName(ParametersOut.class.getName());
            return oServiceParametersOutFactory.create();
         }
      }
   }

   public static class ParametersIn implements IServiceParametersIn {
      private static HashMap< String, String > m_hmTypes = new java.util.HashMap< String, String >();
      static {
         m_hmTypes.put("i_longitude", "java.lang.String");
         m_hmTypes.put("i_neighbours", "java.lang.String");
         m_hmTypes.put("i_depth", "java.lang.String");
         m_hmTypes.put("i_latitude", "java.lang.String");
      }
      private String extra = null;
      private boolean isAsync = false;
      private String scheduled = null;
      private String timezone = null;

      // PARAMETROS DE ENTRADA
      private String i_longitude = null;
      private String i_neighbours = null;
      private String i_depth = null;
      private String i_latitude = null;

      public ParametersIn() {
      }

      /**
       * Ejecuta el servicio con estos parametros de entrada
       * @param auth Variable que contiene la autenticacion
       * @param listener Variable que espera la respuesta del servicio
       */
      public void execute(GeoQAuthenticate auth, ICallbackListener listener) {
         // Each call builds a new Service. This object is passed as the input and is read only
         // through its getters.
         NewInstance.getInstance().execute(auth, this, listener);
      }

      /**
       * Obtiene \"depth\"
       * @return String
       */
      public String getDepth() {
         return i_depth;
      }

      /**
       * Obtiene los parametros extra que agregue el usuario en el encabezado
       * @return String con los parametros extra del encabezado
       */
      public String getExtraHeader() {
         return this.extra;
      }

      /**
       * Obtiene \"latitude\"
       * @return String
       */
      public String getLatitude() {
         return i_latitude;
      }

      /**
       * Obtiene \"longitude\"
       * @return String
       */
      public String getLongitude() {
         return i_longitude;
      }

      /**
       * Obtiene \"neighbours\"
       * @return String
       */
      public String getNeighbours() {
         return i_neighbours;
      }

      /**
       * Obtiene string el tipo de parametro segun el nombre del parametro
       * @param sName Nombre del parametro
       * @return String
       */
      public String getParameterType(String sName) {
         // Keys keep the "i_" prefix; unknown names yield null.
         return m_hmTypes != null ? m_hmTypes.get(sName) : null;
      }

      /**
       * Obtiene la lista de nombres de parametros
       * @return String[]
       */
      public String[] getParametersNames() {
         // A new array is returned on each call, so callers may change it. Its order matches
         // getParametersTypes.
         return new String[]{"i_longitude", "i_neighbours", "i_depth", "i_latitude"};
      }

      /**
       * Obtiene la lista de tipos de parametros
       * @return String[]
       */
      public String[] getParametersTypes() {
         return new String[]{"java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String"};
      }

      /**
       * Obtiene la \"cron expression\"
       * @return String
       */
      public String getScheduled(){
         return this.scheduled;
      }

      /**
       * Obtiene la zona horario
       * @return String
       */
      public String getTimeZone() {
         return this.timezone;
      }

      /**
       * indica si el servicio va de modo asincrono
       * @return boolean
       */
      public boolean isAsync(){
         return this.isAsync;
      }

      /**
       * Asigna \"depth\"
       * @param value Parametro de entrada
       * @return ParametersIn
       */
      public ParametersIn setDepth(String value) {
         this.i_depth = value;
         // Returns this so the setters and the with methods can be chained before execute.
         return this;
      }

      /**
       * Asigna \"latitude\"
       * @param value Parametro de entrada
       * @return ParametersIn
       */
      public ParametersIn setLatitude(String value) {
         this.i_latitude = value;
         return this;
      }

      /**
       * Asigna \"longitude\"
       * @param value Parametro de entrada
       * @return ParametersIn
       */
      public ParametersIn setLongitude(String value) {
         this.i_longitude = value;
         return this;
      }

      /**
       * Asigna \"neighbours\"
       * @param value Parametro de entrada
       * @return ParametersIn
       */
      public ParametersIn setNeighbours(String value) {
         this.i_neighbours = value;
         return this;
      }

      /**
       * Modifica la ejecucion del servicio para que se procese de modo asincrono
       * @return ParametersIn
       */
      public ParametersIn withAsynchronousExecution(){
         // Only marks the request as async for the server. The calling thread is chosen by the
         // listener type in Service.execute.
         this.isAsync = true;
         return this;
      }

      /**
       * Modifica el encabezado de la peticion para que contenga parametros extra
       * @param value (Default: null)
       * @return ParametersIn
       */
      public ParametersIn withExtra(String value){
         this.extra = value;
         return this;
      }

      /**
       * Programa el servicio a ejecutarse en un tiempo determinado
       * @param value (Default: null)
       * @return ParametersIn
       *
       */
      public ParametersIn withScheduleCron(String value) {
         this.scheduled = value;
         return this;
      }

      /**
       * Modifica la fecha y hora para que se ajuste a la del lugar especificado
       * @param value (Default: null)
       * @return ParametersIn
       */
      public ParametersIn withTimeZone(String value){
         this.timezone = value;
         return this;
      }
   }

   public static class ParametersOut implements IServiceParametersOut {

      private SimplifiedMessage message = null;

      public ParametersOut() {
      }

      /**
       * Obtiene la variable que contiene el objeto obtenido del servicio
       * @return SimplifiedMessage
       */
      public SimplifiedMessage getMessage() {
         return this.message;
      }

      /**
       * Asigna en la variable interna el objeto obtenido del servicio
       * @param value Datos obtenidos del servicio
       */
      public void setMessage(SimplifiedMessage value) {
         this.message = value;
      }

      /**
       * Gson fills these fields by name from the JSON body, along with the response, code and
       * message read through Bean's getters. Renaming a field stops it being filled.
       */
      public static class SimplifiedMessage extends Bean {
         private String type = null;
         private Authenticate authenticate = null;
         private List<GeohashCell> data = null;
         private String ticket = null;
         private  Paging paging = null;

         public SimplifiedMessage() {
         }

         public Authenticate getAuthenticate() {
            return this.authenticate;
         }

         public List<GeohashCell> getData() {
            return this.data;
         }

         public  Paging getPaging() {
            return this.paging;
         }

         public String getTicket() {
            return this.ticket;
         }

         public String getType() {
            return this.type;
         }

         public void setAuthenticate(Authenticate value) {
            this.authenticate = value;
         }

         public void setData(List<GeohashCell> value) {
            this.data = value;
         }

         public void setPaging(Paging value) {
            this.paging = value;
         }

         public void setTicket(String value) {
            this.ticket = value;
         }

         public void setType(String value) {
            this.type = value;
         }
      }
   }
}
