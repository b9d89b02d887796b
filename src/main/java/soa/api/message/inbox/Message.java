/*
 * Holds an inbox message as a Jackson bean. It adds to the ResourceId fields a name, description,
 * display text, targeting fields and scheduling data (start, end, timezone, ttl). The class only
 * stores and returns values, with no checks or conversions between fields. Reference fields start
 * null and are left out of JSON while unset, but timestamp and ttl are primitives and so are
 * always written.
 */
package soa.api.message.inbox;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import soa.api.common.services.ResourceId;
import soa.api.template.TemplateVariable;

/**
 * NON_NULL only skips null references. The long timestamp and int ttl can never be null, so an
 * unset one still appears in the output with the value 0.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Message extends ResourceId {
	
	private String name = null;

	private String description = null;

	private String application = null;

	private String payload = null;
	
	private String template = null;

	private List<TemplateVariable> templateVariables = null;
	
	private String text = null;
		
	private String userId = null;	

	private String deviceId = null;
	
	private String groupId = null;
	
	private String platform = null;
	
	/**
	 * Primitive long that defaults to 0 until setTimestamp is called; the plain message class
	 * keeps the same field as a string instead.
	 */
	private long timestamp;
	
	/**
	 * Start and end are plain strings, so this class checks neither their format nor whether start
	 * comes before end.
	 */
	private String start = null;
	
	private String timezone = null;				
	
	/**
	 * Primitive int, so a ttl that was never set reads as 0 rather than null.
	 */
	private int ttl;					
		
	private String end = null;	
	
	private String extraEqualsTo = null;
	
	private String total = null;

	public String getApplication() {
	
		return application;
	}

	public String getDescription() {
	
		return description;
	}

	public String getDeviceId() {
	
		return deviceId;
	}

	public String getEnd() {
	
		return end;
	}

	public String getExtraEqualsTo() {
	
		return extraEqualsTo;
	}

	public String getGroupId() {
	
		return groupId;
	}

	public String getName() {
	
		return name;
	}

	public String getPayload() {
	
		return payload;
	}

	public String getPlatform() {
	
		return platform;
	}

	public String getStart() {
	
		return start;
	}

	public String getTemplate() {
	
		return template;
	}

	public List<TemplateVariable> getTemplateVariables() {
	
		return templateVariables;
	}

	public String getText() {
	
		return text;
	}

	public long getTimestamp() {
	
		return timestamp;
	}

	public String getTimezone() {
	
		return timezone;
	}

	public String getTotal() {
	
		return total;
	}

	public int getTtl() {
	
		return ttl;
	}

	public String getUserId() {
	
		return userId;
	}

	public void setApplication(String application) {
	
		this.application = application;
	}

	public void setDescription(String description) {
	
		this.description = description;
	}

	public void setDeviceId(String deviceId) {
	
		this.deviceId = deviceId;
	}

	public void setEnd(String end) {
	
		this.end = end;
	}

	public void setExtraEqualsTo(String extraEqualsTo) {
	
		this.extraEqualsTo = extraEqualsTo;
	}

	public void setGroupId(String groupId) {
	
		this.groupId = groupId;
	}

	public void setName(String name) {
	
		this.name = name;
	}

	public void setPayload(String payload) {
	
		this.payload = payload;
	}

	public void setPlatform(String platform) {
	
		this.platform = platform;
	}

	public void setStart(String start) {
	
		this.start = start;
	}

	public void setTemplate(String template) {
	
		this.template = template;
	}

	public void setTemplateVariables(List<TemplateVariable> templateVariables) {
	
		this.templateVariables = templateVariables;
	}

	public void setText(String text) {
	
		this.text = text;
	}

	public void setTimestamp(long timestamp) {
	
		this.timestamp = timestamp;
	}

	public void setTimezone(String timezone) {
	
		this.timezone = timezone;
	}

	public void setTotal(String total) {
	
		this.total = total;
	}

	public void setTtl(int ttl) {
	
		this.ttl = ttl;
	}
	
	public void setUserId(String userId) {
        this.userId = userId;
    }
}
