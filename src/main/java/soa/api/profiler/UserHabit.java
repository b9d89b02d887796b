package soa.api.profiler;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * A habit of a user: its name and its level (low, medium or high).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserHabit implements Serializable {
	private String name = null;
	private String level = null;

	public UserHabit() {
	}

	public UserHabit(String name, String level) {
		this.name = name;
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}
}
