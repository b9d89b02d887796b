/*
 * Carries site and location details for tracking, with a getter and setter for each field. Fields
 * start null, and the Jackson annotation leaves every null field out when the object is written as
 * JSON.
 */
package soa.api.voilapp;

import com.fasterxml.jackson.annotation.JsonInclude;

import soa.api.common.services.ResourceId;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TrackingInfo extends ResourceId
{
  private String siteUrl = null;
  private String siteId = null;
  private String siteAuthCode = null;
  private String country = null;
  private String region = null;
  private String city = null;
  private String geohash = null;
  private String postalCode = null;

  public TrackingInfo() {
  }

  /**
   * The argument order is siteUrl, siteAuthCode, siteId, which differs from the declared field
   * order; geohash and postalCode are not set here and stay null until their setters are called.
   */
  public TrackingInfo(String siteUrl, String siteAuthCode, String siteId, String country, String region, String city) {
    this.siteUrl = siteUrl;
    this.siteAuthCode = siteAuthCode;
    this.siteId = siteId;
    this.country = country;
    this.region = region;
    this.city = city;
  }

  public String getCity() {
    return this.city;
  }

  public String getCountry() {
    return this.country;
  }

  public String getGeohash() {
    return this.geohash;
  }

  public String getPostalCode() {
    return this.postalCode;
  }

  public String getRegion() {
    return this.region;
  }

  public String getSiteAuthCode() {
    return this.siteAuthCode;
  }

  public String getSiteId() {
    return this.siteId;
  }

  public String getSiteUrl() {
    return this.siteUrl;
  }

  public void setCity(String value) {
    this.city = value;
  }

  public void setCountry(String value) {
    this.country = value;
  }
  public void setGeohash(String value) {
    this.geohash = value;
  }

  public void setPostalCode(String value) {
    this.postalCode = value;
  }
  public void setRegion(String value) {
    this.region = value;
  }

  public void setSiteAuthCode(String value) {
    this.siteAuthCode = value;
  }

  public void setSiteId(String value) {
    this.siteId = value;
  }

  public void setSiteUrl(String value) {
    this.siteUrl = value;
  }
}
