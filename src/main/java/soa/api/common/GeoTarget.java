/*
 * Data holder for a geographic target: ids, names, country code, type and geohash strings at
 * several lengths, all kept as strings with plain getters and setters. Jackson's NON_NULL
 * inclusion leaves out every field that is still null when the object is written as JSON, so a
 * target with only a name set serializes to just that key. No field is checked or derived from
 * another.
 */
package soa.api.common;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class GeoTarget implements Serializable {
		
	private String criteriaId = null;
	private String name = null;
	private String canonicalName = null;
	private String parentId = null;
	private String countryCode = null;
	private String targetType = null;
	/**
	 * Setting this does not update geohash3, geohash4 or geohash5; each of those is stored only
	 * through its own setter.
	 */
	private String geohash = null;
	private String geohash5 = null;
	private String geohash4 = null;
	private String geohash3 = null;
	
	public String getCanonicalName() {
		return canonicalName;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public String getCriteriaId() {
		return criteriaId;
	}
	public String getGeohash() {
		return geohash;
	}
	public String getGeohash3() {
		return geohash3;
	}
	public String getGeohash4() {
		return geohash4;
	}
	public String getGeohash5() {
		return geohash5;
	}
	public String getName() {
		return name;
	}
	public String getParentId() {
		return parentId;
	}
	public String getTargetType() {
		return targetType;
	}
	public void setCanonicalName(String canonicalName) {
		this.canonicalName = canonicalName;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public void setCriteriaId(String criteriaId) {
		this.criteriaId = criteriaId;
	}
	public void setGeohash(String geohash) {
		this.geohash = geohash;
	}
	public void setGeohash3(String geohash3) {
		this.geohash3 = geohash3;
	}
	public void setGeohash4(String geohash4) {
		this.geohash4 = geohash4;
	}
	public void setGeohash5(String geohash5) {
		this.geohash5 = geohash5;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public void setTargetType(String targetType) {
		this.targetType = targetType;
	}
	
	
}
