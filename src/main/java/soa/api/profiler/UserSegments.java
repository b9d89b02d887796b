/*
 * Holds a user's segments as key and name pairs in a list that stays null until the first
 * addSegment or set; addSegment appends without looking for an existing key, so duplicates are
 * kept.
 */
package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import soa.api.common.services.ResourceId;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserSegments extends ResourceId {

	private List<UserSegment> userSegments = null;

	public void addSegment(String segmentKey, String segmentName) {
		if (userSegments == null) {
			userSegments = new ArrayList<>();
		}
		userSegments.add(new UserSegment(segmentKey, segmentName));
	}

	public List<UserSegment> getUserSegments() {
		return userSegments;
	}

	public void setUserSegments(List<UserSegment> userSegments) {
		this.userSegments = userSegments;
	}
}
