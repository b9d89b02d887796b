/*
 * Models a credential for an app: its auth method, key, secret and overall quota, plus optional
 * quotas per API. formatHeader and formatToRecord give matching five-column rows for tabular
 * export. The core App's map-taking constructors fill in appName when they are given a key map.
 */
package soa.api.platform.core;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApiKey extends ApiElement{
  /**
   * Each auth method has an int code and a string form. The authMethod field stores the string
   * form, and nothing here converts between the two.
   */
  public static final int AUTH_METHOD_SECRET_KEY = 1;
  public static final String AUTH_METHOD_SECRET_KEY_STR = "secret-key";
  public static final int AUTH_METHOD_SIGNED_TOKEN = 2;
  public static final String AUTH_METHOD_SIGNED_TOKEN_STR = "signed-token";
  public static final int AUTH_METHOD_USER_PASSWORD = 3;
  public static final String AUTH_METHOD_USER_PASSWORD_STR = "user-password";

  private String appName = null;
  private String authMethod = null;
  private String apiKey = null;
  private String secretKey = null;
  private String quota = null;
  private HashMap<String, String> hmServiceQuota = null;

  public ApiKey() {
  }

  public ApiKey(String name) {
    super(name);
  }

  public ApiKey(String name, String authMethod, String apiKey, String quota) {
    super(name);
    this.authMethod = authMethod;
    this.apiKey = apiKey;
    this.quota = quota;
  }

  public static String[] formatHeader() {
    return new String[]{"Name","AuthMethod","ApiKey","SecretKey","Quota"};
  }

  /**
   * Creates the map on first use; a second call with the same api replaces the earlier quota.
   */
  public void addServiceQuota(String api, String quota) {
    if (hmServiceQuota == null) {
      hmServiceQuota = new HashMap<>();
    }
    hmServiceQuota.put(api, quota);
  }

  /**
   * Returns the fields in formatHeader's order, with each null replaced by an empty string; a key
   * with only a name gives [name, "", "", "", ""].
   */
  public String[] formatToRecord() {
    List list = new ArrayList();
    list.add(this.getName()==null?"":this.getName());
    list.add(this.getAuthMethod()==null?"":this.getAuthMethod());
    list.add(this.getApiKey()==null?"":this.getApiKey());
    list.add(this.getSecretKey()==null?"":this.getSecretKey());
    list.add(this.getQuota()==null?"":this.getQuota());
    return (String[]) list.toArray(new String[list.size()]);
  }

  public String getApiKey() {
    return apiKey;
  }

  public String getAppName() {
    return appName;
  }

  public String getAuthMethod() {
    return authMethod;
  }

  public String getQuota() {
    return quota;
  }

  public String getSecretKey() {
    return secretKey;
  }

  /**
   * Returns null both when no quota was ever added and when this api has none.
   */
  public String getServiceQuota(String api) {
    return hmServiceQuota!=null?hmServiceQuota.get(api):null;
  }

  public void setApiKey(String apiKey) {
    this.apiKey = apiKey;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public void setAuthMethod(String authMethod) {
    this.authMethod = authMethod;
  }

  public void setQuota(String quota) {
    this.quota = quota;
  }

  public void setSecretKey(String secretKey) {
    this.secretKey = secretKey;
  }
}
