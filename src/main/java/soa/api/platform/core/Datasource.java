/*
 * Names a data source with a type and a map of string parameters that can be added, read and
 * removed by key; the map is created on the first add.
 */
package soa.api.platform.core;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Datasource extends ApiElement {
  /**
   * getName and setName read and write this field; the constructor does not pass the name to
   * ApiElement.
   */
  private String name = null;
  private String type = null;
  private HashMap<String, String> hmParameters = null;

  public Datasource(String name, String type) {
    this.name = name;
    this.type = type;
  }

  public void addParameter(String key, String value) {
    if (hmParameters == null) hmParameters = new HashMap();
    hmParameters.put(key, value);
  }

  public String getName() {
    return this.name;
  }

  /**
   * Returns null when no parameter was ever added or the key is absent; removeParameter likewise
   * does nothing before the first add.
   */
  public String getParameter(String key) {
    return hmParameters != null ? hmParameters.get(key) : null;
  }

  public String getType() {
    return type;
  }

  public void removeParameter(String key) {
    if (hmParameters != null) hmParameters.remove(key);
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setType(String type) {
    this.type = type;
  }
}
