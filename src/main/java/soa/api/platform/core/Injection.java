/*
 * Ties a named injection to an API and service, with the names of a pre-service and a post-service
 * to run around it. All four are plain strings, null by default and dropped from JSON while null.
 */
package soa.api.platform.core;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Injection extends ApiElement {
  private String api = null;
  private String service = null;
  private String preService = null;
  private String postService = null;

  public Injection() {
  }

  public Injection(String name) {
    super(name);
  }

  /**
   * Arguments follow the field order, and name goes to ApiElement; the two shorter constructors
   * leave all four strings null for the setters.
   */
  public Injection(String name, String api, String service, String preService, String postService) {
    super(name);
    this.api = api;
    this.service = service;
    this.preService = preService;
    this.postService = postService;
  }

  public String getApi() {
    return api;
  }

  public String getPostService() {
    return postService;
  }

  public String getPreService() {
    return preService;
  }

  public String getService() {
    return service;
  }

  public void setApi(String api) {
    this.api = api;
  }

  public void setPostService(String postService) {
    this.postService = postService;
  }

  public void setPreService(String preService) {
    this.preService = preService;
  }

  public void setService(String service) {
    this.service = service;
  }
}
