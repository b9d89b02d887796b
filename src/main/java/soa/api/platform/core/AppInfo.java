/*
 * Gives a flattened, list-based view of an application for display. It holds the same kind of data
 * as the core App, but with API keys, parameters and injections as Vectors and the enabled flag
 * kept as a string. formatHeader and formatToRecord produce a nine-column row in matching order
 * for tabular output.
 */
package soa.api.platform.core;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class AppInfo extends ApiElement {
  private String realappname = null;
  private String customer = null;
  private Vector<ApiKey> apiKeys = null;
  private int trackingSiteId = 0;
  private Vector<Parameter> parameters = null;
  private Vector<Injection> injections = null;
  /**
   * A string rather than a boolean, so it can be null and omitted from JSON; formatToRecord prints
   * it as is.
   */
  private String enabled = null;
  private HashMap<String, String> extras = null;


  public AppInfo() {
  }

  public AppInfo(String name) {
    super(name);
  }

  public static String[] formatHeader() {
    return new String[]{"Name", "RealAppname", "Customer", "Enabled", "Extras", "ApiKeys", "Parameters", "Injections", "TrackingSiteId"};
  }

  /**
   * Scalar columns show their value or an empty string. Collection columns show only a fixed word
   * when the collection is non-null, so an empty but present list still prints its word.
   */
  public String[] formatToRecord() {
    List list = new ArrayList();
    list.add(this.getName() == null ? "" : this.getName());
    list.add(this.getRealappname() == null ? "" : this.getRealappname());
    list.add(this.getCustomer() == null ? "" : this.getCustomer());
    list.add(this.getEnabled() == null ? "" : this.getEnabled());
    list.add(this.getExtras() == null ? "" : "extras");
    list.add(this.getApiKeys() == null ? "" : "apiKeys");
    list.add(this.getParameters() == null ? "" : "parameters");
    list.add(this.getInjections() == null ? "" : "injections");
    // The tracking site id is always printed; string concatenation turns the int into text, so 42
    // becomes "42" and an unset id becomes "0".
    list.add("" + this.getTrackingSiteId());
    return (String[]) list.toArray(new String[list.size()]);
  }

  public Vector<ApiKey> getApiKeys() {
    return apiKeys;
  }

  public String getCustomer() {
    return customer;
  }

  public String getEnabled() {
    return enabled;
  }

  public HashMap<String, String> getExtras() {
    return extras;
  }

  public Vector<Injection> getInjections() {
    return injections;
  }

  public Vector<Parameter> getParameters() {
    return parameters;
  }

  public String getRealappname() {
    return realappname;
  }

  public int getTrackingSiteId() {
    return trackingSiteId;
  }

  public void setApiKeys(Vector<ApiKey> apiKeys) {
    this.apiKeys = apiKeys;
  }

  public void setCustomer(String customer) {
    this.customer = customer;
  }

  public void setEnabled(String enabled) {
    this.enabled = enabled;
  }

  public void setExtras(HashMap<String, String> extras) {
    this.extras = extras;
  }

  public void setInjections(Vector<Injection> injections) {
    this.injections = injections;
  }

  public void setParameters(Vector<Parameter> parameters) {
    this.parameters = parameters;
  }

  public void setRealappname(String realappname) {
    this.realappname = realappname;
  }

  public void setTrackingSiteId(int trackingSiteId) {
    this.trackingSiteId = trackingSiteId;
  }
}
