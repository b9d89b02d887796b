/*
 * Chart description whose type is fixed to TIME_SERIES_CHART on construction.
 */
package soa.api.chart;

public class TimeSeriesChart extends AbstractChart {

	public TimeSeriesChart() {
		setChartType(TIME_SERIES_CHART);
	}
}
