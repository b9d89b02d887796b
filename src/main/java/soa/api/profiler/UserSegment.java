/*
 * Holds a segment's key and name as two strings. They can be filled through the empty constructor
 * and the setters, or passed together to the second constructor; fields left null are omitted from
 * the JSON.
 */
package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * A segment that a user belongs to.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserSegment implements Serializable {
	private String segmentKey = null;
	private String segmentName = null;

	public UserSegment() {
	}

	public UserSegment(String segmentKey, String segmentName) {
		this.segmentKey = segmentKey;
		this.segmentName = segmentName;
	}

	public String getSegmentKey() {
		return segmentKey;
	}

	public void setSegmentKey(String segmentKey) {
		this.segmentKey = segmentKey;
	}

	public String getSegmentName() {
		return segmentName;
	}

	public void setSegmentName(String segmentName) {
		this.segmentName = segmentName;
	}
}
