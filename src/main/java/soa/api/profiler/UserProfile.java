/*
 * Keeps a user's habits, each a name with a level, and renders them as a CSV-style pair: a header
 * of "id" then the habit names, and a record of the resource id (or "") then the levels, in the
 * same list order. Habits are added or raised through addGeohabit and found by name suffix. The
 * list stays null, and so is left out of JSON under NON_NULL, until the first add or set.
 */
package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import soa.api.common.services.ResourceId;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserProfile extends ResourceId {

	private List<UserHabit> userHabits = null;

	/**
	 * An existing habit is matched by suffix, so tag "home" also hits a habit named "work_home". A
	 * "low" habit takes any new level, and "medium" moves only to "high"; any other current level
	 * is kept, so medium plus low stays medium.
	 */
	public void addGeohabit(String tag, String level) {
		if (userHabits == null) {
			userHabits = new ArrayList<>();
		}
		
		UserHabit uh = findUserHabit(tag);
		if (uh == null) {
			uh = new UserHabit(tag, level);
			userHabits.add(uh);
		} else {
			String currentLevel = uh.getLevel();
			if (currentLevel.equals("low") || (currentLevel.equals("medium") && level.equals("high"))) {
				uh.setLevel(level);
			}
		}
	}

	public String findLevel(String endsWith) {
		if (userHabits != null) {
			for (UserHabit uh : userHabits) {
				if (uh.getName().endsWith(endsWith)) {
					return uh.getLevel();
				}
			}
		}
		return null;
	}

	public UserHabit findUserHabit(String endsWith) {
		if (userHabits != null) {
			for (UserHabit uh : userHabits) {
				if (uh.getName().endsWith(endsWith)) {
					return uh;
				}
			}
		}
		return null;
	}

	public String[] formatHeaderNonStatic() {

		List<String> cols = new ArrayList<>();
		cols.add("id");

		if (userHabits != null) {
			for (UserHabit uh : userHabits) {
				cols.add(uh.getName());
			}
		}

		return cols.toArray(new String[cols.size()]);
	}

	@Override
	public String[] formatToRecord() {

		List<String> cols = new ArrayList<>();
		cols.add(getResourceId() == null ? "" : getResourceId());

		if (userHabits != null) {
			for (UserHabit uh : userHabits) {
				cols.add(uh.getLevel());
			}
		}

		return cols.toArray(new String[cols.size()]);
	}

	public List<UserHabit> getUserHabits() {
		return userHabits;
	}

	public void setUserHabits(List<UserHabit> userHabits) {
		this.userHabits = userHabits;
	}
	
	@Override
	public String toString() {

		StringBuilder s = new StringBuilder();
		
		if (getUserHabits() != null) {
			for (UserHabit h : getUserHabits()) {
				if (s.toString().length() > 0) {
					s.append(",");
				}
				s.append(h.getName());
				s.append(":");
				s.append(h.getLevel());
			}
		}
		
		return s.toString();
	}
}
