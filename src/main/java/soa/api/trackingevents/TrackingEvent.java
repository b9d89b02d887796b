/*
 * Records one tracked event as source, target, category, event name, type and label strings, plus
 * a list of extra name-value items; the event's id comes from ResourceId. All fields start null,
 * and each setter simply replaces its field with no checks. Fields left null are skipped in the
 * JSON.
 */
package soa.api.trackingevents;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import soa.api.common.Extra;
import soa.api.common.services.ResourceId;

/**
 * An event tracked from a source to a target.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TrackingEvent extends ResourceId {
	private String source = null;
	private String target = null;
	private String category = null;
	private String event = null;
	private String type = null;
	private String label = null;
	/**
	 * Null until set. An empty list is not null, so NON_NULL still writes it as an empty array.
	 */
	private List<Extra> extra = null;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public List<Extra> getExtra() {
		return extra;
	}

	public void setExtra(List<Extra> extra) {
		this.extra = extra;
	}
}
