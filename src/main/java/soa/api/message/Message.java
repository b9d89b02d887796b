/*
 * Holds one message record as a plain bean that Jackson can read and write, adding these fields to
 * those inherited from ResourceId. Every field starts null and changes only through its setter, so
 * the class keeps no rules between fields. The annotation below leaves unset fields out of the
 * JSON output. Timestamp and total are kept as text here.
 */
package soa.api.message;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import soa.api.common.services.ResourceId;
import soa.api.template.TemplateVariable;

/**
 * NON_NULL drops any field that is still null when Jackson writes this object. A record with only
 * userId and payload set therefore serializes with just those two keys plus whatever ResourceId
 * contributes.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Message extends ResourceId {

	private String application = null;

	private String payload = null;
	
	private String template = null;
	
	/**
	 * The setter stores the list reference as given and the getter returns it as is, so changes
	 * made through either reference are seen by both.
	 */
	private List<TemplateVariable> templateVariables = null;
	
	private String userId = null;	
	private String deviceId = null;
	private String groupId = null;
	private String placeId = null;
	private String layerId = null;	
	private String connected = null;
	
	private String platform = null;

	private String extraEqualsTo = null;
	
	/**
	 * Kept as a string here, unlike the inbox variant, which holds timestamp as a long; no numeric
	 * parsing happens in this class.
	 */
	private String timestamp = null;				

	private String total = null;
	
	public String getApplication() {
	
		return application;
	}

	public String getConnected() {
	
		return connected;
	}

	public String getDeviceId() {
	
		return deviceId;
	}

	public String getExtraEqualsTo() {
	
		return extraEqualsTo;
	}

	public String getGroupId() {
	
		return groupId;
	}

	public String getLayerId() {
	
		return layerId;
	}

	public String getPayload() {
	
		return payload;
	}

	public String getPlaceId() {
	
		return placeId;
	}

	public String getPlatform() {
	
		return platform;
	}

	public String getTemplate() {

		return template;
	}

	public List<TemplateVariable> getTemplateVariables() {
	
		return templateVariables;
	}

	public String getTimestamp() {
	
		return timestamp;
	}

	public String getTotal() {
	
		return total;
	}

	public String getUserId() {
	
		return userId;
	}

	public void setApplication(String application) {
	
		this.application = application;
	}

	public void setConnected(String connected) {
	
		this.connected = connected;
	}

	public void setDeviceId(String deviceId) {
	
		this.deviceId = deviceId;
	}

	public void setExtraEqualsTo(String extraEqualsTo) {

		this.extraEqualsTo = extraEqualsTo;
	}

	public void setGroupId(String groupId) {
	
		this.groupId = groupId;
	}

	public void setLayerId(String layerId) {
	
		this.layerId = layerId;
	}

	public void setPayload(String payload) {
	
		this.payload = payload;
	}

	public void setPlaceId(String placeId) {
	
		this.placeId = placeId;
	}

	public void setPlatform(String platform) {
	
		this.platform = platform;
	}

	public void setTemplate(String template) {

		this.template = template;
	}

	public void setTemplateVariables(List<TemplateVariable> templateVariables) {
	
		this.templateVariables = templateVariables;
	}

	public void setTimestamp(String timestamp) {
	
		this.timestamp = timestamp;
	}

	public void setTotal(String total) {
	
		this.total = total;
	}
	
	public void setUserId(String userId) {
        this.userId = userId;
    }
		
	
	
	
}
