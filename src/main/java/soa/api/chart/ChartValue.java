package soa.api.chart;

import java.io.Serializable;

/**
 * One value of a dataset, with the row and column it belongs to.
 */
public class ChartValue implements Serializable {

	private int value;
	private String rowKey = null;
	private String columnKey = null;

	public ChartValue(int value, String rowKey, String columnKey) {
		this.value = value;
		this.rowKey = rowKey;
		this.columnKey = columnKey;
	}

	public int getValue() {
		return value;
	}

	public String getRowKey() {
		return rowKey;
	}

	public String getColumnKey() {
		return columnKey;
	}
}
