package soa.api.platform.app.stats;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

/**
 * One series of a statistic: its name and the values per time group.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Serie implements Serializable {
	private String name = null;
	private List<Long> values = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Long> getValues() {
		return values;
	}

	public void setValues(List<Long> values) {
		this.values = values;
	}
}
