/*
 * Collects integer chart values as ChartValue entries in insertion order, with chained add methods
 * that create the list on first use.
 */
package soa.api.chart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Dataset implements Serializable {

	private String name = null;
	/**
	 * Stays null until the first addValue or setValues call, so getValues and listValues return
	 * null for an empty dataset rather than an empty list.
	 */
	private List<ChartValue> values = null;

	public Dataset addValue(int value, String rowKey) {
		if (this.values == null) {
			this.values = new ArrayList<ChartValue>();
		}
		// Passes null first and puts rowKey in the slot the three-argument form fills with
		// columnKey. For example, addValue(5, "A") builds ChartValue(5, null, "A").
		ChartValue chartValue = new ChartValue(value, null, rowKey);
		this.values.add(chartValue);
		return this;
	}

	public Dataset addValue(int value, String rowKey, String columnKey) {
		if (this.values == null) {
			this.values = new ArrayList<ChartValue>();
		}
		ChartValue chartValue = new ChartValue(value, rowKey, columnKey);
		this.values.add(chartValue);
		return this;
	}

	public String getName() {
		return this.name;
	}

	public List<ChartValue> getValues() {
		return this.values;
	}

	/**
	 * Returns the same list reference as getValues.
	 */
	public List<ChartValue> listValues() {
		return this.values;
	}

	public Dataset setName(String name) {
		this.name = name;
		return this;
	}

	public void setValues(List<ChartValue> values) {
		this.values = values;
	}
}
