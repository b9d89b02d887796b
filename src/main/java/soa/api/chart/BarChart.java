/*
 * Chart description whose type is fixed to BAR_CHART on construction.
 */
package soa.api.chart;

public class BarChart extends AbstractChart {

	public BarChart() {
		setChartType(BAR_CHART);
	}
}
