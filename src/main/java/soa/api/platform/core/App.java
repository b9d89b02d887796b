/*
 * Holds the configuration of one application: its customer, real app name, API keys by name,
 * parameters, injections, datasources and extras, each a map that may stay null. The constructors
 * that take an API key map walk every key and set its appName to this app's getName(), so each key
 * learns its owner when the app is built. setApiKeys stores a new map without that step.
 */
package soa.api.platform.core;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Iterator;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class App extends ApiElement {
  private String id = null;
  private String realappname = null;
  private String customer = null;
  private HashMap<String, ApiKey> apiKeys = null;
  /**
   * Zero until set; unlike the map fields it is a primitive, so it is always serialized.
   */
  private int trackingSiteId = 0;
  private HashMap<String, String> parameters = null;
  private HashMap<String, Injection> injections = null;
  private HashMap<String, Datasource> datasources = null;
  private HashMap<String, String> extras = null;

  public App() {
  }

  public App(String name) {
    super(name);
  }

  /**
   * The map is stored, not copied, so the loop writes to the caller's own ApiKey objects.
   * super(name) runs first, so getName() is already in place when the loop reads it.
   */
  public App(String name, String realappname, String customer, HashMap<String, ApiKey> apiKeys) {
    super(name);
    this.realappname = realappname;
    this.customer = customer;
    this.apiKeys = apiKeys;
    // A null map is kept as null and the loop is skipped.
    if (apiKeys != null) {
      Iterator<String> it = apiKeys.keySet().iterator();
      while (it.hasNext()) {
        apiKeys.get(it.next()).setAppName(this.getName());
      }
    }
  }

    /**
     * Same as the four-argument form, plus the tracking site, parameters and injections;
     * datasources, extras and id stay null.
     */
    public App(String name, String realappname, String customer, HashMap<String, ApiKey> apiKeys,
             int trackingSiteID,
             HashMap<String, String> parameters,
             HashMap<String, Injection> injections) {
    super(name);
    this.realappname = realappname;
    this.customer = customer;
    this.apiKeys = apiKeys;
    this.setTrackingSiteId(trackingSiteID);
    if (apiKeys != null) {
      Iterator<String> it = apiKeys.keySet().iterator();
      while (it.hasNext()) {
        apiKeys.get(it.next()).setAppName(this.getName());
      }
    }
    this.parameters = parameters;
    this.injections = injections;
  }

  public HashMap<String, ApiKey> getApiKeys() {
    return apiKeys;
  }

  public String getCustomer() {
    return customer;
  }

  public HashMap<String, Datasource> getDatasources() {
    return datasources;
  }

  public HashMap<String, String> getExtras() {
    return extras;
  }

  public String getId() {
    return id;
  }

  public HashMap<String, Injection> getInjections() {
    return injections;
  }

  public HashMap<String, String> getParameters() {
    return parameters;
  }

  public String getRealappname() {
    return realappname;
  }

  public int getTrackingSiteId() {
    return trackingSiteId;
  }

  public void setApiKeys(HashMap<String, ApiKey> apiKeys) {
    this.apiKeys = apiKeys;
  }

  public void setCustomer(String customer) {
    this.customer = customer;
  }

  public void setDatasources(HashMap<String, Datasource> datasources) {
    this.datasources = datasources;
  }

  public void setExtras(HashMap<String, String> extras) {
    this.extras = extras;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setInjections(HashMap<String, Injection> injections) {
    this.injections = injections;
  }

  public void setParameters(HashMap<String, String> parameters) {
    this.parameters = parameters;
  }

  public void setRealappname(String realappname) {
    this.realappname = realappname;
  }

  public void setTrackingSiteId(int trackingSiteId) {
    this.trackingSiteId = trackingSiteId;
  }
}
